/*
 * Shows a searchable grid of member contacts fetched from the server, and lets the user copy a
 * chosen member's row into the local member database. onCreate sets up the toolbar, the drawer and
 * a hidden download button, and reads the logged-in user from SQLite. On a first start as on a
 * recreation, it then calls fetchContacts, which posts to the search URL, turns each returned member
 * into a DataModel row ordered by AppConfig.TELRATRO_MEMBER_TABLE_ROW, and hands the list to
 * showContacts to bind a fresh ContactsAdapter. Search text filters that adapter and, once nothing
 * is left, queries the server again. The checkbox callback and the button share telratroMember and
 * nbrCaseCochee to decide what gets saved.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.adapter.AutoFitGridLayoutManager;
import com.telratro.magoesyllabaire.adapter.ContactsAdapter;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.auther.CircleTransform;
import com.telratro.magoesyllabaire.auther.ContactDividerItemDecoration;
import com.telratro.magoesyllabaire.auther.SavItemsController;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;
import com.telratro.magoesyllabaire.model.DataModel;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ContactsAdapter.ContactsAdapterListener {

    private static final String TAG = ContactsActivity.class.getSimpleName();/* Adapter */
    private ContactsAdapter mAdapter;
    /**
     * Rows built by the last successful fetch; each response replaces this list instead of adding
     * to it, and showContacts hands it to the adapter.
     */
    private ArrayList<DataModel> contactList;
    SearchView searchView;
    /**
     * Static, so the instance created in onCreate replaces the one seen by every instance of this
     * activity; onCreateOptionsMenu reads its login flag to decide whether to fill the drawer
     * header.
     */
    private static SessionManager2 sessionManager2;
    /**
     * Set from the local user record only for a logged-in session, and otherwise left at their
     * empty defaults; userId also forms the drawer's profile picture URL.
     */
    String userId = "", userName = "", userSurname = "", userEmail = "", idEcole = "", labelEcole = "", USER_SEX = "", USER_TELEPHONE = "", USER_EMAILSECOURS = "";

    FloatingActionButton fab;
    Context context_this;
    private SQLiteHandler db;
    Activity this_activity;
    private RecyclerView recyclerView;
    private DrawerLayout drawer;
    /**
     * Row that the download button inserts; it starts as this fixed default and is replaced by the
     * ticked item's TBL_STRING on a first tick. Being static, it keeps the last stored row across
     * instances of the activity.
     */
    private static String[] telratroMember = {"0", "0", "", "0", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Reset to empty in onCreate and again on each successful server response.
     */
    private ArrayList<String> mSelectedAnswerList;
    /**
     * Count of ticks as tracked by onCheckBoxClick: it goes up on each tick and down on each
     * untick, and at zero the download button refuses to save. showContacts resets it, as a
     * rebuilt list shows no box ticked.
     */
    int nbrCaseCochee = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2);

        // Stays visible until a server response or error hides it.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.titreEmission);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageView match_parentImageView = (ImageView) findViewById(R.id.match_parentImageView);
        match_parentImageView.setVisibility(View.GONE);
        toolbar.setTitle("Contacts");
        setSupportActionBar(toolbar);
        // Kept so the anonymous listeners and SavItemsController receive this activity and context
        // without qualifying them.
        this_activity = this;
        context_this = this;
        try {
            // Updates the security provider through Google Play services before any network call,
            // then builds a TLS 1.2 context; every failure is only printed, so the activity
            // carries on either way.
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // session manager
        sessionManager2 = new SessionManager2(getApplicationContext());
        sessionManager2.checkLoggedIn();
        // Only a logged-in session reads the local user record; a key missing from the returned
        // HashMap leaves the matching field null rather than empty.
        if (sessionManager2.IS_LOGGEDING) {
            // Fetching user details from sqlite
            HashMap<String, String> user = db.getUserDetails();
            userName    = user.get("Nom");
            userSurname = user.get("Prenom");
            userEmail   = user.get("E_Mail");
            userId      = user.get("id");
            USER_SEX    = user.get("Sexe");
            USER_TELEPHONE = user.get("Telephone");
            USER_EMAILSECOURS = user.get("emailSecour");
            // Rights are stored from the email and id, with the six remaining arguments empty, and
            // are then checked, in that order.
            sessionManager2.setDroit(userEmail,userId,"","","","","","");
            sessionManager2.checkDroit();
        }
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setImageResource(R.drawable.download);
        // Stays hidden until onCheckBoxClick records a first tick.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int size=mSelectedAnswerList.size();
                // With no ticked box the user is told to pick one; otherwise the row held in
                // telratroMember is inserted as a single entry into the member table of the named
                // local database file.
                if(nbrCaseCochee==0) {
                    Toast.makeText(context_this,"Erreu! Veuillez sélecter un contact à importer",Toast.LENGTH_SHORT).show();
                }else {
                    SavItemsController.savItems_2(context_this, this_activity, "db_mazoughou_qcm_membre.db", AppConfig.TELRATRO_MEMBER_DATABASE_VERSION, "mazoughou_qcm_membre", AppConfig.TELRATRO_MEMBER_TABLE_ROW, telratroMember, "BySingleEntry", 2, 0, "insert", true);
                }
            }
        });
        // Links the toolbar's home button to the drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Passed the list view because that view's system UI flags set the status bar look.
        whiteNotificationBar(recyclerView);
        // initializing list
        if (mSelectedAnswerList == null)
            mSelectedAnswerList = new ArrayList<>();
        else if (mSelectedAnswerList.size() > 0)
            mSelectedAnswerList.clear();
        // An empty list to search until the first reply fills one, so typing before it sends the
        // text to the server.
        mAdapter = new ContactsAdapter(this, new ArrayList<DataModel>(), this);
        // Fetching data from server, also when the activity is recreated (e.g. on a rotation): its
        // saved state holds no list and no certificate.
        fetchContacts("query","");
    }

    /**
     * Posts a search to AppConfig.URL_SEARCH_USER and rebuilds the list from the reply. With req
     * "prepare" the value is sent as the search term; any other req sends no parameters, which is
     * how onCreate asks for the initial list. The progress bar is shown now and hidden by
     * whichever listener runs.
     */
    private void  fetchContacts(final String req,final String value){
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // Clears the cache of the shared AppController queue, which the request goes on.
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        cache.clear();
        // Creating volley request obj
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_SEARCH_USER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                try {
                    // Parsing json object response
                    JSONObject jObj = new JSONObject(response);
                    // A reply needs both "error" and "error_msg"; if either is missing, the outer
                    // catch drops the whole response and the current list stays on screen.
                    boolean error = jObj.getBoolean("error");
                    String error_msg = jObj.getString("error_msg");
                    // Check for error node in json
                    if (!error) {
                        // on récupère tous les articles qui se trouve dans le tableau JSONArray
                        JSONArray telratroMembre = jObj.getJSONArray("user");
                        String[] TELRATRO_MEMBER_TABLE_ROW_datatable;
                        int indexItem;
                        // The new list is shown only if showContacts runs below; an empty "user"
                        // array builds an empty list but leaves the previous adapter displayed.
                        contactList = new ArrayList<>();
                        if (mSelectedAnswerList == null)
                            mSelectedAnswerList = new ArrayList<>();
                        else if (mSelectedAnswerList.size() > 0)
                            mSelectedAnswerList.clear();
                        // parcour du tableau telratroMembre
                        for (int i = 0; i < telratroMembre.length(); i++) {
                            try {
                                // Initialisation d'un indexItem pour l'archivage de affichage
                                indexItem=telratroMembre.length()-(i+1);
                                JSONObject article = telratroMembre.getJSONObject(indexItem);
                                String contactEmail = article.getString("E_Mail");
                                String userID_string = article.getString("id");
                                String name = article.getString("Nom");
                                String surname = article.getString("Prenom");
                                // Profile pictures follow the server path pattern
                                // membre<id>_262.png, the same pattern onCreateOptionsMenu uses
                                // for the logged-in user.
                                String imageURL = AppConfig.ROOT_LINK + "/telratroMembre/membre" + userID_string + "_" + 262 + ".png";
                                // Holds one value per column of AppConfig.TELRATRO_MEMBER_TABLE_ROW,
                                // in the same order, so SavItemsController can insert it as is.
                                // Index 0 is always "0" and is never read from the reply. Password
                                // columns get the fixed placeholder instead of the server value,
                                // and every other column must exist in the member object, or the
                                // inner catch skips that member.
                                TELRATRO_MEMBER_TABLE_ROW_datatable=new String[AppConfig.TELRATRO_MEMBER_TABLE_ROW.length];
                                TELRATRO_MEMBER_TABLE_ROW_datatable[0]="0";
                                for(int j=1;j<AppConfig.TELRATRO_MEMBER_TABLE_ROW.length;j++){
                                    if(AppConfig.TELRATRO_MEMBER_TABLE_ROW[j].equals("Mot_de_Passe") || AppConfig.TELRATRO_MEMBER_TABLE_ROW[j].equals("encrypted_password"))
                                        TELRATRO_MEMBER_TABLE_ROW_datatable[j]="xxxxxx";
                                    else
                                        TELRATRO_MEMBER_TABLE_ROW_datatable[j]=article.getString(AppConfig.TELRATRO_MEMBER_TABLE_ROW[j]);
                                }
                                boolean canEdit_ok=false;
                                boolean enableCheckBox_ok;
                                // Looks up, by the value in column 1, whether this member is
                                // already stored locally; an nbrData of 0 means not yet stored,
                                // which makes the row editable and sets enableCheckBox_ok.
                                HashMap<String, Object> hashMapMenbre=LoginActivity.getTelratroMemberOffLine_id(context_this,this_activity,TELRATRO_MEMBER_TABLE_ROW_datatable[1]);
                                int nbrData=Integer.parseInt((hashMapMenbre.get("nbrData")+""));
                                if(nbrData == 0) {
                                    canEdit_ok = true;
                                    enableCheckBox_ok=true;
                                }else {
                                    canEdit_ok = false;
                                    enableCheckBox_ok=false;
                                }
                                DataModel item = new DataModel(TELRATRO_MEMBER_TABLE_ROW_datatable, userID_string, name + " " + surname, "", contactEmail, "", imageURL,  R.drawable.profile_icon_90, "", canEdit_ok,enableCheckBox_ok,false);
                                contactList.add(item);
                            } catch (JSONException eff) {
                                eff.toString();
                            }
                        }
                        if(telratroMembre.length()!=0)
                            showContacts();
                    }
                } catch (JSONException e) {
                    // JSON error
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only hide the progress bar and show a toast; the list
                // keeps its current contents.
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "" +"Erreur! Problème de connexion", Toast.LENGTH_LONG).show();

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<String, String>();
                if(req.equals("prepare"))
                    params.put("value",value);
                return params;
            }

        };

        // Together with the cache clear above, this sends every search to the server instead of
        // answering it from a stored reply.
        jsonReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq, "req_login");
    }

    /**
     * Builds a new adapter over contactList with this activity as its listener, so taps on rows
     * and checkboxes come back to onContactSelected and onCheckBoxClick. It then installs a
     * divider and a new AutoFitGridLayoutManager, with 500 passed as its argument.
     */
    private void showContacts(){
        mAdapter = new ContactsAdapter(this,contactList,this);
        nbrCaseCochee = 0;
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if(recyclerView.getItemDecorationCount()==0)
            recyclerView.addItemDecoration(new ContactDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 36));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setAdapter(mAdapter);
        // layoutManager
        AutoFitGridLayoutManager  mLayoutManager = new AutoFitGridLayoutManager (this,500);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The search item is forced visible; the query listener below is attached only when a
        // SearchManager is available.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // filter recycler view when query submitted
                    mAdapter.getFilter().filter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // filter recycler view when text is changed
                    // When the local filter leaves nothing to show, the same text goes to the
                    // server as a "prepare" search, and its matches replace the list; the count is
                    // read once the filter has finished.
                    mAdapter.getFilter().filter(query, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            if(mAdapter.getItemCount()<=0){
                                fetchContacts("prepare",query);
                            }
                        }
                    });
                    return false;
                }
            });
        }
        // Fills the drawer header with the stored user's name, email and picture; this happens
        // once the menu is built, and only for a logged-in session.
        if (sessionManager2.IS_LOGGEDING) {
            String userFullName_string = userName + " " + userSurname;
            TextView userNameTextView = (TextView) findViewById(R.id.userNameSurnameView);
            userNameTextView .setText(userFullName_string );
            TextView userEmailView = (TextView) findViewById(R.id.userEmailView);
            userEmailView .setText(userEmail);
            ImageView profileImageView=(ImageView) findViewById(R.id.imageView);
            String imageURL = AppConfig.ROOT_LINK +"/telratroMembre/membre"+userId+"_"+262+".png";
            //Glidle
            Glide.with(this).load(imageURL)
                    .crossFade()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.profile_icon_90)
                    .bitmapTransform(new CircleTransform(this))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(profileImageView);
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        AppController.NavigationItem_telratro(this_activity,context_this,item);
        drawer.closeDrawers();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_item = item.getItemId();

        // The disconnect item logs the user out as the profile screen does, and the item is still
        // passed on to the superclass.
        if (id_item == R.id.action_deconnecter) {
            AppController.logoutUser(context_this, this_activity, new Intent(context_this, LoginActivity.class), new String[]{userId, userEmail});
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and leaves the activity only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * On API 23 and above, sets the light status bar flag so the status icons are drawn dark, then
     * paints the bar white; older versions keep the default bar.
     */
    private void whiteNotificationBar(View view) {
        // Use this method to make system bars appear white
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // set statusBarColor as White
            this.getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    @Override
    public void onContactSelected(DataModel item) {
        // Tapping a contact inserts its full row into the local member table, then opens
        // NotificationViewActivity with three of the item's fields under the "emailEditeur",
        // "nomEditeur" and "idEditeur" keys.
        SavItemsController.savItems_2(context_this, this_activity, "db_mazoughou_qcm_membre.db", AppConfig.TELRATRO_MEMBER_DATABASE_VERSION, "mazoughou_qcm_membre", AppConfig.TELRATRO_MEMBER_TABLE_ROW, item.TBL_STRING, "BySingleEntry", 2, 0, "insert", true);
        Intent intent = new Intent(getApplicationContext(), NotificationViewActivity.class);
        intent.putExtra("emailEditeur",item.LABEL_ITEM_LEVL_2);
        intent.putExtra("nomEditeur",item.LABEL_ITEM_LEVL_1);
        intent.putExtra("idEditeur",item.ID_ITEM_LEVL_1);
        startActivity(intent);
    }

    @Override
    public void onCheckBoxClick(View rowView,DataModel item, int position ,Context context) {
        try {
            CheckBox cb = (CheckBox) rowView.findViewById(R.id.checkBox);
            if(cb.isChecked() && nbrCaseCochee==0) {
                telratroMember =item.TBL_STRING;
                fab.show();
                nbrCaseCochee++;
            }else if(cb.isChecked()){
                SavItemsController.savItems_2(context_this, this_activity, "db_mazoughou_qcm_membre.db", AppConfig.TELRATRO_MEMBER_DATABASE_VERSION, "mazoughou_qcm_membre", AppConfig.TELRATRO_MEMBER_TABLE_ROW, item.TBL_STRING, "BySingleEntry", 2, 0, "insert", true);
                nbrCaseCochee++;
                fab.hide();
            }else {
                if (cb.isChecked() == false) {
                    nbrCaseCochee--;
                    fab.hide();
                }

            }

        }catch (Exception e) {
            // Any failure, such as the row view holding no R.id.checkBox, is shown as a toast with
            // its message.
            Toast.makeText(getApplicationContext(), " "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
