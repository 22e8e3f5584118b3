/*
 * Shows the signed-in user's list of played exercises, kept in a local SQLite table, and lets the
 * user send a remark about the current subject. On start it checks the session and reads the
 * subject and learner selection from the launching intent. When a network is available it posts
 * every matching local row to the server, imports the rows the server returns back into the same
 * local table, and only then draws the list. Offline it draws the list from the local table
 * straight away. The static helpers wrap queries on four separate local database files, and
 * tapping a row opens the quiz screen and closes this one.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.telratro.magoesyllabaire.adapter.DessertAdapter_2;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.auther.Constantes;
import com.telratro.magoesyllabaire.auther.SavItemsController;
import com.telratro.magoesyllabaire.auther.Utils;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;
import com.telratro.magoesyllabaire.fragment.ProgressDialogFragment;
import com.telratro.magoesyllabaire.model.DataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's item listener, so row and checkbox taps from the list adapter come back
 * to onItemClick and onCheckBoxClick.
 */
public class ExosPlayListeActivity extends AppCompatActivity implements DessertAdapter_2.ItemListener {

    private RecyclerView recyclerView;
    /**
     * Replaced by a fresh list each time showListExosPlayOffLine runs, so calling it again never
     * appends duplicate rows.
     */
    ArrayList<DataModel> arrayList;

    TextView noExosView;

    private Context context_this;
    private Activity activity_this;

    Toolbar mToolbar1, mToolbar2;
    FrameLayout frameLayout;

    /**
     * Static, so the value outlives this instance and is shared by every instance; it is
     * overwritten from the local user record on each successful start.
     */
    static String userId = "";
    /**
     * This class never reassigns idEcole, so setDroit always receives "0" for it; groupePedag and
     * anneeUniv keep these defaults unless the intent carries them.
     */
    String userName = "", userSurname = "", idEcole = "0", labelEcole = "",
            userEmail = "", anneeUniv = "0000", groupePedag = "Groupe 1", sourceExos = "";
    /**
     * Fixed size of 2000 entries.
     */
    String tbl_idExosPlayOnLine[] = new String[2000];

    /**
     * These fields are static and are only overwritten when the matching intent extra is present,
     * so a later launch without, for example, idMatiere reuses the subject from the previous
     * launch.
     */
    private static String idMatiere = "0", labelMatiere = "", idProfil = "0",
            labelProfil = "", idNiveau = "0", labelNiveau = "", src_img_clean = "",
            src_img = "", src_imgAbsolute = "",
            idUserExosPlay = "0", typeApprenant = "";

    private ProgressDialog pDialog;

    private SessionManager2 sessionManager2;
    private SQLiteHandler db;
    private ImageDownloaderListener mDownloaderListener;

    boolean estProf = false;

    FloatingActionButton fab;

    TextView userNameSurnameView, userEmailView;
    ImageView userImgProfilView;

    private AsyncTask mMyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exos_list);

        mToolbar1 = (Toolbar)findViewById(R.id.nested_toolbar_1);
        mToolbar2 = (Toolbar)findViewById(R.id.nested_toolbar_2);
        frameLayout = (FrameLayout)findViewById(R.id.nested_parentframe);
        setSupportActionBar(mToolbar1);

        recyclerView = findViewById(R.id.listExosRecyclerView);

        noExosView = findViewById(R.id.noExosView);

        context_this = this;
        activity_this = this;
        // Asks Google Play services to update the security provider and then builds a TLSv1.2
        // context; any failure is only printed, so the screen still loads with the default
        // provider.
        try {
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        //+++++++++( Settings toolbar )+++++++++++++++++++++++
        mToolbar1.setNavigationIcon(R.drawable.app_logo_50);
        mToolbar1.setTitleTextColor(getResources().getColor(R.color.white));
        // The click handler is empty, so tapping the logo in the navigation slot does nothing.
        mToolbar1.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mToolbar2.setTitleTextColor(getResources().getColor(android.R.color.tertiary_text_light));
        //-----------( Settings toolbar )---------------------

        Intent intent = getIntent();
        Bundle extras = null ;
        extras=intent.getExtras();
        // The school default for sourceExos applies only when a bundle exists but lacks that key;
        // with no extras at all sourceExos stays empty.
        if(extras!=null) {

            if(extras.containsKey("sourceExos")){
                sourceExos = extras.getString("sourceExos", "");
            }else{
                sourceExos = Constantes.sourceEnonceeExos_ecole;
            }

            if(extras.containsKey("idMatiere")){
                idMatiere = extras.getString("idMatiere", "");
            }
            if(extras.containsKey("labelMatiere")){
                labelMatiere = extras.getString("labelMatiere", "");
            }

            if(extras.containsKey("idUserExosPlay")){
                // Lower-cased here, while the fallback taken from the local user id below is not.
                idUserExosPlay = extras.getString("idUserExosPlay", "").toLowerCase();
            }

            if(extras.containsKey("typeApprenant")){
                typeApprenant = extras.getString("typeApprenant", "");
            }

            if(extras.containsKey("anneeUniv")){
                anneeUniv = extras.getString("anneeUniv", "");
            }

            if(extras.containsKey("groupePedag")){
                groupePedag = extras.getString("groupePedag", "");
            }
        }

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // Session manager
        sessionManager2 = new SessionManager2(getApplicationContext());
        // When the session is not logged in, the login screen replaces this one and none of the
        // list loading below runs.
        sessionManager2.checkLoggedIn();
        if (!sessionManager2.IS_LOGGEDING ) {
            startActivity(new Intent(context_this, LoginActivity.class));
            finish();
        }else {
            HashMap<String, String> user = db.getUserDetails();
            userName = user.get("Nom");
            userSurname = user.get("Prenom");
            userEmail = user.get("E_Mail");
            userId = "" + user.get("id");

            // With no learner id in the intent, the list is for the signed-in user themself.
            if(extras == null || !extras.containsKey("idUserExosPlay")){
                idUserExosPlay = userId;
            }

            // Displaying the user details on the screen
            sessionManager2.setDroit(userEmail, userId, ""+idEcole,
                    ""+idProfil, ""+idNiveau, ""+idMatiere, ""+anneeUniv, ""+groupePedag);
            sessionManager2.checkDroit();
            String enteteNoun = userSurname + " " +userName;
            mToolbar2.setTitle(enteteNoun);

            fab = (FloatingActionButton) findViewById(R.id.fab);
            // Kept hidden while rows exist; showListExosPlayOffLine shows it only when the list
            // comes back empty.
            fab.hide();
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The remark dialog needs a network, because its only action is a POST.
                    if (isInternetConnected()) {
                        showAddQuizDialog();
                    } else {
                        Toast.makeText(getApplicationContext(), "Pas d'accès à internet. Veuillez vous connecter!",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            //knit table_row
            String[] tbl_rowLabel = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];
            String[] tbl_rowValue = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];
            // Builds the lookup row: slot 3 holds the package name, slot 6 the learner id, and
            // every other slot holds its own column name. For example, with idUserExosPlay "42"
            // the query values are the column labels except slot 3 =
            // "com.telratro.magoesyllabaire" and slot 6 = "42", matching condition indexes 3 and 6
            // below.
            for (int i = 0; i < AppConfig.EXOS_PLAY_TABLE_ROW_2.length; i++) {
                tbl_rowLabel[i] = AppConfig.EXOS_PLAY_TABLE_ROW_2[i];
                if(i == 3){
                    tbl_rowValue[i] = "com.telratro.magoesyllabaire";
                }else if (i == 6) {
                    tbl_rowValue[i] = idUserExosPlay;
                }else{
                    tbl_rowValue[i] = tbl_rowLabel[i];
                }
            }
            String[] tbl_rowType = AppConfig.EXOS_PLAY_TABLE_ROW_TYPE;
            //------( knit table_row )-------------------------------

            //++++++( Pour importer les données Online dans base local au début )+++++++
            if(isInternetConnected()) {
                String DATA_BASE_NAME = "" + "db_app_play.db";
                int dataBaseVersion = 1;
                String tableName = "" + "t_app_play";
                // Reads matching local rows newest first by column 0; the returned map is posted
                // as-is by GetListExosPlayOnLine.
                HashMap<String, String> item = getListeExosPlay(context_this, activity_this,
                        tbl_rowValue, "ByDualEntry", 0, 0, 0, 0, 3, 6, "",
                        "ORDER BY " + tbl_rowLabel[0] + " DESC", "");

                // The list is drawn from the response or error callback of this request, not here.
                GetListExosPlayOnLine(context_this, activity_this, item, dataBaseVersion, DATA_BASE_NAME,
                        tbl_rowLabel, tbl_rowType, tableName);
            }else{
                // Without a network, no sync happens and the local table is shown directly.
                showListExosPlayOffLine(context_this);
            }
            //-------( Pour importer les données Online dans base local au début )-------
        }
    }

    /**
     * Opens the question database file at version 1 over AppConfig.EXOS_QUESTION_TABLE_ROW_2 and
     * forwards every argument unchanged to getEntry on table t_app_question, returning its result
     * map.
     */
    public static HashMap<String, String> getListeExosPlay_question(Context context, Activity activity,
                                                                    String[] tbl_rowValue, String typeReq,
                                                                    int idIndexInt, int idSecondaryIndexInt,
                                                                    int labelTextIndexInt, int idParentIndexInt,
                                                                    int condfirstEntryIndexInt,
                                                                    int condSecondEntryIndexInt,
                                                                    String reqGroup, String reqOrder,
                                                                    String reqLimit){
        int dataBaseVersion = 1;
        String DATA_BASE_NAME = "" + "db_app_question.db";
        String[] tbl_rowLabel = AppConfig.EXOS_QUESTION_TABLE_ROW_2;
        HashMap<String, String> item = Utils.getDataBaseManager(context, activity, "" + DATA_BASE_NAME,
                dataBaseVersion, "t_app_question", tbl_rowLabel)
                .getEntry(""+typeReq, tbl_rowLabel, tbl_rowValue, "t_app_question",
                idIndexInt, idSecondaryIndexInt, labelTextIndexInt, idParentIndexInt, condfirstEntryIndexInt,
                condSecondEntryIndexInt, reqGroup + "", reqOrder + "", reqLimit + "");
        return item;
    }

    /**
     * Same pattern as the question lookup, against db_app_reponse.db and table t_app_reponse with
     * the answer column list.
     */
    public static HashMap<String, String> getListeReponseQuestion(Context context, Activity activity,
                                                                  String[] tbl_rowValue, String typeReq,
                                                                  int idIndexInt, int idSecondaryIndexInt,
                                                                  int labelTextIndexInt, int idParentIndexInt,
                                                                  int condfirstEntryIndexInt,
                                                                  int condSecondEntryIndexInt,
                                                                  String reqGroup, String reqOrder,
                                                                  String reqLimit){
        int dataBaseVersion = 1;
        String DATA_BASE_NAME = "" + "db_app_reponse.db";
        String[] tbl_rowLabel = AppConfig.EXOS_REPONSE_TABLE_ROW_2;
        HashMap<String, String> item = Utils.getDataBaseManager(context, activity, ""+DATA_BASE_NAME,
                dataBaseVersion, "t_app_reponse", tbl_rowLabel)
                .getEntry(""+typeReq, tbl_rowLabel, tbl_rowValue, "t_app_reponse",
                idIndexInt, idSecondaryIndexInt, labelTextIndexInt, idParentIndexInt, condfirstEntryIndexInt,
                condSecondEntryIndexInt, reqGroup + "", reqOrder + "", reqLimit + "");
        return item;
    }

    /**
     * Same pattern against db_app_play.db and t_app_play; this is the table this screen lists and
     * syncs.
     */
    public static HashMap<String, String> getListeExosPlay(Context context, Activity activity,
                                                           String[] tbl_rowValue, String typeReq,
                                                           int idIndexInt, int idSecondaryIndexInt,
                                                           int labelTextIndexInt, int idParentIndexInt,
                                                           int condfirstEntryIndexInt,
                                                           int condSecondEntryIndexInt,
                                                           String reqGroup, String reqOrder,
                                                           String reqLimit){
        int dataBaseVersion = 1;
        String DATA_BASE_NAME = "" + "db_app_play.db";
        String[] tbl_rowLabel = AppConfig.EXOS_PLAY_TABLE_ROW_2;
        HashMap<String, String> item = Utils.getDataBaseManager(context, activity, ""+DATA_BASE_NAME,
                dataBaseVersion, "t_app_play", tbl_rowLabel)
                .getEntry(""+typeReq, tbl_rowLabel, tbl_rowValue, "t_app_play",
                idIndexInt, idSecondaryIndexInt, labelTextIndexInt, idParentIndexInt, condfirstEntryIndexInt,
                condSecondEntryIndexInt, reqGroup + "", reqOrder + "", reqLimit + "");
        return item;
    }

    /**
     * Same pattern against db_app_score.db and t_app_score using AppConfig.EXOS_SCORE_TABLE_ROW.
     */
    public static HashMap<String, String> getScoreOffLine(Context context, Activity activity,
                                                          String[] tbl_rowValue, String typeReq,
                                                          int idIndexInt, int idSecondaryIndexInt,
                                                          int labelTextIndexInt, int idParentIndexInt,
                                                          int condfirstEntryIndexInt,
                                                          int condSecondEntryIndexInt,
                                                          String reqGroup, String reqOrder,
                                                          String reqLimit){
        int dataBaseVersion = 1;
        String DATA_BASE_NAME = "" + "db_app_score.db";
        String[] tbl_rowLabel = AppConfig.EXOS_SCORE_TABLE_ROW;
        HashMap<String, String> item = Utils.getDataBaseManager(context, activity, ""+DATA_BASE_NAME,
                dataBaseVersion, "t_app_score", tbl_rowLabel)
                .getEntry(""+typeReq, tbl_rowLabel, tbl_rowValue, "t_app_score",
                idIndexInt, idSecondaryIndexInt, labelTextIndexInt, idParentIndexInt, condfirstEntryIndexInt,
                condSecondEntryIndexInt, reqGroup + "", reqOrder + "", reqLimit + "");
        return item;
    }


    /**
     * Rebuilds the list from the local play table: it reads all rows for this package and learner,
     * turns each into a DataModel with a score label and colour, and either attaches a new adapter
     * or shows the empty message and the add button.
     */
    void showListExosPlayOffLine(Context context){

        arrayList = new ArrayList<>();

        String[] tbl_rowLabel = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];
        String[] tbl_rowValue = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];
        for (int i = 0; i < AppConfig.EXOS_PLAY_TABLE_ROW_2.length; i++) {
            tbl_rowLabel[i] = AppConfig.EXOS_PLAY_TABLE_ROW_2[i];
            if(i == 3){
                tbl_rowValue[i] = "com.telratro.magoesyllabaire";
            }else if (i == 6) {
                tbl_rowValue[i] = idUserExosPlay;
            }else{
                tbl_rowValue[i] = tbl_rowLabel[i];
            }
        }

        // Same filter as in onCreate, but ordered by column 7 descending, so the display order can
        // differ from the order used when posting.
        HashMap<String, String> item = getListeExosPlay(context, activity_this, tbl_rowValue, "ByDualEntry",
                0, 0, 0, 0, 3, 6, "", "ORDER BY "
                +tbl_rowLabel[7] + " DESC", "");

        // The map carries its row count under "nbrData" and each value under "<column>_<row
        // index>", e.g. the column 2 value of the third row is at key label2 + "_2".
        int nbrData1 = Integer.parseInt("" + item.get("nbrData"));

        //knit table_row
        int count = 0;
        for (int j = 0; j < nbrData1; j++) {

            // Column 5 becomes the quiz id, column 1 the server-side id, column 2 the numeric note
            // and column 7 the local play id; column 2 must parse as a double or parsing throws.
            String uniqIdQuizOnLine = item.get(tbl_rowLabel[5] + "_" + j);
            String idExosPlayOnLine = "" + item.get(tbl_rowLabel[1] + "_" + j);
            double note = Double.parseDouble("" + item.get(tbl_rowLabel[2] + "_" + j));
            String uniqIddExosPlay = item.get(tbl_rowLabel[7] + "_" + j);
            String[] tbl_rowValue_2 = new String[tbl_rowLabel.length];
            for (int ligne = 0; ligne < tbl_rowLabel.length; ligne++) {
                tbl_rowValue_2[ligne] = item.get(tbl_rowLabel[ligne] + "_" + j);
            }

            // A row counts as locked when its server-side id is empty, a single space, "0" or the
            // text "null".
            boolean isLocked = idExosPlayOnLine.equals("") || idExosPlayOnLine.equals(" ")
                    || idExosPlayOnLine.equals("0") || idExosPlayOnLine.equals("null");

            // Couleur selon la note: rouge en dessous de 5, jaune à 5, vert au-dessus
            String leColor;
            // Example: note 4.5 gives "#e91e63", exactly 5 gives "#FFD740", and 7.333 gives
            // "#00C853"; the DecimalFormat below turns 7.333 into "Note: 7.33" and 5.0 into "Note:
            // 5".
            if(note < 5){
                leColor = "#e91e63";
            }else if(note == 5){
                leColor = "#FFD740";
            }else{
                leColor = "#00C853";
            }

            //NB: Afficher le score de l'utilisateur
            String score = "Note: " + new DecimalFormat("#.##").format(note);
            String subTitle = "";
            final String numeroIndex = "Numérotation";

            // The DataModel receives the full row values in column order, so the adapter and
            // onItemClick can read any column by index.
            DataModel dataModel = new DataModel(tbl_rowValue_2, ""+uniqIdQuizOnLine, ""+uniqIddExosPlay, ""+idExosPlayOnLine,
                    score, subTitle, numeroIndex, 0, "" + leColor,
                    isLocked, false, false);
            arrayList.add(dataModel);

            count = count + 1;
        }

        // count ends equal to the row count, so an adapter is attached only when at least one row
        // exists.
        if(count != 0){
            noExosView.setVisibility(View.GONE);
            // set layoutManger
            LinearLayoutManager layoutManager = new LinearLayoutManager(context_this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // create an adapter
            DessertAdapter_2 mAdapter = new DessertAdapter_2(this, arrayList, this);

            // set adapter
            recyclerView.setAdapter(mAdapter);

        }else{
            // With no rows, the add button and the message are the only content shown.
            fab.show();
            noExosView.setText("Vous n'avez pas encore fait de revision");
            noExosView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a non-cancellable dialog with one text field; the send button posts the text as a
     * remark on the current subject.
     */
    private void showAddQuizDialog(){
        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View promptsView = li.inflate(R.layout.add_comment, null);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context_this);

        // set add_comment layout to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText commentInput = (EditText) promptsView.findViewById(R.id.comment);

        TextView textDialog = (TextView) promptsView.findViewById(R.id.dialog_title);

        textDialog.setText(getString(R.string.lbl_new_note_title));
        // set dialog message
        alertDialogBuilder.setCancelable(false).setPositiveButton("ENVOYER", new DialogInterface.OnClickListener() {
            // Left empty on purpose; the real send handler is attached to the button after show().
            public void onClick(DialogInterface dialog,int id) {
            }
        }).setNegativeButton("ANNULER",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        // Replacing the button's click listener after show() stops the dialog from closing on its
        // own, so an empty field or a lost connection leaves it open for another try.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // Blank input shows a hint and keeps the dialog open.
                            if (TextUtils.isEmpty(commentInput.getText().toString())) {
                                Toast.makeText(context_this, "Saisissez vos remarques et suggestions!", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // Verification de la connexion internet:
                                if (isInternetConnected()) {
                                    alertDialog.dismiss();
                                    // Sends the remark with the current idMatiere and chapter "0".
                                    savComment(userEmail, commentInput.getText().toString(), idMatiere, "0");
                                } else {
                                    Toast.makeText(getApplicationContext(), "Pas d'accès à internet. Veuillez vous connecter!",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                    }
                });
    }

    /**
     * Posts one remark to AppConfig.URL_COMMENT_API through the shared Volley queue, with a
     * blocking progress dialog that each callback closes.
     */
    private void savComment(final String email, final String message,
                               final String matiere, final String chapitre) {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        final ProgressDialog loading = ProgressDialog.show(this, "Patienter SVP...", "Envoie en cours...", false, false);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_COMMENT_API, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loading.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The response must hold a boolean "error" and a string "error_msg"; if either
                    // is missing, the catch below shows the generic message instead.
                    boolean error = jObj.getBoolean("error");
                    String error_msg = "Erreur de récupératoon!";
                    error_msg = jObj.getString("error_msg");

                    // The server's message is shown whether "error" is true or false.
                    Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Erreur de récupératoon!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            // Covers network and HTTP failures; the progress dialog is closed here too so it
            // cannot stay on screen.
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(getApplicationContext(),
                        "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
            }
        }) {

            // Sent as form fields when the request body is built.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to comment url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("message", message);
                params.put("matiere", matiere);
                params.put("chapitre", chapitre);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    // Envoie les exercices locaux au serveur, importe la liste en ligne puis l'affiche
    private void GetListExosPlayOnLine(final Context context, final Activity activity,
                                       final HashMap<String, String> item, final int dataBaseVersion,
                                       final String DATA_BASE_NAME, final String[] tbl_rowLabel,
                                       final String[] tbl_rowType, final String myTable) {

        // Non-cancellable, so the user cannot interact until a callback closes it.
        final ProgressDialog loading = ProgressDialog.show(context, "Patienter SVP...", "Importation ...", false, false);

        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // Empties the shared Volley cache before this request, together with setShouldCache(false)
        // below, so the list always comes from a fresh server reply.
        AppController.getInstance().getRequestQueue().getCache().clear();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_ADD_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loading.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must contain "error_get", "error_msg_get" and "error_msg_add"; if
                    // any of them is missing, the whole import is skipped and the generic message
                    // is shown.
                    boolean error = jObj.getBoolean("error_get");
                    String error_msg = jObj.getString("error_msg_get");
                    jObj.getString("error_msg_add");

                    if (!error) {

                        // Each element of "item" is one server row whose keys are the local column
                        // names.
                        JSONArray item_json = jObj.getJSONArray("item");

                        //------------------------------------------------------------------
                        for (int j = 0; j<item_json.length(); j++){

                            try {
                                final JSONObject feedObj = item_json.getJSONObject(j);

                                final String[] tbl_rowValue = new String[tbl_rowLabel.length];
                                // Slot 0 is set to "0" instead of a server value, and it is the
                                // one column not read from the JSON.
                                tbl_rowValue[0] = "" + 0;

                                // Reads columns 1 onward by name; a missing key throws and skips
                                // only that row.
                                for (int ligne = 1; ligne < tbl_rowLabel.length; ligne++) {
                                    tbl_rowValue[ligne] = ""
                                            + feedObj.getString(""
                                            + tbl_rowLabel[ligne]);
                                }

                                // Writes the server row into the local play table with the
                                // ByTrialEntry check and index arguments 0, 0, 3, 5, 6, 1.
                                SavItemsController.importeItem_2(context, activity, "" + DATA_BASE_NAME, dataBaseVersion,
                                        tbl_rowLabel, tbl_rowValue, "" + myTable, "ByTrialEntry",
                                        0, 0, 3, 5, 6, 1);

                            } catch (JSONException e) {
                                // A bad row shows a short error and the loop goes on with the next
                                // row.
                                Toast.makeText(context, "Erreur: ", Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        loading.dismiss();
                        Toast.makeText(context, error_msg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Erreur de récupératoon!", Toast.LENGTH_LONG).show();
                }

                // Runs after success, a server error flag or a parse failure alike, so the list is
                // always redrawn from the local table.
                showListExosPlayOffLine(context);
                return;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                // Even on a connection failure, the screen falls back to whatever is stored
                // locally.
                showListExosPlayOffLine(context);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to add data url
                final Map<String, String> params = new HashMap<String, String>();

                // Fixed server-side settings: database type 1, the target table, and the column
                // indexes the server uses for ids, label, parent and lookups.
                params.put("bddType", "1");
                params.put("tblName", "" + myTable);

                params.put("idOffLineIndex", "0");
                params.put("idOnLineIndex", "0");
                params.put("labelIndex", "4");
                params.put("idParentIndex", "5");
                params.put("singleEntryIndex", "2");
                params.put("dualEntryIndex", "5");
                params.put("reqGroup", "");
                // Server results are ordered by column 1 descending.
                params.put("reqOrder", "ORDER BY " + tbl_rowLabel[1] + " DESC");
                params.put("reqLimit", "");
                params.put("typeReqGet", "ByDualEntry");

                // Column 0 is never sent, so every posted index is the local column index minus
                // one, e.g. local column 3 is posted as index 2.
                for (int ligne = 1; ligne < tbl_rowLabel.length; ligne++) {
                    int ligneValue = ligne - 1;

                    params.put("tbl_rowLabel["+ligneValue+"]", "" + tbl_rowLabel[ligne]);
                    params.put("tbl_rowType["+ligneValue+"]", "" + tbl_rowType[ligne]);

                    // Runs exactly once, so only search row 0 is posted.
                    for (int ligne2 = 0; ligne2 < 1; ligne2++) {
                        // Shifted indexes 2 and 5 are local columns 3 and 6, the same package-name
                        // and learner-id filter used for the local read; other slots carry their
                        // column names.
                        if(ligneValue == 2){
                            params.put("tbl_rowValue_search[" + ligne2 + "]["+ ligneValue +"]", "com.telratro.magoesyllabaire");
                        }else if(ligneValue == 5){
                            params.put("tbl_rowValue_search[" + ligne2 + "]["+ ligneValue +"]", "" + idUserExosPlay);
                        }else{
                            params.put("tbl_rowValue_search[" + ligne2 + "]["+ ligneValue +"]", "" + tbl_rowLabel[ligne]);
                        }
                    }
                }

                //------------------------------------------------------------------
                int nbrData = Integer.parseInt("" + item.get("nbrData"));
                // Each local row j becomes tbl_rowValue_add[j][k], holding local column k+1, e.g.
                // with two local rows the keys run from tbl_rowValue_add[0][0] to
                // tbl_rowValue_add[1][n-2].
                for (int j = 0; j < nbrData; j++) {

                    for (int ligne = 1; ligne < tbl_rowLabel.length; ligne++) {
                        int ligneValue1 = ligne - 1;
                        params.put("tbl_rowValue_add[" + j +"]["+ligneValue1+"]",
                                "" + item.get(tbl_rowLabel[ligne]+"_"+j));
                    }

                    // Every posted row is marked as an insert, with ByTrialEntry as its duplicate
                    // check type.
                    params.put("typeReqAdd["+ j +"]", "insert");
                    params.put("typeReqCheck["+ j +"]", "ByTrialEntry");
                }

                return params;
            }

        };
        // Keeps Volley from storing this reply, so a later launch cannot reuse it.
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);


    }

    //------------------------------------------------------------------------

    protected URL stringToURL(String sUrl) {
        // Returns null for a malformed address instead of throwing, so callers must check the
        // result.
        try {
            return new URL(sUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves a bitmap as a PNG in the app's private files directory, naming it after the image
     * address with separators turned into underscores and accents, percent signs and hyphens
     * removed, and returns the file path as a Uri.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmapImage, String imgUrl) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        imgUrl = imgUrl.replaceAll("[ .-/:(),]", "_");
        String normalizedString = Normalizer.normalize(imgUrl, Normalizer.Form.NFD);
        String pattern = "\\p{InCombiningDiacriticalMarks}+";

        // NB: Supprimer(Remplacer par rien) les accents du texte dans l'url de l'image
        String src_img_clean = normalizedString.replaceAll(pattern, "");
        // NB: Supprimer(Remplacer par rien) les - et % du texte dans l'url de l'image
        src_img_clean = src_img_clean.replaceAll("[%-]", "");

        // Private to the app, so no storage permission is involved; an existing file with the same
        // cleaned name is overwritten.
        File directory = cw.getFilesDir();
        File mypath = new File(directory, src_img_clean + ".png");

        FileOutputStream fos = null;
        try {
            // On an IOException the stack trace is printed and the path is still returned, even
            // though the file may be missing or partial.
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Built from a bare absolute path, so the Uri has no scheme.
        Uri savedImageURI = Uri.parse(mypath.getAbsolutePath());
        // Shows the full saved path to the user on every save.
        Toast.makeText(getApplicationContext(), ""+mypath.getAbsolutePath(), Toast.LENGTH_LONG).show();
        return savedImageURI;
    }

    /**
     * Finds the progress fragment by its tag through the framework fragment manager and closes it
     * only when one is present.
     */
    private void dismissProgressDialog() {
        ProgressDialogFragment frag = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG_PROGRESS_DIALOG);
        if(frag!=null)
            frag.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Default back behaviour; nothing is saved or synced on the way out.
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // On this screen the search item is hidden and the add item is shown.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_deconnecter) {
            // Passes the current user id and email to the shared logout helper, which is given the
            // login screen intent.
            AppController.logoutUser(context_this, activity_this, new Intent(context_this, LoginActivity.class), new String[]{userId, userEmail});
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when an active network exists and reports itself connected; it does not test that
     * the server is reachable.
     */
    public boolean isInternetConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //if getActiveNetworkInfo is null then no internet
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the quiz screen for the tapped row, passing row columns 5 and 1 as the quiz's two ids.
     */
    @Override
    public void onItemClick(View view, DataModel obj, int position, Context context) {

        Intent QuizIntent = new Intent(context, QuizOldActivity.class);

        QuizIntent.putExtra("uniqIddExosPlay", obj.TBL_STRING[5]);
        QuizIntent.putExtra("idExosPlayOnLine", obj.TBL_STRING[1]);

        startActivity(QuizIntent);

        // Finishing removes this list from the back stack, so going back from the quiz does not
        // return here.
        finish();

    }

    @Override
    public void onCheckBoxClick(View v, DataModel obj, int pos, Context context) {
        // Checkbox taps are ignored on this screen.
        return;
    }

    /**
     * Callback contract for an image download: a finished bitmap with a flag, an error message
     * with a stop code, progress as a current and maximum total, and a query for network state.
     */
    interface ImageDownloaderListener {
        public void onDownloadFinish(Bitmap bitmap, int finishFlag);

        public void onDownloadError(String msg, int errorStopCode);

        public void syncProgress(int totalProgress, int totalProgressMax);

        public boolean isNetworkConnected();
    }
}
