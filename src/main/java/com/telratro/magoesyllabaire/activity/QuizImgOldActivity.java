/*
 * Runs a four-question image quiz for a logged-in user. onCreate copies the play record and the
 * question rows out of the launching intent's extras, and onStart then calls init once to show the
 * first question. For each question, initializeQuestion reads its row and gotoScore looks up the
 * answer choice saved locally for that question and operator, syncing scores with the server when
 * online. initialiseOption then fills the grid with the answers, colouring the correct one green
 * and a wrong saved choice pink, and onViewClick scores the question by comparing the correct
 * answer's sound with the saved choice. The running score lives only in the score TextView as
 * "n/4" text, and after the fourth question showScoreSummary grades it out of ten, saves it to the
 * local play table and sends it to the server.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.adapter.GridViewAdapter_2;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.auther.SavItemsController;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;
import com.telratro.magoesyllabaire.fragment.BitmapImageCache;
import com.telratro.magoesyllabaire.fragment.FinalScoreDialogFragment;
import com.telratro.magoesyllabaire.model.GridViewDataModel;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image quiz activity.
 */
public class QuizImgOldActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Static, so the id read by the last logged-in instance is shared by every instance of this
     * activity; onCreate also copies it into idOperateur_exosPlay.
     */
    static String userId = "";
    /**
     * Question values keyed "question_<label>_<index>", where label comes from
     * EXOS_QUESTION_TABLE_ROW_2 and index is the zero-based question position; a missing extra is
     * stored as the text "0".
     */
    HashMap<String, String> arrayListQuestion;
    private TextView mQuestionNumberTextView, mTotalScoreTextView;
    private Button mSubmitButtonView, mShowHintButtonView;
    private GridView gridView;
    private Context context_this;
    private Activity activity_this;
    private MediaPlayer mediaPlayer;
    /**
     * mNoOfQuestionsToLoad is fixed at 4: it is the denominator of the score text, decides when
     * the submit button reads finish, and scales the final grade to ten. mCurrentQuestionIndex is
     * the zero-based row to read next; initializeQuestion increments it right after reading, and
     * loadNextQuestion sets it back to 0 on failure.
     */
    private int mNoOfQuestionsToLoad = 4, mCurrentQuestionIndex;
    // mCurrentQuestionIndex starts from zero, mCurrentQuestionNo counts the displayed questions from 1
    private int mCurrentQuestionNo = 0;

    private int mFutureQuestionIndex = 0;
    private ScrollView mScrollableContentView;
    String idQuestion;
    private HashMap<String, String> mQuestionHashMap;
    String userName = "";
    String userSurname = "";
    String userEmail = "";
    /**
     * uniqIddExosPlay receives column 5 of the play record in onCreate.
     */
    String uniqIddExosPlay = "0";
    String idExosPlayOnLine = "0";
    /**
     * Operator id used as the second key of the local score and answer lookups; it starts as the
     * user id and is replaced by column 6 of the play extras.
     */
    String idOperateur_exosPlay = "0";
    /**
     * Id of the question on screen, taken from column 5 of its row; the local lookups and both
     * server requests use it as the search value for the question.
     */
    String uniqIdQuestion = "0";

    float note = 0;

    // BDD
    String dataBaseName_exosPlay = "db_app_play.db";
    int dataBaseVersion_exosPlay = 1;
    String tblName_exosPlay = "t_app_play";
    /**
     * Labels, types and values of the play record, one slot per EXOS_PLAY_TABLE_ROW_2 column;
     * values come from "play_<label>" extras, and column 2 later receives the final grade.
     */
    String[] tbl_rowItemLabel_exosPlay = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];
    String[] tbl_rowItemType_exosPlay = new String[AppConfig.EXOS_PLAY_TABLE_ROW_TYPE.length];
    String[] tbl_rowItemValue_exosPlay = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];

    /**
     * Set in onCreate only when the user is logged in and the intent carries extras; onStart calls
     * init only while it is true and init clears it, so coming back from the background does not
     * restart the quiz.
     */
    private boolean mFirstTimeLaunch = false;

    /**
     * Sound of the answer marked "Vraie" for the current question; the hint button replays it and
     * onViewClick compares it with src_sonThis.
     */
    String src_song = "#";
    String[] tbl_rowLabel_question = new String[AppConfig.EXOS_QUESTION_TABLE_ROW_2.length];
    /**
     * keyOptionPosition is the grid position of the correct answer; nbrReponseQuestion is the
     * count of answer rows loaded for the question.
     */
    int keyOptionPosition = 0, nbrReponseQuestion = 0;
    /**
     * Sound of the answer saved for this question, "#" when none is found; gotoScore resets it for
     * each question and the local or server score rows overwrite it.
     */
    String src_sonThis = "#";
    /**
     * True after enableHintButtonComponents, false after disableHintButtonComponents.
     */
    private boolean mHintButtonState = false;

    /**
     * Answer rows of the current question as a flat map: "nbrData" holds the count and
     * "<label>_<row>" each value.
     */
    HashMap<String, String> listeReponseQuestion;

    /**
     * Holds ACTIVE or INACTIVE as text, written by onResume and onPause.
     */
    private String mActivityStateStr;
    /**
     * True from onCreate until the next onStop.
     */
    private boolean onCreateInvoked = false;
    private SQLiteHandler db;
    private SessionManager2 sessionManager2;

    /**
     * Activity states
     */
    private enum QuizImgActivityState {
        /**
         * Stored by name in mActivityStateStr rather than as the enum value.
         */
        ACTIVE, INACTIVE
    }

    /**
     * Sets up the views, checks the login and loads the quiz data from the intent; nothing is
     * shown here, since the first question waits for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context_this = this;
        activity_this = this;

        try {
            // Updates the security provider through Google Play services when needed, then builds
            // a TLSv1.2 context; each failure is only printed, so the activity carries on either
            // way.
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            // Prompt the user to install/update/enable Google Play services.
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates a non-recoverable error; the ProviderInstaller is not able
            // to install an up-to-date Provider.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            // TLS 1.2 is not available on this device.
            e.printStackTrace();
        } catch (KeyManagementException e) {
            // The SSL context could not be initialised.
            e.printStackTrace();
        }

        // Layout
        setContentView(R.layout.activity_quiz_img);

        // Les TextViews et El Buttons
        mQuestionNumberTextView = (TextView) findViewById(R.id.question_no_id);
        mTotalScoreTextView = (TextView) findViewById(R.id.total_score_id);

        mSubmitButtonView = (Button) findViewById(R.id.submit_button_id);
        mShowHintButtonView = (Button) findViewById(R.id.show_hint_button_id);

        // Le GridView
        gridView = (GridView) findViewById(R.id.gridView);

        mScrollableContentView = (ScrollView) findViewById(R.id.vscroll_content_area_id);

        onCreateInvoked = true;

        // SqLite database handler
        db = new SQLiteHandler(context_this);

        // session manager
        sessionManager2 = new SessionManager2(context_this);
        // checkLoggedIn updates the session flag read on the next line.
        sessionManager2.checkLoggedIn();

        if (sessionManager2.IS_LOGGEDING) {
            // The user details map is read by the keys "Nom", "Prenom", "E_Mail" and "id".
            final HashMap<String, String> user = db.getUserDetails();
            userName = user.get("Nom");
            userSurname = user.get("Prenom");
            userEmail = user.get("E_Mail");
            userId = user.get("id");
            final String droit = "0", droitEcritureAbsence = "0", droitEcritureExos = "0", droitOperateur = "0", anneeUniv = "anneeUniv", groupePedag = "groupePedag";
            // Records rights for this user's email and id with every right flag set to "0".
            sessionManager2.setDroit(userEmail, "" + userId, droit, droitEcritureAbsence, droitEcritureExos, droitOperateur, anneeUniv, groupePedag);
            sessionManager2.checkDroit();
            idOperateur_exosPlay = userId;

            final Bundle extras = this.getIntent().getExtras();

            // Without extras nothing is loaded and mFirstTimeLaunch stays false, so onStart never
            // calls init and the views keep their layout defaults.
            if (extras != null) {
                // Load the Questions (source) from intent
                arrayListQuestion = new HashMap<String, String>();

                // Exos
                for (int i = 0; i < tbl_rowItemLabel_exosPlay.length; i++) {
                    tbl_rowItemLabel_exosPlay[i] = AppConfig.EXOS_PLAY_TABLE_ROW_2[i];
                    tbl_rowItemType_exosPlay[i] = AppConfig.EXOS_PLAY_TABLE_ROW_TYPE[i];

                    // Each value is read from the extra "play_<label>"; an absent key gives "0".
                    tbl_rowItemValue_exosPlay[i] = "" + ((extras.containsKey("play_" + tbl_rowItemLabel_exosPlay[i])) ? extras.getString("play_" + tbl_rowItemLabel_exosPlay[i], "0") : "0");

                }

                // Column 6 of the play record becomes the operator id; when its extra is absent
                // this is "0", not the user id set above.
                idOperateur_exosPlay = tbl_rowItemValue_exosPlay[6];

                // Questions
                System.arraycopy(AppConfig.EXOS_QUESTION_TABLE_ROW_2, 0, tbl_rowLabel_question, 0, tbl_rowLabel_question.length);

                String rowItemValue_question, question_;
                // A missing count means zero questions and an empty map, so every later row lookup
                // returns null.
                int nbrQuestion = (extras.containsKey("nbrQuestion")) ? extras.getInt("nbrQuestion", 0) : 0;

                for (int i = 0; i < nbrQuestion; i++) {
                    for (int j = 0; j < tbl_rowLabel_question.length; j++) {
                        // Example: with two questions and N labels the loops store 2×N keys, from
                        // "question_<first label>_0" to "question_<last label>_1", each defaulting
                        // to "0".
                        rowItemValue_question = (extras.containsKey("question_" + tbl_rowLabel_question[j] + "_" + i)) ? extras.getString("question_" + tbl_rowLabel_question[j] + "_" + i, "0") : "0";
                        question_ = "question_" + tbl_rowLabel_question[j] + "_" + i;
                        arrayListQuestion.put("" + question_, "" + rowItemValue_question);
                    }
                }
                uniqIddExosPlay = "" + tbl_rowItemValue_exosPlay[5];

                // This for all right to init();
                mFirstTimeLaunch = true;
            }
        } else {// S'il n'est pas encore connecté, on l'envoi vers la page LoginActivity
            // A user who is not logged in is sent to LoginActivity and this activity finishes;
            // mFirstTimeLaunch stays false, so onStart does nothing.
            startActivity(new Intent(context_this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag limits init to the first start after onCreate loaded the quiz.
        if (mFirstTimeLaunch) {
            init(context_this, activity_this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityStateStr = QuizImgActivityState.ACTIVE.toString();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityStateStr = QuizImgActivityState.INACTIVE.toString();

        // Clear the cached images when leaving for good
        if (this.isFinishing()) {
            BitmapImageCache.clearCache();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        onCreateInvoked = false;
    }

    /**
     * Resets the score display and loads the first question.
     *
     * @param context
     * @param activity
     */
    private void init(final Context context, final Activity activity) {
        // The score text starts at "0/4" and is the only score store: getUserScore parses the part
        // before "/", so this reset must run before any question is scored.
        String notPlayed = "0/" + mNoOfQuestionsToLoad;
        mTotalScoreTextView.setText(notPlayed);

        // Load Next Question get and display
        loadNextQuestion(context, activity);

        // term du premier lencement
        mFirstTimeLaunch = false;
    }

    /**
     * Loads next question on the view
     */
    private void loadNextQuestion(final Context context, final Activity activity) {
        // Any exception while reading the row, looking up the score or building the grid lands
        // here: the index goes back to 0 and the message is toasted, while mCurrentQuestionNo
        // keeps its count.
        try {
            initializeQuestion(context, activity);
        } catch (Exception exp) {
            mCurrentQuestionIndex = 0;
            Toast.makeText(context, "Quest: " + exp.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Initializes the question from in data array list
     *
     * @param context
     * @param activity
     */
    private void initializeQuestion(final Context context, final Activity activity) {
        // Rebuilds the current row in column order from the keys written in onCreate; an index
        // past the loaded questions yields null for each column.
        String[] item_Question = new String[tbl_rowLabel_question.length];
        for (int i = 0; i < tbl_rowLabel_question.length; i++) {
            item_Question[i] = arrayListQuestion.get("question_" + tbl_rowLabel_question[i] + "_" + mCurrentQuestionIndex);
        }
        // Column 5 is the question id; the index is incremented right after, so the next call
        // reads the following row.
        uniqIdQuestion = item_Question[5];

        // To next question
        mCurrentQuestionIndex++;

        // On initialiser le button son
        mShowHintButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // src_song is read when the button is pressed, so it plays the correct answer of
                // whichever question is shown then.
                SlideActivity.playSong_clenBefore(context, "" + src_song);
            }
        });

        // On initiallise les button submit et Next
        mSubmitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label decides the action: the next label restores the submit label and loads
                // the following question, the finish label opens the summary, and any other label,
                // such as submit, does nothing. Both listeners are replaced on every question.
                String buttonTitle = mSubmitButtonView.getText().toString();
                if (buttonTitle.equals(context.getString(R.string.next_button_text))) {
                    mSubmitButtonView.setText(R.string.submit_button_text);
                    loadNextQuestion(context, activity);
                } else if (buttonTitle.equals(context.getString(R.string.finish_button_text))) {
                    showScoreSummary(context, activity);
                }
            }
        });

        mCurrentQuestionNo++;
        // Example: on the second question the counter shows "2/4".
        String questionNo = mCurrentQuestionNo + "/" + mNoOfQuestionsToLoad;
        mQuestionNumberTextView.setText(questionNo);

        // Go to this score
        gotoScore();
    }

    /**
     * Loads the saved score of the question, then its answers
     */
    private void gotoScore() {
        // Reset the previously chosen sound
        src_sonThis = "#";

        // Get From SQLITE Databases
        String tblName = "t_app_score";
        final String dataBaseName = "db_app_score.db";

        String[] tbl_rowLabel = new String[AppConfig.EXOS_SCORE_TABLE_ROW.length];
        String[] tbl_rowType = new String[AppConfig.EXOS_SCORE_TABLE_ROW_TYPE.length];
        String[] tbl_rowValue = new String[tbl_rowLabel.length];

        // Builds the search row for the local score table: position 3 carries the question id,
        // position 7 the operator id and every other position its own column label, matching the
        // dual-entry lookup on indices 3 and 7 below.
        for (int i = 0; i < tbl_rowLabel.length; i++) {
            tbl_rowLabel[i] = AppConfig.EXOS_SCORE_TABLE_ROW[i];
            tbl_rowType[i] = AppConfig.EXOS_SCORE_TABLE_ROW_TYPE[i];

            if (i == 3)
                tbl_rowValue[i] = "" + uniqIdQuestion;
            else if (i == 7)
                tbl_rowValue[i] = "" + idOperateur_exosPlay;
            else
                tbl_rowValue[i] = "" + tbl_rowLabel[i];
        }

        // Score saved locally for this question
        final HashMap<String, String> listeScore = ExosPlayListeActivity.getScoreOffLine(context_this, activity_this, tbl_rowValue, "ByDualEntry", 0, 0, 0, 0, 3, 7, "", "ORDER BY " + tbl_rowLabel[0] + " DESC", "");
        // The lookup returns "nbrData" plus "<label>_<row>" keys; a missing or non-numeric count
        // throws here, and loadNextQuestion catches it.
        final int nbrData = Integer.parseInt("" + listeScore.get("nbrData"));

        // Row 0 is the first under the descending order on the first column; its column 2 is the
        // saved answer sound.
        if (nbrData > 0)
            src_sonThis = "" + listeScore.get(tbl_rowLabel[2] + "_" + 0);

        try {
            // Every path ends in initialiseOption: directly when offline or on an exception,
            // otherwise from the request's response or error callback, so the grid appears only
            // after the server replies.
            if (isNetworkConnected()) {
                GetListScoreOnline(context_this, activity_this, listeScore, 1, "" + dataBaseName, tbl_rowLabel, tbl_rowType, "" + tblName);
            } else {
                initialiseOption();
            }
        } catch (Exception xp) {
            // Load the answers offline
            initialiseOption();
        }
    }

    /**
     * Enregistre les données get sur le Serveur
     */
    private void GetListScoreOnline(final Context context, final Activity activity, final HashMap<String, String> item, final int dataBaseVersion, final String dataBaseName, final String[] tbl_rowLabel, final String[] tbl_rowType, final String tblName) {
        // Both booleans are false, so the dialog cannot be cancelled and stays until one of the
        // callbacks dismisses it.
        final ProgressDialog loading = ProgressDialog.show(context, "Patienter SVP...", "Importation ...", false, false);

        // Clearing the previous cache.
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_ADD_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                try {
                    // The reply must hold "error_get", "error_msg_get" and "error_msg_add"; any
                    // missing key throws, the outer catch skips the import, and the answers still
                    // load below.
                    JSONObject jObj = new JSONObject(response);
                    boolean error_get = jObj.getBoolean("error_get");
                    String error_msg_get = jObj.getString("error_msg_get");
                    String error_msg_add = jObj.getString("error_msg_add");

                    // Checking for error node in json
                    if (!error_get) {
                        JSONArray item_ = jObj.getJSONArray("item");

                        for (int i = 0; i < item_.length(); i++) {
                            try {
                                JSONObject obj = item_.getJSONObject(i);

                                // Remplissage du tableau
                                String[] tbl_rowItemValue = new String[tbl_rowLabel.length];

                                // Column 0 is stored as "0" and every other column is copied from
                                // the server object by label; a row missing any label is skipped
                                // by the inner catch while the other rows still import.
                                for (int j = 0; j < tbl_rowLabel.length; j++) {
                                    if (j == 0)
                                        tbl_rowItemValue[j] = "0";
                                    else
                                        tbl_rowItemValue[j] = "" + obj.getString(tbl_rowLabel[j]);
                                }
                                // Imports the row locally with check mode "ByQuardEntry" and index
                                // arguments 2, 3, 4 and 6, one import per server row.
                                SavItemsController.importeItem_2(context, activity, "" + dataBaseName, dataBaseVersion, tbl_rowLabel, tbl_rowItemValue, "" + tblName, "ByQuardEntry", 0, 0, 2, 3, 4, 6);
                                // Newest first: the stored choice, also when it was not on the device
                                if (i == 0) src_sonThis = "" + tbl_rowItemValue[2];
                            } catch (JSONException e) {
                                // JSON error
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                }
                // To load question Item
                initialiseOption();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // After the error toast the answers still load from local data, with src_sonThis
                // as found locally.
                Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                // To load question Item
                initialiseOption();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Describes the table to the server by column indices, ordering and get mode; the
                // label and type arrays are shifted by one, so local column i is sent at index i-1
                // and column 0 is never sent.
                params.put("bddType", "1");

                params.put("tblName", "" + tblName);
                params.put("idOffLineIndex", "0");
                params.put("idOnLineIndex", "0");
                params.put("labelIndex", "1");
                params.put("idParentIndex", "2");
                params.put("singleEntryIndex", "2");
                params.put("dualEntryIndex", "3");

                params.put("reqGroup", "");
                params.put("reqOrder", "ORDER BY " + tbl_rowLabel[1] + " DESC");

                params.put("reqLimit", "");

                // Acion de recherche
                params.put("typeReqGet", "BySingleEntry");

                // Example: with labels L0 to L7, the keys run from tbl_rowLabel[0] = L1 to
                // tbl_rowLabel[6] = L7, and the same shift applies to the types and search values.
                for (int i = 1; i < tbl_rowLabel.length; i++) {
                    params.put("tbl_rowLabel[" + (i - 1) + "]", "" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]", "" + tbl_rowType[i]);
                    for (int j = 0; j < 1; j++) {
                        // The search value at server index 2 is the current question id; all other
                        // positions send the column label.
                        params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]", "" + ((i - 1 == 2) ? uniqIdQuestion : tbl_rowLabel[i]));
                    }
                }

                // Each local score row l is sent for insertion as tbl_rowValue_add[l][0..], with
                // typeReqAdd[l] "insert" and typeReqCheck[l] "ByQuardEntry"; a missing value is
                // sent as the text "null". With nbrData 2, rows 0 and 1 are sent.
                int nbrData = Integer.parseInt("" + item.get("nbrData"));
                for (int l = 0; l < nbrData; l++) {
                    for (int s = 1; s < tbl_rowLabel.length; s++) {
                        params.put("tbl_rowValue_add[" + l + "][" + (s - 1) + "]", "" + item.get(tbl_rowLabel[s] + "_" + l));
                    }
                    params.put("typeReqAdd[" + l + "]", "insert");
                    params.put("typeReqCheck[" + l + "]", "ByQuardEntry");
                }
                return params;
            }
        };

        // Disable caching
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Load les reponses dans la listeView et dans le GridView
     */
    private void initialiseOption() {
        // Enter all the options of current question to new List items
        String tblName = "t_app_reponse";
        final String dataBaseName = "db_app_reponse.db";

        ArrayList<GridViewDataModel> option = new ArrayList<GridViewDataModel>();

        // Get From SQLITE Databases
        String[] tbl_rowLabel = new String[AppConfig.EXOS_REPONSE_TABLE_ROW_2.length];
        // This is the AppConfig array itself, not a copy, so writing to it would change the shared
        // constant.
        String[] tbl_rowType = AppConfig.EXOS_REPONSE_TABLE_ROW_TYPE;
        String[] tbl_rowValue = new String[tbl_rowLabel.length];

        // Same search layout as in gotoScore: position 3 is the question id, position 7 the
        // operator id, the rest are column labels.
        for (int i = 0; i < tbl_rowLabel.length; i++) {
            tbl_rowLabel[i] = AppConfig.EXOS_REPONSE_TABLE_ROW_2[i];

            if (i == 3)
                tbl_rowValue[i] = uniqIdQuestion;
            else if (i == 7)
                tbl_rowValue[i] = idOperateur_exosPlay;
            else
                tbl_rowValue[i] = "" + tbl_rowLabel[i];
        }

        // Reads the answers for this question and operator from the local answer table, in
        // descending order on the first column.
        listeReponseQuestion = ExosPlayListeActivity.getListeReponseQuestion(context_this, activity_this, tbl_rowValue, "ByDualEntry", 0, 0, 0, 0, 3, 7, "", "ORDER BY " + tbl_rowLabel[0] + " DESC", "");
        // A missing or non-numeric count throws here and is caught in loadNextQuestion or, after a
        // server reply, surfaces from the callback.
        nbrReponseQuestion = Integer.parseInt("" + listeReponseQuestion.get("nbrData"));

        String src_image, src_son, bgColor, grideLabel;
        for (int i = 0; i < nbrReponseQuestion; i++) {
            grideLabel = "";
            bgColor = "";
            // For each answer, column 5 holds its verdict text, column 4 its sound and column 2
            // its image path.
            String reponse_question = "" + listeReponseQuestion.get(tbl_rowLabel[5] + "_" + i);
            src_son = "" + listeReponseQuestion.get(tbl_rowLabel[4] + "_" + i);

            // "Vraie" marks the correct answer: it is coloured green, its sound becomes src_song
            // and plays at once, and its position is kept. If several rows say "Vraie", each plays
            // and the last one sets src_song and keyOptionPosition.
            if (reponse_question.equals("Vraie")) {
                bgColor = "#006633";
                src_song = "" + src_son;

                SlideActivity.playSong_clenBefore(context_this, "" + src_song);
                keyOptionPosition = i;
            } else {
                // A wrong answer whose sound equals the saved choice is coloured pink; every other
                // wrong answer gets no colour. With no saved choice src_sonThis is "#", which a
                // real sound path does not match.
                bgColor = (src_son.equals(src_sonThis)) ? "#f64c73" : "";
            }

            src_image = "" + listeReponseQuestion.get(tbl_rowLabel[2] + "_" + i);
            // A path starting with neither "file" nor "http" is treated as relative and prefixed
            // with ROOT_LINK and "/".
            String imgLink = (!src_image.startsWith("file") && !src_image.startsWith("http")) ? (AppConfig.ROOT_LINK + "/" + src_image) : src_image;
            // Inside the brackets ".-/" is a range holding only "." and "/", so space, ".", "/",
            // ":", "(", ")" and "," become "_" while "-" survives. Diacritics are then stripped
            // and the next step removes "%" and "-". Example: "file/x-y.png" gives "file_x-y_png",
            // then "file_xy_png".
            String fileBaseName = imgLink.replaceAll("[ .-/:(),]", "_");
            fileBaseName = Normalizer.normalize(fileBaseName, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            fileBaseName = fileBaseName.replaceAll("[%-]", "");

            String filePath = getFilesDir().getPath();
            String extension = ".png";
            try {
                // The extension comes from the original path's last dot, so "file/x-y.png" ends as
                // the app files directory plus "/file_xy_png.png"; a path without a dot makes
                // lastIndexOf return -1, substring throws, and ".png" stays.
                int lastPointPosition = src_image.lastIndexOf(".");
                extension = src_image.substring(lastPointPosition);
            } catch (Exception xp) {

            }
            // fusoin du du fichier
            filePath += "/" + fileBaseName + extension;

            // Creation des data à afficher
            GridViewDataModel gridItem = new GridViewDataModel();
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("label", "");
            // The cell shows the local file built above; "songSrc" is "#", so no cell carries a
            // sound of its own.
            item.put("imgSrc", "" + filePath);
            item.put("songSrc", "#");
            item.put("bgColor", "" + bgColor);

            gridItem.setHashMap(item);
            option.add(gridItem);
        }

        // Se connecter en ligne s'il faut
        try {
            // This sync only imports rows in its callback and never rebuilds the grid, so answers
            // fetched now appear the next time this question's answers are read.
            if (isNetworkConnected()) {
                GetListOptionLine(context_this, activity_this, listeReponseQuestion, 1, "" + dataBaseName, tbl_rowLabel, tbl_rowType, "" + tblName);
            }
        } catch (Exception xp) {
        }

        // Initialisation du GritVuew
        disableHintButtonComponents();
        GridViewAdapter_2 adapter = new GridViewAdapter_2(context_this, option);
        // Load the adapter into the grid view
        gridView.setAdapter(adapter);
        // Set the callback to be handled when an item is clicked on the gridView.
        gridView.setOnItemClickListener(this);

        // Example: the fourth of four questions shows the finish label, earlier ones the next
        // label.
        if (mCurrentQuestionNo < mNoOfQuestionsToLoad) {
            mSubmitButtonView.setText(R.string.next_button_text);
        } else {
            mSubmitButtonView.setText(R.string.finish_button_text);
        }

        // Scoring runs at once against the saved choice; onItemClick is empty, so taps on the grid
        // do not change the result.
        onViewClick(src_sonThis);
    }

    /**
     * Scores the question against the previously chosen sound and plays the result sound
     */
    private void onViewClick(String src_sonThis) {
        // Enables submit, adds a point and plays "yes" when the correct sound equals the saved
        // choice, and plays "no" otherwise. Example: if both are the same sound path, a score of
        // "1/4" becomes "2/4".
        enableHintButtonComponents();

        String soundFile = "no";
        if (src_song.equals(src_sonThis)) {
            advanceUserScore();
            soundFile = "yes";
        }

        // Update the submit button label
        if (mCurrentQuestionNo < mNoOfQuestionsToLoad) {
            mSubmitButtonView.setText(R.string.next_button_text);
        } else {
            mSubmitButtonView.setText(R.string.finish_button_text);
        }

        // To start the sound
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, this.getResources().getIdentifier(soundFile, "raw", this.
                getPackageName()));
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
    }

    /**
     * Enregistre les données get sur le Serveur
     */
    private void GetListOptionLine(final Context context, final Activity activity, final HashMap<String, String> item, final int dataBaseVersion, final String dataBaseName, final String[] tbl_rowLabel, final String[] tbl_rowType, final String tblName) {
        // Same request pattern as the score sync, for the answer table; its callbacks only import
        // or toast and do not continue the question flow.
        final ProgressDialog loading = ProgressDialog.show(context, "Patienter SVP...", "Importation ...", false, false);

        // Clearing the previous cache.
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_ADD_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error_get = jObj.getBoolean("error_get");
                    String error_msg_get = jObj.getString("error_msg_get");
                    String error_msg_add = jObj.getString("error_msg_add");

                    // Checking for error node in json
                    if (!error_get) {
                        JSONArray item_ = jObj.getJSONArray("item");

                        for (int i = 0; i < item_.length(); i++) {
                            try {
                                JSONObject obj = item_.getJSONObject(i);

                                // Remplissage du tableau
                                String[] tbl_rowItemValue = new String[tbl_rowLabel.length];

                                for (int j = 0; j < tbl_rowLabel.length; j++) {
                                    if (j == 0)
                                        tbl_rowItemValue[j] = "0";
                                    else
                                        tbl_rowItemValue[j] = "" + obj.getString(tbl_rowLabel[j]);
                                }
                                // Each answer row from the server is stored with column 0 as "0",
                                // check mode "ByTrialEntry" and index arguments 2, 3, 6 and 0.
                                SavItemsController.importeItem_2(context, activity, "" + dataBaseName, dataBaseVersion, tbl_rowLabel, tbl_rowItemValue, "" + tblName, "ByTrialEntry", 0, 0, 2, 3, 6, 0);
                            } catch (JSONException e) {
                                // JSON error
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("bddType", "1");

                params.put("tblName", "" + tblName);
                params.put("idOffLineIndex", "0");
                params.put("idOnLineIndex", "0");
                params.put("labelIndex", "1");
                // Unlike the score request, the parent index is 5 and the dual-entry index is 1.
                params.put("idParentIndex", "5");
                params.put("singleEntryIndex", "2");
                params.put("dualEntryIndex", "1");

                params.put("reqGroup", "");
                params.put("reqOrder", "ORDER BY " + tbl_rowLabel[1] + " DESC");

                params.put("reqLimit", "");

                // Acion de recherche
                params.put("typeReqGet", "BySingleEntry");

                for (int i = 1; i < tbl_rowLabel.length; i++) {
                    params.put("tbl_rowLabel[" + (i - 1) + "]", "" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]", "" + tbl_rowType[i]);
                    for (int j = 0; j < 1; j++) {
                        // Local column 3, sent at index 2, carries the question id, the same
                        // position as in the score request.
                        params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]", "" + ((i == 3) ? uniqIdQuestion : tbl_rowLabel[i]));
                    }
                }

                // Each local answer row is sent for insertion with check mode "ByTrialEntry"; a
                // missing value is sent as the text "null".
                int nbrData = Integer.parseInt("" + item.get("nbrData"));
                for (int l = 0; l < nbrData; l++) {
                    for (int s = 1; s < tbl_rowLabel.length; s++) {
                        params.put("tbl_rowValue_add[" + l + "][" + (s - 1) + "]", "" + item.get(tbl_rowLabel[s] + "_" + l));
                    }
                    params.put("typeReqAdd[" + l + "]", "insert");
                    params.put("typeReqCheck[" + l + "]", "ByTrialEntry");
                }
                return params;
            }
        };

        // Disable caching
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Displays users final score to him in a dialog box
     */
    private void showScoreSummary(final Context context, final Activity activity) {
        // Grade out of ten: 3 correct answers give 3 × 10 / 4 = 7.5.
        double t_score = (double) getUserScore() * 10.0 / (double) mNoOfQuestionsToLoad;

        final int userScore_INT = getUserScore();
        final int EXOS_PLAY_NBR_QUESTION = mNoOfQuestionsToLoad;

        LayoutInflater inflater = LayoutInflater.from(context);
        final View alertLayout = inflater.inflate(R.layout.final_score_layout, null);

        Typeface typeface;

        // Images Along Audio
        ImageView scoreView = (ImageView) alertLayout.findViewById(R.id.imgScoreView);
        int notePos = 0;
        String MediaName = "lose";
        // Bands map the grade to an image and a sound: below 5 plays "lose", 5 and above "win".
        // With four questions, 0 gives note_0, 2.5 note_2, 5.0 note_5, 7.5 note_7 and 10 note_10.
        if (t_score < 1.0) {
            notePos = 0;
            MediaName = "lose";
        } else if (t_score < 3.0) {
            notePos = 2;
            MediaName = "lose";
        } else if (t_score < 5.0) {
            notePos = 4;
            MediaName = "lose";
        } else if (t_score < 6.0) {
            notePos = 5;
            MediaName = "win";
        } else if (t_score < 8.0) {
            notePos = 7;
            MediaName = "win";
        } else if (t_score < 10.0) {
            notePos = 9;
            MediaName = "win";
        } else {
            notePos = 10;
            MediaName = "win";
        }
        // The drawable is resolved by the name "note_<n>" at run time.
        scoreView.setImageResource(context.getResources().getIdentifier("note_" + notePos, "drawable", context.getPackageName()));

        // Apply the newly created Typeface to the TextView
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/coprgtb.ttf");
        TextView title_final_score_text = (TextView) alertLayout.findViewById(R.id.final_score_title_text_id);
        title_final_score_text.setTypeface(typeface);

        // This local player is separate from the mediaPlayer field and releases itself when
        // playback completes.
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, context.getResources().getIdentifier(MediaName, "raw", context.getPackageName()));
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();

        TextView final_score_text = (TextView) alertLayout.findViewById(R.id.final_score_text_id);
        // The string resource is formatted with the correct count and the question total, e.g. 3
        // and 4.
        String input = context.getString(R.string.final_score_text, userScore_INT, EXOS_PLAY_NBR_QUESTION);
        final_score_text.setText(input);
        // Apply the newly created Typeface to the TextView
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/rothenbg.ttf");
        final_score_text.setTypeface(typeface);

        TextView grade_summary_text = (TextView) alertLayout.findViewById(R.id.grade_summary_text_id);

        FinalScoreDialogFragment.setGradeSummaryText(context, activity, grade_summary_text, userScore_INT, EXOS_PLAY_NBR_QUESTION, false);

        Button replayButton = (Button) alertLayout.findViewById(R.id.retake_button_id);
        replayButton.setText("Fermer");
        // The replay button is hidden, so quitting is the only action the layout offers.
        replayButton.setVisibility(View.GONE);
        replayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        Button quitButton = (Button) alertLayout.findViewById(R.id.quit_button_id);
        quitButton.setText("Retour");
        quitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns to ExosPlayListeActivity and finishes this activity.
                Intent myIntent = new Intent(activity, ExosPlayListeActivity.class);
                context.startActivity(myIntent);
                activity.finish();
            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(alertLayout);
        AlertDialog dialog = alert.create();
        dialog.show();
        Button bt = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // On save
        tbl_rowItemValue_exosPlay[2] = "" + t_score;
        // Column 2 of the play record receives the grade as text, e.g. "7.5"; the record is
        // updated locally by single entry on index 0, read back as one row and sent to the server
        // with action "update".
        SavItemsController.savItems_2(context, activity, "" + dataBaseName_exosPlay, dataBaseVersion_exosPlay, "" + tblName_exosPlay, tbl_rowItemLabel_exosPlay, tbl_rowItemValue_exosPlay, "BySingleEntry", 0, 0, "update", false);
        // Reads back the latest play row with the quad-entry lookup on indices 2, 3, 4 and 6,
        // limited to one row.
        HashMap<String, String> item_exosPlay = ExosPlayListeActivity.getListeExosPlay(context, activity, tbl_rowItemValue_exosPlay, "ByQuardEntry", 0, 0, 2, 3, 4, 6, "", "ORDER BY " + tbl_rowItemLabel_exosPlay[0] + " DESC", "LIMIT 0, 1");

        // Send the result to the server
        try {
            // The result is sent only when online; exceptions are ignored, leaving the local save
            // in place.
            if (isNetworkConnected()) {
                GetListExosPlayOnLine(context, activity, item_exosPlay, dataBaseVersion_exosPlay, "" + dataBaseName_exosPlay, tbl_rowItemLabel_exosPlay, tbl_rowItemType_exosPlay, "" + tblName_exosPlay, "update");
            }
        } catch (Exception xp) {
        }
    }

    /**
     * Enregistre les données sur le Serveur
     */
    private void GetListExosPlayOnLine(final Context context, final Activity activity, final HashMap<String, String> item, final int dataBaseVersion, final String dataBaseName, final String[] tbl_rowLabel, final String[] tbl_rowType, final String tblName, final String action) {
        final ProgressDialog loading = ProgressDialog.show(context, "Patienter SVP...", "Importation ...", false, false);

        // Clearing the previous cache.
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_ADD_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed on every reply, and again below when the server flags an error.
                loading.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error_get = jObj.getBoolean("error_get");
                    String error_msg_get = jObj.getString("error_msg_get");
                    String error_msg_add = jObj.getString("error_msg_add");

                    // Checking for error node in json
                    if (!error_get) {
                        JSONArray item_ = jObj.getJSONArray("item");

                        for (int i = 0; i < item_.length(); i++) {
                            try {
                                JSONObject obj = item_.getJSONObject(i);

                                // Remplissage du tableau
                                for (int j = 1; j < tbl_rowLabel.length; j++) {
                                    // With "update", column 2 is skipped so the grade just
                                    // computed is not replaced by the server's value; column 0 is
                                    // never copied.
                                    if (action.equals("update") && j == 2)
                                        continue;
                                    tbl_rowItemValue_exosPlay[j] = "" + obj.getString(tbl_rowLabel[j]);
                                }

                                // Stores the merged record locally with check mode "ByTrialEntry"
                                // and index arguments 3, 5, 6 and 1.
                                SavItemsController.importeItem_2(context, activity, "" + dataBaseName, dataBaseVersion, tbl_rowLabel, tbl_rowItemValue_exosPlay, "" + tblName, "ByTrialEntry", 0, 0, 3, 5, 6, 1);
                            } catch (JSONException e) {
                                // JSON error
                            }
                        }
                    } else {
                        loading.dismiss();
                    }
                } catch (JSONException e) {
                    // JSON error
                }

                // Au demarrage
                if (!action.equals("update"))
                    init(context, activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // After the toast, only actions other than "update" call init and restart the
                // quiz; the summary's "update" leaves the score dialog on screen.
                Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();

                // Au demarrage
                if (!action.equals("update"))
                    init(context, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // "insert" uses single-entry index 4 and check mode "ByTrialEntry"; any other
                // action uses index 0 and "BySingleEntry".
                int singleEntryIndex = (action.equals("insert")) ? 4 : 0;
                String typeReqCheck = (action.equals("insert")) ? "ByTrialEntry" : "BySingleEntry";

                Map<String, String> params = new HashMap<String, String>();
                params.put("bddType", "1");

                params.put("tblName", "" + tblName);
                params.put("idOffLineIndex", "0");
                params.put("idOnLineIndex", "0");
                params.put("labelIndex", "5");
                params.put("idParentIndex", "5");
                params.put("singleEntryIndex", "" + singleEntryIndex);
                params.put("dualEntryIndex", "5");

                params.put("reqGroup", "");
                params.put("reqOrder", "ORDER BY " + tbl_rowLabel[1] + " DESC");

                params.put("reqLimit", "");

                // Acion de recherche
                params.put("typeReqGet", "BySingleEntry");

                for (int i = 1; i < tbl_rowLabel.length; i++) {
                    params.put("tbl_rowLabel[" + (i - 1) + "]", "" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]", "" + tbl_rowType[i]);
                    for (int j = 0; j < 1; j++) {
                        // Search values are the play record's current columns 1 and up, not labels
                        // as in the other two requests.
                        params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]", "" + tbl_rowItemValue_exosPlay[i]);
                    }
                }

                // Each row read back is sent with the given action as typeReqAdd.
                int nbrData = Integer.parseInt("" + item.get("nbrData"));
                for (int l = 0; l < nbrData; l++) {
                    for (int s = 1; s < tbl_rowLabel.length; s++) {
                        params.put("tbl_rowValue_add[" + l + "][" + (s - 1) + "]", "" + item.get(tbl_rowLabel[s] + "_" + l));
                    }
                    params.put("typeReqAdd[" + l + "]", action);
                    params.put("typeReqCheck[" + l + "]", typeReqCheck);
                }
                return params;
            }
        };

        // Disable caching
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Grid taps arrive here and are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Get true if there's an active network and a ping succeeds; otherwise shows a toast
     */
    public boolean isNetworkConnected() {
        // Returns true only when the active network reports connected and one ping to PING_HOST
        // exits with 0; the method waits for ping to finish, and an IO error or interrupt leaves
        // the result false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        boolean hasNetwork = ni != null && ni.isConnected();
        Process process = null;
        try {
            process = java.lang.Runtime.getRuntime().exec(
                    "/system/bin/ping -c 1 " + AppConfig.PING_HOST);
            int exitValue = process.waitFor();
            if (hasNetwork && exitValue == 0) {
                isConnected = true;
            }
        } catch (IOException | InterruptedException e) {
        } finally {
            // Ends the process and closes its streams.
            if (process != null) process.destroy();
        }

        // Every false result shows the bad-network toast, so each offline check by a caller shows
        // it.
        if (!isConnected)
            Toast.makeText(this, getString(R.string.bad_network_toast_text), Toast.LENGTH_LONG).show();

        return isConnected;
    }

    private void scrollToView(View view) {
        // Takes the view's hit rectangle, which is relative to its parent, and asks the scroll
        // view to bring that area on screen without an immediate jump.
        Rect vR = new Rect();
        view.getHitRect(vR);
        mScrollableContentView.requestChildRectangleOnScreen((ViewGroup) view.getParent(), vR, false);
    }

    /**
     * Increments the user's score.
     */
    private void advanceUserScore() {
        // Increament Score
        String scoreText = (getUserScore() + 1) + "/" + mNoOfQuestionsToLoad;
        // Example: "2/4" becomes "3/4"; the score has no store other than this text.
        mTotalScoreTextView.setText(scoreText);
    }

    /**
     * Scrolls to the grid cell of the current question.
     */
    private void revealAnswers() {
        // getChildAt counts only the grid's current child views, using mCurrentQuestionIndex as
        // the position.
        scrollToView(gridView.getChildAt(mCurrentQuestionIndex));
    }

    /**
     * Gets the user's current score.
     *
     * @return the user score
     */
    private int getUserScore() {
        String score = mTotalScoreTextView.getText().toString();
        // Example: "3/4" gives "3", then 3; text without "/" would make substring throw.
        String userScore = score.substring(0, score.indexOf("/"));
        return Integer.parseInt(userScore);
    }

    /**
     * Disables the submit button and keeps the hint button enabled.
     */
    private void disableHintButtonComponents() {
        // Submit is disabled while the hint button stays usable.
        mSubmitButtonView.setEnabled(false);
        mShowHintButtonView.setEnabled(true);
        // hint button state
        mHintButtonState = false;
    }

    /**
     * Enables the hint button components.
     */
    private void enableHintButtonComponents() {
        // Both buttons are enabled once the question has been scored.
        mSubmitButtonView.setEnabled(true);
        mShowHintButtonView.setEnabled(true);
        mHintButtonState = true;
    }
}
