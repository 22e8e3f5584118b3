/*
 * Runs a quiz for one stored play. It reads the play row from local SQLite tables, syncs play,
 * question, option and score rows with a server through Volley, and then shows the questions one
 * at a time with radio, checkbox or free-text answers. Control passes down a callback chain:
 * onStart, GetListExosPlayOnLine, init, GetListQuestionOnLine, gotoInit, loadNextQuestion,
 * GetListOptionLine, gotoNextQuestion, GetListScoreOnline, getSelectedAnswerListe, then
 * onSubmitButtonClicked. When the network fails or is offline, each step continues from local
 * data. The running score is kept only in the score TextView's "n/N" text.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.LevelListDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;
import com.telratro.magoesyllabaire.fragment.FinalScoreDialogFragment;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for option check changes, for the three buttons and for the final-score
 * dialog callbacks, so every option view and button routes back into this activity's shared
 * fields.
 */
public class QuizOldActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, FinalScoreDialogFragment.FinalScoreDialogListener {
    private static final String TAG = QuizActivity.class.getSimpleName();
    /**
     * Bundle keys under which getOptionContainerProperties reports how many option views the
     * container already holds and of which widget type, so initializeOptions can decide between
     * reusing views and rebuilding them.
     */
    private static final String EXISTING_CHILD_COUNT_INT_KEY = "ExistingChildCount";
    private static final String EXISTING_CHILD_TYPE_STR_KEY = "ExistingChildType";
    private enum QuizActivityState {
        ACTIVE, INACTIVE
    }
    private TextView mQuestionNumberTextView;
    private TextView mTotalScoreTextView;
    private TextView mQuestionTextView;
    private TextView mHintTextView;
    private Button mSubmitButtonView;
    private Button mShowHintButtonView;
    private ImageButton mImageRedirectButtonView;
    private LinearLayout mOptionContainerView;
    private ScrollView mScrollableContentView;
    private LinearLayout mHintContentView;
    private ImageView mHintImageView;

    /**
     * Zero-based resource index of the shown question, parsed from the question's order column.
     * Resource names add one to it, so index 0 reads key_1_array and hint_1_array.
     */
    private int mCurrentQuestionIndex;
    /**
     * Resource index set by prefetchNextHintImage while more questions remain, and reset to 0 once
     * the last question is shown.
     */
    private int mFutureQuestionIndex;
    /**
     * Question total for this play. It starts from the intent extra, is replaced by column 4 of
     * the stored play row, or by 0 when no row is found. It is the N in the "n/N" labels and the
     * divisor of the final mark.
     */
    private int mNoOfQuestionsToLoad;
    private int mTotalNumberOfQuestions;

    /**
     * One order value per loaded question, in the order the local query returned the rows.
     * loadNextQuestion parses the entry of the upcoming question into mCurrentQuestionIndex.
     */
    private String[] mQuestionIndexOrderArray;
    /**
     * Semicolon-joined random permutation of option indexes for the shown question, e.g. "2;0;1".
     * Screen position i shows mOptionArray at the i-th number, and revealAnswers splits the string
     * again to map buttons back to options.
     */
    private String mOptionIndexOrderStr;

    /**
     * Assigned only null in this class, so initializeHints falls through to decoding the hint
     * image from app resources.
     */
    private Bitmap mPrefetchedBitmap;
    /**
     * Hint image for the current question, shown by revealHintImage after a submit. It is reset to
     * null per question, so a question whose hint does not start with "res" leaves the image view
     * on its hidden placeholder.
     */
    private Bitmap mDownloadedBitmap;

    /**
     * Question texts (HTML) in load order; index mCurrentQuestionNo - 1 is the one on screen.
     */
    private String[] mQuestionArray;
    /**
     * Hint resource array of the shown question: entry 0 is an image path, and entry 2 is the name
     * of a raw sound resource.
     */
    private String[] mHintArray;
    /**
     * Option labels read from the local response table (response column 2). The array's length
     * picks free text (1) or buttons (more than 1).
     */
    private String[] mOptionArray;

    /**
     * Labels the user has chosen (button text, or the typed text for a textual question). Grading
     * compares them with mCurrentQuestionNo's keys by string equality.
     */
    private ArrayList<String> mSelectedAnswerList = new ArrayList<String>();
    /**
     * Expected answer labels from the key resource array. Its size picks the widget: more than one
     * key gives checkboxes, and exactly one gives radio buttons.
     */
    private ArrayList<String> mCorrectAnswerList = new ArrayList<String>();
    /**
     * Radio buttons currently checked for a single-answer question. manageVirtualRadioGroup uses
     * it to uncheck the others, because in landscape the buttons sit in table rows and not inside
     * a RadioGroup.
     */
    private ArrayList<RadioButton> mVirtualRadioGrpList;

    private boolean mHintButtonState;
    /**
     * Set once the hint sound has been played for the question. While it is set, submitting does
     * not scroll to the hint image.
     */
    private boolean mHintButtonPressed;

    /**
     * One-based number of the shown question. It is 0 before the first question and is incremented
     * at the start of gotoNextQuestion, so lookups for the shown question use mCurrentQuestionNo -
     * 1.
     */
    private int mCurrentQuestionNo = 0;

    /**
     * True when the shown question has exactly one stored option. That question is answered by
     * typing into mTextOptionView and is graded case-insensitively.
     */
    private boolean mIsTextualQuestion;
    private String mTextualUserInputStr;
    private EditText mTextOptionView;
    /**
     * Screen positions (1 to 4) of the chosen options in click order, joined with ';' when several
     * answers are allowed, e.g. "1;3". A single-answer question keeps only the last position.
     */
    private String mSelectedIndexOrderStr;

    private SQLiteHandler db;
    private SessionManager2 sessionManager2;
    /**
     * Details of the logged-in user, read from the local user table in onCreate; userId is the
     * fallback operator id.
     */
    String userId = "";
    String userName = "";
    String userSurname = "";
    String userEmail = "";
    /**
     * Unique id of the play being run. It comes from the intent, then from column 5 of the stored
     * play row, and it is the parent key that finds the play's questions (question column 3).
     */
    String uniqIddExosPlay = "0";
    String idExosPlayOnLine = "0";
    /**
     * Operator id from the intent, replaced by the user id when it is "0", then by column 6 of the
     * stored play row. It is the owner key in the question, option and score lookups.
     */
    String idOperateur_exosPlay = "0";
    /**
     * Unique id of the shown question (question column 5). It is the parent key that the option
     * and score lookups match in their column 3.
     */
    String uniqIdQuestion = "0";
    /**
     * Mark read from column 2 of the stored play row. showScoreSummary writes the new mark back
     * into that same column.
     */
    float note = 0;
    String dataBaseName_exosPlay = "db_app_play.db";
    int dataBaseVersion_exosPlay = 1;
    String tblName_exosPlay = "t_app_play";
    /**
     * Parallel label, type and value arrays for the play table, sized from AppConfig. The value
     * array first serves as the lookup row, then holds the full stored row that showScoreSummary
     * updates and uploads.
     */
    String[] tbl_rowItemLabel_exosPlay = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];
    String[] tbl_rowItemType_exosPlay = new String[AppConfig.EXOS_PLAY_TABLE_ROW_TYPE.length];
    String[] tbl_rowItemValue_exosPlay = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];
    HashMap<String, String> listeExosPlay = new HashMap<>();

    /**
     * Question table arrays. Column 0 is the local id, 1 the online id, 2 the text, 3 the play id,
     * 4 the order value, 5 the unique id and 6 the operator id, as read in gotoInit and init.
     */
    String[] tbl_rowLabel_question = new String[AppConfig.EXOS_QUESTION_TABLE_ROW_2.length];
    String dataBaseName_question = "db_app_question.db";
    int dataBaseVersion_question = 1;
    String tblName_question = "t_app_question";
    String[] tbl_rowItemValue_question = new String[tbl_rowLabel_question.length];
    String[] tblRowType_question = new String[AppConfig.EXOS_QUESTION_TABLE_ROW_TYPE.length];

    /**
     * Response table arrays. Column 2 holds the option label, column 3 the question's unique id
     * and column 7 the operator id, as filled in loadNextQuestion.
     */
    String[] tblRowType_reponse = AppConfig.EXOS_REPONSE_TABLE_ROW_TYPE;
    String tblName_reponse = "t_app_reponse";
    int dbVersion_reponse = 1;
    String dbName_reponse = "db_app_reponse.db";
    String[] tbl_rowLabel_reponse = AppConfig.EXOS_REPONSE_TABLE_ROW_2;
    String[] tbl_rowItemValue_reponse = new String[tbl_rowLabel_reponse.length];
    HashMap<String, String> listeExosQuestionReponse = new HashMap<>();

    /**
     * Score table arrays, built per question in gotoNextQuestion with the question's unique id in
     * column 3 and the operator id in column 7.
     */
    String dataBaseName_score = "db_app_score.db";
    int dataBaseVersion_score = 1;
    String tblName_score = "t_app_score";
    String[] tbl_rowItemLabel_score = new String[AppConfig.EXOS_SCORE_TABLE_ROW.length];
    String[] tbl_rowItemType_score = new String[AppConfig.EXOS_SCORE_TABLE_ROW_TYPE.length];
    String[] tbl_rowItemValue_score = new String[tbl_rowItemLabel_score.length];

    /**
     * The activity itself, kept as Context and Activity for the static helper and import calls and
     * for the anonymous listeners.
     */
    private Context context_this;
    private Activity activity_this;
    /**
     * Set in onCreate after the play row is read, and cleared when the first question is shown.
     * onStart therefore runs the sync-and-load chain until the quiz has started; while no question
     * has been found it runs again on each start.
     */
    private boolean mFirstTimeLaunch = false;
    private boolean onCreateInvoked = false;

    /**
     * Player for the latest hint or result sound. Each new sound releases the previous player
     * before creating the next one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Local id of the shown question (question column 0).
     */
    String idQuestion;

    /**
     * Binds the views, prepares TLS, checks the session and reads the play row to run. It builds
     * no questions itself; onStart starts the loading chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        mQuestionNumberTextView = (TextView) findViewById(R.id.question_no_id);
        mTotalScoreTextView = (TextView) findViewById(R.id.total_score_id);
        mQuestionTextView = (TextView) findViewById(R.id.question_text_id);
        mHintTextView = (TextView) findViewById(R.id.hint_text_box_id);
        mSubmitButtonView = (Button) findViewById(R.id.submit_button_id);
        mShowHintButtonView = (Button) findViewById(R.id.show_hint_button_id);
        mImageRedirectButtonView = (ImageButton) findViewById(R.id.image_redirect_button_id);
        mOptionContainerView = (LinearLayout) findViewById(R.id.option_container_area_id);
        mScrollableContentView = (ScrollView) findViewById(R.id.vscroll_content_area_id);
        mHintContentView = (LinearLayout) findViewById(R.id.hint_content_box_id);
        mHintImageView = (ImageView) findViewById(R.id.hint_image_id);

        context_this = this;
        activity_this = this;

        // Updates the security provider through Google Play services and builds a TLSv1.2 SSL
        // context before any Volley request. Each failure is only printed, and creation goes on
        // with the provider as it is.
        try {
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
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
        onCreateInvoked = true;

        // SqLite database handler
        db = new SQLiteHandler(context_this);
        // session manager2
        sessionManager2 = new SessionManager2(context_this);
        // Refreshes the session's login flag, which the check below reads.
        sessionManager2.checkLoggedIn();

        Bundle b = getIntent().getExtras();

        // The quiz runs only for a logged-in session opened with intent extras; otherwise the
        // login screen is opened and this one finishes.
        if(sessionManager2.IS_LOGGEDING && b != null){

            // User details map keyed by column names; userId later replaces an operator id of "0".
            HashMap<String, String> user = db.getUserDetails();
            userName = user.get("Nom");
            userSurname = user.get("Prenom");
            userEmail = user.get("E_Mail");
            userId = user.get("id");
            sessionManager2.setDroit(userEmail, "" + userId, "0", "0", "0", "0", "anneeUniv", "groupePedag");
            sessionManager2.checkDroit();

            // Play data is loaded on every creation, a restored one too: no quiz state is saved,
            // so a recreated screen replays the play from its first question.
            {
                // The extra's key is read from a string resource, and 1 is used when it is absent.
                // The stored play row overrides this value below.
                mNoOfQuestionsToLoad = b.containsKey(getString(R.string.total_question_opt_value))
                        ? b.getInt(getString(R.string.total_question_opt_value), 1) : 1;
                uniqIddExosPlay = b.containsKey("uniqIddExosPlay") ? b.getString("uniqIddExosPlay", "0") : "0";
                idExosPlayOnLine = b.containsKey("idExosPlayOnLine") ? b.getString("idExosPlayOnLine", "0") : "0";
                idOperateur_exosPlay = b.containsKey("idOperateur_exosPlay") ? b.getString("idOperateur_exosPlay", "0") : "0";
                note = 0;

                // An operator id of "0" means none was passed, so the logged-in user owns the
                // play.
                if (idOperateur_exosPlay.equalsIgnoreCase("0")) {
                    idOperateur_exosPlay = userId;
                }

                // Only value slot 5 is filled here: the unique id that the single-entry lookup
                // below matches. The other value slots stay as they are until a row is found.
                for (int i = 0; i < tbl_rowItemLabel_exosPlay.length; i++) {
                    tbl_rowItemLabel_exosPlay[i] = AppConfig.EXOS_PLAY_TABLE_ROW_2[i];
                    tbl_rowItemType_exosPlay[i] = AppConfig.EXOS_PLAY_TABLE_ROW_TYPE[i];
                    if (i == 5) {
                        tbl_rowItemValue_exosPlay[i] = uniqIddExosPlay;
                    }
                }

                // Reads the newest matching play row (column 0 descending, LIMIT 0, 1), so at most
                // one row comes back, under keys "<label>_0" plus "nbrData".
                listeExosPlay = ExosPlayListeActivity.getListeExosPlay(context_this,
                        activity_this, tbl_rowItemValue_exosPlay, "BySingleEntry", 0, 0, 0, 0, 5, 0, "",
                        "ORDER BY " + tbl_rowItemLabel_exosPlay[0] + " DESC",
                        "LIMIT 0, 1");

                // A found row supplies the mark, the question count, the operator id and the
                // unique id, and then the whole row is copied into the value array. For example, a
                // row whose column 4 is "10" makes the quiz ten questions long.
                if (Integer.parseInt("" + listeExosPlay.get("nbrData")) > 0) {
                    note = Float.parseFloat("" + listeExosPlay.get(tbl_rowItemLabel_exosPlay[2] + "_" + 0));
                    mNoOfQuestionsToLoad = Integer.parseInt("" + listeExosPlay.get(tbl_rowItemLabel_exosPlay[4] + "_" + 0));
                    idOperateur_exosPlay = "" + listeExosPlay.get(tbl_rowItemLabel_exosPlay[6] + "_" + 0);
                    uniqIddExosPlay = "" + listeExosPlay.get(tbl_rowItemLabel_exosPlay[5] + "_" + 0);
                    for (int i = 0; i < tbl_rowItemLabel_exosPlay.length; i++) {
                        tbl_rowItemValue_exosPlay[i] = "" + listeExosPlay.get(tbl_rowItemLabel_exosPlay[i] + "_" + 0);
                    }
                } else {
                    // With no row there is nothing to play. A count of 0 and a unique id of "0"
                    // make the later question lookups come back empty.
                    mNoOfQuestionsToLoad = 0;
                    uniqIddExosPlay = "0";
                    Toast.makeText(context_this, "Erreur! Elément non trouvé!", Toast.LENGTH_LONG).show();
                }


                mTotalNumberOfQuestions = mNoOfQuestionsToLoad;

                mFirstTimeLaunch = true;
            }

            // Must exist before gotoNextQuestion clears it on the first question.
            mVirtualRadioGrpList = new ArrayList<RadioButton>();
            setClickListenersOnButtons();

        }else{
            // Without a login or extras, the user is sent to log in and this screen closes, so
            // onStart finds mFirstTimeLaunch false and loads nothing.
            startActivity(new Intent(context_this, LoginActivity.class));
            finish();
        }

    }

    /**
     * Starts loading while mFirstTimeLaunch is set. Online, the local play row is pushed and
     * refreshed from the server, and init runs from the response callback. Offline, init runs at
     * once on local data.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(mFirstTimeLaunch){
            if(isNetworkConnected()){
                GetListExosPlayOnLine(context_this, activity_this, listeExosPlay, dataBaseVersion_exosPlay, "" + dataBaseName_exosPlay,
                        tbl_rowItemLabel_exosPlay, tbl_rowItemType_exosPlay, "" + tblName_exosPlay, "insert");
            }else{
                init();
            }
        }
    }

    /**
     * Pushes local play rows to the server and imports the rows it returns. item is a local query
     * map with "nbrData" and "<label>_<i>" keys. action is "insert" on start, which continues to
     * init, and "update" after the final score, which ends the chain.
     */
    private void GetListExosPlayOnLine(
            final Context context,
            final Activity activity,
            final HashMap<String, String> item,
            final int dataBaseVersion,
            final String dataBaseName,
            final String[] tbl_rowLabel,
            final String[] tbl_rowType,
            final String tblName,
            final String action
    ) {
        // A non-cancelable dialog blocks the screen until the response or the error callback
        // dismisses it.
        final ProgressDialog loading = ProgressDialog.show(context,"Patienter SVP...","Importation ...",false,false);
        // Clearing the shared cache, together with setShouldCache(false) below, makes the POST
        // reach the server each time.
        AppController.getInstance().getRequestQueue().getCache().clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        try {
                            JSONObject r = new JSONObject(response);

                            // getBoolean and getString throw when a key is missing, which lands in
                            // the outer catch with a generic toast, and init still runs after it.
                            Boolean error_get = r.getBoolean("error_get");
                            String error_msg_get = r.getString("error_msg_get");
                            String error_msg_add = r.getString("error_msg_add");

                            if (error_get) {
                                loading.dismiss();
                                Toast.makeText(context, error_msg_get, Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray array = r.getJSONArray("item");
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JSONObject object = array.getJSONObject(i);
                                        // Server columns 1 and up are written into the shared play
                                        // value array, and column 0 keeps the local id. On
                                        // "update", column 2 is skipped so that the mark just
                                        // saved locally is kept.
                                        for (int j = 1; j < tbl_rowLabel.length; j++) {
                                            if (action.equals("update") && j == 2) continue;
                                            tbl_rowItemValue_exosPlay[j] = "" + object.getString("" + tbl_rowLabel[j]);
                                        }

                                        // Stores the refreshed row in the local play table; a JSON
                                        // error on one row skips only that row.
                                        SavItemsController.importeItem_2(context, activity, "" + dataBaseName, dataBaseVersion, tbl_rowLabel,
                                                tbl_rowItemValue_exosPlay, "" + tblName,
                                                "ByTrialEntry",  0, 0,
                                                3, 5, 6,
                                                1);
                                    } catch (JSONException e) {
                                        Toast.makeText(context, "Erreur: " , Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            // Only the final upload shows the server's add message.
                            if(action.equals("update")) Toast.makeText(context, error_msg_add, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            Toast.makeText(context, "Erreur de récupératoon!", Toast.LENGTH_LONG).show();
                        }
                        // On start, init runs after both a good and a failed response, so the quiz
                        // always continues from the local data. The final "update" ends here.
                        if (!action.equals("update")) init();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(context,"Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                        // A connection error on start still moves on to init with what is stored
                        // locally.
                        if (!action.equals("update")) init();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, after this method
                // returns, so the field values read here are those at send time. "insert" sends
                // entry index 4 with a "ByTrialEntry" check, and any other action sends 0 with
                // "BySingleEntry".
                int singleEntryIndex = 0;
                if(action.equals("insert")){
                    singleEntryIndex = 4;
                }
                String reqGet = "BySingleEntry";
                if(action.equals("insert")){
                    reqGet = "ByTrialEntry";
                }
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
                params.put("typeReqGet", "BySingleEntry");

                // Column 0 (the local id) is not sent, so server indexes are shifted by one:
                // tbl_rowLabel[1] goes out as "tbl_rowLabel[0]".
                for(int i = 1; i < tbl_rowLabel.length; i++){
                    params.put("tbl_rowLabel[" + (i - 1) + "]","" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]","" + tbl_rowType[i]);
                    // The search row is the current play value array, so after a successful read
                    // in onCreate it carries the stored row's values.
                    for(int j = 0; j < 1; j++) params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]","" + tbl_rowItemValue_exosPlay[i]);
                }

                // One add row per local row. With nbrData "1", keys tbl_rowValue_add[0][0..] carry
                // columns 1 and up, and typeReqAdd[0] carries the action.
                int len = Integer.parseInt("" + item.get("nbrData"));
                for(int i = 0; i < len; i++){
                    for(int j = 1; j < tbl_rowLabel.length; j++){
                        params.put("tbl_rowValue_add[" + i + "][" + (j - 1) + "]","" + item.get( tbl_rowLabel[j] + "_" + i));
                    }
                    params.put("typeReqAdd[" + i + "]",action);
                    params.put("typeReqCheck[" + i + "]",reqGet);
                }
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        // Queued on the app-wide Volley queue under a shared tag.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    @Override
    protected void onStop() {
        super.onStop();
        onCreateInvoked = false;
    }

    /**
     * Builds the question lookup row with the play's unique id in column 3 and the operator id in
     * column 6; the other slots carry their own label. The result is then synced or read directly.
     */
    private void init(){
        for (int i = 0; i < tbl_rowLabel_question.length; i++) {
            tbl_rowLabel_question[i] = AppConfig.EXOS_QUESTION_TABLE_ROW_2[i];
            tblRowType_question[i] = AppConfig.EXOS_QUESTION_TABLE_ROW_TYPE[i];
            if (i == 3) {
                tbl_rowItemValue_question[i] = uniqIddExosPlay;
            }else if (i == 6) {
                tbl_rowItemValue_question[i] = idOperateur_exosPlay;
            } else {
                tbl_rowItemValue_question[i] = tbl_rowLabel_question[i];
            }
        }

        if(isNetworkConnected()){
            // Online, the local questions are read first so they can be sent as add rows, and the
            // server's answer is imported before gotoInit reads the table again.
            HashMap<String, String> listeExosPlay_question = ExosPlayListeActivity.getListeExosPlay_question(context_this,
                    activity_this, tbl_rowItemValue_question, "ByDualEntry", 0, 0,
                    0, 0, 3, 6, "",
                    "ORDER BY " + tbl_rowLabel_question[0] + " DESC",
                    "");
            GetListQuestionOnLine(context_this, activity_this, listeExosPlay_question, dataBaseVersion_question, "" + dataBaseName_question,
                    tbl_rowLabel_question, tblRowType_question, "" + tblName_question);
        }else{
            gotoInit();
        }
    }

    /**
     * Reads every question of this play and operator from the local table into parallel arrays. It
     * then either hands over to the image quiz or shows the first question. It runs after the
     * sync, whatever its outcome, or directly when offline.
     */
    private void gotoInit(){
        HashMap<String, String> listeExosPlay_question = ExosPlayListeActivity.getListeExosPlay_question(context_this,
                activity_this, tbl_rowItemValue_question, "ByDualEntry", 0, 0,
                0, 0, 3, 6, "",
                "",
                "");
        ArrayList<String> questionIndexOrderList = new ArrayList<>();
        ArrayList<String> questionList = new ArrayList<>();
        ArrayList<String> questionIdList = new ArrayList<>();
        ArrayList<String> questionUniqIdList = new ArrayList<>();
        ArrayList<String> questionIdOnlineList = new ArrayList<>();
        int len = Integer.parseInt("" + listeExosPlay_question.get("nbrData"));
        // The intent is filled in the same loop as the arrays, with extras "question_<label>_<i>"
        // for every column of every row plus "nbrQuestion", but it is only started in the ".mp3"
        // case.
        Intent intent = new Intent(context_this, QuizImgOldActivity.class);
        for(int i = 0; i < len; i++){
            questionIdList.add("" + listeExosPlay_question.get(tbl_rowLabel_question[0] + "_" + i));
            questionUniqIdList.add("" + listeExosPlay_question.get(tbl_rowLabel_question[5] + "_" + i));
            questionIdOnlineList.add("" + listeExosPlay_question.get(tbl_rowLabel_question[1] + "_" + i));
            questionList.add("" + listeExosPlay_question.get(tbl_rowLabel_question[2] + "_" + i));
            questionIndexOrderList.add("" + listeExosPlay_question.get(tbl_rowLabel_question[4] + "_" + i));
            for(int j = 0; j < tbl_rowLabel_question.length; j++) intent.putExtra("question_" + tbl_rowLabel_question[j] + "_" + i, "" + listeExosPlay_question.get(tbl_rowLabel_question[j] + "_" + i));
        }
        intent.putExtra("nbrQuestion", len);
        mQuestionIndexOrderArray = new String[questionIndexOrderList.size()];
        mQuestionIndexOrderArray = questionIndexOrderList.toArray(mQuestionIndexOrderArray);
        mQuestionArray = new String[questionList.size()];
        mQuestionArray = questionList.toArray(mQuestionArray);
        mQuestionIdArray = new String[questionIdList.size()];
        mQuestionIdArray = questionIdList.toArray(mQuestionIdArray);
        mQuestionUniqIdArray = new String[questionUniqIdList.size()];
        mQuestionUniqIdArray = questionUniqIdList.toArray(mQuestionUniqIdArray);
        mQuestionIdOnlineArray = new String[questionIdOnlineList.size()];
        mQuestionIdOnlineArray = questionIdOnlineList.toArray(mQuestionIdOnlineArray);
        // With no questions nothing is shown and mFirstTimeLaunch stays set. On first launch
        // mCurrentQuestionNo is 0, so index 0 is checked.
        if(mQuestionArray.length > mCurrentQuestionNo){
            // A first question whose text ends in ".mp3" sends the whole play, with its row passed
            // as "play_<label>" extras, to QuizImgOldActivity, and this screen closes.
            if(mQuestionArray[mCurrentQuestionNo].endsWith(".mp3")){
                for(int i = 0; i < tbl_rowItemLabel_exosPlay.length; i++) intent.putExtra("play_" + tbl_rowItemLabel_exosPlay[i], tbl_rowItemValue_exosPlay[i]);
                startActivity(intent);
                finish();
            }else{
                // The score label must read "0/N" before any grading, because getUserScore parses
                // the text in front of "/".
                mTotalScoreTextView.setText("0/" + mNoOfQuestionsToLoad);
                loadNextQuestion();
                mFirstTimeLaunch = false;
            }
        }
    }

    private String[] mQuestionUniqIdArray;
    private String[] mQuestionIdOnlineArray;
    private String[] mQuestionIdArray;

    // Builds a ";"-separated list of distinct random indexes below total.
    private String randomize(int total, int nbrTosend){

        StringBuilder result = new StringBuilder();
        Random generator = new Random();

        // Rejection loop: a value already drawn undoes the step, so the loop finishes only while
        // nbrTosend is at most total, as with the (n, n) calls here. For example, total 3 can
        // yield "2;0;1".
        for (int i = 0; i < nbrTosend; i++) {

            int nombreAleatoire = generator.nextInt(total);
            // On the first pass, the empty result splits into one empty string, which matches no
            // number. Whole entries are compared, so "1" is not taken as present in "12".
            List<String> drawnValues = Arrays.asList(result.toString().split(";"));

            if(drawnValues.contains(String.valueOf(nombreAleatoire))){
                i--; // La valeur aléatoire est déjà présente dans le résultat. Je décrémente donc pour que la boucle recommence.
            }
            else{
                result.append(nombreAleatoire); // Ajoute le nombre au résultat.
                if((i+1) < nbrTosend){
                    result.append(";");
                }
            }

        }

        return result.toString();
    }

    /**
     * Prepares the upcoming question's option data, then hands on to gotoNextQuestion, through the
     * server sync when online. mCurrentQuestionNo is not yet incremented here, so entry
     * mCurrentQuestionNo is the upcoming question: 0 for the first one.
     */
    private void loadNextQuestion() {
        mCurrentQuestionIndex = Integer.parseInt(mQuestionIndexOrderArray[mCurrentQuestionNo]);
        idQuestion = mQuestionIdArray[mCurrentQuestionNo];
        uniqIdQuestion = mQuestionUniqIdArray[mCurrentQuestionNo];

        // Response lookup row: column 3 holds the question's unique id, column 7 the operator id,
        // and the other slots their own label.
        for (int i = 0; i < tbl_rowLabel_reponse.length; i++) {
            if (i == 3) {
                tbl_rowItemValue_reponse[i] = uniqIdQuestion;
            }else if (i == 7) {
                tbl_rowItemValue_reponse[i] = idOperateur_exosPlay;
            } else {
                tbl_rowItemValue_reponse[i] = tbl_rowLabel_reponse[i];
            }
        }
        // The local options are read first so they can be sent as add rows in GetListOptionLine.
        listeExosQuestionReponse = ExosPlayListeActivity.getListeReponseQuestion(context_this,
                activity_this, tbl_rowItemValue_reponse, "ByDualEntry", 0, 0,
                0, 0, 3, 7, "",
                "",
                "");
        if(isNetworkConnected()){
            GetListOptionLine(context_this, activity_this, listeExosQuestionReponse, dbVersion_reponse, "" + dbName_reponse,
                    tbl_rowLabel_reponse, tblRowType_reponse, "" + tblName_reponse);
        }else{
            gotoNextQuestion();
        }

    }

    /**
     * Shows the question that loadNextQuestion prepared. The order of calls matters: the number is
     * incremented first because initializeQuestion reads index mCurrentQuestionNo - 1, and the
     * keys are loaded before the options because their count picks the widget type.
     */
    private void gotoNextQuestion() {
        mCurrentQuestionNo++;
        mQuestionNumberTextView.setText(mCurrentQuestionNo + "/" + mNoOfQuestionsToLoad);
        try{
            initializeQuestion();
            initializeHints();
            initializeKeys();
            // Buttons of the previous question are dropped from the virtual group before new
            // option views are built or relabeled.
            mVirtualRadioGrpList.clear();
            initializeOptions();

            // Resets the selection after the options are built; initializeOptions performs the
            // same reset just before this.
            if (mSelectedAnswerList == null) mSelectedAnswerList = new ArrayList<>();
            else if (mSelectedAnswerList.size() > 0) mSelectedAnswerList.clear();

            mSelectedIndexOrderStr = "";

            disableHintButtonComponents();
            mHintButtonPressed = false;

            mHintImageView.setImageResource(R.drawable.hidden_image);
            // Prefetch runs only while more questions remain. On the last one the future index is
            // set to 0.
            if (mCurrentQuestionNo < mNoOfQuestionsToLoad) prefetchNextHintImage();
            else mFutureQuestionIndex = 0;

            // Score lookup row for the shown question: column 3 holds the question's unique id and
            // column 7 the operator id.
            for (int i = 0; i < tbl_rowItemLabel_score.length; i++) {
                tbl_rowItemLabel_score[i] = AppConfig.EXOS_SCORE_TABLE_ROW[i];
                tbl_rowItemType_score[i] = AppConfig.EXOS_SCORE_TABLE_ROW_TYPE[i];
                if (i == 3) tbl_rowItemValue_score[i] = "" + uniqIdQuestion;
                else if (i == 7) tbl_rowItemValue_score[i] = "" + idOperateur_exosPlay;
                else tbl_rowItemValue_score[i] = "" + tbl_rowItemLabel_score[i];
            }
            // Online, local scores are pushed and refreshed first. Either way,
            // getSelectedAnswerListe then restores any stored answers.
            if (isNetworkConnected()) {
                HashMap<String, String> scoreOffLine = ExosPlayListeActivity.getScoreOffLine(context_this,
                        activity_this, tbl_rowItemValue_score, "ByDualEntry", 0, 0,
                        0, 0, 3, 7, "",
                        "ORDER BY " + tbl_rowItemLabel_score[0] + " DESC",
                        "");
                GetListScoreOnline(context_this, activity_this, scoreOffLine, dataBaseVersion_score, "" + dataBaseName_score,
                        tbl_rowItemLabel_score, tbl_rowItemType_score, "" + tblName_score);
            } else {
                getSelectedAnswerListe();
            }
        }catch (Exception err){
            Toast.makeText(getApplicationContext(), "" + err.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when an active network reports connected. It is checked afresh at each step, so a
     * drop during the quiz switches the next step to the local path.
     */
    public boolean isNetworkConnected(){
        NetworkInfo nInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return nInfo != null && nInfo.isConnected();
    }

    /**
     * Loads answers stored for the shown question and then runs the submit logic once. With stored
     * answers and the submit text showing, they are graded at once. With none on a choice
     * question, the button switches to the next-question text.
     */
    private void getSelectedAnswerListe() {
        HashMap<String, String> scoreOffLine = ExosPlayListeActivity.getScoreOffLine(context_this,
                activity_this, tbl_rowItemValue_score, "BySingleEntry", 0, 0,
                0, 0, 3, 0, "",
                "",
                "");
        // Each stored score row adds the value under the response table's column-2 label to the
        // selection list.
        int len = Integer.parseInt("" + scoreOffLine.get("nbrData"));
        for (int i = 0; i < len; i++) {
            mSelectedAnswerList.add("" + scoreOffLine.get(tbl_rowLabel_reponse[2] + "_" + i));
        }

        onSubmitButtonClicked();
    }

    /**
     * Pushes the local options of the shown question and imports the server's. gotoNextQuestion
     * follows after a good response, a failed parse or a connection error.
     */
    private void GetListOptionLine(
            final Context context,
            final Activity activity,
            final HashMap<String, String> item,
            final int dataBaseVersion,
            final String dataBaseName,
            final String[] tbl_rowLabel,
            final String[] tbl_rowType,
            final String tblName
    ) {
        final ProgressDialog loading = ProgressDialog.show(context,"Patienter SVP...","Importation ...",false,false);
        AppController.getInstance().getRequestQueue().getCache().clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        try {
                            JSONObject r = new JSONObject(response);

                            Boolean error_get = r.getBoolean("error_get");
                            String error_msg_get = r.getString("error_msg_get");
                            String error_msg_add = r.getString("error_msg_add");

                            if (error_get) {
                                loading.dismiss();
                                Toast.makeText(context, error_msg_get, Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray array = r.getJSONArray("item");
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JSONObject object = array.getJSONObject(i);
                                        // A fresh row array per returned item, with column 0 set
                                        // to "0" for the local id, so imported rows share no
                                        // values.
                                        String[] tblRowValue = new String[tbl_rowLabel.length];
                                        tblRowValue[0] = "0";
                                        for(int j = 1; j < tbl_rowLabel.length; j++){
                                            tblRowValue[j] = "" + object.getString("" + tbl_rowLabel[j]);
                                        }

                                        SavItemsController.importeItem_2(context, activity,  "" + dataBaseName, dataBaseVersion, tbl_rowLabel,
                                                tblRowValue, "" + tblName,
                                                "ByTrialEntry",  0, 0,
                                                2, 3, 6,
                                                0);
                                    } catch (JSONException e) {
                                        Toast.makeText(context, "Erreur: " , Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, "Erreur de récupératoon!", Toast.LENGTH_LONG).show();
                        }
                        gotoNextQuestion();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(context,"Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                        gotoNextQuestion();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("bddType", "1");
                params.put("tblName", "" + tblName);
                params.put("idOffLineIndex", "0");
                params.put("idOnLineIndex", "0");
                params.put("labelIndex", "1");
                params.put("idParentIndex", "5");
                params.put("singleEntryIndex", "2");
                params.put("dualEntryIndex", "1");
                params.put("reqGroup", "");
                params.put("reqOrder", "ORDER BY " + tbl_rowLabel[1] + " DESC");
                params.put("reqLimit", "");
                params.put("typeReqGet", "BySingleEntry");

                for(int i = 1; i < tbl_rowLabel.length; i++){
                    params.put("tbl_rowLabel[" + (i - 1) + "]","" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]","" + tbl_rowType[i]);
                    for(int j = 0; j < 1; j++){
                        // Only search column 3 carries a value (the question's unique id); the
                        // other columns carry their own label.
                        if(i == 3){
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]","" + uniqIdQuestion);
                        }else {
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]","" + tbl_rowLabel[i]);
                        }
                    }
                }

                // Local options become add rows with an "insert" request and a "ByTrialEntry"
                // check each.
                int len = Integer.parseInt("" + item.get("nbrData"));
                for(int i = 0; i < len; i++){
                    for(int j = 1; j < tbl_rowLabel.length; j++){
                        params.put("tbl_rowValue_add[" + i + "][" + (j - 1) + "]","" + item.get( tbl_rowLabel[j] + "_" + i));
                    }
                    params.put("typeReqAdd[" + i + "]","insert");
                    params.put("typeReqCheck[" + i + "]","ByTrialEntry");
                }
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    /**
     * Renders the question as HTML, with the legacy flag on API 24 and up and the older overload
     * below that.
     */
    private void initializeQuestion() {
        String question = mQuestionArray[mCurrentQuestionNo - 1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // for 24 api and more
            mQuestionTextView.setText(Html.fromHtml(question, Html.FROM_HTML_MODE_LEGACY));
        } else {
            // or for older api
            mQuestionTextView.setText(Html.fromHtml(question));
        }

    }

    /**
     * Pushes this play's local questions and imports the server's, matching on the play's unique
     * id (search column 3) and the operator id (search column 6). gotoInit follows on every
     * outcome.
     */
    private void GetListQuestionOnLine(
            final Context context,
            final Activity activity,
            final HashMap<String, String> item,
            final int dataBaseVersion,
            final String dataBaseName,
            final String[] tbl_rowLabel,
            final String[] tbl_rowType,
            final String tblName
    ) {
        final ProgressDialog loading = ProgressDialog.show(context,"Patienter SVP...","Importation ...",false,false);
        AppController.getInstance().getRequestQueue().getCache().clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        try {
                            JSONObject r = new JSONObject(response);

                            Boolean error_get = r.getBoolean("error_get");
                            String error_msg_get = r.getString("error_msg_get");
                            String error_msg_add = r.getString("error_msg_add");

                            if (error_get) {
                                loading.dismiss();
                                Toast.makeText(context, error_msg_get, Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray array = r.getJSONArray("item");
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JSONObject object = array.getJSONObject(i);
                                        String[] tblRowValue = new String[tbl_rowLabel.length];
                                        tblRowValue[0] = "0";
                                        for(int j = 1; j < tbl_rowLabel.length; j++){
                                            tblRowValue[j] = "" + object.getString("" + tbl_rowLabel[j]);
                                        }

                                        // Each returned question is imported with its column 0 set
                                        // to "0", so the local table assigns the id.
                                        SavItemsController.importeItem_2(context, activity,  "" + dataBaseName, dataBaseVersion, tbl_rowLabel,
                                                tblRowValue, "" + tblName,
                                                "ByQuintEntry",  0, 2,
                                                3, 4, 5,
                                                6);
                                    } catch (JSONException e) {
                                        Toast.makeText(context, "Erreur: " , Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, "Erreur de récupératoon!", Toast.LENGTH_LONG).show();
                        }
                        gotoInit();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(context,"Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                        gotoInit();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("bddType", "1");
                params.put("tblName", "" + tblName);
                params.put("idOffLineIndex", "0");
                params.put("idOnLineIndex", "0");
                params.put("labelIndex", "3");
                params.put("idParentIndex", "4");
                params.put("singleEntryIndex", "2");
                params.put("dualEntryIndex", "5");
                params.put("reqGroup", "");
                params.put("reqOrder", "ORDER BY " + tbl_rowLabel[1] + " DESC");
                params.put("reqLimit", "");
                params.put("typeReqGet", "ByDualEntry");

                for(int i = 1; i < tbl_rowLabel.length; i++){
                    params.put("tbl_rowLabel[" + (i - 1) + "]","" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]","" + tbl_rowType[i]);
                    for(int j = 0; j < 1; j++){
                        if(i == 3){
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]","" + uniqIddExosPlay);
                        }else if(i == 6) {
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]","" + idOperateur_exosPlay);
                        }else{
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]","" + tbl_rowLabel[i]);
                        }
                    }
                }

                int len = Integer.parseInt("" + item.get("nbrData"));
                for(int i = 0; i < len; i++){
                    for(int j = 1; j < tbl_rowLabel.length; j++){
                        params.put("tbl_rowValue_add[" + i + "][" + (j - 1) + "]","" + item.get( tbl_rowLabel[j] + "_" + i));
                    }
                    params.put("typeReqAdd[" + i + "]","insert");
                    params.put("typeReqCheck[" + i + "]","ByQuardEntry");
                }
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    /**
     * Replaces the expected answers with key_<index+1>_array. For example, index 0 reads
     * key_1_array. A missing array throws, which is caught in gotoNextQuestion.
     */
    private void initializeKeys() {
        String[] keysArray = getStringArrayResourceByName("key", mCurrentQuestionIndex);

        if (mCorrectAnswerList == null) mCorrectAnswerList = new ArrayList<String>();
        else if (mCorrectAnswerList.size() > 0) mCorrectAnswerList.clear();

        mCorrectAnswerList.addAll(Arrays.asList(keysArray));
    }

    /**
     * Builds or reuses the answer widgets for the shown question from its locally stored options.
     */
    private void initializeOptions() {
        ArrayList<String> list = new ArrayList<>();
        listeExosQuestionReponse = ExosPlayListeActivity.getListeReponseQuestion(context_this,
                activity_this, tbl_rowItemValue_reponse, "ByDualEntry", 0, 0,
                0, 0, 3, 7, "",
                "",
                "");
        // The option count decides the layout. For example, 4 options with 2 keys give 4 shuffled
        // checkboxes, 1 option gives a text field, and 0 options leave the container as it was.
        int len = Integer.parseInt("" + listeExosQuestionReponse.get("nbrData"));
        for(int i = 0; i < len; i++){
            list.add("" + listeExosQuestionReponse.get(tbl_rowLabel_reponse[2] + "_" + i));
        }
        mOptionArray = new String[list.size()];
        mOptionArray = list.toArray(mOptionArray);
        String[] optionsArray =  mOptionArray;
        int optionLength = optionsArray.length;
        int correctAnswerLength = mCorrectAnswerList.size();

        Bundle optionContainerProperties = getOptionContainerProperties();
        int existingChildCount = optionContainerProperties.getInt(EXISTING_CHILD_COUNT_INT_KEY);
        String existingChildType = optionContainerProperties.getString(EXISTING_CHILD_TYPE_STR_KEY);

        if (optionLength > 1) {
            // Leaving text mode drops the EditText reference. The EditText view goes away when
            // addNew* clears the container, since an "EditText" type never matches a button type.
            if (mIsTextualQuestion) {
                mIsTextualQuestion = false;
                mTextOptionView = null;
            }

            // A random permutation of all option indexes, so each option appears once in a
            // shuffled position.
            mOptionIndexOrderStr = randomize(optionLength, optionLength);
            String[] optionIndexOrderArray = mOptionIndexOrderStr.split(";");

            // Portrait lays options out in one column; landscape uses a two-column table.
            int screenOrientation = getResources().getConfiguration().orientation;
            // More than one key gives checkboxes, exactly one gives radio buttons, and zero keys
            // build nothing. Existing views are reused only when they are of the same widget type.
            if (correctAnswerLength > 1) {
                if (existingChildType.equals(CheckBox.class.getSimpleName()))
                    reuseAddCheckBoxOptions(optionIndexOrderArray, screenOrientation, existingChildCount);
                else
                    addNewCheckBoxOptions(optionIndexOrderArray, screenOrientation);
            } else if (correctAnswerLength == 1) {
                if (existingChildType.equals(RadioButton.class.getSimpleName()))
                    reuseAddRadioButtonOptions(optionIndexOrderArray, screenOrientation, existingChildCount);
                else
                    addNewRadioButtonOptions(optionIndexOrderArray, screenOrientation);
            }
        } else if (optionLength > 0) {
            // A single option switches to text entry with an empty input; the option's own text is
            // not shown.
            mIsTextualQuestion = true;
            mTextualUserInputStr = "";

            String hintText = optionsArray[0];
            // An EditText is reused only when it is the container's single child; it is cleared
            // and re-enabled.
            if (existingChildCount == 1 && existingChildType.equals(EditText.class.getSimpleName())) {
                mTextOptionView = (EditText) mOptionContainerView.getChildAt(0);
                mTextOptionView.setText("");
                mTextOptionView.setHint("");
                mTextOptionView.setEnabled(true);
            } else addNewEditTextOption("", null);
        }

        // The selection, hint state and hint image are reset so that nothing from the previous
        // question carries over.
        if (mSelectedAnswerList == null) mSelectedAnswerList = new ArrayList<>();
        else if (mSelectedAnswerList.size() > 0) mSelectedAnswerList.clear();

        mSelectedIndexOrderStr = "";

        disableHintButtonComponents();
        mHintButtonPressed = false;

        mHintImageView.setImageResource(R.drawable.hidden_image);
        if (mCurrentQuestionNo < mNoOfQuestionsToLoad) prefetchNextHintImage();
        else mFutureQuestionIndex = 0;
    }

    /**
     * Clears the container and adds one text field. The id text_option lets
     * getOptionContainerProperties find it again, and a null textString leaves the field empty.
     */
    private void addNewEditTextOption(String hintString, String textString) {
        mOptionContainerView.removeAllViews();

        mTextOptionView = new EditText(this);
        mTextOptionView.setId(R.id.text_option);
        mTextOptionView.setHint(hintString);
        mTextOptionView.setHintTextColor(ContextCompat.getColor(this,
                R.color.textOptionHintTextLightGreen500));
        mTextOptionView.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mTextOptionView.setBackground(ContextCompat.getDrawable(this,
                R.drawable.textual_input_box_shape));
        mTextOptionView.setTextColor(Color.BLACK);
        mTextOptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.question_option_text_size));
        if (textString != null) mTextOptionView.setText(textString);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.text_option_top_margin);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.text_option_bottom_margin);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.text_option_left_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.text_option_right_margin);
        mTextOptionView.setGravity(Gravity.CENTER);
        mOptionContainerView.addView(mTextOptionView, params);
    }

    /**
     * Relabels up to existingChildCount radio buttons in place, creates the rest, and removes any
     * extras. It relies on the layout that addNewRadioButtonOptions built for the same
     * orientation.
     */
    private void reuseAddRadioButtonOptions(String[] optionIndexOrderArray, int screenOrientation,
                                            int existingChildCount
    ) {
        int length = optionIndexOrderArray.length;
        int index;
        String radioButtonLabel;
        RadioButton button = null;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the buttons live in the RadioGroup, which is the container's first
            // child.
            RadioGroup radGrpOption = (RadioGroup) mOptionContainerView.getChildAt(0);

            for (int i = 0; i < length; i++) {
                index = Integer.parseInt(optionIndexOrderArray[i]);
                radioButtonLabel = mOptionArray[index];

                // Existing buttons are found by their position id; positions past the existing
                // count get new buttons with that id.
                if (i < existingChildCount) {
                    switch (i) {
                        case 0:
                            button = (RadioButton) radGrpOption.findViewById(R.id.first_option);
                            break;
                        case 1:
                            button = (RadioButton) radGrpOption.findViewById(R.id.second_option);
                            break;
                        case 2:
                            button = (RadioButton) radGrpOption.findViewById(R.id.third_option);
                            break;
                        case 3:
                            button = (RadioButton) radGrpOption.findViewById(R.id.fourth_option);
                            break;
                    }

                    // Unchecking fires onCheckedChanged with the old label, so
                    // removeSelectedAnswer runs before the label and background level are
                    // replaced.
                    if (button.isChecked()) button.setChecked(false);
                    button.setEnabled(true);

                    setOptionButtonProperties(button, radioButtonLabel);
                } else {
                    button = createRadioButtonOption(radioButtonLabel);

                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    // Positions 0 to 3 get the four option ids, and every button after the first
                    // gets a top margin.
                    switch (i) {
                        case 0:
                            button.setId(R.id.first_option);
                            break;
                        case 1:
                            button.setId(R.id.second_option);
                            params.topMargin =getResources().
                                    getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                            break;
                        case 2:
                            button.setId(R.id.third_option);
                            params.topMargin =getResources().
                                    getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                            break;
                        case 3:
                            button.setId(R.id.fourth_option);
                            params.topMargin =getResources().
                                    getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                            break;
                    }
                    radGrpOption.addView(button, params);
                }

                Log.i(TAG, "reuseAddRadioButtonOptions: radioButton: " + button.getText());
            }

            // Extra buttons are removed at index length until the count matches. For example, 4
            // existing and 3 new removes index 3 once.
            if (length < existingChildCount) {
                for (int j = existingChildCount; j > length; j--)
                    radGrpOption.removeViewAt(length);
            }
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the buttons sit in rows of a table found by its id.
            TableLayout tableLayout = (TableLayout) mOptionContainerView.findViewById(R.id.option_table_layout);
            TableRow tableRow = null;

            for (int i = 0; i < length; i++) {
                index = Integer.parseInt(optionIndexOrderArray[i]);
                radioButtonLabel = mOptionArray[index];

                if (i < existingChildCount) {
                    switch (i) {
                        case 0:
                            button = (RadioButton) tableLayout.findViewById(R.id.first_option);
                            break;
                        case 1:
                            button = (RadioButton) tableLayout.findViewById(R.id.second_option);
                            break;
                        case 2:
                            button = (RadioButton) tableLayout.findViewById(R.id.third_option);
                            break;
                        case 3:
                            button = (RadioButton) tableLayout.findViewById(R.id.fourth_option);
                            break;
                    }

                    if (button.isChecked()) button.setChecked(false);
                    button.setEnabled(true);

                    setOptionButtonProperties(button, radioButtonLabel);

                    // Remembers the row of the last reused button so that new buttons fill it
                    // before a new row starts.
                    if (button.getParent() instanceof TableRow)
                        tableRow = (TableRow) button.getParent();
                } else {
                    // tableRow is set here because reuse requires first_option to exist, so at
                    // least one button is reused before any is created. A full row of 2 starts a
                    // new row.
                    if (tableRow.getChildCount() == 2) {
                        tableRow = new TableRow(this);

                        TableLayout.LayoutParams params = new TableLayout
                                .LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        tableLayout.addView(tableRow, params);
                    }

                    button = createRadioButtonOption(radioButtonLabel);

                    TableRow.LayoutParams radBtnParams = new TableRow.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT);
                    switch (i) {
                        case 0:
                            button.setId(R.id.first_option);
                            radBtnParams.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                            radBtnParams.leftMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.rad_btn_left_margin);
                            radBtnParams.rightMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.rad_btn_right_margin);
                            break;
                        case 1:
                            button.setId(R.id.second_option);
                            radBtnParams.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                            radBtnParams.rightMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.rad_btn_right_margin);
                            break;
                        case 2:
                            button.setId(R.id.third_option);
                            radBtnParams.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                            radBtnParams.leftMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.rad_btn_left_margin);
                            radBtnParams.rightMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.rad_btn_right_margin);
                            break;
                        case 3:
                            button.setId(R.id.fourth_option);
                            radBtnParams.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                            radBtnParams.rightMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.rad_btn_right_margin);
                            break;
                    }
                    // The row holding the last option gets the bottom margin; the cast holds
                    // because rows are added with TableLayout.LayoutParams.
                    if (i + 1 == length) {
                        TableLayout.LayoutParams tblLayParams = (TableLayout.LayoutParams) tableRow.getLayoutParams();
                        tblLayParams.bottomMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_bottom_margin);
                    }

                    tableRow.addView(button, radBtnParams);
                }

                Log.i(TAG, "reuseAddRadioButtonOptions: radioButton: " + button.getText());
            }

            removeExtraChildViewsOnTable(existingChildCount, length, tableLayout);
        }
    }

    /**
     * Trims table buttons beyond length, walking rows with a running count. For example, rows
     * [A,B],[C,D] with length 3: the count reaches 4 in row two, child (4-1)%2 = 1, which is D, is
     * removed, and the count drops to 3.
     */
    private void removeExtraChildViewsOnTable(int existingCount, int length, TableLayout tableLayout) {
        if (length < existingCount) {
            int totalChildCountOnItsChildren = 0;

            int tableLayoutChildCount = tableLayout.getChildCount();
            for (int j = 0; j < tableLayoutChildCount; j++) {
                TableRow tableRow = (TableRow) tableLayout.getChildAt(j);
                totalChildCountOnItsChildren += tableRow.getChildCount();

                for (; totalChildCountOnItsChildren > length; totalChildCountOnItsChildren--) {
                    tableRow.removeView(tableRow.getChildAt((totalChildCountOnItsChildren - 1) % 2));
                }

                // An emptied row is removed, and the index and count step back so the next row is
                // not skipped.
                if (tableRow.getChildCount() == 0) {
                    tableLayout.removeView(tableRow);
                    j--;
                    tableLayoutChildCount--;
                }
            }
        }
    }

    /**
     * Rebuilds the radio options from scratch for the current orientation, after emptying the
     * container.
     */
    private void addNewRadioButtonOptions(String[] optionIndexOrderArray, int screenOrientation) {
        if (mOptionContainerView.getChildCount() > 0) {
            mOptionContainerView.removeAllViews();
        }

        int index;
        String radioButtonLabel;
        RadioButton button;

        int length = optionIndexOrderArray.length;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait all buttons share one RadioGroup, which keeps them mutually exclusive on
            // its own.
            RadioGroup radGrpOption = new RadioGroup(this);
            radGrpOption.setId(R.id.rad_group_option);
            radGrpOption.setOrientation(LinearLayout.VERTICAL);
            radGrpOption.setGravity(Gravity.CENTER_HORIZONTAL);

            RadioGroup.LayoutParams radGrpParams = new RadioGroup.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            radGrpParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.rad_grp_left_margin);
            radGrpParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.rad_grp_right_margin);
            radGrpParams.topMargin = getResources().getDimensionPixelSize(R.dimen.rad_grp_top_margin);
            radGrpParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.rad_grp_bottom_margin);

            for (int i = 0; i < length; i++) {
                index = Integer.parseInt(optionIndexOrderArray[i]);

                radioButtonLabel = mOptionArray[index];
                button = createRadioButtonOption(radioButtonLabel);

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                switch (i) {
                    case 0:
                        button.setId(R.id.first_option);
                        break;
                    case 1:
                        button.setId(R.id.second_option);
                        params.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                        break;
                    case 2:
                        button.setId(R.id.third_option);
                        params.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                        break;
                    case 3:
                        button.setId(R.id.fourth_option);
                        params.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                        break;
                }

                radGrpOption.addView(button, params);

                Log.i(TAG, "addNewRadioButtonOptions: radioButton: " + button.getText());
            }
            mOptionContainerView.addView(radGrpOption, radGrpParams);
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the options fill a two-column table whose columns stretch evenly, with
            // zero-width cells.
            TableLayout tableLayout = new TableLayout(this);
            tableLayout.setId(R.id.option_table_layout);
            tableLayout.setStretchAllColumns(true);
            RelativeLayout.LayoutParams tableLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            TableRow tableRow = null;

            for (int i = 0; i < length; i++) {
                index = Integer.parseInt(optionIndexOrderArray[i]);
                radioButtonLabel = mOptionArray[index];

                // Each even position starts a new row. For example, 3 options give rows [0,1] and
                // [2].
                if (i % 2 == 0) {
                    tableRow = new TableRow(this);

                    TableLayout.LayoutParams params = new TableLayout
                            .LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    tableLayout.addView(tableRow, params);
                }

                button = createRadioButtonOption(radioButtonLabel);

                TableRow.LayoutParams radBtnParams = new TableRow.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT);
                switch (i) {
                    case 0:
                        button.setId(R.id.first_option);
                        radBtnParams.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                        radBtnParams.leftMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_left_margin);
                        radBtnParams.rightMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_right_margin);
                        break;
                    case 1:
                        button.setId(R.id.second_option);
                        radBtnParams.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                        radBtnParams.rightMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_right_margin);
                        break;
                    case 2:
                        button.setId(R.id.third_option);
                        radBtnParams.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                        radBtnParams.leftMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_left_margin);
                        radBtnParams.rightMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_right_margin);
                        break;
                    case 3:
                        button.setId(R.id.fourth_option);
                        radBtnParams.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_top_margin);
                        radBtnParams.rightMargin = getResources()
                                .getDimensionPixelSize(R.dimen.rad_btn_right_margin);
                        break;
                }
                if (i + 1 == length) {
                    TableLayout.LayoutParams tblLayParams = (TableLayout.LayoutParams) tableRow.getLayoutParams();
                    tblLayParams.bottomMargin = getResources()
                            .getDimensionPixelSize(R.dimen.rad_btn_bottom_margin);
                }

                tableRow.addView(button, radBtnParams);

                Log.i(TAG, "addNewRadioButtonOptions: radioButton: " + button.getText());
            }

            mOptionContainerView.addView(tableLayout, tableLayoutParams);
        }
    }

    /**
     * Every radio option reports check changes to this activity, which records the selection.
     */
    private RadioButton createRadioButtonOption(String radioButtonLabel) {
        RadioButton radioButton = new RadioButton(this);
        setOptionButtonProperties(radioButton, radioButtonLabel);
        radioButton.setOnCheckedChangeListener(this);

        return radioButton;
    }

    /**
     * Checkbox counterpart of reuseAddRadioButtonOptions with the same reuse, create and trim
     * steps. In portrait the checkboxes are direct children of the container.
     */
    private void reuseAddCheckBoxOptions(String[] optionIndexOrderArray, int screenOrientation,
                                         int existingChildCount
    ) {
        int length = optionIndexOrderArray.length;
        int index;
        String checkBoxLabel;
        CheckBox checkBox = null;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            for (int i = 0; i < length; i++) {
                index = Integer.parseInt(optionIndexOrderArray[i]);
                checkBoxLabel = mOptionArray[index];

                if (i < existingChildCount) {
                    switch (i) {
                        case 0:
                            checkBox = (CheckBox) mOptionContainerView.findViewById(R.id.first_option);
                            break;
                        case 1:
                            checkBox = (CheckBox) mOptionContainerView.findViewById(R.id.second_option);
                            break;
                        case 2:
                            checkBox = (CheckBox) mOptionContainerView.findViewById(R.id.third_option);
                            break;
                        case 3:
                            checkBox = (CheckBox) mOptionContainerView.findViewById(R.id.fourth_option);
                            break;
                    }

                    if (checkBox.isChecked()) checkBox.setChecked(false);
                    checkBox.setEnabled(true);

                    setOptionButtonProperties(checkBox, checkBoxLabel);
                } else {
                    checkBox = createCheckBoxOption(checkBoxLabel);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    params.leftMargin = getResources().getDimensionPixelSize(R.dimen.chk_box_left_margin);
                    params.rightMargin = getResources().getDimensionPixelSize(R.dimen.chk_box_right_margin);

                    switch (i) {
                        case 0:
                            checkBox.setId(R.id.first_option);
                            params.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_top_margin_1);
                            break;
                        case 1:
                            checkBox.setId(R.id.second_option);
                            params.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_top_margin_2);
                            // Each new checkbox after the first is placed below the previous
                            // position's id, so the ids chain the column.
                            params.addRule(RelativeLayout.BELOW, R.id.first_option);
                            break;
                        case 2:
                            checkBox.setId(R.id.third_option);
                            params.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_top_margin_2);
                            params.addRule(RelativeLayout.BELOW, R.id.second_option);
                            break;
                        case 3:
                            checkBox.setId(R.id.fourth_option);
                            params.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_top_margin_2);
                            params.addRule(RelativeLayout.BELOW, R.id.third_option);
                            break;
                    }
                    if (i + 1 == length) params.bottomMargin = getResources()
                            .getDimensionPixelSize(R.dimen.chk_box_bottom_margin);

                    mOptionContainerView.addView(checkBox, params);
                }

                Log.i(TAG, "reuseAddCheckBoxOptions: checkBox: " + checkBox.getText());
            }

            // Extra checkboxes are removed at index length until the container holds length
            // children.
            if (length < existingChildCount) {
                for (int j = existingChildCount; j > length; j--)
                    mOptionContainerView.removeViewAt(length);
            }
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The landscape path mirrors the radio table: reused checkboxes remember their row,
            // and new ones fill it up to two cells.
            TableLayout tableLayout = (TableLayout) mOptionContainerView.findViewById(R.id.option_table_layout);
            TableRow tableRow = null;

            for (int i = 0; i < length; i++) {
                index = Integer.parseInt(optionIndexOrderArray[i]);
                checkBoxLabel = mOptionArray[index];

                if (i < existingChildCount) {
                    switch (i) {
                        case 0:
                            checkBox = (CheckBox) tableLayout.findViewById(R.id.first_option);
                            break;
                        case 1:
                            checkBox = (CheckBox) tableLayout.findViewById(R.id.second_option);
                            break;
                        case 2:
                            checkBox = (CheckBox) tableLayout.findViewById(R.id.third_option);
                            break;
                        case 3:
                            checkBox = (CheckBox) tableLayout.findViewById(R.id.fourth_option);
                            break;
                    }

                    if (checkBox.isChecked()) checkBox.setChecked(false);
                    checkBox.setEnabled(true);

                    setOptionButtonProperties(checkBox, checkBoxLabel);

                    if (checkBox.getParent() instanceof TableRow) {
                        tableRow = (TableRow) checkBox.getParent();
                    }
                } else {
                    if (tableRow.getChildCount() == 2) {
                        tableRow = new TableRow(this);

                        TableLayout.LayoutParams params = new TableLayout
                                .LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        tableLayout.addView(tableRow, params);
                    }

                    checkBox = createCheckBoxOption(checkBoxLabel);

                    TableRow.LayoutParams chkBoxParams = new TableRow.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT);
                    switch (i) {
                        case 0:
                            checkBox.setId(R.id.first_option);
                            chkBoxParams.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_top_margin_1);
                            chkBoxParams.leftMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_left_margin);
                            chkBoxParams.rightMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_right_margin);
                            break;
                        case 1:
                            checkBox.setId(R.id.second_option);
                            chkBoxParams.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_top_margin_1);
                            chkBoxParams.rightMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_right_margin);
                            break;
                        case 2:
                            checkBox.setId(R.id.third_option);
                            chkBoxParams.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_top_margin_2);
                            chkBoxParams.leftMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_left_margin);
                            chkBoxParams.rightMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_right_margin);
                            break;
                        case 3:
                            checkBox.setId(R.id.fourth_option);
                            chkBoxParams.topMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_top_margin_2);
                            chkBoxParams.rightMargin = getResources()
                                    .getDimensionPixelSize(R.dimen.chk_box_right_margin);
                            break;
                    }
                    if (i + 1 == length) {
                        TableLayout.LayoutParams tblLayParams = (TableLayout.LayoutParams) tableRow.getLayoutParams();
                        tblLayParams.bottomMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_bottom_margin);
                    }

                    tableRow.addView(checkBox, chkBoxParams);
                }

                Log.i(TAG, "reuseAddCheckBoxOptions: checkBox: " + checkBox.getText());
            }

            removeExtraChildViewsOnTable(existingChildCount, length, tableLayout);
        }
    }

    /**
     * Rebuilds the checkbox options from scratch: a vertical column in portrait, a two-column
     * table in landscape.
     */
    private void addNewCheckBoxOptions(String[] optionIndexOrderArray, int screenOrientation) {
        if (mOptionContainerView.getChildCount() > 0) mOptionContainerView.removeAllViews();

        int index;
        String checkBoxLabel;
        CheckBox checkBox;

        int length = optionIndexOrderArray.length;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            for (int i = 0; i < length; i++) {
                index = Integer.parseInt(optionIndexOrderArray[i]);
                checkBoxLabel = mOptionArray[index];
                checkBox = createCheckBoxOption(checkBoxLabel);


                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.chk_box_left_margin);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.chk_box_right_margin);
                switch (i) {
                    case 0:
                        checkBox.setId(R.id.first_option);
                        params.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_top_margin_1);
                        break;
                    case 1:
                        checkBox.setId(R.id.second_option);
                        params.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_top_margin_2);
                        params.addRule(RelativeLayout.BELOW, R.id.first_option);
                        break;
                    case 2:
                        checkBox.setId(R.id.third_option);
                        params.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_top_margin_2);
                        params.addRule(RelativeLayout.BELOW, R.id.second_option);
                        break;
                    case 3:
                        checkBox.setId(R.id.fourth_option);
                        params.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_top_margin_2);
                        params.addRule(RelativeLayout.BELOW, R.id.third_option);
                        break;
                }
                if (i + 1 == length) params.bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.chk_box_bottom_margin);

                mOptionContainerView.addView(checkBox, params);

                Log.i(TAG, "addNewCheckBoxOptions: checkBox: " + checkBox.getText());
            }
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            TableLayout tblLayOption = new TableLayout(this);
            tblLayOption.setId(R.id.option_table_layout);
            tblLayOption.setStretchAllColumns(true);
            RelativeLayout.LayoutParams tblLayParams = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            TableRow tableRow = null;
            for (int i = 0; i < length; i++) {
                index = Integer.parseInt(optionIndexOrderArray[i]);
                checkBoxLabel = mOptionArray[index];

                if (i % 2 == 0) {
                    tableRow = new TableRow(this);

                    TableLayout.LayoutParams params = new TableLayout
                            .LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    tblLayOption.addView(tableRow, params);
                }

                checkBox = createCheckBoxOption(checkBoxLabel);

                TableRow.LayoutParams chkBoxParams = new TableRow.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT);

                switch (i) {
                    case 0:
                        checkBox.setId(R.id.first_option);
                        chkBoxParams.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_top_margin_1);
                        chkBoxParams.leftMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_left_margin);
                        chkBoxParams.rightMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_right_margin);
                        break;
                    case 1:
                        checkBox.setId(R.id.second_option);
                        chkBoxParams.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_top_margin_1);
                        chkBoxParams.rightMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_right_margin);
                        break;
                    case 2:
                        checkBox.setId(R.id.third_option);
                        chkBoxParams.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_top_margin_2);
                        chkBoxParams.leftMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_left_margin);
                        chkBoxParams.rightMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_right_margin);
                        break;
                    case 3:
                        checkBox.setId(R.id.fourth_option);
                        chkBoxParams.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_top_margin_2);
                        chkBoxParams.rightMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chk_box_right_margin);
                        break;
                }
                if (i + 1 == length) {
                    TableLayout.LayoutParams p = (TableLayout.LayoutParams) tableRow.getLayoutParams();
                    p.bottomMargin = getResources().getDimensionPixelSize(R.dimen.chk_box_bottom_margin);
                }

                tableRow.addView(checkBox, chkBoxParams);

                Log.i(TAG, "addNewCheckBoxOptions: checkBox: " + checkBox.getText());
            }

            mOptionContainerView.addView(tblLayOption, tblLayParams);
        }
    }

    /**
     * Every checkbox reports check changes to this activity, which keeps the selection and the
     * index order string.
     */
    private CheckBox createCheckBoxOption(String checkBoxLabel) {
        CheckBox checkBox = new CheckBox(this);
        setOptionButtonProperties(checkBox, checkBoxLabel);
        checkBox.setOnCheckedChangeListener(this);

        return checkBox;
    }

    /**
     * Describes the container's current options by id. For example, 4 radio buttons give (4,
     * "RadioButton"), a lone text field gives (1, "EditText"), and an empty container gives (0,
     * ""), which matches no type, so new views are built.
     */
    private Bundle getOptionContainerProperties() {
        int existingChildCount = 0;
        String existingChildType = "";

        if (mOptionContainerView.findViewById(R.id.first_option) != null) {
            existingChildCount++;
            View child = mOptionContainerView.findViewById(R.id.first_option);
            if (child instanceof CheckBox) {
                existingChildType = CheckBox.class.getSimpleName();
            } else if (child instanceof RadioButton) {
                existingChildType = RadioButton.class.getSimpleName();
            }
        }
        if (mOptionContainerView.findViewById(R.id.second_option) != null) existingChildCount++;
        if (mOptionContainerView.findViewById(R.id.third_option) != null) existingChildCount++;
        if (mOptionContainerView.findViewById(R.id.fourth_option) != null) existingChildCount++;
        if (existingChildCount == 0 && mOptionContainerView.findViewById(R.id.text_option) != null) {
            existingChildCount++;
            existingChildType = EditText.class.getSimpleName();
        }

        Bundle bundle = new Bundle();
        bundle.putInt(EXISTING_CHILD_COUNT_INT_KEY, existingChildCount);
        bundle.putString(EXISTING_CHILD_TYPE_STR_KEY, existingChildType);

        return bundle;
    }

    /**
     * Applies the shared option look. The level-list background starts at level 0; selection sets
     * level 1, and revealAnswers sets level 2 on correct options.
     */
    private void setOptionButtonProperties(CompoundButton button, String buttonLabel) {
        button.setText(buttonLabel);
        button.setTextColor(Color.BLACK);
        button.setGravity(Gravity.CENTER);

        LevelListDrawable drawable = (LevelListDrawable) ContextCompat
                .getDrawable(this, R.drawable.option_level_list);
        drawable.setLevel(0);
        button.setBackground(drawable);

        Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        button.setTypeface(typeface);

        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.question_option_text_size));
    }

    /**
     * Loads hint_<index+1>_array for the shown question and prepares its image and sound.
     */
    private void initializeHints() {
        mHintArray = getStringArrayResourceByName("hint",
                mCurrentQuestionIndex);

        mDownloadedBitmap = null;
        if (mPrefetchedBitmap != null) mDownloadedBitmap = mPrefetchedBitmap;
        else{
            // A hint starting with "res" names a drawable by the part between the last "/" and the
            // last ".". For example, "res/drawable/cat.png" loads drawable "cat".
            if(mHintArray[0].startsWith("res")) {
                int index = mHintArray[0].lastIndexOf("/");
                int index2 = mHintArray[0].lastIndexOf(".");
                String img_name = mHintArray[0].substring(index + 1, index2);
                int resourceID = getResources().getIdentifier(img_name, "drawable", getPackageName());
                mDownloadedBitmap = BitmapFactory.decodeResource(getResources(), resourceID);


                // The hint's entry 2 names a raw sound, which plays as soon as the question
                // appears.
                String sound_name = mHintArray[2];
                int soundID = getResources().getIdentifier(sound_name, "raw", getPackageName());
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, soundID);
                mediaPlayer.start();
            }
        }

    }

    /**
     * Reads the current question's order entry (index mCurrentQuestionNo - 1) and looks up its
     * hint array, which throws if the array is missing, and leaves the prefetched bitmap null.
     */
    private void prefetchNextHintImage() {
        mFutureQuestionIndex = Integer.parseInt(mQuestionIndexOrderArray[mCurrentQuestionNo - 1]);
        getStringArrayResourceByName("hint", mFutureQuestionIndex);

        mPrefetchedBitmap = null;
    }

    /**
     * Builds a resource name from a base and a zero-based index. For example, ("hint", 2) becomes
     * "hint_3_array". A name with no identifier throws on the lookup.
     */
    private String[] getStringArrayResourceByName(String resourceName, int resourceID) {
        resourceName = resourceName + "_" + (resourceID + 1) + "_array";

        int id = getResources().getIdentifier(resourceName, "array", getPackageName());
        String[] stringArray = getResources().getStringArray(id);

        return stringArray;
    }

    /**
     * Fires for user taps and for programmatic setChecked calls alike, and maps the option id to
     * its 1-based position; other ids give 0 and are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int index = 0;
        switch (buttonView.getId()) {
            case R.id.first_option:
                index = 1;
                break;
            case R.id.second_option:
                index = 2;
                break;
            case R.id.third_option:
                index = 3;
                break;
            case R.id.fourth_option:
                index = 4;
                break;
        }

        if (index > 0) {
            if (isChecked) addSelectedAnswer(buttonView, index);
            else removeSelectedAnswer(buttonView, index);
        }
    }

    private void addSelectedAnswer(CompoundButton button, int index) {
        int correctAnswerLength = mCorrectAnswerList.size();

        final String selectedAnswer = button.getText().toString();

        // For one key, the list is cleared before other buttons are unchecked, so their removals
        // find nothing and only this label remains.
        if (correctAnswerLength == 1) {
            mSelectedAnswerList.clear();
            manageVirtualRadioGroup((RadioButton) button);
        }

        if (!mSelectedAnswerList.contains(selectedAnswer)) mSelectedAnswerList.add(selectedAnswer);

        // One key keeps just this position. Several keys append it, e.g. "1" plus 3 gives "1;3".
        if (correctAnswerLength == 1) mSelectedIndexOrderStr = String.valueOf(index);
        else if (correctAnswerLength > 1) {
            if (mSelectedIndexOrderStr.trim().length() > 0)
                mSelectedIndexOrderStr = mSelectedIndexOrderStr + ";" + index;
            else
                mSelectedIndexOrderStr = String.valueOf(index);
        }

        LevelListDrawable drawable = (LevelListDrawable) button.getBackground();
        drawable.setLevel(1);
    }

    /**
     * Drops the label and, for several keys, removes the position from the order string. For
     * example, "1;3" without 3 gives "1", and without 1 gives "3".
     */
    private void removeSelectedAnswer(CompoundButton button, int index) {
        int correctAnswerLength = mCorrectAnswerList.size();

        final String removableAnswer = button.getText().toString();
        mSelectedAnswerList.remove(removableAnswer);

        if (correctAnswerLength > 1) {
            String subStrToRemove = String.valueOf(index);

            if (mSelectedIndexOrderStr.contains(";")) {
                if (mSelectedIndexOrderStr.endsWith(subStrToRemove))
                    mSelectedIndexOrderStr
                            = mSelectedIndexOrderStr.replace(";" + subStrToRemove, "");
                else
                    mSelectedIndexOrderStr
                            = mSelectedIndexOrderStr.replace(subStrToRemove + ";", "");
            } else mSelectedIndexOrderStr = "";
        }

        LevelListDrawable drawable = (LevelListDrawable) button.getBackground();
        drawable.setLevel(0);
    }

    /**
     * Keeps only the selected radio button checked by unchecking and un-highlighting every other
     * tracked one. Each uncheck fires onCheckedChanged and then removeSelectedAnswer.
     */
    public void manageVirtualRadioGroup(RadioButton selectedRadioButton) {
        if (mVirtualRadioGrpList.size() > 0) {
            ArrayList<RadioButton> tempList = new ArrayList<>(mVirtualRadioGrpList);

            for (RadioButton radioButton : mVirtualRadioGrpList) {
                if (radioButton.getId() != selectedRadioButton.getId()) {
                    radioButton.setChecked(false);
                    tempList.remove(radioButton);

                    LevelListDrawable drawable = (LevelListDrawable) radioButton.getBackground();
                    if (drawable.getLevel() > 0) drawable.setLevel(0);
                }
            }

            // The list is rebuilt from the buttons left untouched, and then the selected one is
            // added, so it ends up holding the current choice.
            if (tempList.size() < mVirtualRadioGrpList.size()) {
                mVirtualRadioGrpList.clear();
                if (tempList.size() > 0) mVirtualRadioGrpList.addAll(tempList);
            }
        }

        if (!mVirtualRadioGrpList.contains(selectedRadioButton))
            mVirtualRadioGrpList.add(selectedRadioButton);
    }

    /**
     * Hides the hint box and re-enables the hint button for a fresh question.
     */
    private void disableHintButtonComponents() {
        mHintContentView.setVisibility(View.GONE);
        mShowHintButtonView.setEnabled(true);
        mHintButtonState = false;
    }

    /**
     * Routes the three button ids to their handlers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_hint_button_id:
                onShowHintButtonClicked();
                break;

            case R.id.submit_button_id:
                onSubmitButtonClicked();
                break;

            case R.id.image_redirect_button_id:
                onImageRedirectButtonClicked();
                break;
        }
    }

    /**
     * Acts according to the button's current text: submit grades and reveals, next loads the
     * following question, finish shows the summary. It also runs from getSelectedAnswerListe after
     * stored answers are loaded.
     */
    private void onSubmitButtonClicked() {
        String submitButtonText = mSubmitButtonView.getText().toString();
        final int selectedAnswerLength = mSelectedAnswerList.size();

        // With no selection on a choice question, nothing is graded and the button switches to the
        // next-question text.
        if (selectedAnswerLength == 0 && !mIsTextualQuestion) {
            mSubmitButtonView.setText(R.string.next_button_text);
        } else if (submitButtonText.equals(getString(R.string.submit_button_text))) {
            int correctAnswerLength = mCorrectAnswerList.size();

            double result = 0.0; // Zero means wrong
            // Single correct answer
            if (correctAnswerLength == 1) {
                // A single-key choice question compares the last selected label with the key for
                // an exact match.
                if (!mIsTextualQuestion) {
                    String correctAnswer = mCorrectAnswerList.get(0);
                    String lastSelectedAnswer = mSelectedAnswerList.
                            get(mSelectedAnswerList.size() - 1);

                    if (correctAnswer.equals(lastSelectedAnswer)) result = 1.0; // One means correct
                }

                if (mIsTextualQuestion) {
                    String correctAnswer = mCorrectAnswerList.get(0);
                    // A textual question compares index 0 of the selection, case-insensitively.
                    // With no stored answer, the text typed in the field is the selection.
                    if (mSelectedAnswerList.isEmpty()) mSelectedAnswerList.add(mTextOptionView.getText().toString());
                    String selectedAnswer = mSelectedAnswerList.get(0);
                    mTextualUserInputStr = selectedAnswer;
                    mTextOptionView.setText(mTextualUserInputStr);

                    if (selectedAnswer.equalsIgnoreCase(correctAnswer)) result = 1.0; // correct
                    else result = 0.0; // wrong
                }
            }

            // Multiple correct answer
            if (correctAnswerLength > 1) {
                double correctAnswerCount = 0;
                for (String selectedString : mSelectedAnswerList) {
                    if (mCorrectAnswerList.contains(selectedString)) correctAnswerCount += 1.0;
                }

                // Several keys score hits divided by the larger of the key and selection counts.
                // For example, keys A,B and selection A,C give 0.5, while selection A,B,C gives
                // 2/3.
                result = correctAnswerCount / ((correctAnswerLength > selectedAnswerLength)
                        ? correctAnswerLength : selectedAnswerLength);
            }

            // Only a full score adds a point. A zero score plays the "no" sound, and a partial one
            // shows a toast and plays "lose".
            if (result == 1.0) { // correct
                advanceUserScore();
                int soundID = getResources().getIdentifier("yes", "raw", getPackageName());
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, soundID);
                mediaPlayer.start();
            }
            else if(result >= 0.0 && result < 1.0){ // wrong
                if(result == 0.0){
                    int soundID = getResources().getIdentifier("no", "raw", getPackageName());
                    if (mediaPlayer != null) mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(this, soundID);
                    mediaPlayer.start();
                }else if(result > 0.0 && result < 1.0){
                    Toast.makeText(this, R.string.partially_correct_answer_again, Toast.LENGTH_SHORT).show();
                    int soundID = getResources().getIdentifier("lose", "raw", getPackageName());
                    if (mediaPlayer != null) mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(this, soundID);
                    mediaPlayer.start();
                }
            }
            // A correct textual answer needs no reveal; every other case highlights or shows the
            // answer.
            if (!mIsTextualQuestion || (mIsTextualQuestion && result < 1.0))
                revealAnswers();
            revealHintImage();
            if (!mHintButtonPressed && !mIsTextualQuestion) scrollToView(mHintImageView);

            // The last question turns the button into finish, and the others into next.
            if (mCurrentQuestionNo < mNoOfQuestionsToLoad)
                mSubmitButtonView.setText(R.string.next_button_text);
            else
                mSubmitButtonView.setText(R.string.finish_button_text);

            if (mIsTextualQuestion) mTextOptionView.setEnabled(false);
            else disableOptions();
        } else if (submitButtonText.equals(getString(R.string.next_button_text))) {
            mSubmitButtonView.setText(R.string.submit_button_text);
            scrollToView(mQuestionTextView);

            loadNextQuestion();
        } else if (submitButtonText.equals(getString(R.string.finish_button_text))) {
            showScoreSummary();
        }
    }

    /**
     * Score counterpart of GetListOptionLine, matching on the question's unique id in search
     * column 3. Parse errors are ignored silently, and getSelectedAnswerListe follows on every
     * outcome.
     */
    private void GetListScoreOnline(
            final Context context,
            final Activity activity,
            final HashMap<String, String> item,
            final int dataBaseVersion,
            final String dataBaseName,
            final String[] tbl_rowLabel,
            final String[] tbl_rowType,
            final String tblName
    ) {
        final ProgressDialog loading = ProgressDialog.show(context,"Patienter SVP...","Importation ...",false,false);
        AppController.getInstance().getRequestQueue().getCache().clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        try {
                            JSONObject r = new JSONObject(response);

                            Boolean error_get = r.getBoolean("error_get");
                            String error_msg_get = r.getString("error_msg_get");
                            String error_msg_add = r.getString("error_msg_add");

                            if (error_get) {
                                loading.dismiss();
                            } else {
                                JSONArray array = r.getJSONArray("item");
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JSONObject object = array.getJSONObject(i);
                                        String[] tblRowValue = new String[tbl_rowLabel.length];
                                        tblRowValue[0] = "0";
                                        for(int j = 1; j < tbl_rowLabel.length; j++){
                                            tblRowValue[j] = "" + object.getString("" + tbl_rowLabel[j]);
                                        }

                                        SavItemsController.importeItem_2(context, activity,  "" + dataBaseName, dataBaseVersion, tbl_rowLabel,
                                                tblRowValue, "" + tblName,
                                                "ByQuardEntry",  0, 0,
                                                2, 3, 4,
                                                6);

                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        getSelectedAnswerListe();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(context,"Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                        getSelectedAnswerListe();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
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
                params.put("typeReqGet", "BySingleEntry");

                for(int i = 1; i < tbl_rowLabel.length; i++){
                    params.put("tbl_rowLabel[" + (i - 1) + "]","" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]","" + tbl_rowType[i]);
                    for(int j = 0; j < 1; j++){
                        if (i == 3) {
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]","" + uniqIdQuestion);
                        }else{
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]","" + tbl_rowLabel[i]);
                        }

                    }
                }

                int len = Integer.parseInt("" + item.get("nbrData"));
                for(int i = 0; i < len; i++){
                    for(int j = 1; j < tbl_rowLabel.length; j++){
                        params.put("tbl_rowValue_add[" + i + "][" + (j - 1) + "]","" + item.get( tbl_rowLabel[j] + "_" + i));
                    }
                    params.put("typeReqAdd[" + i + "]","insert");
                    params.put("typeReqCheck[" + i + "]","ByQuardEntry");
                }
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    /**
     * Replays the hint sound named by hint entry 2, marks the hint as used, and scrolls to the
     * hint text.
     */
    private void onShowHintButtonClicked() {
        if (!mHintButtonPressed) mHintButtonPressed = true;

        String sound_name = mHintArray[2];
        int soundID = getResources().getIdentifier(sound_name, "raw", getPackageName());
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, soundID);
        mediaPlayer.start();

        scrollToView(mHintTextView);
    }

    /**
     * Shows the hint image only when one was decoded for this question; otherwise the hidden
     * placeholder stays.
     */
    private void revealHintImage() {
        if(mDownloadedBitmap != null) mHintImageView.setImageBitmap(mDownloadedBitmap);
    }

    private void onImageRedirectButtonClicked() {
        scrollToView(mHintImageView);
    }

    /**
     * Takes the view's bounds within its parent and asks the scroll view to bring them on screen;
     * false lets the scroll animate.
     */
    private void scrollToView(View view) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        mScrollableContentView.requestChildRectangleOnScreen(
                (ViewGroup) view.getParent(), rect, false);
    }

    private void setClickListenersOnButtons() {
        mSubmitButtonView.setOnClickListener(this);
        mShowHintButtonView.setOnClickListener(this);
        mImageRedirectButtonView.setOnClickListener(this);
    }

    /**
     * Rewrites the label with one more point. For example, "2/5" becomes "3/5".
     */
    private void advanceUserScore() {
        String scoreStr = (getUserScore() + 1) + "/" + mNoOfQuestionsToLoad;
        mTotalScoreTextView.setText(scoreStr);
    }

    /**
     * Colors the answers after a submit: every correct option's button goes to level 2, and a
     * wrong option equal to the last selection goes to level 1. A textual question instead shows
     * the expected text in the hint view.
     */
    private void revealAnswers() {
        int correctAnswerLength = mCorrectAnswerList.size();
        int optionLength = mOptionArray.length;

        if (optionLength > 1) {
            // The stored permutation maps each position back to its option, so the colors land on
            // the right buttons.
            String[] optionIndexOrderArray = mOptionIndexOrderStr.split(";");

            for (int i = 0; i < optionLength; i++) {
                int index = Integer.parseInt(optionIndexOrderArray[i]);

                CompoundButton button = null;
                if (mCorrectAnswerList.contains(mOptionArray[index])) {
                    switch (i) {
                        case 0:
                            button = (CompoundButton) findViewById(R.id.first_option);
                            break;
                        case 1:
                            button = (CompoundButton) findViewById(R.id.second_option);
                            break;
                        case 2:
                            button = (CompoundButton) findViewById(R.id.third_option);
                            break;
                        case 3:
                            button = (CompoundButton) findViewById(R.id.fourth_option);
                            break;
                    }

                    LevelListDrawable drawable = (LevelListDrawable) button.getBackground();
                    drawable.setLevel(2);
                } else {
                    String selectedAnswer = mSelectedAnswerList.get(mSelectedAnswerList.size() - 1);

                    if (selectedAnswer.equals(mOptionArray[index])) {
                        switch (i) {
                            case 0:
                                button = (CompoundButton) findViewById(R.id.first_option);
                                break;
                            case 1:
                                button = (CompoundButton) findViewById(R.id.second_option);
                                break;
                            case 2:
                                button = (CompoundButton) findViewById(R.id.third_option);
                                break;
                            case 3:
                                button = (CompoundButton) findViewById(R.id.fourth_option);
                                break;
                        }

                        LevelListDrawable drawable = (LevelListDrawable) button.getBackground();
                        drawable.setLevel(1);
                    }
                }
            }
        } else {
            // A textual question has one key, which is formatted into the answer string resource
            // and rendered as HTML.
            String existingText = mCorrectAnswerList.get(0);

            Spanned getCorrectTextualAnswerText;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getCorrectTextualAnswerText = Html.fromHtml(getString(R.string.default_textual_question_answer_text, existingText),
                        Html.FROM_HTML_MODE_LEGACY);
            } else {
                getCorrectTextualAnswerText = Html.fromHtml(getString(R.string.default_textual_question_answer_text, existingText));
            }

            mHintTextView.setText(getCorrectTextualAnswerText);
            scrollToView(mHintTextView);
        }
    }

    /**
     * Back closes the quiz without a score summary.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows the final mark out of 10, plays a result sound, saves the mark locally, and uploads it
     * when online. For example, 3 correct of 4 give 7.5.
     */
    private void showScoreSummary() {
        double finalScore_dia = 10.0 * getUserScore() / this.mNoOfQuestionsToLoad;
        int userScore = getUserScore();
        int totalQuestions = this.mNoOfQuestionsToLoad;

        View promptView = LayoutInflater.from(context_this).inflate(R.layout.final_score_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context_this);
        builder.setView(promptView);


        int imgId = 0;
        String sound_name = "lose";
        // The mark picks a picture "note_<n>": below 1 uses 0, below 3 uses 2, below 5 uses 4 with
        // the "lose" sound, below 6 uses 5, below 8 uses 7, below 10 uses 9, and 10 uses 10 with
        // "win". So 7.5 shows note_7.
        if (finalScore_dia < 1.0) imgId = 0;
        else if (finalScore_dia < 3.0) imgId = 2;
        else if (finalScore_dia < 5.0) imgId = 4;
        else {
            if (finalScore_dia < 6.0) imgId = 5;
            else if (finalScore_dia < 8.0) imgId = 7;
            else if (finalScore_dia < 10.0) imgId = 9;
            else imgId = 10;
            sound_name = "win";
        }

        ImageView imgView = (ImageView) promptView.findViewById(R.id.imgScoreView);
        imgView.setImageResource(getResources().getIdentifier("note_"+imgId, "drawable", getPackageName()));

        TextView titleTextView = (TextView) promptView.findViewById(R.id.final_score_title_text_id);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/coprgtb.ttf"));
        int soundID = getResources().getIdentifier(sound_name, "raw", getPackageName());
        MediaPlayer summaryPlayer = MediaPlayer.create(context_this, soundID);
        summaryPlayer.start();

        TextView scoreTextView = (TextView) promptView.findViewById(R.id.final_score_text_id);
        scoreTextView.setText(getString(R.string.final_score_text, userScore, totalQuestions));
        scoreTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/rothenbg.ttf"));

        TextView summaryTextView = (TextView) promptView.findViewById(R.id.grade_summary_text_id);
        FinalScoreDialogFragment.setGradeSummaryText(context_this, activity_this, summaryTextView, userScore, totalQuestions, false);


        Button retakeQuiz = (Button) promptView.findViewById(R.id.retake_button_id);
        retakeQuiz.setText("Fermer");
        retakeQuiz.setVisibility(View.GONE);
        retakeQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Button quit = (Button) promptView.findViewById(R.id.quit_button_id);
        quit.setText("Retour");
        // "Retour" opens the play list and closes the quiz; the retake button is hidden.
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity_this, ExosPlayListeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        AlertDialog alertD  = builder.create();
        alertD.show();
        Button alertB = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
        alertB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The mark goes into column 2 of the play row, the same column onCreate reads as note, and
        // the row is updated locally.
        tbl_rowItemValue_exosPlay[2] = "" + finalScore_dia;
        SavItemsController.savItems_2(context_this, activity_this, "" + dataBaseName_exosPlay, dataBaseVersion_exosPlay,"" + tblName_exosPlay, tbl_rowItemLabel_exosPlay, tbl_rowItemValue_exosPlay,
                "BySingleEntry", 0, 0, "update", false);
        // Re-reads the saved row, which is sent as the add row of the "update" upload; that upload
        // does not restart init.
        HashMap<String, String> listeExosPlay = ExosPlayListeActivity.getListeExosPlay(context_this,
                activity_this, tbl_rowItemValue_exosPlay, "ByQuardEntry", 0, 0,
                2, 3, 4, 6, "",
                "ORDER BY " + tbl_rowItemLabel_exosPlay[0] + " DESC",
                "LIMIT 0, 1");
        // Upload errors are swallowed, so the dialog stays open with the local mark saved.
        try {
            if(isNetworkConnected()){
                GetListExosPlayOnLine(context_this, activity_this, listeExosPlay, dataBaseVersion_exosPlay, "" + dataBaseName_exosPlay,
                        tbl_rowItemLabel_exosPlay, tbl_rowItemType_exosPlay, "" + tblName_exosPlay, "update");
            }
        }catch (Exception err){}
    }

    /**
     * Parses the score from the label text in front of "/". For example, "3/5" gives 3.
     */
    private int getUserScore() {
        String scoreStr = mTotalScoreTextView.getText().toString();
        scoreStr = scoreStr.substring(0, scoreStr.indexOf("/"));

        return Integer.parseInt(scoreStr);
    }

    /**
     * Disables every option button by position id after grading, or the text field when there is a
     * single option.
     */
    private void disableOptions() {
        int optionLength = mOptionArray.length;
        if (optionLength > 1) {
            for (int i = 0; i < optionLength; i++) {
                CompoundButton button = null;
                switch (i) {
                    case 0:
                        button = (CompoundButton) mOptionContainerView
                                .findViewById(R.id.first_option);
                        break;
                    case 1:
                        button = (CompoundButton) mOptionContainerView
                                .findViewById(R.id.second_option);
                        break;
                    case 2:
                        button = (CompoundButton) mOptionContainerView
                                .findViewById(R.id.third_option);
                        break;
                    case 3:
                        button = (CompoundButton) mOptionContainerView
                                .findViewById(R.id.fourth_option);
                        break;
                }
                button.setEnabled(false);
            }
        } else
            mTextOptionView.setEnabled(false);
    }

    /**
     * Dialog callback that closes the quiz.
     */
    @Override
    public void onQuitButtonClicked() {
        finish();
    }

    /**
     * Dialog callback that returns to the quiz welcome screen and closes this one.
     */
    @Override
    public void onRetakeQuizButtonClicked() {
        startActivity(new Intent(this, QuizWelcomeActivity.class));
        finish();
    }
}
