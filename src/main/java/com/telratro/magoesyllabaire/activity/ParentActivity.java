/*
 * Shows the signed-in user's family links in two tabs, "Parents" and "Enfants", each a list built
 * from the local t_parent_eleve table, which is refreshed from the server first when a network is
 * up. onCreate checks the session, then starts a fixed chain: GetListParentOnLine imports rows and
 * calls showParentOffLine, which builds the first tab and calls GetListEnfantOnLine, whose
 * callbacks call showEnfantOffLine to build the second tab and attach the adapter to the pager.
 * The chain's steps are static and share the static adapter, viewPager, numColor and
 * userEmail_this, so each step relies on the previous one having set them. A floating button opens
 * a dialog that posts a new link to the server. Tapping a list row starts MonProfilActivity,
 * fetching the member from the server first when no member id is known.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.adapter.DessertAdapter_2;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.auther.CircleTransform;
import com.telratro.magoesyllabaire.auther.SavItemsController;
import com.telratro.magoesyllabaire.auther.Utils;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;
import com.telratro.magoesyllabaire.fragment.ViewPagerAdapter;
import com.telratro.magoesyllabaire.model.DataModel;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onCreate as the drawer's item listener, so onNavigationItemSelected receives each
 * drawer tap.
 */
public class ParentActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private SessionManager2 sessionManager2;

    /**
     * Filled by afficheListeParent with one DataModel per link returned by the server; each call
     * replaces it with a new list.
     */
    private List<DataModel> arrayList = new ArrayList<>();

    /**
     * Static so that the static loading chain and the fragment code can read the signed-in user's
     * data; onCreate sets them from the local user record. userId_this starts as "0", the same
     * value used in this class for a member with no known id.
     */
    private static String userId_this = "0";
    private static String userEmail_this = "";
    /**
     * Passed to logoutUser together with the other user fields when the user disconnects.
     */
    private String userTelephone_this = "";
    private String userTelephone_player = "";
    private static String userName_this = "";
    private static String userSurname_this = "";
    RecyclerView recyclerView;
    ImageView htab_header;

    /**
     * Both hold this activity; the static chain receives them as its context and activity
     * arguments.
     */
    Context context_this;
    Activity activity_this;

    /**
     * numTab holds the selected tab position (0 for Parents) and is read by
     * DummyFragment.onItemClick to pick which email column to look up. numColor indexes
     * itemColorArray for the tab being built.
     */
    static int numTab = 0;
    static int numColor = 0;

    /**
     * Eight color resource ids, four colors repeated twice. showParentOffLine resets numColor to
     * 0, so Parents takes index 0 and Enfants index 1; the wrap test keeps numColor below 8.
     */
    static final int[] itemColorArray = {
            R.color.amber_50
            , R.color.cyan_50
            , R.color.purple_50
            , R.color.grey
            , R.color.amber_50
            , R.color.cyan_50
            , R.color.purple_50
            , R.color.grey
    };

    /**
     * Set by onCreate and by the static chain: showParentOffLine creates a fresh adapter and
     * showEnfantOffLine attaches it, so viewPager must be assigned before the chain runs.
     */
    private static ViewPager viewPager;
    private static ViewPagerAdapter adapter;
    private static DummyFragment dummyFragment;
    private static DataModel dataModel;

    /**
     * Builds the screen only for a logged-in session; otherwise it starts LoginActivity and
     * finishes, so going back does not return to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_header);

        Toolbar toolbar = findViewById(R.id.htab_toolbar);
        viewPager = findViewById(R.id.htab_viewpager);
        drawer = findViewById(R.id.drawer_layout);

        Button addBottomButton = findViewById(R.id.addBottomButton);
        TabLayout tabLayout = findViewById(R.id.htab_tabs);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.htab_collapse_toolbar);
        htab_header = findViewById(R.id.htab_header);

        context_this = this;
        activity_this = this;

        // Updates the security provider through Google Play services, then creates and initialises
        // a TLSv1.2 context. Any of the listed failures only prints a stack trace, so startup
        // continues.
        try {
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        // The local user record supplies the values under the keys Nom, Prenom, E_Mail, id and
        // Telephone.
        SQLiteHandler db_user = new SQLiteHandler(activity_this);
        sessionManager2 = new SessionManager2(activity_this);
        sessionManager2.checkLoggedIn();

        // IS_LOGGEDING is read right after checkLoggedIn; all of the screen setup lives in this
        // branch.
        if(sessionManager2.IS_LOGGEDING){
            HashMap<String, String> data_user = db_user.getUserDetails();
            userName_this = data_user.get("Nom");
            userSurname_this = data_user.get("Prenom");
            userEmail_this = data_user.get("E_Mail");
            // The "" prefix turns a missing id into the text "null" rather than a null reference.
            userId_this = ""+data_user.get("id");
            userTelephone_this = data_user.get("Telephone");

            sessionManager2.setDroit(userEmail_this,userId_this,"","","","","","");
            sessionManager2.checkDroit();

            // The floating button opens the add-link dialog with a blank DataModel and position 0.
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNoteDialog(false, new DataModel(new String[] {""},"","","","","","" , R.drawable.profile_icon_90,"",false,false,false), 0);
                }
            });

            addBottomButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            // The bottom button is hidden on this screen.
            addBottomButton.setVisibility(View.GONE);

            // No header photo is loaded when the email is the text "null", a single space, empty,
            // or the demo address; the header keeps the image set in the layout. Otherwise the URL
            // is built from the user id, e.g. id 42 gives ROOT_LINK +
            // "/telratroMembre/membre42_262.png", with the profile icon shown while loading and
            // the result cached on disk.
            if(userEmail_this.equals("null") || userEmail_this.equals(" ") || userEmail_this.equals("") || userEmail_this.equals("default@demo.example")) {
            }else{
                String profileLink =AppConfig.ROOT_LINK + "/telratroMembre/membre"+userId_this+ "_262.png";
                Glide.with(this).load(profileLink).crossFade().thumbnail(0.5f).placeholder(R.drawable.profile_icon_90).diskCacheStrategy(DiskCacheStrategy.ALL).into(htab_header);
            }

            setSupportActionBar(toolbar);

            // The title is Prenom, a space, then Nom.
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(userSurname_this+" "+userName_this);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Links the toolbar's home button to the drawer; syncState sets the icon to match the
            // drawer's current open state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // The tabs come from the pager adapter's titles, so they appear once showEnfantOffLine
            // sets the adapter.
            tabLayout.setupWithViewPager(viewPager);

            // The collapsed toolbar is tinted colorPrimaryDark, and the status bar behind it
            // colorPrimary.
            collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            collapsingToolbarLayout.setStatusBarScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));

            // Besides moving the pager, the listener stores the position in numTab for
            // DummyFragment's row clicks.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    numTab = tab.getPosition();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Tapping the header opens the system image picker with request code 1. The
            // idUserPlayer test blocks only an id of "00"; any other id equals userId_this and
            // starts the picker.
            htab_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    String idUserPlayer = "" + userId_this;
                    if (idUserPlayer.equals("00")) {
                    } else if (idUserPlayer.equals(userId_this))
                        startActivityForResult(photoPickerIntent, 1);
                }
            });

            // Online, the chain starts with the server import for parents. Offline, it starts
            // directly at showParentOffLine, which still sends the children request; that
            // request's error callback then builds the Enfants tab from local data.
            if (isInternetConnected()) {
                // Table item voulu
                String[] tbl_rowLabel_contact = AppConfig.PARENT_ELEVE_TABLE_ROW;
                String[] tbl_rowType_contact = AppConfig.PARENT_ELEVE_TABLE_ROW_TYPE;

                String[] tbl_itemSearch = {userEmail_this};

                // Table, colonne et donnée
                String tbl_name = "t_parent_eleve";

                // Nom de la base de donnée
                String dataBase_name="db_parent_eleve.db";

                // Version de la base de donnée
                int dataBase_version=1;

                HashMap<String, String> params_search_parent_offline = getListeParentOffLine_array(context_this, activity_this, tbl_itemSearch);

                // The database name, version, table and column arrays are passed through so that
                // the response handler saves each row into the same local table that
                // showParentOffLine reads.
                GetListParentOnLine(context_this , activity_this, getSupportFragmentManager(), params_search_parent_offline, dataBase_version, dataBase_name, tbl_rowLabel_contact, tbl_rowType_contact, tbl_name, tbl_itemSearch);

            } else {

                showParentOffLine(context_this , activity_this, getSupportFragmentManager());

            }
        }else {
            // Not logged in: hand over to the login screen and close this one.
            Intent intent = new Intent(context_this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Posts a query for up to 50 t_parent_eleve rows matching tbl_itemSearch, with a progress
     * dialog shown while waiting, saves each returned row locally, then builds the Parents tab.
     * showParentOffLine runs after a successful response, a server-reported error and a network
     * failure alike, so the tab is always built from whatever the local table holds.
     */
    private static void GetListParentOnLine(final Context context, final Activity activity, final FragmentManager supportFragmentManager, HashMap<String, String> params, final int dataBase_version, final String dataBase_name, final String[] tbl_rowLabel, final String[] tbl_rowType, final String tbl_name, final String[] tbl_itemSearch){
        // The last argument makes the dialog non-cancelable; each callback dismisses it.
        final ProgressDialog loading = ProgressDialog.show(context,"Patienter SVP...","Importation ...",false,false);

        // Clearing Volley's cache here and disabling caching on the request below make each call
        // reach the server instead of replaying an earlier response.
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA_2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error_get");
                    // error_msg_get is read only to require the key. If it is missing, the
                    // JSONException goes to the outer catch and the toast is shown, but the tab is
                    // still built.
                    jObj.getString("error_msg_get");

                    if (!error) {
                        JSONArray item = jObj.getJSONArray("item");
                        for (int i = 0; i < item.length(); i++) {
                            // Each item is parsed in its own try, so a row lacking one of the
                            // labels is skipped without stopping the others.
                            try {
                                JSONObject itemData = item.getJSONObject(i);
                                // The value array matches tbl_rowLabel by position. Column 0 is
                                // not read from the response and is set to "0"; each other column
                                // is read by its label, e.g. labels [L0, L1, L2] give {"0",
                                // item.L1, item.L2}.
                                String[] tbl_rowValue = new String[tbl_rowLabel.length];

                                // Récupération et sauvegarde des données reçues
                                tbl_rowValue[0] = "0";
                                for (int ri = 1; ri < tbl_rowLabel.length; ri++) {
                                    tbl_rowValue[ri] = "" + itemData.getString(""+tbl_rowLabel[ri]);
                                }
                                SavItemsController.importeItem_2(context, activity, "" + dataBase_name, dataBase_version, tbl_rowLabel, tbl_rowValue, "" + tbl_name, "ByTrialEntry", 0, 0, 2,3,7,1);
                            } catch (JSONException e) {
                                // Invalid item: skip it
                            }
                        }
                    }else {
                        loading.dismiss();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(context,"Erreur! Problème de recupération de données",Toast.LENGTH_LONG).show();
                }

                // Runs after every response, whether or not it parsed.
                showParentOffLine(context, activity, supportFragmentManager);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(context,"Erreur! Problème de connexion",Toast.LENGTH_LONG).show();

                // A network failure also falls through to the local list, so the Parents tab still
                // appears offline.
                showParentOffLine(context, activity, supportFragmentManager);
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params_output = new HashMap<String, String>();

                params_output.put("bddType", "" + 1);

                params_output.put("tblName","" + tbl_name);

                params_output.put("idOffLineIndex","" + 0);
                params_output.put("idOnLineIndex","" + 0);

                params_output.put("labelIndex","" + 1);
                params_output.put("idParentIndex","" + 2);

                // singleEntryIndex is 2 here and 1 in GetListEnfantOnLine; it is the only field
                // that differs between the two requests.
                params_output.put("singleEntryIndex","" + 2);

                params_output.put("dualEntryIndex","" + 1);

                params_output.put("reqGroup","");
                // Rows come back ordered by column 1 descending, at most 50 of them.
                params_output.put("reqOrder","ORDER BY "+tbl_rowLabel[1]+" DESC");
                params_output.put("reqLimit","LIMIT 0, 50");

                params_output.put("typeReqGet", "ByArrayEntry");

                for (int i = 1; i < tbl_rowLabel.length; i++) {
                    params_output.put("tbl_rowLabel[" + (i-1) + "]", "" + tbl_rowLabel[i]);
                    params_output.put("tbl_rowType[" + (i-1) + "]", "" + tbl_rowType[i]);
                }

                for (int i = 0; i < tbl_itemSearch.length; i++) {
                    params_output.put("tbl_rowValue_search[" + i + "]", "" + tbl_itemSearch[i]);
                }

                return params_output;
            }

        };

        // Caching is off for this request, matching the cache clear above; the "req_login" tag is
        // shared by every request in this class.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");

    }

    /**
     * Builds the Parents tab from the local rows found for the user's email, then starts the
     * children request. It creates the fresh adapter and resets numColor, so it must run before
     * showEnfantOffLine, which adds the second tab to this same adapter and attaches it.
     */
    private static void showParentOffLine(Context context, Activity activity, FragmentManager supportFragmentManager) {

        adapter = new ViewPagerAdapter(supportFragmentManager);
        numColor = 0;

        List<DataModel> dataModelList_offLine_parent = new ArrayList<>();

        HashMap<String, String> params_search_parent_offline = getListeParentOffLine_array(context, activity, new String[] {userEmail_this});
        // nbrData is the row count, and row values come back under keys of the form label_index,
        // e.g. a column's value in the third row is read under its label + "_2". A map without
        // nbrData would make parseInt throw on the text "null".
        int nbrData_parent_offline = Integer.parseInt(""+params_search_parent_offline.get("nbrData"));
        for (int i = 0; i < nbrData_parent_offline; i++) {
            // Table item voulu
            String[] tbl_rowLabel_contact = AppConfig.PARENT_ELEVE_TABLE_ROW;
            String[] tbl_item_contact = new String[tbl_rowLabel_contact.length];
            for (int ri = 0; ri < tbl_rowLabel_contact.length; ri++) {
                tbl_item_contact[ri] = params_search_parent_offline.get(""+tbl_rowLabel_contact[ri]+"_"+i);
            }

            // In this tab the contact shown is column 2, and the link type is column 7.
            String email_parent = tbl_item_contact[2];
            String lienParente_parent = tbl_item_contact[7];

            // Defaults for when no local member matches: id "0", and the email followed by a space
            // as the display name.
            String idUserExosPlay_parent = "0";
            String nomPrenomParent = email_parent + " ";

            // Looks up the profile_icon_90 drawable by name through the package resources.
            int profile_icon_90 = context.getResources().getIdentifier("profile_icon_90", "drawable", context.getPackageName());
            String secondaryText_parent = email_parent+" - ";

            // Skips the member lookup for the same excluded emails that onCreate checks.
            if (!email_parent.equals("null") && !email_parent.equals("") && !email_parent.equals(" ") && !email_parent.equals("default@demo.example")){
                // Member values are read from the first match, under keys ending in _0: position 1
                // holds the id, 4 and 5 the two name parts, and 3 the telephone.
                HashMap<String, String> params_member_offline = LoginActivity.getTelratroMemberOffLine(context, activity, email_parent);
                int nbrData_this = Integer.parseInt("" + params_member_offline.get("nbrData"));
                if (nbrData_this > 0) {

                    idUserExosPlay_parent = "" + params_member_offline.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[1] + "_0");
                    String prenomMembre = "" + params_member_offline.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[4] + "_0");
                    String nomMembre = "" + params_member_offline.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[5] + "_0");
                    String telephoneMembre = "" + params_member_offline.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[3] + "_0");

                    nomPrenomParent = prenomMembre + " " + nomMembre;
                    secondaryText_parent = secondaryText_parent + telephoneMembre;

                }
            }
            String profileLink = AppConfig.ROOT_LINK + "/telratroMembre/membre"+idUserExosPlay_parent+ "_262.png";
            // Worked example: email p@x, telephone 0601 and link Mère give "p@x - 0601 / Mère";
            // with no member found the text is "p@x -  / Mère" and the photo URL ends in
            // membre0_262.png.
            secondaryText_parent =  secondaryText_parent + " / " + lienParente_parent;

            // Each row keeps its full column array as the first argument, which
            // DummyFragment.onItemClick later reads at position 2 or 3; the row color is passed as
            // the resource id in text form.
            dataModelList_offLine_parent.add(new DataModel(tbl_item_contact,""+tbl_item_contact[1],""+nomPrenomParent,""+idUserExosPlay_parent,""+secondaryText_parent,"",""+profileLink,profile_icon_90,""+itemColorArray[numColor],false,false,false));

        }

        // The tab-level model passes the resolved color value, which DummyFragment uses as the
        // page background.
        dataModel = new DataModel(new String[]{""},"Parents","","","","","",ContextCompat.getColor(context, itemColorArray[numColor]),"",false,false,false);
        dummyFragment = new DummyFragment(dataModel, dataModelList_offLine_parent);
        adapter.addFrag(dummyFragment, "Parents");

        // Moves to the next color for the Enfants tab: 0 becomes 1 here, and after index 7 it
        // would wrap back to 0.
        numColor++;
        numColor = numColor < itemColorArray.length ? numColor : 0;

        // Table item voulu
        String[] tbl_rowLabel_contact = AppConfig.PARENT_ELEVE_TABLE_ROW;
        String[] tbl_rowType_contact = AppConfig.PARENT_ELEVE_TABLE_ROW_TYPE;

        // Table, colonne et donnée
        String tbl_name = "t_parent_eleve";

        // Nom de la base de donnée
        String dataBase_name="db_parent_eleve.db";

        // Version de la base de donnée
        int dataBase_version=1;

        // Sent even when offline; in that case its error callback builds the Enfants tab from
        // local data.
        GetListEnfantOnLine(context , activity, supportFragmentManager, getListeEnfantOffLine_array(context, activity, new String[] {userEmail_this}), dataBase_version, dataBase_name, tbl_rowLabel_contact, tbl_rowType_contact, tbl_name, new String[] {userEmail_this});

    }

    /**
     * Same request, import and progress handling as GetListParentOnLine except singleEntryIndex 1;
     * every outcome ends in showEnfantOffLine, which completes the pager.
     */
    private static void GetListEnfantOnLine(final Context context, final Activity activity, final FragmentManager supportFragmentManager, HashMap<String, String> params, final int dataBase_version, final String dataBase_name, final String[] tbl_rowLabel, final String[] tbl_rowType, final String tbl_name, final String[] tbl_itemSearch){
        final ProgressDialog loading = ProgressDialog.show(context,"Patienter SVP...","Importation ...",false,false);

        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA_2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error_get");
                    // As in the parent request, a missing error_msg_get sends control to the outer
                    // catch, and the children tab is still built.
                    jObj.getString("error_msg_get");

                    if (!error) {
                        JSONArray item = jObj.getJSONArray("item");
                        for (int i = 0; i < item.length(); i++) {
                            try {
                                JSONObject itemData = item.getJSONObject(i);
                                String[] tbl_rowValue = new String[tbl_rowLabel.length];

                                // Récupération et sauvegarde des données reçues
                                tbl_rowValue[0] = "0";
                                for (int ri = 1; ri < tbl_rowLabel.length; ri++) {
                                    tbl_rowValue[ri] = "" + itemData.getString(""+tbl_rowLabel[ri]);
                                }
                                SavItemsController.importeItem_2(context, activity, "" + dataBase_name, dataBase_version, tbl_rowLabel, tbl_rowValue, "" + tbl_name, "ByTrialEntry", 0, 0, 2,3,7,1);
                            } catch (JSONException e) {
                                // Invalid item: skip it
                            }
                        }
                    }else {
                        loading.dismiss();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(context,"Erreur! Problème de recupération de données",Toast.LENGTH_LONG).show();
                }

                // Runs after every response, so the chain always reaches the step that attaches
                // the adapter.
                showEnfantOffLine(context, activity, supportFragmentManager);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(context,"Erreur! Problème de connexion",Toast.LENGTH_LONG).show();

                // On a network failure the Enfants tab is built from the rows already stored
                // locally.
                showEnfantOffLine(context, activity, supportFragmentManager);
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params_output = new HashMap<String, String>();

                params_output.put("bddType", "" + 1);

                params_output.put("tblName","" + tbl_name);

                params_output.put("idOffLineIndex","" + 0);
                params_output.put("idOnLineIndex","" + 0);

                params_output.put("labelIndex","" + 1);
                params_output.put("idParentIndex","" + 2);

                params_output.put("singleEntryIndex","" + 1);

                params_output.put("dualEntryIndex","" + 1);

                params_output.put("reqGroup","");
                params_output.put("reqOrder","ORDER BY "+tbl_rowLabel[1]+" DESC");
                params_output.put("reqLimit","LIMIT 0, 50");

                params_output.put("typeReqGet", "ByArrayEntry");

                for (int i = 1; i < tbl_rowLabel.length; i++) {
                    params_output.put("tbl_rowLabel[" + (i-1) + "]", "" + tbl_rowLabel[i]);
                    params_output.put("tbl_rowType[" + (i-1) + "]", "" + tbl_rowType[i]);
                }

                for (int i = 0; i < tbl_itemSearch.length; i++) {
                    params_output.put("tbl_rowValue_search[" + i + "]", "" + tbl_itemSearch[i]);
                }

                return params_output;
            }

        };

        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");

    }

    /**
     * Builds the Enfants tab from the local rows returned by getListeEnfantOffLine_array for the
     * user's email, and ends the chain by setting the adapter on the pager.
     */
    private static void showEnfantOffLine(Context context, Activity activity, FragmentManager supportFragmentManager) {
        List<DataModel> dataModelList_offLine_enfant = new ArrayList<>();

        HashMap<String, String> params_search_enfant_offline = getListeEnfantOffLine_array(context, activity, new String[] {userEmail_this});
        // Same nbrData and label_index key scheme as in showParentOffLine; parseInt throws if
        // nbrData is absent.
        int nbrData_enfant_offline = Integer.parseInt(""+params_search_enfant_offline.get("nbrData"));

        for (int i = 0; i < nbrData_enfant_offline; i++) {
            // Table item voulu
            String[] tbl_rowLabel_contact = AppConfig.PARENT_ELEVE_TABLE_ROW;
            String[] tbl_item_contact = new String[tbl_rowLabel_contact.length];
            for (int ri = 0; ri < tbl_rowLabel_contact.length; ri++) {
                tbl_item_contact[ri] = params_search_enfant_offline.get(""+tbl_rowLabel_contact[ri]+"_"+i);
            }

            // Here the contact shown is column 3, while the Parents tab uses column 2; the link
            // type still comes from column 7.
            String emailApprenant_enfant = tbl_item_contact[3];
            String lienParente_enfant = tbl_item_contact[7];
            String idUserExosPlay_enfant = "0";
            String nomPrenomEnfant = emailApprenant_enfant + " ";

            int profile_icon_90 = context.getResources().getIdentifier("profile_icon_90", "drawable", context.getPackageName());
            String secondaryText_enfant = emailApprenant_enfant+" - ";

            // The member lookup is skipped for the same excluded emails, leaving id "0" and the
            // email as the display name.
            if (!emailApprenant_enfant.equals("null") && !emailApprenant_enfant.equals("") && !emailApprenant_enfant.equals(" ") && !emailApprenant_enfant.equals("default@demo.example")){
                HashMap<String, String> params_member_offline = LoginActivity.getTelratroMemberOffLine(context, activity, emailApprenant_enfant);
                int nbrData_this = Integer.parseInt("" + params_member_offline.get("nbrData"));
                if (nbrData_this > 0) {

                    // Read from the first member match: id at position 1, name parts at 4 and 5,
                    // telephone at 3.
                    idUserExosPlay_enfant = "" + params_member_offline.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[1] + "_0");
                    String prenomMembre = "" + params_member_offline.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[4] + "_0");
                    String nomMembre = "" + params_member_offline.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[5] + "_0");
                    String telephoneMembre = "" + params_member_offline.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[3] + "_0");

                    nomPrenomEnfant = prenomMembre + " " + nomMembre;
                    secondaryText_enfant = secondaryText_enfant + telephoneMembre;

                }
            }
            String profileLink = AppConfig.ROOT_LINK + "/telratroMembre/membre"+idUserExosPlay_enfant+ "_262.png";
            // Same text format as the Parents tab, e.g. "e@x - 0601 / Fils" when a member is
            // found.
            secondaryText_enfant =  secondaryText_enfant + " / " + lienParente_enfant;

            dataModelList_offLine_enfant.add(new DataModel(tbl_item_contact,""+tbl_item_contact[1],""+nomPrenomEnfant,""+idUserExosPlay_enfant,""+secondaryText_enfant,"",""+profileLink,profile_icon_90,""+itemColorArray[numColor],false,false,false));

        }

        // Uses numColor as advanced by showParentOffLine, which is index 1 after a full chain.
        dataModel = new DataModel(new String[]{""},"Enfants","","","","","",ContextCompat.getColor(context, itemColorArray[numColor]),"",false,false,false);
        dummyFragment = new DummyFragment(dataModel, dataModelList_offLine_enfant);
        adapter.addFrag(dummyFragment, "Enfants");

        // Setting the adapter only now means both tabs are in it when the TabLayout, linked in
        // onCreate, builds its tabs.
        viewPager.setAdapter(adapter);

    }

    /**
     * Shows a dialog with an email field and a radio group of link types. The AJOUTER handler
     * checks the radio group first, then the email, and calls addParent only when both are set;
     * e.g. with no radio checked the id is -1, the test above 0 fails, and the link-type toast is
     * shown even if an email was typed.
     */
    private void showNoteDialog(final boolean shouldUpdate, final DataModel listParentModel, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.add_parent, null);
        builder.setView(dialogView);

        final EditText emailParentEditTxt = dialogView.findViewById(R.id.txtuseremail);
        final RadioGroup listLiensParente = dialogView.findViewById(R.id.lienParenteButton);

        builder.setPositiveButton("AJOUTER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogBox, int id) {

                String email_parent = emailParentEditTxt.getText().toString();
                int liensParenteVal = listLiensParente.getCheckedRadioButtonId();
                // Looked up before the check; when nothing is checked the id is -1 and the result
                // of this lookup is not used.
                RadioButton liensParenteBtn = dialogView.findViewById(liensParenteVal);
                if (liensParenteVal > 0){
                    // The link value sent to the server is the checked button's visible label.
                    String lienParente_parent = liensParenteBtn.getText().toString();
                    if (!email_parent.isEmpty()) {
                        dialogBox.dismiss();
                        addParent(email_parent, lienParente_parent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Erreur. Veuillez saisir le mail!", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "Erreur. Veuillez précier le lien de parenté!", Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton("ANNULER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posts the new link for the signed-in user to URL_ADD_PARENT when both values are non-empty
     * and a network is up. On success the server's Prenom and Nom are echoed in a toast; this
     * method does not rebuild the tabs or write the local table.
     */
    private void addParent(final String email, final String lienParente){

        if (!email.isEmpty() && !lienParente.isEmpty()) {
            if (isInternetConnected()) {

                // Non-cancelable; both the response listener and the error listener dismiss it.
                final ProgressDialog loading = ProgressDialog.show(this,"Patienter SVP...","Recupération de la liste des parents ...",false,false);

                String tag_string_req = "req_login";

                StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_PARENT, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A success response must also carry Prenom and Nom; if either is
                            // missing, the JSON error toast is shown instead.
                            boolean error = jObj.getBoolean("error");

                            // Check for error node in json
                            if (!error) {
                                String Prenom = jObj.getString("Prenom");
                                String Nom = jObj.getString("Nom");

                                // e.g. "Vous avez ajouté Prenom Nom à la liste de vos parents
                                // comme Mère".
                                String add_msg = "Vous avez ajouté " + Prenom + " " + Nom + " à la liste de vos parents comme " + lienParente;

                                Toast.makeText(getApplicationContext(), add_msg, Toast.LENGTH_LONG).show();


                            } else {
                                // Error. Get the error message
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            Toast.makeText(getApplicationContext(), "Ereeur! Problème de recupération de données", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(getApplicationContext(), "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                    }
                }

                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // E_Mail_QCM identifies the signed-in user; email and lienParente are the
                        // values from the dialog.
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("E_Mail_QCM",userEmail_this);
                        params.put("email",email);
                        params.put("lienParente", lienParente);

                        return params;
                    }

                };

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
            } else {
                Toast.makeText(getApplicationContext(), "Pas d'accès à internet. Veuillez vous connecter!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Veuillez saisir l'email et le mot de passe!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline, as
     * does a network that is present but not connected.
     */
    public boolean isInternetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Fetches the user's links from dataUrl, saves each one into the local table, and fills
     * arrayList. The response pairs two arrays by index: parent[i] holds the link columns and
     * detailParent[i] the member's Nom, Prenom and id.
     */
    void afficheListeParent(final Context context, final Activity activity, String dataUrl) {

        arrayList = new ArrayList<>();

        final ProgressDialog loading = ProgressDialog.show(this,"Patienter SVP...","Recupération de la liste des parents ...",false,false);

        StringRequest strReq = new StringRequest(Request.Method.POST, dataUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loading.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // error_msg is required but unused; if it is absent, nothing is saved and no
                    // message appears.
                    jObj.getString("error_msg");

                    if(!error) {
                        JSONArray parent = jObj.getJSONArray("parent");
                        JSONArray detailParent = jObj.getJSONArray("detailParent");

                        int item_max = 0;
                        int item_offset = 0;

                        // item_max is the parent array length (never below 0) and item_offset is
                        // 0, so the loop covers indices 0 to length - 1; e.g. three links give i =
                        // 0, 1, 2.
                        item_max = parent.length() > item_max ? parent.length() : item_max;

                        for (int i = item_offset; i < (item_max + item_offset); i++) {

                            try {
                                JSONObject parent_json = parent.getJSONObject(i);

                                // detailParent must have an entry at i; if it is shorter, the
                                // JSONException skips that row.
                                JSONObject itemData_mambre = detailParent.getJSONObject(i);
                                String nomUserExosPlay = itemData_mambre.getString("Nom");
                                String prenomUserExosPlay = itemData_mambre.getString("Prenom");
                                String idUserExosPlay = itemData_mambre.getString("id");

                                // These two values are discarded, but their keys must be present
                                // or the row is skipped.
                                parent_json.getString("idEtudiant");
                                parent_json.getString("emailOperateur");

                                String nomPrenomEnfant = prenomUserExosPlay+" "+nomUserExosPlay;

                                String[] tbl_rowLabel_contact = AppConfig.PARENT_ELEVE_TABLE_ROW;
                                String[] tbl_rowValue_contact = new String[tbl_rowLabel_contact.length];

                                // Récupération et sauvegarde des données reçues
                                tbl_rowValue_contact[0] = "0";
                                // Column 0 is "0" and columns 1 onward come from parent_json by
                                // label; the code below reads one email at position 2, the other
                                // at 3, the link type at 7 and dateSav at 9.
                                for (int ri=1;ri<tbl_rowLabel_contact.length;ri++){
                                    tbl_rowValue_contact[ri] = parent_json.getString("" + AppConfig.PARENT_ELEVE_TABLE_ROW[ri]);
                                }

                                String email_parent = tbl_rowValue_contact[2];
                                String lienParente_parent = tbl_rowValue_contact[7];
                                String emailApprenant_parent = tbl_rowValue_contact[3];

                                String dateSav = tbl_rowValue_contact[9];

                                // Table item voulu
                                String tbl_name = "t_parent_eleve";

                                // Nom de la base de donnée
                                String dataBase_name = "db_parent_eleve.db";

                                // Version de la base de donnée
                                int dataBase_version = 1;

                                // Saved with ByLabel and the indices 0, 1, 2, 3, 0, 0, unlike the
                                // ByTrialEntry imports used in the tab chain.
                                SavItemsController.importeItem_2(context, activity, "" + dataBase_name, dataBase_version, tbl_rowLabel_contact, tbl_rowValue_contact, "" + tbl_name, "ByLabel", 0, 1,2,3,0,0);

                                String secondaryText_parent = "";
                                // The text depends on which side the user is on: the user's email
                                // at column 2 gives "Vous êtes Mère", at column 3 gives "Il est
                                // votre Mère", and neither gives the fixed text.
                                if (userEmail_this.equals(email_parent)){
                                    secondaryText_parent = "Vous êtes "+lienParente_parent;
                                }else if (userEmail_this.equals(emailApprenant_parent)){
                                    secondaryText_parent = "Il est votre "+lienParente_parent;
                                }else {
                                    secondaryText_parent = "Ce n'est pas un parent";
                                }

                                String avatar = AppConfig.ROOT_LINK + "/telratroMembre/membre"+idUserExosPlay+ "_262.png";


                                // Unlike the tab rows, these items carry dateSav in the fourth
                                // slot and pass true for all three flags.
                                DataModel feedItem = new DataModel(new String[]{""},""+idUserExosPlay,""+nomPrenomEnfant,""+dateSav,""+secondaryText_parent,"",""+avatar,R.drawable.profile_icon_90,"",true,true,true);
                                arrayList.add(feedItem);

                            } catch (JSONException e) {
                                e.getMessage();
                            }

                        }

                        // afficheParents runs only when the parent array is non-empty; a server
                        // error flag leaves arrayList empty and shows no message.
                        if (item_max != 0)
                            afficheParents();

                    }
                } catch (JSONException e) {
                    // JSON error
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // On a network failure arrayList stays empty, and only the toast tells the user.
                Toast.makeText(getApplicationContext(), "Erreur ! Problème de connexion", Toast.LENGTH_LONG).show();

            }

        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The only field sent is the signed-in user's email.
                params.put("E_Mail_QCM",userEmail_this);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Runs a ByLabel lookup with a ten-value array matched to PARENT_ELEVE_TABLE_ROW by position;
     * positions 2 and 3 carry the two given emails, and the other positions hold the column names
     * as text. The map from getEntry is returned unchanged.
     */
    public static HashMap<String, String> getListeParentOffLine(Context context, Activity activity, String emailApprenant, String email) {

        // Table item voulu
        String[] tbl_rowLabel_contact = AppConfig.PARENT_ELEVE_TABLE_ROW;
        String[] tbl_rowValue_contact = {"idLocal","idParentEleve", email, emailApprenant, "idEtudiant", "prenom", "nom", "lienParente", "emailOperateur", "dateSav"};

        // Table, colonne et donnée
        String tbl_name = "t_parent_eleve";

        // Nom de la base de donnée
        String dataBase_name="db_parent_eleve.db";

        // Version de la base de donnée
        int dataBase_version=1;

        HashMap<String, String> params_search = Utils.getDataBaseManager(context, activity, dataBase_name, dataBase_version, tbl_name, tbl_rowLabel_contact)
                .getEntry("ByLabel", tbl_rowLabel_contact, tbl_rowValue_contact, tbl_name, 0, 0, 2,3,0,0, "", "", "");
        return params_search;
    }

    /**
     * Reads the local rows matching any email in the array, ordered by column 0 descending. An
     * empty array skips the database and returns nbrData "0" with a message, so callers parsing
     * nbrData get 0.
     */
    public static HashMap<String, String> getListeParentOffLine_array(Context context, Activity activity, String[] tbl_emailApprenant) {
        HashMap<String, String> params_search = new HashMap<>();

        // Table item voulu
        String[] tbl_rowLabel_contact = AppConfig.PARENT_ELEVE_TABLE_ROW;

        // Table, colonne et donnée
        String tbl_name = "t_parent_eleve";

        // Nom de la base de donnée
        String dataBase_name="db_parent_eleve.db";

        // Version de la base de donnée
        int dataBase_version=1;

        if(tbl_emailApprenant.length > 0){
            params_search = Utils.getDataBaseManager(context, activity, dataBase_name, dataBase_version, tbl_name, tbl_rowLabel_contact)
                    .getEntry("ByArrayEntry", tbl_rowLabel_contact, tbl_emailApprenant, tbl_name, 0, 0, 2,3,3,0, "", "ORDER BY "+tbl_rowLabel_contact[0]+" DESC", "");
        }else {
            params_search.put("error_msg","Aucun élément trouvé");
            params_search.put("nbrData","0");
        }

        return params_search;
    }

    /**
     * Same query as getListeParentOffLine_array apart from the one index argument, 2 instead of 3;
     * an empty array again yields nbrData "0" without a database read.
     */
    public static HashMap<String, String> getListeEnfantOffLine_array(Context context, Activity activity, String[] tbl_emailParent) {
        HashMap<String, String> params_search = new HashMap<>();

        // Table item voulu
        String[] tbl_rowLabel_contact = AppConfig.PARENT_ELEVE_TABLE_ROW;

        // Table, colonne et donnée
        String tbl_name = "t_parent_eleve";

        // Nom de la base de donnée
        String dataBase_name="db_parent_eleve.db";

        // Version de la base de donnée
        int dataBase_version=1;

        if(tbl_emailParent.length > 0){
            params_search = Utils.getDataBaseManager(context, activity, dataBase_name, dataBase_version, tbl_name, tbl_rowLabel_contact)
                    .getEntry("ByArrayEntry", tbl_rowLabel_contact, tbl_emailParent, tbl_name, 0, 0, 2,3,2,0, "", "ORDER BY "+tbl_rowLabel_contact[0]+" DESC", "");
        }else {
            params_search.put("error_msg","Aucun élément trouvé");
            params_search.put("nbrData","0");
        }

        return params_search;
    }

    /**
     * Runs the same ByLabel query as getListeParentOffLine with the same arguments and returns its
     * map.
     */
    public static HashMap<String, String> getListeParentOffLine_niveau(Context context, Activity activity, String emailApprenant, String email) {

        // Table item voulu
        String[] tbl_rowLabel_contact = AppConfig.PARENT_ELEVE_TABLE_ROW;
        String[] tbl_rowValue_contact = {"idLocal","idParentEleve", email, emailApprenant, "idEtudiant", "prenom", "nom", "lienParente", "emailOperateur", "dateSav"};

        // Table, colonne et donnée
        String tbl_name = "t_parent_eleve";

        // Nom de la base de donnée
        String dataBase_name="db_parent_eleve.db";

        // Version de la base de donnée
        int dataBase_version=1;

        HashMap<String, String> params_search = Utils.getDataBaseManager(context, activity, dataBase_name, dataBase_version, tbl_name, tbl_rowLabel_contact)
                .getEntry("ByLabel", tbl_rowLabel_contact, tbl_rowValue_contact, tbl_name, 0, 0, 2,3,0,0, "", "", "");
        return params_search;
    }

    /**
     * True when the ByLabel query finds at least one row for the email pair.
     */
    public static boolean isParent(Context context, Activity activity, String emailApprenant, String email) {
        boolean isParentVaLue = false;

        int nbrData_this = 0;

        // Table item voulu
        String[] tbl_rowLabel_contact = AppConfig.PARENT_ELEVE_TABLE_ROW;
        String[] tbl_rowValue_contact = {"idLocal","idParentEleve", "" + email, "" + emailApprenant, "idEtudiant", "prenom", "nom", "lienParente", "emailOperateur", "dateSav"};

        // Table, colonne et donnée
        String tbl_name = "t_parent_eleve";

        // Nom de la base de donnée
        String dataBase_name="db_parent_eleve.db";

        // Version de la base de donnée
        int dataBase_version=1;

        HashMap<String, String> params_search = Utils.getDataBaseManager(context, activity, dataBase_name, dataBase_version, tbl_name, tbl_rowLabel_contact)
                .getEntry("ByLabel", tbl_rowLabel_contact, tbl_rowValue_contact, tbl_name, 0, 0, 2,3,0,0, "", "", "");

        // The "" prefix turns a missing count into the text "null", which the try below turns into
        // 0 and therefore false.
        String nbrData = "" + params_search.get("nbrData");

        try {
            nbrData_this = Integer.parseInt("" + nbrData);
        }catch (Exception e){
        }

        if (nbrData_this > 0){
            isParentVaLue = true;
        }else {
            isParentVaLue = false;
        }

        return isParentVaLue;
    }

    /**
     * Sets a vertical list layout and default animations on the recyclerView field; no adapter is
     * set here.
     */
    private void afficheParents() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Logged in, the main menu is shown with action_add and action_switch hidden, and the drawer
     * header views are filled in; they are found through the activity, so findViewById must find
     * them when the menu is created. Otherwise the login menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (sessionManager2.IS_LOGGEDING) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            menu.findItem(R.id.action_add).setVisible(false);
            menu.findItem(R.id.action_switch).setVisible(false);

            // The drawer header shows Nom then Prenom, the reverse of the toolbar title.
            String fullName = ""+ userName_this+" "+ userSurname_this;
            TextView textPlayerName = findViewById(R.id.userNameSurnameView);
            textPlayerName.setText(fullName);

            TextView textPlayerEmail = findViewById(R.id.userEmailView);
            textPlayerEmail.setText(userEmail_this);


            ImageView imageView = findViewById(R.id.imageView);
            // Same photo URL as the header image, drawn through CircleTransform.
            String profileLink = AppConfig.ROOT_LINK + "/telratroMembre/membre"+userId_this+ "_262.png";
            Glide.with(this).load(profileLink).crossFade().thumbnail(0.5f).placeholder(R.drawable.profile_icon_90).bitmapTransform(new CircleTransform(this)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

        }else {
            getMenuInflater().inflate(R.menu.menu_main_login, menu);
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Navigation is handled by AppController.NavigationItem_telratro; the drawer is closed
        // afterwards, and returning true marks the item as selected.
        AppController.NavigationItem_telratro(this, getApplicationContext(), item);
        drawer.closeDrawers();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_deconnecter) {
            // The user fields are passed in this order: id, email, telephone, Prenom, Nom.
            String[] userInfoTab = {userId_this, userEmail_this, userTelephone_this, userSurname_this, userName_this};
            AppController.logoutUser(context_this, activity_this, new Intent(context_this, LoginActivity.class), userInfoTab);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One tab page: a colored background and a list of DataModel rows shown by DessertAdapter_2,
     * whose row clicks start MonProfilActivity. It is static and has a no-argument constructor so
     * the system can re-create it, in which case its data comes only from the arguments bundle.
     */
    public static class DummyFragment extends Fragment implements DessertAdapter_2.ItemListener{

        /**
         * color and listItem are reloaded from the arguments in onCreateView; title is set only by
         * the two-argument constructor.
         */
        int color;
        String title;
        List<DataModel> listItem;

        public DummyFragment() {
        }

        public DummyFragment(DataModel dataModel, List<DataModel> listItem_) {
            this.color = dataModel.IMAGE_SRC_ITEM;
            this.title = dataModel.LABEL_ITEM_LEVL_1;
            this.listItem = listItem_;
            // Kept in the arguments too: the system re-creates the fragment with the no-argument constructor
            Bundle args = new Bundle();
            args.putInt("color", color);
            // The list is copied into an ArrayList so that the bundle holds a Serializable
            // container.
            args.putSerializable("listItem", new ArrayList<>(listItem_));
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The bundle is the source of the values drawn here, so a re-created fragment shows
            // the same color and rows.
            color = getArguments().getInt("color");
            listItem = (List<DataModel>) getArguments().getSerializable("listItem");
            View rootView = inflater.inflate(R.layout.dummy_fragment, container, false);

            FrameLayout dummyfrag_bg = (FrameLayout) rootView.findViewById(R.id.dummyfrag_bg);
            dummyfrag_bg.setBackgroundColor(color);

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.dummyfrag_scrollableview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getBaseContext()));
            recyclerView.setHasFixedSize(true);

            // The fragment itself is passed as the adapter's ItemListener, so row clicks reach
            // onItemClick below.
            DessertAdapter_2 dessertAdapter = new DessertAdapter_2(getContext(), listItem, this);
            recyclerView.setAdapter(dessertAdapter);

            return rootView;
        }

        @Override
        public void onItemClick(View view, DataModel dataModel, int itemPosition, Context context) {
            if (dataModel.ID_ITEM_LEVL_2.equalsIgnoreCase("0")){

                String tbl_name = "mazoughou_qcm_membre";

                String dataBase_name = "db_mazoughou_qcm_membre.db";

                // Version de la base de donnée
                int dataBase_version = 1;

                // Table item voulu
                String[] tbl_rowLabel_telratro_qcm_membre = AppConfig.TELRATRO_MEMBER_TABLE_ROW;
                String[] tbl_rowLabel_telratro_qcm_membre_type = AppConfig.TELRATRO_MEMBER_TABLE_ROW_TYPE;

                // numTab is static and set by the tab listener, so it reflects the tab selected
                // last, e.g. 1 on the Enfants tab picks column 3.
                String[] tbl_itemReq = numTab == 0 ? new String[] {dataModel.TBL_STRING[2]} : new String[] {dataModel.TBL_STRING[3]};

                getDataOnLine(context, getActivity(), dataBase_version, dataBase_name, tbl_rowLabel_telratro_qcm_membre, tbl_rowLabel_telratro_qcm_membre_type, tbl_name, tbl_itemReq);

            }else {
                Intent intent = new Intent(context, MonProfilActivity.class);
                intent.putExtra("idUserExosPlay", ""+dataModel.ID_ITEM_LEVL_2);
                startActivity(intent);
            }
        }

        /**
         * Posts a member query by email (bddType 0, no order or limit), saves each returned member
         * into the local member table with BySingleEntry, then opens the profile of the member
         * saved last. If nothing is saved or the request fails, the id stays "0" and gotoMonProfil
         * shows the not-found toast.
         */
        public static void getDataOnLine(final Context context, final Activity activity, final int dataBaseVersion, final String dataBase_name, final String[] tbl_rowLabel, final String[] tbl_rowType, final String tbl_name, final String[] tbl_itemReq) {
            final ProgressDialog loading = ProgressDialog.show(context,"Patienter SVP...","Importation ...",false,false);

            // Cache cleared here and disabled on the request below, as in the tab chain, so the
            // member data is fetched fresh.
            AppController.getInstance().getRequestQueue().getCache().clear();

            StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA_2, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loading.dismiss();

                    String userIdOut = "0";
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error_get = jObj.getBoolean("error_get");
                        String error_msg_get = jObj.getString("error_msg_get");

                        if (!error_get) {
                            JSONArray item_get = jObj.getJSONArray("item");
                            for (int i = 0; i < item_get.length(); i++) {
                                try {
                                    JSONObject itemData = item_get.getJSONObject(i);
                                    String[] tbl_rowValue = new String[tbl_rowLabel.length];

                                    // Récupération et sauvegarde des données reçues
                                    tbl_rowValue[0] = "0";
                                    for (int ri = 1; ri < tbl_rowLabel.length; ri++) {
                                        tbl_rowValue[ri] = "" + itemData.getString("" + tbl_rowLabel[ri]);
                                    }


                                    // Keeps column 1 of each row; when several members match, the
                                    // last one wins.
                                    userIdOut = tbl_rowValue[1];
                                    SavItemsController.importeItem_2(context, activity, "" + dataBase_name, dataBaseVersion, tbl_rowLabel, tbl_rowValue, "" + tbl_name, "BySingleEntry", 0, 0,1,2,2,1);
                                } catch (JSONException e) {
                                    // A malformed item shows a short error toast, and the loop
                                    // moves on to the next item.
                                    Toast.makeText(context,"Erreur: ",Toast.LENGTH_LONG).show();
                                }
                            }
                        }else {
                            // The server's message is shown, then gotoMonProfil adds its own
                            // not-found toast because the id is still "0".
                            loading.dismiss();
                            Toast.makeText(context,error_msg_get,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context,"Erreur de récupératoon!",Toast.LENGTH_LONG).show();
                    }

                    // Runs after every response, parsed or not, so the user always gets either the
                    // profile or a toast.
                    gotoMonProfil(context, activity, userIdOut);

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.dismiss();
                    Toast.makeText(context,"Erreur! Problème de connexion",Toast.LENGTH_LONG).show();

                    // A network failure goes straight to the not-found case.
                    gotoMonProfil(context, activity, "0");
                }
            }

            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("bddType", "" + 0);

                    params.put("tblName","" + tbl_name);

                    params.put("idOffLineIndex","" + 0);
                    params.put("idOnLineIndex","" + 0);

                    params.put("labelIndex","" + 1);
                    params.put("idParentIndex","" + 2);

                    // Same index fields as the children request, but without ordering or a row
                    // limit.
                    params.put("singleEntryIndex","" + 1);

                    params.put("dualEntryIndex","" + 1);

                    params.put("reqGroup","");
                    params.put("reqOrder","");
                    params.put("reqLimit","");


                    params.put("typeReqGet", "ByArrayEntry");

                    for (int i = 1; i < tbl_rowLabel.length; i++) {
                        params.put("tbl_rowLabel[" + (i-1) + "]", "" + tbl_rowLabel[i]);
                        params.put("tbl_rowType[" + (i-1) + "]", "" + tbl_rowType[i]);
                    }

                    for (int i = 0; i < tbl_itemReq.length; i++) {
                        params.put("tbl_rowValue_search[" + i + "]", "" + tbl_itemReq[i]);
                    }

                    return params;
                }

            };

            strReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(strReq, "req_login");

        }

        @Override
        public void onCheckBoxClick(View view, DataModel dataModel, int itemPosition, Context context) {

        }


        /**
         * Starts MonProfilActivity through the given activity with idUserExosPlay set; the id "0"
         * means no member was found and shows a toast instead.
         */
        static void gotoMonProfil(Context context, Activity activity, String idUser){
            if (!idUser.equalsIgnoreCase("0")) {
                Intent intent = new Intent(context, MonProfilActivity.class);
                intent.putExtra("idUserExosPlay", idUser);
                activity.startActivity(intent);
            }else {
                Toast.makeText(context,"Erreur! \nCette personne ne figure pas dans la base de donnée",Toast.LENGTH_LONG).show();
            }
        }
    }
}
