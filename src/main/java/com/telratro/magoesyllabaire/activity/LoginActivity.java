/*
 * Signs a user in against AppConfig.URL_LOGIN and, on success, stores that user locally in three
 * places before opening MainActivity. The click handler checks both fields first; checkLogin then
 * posts them through AppController's Volley queue. Its response handler parses the JSON, resets
 * and then sets the session and rights through SessionManager2, empties SQLiteHandler's user table
 * and adds this user, and records the account with SavItemsController. droitsAdmin maps a few user
 * ids to fixed rights triples. The static getTelratroMemberOffLine helpers look a member up in the
 * local member table, by email or by online id.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.auther.SavItemsController;
import com.telratro.magoesyllabaire.auther.Utils;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private EditText inputEmail;
    private EditText inputPassword;
    private Button btnLogin;

    private SessionManager2 sessionManager2;

    private Context context_this;
    private Activity activity_this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context_this = this;
        activity_this = this;

        // Installs the Google Play security provider and builds a TLSv1.2 context. Any failure is
        // only logged and the screen carries on, and the context built here is not kept.
        try {
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_login);

        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.btnLogin);

        // session manager
        sessionManager2 = new SessionManager2(context_this);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is trimmed but the password is not, so spaces in a password are sent
                // exactly as typed.
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString();

                // Un champ vide est refusé sans requête
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    Toast.makeText(context_this, "Veuillez remplir tous les champs", Toast.LENGTH_LONG).show();
                } else {
                    checkLogin(email, password);
                }
            }
        });
    }

    /**
     * Posts email and password to URL_LOGIN. On success the session, the current user row and
     * the device's account list are written the way AccueilActivity.onItemClick does, then
     * MainActivity opens. On failure the server's error_msg is shown and the screen stays.
     */
    private void checkLogin(final String email, final String password) {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // The last argument makes the dialog non-cancelable. Both Volley listeners dismiss it, so
        // it stays on screen until the server answers or the request fails.
        final ProgressDialog loading = ProgressDialog.show(context_this, "Patienter SVP...", "Connexion en cours...", false, false);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loading.dismiss();

                try {
                    // A body that is not JSON, or any missing key read below, lands in the
                    // JSONException toast. Since every user field is read before the session is
                    // touched, a missing field leaves the stored session and user row unchanged.
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        String userId = user.getString("id");
                        String prenom = user.getString("Prenom");
                        String nom = user.getString("Nom");
                        String sexe = user.getString("Sexe");
                        String userEmail = user.getString("E_Mail");
                        String telephone = user.getString("Telephone");
                        String emailSecour = user.getString("emailSecour");
                        String dateInscription = user.getString("Date_Inscription");
                        String statut = user.getString("Statut");

                        // The previous account is cleared first: logged out with all rights false,
                        // rights fields set to placeholder values, and the user table emptied. The
                        // new account's values are written after that.
                        sessionManager2.setLogin(false, new boolean[]{false, false, false});
                        sessionManager2.setDroit("byby@byby@byby","byby@byby@byby","0","0","0","0","","");
                        SQLiteHandler db = new SQLiteHandler(context_this);
                        //Vider la table user
                        db.deleteUsers();

                        // The rights triple comes from the user id; for example, id "193" logs in
                        // with {false, true, true}.
                        sessionManager2.setLogin(true, droitsAdmin(userId));
                        //Mise a a jour des droits
                        sessionManager2.setDroit(userEmail, userId, "", "", "", "", "", "");
                        db.addUser(userId, prenom, nom, sexe, userEmail, telephone, emailSecour, "", "", statut, dateInscription, "");

                        // Le compte rejoint la liste des utilisateurs de l'appareil (AccueilActivity)
                        String[] tbl_rowValue = {"0", userId, userEmail, telephone, prenom, nom, sexe, emailSecour, dateInscription};
                        SavItemsController.savItems_2(context_this, activity_this, AppConfig.DATABASE_NAME_APP_USERS, AppConfig.DATABASE_VERSION_APP_USERS,
                                AppConfig.TABLE_NAME_APP_USERS, AppConfig.TABLE_ROW_APP_USERS, tbl_rowValue,
                                AppConfig.REQ_GET_BY_SINGLE_ENTY, 2, 0, AppConfig.REQ_INSERT, false);

                        Intent intent = new Intent(context_this, MainActivity.class);
                        startActivity(intent);
                        // finish() removes the login screen, so Back from MainActivity does not
                        // come back here.
                        finish();
                    } else {
                        // When error is true, the server's own message is shown, and the fields
                        // keep what was typed so the user can retry.
                        String error_msg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Erreur de récupératoon!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network and HTTP failures. The dialog is dismissed here too; otherwise
                // the non-cancelable dialog would block the screen.
                loading.dismiss();
                Toast.makeText(getApplicationContext(),
                        "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley sends these pairs as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    // Même règle que AccueilActivity.onItemClick: droits {applicatif, anneeUniv, exos} selon l'id
    private static boolean[] droitsAdmin(String userId) {
        // Matches the exact id string, so any other id, including "01", gets all rights false.
        switch (userId) {
            case "1":
                return new boolean[]{true, true, true};
            case "193":
                return new boolean[]{false, true, true};
            case "1070":
                return new boolean[]{false, false, true};
            default:
                return new boolean[]{false, false, false};
        }
    }

    // Membre enregistré localement, cherché par E_Mail
    public static HashMap<String, String> getTelratroMemberOffLine(Context context, Activity activity, String email) {
        // Looks up by column index 2 of the member table, which holds the email here.
        return getTelratroMemberOffLine(context, activity, AppConfig.REQ_GET_BY_SINGLE_ENTY, 2, email);
    }

    // Membre enregistré localement, cherché par id (en ligne). Type brut: les appelants l'affectent
    // à HashMap<String, String> et à HashMap<String, Object>.
    @SuppressWarnings("rawtypes")
    public static HashMap getTelratroMemberOffLine_id(Context context, Activity activity, String id) {
        // Looks up by column index 1, the online id, using the online-id request type.
        return getTelratroMemberOffLine(context, activity, AppConfig.REQ_GET_BY_ONLINE_ID, 1, id);
    }

    // La colonne index de mazoughou_qcm_membre vaut value
    private static HashMap<String, String> getTelratroMemberOffLine(Context context, Activity activity, String typeReq, int index, String value) {
        // Builds a search row in which every column is empty except index; with index 2 and value
        // v, the row is {"", "", v, "", ...}.
        String[] tbl_rowLabel = AppConfig.TELRATRO_MEMBER_TABLE_ROW;
        String[] tbl_rowValue = new String[tbl_rowLabel.length];
        for (int i = 0; i < tbl_rowLabel.length; i++) tbl_rowValue[i] = "";
        tbl_rowValue[index] = "" + value;
        // The map from getEntry is returned as is; both public lookups pass the same fixed index
        // arguments and differ only in request type and column.
        return Utils.getDataBaseManager(context, activity, AppConfig.TELRATRO_MEMBER_DATABASE_NAME, AppConfig.TELRATRO_MEMBER_DATABASE_VERSION,
                AppConfig.TELRATRO_MEMBER_TABLE_NAME, tbl_rowLabel)
                .getEntry(typeReq, tbl_rowLabel, tbl_rowValue, AppConfig.TELRATRO_MEMBER_TABLE_NAME,
                        0, 1, 2, 3, 2, 0, "", "", "");
    }
}
