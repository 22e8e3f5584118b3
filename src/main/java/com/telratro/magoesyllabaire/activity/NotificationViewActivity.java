/*
 * Shows the message thread between the logged-in user and one other member named in the intent
 * extras, and sends new messages to that member. onCreate reads the user from the local SQLite
 * store, checks the session and reads the extras. When online, it calls message in search mode,
 * and the send button calls it in send mode with the typed text. Both modes post to the same
 * notification URL through the shared Volley queue, and one listener parses the reply, appends
 * Message items to messageList and hands the list to a new adapter in showMessage. The request and
 * its progress dialog are kept in fields so onDestroy can drop them.
 */
package com.telratro.magoesyllabaire.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.adapter.MessageAdapter;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;
import com.telratro.magoesyllabaire.model.Message;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class NotificationViewActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;

    /**
     * Built anew in onCreate and filled only by the response listener in message; showMessage
     * hands the whole list to the adapter.
     */
    private List messageList = new ArrayList<>();

    private RecyclerView.LayoutManager mLayoutManager;

    private EditText msg_edittext;
    ImageButton sendButton;

    private Context context_this;

    private Activity activity_this;
    private SessionManager2 sessionManager2;

    private SQLiteHandler db;

    /**
     * The other member of the thread, read from intent extras. emailEditeur fills the request
     * parameters in both modes and nomEditeur becomes the action bar title. Each stays empty when
     * its extra is absent.
     */
    String idMessage = "";
    String emailEditeur = "";
    String nomEditeur = "";
    String idEditeur = "";

    /**
     * The logged-in user, copied from the SQLiteHandler map in onCreate. userEmail is the user's
     * side of each request and is passed into each Message.
     */
    String userId = "";
    String userName = "";
    String userSurname = "";
    String userEmail = "";
    String USER_SEX = "";
    String USER_TELEPHONE = "";
    String USER_EMAILSECOURS = "";
    /**
     * These are static, so the values outlive this activity instance: an extra missing from a
     * later intent leaves the value from an earlier one in place.
     */
    private static String idEcole = "", labelEcole = "", labelQuartier = "", typeApprenant = "";

    private DrawerLayout drawer;
    FloatingActionButton fab;
    /** The request still pending and its dialog, dropped in onDestroy. */
    private StringRequest strReq;
    private ProgressDialog loading;

    /**
     * Sets up the views, then either hands off to LoginActivity or loads the thread. The user map
     * is read before the session check, but its values are copied only on the logged-in branch.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notif_sms);

        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        msg_edittext = findViewById(R.id.messageEditText);
        sendButton = findViewById(R.id.sendMessageButton);

        context_this = NotificationViewActivity.this;
        activity_this = this;


        // Tries to update the device's security provider through Google Play services before any
        // request. Each exception is only printed, so the screen keeps loading with whatever
        // provider is present.
        try {
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext = null;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            SSLEngine engine = sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();

        sessionManager2 = new SessionManager2(getApplicationContext());
        // checkLoggedIn runs before IS_LOGGEDING is read. When the flag is false, the user goes to
        // LoginActivity and this screen finishes without setting up the list or the send button.
        sessionManager2.checkLoggedIn();

        if (!(sessionManager2.IS_LOGGEDING)) {
            Intent in = new Intent(context_this, LoginActivity.class);
            startActivity(in);
            finish();
        } else {

            userName = user.get("Nom");
            userSurname = user.get("Prenom");
            userEmail = user.get("E_Mail");
            userId = user.get("id");
            USER_SEX = user.get("Sexe");
            USER_TELEPHONE = user.get("Telephone");
            USER_EMAILSECOURS = user.get("emailSecour");

            // Each key is read only if present, so a field keeps its earlier value when its extra
            // is missing.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("idEcole"))
                    idEcole = extras.getString("idEcole", "");
                if (extras.containsKey("labelEcole"))
                    labelEcole = extras.getString("labelEcole", "");
                if (extras.containsKey("labelQuartier"))
                    labelQuartier = extras.getString("labelQuartier", "");
                if (extras.containsKey("typeApprenant"))
                    typeApprenant = extras.getString("typeApprenant", "");
                if (extras.containsKey("idMessage"))
                    idMessage = extras.getString("idMessage", "");
                if (extras.containsKey("emailEditeur"))
                    emailEditeur = extras.getString("emailEditeur", "");
                if (extras.containsKey("nomEditeur"))
                    nomEditeur = extras.getString("nomEditeur", "");
                if (extras.containsKey("idEditeur"))
                    idEditeur = extras.getString("idEditeur", "");
            }

            String ROOT_ICON = AppConfig.ROOT_LINK;

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(nomEditeur);

            //layout manager for recycler view
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            messageList = new ArrayList<>();
            // Without a connection nothing is fetched and the list stays empty, with no notice to
            // the user.
            if(isInternetConnected()){
                message("", "search");
            }

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whitespace-only text counts as empty and sends nothing. A send also needs a
                    // connection, which is checked on each click.
                    String ms = msg_edittext.getText().toString().trim();
                    if (!ms.isEmpty()) {
                        if(isInternetConnected()) {
                            message(ms, "send");
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Pas d'accès à internet. Veuillez vous connecter!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez saisir l'email et le mot de passe!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Posts one request to the notification URL: "search" fetches the thread, "send" posts
     * contenuMessage, and any other typeMsg posts no parameters. The reply is handled the same way
     * in every mode, so after a send the list shows whatever messages the server returns.
     */
    public void message(final String contenuMessage, final String typeMsg) {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // The dialog can't be cancelled by the user, so it closes only in one of the two listeners
        // or in onDestroy.
        loading = ProgressDialog.show(context_this, "Patienter SVP...", "...", false, false);

        // Clears the cache of the shared AppController queue, which the request goes on below.
        AppController.getInstance().getRequestQueue().getCache().clear();

        strReq = new StringRequest(Request.Method.POST, AppConfig.URL_NOTIFICATION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                loading.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "error" or "error_msg" key throws and skips the whole response,
                    // with a toast.
                    boolean error = jObj.getBoolean("error");
                    // This value is read even on success, so a reply without error_msg counts as a
                    // parse failure.
                    String error_msg = jObj.getString("error_msg");

                    if (!error) {
                        // Both arrays are read at the same index, so the server must send one
                        // editor entry per message, in the same order.
                        JSONArray messageArray = jObj.getJSONArray("message");
                        JSONArray editeurArray = jObj.getJSONArray("editeur");
                        int j = 0;

                        // Walk the messages from last to first
                        for (int i = 0; i < messageArray.length(); i++) {
                            j += 1;
                            int index = (messageArray.length() - j);
                            // A message missing any key, or without a matching editor entry, is
                            // skipped, but j has already counted it.
                            try {
                                JSONObject messageObject = messageArray.getJSONObject(index);
                                JSONObject editeurObject = editeurArray.getJSONObject(index);

                                // These locals shadow the fields of the same names, so the intent
                                // values used by later requests stay unchanged.
                                String idMessage = messageObject.getString("idMessage");
                                String emailEditeur = messageObject.getString("emailEditeur");
                                String emailDestinataire = messageObject.getString("emailDestinataire");
                                String objetMessage = messageObject.getString("objetMessage");
                                String contenuMessage = messageObject.getString("contenuMessage");
                                String messageLu = messageObject.getString("messageLu");
                                String dateEdition = messageObject.getString("dateEdition");
                                String typeMessage = messageObject.getString("typeMessage");

                                String idEditeur = editeurObject.getString("id");
                                String nomEditeur = editeurObject.getString("Nom");
                                String prenomEditeur = editeurObject.getString("Prenom");

                                String iconEditeur = "";
                                // For example, editor id 7 gives ROOT_LINK followed by
                                // /telratroMembre/membre7_262.png.
                                iconEditeur = AppConfig.ROOT_LINK + "/telratroMembre/membre" + idEditeur + "_262.png" ;

                                messageList.add(new Message(j, contenuMessage, emailEditeur, userEmail, iconEditeur,dateEdition));

                            } catch (JSONException e) {

                            }
                        }

                        // j ends equal to the message array's length. So the list is shown and the
                        // input cleared whenever the server sent at least one message, even if
                        // none parsed, and an empty array leaves both untouched.
                        if(j!=0) {
                            showMessage();
                            msg_edittext.setText("");
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getApplicationContext(), "Erreur de récupération!", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures only close the dialog; nothing is shown and the list
                // stays as it was.
                loading.dismiss();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to notification url
                Map<String, String> params = new HashMap<>();
                // In search the user is the recipient and the other member the sender. In send the
                // roles swap, so the new message goes from the user to emailEditeur.
                if (typeMsg.equals("search")) {
                    params.put("emailDestinataire", userEmail);
                    params.put("emailEditeur", emailEditeur);

                } else if (typeMsg.equals("send")) {
                    params.put("contenuMessage", contenuMessage);
                    params.put("emailDestinataire", emailEditeur);
                    params.put("emailEditeur", userEmail);
                }
                return params;
            }

        };

        // Désactiver le cache
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    protected void onDestroy() {
        // A reply that comes after the screen is gone is not delivered, and its dialog goes with
        // the screen's window.
        if (strReq != null) strReq.cancel();
        if (loading != null) loading.dismiss();
        super.onDestroy();
    }

    /**
     * Builds a fresh adapter over the whole list on each call and scrolls to the last item, which
     * holds the entry from index 0 of the server array.
     */
    private void showMessage() {
        MessageAdapter adapter = new MessageAdapter(NotificationViewActivity.this, messageList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.scrollToPosition(messageList.size() - 1);
    }

    /**
     * True only when an active network exists and reports being connected. The request itself can
     * still fail, and it then reaches the error listener.
     */
    public boolean isInternetConnected(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }
}
