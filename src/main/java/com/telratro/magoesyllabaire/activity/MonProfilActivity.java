/*
 * Shows a two-tab profile screen, either for the logged-in member or for another member whose id
 * arrives in the intent extras. onCreate first checks the session, loads the current user from
 * SQLite and resolves the shown "player" from local storage, then sets up the toolbar, drawer,
 * tabs and header image. It ends by calling showEvaluationOffLine, which builds the Information
 * tab. When online, that method posts the locally stored exercise rows to the server and imports
 * the returned items before showEntrainementOffLine builds the Revisions tab; offline it goes
 * straight there. The adapter, viewPager, player fields and numTab are static, so the static tab
 * builder and the nested fragments share them. Tapping the header lets the owner upload a gallery
 * image, after which Glide's caches are cleared and the activity restarts.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import com.telratro.magoesyllabaire.auther.VolleyMultipartRequest;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;
import com.telratro.magoesyllabaire.fragment.ViewPagerAdapter;
import com.telratro.magoesyllabaire.model.DataModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the drawer's item listener; the selected navigation item is handed to AppController
 * in onNavigationItemSelected.
 */
public class MonProfilActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Both are set to this in onCreate, so callbacks and the static helpers can reach the activity
     * without capturing the anonymous listener's own this.
     */
    private Context         context_this ;
    private Activity        activity_this;


    /**
     * Static so that the static showEntrainementOffLine can add the second tab to the adapter that
     * showEvaluationOffLine created; each call overwrites the previous fragment reference.
     */
    private static  DummyFragment dummyFragment;
    private static ViewPagerAdapter adapter;

    /**
     * Static for the same reason as adapter: showEntrainementOffLine attaches the adapter to it
     * once both tabs exist.
     */
    private static  ViewPager           viewPager;

    //DataBase
    private static SessionManager2       sessionManager2;
    /**
     * Identity of the logged-in user; the defaults are replaced from SQLite in onCreate before
     * anything reads them.
     */
    private static String                userId_this     = "0"   ;
    private static String                userName_this   = ""    ;
    private static String                userSurname_this= ""    ;
    private static String                userEmail_this  = ""    ;
    /**
     * Identity of the member being displayed; it starts as a copy of the current user and changes
     * only when the intent carries a different idUserExosPlay.
     */
    private static String                userId_player   = "0"   ;
    private static String                userName_player = ""    ;
    private static String                userSurname_player= ""    ;
    private static String                userEmail_player= ""    ;

    /**
     * Phone and date fields are instance fields, unlike the static name fields, and are filled the
     * same way in onCreate.
     */
    private String           userTelephone_this   = ""    ;
    private String           userTelephone_player = ""    ;
    private String           emailSecours_this     =""     ;
    private String           sexe_this     =""     ;


    /**
     * Colour resources for tab backgrounds; only index 0 is read in this class, for both tab
     * headers.
     */
    private static final int[] itemColorArray = new int[] {
            R.color.amber_50, R.color.cyan_50, R.color.purple_50, R.color.grey, R.color.amber_50, R.color.cyan_50, R.color.purple_50, R.color.grey
    };

    ImageView htab_header;
    ImageView userImgProfilView;
    TextView userNameSurnameView;
    TextView userEmailView   ;
    /**
     * Position of the last selected tab, written by the tab listener and read by
     * DummyFragment.onItemClick to decide whether a row opens a quiz.
     */
    static int numTab = 0;
    private DrawerLayout drawer;
    /**
     * Filled from the "idEnoncee" extra, defaulting to "0".
     */
    private static String idEnoncee =  "0";

    /**
     * Endpoint for the multipart profile-image upload done in uploadImage.
     */
    private String       upload_URL               = AppConfig.ROOT_LINK+"/savImgProfil_json.php?";
    /**
     * Assigned just before the upload request is queued, so the response callback can clear the
     * queue's cache.
     */
    private RequestQueue               rQueue                              ;
    private String           userDateSav_this   = "";
    private String           userDateSav_player = "";

    private ArrayList<HashMap<String, String>> arraylist;

    /**
     * Returns early to LoginActivity when there is no session; otherwise it finishes by calling
     * showEvaluationOffLine, which fills the tabs.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_header);

        //Binding
        Toolbar toolbar                             = (Toolbar) findViewById(R.id.htab_toolbar);
        viewPager                                   = (ViewPager) findViewById(R.id.htab_viewpager);
        drawer                                      = (DrawerLayout) findViewById(R.id.drawer_layout);
        Button addBottomButton                      = (Button)findViewById(R.id.addBottomButton);
        TabLayout tabs                              = (TabLayout) findViewById(R.id.htab_tabs);
        CollapsingToolbarLayout collapseToolbar     = (CollapsingToolbarLayout) findViewById(R.id.htab_collapse_toolbar);
        htab_header                                 = (ImageView) findViewById(R.id.htab_header);

        //Voir context
        context_this = this;
        activity_this = this;

        // Update the security provider and set up TLSv1.2
        try {
            // Updates the security provider through Google Play services and builds a TLSv1.2
            // context; any failure is only printed, and the screen carries on.
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        //Instanciation SQLite
        SQLiteHandler db                  = new SQLiteHandler(this.getApplicationContext());
        // checkLoggedIn must run before IS_LOGGEDING is read on the next line.
        sessionManager2                           = new SessionManager2(this.getApplicationContext());
        sessionManager2.checkLoggedIn();

        // Without a session the activity starts the login screen and finishes; the return keeps
        // the rest of the setup from touching views and user data that are not needed.
        if ( !sessionManager2.IS_LOGGEDING )
        {
            Intent intentView = new Intent(context_this, LoginActivity.class);
            startActivity( intentView );
            finish();

            return;

        } else {

            // Initialisation INFOS personnelles
            HashMap<String, String>  user               = db.getUserDetails();
            userName_this                               = user.get("Nom")        ;
            userSurname_this                            = user.get("Prenom")     ;
            userEmail_this                              = user.get("E_Mail")     ;
            userId_this                                 = user.get("id") +""     ;
            userTelephone_this                          = user.get("Telephone")     ;
            userDateSav_this                            = user.get("Date_Inscription")     ;
            sexe_this                                    = user.get("Sexe") ;
            emailSecours_this                            = user.get("emailSecour") ;

            //Init Droit
            sessionManager2.setDroit(userEmail_this, userId_this, "0", "", "", "", "", "");
            sessionManager2.checkDroit();

            // By default the screen shows the logged-in user's own profile.
            userName_player                                 = userName_this;
            userSurname_player                              = userSurname_this;
            userEmail_player                                = userEmail_this ;
            userId_player                                   = userId_this ;
            userTelephone_player                            = userTelephone_this;
            userDateSav_player                              = userDateSav_this ;

            //Exos Play ID
            Bundle extras = getIntent().getExtras();
            if ( extras != null )
            {
                // If the key is absent the current user's id is kept; if it is present with no
                // string value, "0" is used.
                userId_player = extras.containsKey("idUserExosPlay") ? extras.getString("idUserExosPlay", "0") : userId_this ;
                idEnoncee     = extras.containsKey("idEnoncee") ? extras.getString("idEnoncee", "0") : "0" ;

                //ID du player
                if ( !userId_player.equals(userId_this) && !userId_player.equals("") )
                {
                    // Returns a map with "nbrData" and per-row keys "<column>_<row>"; only row 0
                    // is read, using column positions 5, 4, 2, 15 and 3 of
                    // TELRATRO_MEMBER_TABLE_ROW.
                    HashMap<String, String> telratroMemberOffLine_id = LoginActivity.getTelratroMemberOffLine_id(context_this, activity_this, userId_player + "");

                    if (  Integer.parseInt(telratroMemberOffLine_id.get("nbrData") + "") > 0 )
                    {
                        userName_player     = telratroMemberOffLine_id.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[5] + "_0") ;
                        userSurname_player  = telratroMemberOffLine_id.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[4] + "_0") ;
                        userEmail_player    = telratroMemberOffLine_id.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[2] + "_0") ;
                        userDateSav_player  = telratroMemberOffLine_id.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[15] + "_0");

                        // The phone number is shown only when the third admin flag is set;
                        // otherwise a fixed masked value is displayed.
                        if ( sessionManager2.IS_TELRATRO_ADMIN[2] )
                        {
                            userTelephone_player = telratroMemberOffLine_id.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[3] + "_0")+"" ;
                        } else
                        {
                            userTelephone_player = "000000000";
                        }

                    } else
                    {
                        //Membre absent du stockage local : rien de l'utilisateur courant
                        userName_player = userSurname_player = userEmail_player = userDateSav_player = "-";
                        userTelephone_player = "000000000";
                    }
                }
                //ID du player
            }
            //Exos Play ID

            // Ajouter un nouveau ENONCE
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            // The floating button and the bottom button are hidden, and their click handlers do
            // nothing.
            fab.hide();

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            //Publier la soumission de l'exercice
            addBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            addBottomButton.setVisibility(View.GONE);
            //Publier la soumission de l'exercice


            //Show Image
            if( !userId_player.equals("null") && ! userId_player.equals(" ") && !userId_player.equals("") &&!userEmail_player.equals("invite@exemple.example") )
            {
                String url_imaga   = AppConfig.ROOT_LINK+"/telratroMembre/membre" + userId_player + "_262.png";

                // Loads a half-size thumbnail first and keeps a placeholder until the image
                // arrives; DiskCacheStrategy.ALL caches the result, which is why uploadImage
                // clears the disk cache afterwards.
                Glide
                        .with(this)
                        .load(url_imaga)
                        .crossFade()
                        .thumbnail(0.5f)
                        .placeholder(R.drawable.profile_icon_90)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(htab_header)
                        ;
            }
            //Show Image

            //Main LAythoutqY
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // Title is surname then name, for example "Ana Rakoto" for surname Ana and name
                // Rakoto.
                getSupportActionBar().setTitle(userSurname_player + " " + userName_player);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            //NavigationView
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            //NavigationView

            tabs.setupWithViewPager(viewPager);

            collapseToolbar.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            collapseToolbar.setStatusBarScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));

            //Listener
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Also records the position in the static numTab, which the fragments use
                        // to route clicks.
                        viewPager.setCurrentItem(tab.getPosition());
                        numTab = tab.getPosition() ;
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                }
            );
            //Listener

            //Image Profil
            htab_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the gallery picker, but only when the profile shown is the user's own
                    // and the id is not "00"; request code 1 is matched in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    if ( !userId_player.equals("00") && userId_player.equals(userId_this) ) {
                        startActivityForResult(intent, 1);
                    }
                }
            });

            //Remplir le contenu des tabs
            showEvaluationOffLine();

        }
    }

    /**
     * Creates the adapter and adds the Information tab, then builds the search values for the
     * exercise table and either syncs with the server or builds the Revisions tab at once.
     */
    private void showEvaluationOffLine()
    {
        //Créer les tabs
        FragmentManager fragmentManager = getSupportFragmentManager();
        adapter = new ViewPagerAdapter(fragmentManager);

        /////////////////////////////
        // Mon Profil
        List<DataModel> listItem = new ArrayList<>();

        // Four rows in this order: full name, email, phone and registration date, each text passed
        // twice to DataModel.
        listItem.add( new DataModel ( new String[]{""}, "", userSurname_player+" "+userName_player, userSurname_player+" "+userName_player, "", "", "", 0, "", false, false, false ) );
        listItem.add( new DataModel ( new String[]{""}, "", ""+userEmail_player, ""+userEmail_player, "", "", "", 0, "", false, false, false ) );
        listItem.add( new DataModel ( new String[]{""}, "", ""+userTelephone_player, ""+userTelephone_player, "", "", "", 0, "", false, false, false) );
        listItem.add( new DataModel ( new String[]{""}, "", ""+userDateSav_player, ""+userDateSav_player, "", "", "", 0, "", false, false, false) );

        // Header model: its label becomes the tab fragment's title, and the colour goes in the
        // slot DummyFragment reads as IMAGE_SRC_ITEM.
        DataModel itemDescriptionTelratro = new DataModel ( new String[]{""}, "Informations" , "", "", "", "", "", ContextCompat.getColor( context_this, itemColorArray[0] ), "", false, false, false);
        dummyFragment = new DummyFragment( context_this, activity_this,  itemDescriptionTelratro, listItem);
        // Added first, so it is tab index 0; Revisions is added later at index 1.
        adapter.addFrag(dummyFragment, "Information");

        //FIN Profil



        String tblName  = "t_app_play";
        String dataBase = "db_app_play.db";

        {
            //Get Offline List of curent user
            String[] exosPlay_0 = AppConfig.EXOS_PLAY_TABLE_ROW_2;

            //Get Quiz by Name TelratroSyllabaire
            String[]   tbl_rowValue        =   new String[exosPlay_0.length];
            // The loop below indexes both arrays up to tbl_rowValue.length, so
            // EXOS_PLAY_TABLE_ROW_TYPE must be at least as long as EXOS_PLAY_TABLE_ROW_2.
            String[]   tbl_rowType          =   new String[AppConfig.EXOS_PLAY_TABLE_ROW_TYPE.length];
            // Copies the column names, then puts the package name at index 3 and the player id at
            // index 6; these are the two indexes later passed with "ByDualEntry".
            for ( int j = 0; j < tbl_rowValue.length; j++ )
            {
                tbl_rowValue[ j ]   =  exosPlay_0[j];
                tbl_rowType[j]   =  AppConfig.EXOS_PLAY_TABLE_ROW_TYPE[j];

                if ( j == 3 )
                    tbl_rowValue[j] =  "com.telratro.magoesyllabaire";
                else if ( j == 6 )
                    tbl_rowValue[j] =  userId_player;
            }


            // With a connection, local rows are sent and server rows imported before the Revisions
            // tab is built; without one, the tab is built straight from local storage.
            if ( isInternetConnected() )
            {
                // Reads the local rows for this package and player, newest first by column 0; the
                // resulting map supplies the rows that getParams sends.
                HashMap<String, String> EvalOffLine_0 =  ExosPlayListeActivity.getListeExosPlay(context_this, activity_this, tbl_rowValue, "ByDualEntry", 0, 0, 0, 0, 3, 6, "", "ORDER BY "+exosPlay_0[0]+" DESC", "");
                GetListExosPlayOnLine(context_this, activity_this, EvalOffLine_0, 1, "" + dataBase, exosPlay_0, tbl_rowType, "" + tblName);
            }
            else
            {
                showEntrainementOffLine(context_this, activity_this);
            }

        }
    }

    /**
     * Shows a blocking dialog and posts the local rows to URL_ADD_DATA, then imports each returned
     * item into the local table. The success path, the JSON-error path and the network-error path
     * all call showEntrainementOffLine, so the Revisions tab is always built.
     */
    private void GetListExosPlayOnLine( final Context context, final Activity activity, final HashMap<String, String> exosPlayOffLine, final int dataBaseVersion, final String dataBaseName, final String[] tbl_rowLabel, final String[] tbl_rowType, final String tblName)
    {
        //Loading bar
        final ProgressDialog loading = ProgressDialog.show(context,"Patienter SVP...","Importation ...",false,false);
        // Clears the whole shared Volley cache, not just entries for this URL.
        AppController.getInstance().getRequestQueue().getCache().clear();

        //Envoi Data
        StringRequest stringRequest;

        stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        //Disable the loading bar
                        loading.dismiss();

                        try
                        {
                            // The two getString calls discard their values, but a missing key
                            // still throws and sends control to the toast in the outer catch.
                            JSONObject jObj       = new JSONObject(response);
                            boolean e_get         = jObj.getBoolean("error_get");
                            jObj.getString("error_msg_get");
                            jObj.getString("error_msg_add");

                            // Check for error node in json
                            if (!e_get)
                            {
                                //Get data of the Quiz
                                JSONArray jsonListeExosPlay= jObj.getJSONArray("item");

                                // Items are imported one by one, so rows imported before a failure
                                // stay in the database.
                                for (int i = 0; i < jsonListeExosPlay.length(); i++)
                                {
                                    // A malformed item is skipped
                                    try
                                    {
                                        JSONObject itemData = jsonListeExosPlay.getJSONObject(i);

                                        // Index 0 is always "0", and every other column is read
                                        // from the item by its column name; getString throws when
                                        // a column is missing.
                                        String[] tbl_rowValue = new String[tbl_rowLabel.length];
                                        tbl_rowValue[0] = "0";

                                        for ( int j = 1; j < tbl_rowLabel.length; j++ )
                                        {
                                            tbl_rowValue[j]    =  itemData.getString(tbl_rowLabel[j] + "") + "";

                                        }

                                        //Importation d'un item
                                        SavItemsController.importeItem_2(context, activity, dataBaseName+"", dataBaseVersion, tbl_rowLabel, tbl_rowValue, tblName, "ByTrialEntry", 0, 0, 3, 5, 6, 1 );
                                    } catch (JSONException e)
                                    {
                                    }
                                }

                            }
                        } catch (JSONException e)
                        {
                            // JSON error
                            Toast.makeText(context, "Erreur! Problème de recupération de données", Toast.LENGTH_LONG).show();
                        }

                        // Uses the activity's own fields rather than the callback parameters; both
                        // point to the same activity here.
                        showEntrainementOffLine(MonProfilActivity.this.context_this, MonProfilActivity.this.activity_this);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        //Disable the loading bar
                        loading.dismiss();
                        Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();

                        showEntrainementOffLine(MonProfilActivity.this.context_this, MonProfilActivity.this.activity_this);
                    }

                }
        )
        {
            // Volley calls this when it builds the POST body; all values are sent as strings.
            @Override
            protected Map<String, String> getParams()
            {

                ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                //Information
                Map<String, String> params = new HashMap<String, String>();

                //What to get
                params.put("bddType",                          ""+1      );
                params.put("tblName",                          ""+tblName  );

                params.put("idOffLineIndex",                   ""+0     );
                params.put("idOnLineIndex",                    ""+0     );
                params.put("labelIndex",                       ""+4   );
                params.put("idParentIndex",                    ""+5   );

                params.put("singleEntryIndex",                 ""+2       );
                params.put("dualEntryIndex",                   ""+5       );

                params.put("reqGroup",                         ""+""  );
                // The server sorts by column 1 descending, whereas the local query sorts by column
                // 0.
                params.put("reqOrder",                         ""+"ORDER BY "+ tbl_rowLabel[1] +" DESC"  );
                params.put("reqLimit",                         ""+""   );
                params.put("typeReqGet",                       "ByDualEntry"   );

                //Json Field
                for( int j = 1; j < tbl_rowLabel.length; j++ )
                {
                    params.put("tbl_rowLabel["+(j-1)+"]",          ""+tbl_rowLabel[j]      );
                    params.put("tbl_rowType["+(j-1)+"]",           ""+tbl_rowType[j]      );

                    // Runs once, with k = 0, producing a single search row.
                    for( int k = 0; k < 1; k++ )
                    {
                        // Slots 2 and 5 are columns 3 and 6, matching the local overrides: the
                        // package name and the player id. Every other slot carries the column name
                        // itself.
                        if ( (j-1) == 2 )
                            params.put("tbl_rowValue_search["+k+"]["+(j-1)+"]",     "com.telratro.magoesyllabaire"   );
                        else if ( (j-1) == 5 )
                            params.put("tbl_rowValue_search["+k+"]["+(j-1)+"]",     ""+userId_player   );
                        else
                            params.put("tbl_rowValue_search["+k+"]["+(j-1)+"]",     ""+tbl_rowLabel[j]   );
                    }
                }
                //Information
                ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

                ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                //Information
                //Json Field
                int nbrData =  Integer.parseInt(exosPlayOffLine.get("nbrData")+"");
                for( int i = 0; i < nbrData; i++ )
                {
                    for( int j = 1; j < tbl_rowLabel.length; j++ )
                    {
                        params.put("tbl_rowValue_add["+i+"]["+(j-1)+"]",     ""+exosPlayOffLine.get(tbl_rowLabel[j]+"_"+i)      );
                    }

                    //What Add or Update
                    params.put("typeReqAdd["+i+"]",             "insert"  );
                    params.put("typeReqCheck["+i+"]",           "ByTrialEntry"  );
                }

                //Information
                ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

                return params;
            }
        };

        //disabling cache
        stringRequest.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    /**
     * Re-reads the local exercise rows, which may now include the ones just imported, and turns
     * each into a list entry. It adds the Revisions tab and attaches the adapter. It relies on the
     * static adapter and viewPager set earlier, so it must run after showEvaluationOffLine.
     */
    private static void showEntrainementOffLine(Context context, Activity activity)
    {
        /////////////////////////////
        // Entrainement

        List<DataModel> listItem_2 = new ArrayList<>();

        {
            //Get Offline List of curent user
            String[] exosPlay = AppConfig.EXOS_PLAY_TABLE_ROW_2;

            //Get Quiz by Name TelratroSyllabaire
            String[]   tbl_rowValue        =   new String[exosPlay.length];

            // Builds the same search values as showEvaluationOffLine: the package name at index 3
            // and the player id at index 6.
            for ( int j = 0; j < tbl_rowValue.length; j++ )
            {
                tbl_rowValue[ j ]   =  exosPlay[j];

                if ( j == 3 )
                    tbl_rowValue[j] =  "com.telratro.magoesyllabaire";
                else if ( j == 6 )
                    tbl_rowValue[j] =  userId_player;
            }

            HashMap<String, String> EvalOffLine =  ExosPlayListeActivity.getListeExosPlay(context, activity, tbl_rowValue, "ByDualEntry", 0, 0, 0, 0, 3, 6, "", "ORDER BY "+exosPlay[0]+" DESC", "");
            // Row count reported by the lookup; each row's values sit under "<column>_<row>" keys.
            int nbrElement = Integer.parseInt("" + EvalOffLine.get("nbrData"));

            for (int i = 0; i < nbrElement; i++) {

                // Copies every column of row i; a missing value becomes the text "null".
                String[] tblEntree = new String[exosPlay.length];
                for (int j = 0; j < exosPlay.length; j++) {
                    tblEntree[j] = "" + EvalOffLine.get(exosPlay[j] + "_" + i);
                }

                // The flag is true when column 1 is "0", empty or "null", and is passed through as
                // a DataModel flag.
                Boolean exosPlayDejaFait = tblEntree[1].equals("0") || tblEntree[1].equals("") || tblEntree[1].equals("null") ? true : false;

                double score = 0;

                try {
                    // Column 2 is the score; anything unparsable leaves it at 0.
                    score = Double.parseDouble("" + tblEntree[2]);
                } catch (Exception ex) {
                }


                //Icon du Carton
                String scoreColor = (score < 5 ? "#e91e63" : score == 5 ? "#FFD740" : "#00C853");

                // Maps the score to a drawable suffix: below 1 gives 0, below 3 gives 2, below 5
                // gives 4, below 6 gives 5, below 8 gives 7, below 10 gives 9, and anything else
                // gives 10. For example, 7.5 gives 7, which selects "note_7"; getIdentifier
                // returns 0 if that drawable does not exist.
                int scoreLevel = score < 1 ? 0 : score < 3 ? 2 : score < 5 ? 4 : score < 6 ? 5 : score < 8 ? 7 : score < 10 ? 9 : 10;
                int img_imgSrc_note = context.getResources().getIdentifier("note_" + scoreLevel, "drawable", context.getPackageName());

                // Numbering is 1-based, so row index 2 is labelled "[3]. " followed by column 7.
                int listNummber = i + 1;
                // At most two decimals: 7.456 gives "7.46", and 7.0 gives "7".
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                // Here the eighth argument holds the note drawable id, while for tab headers the
                // same slot carries a colour.
                listItem_2.add(new DataModel(tblEntree, "", "[" + listNummber + "]. " + tblEntree[7], "", " (Note: " + decimalFormat.format(score) + ")", "", "http://", img_imgSrc_note, "" + scoreColor, exosPlayDejaFait, false, false));
            }

            // The header's colour becomes the background of the Revisions tab.
            DataModel itemEntrainementTelratro = new DataModel(new String[]{""}, "Revisions", "", "", "", "", "", ContextCompat.getColor(context, itemColorArray[0]), "", false, false, false);
            dummyFragment = new DummyFragment(context, activity, itemEntrainementTelratro, listItem_2);
            adapter.addFrag(dummyFragment, "Revisions");

        }

        // Attaching the adapter is what makes both tabs appear; until then the pager is empty.
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back closes it instead of leaving the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Fills the drawer header with the logged-in user (not the displayed player), with the name in
     * "Name Surname" order, the reverse of the toolbar title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        if ( sessionManager2.IS_LOGGEDING )
        {
            // The add and switch actions are hidden on this screen.
            getMenuInflater().inflate(R.menu.menu_main, menu);

            //Menu particulier
            menu.findItem(R.id.action_add).setVisible(false);
            menu.findItem(R.id.action_switch).setVisible(false);


            //Name ID
            String userAllName = userName_this +" "+ userSurname_this ;
            userNameSurnameView = (TextView)findViewById(R.id.userNameSurnameView);
            userNameSurnameView.setText(userAllName);

            //Email   ID
            userEmailView = (TextView)findViewById(R.id.userEmailView);
            userEmailView.setText(userEmail_this);

            //Image   Profil
            userImgProfilView = (ImageView)findViewById(R.id.imageView);
            // Loads the current user's image, with CircleTransform applied.
            String      url     =   AppConfig.ROOT_LINK+"/telratroMembre/membre"+userId_this+"_262.png";
            Glide
                    .with(this)
                    .load(url)
                    .crossFade()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.profile_icon_90)
                    .bitmapTransform(new CircleTransform(this))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(userImgProfilView);

        }else
        {
            // Without a session, only the login menu is inflated.
            getMenuInflater().inflate(R.menu.menu_main_login, menu);
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Navigation is handled by AppController; the drawer is then closed.
        AppController.NavigationItem_telratro( activity_this, context_this, item );

        drawer.closeDrawers();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the logout item is handled here; every item is still passed on to the superclass.
        int id = item.getItemId();

        if ( id == R.id.action_deconnecter ){
            Intent intentView = new Intent(context_this, LoginActivity.class);

            // Current user's details in a fixed order: id, email, phone, surname, name, sex,
            // backup email and registration date.
            String[] userInfoTab = {userId_this, userEmail_this, userTelephone_this, userSurname_this, userName_this, sexe_this, emailSecours_this, userDateSav_this} ;
            AppController.logoutUser(context_this, activity_this, intentView, userInfoTab);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the login flags, writes placeholder rights, deletes the stored users and returns to
     * the login screen.
     */
    private void logoutUser_()
    {
        //Initialisation du SQLite
        sessionManager2                           = new SessionManager2(context_this);

        //Déconnexion
        boolean        IS_LOGGEDING             = false;
        boolean[]      IS_TELRATRO_ADMIN           = new boolean[]{false, false, false};

        //Déconnecter
        sessionManager2.setLogin(IS_LOGGEDING, IS_TELRATRO_ADMIN);

        //Reset Droit
        String         IS_ENSEIGNANT_MANAGE     = "0";
        String         MANAGE_ID_ELEVE          = "0";
        String         MANAGE_ID_CLASSE         = "0";

        // Writes fixed placeholder strings in place of the email and id, and "0" for the
        // management ids.
        sessionManager2.setDroit("byby@byby@byby", "byby@byby@byby", "0", ""+IS_ENSEIGNANT_MANAGE, ""+MANAGE_ID_ELEVE, ""+MANAGE_ID_CLASSE, "", "");

        //Deconnexion User
        SQLiteHandler db                  = new SQLiteHandler(context_this);
        db.deleteUsers();

        Intent intentView = new Intent(context_this, LoginActivity.class);
        startActivity(intentView);
        finish();
    }

    /**
     * Shows one tab: a background colour and a RecyclerView of DataModel rows. The colour and list
     * are put in the arguments so a re-created fragment can restore them in onCreateView.
     */
    public static class DummyFragment extends Fragment implements DessertAdapter_2.ItemListener
    {
        int color;
        String title;
        List<DataModel> listItem;
        Context context;
        Activity activity;

        // Default constructor
        public DummyFragment() {
        }

        // Constructor with args
        public DummyFragment (Context context, Activity activity,  DataModel itemLavel1, List<DataModel> dataModels) {
            // The header model's IMAGE_SRC_ITEM carries a colour, not an image id.
            this.color = itemLavel1.IMAGE_SRC_ITEM;
            this.title = itemLavel1.LABEL_ITEM_LEVL_1;
            this.listItem = dataModels;
            this.context = context;
            this.activity = activity;
            // Kept in the arguments too: the system re-creates the fragment with the default constructor
            Bundle args = new Bundle();
            args.putInt("color", this.color);
            // The list is copied into an ArrayList so it can be stored as a Serializable argument.
            args.putSerializable("listItem", new ArrayList<>(dataModels));
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Colour and list are always taken from the arguments, not from the constructor
            // fields.
            this.color = getArguments().getInt("color");
            this.listItem = (List<DataModel>) getArguments().getSerializable("listItem");

            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.dummy_fragment, container, false);

            // Set the texts and color
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.dummyfrag_bg);
            frameLayout.setBackgroundColor(this.color);

            // Create a vertically scrolling BlockView
            RecyclerView blockView = (RecyclerView) view.findViewById(R.id.dummyfrag_scrollableview);
            // Vertical list; fixed size tells RecyclerView that item changes do not alter the
            // list's own size.
            blockView.setLayoutManager(new LinearLayoutManager(this.getActivity().getBaseContext()));
            blockView.setHasFixedSize(true);

            //Adapter
            DessertAdapter_2 dessertAdapter = new DessertAdapter_2(this.getContext(), this.listItem, this);

            //Add Adapter
            blockView.setAdapter(dessertAdapter);

            return view;
        }

        //Listtner de la liste des departs
        @Override
        public void onItemClick    (View v, DataModel obj,    int position, Context context) {
            // Only rows of tab 1 (Revisions) open a quiz. This also stops Information rows, whose
            // TBL_STRING holds a single element, from being indexed at 1 or 5.
            if ( numTab == 1 ) {
                //Lancer un entrainement offline si c'est une evalutaion offline

                Intent intent = new Intent(context, QuizOldActivity.class);

                //exos d'entrainement sur le serveur
                intent.putExtra("uniqIddExosPlay", obj.TBL_STRING[5]);
                // Passes columns 5 and 1 of the exercise row to QuizOldActivity.
                intent.putExtra("idExosPlayOnLine", obj.TBL_STRING[1]);

                startActivity(intent);
            }
        }

        @Override
        public void onCheckBoxClick(View v, DataModel obj, int position, Context context) {
        }


        /**
         * Same layout as DummyFragment, but it takes its data only through the constructor and
         * stores no arguments; both click handlers do nothing.
         */
        public static class DummyFragment_ extends Fragment implements DessertAdapter_2.ItemListener
        {

            int color;
            String title;
            List<DataModel> listItem;

            // Default constructor
            public DummyFragment_() {
            }

            // Constructor with args
            public DummyFragment_(DataModel itemLavel1, List<DataModel> dataModels) {
                // The colour comes from IMAGE_SRC_ITEM, just as in the outer fragment.
                this.color = itemLavel1.IMAGE_SRC_ITEM;
                this.title = itemLavel1.LABEL_ITEM_LEVL_1;
                this.listItem = dataModels;
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                // Inflate the layout for this fragment
                View view = inflater.inflate(R.layout.dummy_fragment, container, false);

                // Set the texts and color
                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.dummyfrag_bg);
                frameLayout.setBackgroundColor(this.color);

                // Create a vertically scrolling BlockView
                RecyclerView blockView = (RecyclerView) view.findViewById(R.id.dummyfrag_scrollableview);
                blockView.setLayoutManager(new LinearLayoutManager(this.getActivity().getBaseContext()));
                blockView.setHasFixedSize(true);

                //Adapter
                DessertAdapter_2 dessertAdapter = new DessertAdapter_2(this.getContext(), this.listItem, this);

                //Add Adapter
                blockView.setAdapter(dessertAdapter);

                return view;
            }

            //Listtner de la liste des departs
            @Override
            public void onItemClick    (View v, DataModel obj,    int position, Context context) {
            }

            @Override
            public void onCheckBoxClick(View v, DataModel obj, int position, Context context) {
            }
        }

    }

    //////////////////////////////////////
    // Internet
    public boolean isInternetConnected()
    {
        // Asks ConnectivityManager for the active network.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null value means no network, so the method returns false.
        return activeNetwork != null &&activeNetwork.isConnected();
    }
    // Internet
    /////////////////////////////////////




    //Gestion image Profil
    @Override
    public void  onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only handles the gallery pick started from the header click.
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the screen unchanged.
        if ( resultCode == Activity.RESULT_CANCELED  ) {
            return;
        }
        // Code 1 is the header's pick request; a null intent is ignored.
        if ( requestCode == 1 && data != null  )
        {
            Uri filePath = data.getData();
            try
            {
                //getting image from gallery
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                uploadImage(context_this, activity_this, bitmap);

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context_this, "Erreur!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Methode d'envoie
    private void uploadImage(final Context context, final Activity activity, final Bitmap bitmap){
        //Loading bar
        final ProgressDialog loading = ProgressDialog.show(this,"Patienter SVP...","Envoie en cours...",false,false);

        //Update request
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, upload_URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                //Disable Loading Bar
                loading.dismiss();
                // rQueue is assigned before the request is queued, so it is set by the time this
                // runs.
                rQueue.getCache().clear();

                try {
                    // Decodes the body with the platform default charset; "error_msg", "imgUrl"
                    // and "error" must all be present, or the JSONException toast is shown.
                    JSONObject jsonObject = new JSONObject(new String(response.data));

                    //Recupere le message
                    String         error_msg      = jsonObject.getString("error_msg");
                    jsonObject.getString("imgUrl");
                    boolean        error          = jsonObject.getBoolean("error");

                    //Show message
                    Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();

                    if( !error ) {
                        //refresh Image
                        Glide.clear(htab_header);
                        Glide.get(activity).clearMemory();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.get(activity).clearDiskCache();

                                //Refresh activity, once the old photo is gone from the disk cache
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Restarting with getIntent() keeps the same extras, so
                                        // the same profile reloads.
                                        finish();
                                        startActivity(getIntent());
                                    }
                                });
                            }
                        }).start();

                    }else
                        Toast.makeText(context, ""+error_msg, Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Disable Loading Bar
                        loading.dismiss();

                        // Network failures only dismiss the dialog and show a toast; the header is
                        // left unchanged.
                        Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_SHORT).show();
                    }
                }) {

            //On Parameters
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Always sends the logged-in user's id; the header click only allows picking on
                // the user's own profile.
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId_this + "");

                return params;
            }

            //On Byte Data
            @Override
            protected Map<String, DataPart> getByteData() {
                // The file part is sent under the key "filename", named after the current time in
                // milliseconds; for example, 123456 gives "123456.png".
                Map<String, DataPart> params = new HashMap<>();

                long imagename = System.currentTimeMillis();
                params.put("filename", new DataPart(imagename + ".png", getFileDataFromBitmap(bitmap)));

                return params;
            }
        };

        //TimeOut
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Start Rewuest
        rQueue = AppController.getInstance().getRequestQueue();
        rQueue.add(volleyMultipartRequest);

    }

    //Converti le bitmap en byte
    public byte[] getFileDataFromBitmap(Bitmap bitmap) {
            // Compresses to PNG in memory; PNG is lossless, so Android ignores the quality value
            // of 80.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
    }
    //Gestion image Profil

}
