/*
 * Lists the signed-in user's notifications fetched from a server, alongside a navigation drawer,
 * an options menu and a button that opens the contacts screen. onCreate tries to update the TLS
 * provider, then checks the session. A user who is not logged in is sent to LoginActivity;
 * otherwise the name, email and id come from the local SQLite store. When online,
 * afficheListeNotification posts the email through the shared Volley queue and parses the reply
 * into items for showMessage's RecyclerView. Tapping an item opens NotificationViewActivity, and
 * onDestroy cancels any pending request.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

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
import com.telratro.magoesyllabaire.adapter.ListNotificationAdapter;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.auther.CircleTransform;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;
import com.telratro.magoesyllabaire.model.ListNotificationModel;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ListNotificationAdapter.ItemListener {

    /*Sessions*/
    private SessionManager2 sessionManager2;
    /**
     * These are filled from the local user record in onCreate. userEmail is the value sent to the
     * server, userId builds the avatar URL, and both are passed on logout. They keep their empty
     * defaults when the user is not logged in.
     */
    String userId = "";
    String userName = "";
    String userSurname = "";
    String userEmail = "";
    private static String url;

    ImageView userImgProfilView;
    TextView userNameSurnameView;
    TextView userEmailView;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private Context context_this;
    private Activity activity_this;
    private RecyclerView recyclerView;
    /** The request still pending and its dialog, dropped in onDestroy. */
    private ProgressDialog pDialog;
    /**
     * Held in a field so that onDestroy can cancel it.
     */
    private StringRequest stringRequest;
    private SQLiteHandler db;
    /**
     * Replaced with a fresh list on every successful reply that has no error flag. The adapter
     * created in showMessage is given this same list.
     */
    ArrayList<ListNotificationModel> arrayList;
    /*No notification view*/
    private TextView noNotificationView;
    /* Fab button*/
    FloatingActionButton fab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        context_this = this;
        activity_this = this;

        // Failures here are only printed, so the screen goes on to set up its views without the
        // provider update.
        try {
            //Android provider which unifies the device’s SSL library(GooglePlayServicesRepairableException,GooglePlayServicesNotAvailableException)
            ProviderInstaller.installIfNeeded(this);

            //SSLContext:Instances of this class encapsulate all the state information of an SSL socket
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

            // Initializes an SSLContext instance with the given key- and trust-store managers, as well as a source of randomness
            sslContext.init(null, null, null);

            // Creates a new instance of SSLEngine, using this SSLContext, using no peer information. Encrypt or decrypt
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

        //Pour identifier les elements
        toolbar = (Toolbar) findViewById(R.id.toolbar_notification);
        // drawer is kept in a field so that onBackPressed and onNavigationItemSelected can open
        // and close it.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout_notification);
        recyclerView = (RecyclerView) findViewById(R.id.listNotificationRecyclerView);
        noNotificationView = (TextView) findViewById(R.id.noNotificationView);
        setSupportActionBar(toolbar);

        // Session manager
        sessionManager2 = new SessionManager2(getApplicationContext());
        sessionManager2.checkLoggedIn();

        // When the flag is false, the login screen is started and this one finishes. In that case
        // none of the user fields, the button, the drawer toggle or the notification request below
        // are set up.
        if (!sessionManager2.IS_LOGGEDING) {
            // Lancement dactivite login
            Intent login = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(login);
            finish();
        } else {

            db = new SQLiteHandler(getApplicationContext());
            // fetching user details from sqlite
            HashMap<String, String> user = db.getUserDetails();
            userName = user.get("Nom");
            userSurname = user.get("Prenom");
            userEmail = user.get("E_Mail");
            userId = user.get("id");



            fab = (FloatingActionButton) findViewById(R.id.fab);
            // The contacts screen opens only while an active network is connected; otherwise a
            // long toast asks the user to connect.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isInternetConnected()){
                        Intent contactIntent = new Intent(getApplicationContext(), ContactsActivity.class);
                        startActivity(contactIntent);
                    }
                    else{
                        Toast.makeText(getApplicationContext(),
                                "Pas d'accès à internet. Veuillez vous connecter!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_notification);
            // The toggle ties the toolbar's button to the drawer, and syncState makes its icon
            // match whether the drawer is currently open or closed.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // The notification request is sent only when a connection is present. When offline, a
            // long toast is shown and no request is made.
            if(AppController.isInternetConnected((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))){
                afficheListeNotification();
            }
            else {
                Toast.makeText(getApplicationContext(),
                        "Pas d'accès à internet. Veuillez vous connecter!", Toast.LENGTH_LONG).show();
            }
        }
    }


    /*
    * Méthode afficheListeNotification
    * Permet d'obtenir tous les notifications du destinataire
    * Ce destinataire est connecter, son email servira à recevoir les notifications le prennant en compte*/

    void afficheListeNotification(){

        // Both boolean arguments are false, so the user cannot cancel the dialog. Only the
        // response handler, the error handler or onDestroy close it.
        pDialog = ProgressDialog.show(this, "Patienter SVP...", " ...", false, false);

        stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_NOTIFICATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dialog is dismissed before any parsing. That way every path below,
                        // including the early return and the parse-failure toast, leaves no dialog
                        // on screen.
                        pDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean and getString throw when "error" or "error_msg" is
                            // missing; the outer catch then drops the whole response with a
                            // toast.
                            boolean error = jObj.getBoolean("error");
                            String error_msg = jObj.getString("error_msg");
                            // A true "error" flag means there is nothing to show. The handler
                            // returns without replacing the list or touching the views.
                            if(error == true){
                                //Aucune notification
                                return;
                            }
                            arrayList = new ArrayList<>();

                            JSONArray jsonArray = jObj.getJSONArray("message");
                            // "editeur" is matched to "message" by index, so entry i of each array
                            // describes the same notification and its sender.
                            JSONArray jsonArrayEditeur = jObj.getJSONArray("editeur");

                            int i;
                            // An entry that fails to parse is skipped by the inner catch and the
                            // loop moves on. This includes the case where "editeur" has fewer
                            // entries than "message".
                            for (i = 0; i < jsonArray.length(); i++){

                                JSONObject jsonObject = null;
                                JSONObject jsonObjectEditeur = null;
                                try{
                                    jsonObject = jsonArray.getJSONObject(i);
                                    jsonObjectEditeur = jsonArrayEditeur.getJSONObject(i);

                                    String idMessage = jsonObject.getString("idMessage");
                                    String emailEditeur = jsonObject.getString("emailEditeur");
                                    String emailDestinataire = jsonObject.getString("emailDestinataire");
                                    String objetMessage = jsonObject.getString("objetMessage");
                                    String messageLu = jsonObject.getString("messageLu");
                                    String dateEdition = jsonObject.getString("dateEdition");
                                    String typeMessage = jsonObject.getString("typeMessage");
                                    String idEditeur = jsonObjectEditeur.getString("id");
                                    String nomEditeur = jsonObjectEditeur.getString("Nom");
                                    String prenomEditeur = jsonObjectEditeur.getString("Prenom");
                                    // The sender's avatar URL is built from the sender id, e.g. id
                                    // 42 gives ROOT_LINK + "/telratroMembre/membre42_262.png".
                                    String urlImage = AppConfig.ROOT_LINK+"/telratroMembre/membre"+idEditeur +"_262.png";

                                    ListNotificationModel listMessageModel = new ListNotificationModel(
                                            idMessage,
                                            emailEditeur,
                                            emailDestinataire,
                                            objetMessage,
                                            "",
                                            messageLu,
                                            dateEdition,
                                            typeMessage,
                                            idEditeur,
                                            nomEditeur,
                                            prenomEditeur,
                                            urlImage
                                    );
                                    arrayList.add(listMessageModel);
                                }
                                catch (JSONException e){

                                }

                            }
                            // After the loop, i equals the length of "message". The list is
                            // therefore shown whenever that array had entries, even if some were
                            // skipped, and an empty array opens ContactsActivity instead.
                            if(i!=0){
                                showMessage();
                            }
                            else {
                                startActivity(new Intent(getApplicationContext(),ContactsActivity.class));
                            }
                        }
                        catch (JSONException e){
                            Toast.makeText(getApplicationContext(), "Erreur de récupération!", Toast.LENGTH_LONG).show();
                        }
                    }
                } ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server failure closes the dialog and shows a long toast.
                        // Nothing is retried.
                        pDialog.dismiss();

                        Toast.makeText(getApplicationContext(),
                                "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();

                    }
                }) {
            // Volley sends this map as form fields in the POST body. The recipient's email is the
            // only parameter, so it is what the server receives to pick the notifications.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("emailDestinataire",userEmail);

                return params;
            }
        };

        // The request joins the app-wide queue under the tag "req_login". The reference kept in
        // stringRequest is what lets onDestroy cancel it.
        AppController.getInstance().addToRequestQueue(stringRequest,"req_login");
    }


    @Override
    protected void onDestroy() {
        // A reply that comes after the screen is gone is not delivered, and its dialog goes with
        // the screen's window.
        if (stringRequest != null) stringRequest.cancel();
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Hides the empty-state text and attaches an adapter over arrayList, with this activity
     * receiving item clicks. It then sets an AutoFitGridLayoutManager built with 500 as larg. This
     * runs only after arrayList has been filled by the response handler.
     */
    private void showMessage() {
        noNotificationView.setVisibility(View.GONE);
        ListNotificationAdapter listNotificationAdapter = new ListNotificationAdapter(this, arrayList, this);
        recyclerView.setAdapter(listNotificationAdapter);

        int larg = 500;
        AutoFitGridLayoutManager autoFit = new AutoFitGridLayoutManager(this, larg);

        recyclerView.setLayoutManager(autoFit);
    }

    /**
     * Retourner vers la page précédente
     * * */

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    //Voir la liste d'option
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);


        // The drawer header views are filled here, so the name, email and avatar appear only once
        // the options menu has been created. Name and surname are joined by one space, e.g. "Nom
        // Prenom".
        String userFullName = userName+" "+userSurname;

        userNameSurnameView = (TextView) findViewById(R.id.userNameSurnameView);
        userNameSurnameView.setText(userFullName);

        userEmailView = (TextView) findViewById(R.id.userEmailView);
        userEmailView.setText(userEmail);

        userImgProfilView = (ImageView) findViewById(R.id.imageView);
        // Uses the same URL pattern as a sender's avatar, e.g. id 7 gives ROOT_LINK +
        // "/telratroMembre/membre7_262.png". The placeholder icon shows while the image loads, a
        // half-size thumbnail loads first, and DiskCacheStrategy.ALL keeps both the source and the
        // transformed image on disk.
        String  urlimage = AppConfig.ROOT_LINK+"/telratroMembre/membre"+userId +"_262.png";
        Glide.with(this).load(urlimage)
                .crossFade()
                .thumbnail(0.5f)
                .placeholder(R.drawable.profile_icon_90)
                .bitmapTransform(new CircleTransform(this))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(userImgProfilView);

        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        AppController.NavigationItem_telratro(activity_this, getApplicationContext(), item);

        // Every open drawer is closed after AppController has handled the selected item.
        drawer.closeDrawers();

        return true;
    }

    //Gestion des évènement des données sélectionnées
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logs the user out as the profile screen does.
        if (id == R.id.action_deconnecter) {
            // The array passes userId first and userEmail second.
            AppController.logoutUser(context_this, activity_this, new Intent(context_this, LoginActivity.class), new String[]{userId, userEmail});
        }

        return super.onOptionsItemSelected(item);
    }

    /*
* Méthode isInternetConnected
* Permet de vérifier la connexion de l'appareil à internet
* @return boolean*/

    public boolean isInternetConnected() {
        // Returns true only when an active network exists and reports itself connected. With no
        // active network, getActiveNetworkInfo returns null and the result is false.
        @SuppressWarnings("null")
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("null")
        NetworkInfo info = cm.getActiveNetworkInfo();

        return (info != null && info.isConnected());

    }

    @Override
    public void onItemClick(ListNotificationModel item) {
        // The extras carry the message id, the sender's email and id, and the sender's name and
        // surname joined by a space.
        Intent conversationIntent = new Intent(getApplicationContext(), NotificationViewActivity.class);
        conversationIntent.putExtra("idMessage",item.ID_MESSAGE);
        conversationIntent.putExtra("emailEditeur",item.EMAIL_EDITEUR);
        conversationIntent.putExtra("nomEditeur",item.NOM_EDITEUR+" "+item.PRENOM_EDITEUR);
        conversationIntent.putExtra("idEditeur",item.ID_EDITEUR);

        startActivity(conversationIntent);
    }
}
