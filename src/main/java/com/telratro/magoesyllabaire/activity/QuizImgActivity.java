/*
 * Runs a four-question image quiz: each question plays a sound, shows the option images in a grid,
 * and the player taps the image that matches. onCreate opens a play record for the logged-in user
 * in local SQLite, onStart syncs it with the server, and init then starts the first question. Each
 * question and its options are stored as rows linked by unique ids and, when a ping succeeds, sent
 * to the server. The running score lives only in the score TextView as "n/4", and showScoreSummary
 * turns it into a mark out of 10, updates the play record and offers replay or quit. The submit
 * button's text (submit, next, finish) is the state that decides which taps and button presses do
 * anything.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the grid's item listener itself, so onItemClick receives every tap on an option image
 * once initializeOptions has set the adapter.
 */
public class QuizImgActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Static, so the user id read in onCreate is shared by every instance of this activity; it is
     * embedded in each row's unique id and written into the play and question rows.
     */
    static String userId = "";
    String userName = "";
    String userSurname = "";
    String userEmail = "";
    /**
     * Unique id of this session's play row, read back from SQLite in onCreate; each question row
     * stores it in column 3, and the question sync pins its search to it.
     */
    String uniqIddExosPlay = "0";
    String idExosPlayOnLine = "0";
    /**
     * Operator id for the play, answer and score rows; set to userId after login.
     */
    String idOperateur_exosPlay = "0";
    /**
     * Unique id of the question on screen, taken from its saved row; answer and score rows store
     * it in column 3 so they link to that question. It falls back to "0" when the read-back finds
     * no row.
     */
    String uniqIdQuestion = "0";
    String idQuestion;
    /**
     * Keys of the options for the current question, as returned by QuizFonction.randomize split on
     * ";"; a grid position and its index here name the same option.
     */
    String[] mOptionArrayIndex;
    float note = 0;
    String dataBaseName_exosPlay = "db_app_play.db";
    int dataBaseVersion_exosPlay = 1;
    String tblName_exosPlay = "t_app_play";
    /**
     * Column labels, types and values of the play row. The values array is shared: onCreate fills
     * it, GetListExosPlayOnLine overwrites it from the server, and showScoreSummary writes the
     * mark into column 2 before updating.
     */
    String[] tbl_rowItemLabel_exosPlay = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];
    String[] tbl_rowItemType_exosPlay = new String[AppConfig.EXOS_PLAY_TABLE_ROW_TYPE.length];
    String[] tbl_rowItemValue_exosPlay = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];
    private Button mSubmitButtonView;
    private MediaPlayer mediaPlayer;
    private TextView mTotalScoreTextView;
    private ScrollView mScrollableContentView;
    private Button mShowHintButtonView;
    private EditText mTextOptionView;
    /**
     * Position of the correct option in mOptionArrayIndex and therefore in the grid; rightCell and
     * onViewClick compare taps against it.
     */
    private int mCurrentQuestionIndex;
    /**
     * Alphabet rows from getListeAlphabet, keyed as label + "_" + row, plus an nbrData count;
     * option images are under column 3's label and sounds under column 4's.
     */
    private HashMap<String, String> mQuestionHashMap;
    /**
     * Static row count of mQuestionHashMap, passed to randomize as the range of option keys.
     */
    private static int mTotalNumberOfQuestions;
    /**
     * Questions per round; it is the denominator of every score and progress text and of the mark
     * out of 10.
     */
    private int mNoOfQuestionsToLoad = 4;
    private TextView mCountDownTextView;
    private String mActivityStateStr;
    private boolean onCreateInvoked = false;
    /**
     * Number of questions shown so far, raised in initializeOptions; once it reaches
     * mNoOfQuestionsToLoad, the button offers finish instead of next.
     */
    private int mCurrentQuestionNo = 0;
    private int mFutureQuestionIndex = 0;
    private SQLiteHandler db;
    private SessionManager2 sessionManager2;
    /**
     * Set by a logged-in onCreate and cleared by init, so onStart starts the quiz only while it is
     * set.
     */
    private boolean mFirstTimeLaunch = false;
    private GridView gridView;
    /**
     * Static adapter of the option grid, replaced with a fresh one for each question.
     */
    static GridViewAdapter_2 gridViewAdapter;
    /**
     * Sound path of the current correct option, which the hint button replays; "#" until the first
     * question is loaded.
     */
    String src_song = "#";
    private ImageButton mImageRedirectButtonView;
    private TextView mQuestionNumberTextView;
    /**
     * False until the first tap on the current question; onViewClick uses it to tell a first try
     * from a second.
     */
    private boolean mHintButtonState = false;
    private Context context_this;
    private Activity activity_this;

    /**
     * Recorded into mActivityStateStr by onResume and onPause.
     */
    private enum QuizImgActivityState {ACTIVE, INACTIVE}

    private static void initializeKeys() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context_this = this;
        activity_this = this;

        // Updates the security provider through Google Play services and builds a TLSv1.2 context
        // with default managers before any Volley request. The engine created here is not kept,
        // and any failure is only printed, so the activity still loads.
        try {
            ProviderInstaller.installIfNeeded(context_this);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException | KeyManagementException e ) {
            e.printStackTrace();
        }

        // The views looked up below all come from this layout, so it must be set first.
        setContentView(R.layout.activity_quiz_img);
        mQuestionNumberTextView = (TextView) findViewById(R.id.question_no_id);
        mTotalScoreTextView = (TextView) findViewById(R.id.total_score_id);

        mSubmitButtonView = (Button) findViewById(R.id.submit_button_id);

        mShowHintButtonView = (Button) findViewById(R.id.show_hint_button_id);

        mImageRedirectButtonView = (ImageButton) findViewById(R.id.image_redirect_button_id);
        gridView = (GridView) findViewById(R.id.gridView);

        mScrollableContentView = (ScrollView) findViewById(R.id.vscroll_content_area_id);
        mCountDownTextView = (TextView) findViewById(R.id.count_down_text_id);

        // Copy of the alphabet column labels with position 3 replaced by the app's package name;
        // the same value goes into column 3 of the play row below.
        String[] strArrayV = new String[AppConfig.ALPHABET_TABLE_ROW.length];
        for (int i = 0; i < strArrayV.length; i++) {
            if (i == 3) strArrayV[i] = "com.telratro.magoesyllabaire";
            else strArrayV[i] = AppConfig.ALPHABET_TABLE_ROW[i];
        }

        onCreateInvoked = true;
        db = new SQLiteHandler(context_this);
        sessionManager2 = new SessionManager2(context_this);
        // Without a session the login screen opens and this activity finishes, leaving
        // mFirstTimeLaunch false so onStart starts nothing.
        sessionManager2.checkLoggedIn();

        if (sessionManager2.IS_LOGGEDING) {
            HashMap<String, String> user = db.getUserDetails();
            userName = user.get("Nom");
            userSurname = user.get("Prenom");
            userEmail = user.get("E_Mail");
            userId = user.get("id");
            sessionManager2.setDroit(userEmail, "" + userId, "0", "0", "0", "0", "anneeUniv", "groupePedag");
            sessionManager2.checkDroit();

            idOperateur_exosPlay = userId;

            // Loads the alphabet rows once, with "all"; each question later draws its options and
            // sounds from this map.
            mQuestionHashMap = AudioAlphabetActivity.getListeAlphabet(context_this, activity_this,
                    strArrayV, "all", 0, 0, 0, 0, 3, 0, "", "", "");
            // The count arrives as text; a missing nbrData key becomes "null" and parseInt throws.
            mTotalNumberOfQuestions = Integer.parseInt(""+mQuestionHashMap.get("nbrData"));

            //CODE SAVE INTO EXOS_PLAY (DATE ET USERID)
            CharSequence etatDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());
            // Builds the new play row: columns 0-2 start at "0", 3 holds the package name, 4 the
            // question count, 5 a unique id of the form UPPERCASE-UUID|userId|millis, 6 the user
            // id and the rest the start time. The type array is read at the same positions, so it
            // needs at least as many entries as the labels.
            for (int i1 = 0; i1 < tbl_rowItemLabel_exosPlay.length; i1++) {
                tbl_rowItemLabel_exosPlay[i1] = AppConfig.EXOS_PLAY_TABLE_ROW_2[i1];
                tbl_rowItemType_exosPlay[i1] = AppConfig.EXOS_PLAY_TABLE_ROW_TYPE[i1];
                if(i1 < 3) tbl_rowItemValue_exosPlay[i1] = "0";
                else if(i1 == 3) tbl_rowItemValue_exosPlay[i1] = "com.telratro.magoesyllabaire";
                else if(i1 == 4) tbl_rowItemValue_exosPlay[i1] = ""+mNoOfQuestionsToLoad;
                else if(i1 == 5) {
                    Calendar cal = Calendar.getInstance();
                    tbl_rowItemValue_exosPlay[i1] = UUID.randomUUID().toString().toUpperCase()
                            + "|" + userId + "|" + cal.getTimeInMillis();
                }
                else if(i1 == 6) tbl_rowItemValue_exosPlay[i1] = ""+userId;
                else tbl_rowItemValue_exosPlay[i1] = ""+etatDate;
            }
            // Inserts the row locally before any network use, so the play exists even when
            // offline.
            SavItemsController.savItems_2(context_this, activity_this, "" + dataBaseName_exosPlay, dataBaseVersion_exosPlay,
                    "" + tblName_exosPlay, tbl_rowItemLabel_exosPlay,
                    tbl_rowItemValue_exosPlay, "BySingleEntry", 0, 0, "insert", false);

            // Reads the newest matching row back (ORDER BY column 0 DESC, LIMIT 0, 1) to learn the
            // local id and unique id the insert produced; with nbrData 0, column 0 and
            // uniqIddExosPlay stay "0".
            final HashMap<String, String> mListeExosPlay = ExosPlayListeActivity.getListeExosPlay(context_this, activity_this,
                    tbl_rowItemValue_exosPlay,
                    "ByQuardEntry", 0, 0, 2, 3, 4, 6,
                    "", "ORDER BY " + tbl_rowItemLabel_exosPlay[0] + " DESC", "LIMIT 0, 1");
            if (Integer.parseInt("" + mListeExosPlay.get("nbrData")) > 0) {
                tbl_rowItemValue_exosPlay[0] = ""+mListeExosPlay.get(tbl_rowItemLabel_exosPlay[0] + "_0");
                uniqIddExosPlay = ""+mListeExosPlay.get(tbl_rowItemLabel_exosPlay[5] + "_0");
            }
            // Tells onStart that the quiz still has to be started.
            mFirstTimeLaunch = true;
        } else {
            startActivity(new Intent(QuizImgActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // True only after a logged-in onCreate; init clears it.
        if (mFirstTimeLaunch) {
            // Search values for the play lookup: the labels themselves, except position 5, which
            // carries this play's unique id.
            String[] strArrayV = new String[AppConfig.EXOS_PLAY_TABLE_ROW_2.length];
            for (int i1 = 0; i1 < strArrayV.length; i1++) {
                if (i1 == 5) strArrayV[i1] = uniqIddExosPlay;
                else strArrayV[i1] = tbl_rowItemLabel_exosPlay[i1];
            }

            try {
                // Online, the play row is sent to the server and init follows in the request's
                // callbacks; offline, or if anything throws, the first question starts at once.
                if (isNetworkConnected()) {
                    final HashMap<String, String> mListeExosPlay = ExosPlayListeActivity.getListeExosPlay(context_this, activity_this,
                            strArrayV,
                            "BySingleEntry", 0, 0, 0, 0, 5, 0,
                            "", "ORDER BY " + tbl_rowItemLabel_exosPlay[0] + " DESC", "");
                    GetListExosPlayOnLine(context_this, activity_this, mListeExosPlay, dataBaseVersion_exosPlay,
                            "" + dataBaseName_exosPlay, tbl_rowItemLabel_exosPlay,
                            tbl_rowItemType_exosPlay, "" + tblName_exosPlay, "insert");
                } else init(context_this, activity_this);
            } catch (Exception e) {
                init(context_this, activity_this);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored as the enum constant's name.
        mActivityStateStr = QuizImgActivityState.ACTIVE.toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityStateStr = QuizImgActivityState.INACTIVE.toString();

        // The image cache is cleared only when the activity is going away, not on every pause.
        if (QuizImgActivity.this.isFinishing()) {
            BitmapImageCache.clearCache();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        onCreateInvoked = false;
    }

    /**
     * Resets the score text to "0/4" before the first question; getUserScore and advanceUserScore
     * depend on this n/total format.
     */
    private void init(final Context context, final Activity activity) {
        String totalScore = "0/" + mNoOfQuestionsToLoad;
        mTotalScoreTextView.setText(totalScore);
        loadNextQuestion(context, activity);
        // Cleared after the first question is requested, so a later onStart does not start the
        // quiz again.
        mFirstTimeLaunch = false;
    }

    /**
     * Any exception while preparing a question is shown as a toast with its message, and the
     * correct index falls back to 0; the quiz itself does not end.
     */
    private void loadNextQuestion(final Context context, final Activity activity) {
        try {
            initializeQuestion(context, activity);
        } catch (Exception e) {
            mCurrentQuestionIndex = 0;
            Toast.makeText(context, "Quest: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    } // loadNextQuestion(...)

    private void initializeQuestion(final Context context, final Activity activity) {
        // randomize receives the row count and 6, and its result is split on ";" into option keys.
        // Example: "12;3;40;7;25;9" gives six keys, and an index of 2 makes "40" correct, so its
        // sound is read from column 4's label + "_40".
        mOptionArrayIndex = com.telratro.magoesyllabaire.auther.QuizFonction.randomize(mTotalNumberOfQuestions, 6).split(";");
        // nextInt(5) yields 0 to 4, so the correct option is always among the first five keys.
        int index = new Random().nextInt(5);
        mCurrentQuestionIndex = index;

        src_song = "" + mQuestionHashMap.get(AppConfig.ALPHABET_TABLE_ROW[4]
                + "_" + mOptionArrayIndex[mCurrentQuestionIndex]);

        // Plays the correct option's sound as the question prompt.
        SlideActivity.playSong_clenBefore(context, "" + src_song);

        String[] strArrayL = AppConfig.EXOS_QUESTION_TABLE_ROW_2;
        String[] strArrayV = new String[strArrayL.length];
        CharSequence etatDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date().getTime());
        //CODE SAVE INTO EXOS_QUESTION
        for (int i1 = 0; i1 < strArrayL.length; i1++) {
            if(i1 < 2) strArrayV[i1] = "0";
            else if(i1 == 2) strArrayV[i1] = src_song;
            else if(i1 == 3) strArrayV[i1] = uniqIddExosPlay;
            else if(i1 == 4) strArrayV[i1] = ""+mCurrentQuestionIndex;
            else if(i1 == 5){
                Calendar cal = Calendar.getInstance();
                strArrayV[i1] = UUID.randomUUID().toString().toUpperCase()
                        + "|" + userId + "|" + cal.getTimeInMillis();
            }
            else if(i1 == 6) strArrayV[i1] = userId;
            else if(i1 == 7) strArrayV[i1] = etatDate+"";
            else strArrayV[i1] = strArrayL[i1];
        }
        // Saved locally first; the read-back below must find this row to give answers and scores a
        // question id.
        SavItemsController.savItems_2(context, activity,
                ""+"db_app_question.db", 1,
                ""+"t_app_question", strArrayL, strArrayV,
                "ByQuardEntry", 5, 6, "insert", false);

        // Newest row matching the saved values, ordered by column 0 DESC with LIMIT 0, 1; its
        // column 5 is the question's unique id.
        final HashMap<String, String> mListeExosQuestion = ExosPlayListeActivity.getListeExosPlay_question(context, activity,
                strArrayV,
                "ByQuardEntry", 0, 0, 2, 3, 5, 6,
                "", "ORDER BY " + strArrayL[0] + " DESC", "LIMIT 0, 1");
        if (Integer.parseInt("" + mListeExosQuestion.get("nbrData")) > 0) {
            uniqIdQuestion = ""+mListeExosQuestion.get(strArrayL[5] + "_0");
        } else {
            uniqIdQuestion = "0";
            Toast.makeText(context, "Erreur! Question non Enregistrée!", Toast.LENGTH_LONG).show();
        }
        strArrayV[0] = idQuestion;
        // Both paths end in gotoQuestion: online through the request's response or error listener,
        // offline or on any exception directly, so the grid appears once the sync has answered or
        // failed.
        try {
            if (isNetworkConnected()){
                String[] strArrayT = AppConfig.EXOS_QUESTION_TABLE_ROW_TYPE;
                GetListQuestionOnLine(context, activity, mListeExosQuestion, 1,
                        ""+"db_app_question.db", strArrayL, strArrayT, ""+"t_app_question");
            } else gotoQuestion(context, activity);
        } catch (Exception e){
            gotoQuestion(context, activity);
        }
    }

    /**
     * Shared end of question loading, reached after the question sync completes or when it is
     * skipped.
     */
    private void gotoQuestion(final Context context, final Activity activity) {
        initializeKeys();
        initializeOptions(context, activity);
    }

    private void initializeOptions(final Context context, final Activity activity) {
        // setOnClickListener replaces the previous listener, so running this again for each
        // question does not stack handlers.
        mShowHintButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the prompt sound as the hint.
                SlideActivity.playSong_clenBefore(context, "" + src_song);
            }
        });

        mSubmitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label is the quiz state: next loads another question and finish
                // opens the summary. The submit label does nothing here, because taps on the grid
                // answer the question.
                String btnText = mSubmitButtonView.getText().toString();
                if (btnText.equals(context.getString(R.string.next_button_text))) {
                    mSubmitButtonView.setText(R.string.submit_button_text);
                    loadNextQuestion(context, activity);
                } else if (btnText.equals(context.getString(R.string.finish_button_text))) {
                    showScoreSummary(context, activity);
                }
            }
        });

        // Example: on the fourth question this becomes 4 and shows "4/4", and the tap that ends it
        // sets the button to finish, since 4 < 4 fails.
        mCurrentQuestionNo = mCurrentQuestionNo + 1;
        String progress = mCurrentQuestionNo + "/" + mNoOfQuestionsToLoad;
        mQuestionNumberTextView.setText(progress);

        // One grid cell per option key, in the same order.
        ArrayList<GridViewDataModel> items = new ArrayList<>();

        String[] strArrayT = AppConfig.EXOS_REPONSE_TABLE_ROW_TYPE;
        String[] strArrayL = AppConfig.EXOS_REPONSE_TABLE_ROW_2;
        String[] strArrayV = new String[strArrayL.length];
        CharSequence etatDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date().getTime());
        //CODE SAVE INTO EXOS_REPONSE
        for (int i0 = 0; i0 < mOptionArrayIndex.length; i0++){
            String strImgSrc = "" + mQuestionHashMap.get(AppConfig.ALPHABET_TABLE_ROW[3] + "_" + mOptionArrayIndex[i0]);
            String strSongSrc = "" + mQuestionHashMap.get(AppConfig.ALPHABET_TABLE_ROW[4] + "_" + mOptionArrayIndex[i0]);
            //GET IMG: local file name derived from the image URL
            String imgUrl = strImgSrc;
            // Relative paths are joined to ROOT_LINK; paths beginning with file or http are kept
            // as they are.
            if(!strImgSrc.startsWith("file") && !strImgSrc.startsWith("http")) imgUrl = AppConfig.ROOT_LINK+"/"+strImgSrc;
            String cleanUrl;
            String fileBaseName;
            // The class holds space, the range '.' to '/', ':', '(', ')' and ','; all become '_'.
            // NFD then splits accented letters so their combining marks can be removed, and a
            // final pass drops '%' and '-'. Example: "file:/img/pâte-1.jpg" becomes
            // "file__img_pâte-1_jpg", then "file__img_pate-1_jpg", then "file__img_pate1_jpg".
            cleanUrl = imgUrl.replaceAll("[ .-/:(),]", "_");
            cleanUrl = Normalizer.normalize(cleanUrl, Normalizer.Form.NFD);
            cleanUrl = cleanUrl.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            fileBaseName = cleanUrl.replaceAll("[%-]", "");

            // The extension is the text from the last '.' of the original path; with no '.',
            // substring(-1) throws and ".png" stays. Example: the path above gives ".jpg" and the
            // file name filesDir + "/file__img_pate1_jpg.jpg".
            String format = ".png";
            try {
                format = strImgSrc.substring(strImgSrc.lastIndexOf("."));
            } catch (Exception e) {
            }

            String filepath = context.getApplicationContext().getFilesDir().getPath();
            String filename = filepath + "/" + fileBaseName + format;
            // Every option gets a cell, so a cell's position is its option index; an image not
            // saved in the app files directory yet leaves its cell without a picture.
            GridViewDataModel gridItem = new GridViewDataModel();
            HashMap<String, String> item;
            item = new HashMap<String, String>();
            item.put("label", "" + "");
            item.put("imgSrc", "" + filename);
            item.put("songSrc", "#");
            gridItem.setHashMap(item);
            items.add(gridItem);

            // Answer row: columns 0-1 "0", 2 the image path, 3 the question's unique id, 4 the
            // sound, 5 "Vraie" only for the option at mCurrentQuestionIndex and "Fausse" for the
            // rest, 6 a new unique id, 7 the operator, and the rest the time.
            for (int y = 0; y < strArrayL.length; y++){
                strArrayL[y] = AppConfig.EXOS_REPONSE_TABLE_ROW_2[y];
                if(y < 2) strArrayV[y] = "0";
                else if(y == 2) strArrayV[y] = ""+strImgSrc;
                else if(y == 3) strArrayV[y] = uniqIdQuestion;
                else if(y == 4) strArrayV[y] = ""+strSongSrc;
                else if(y == 5){
                    if(i0 == mCurrentQuestionIndex) strArrayV[y] = "Vraie";
                    else strArrayV[y] = "Fausse";
                }
                else if(y == 6) {
                    Calendar cal = Calendar.getInstance();
                    strArrayV[y] = UUID.randomUUID().toString().toUpperCase()
                            + "|" + userId + "|" + cal.getTimeInMillis();
                }
                else if(y == 7) strArrayV[y] = idOperateur_exosPlay;
                else strArrayV[y] = etatDate+"";
            }
            // One insert per option, so a question with six keys writes six answer rows.
            SavItemsController.savItems_2(context, activity,
                    ""+"db_app_reponse.db", 1,
                    ""+"t_app_reponse", strArrayL, strArrayV,
                    "ByQuardEntry", 6, 7, "insert", false);
        }

        // strArrayV still holds the last option's row; its columns 3 and 7, the question id and
        // the operator, are equal in every option's row and are the ones named for this
        // ByDualEntry lookup.
        final HashMap<String, String> mListeExosReponse = ExosPlayListeActivity.getListeReponseQuestion(context, activity,
                strArrayV,
                "ByDualEntry", 0, 0, 0, 0, 3, 7,
                "", "ORDER BY " + strArrayL[0] + " DESC", "");

        // The answer sync runs without waiting: the grid below is shown at once, and the request's
        // result only imports rows. Failures are ignored here.
        try {
            //SYNCHRO
            if (isNetworkConnected()){
                final String dataBaseName = ""+"db_app_reponse.db";
                final String tblName = ""+"t_app_reponse";
                GetListOptionLine(context, activity,
                        mListeExosReponse, 1, dataBaseName, strArrayL, strArrayT, tblName);
            }
        } catch (Exception e){}

        // Submit stays disabled until a tap ends the question, and the hint flag resets so the
        // next tap counts as a first try.
        disableHintButtonComponents();
        gridViewAdapter = new GridViewAdapter_2(context, items);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(QuizImgActivity.this);
    }

    /**
     * Sends the local question rows to the server and imports the returned rows into SQLite,
     * then shows the question.
     */
    private void GetListQuestionOnLine(final Context context, final Activity activity,
                                   final HashMap<String, String> item,
                                   final int dataBaseVersion, final String dataBaseName,
                                   final String[] tbl_rowLabel, final String[] tbl_rowType,
                                   final String tblName) {
        // A non-cancelable dialog holds the screen during the exchange; both listeners dismiss it.
        final ProgressDialog loading = ProgressDialog.show(context, "Patienter SVP...", "Importation ...", false, false);
        // Clears the whole Volley cache and, together with setShouldCache(false) below, makes this
        // POST reach the server every time.
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loading.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // error_get decides whether rows are imported. The two message fields must
                    // also be present, since getString throws on a missing key and the import is
                    // then skipped.
                    boolean error_get = jObj.getBoolean("error_get");
                    String error_msg_get = jObj.getString("error_msg_get");
                    String error_msg_add = jObj.getString("error_msg_add");

                    // Check for error node in json
                    if (!error_get) {
                        JSONArray logs = jObj.getJSONArray("item");
                        for (int i = 0; i< logs.length(); i++){
                            try {
                                JSONObject jsonObjectLog = logs.getJSONObject(i);
                                // Column 0 is the local id, so it is set to "0", and the rest are
                                // read by their labels from the server row.
                                String[] strArrayV = new String[tbl_rowLabel.length];
                                strArrayV[0] = "0";
                                for (int i1 = 1; i1 < tbl_rowLabel.length; i1++){
                                       strArrayV[i1] = "" + jsonObjectLog.getString("" + tbl_rowLabel[i1]);
                                }
                                SavItemsController.importeItem_2(context, activity,
                                        ""+dataBaseName, dataBaseVersion, tbl_rowLabel, strArrayV,
                                        ""+tblName, "ByQuintEntry", 0, 2,3,4,5, 6);
                            } catch (JSONException e) {
                                // malformed row: skip it
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                }// end catch()
                // Reached after any parse outcome, so the question appears even when the reply is
                // not valid JSON.
                gotoQuestion(context, activity);
            }// end onResponse
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                // A failed request still shows the question, built from local data only.
                gotoQuestion(context, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("bddType", "" + 1);
                params.put("tblName", ""+tblName);
                params.put("idOffLineIndex", "" + 0);
                params.put("idOnLineIndex", "" + 0);
                params.put("labelIndex", "" + 3);
                params.put("idParentIndex", "" + 4);
                params.put("singleEntryIndex", "" + 2);
                params.put("dualEntryIndex", "" + 5);

                params.put("reqGroup", "");
                params.put("reqOrder", ""+"ORDER BY " + tbl_rowLabel[1] + " DESC");
                params.put("reqLimit", "");

                params.put("typeReqGet", "ByDualEntry");

                // Labels and types are sent without column 0, so local column i goes out at
                // position i - 1. The single search row uses the labels themselves, except
                // position 2 (column 3, the play's unique id) and position 5 (column 6, the
                // operator).
                for (int i = 1; i < tbl_rowLabel.length; i++) {
                    params.put("tbl_rowLabel[" + (i - 1) + "]", "" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]", "" + tbl_rowType[i]);
                    // Runs once, filling search row 0 only.
                    for (int i4 = 0; i4 < 1; i4++) {
                        if(i-1 == 2) params.put("tbl_rowValue_search[" + i4 + "][" + (i - 1) + "]",
                                "" + uniqIddExosPlay);
                        else if(i-1 == 5) params.put("tbl_rowValue_search[" + i4 + "][" + (i - 1) + "]",
                            "" + idOperateur_exosPlay);
                        else params.put("tbl_rowValue_search[" + i4 + "][" + (i - 1) + "]", "" + tbl_rowLabel[i]);
                    }
                }

                // Each local row i3 is read from the keys label + "_" + i3 and sent as
                // tbl_rowValue_add[i3][...], flagged as an insert checked ByQuardEntry. Example:
                // with nbrData 2, rows 0 and 1 go out.
                int nbrItem = Integer.parseInt(""+item.get("nbrData"));
                for (int i3 = 0; i3 < nbrItem; i3++) {
                    for (int i2 = 1; i2 < tbl_rowLabel.length; i2++) {
                        params.put("tbl_rowValue_add[" + i3 + "][" + (i2 - 1) + "]",
                                "" + item.get(tbl_rowLabel[i2] + "_" + i3));
                    }
                    params.put("typeReqAdd["+i3+"]", "insert");
                    params.put("typeReqCheck["+i3+"]", "ByQuardEntry");
                }

                return params;
            }
        };
        strReq.setShouldCache(false); //Disable the cache

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }//end method

    /**
     * Sends the local answer rows to the server and imports the returned rows into SQLite.
     */
    private void GetListOptionLine(final Context context, final Activity activity,
                                   final HashMap<String, String> item,
                                   final int dataBaseVersion, final String dataBaseName,
                                   final String[] tbl_rowLabel, final String[] tbl_rowType,
                                   final String tblName) {
        // Same exchange as GetListQuestionOnLine but for the answer table, and nothing follows the
        // response, because the grid is already shown.
        final ProgressDialog loading = ProgressDialog.show(context, "Patienter SVP...", "Importation ...", false, false);
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loading.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error_get = jObj.getBoolean("error_get");
                    String error_msg_get = jObj.getString("error_msg_get");
                    String error_msg_add = jObj.getString("error_msg_add");

                    // Check for error node in json
                    if (!error_get) {
                        JSONArray logs = jObj.getJSONArray("item");
                        for (int i = 0; i< logs.length(); i++){
                            try {
                                JSONObject jsonObjectLog = logs.getJSONObject(i);
                                String[] strArrayV = new String[tbl_rowLabel.length];
                                strArrayV[0] = "0";
                                for (int i1 = 1; i1 < tbl_rowLabel.length; i1++){
                                       strArrayV[i1] = "" + jsonObjectLog.getString("" + tbl_rowLabel[i1]);
                                }
                                SavItemsController.importeItem_2(context, activity,
                                        ""+dataBaseName, dataBaseVersion, tbl_rowLabel, strArrayV,
                                        ""+tblName, "ByTrialEntry", 0, 0, 2,3,6,0);
                            } catch (JSONException e) {
                                // malformed row: skip it
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                }// end catch()
            }// end onResponse
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // Only a toast; the question continues on local data.
                Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("bddType", "" + 1);
                params.put("tblName", ""+tblName);
                params.put("idOffLineIndex", "" + 0);
                params.put("idOnLineIndex", "" + 0);
                params.put("labelIndex", "" + 1);
                params.put("idParentIndex", "" + 5);
                params.put("singleEntryIndex", "" + 2);
                params.put("dualEntryIndex", "" + 1);

                params.put("reqGroup", "");
                params.put("reqOrder", ""+"ORDER BY " + tbl_rowLabel[1] + " DESC");
                params.put("reqLimit", "");

                params.put("typeReqGet", "BySingleEntry");

                // Column 0 is dropped and positions shift by one; the search row keeps the labels,
                // except position 2 (column 3), which carries the question's unique id.
                for (int i = 1; i < tbl_rowLabel.length; i++) {
                    params.put("tbl_rowLabel[" + (i - 1) + "]", "" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]", "" + tbl_rowType[i]);
                    for (int i4 = 0; i4 < 1; i4++) {
                        if(i == 3) params.put("tbl_rowValue_search[" + i4 + "][" + (i - 1) + "]", "" + uniqIdQuestion);
                        else params.put("tbl_rowValue_search[" + i4 + "][" + (i - 1) + "]", "" + tbl_rowLabel[i]);
                    }
                }

                // Every local answer row listed in item goes out as an insert, checked
                // ByTrialEntry.
                int nbrItem = Integer.parseInt(""+item.get("nbrData"));
                for (int i3 = 0; i3 < nbrItem; i3++) {
                    for (int i2 = 1; i2 < tbl_rowLabel.length; i2++) {
                        params.put("tbl_rowValue_add[" + i3 + "][" + (i2 - 1) + "]",
                                "" + item.get(tbl_rowLabel[i2] + "_" + i3));
                    }
                    params.put("typeReqAdd["+i3+"]", "insert");
                    params.put("typeReqCheck["+i3+"]", "ByTrialEntry");
                }

                return params;
            }
        };
        strReq.setShouldCache(false); //Disable the cache

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }//end method

    /**
     * Ends the round: turns the score text into a mark out of 10, shows it with a matching image
     * and sound, and writes the mark to the play row locally and on the server.
     */
    private void showScoreSummary(final Context context, final Activity activity) {
        // Mark = score × 10 / 4, so with four questions the only marks are 0, 2.5, 5, 7.5 and 10.
        double notes =  ((double)getUserScore()) * ((double)10) /((double)mNoOfQuestionsToLoad);
        int score = getUserScore();
        int total = mNoOfQuestionsToLoad;
        String statut = "lose";
        int img = 0;
        // The thresholds pick the image and the outcome: 0 gives note_0 and lose, 2.5 gives note_2
        // and lose, 5.0 fails "< 5" and gives note_5 and win, 7.5 gives note_7 and win, and 10
        // gives note_10 and win. A mark of 5 is the lowest win.
        if (notes < 1) img = 0;
        else if (notes < 3) img = 2;
        else if (notes < 5) img = 4;
        else if (notes < 6) {statut = "win"; img = 5;}
        else if (notes < 8) {statut = "win"; img = 7;}
        else if (notes < 10) {statut = "win"; img = 9;}
        else {statut = "win"; img = 10;}

        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.final_score_layout, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(view);

        ImageView mScoreImageView = (ImageView) view.findViewById(R.id.imgScoreView);
        // Drawable chosen by name, note_ plus the band's number.
        mScoreImageView.setImageResource(context.getResources().
                getIdentifier("note_" + img, "drawable",
                        context.getPackageName()));

        TextView mScoreTitleTextView = (TextView) view.findViewById(R.id.final_score_title_text_id);
        mScoreTitleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/coprgtb.ttf"));

        // Sound picked by name from raw, "win" or "lose"; the player releases itself when the
        // sound ends.
        final MediaPlayer mp = MediaPlayer.create(context, context.getResources().
                getIdentifier("" + statut, "raw", context.getPackageName()));
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
        TextView mScoreTextView = (TextView) view.findViewById(R.id.final_score_text_id);
        mScoreTextView.setText(context.getString(R.string.final_score_text, score, total));
        mScoreTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rothenbg.ttf"));

        TextView mGradeSummaryTextView = (TextView) view.findViewById(R.id.grade_summary_text_id);
        FinalScoreDialogFragment.setGradeSummaryText(context, activity, mGradeSummaryTextView, score, total, false);

        Button mReplayButton = (Button) view.findViewById(R.id.retake_button_id);
        mReplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay reopens SlideActivity with playQuiz=yes and closes this quiz.
                Intent intent = new Intent(activity, SlideActivity.class);
                intent.putExtra("playQuiz", "yes");
                context.startActivity(intent);
                activity.finish();
            }
        });

        Button mQuitButton = (Button) view.findViewById(R.id.quit_button_id);
        mQuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit returns to MainActivity and closes the quiz.
                Intent intent = new Intent(activity, MainActivity.class);
                context.startActivity(intent);
                activity.finish();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
        Button positiveB = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //CODE SAVE INTO EXOS_PLAY FOR UPDATE MOYENNE (DATE ET USERID)
        tbl_rowItemValue_exosPlay[2] = ""+notes;
        SavItemsController.savItems_2(context, activity, "" + dataBaseName_exosPlay, dataBaseVersion_exosPlay,
                "" + tblName_exosPlay, tbl_rowItemLabel_exosPlay,
                tbl_rowItemValue_exosPlay, "BySingleEntry", 0, 0, "update", false);

        // The updated row is read back and sent as an update; for updates, the request's listeners
        // do not call init, so no question follows.
        final HashMap<String, String> mListeExosPlay = ExosPlayListeActivity.getListeExosPlay(context, activity,
                tbl_rowItemValue_exosPlay,
                "ByQuardEntry", 0, 0, 2, 3, 4, 6,
                "", "ORDER BY " + tbl_rowItemLabel_exosPlay[0] + " DESC", "LIMIT 0, 1");
        try {
            if (isNetworkConnected())
            GetListExosPlayOnLine(context, activity, mListeExosPlay, dataBaseVersion_exosPlay,
                    "" + dataBaseName_exosPlay, tbl_rowItemLabel_exosPlay,
                    tbl_rowItemType_exosPlay, "" + tblName_exosPlay, "update");
        } catch (Exception e){}
    } // showScoreSummary(...)

    /**
     * Syncs the play row with the server. For insert (from onStart), the response or error starts
     * the quiz through init; for update (from showScoreSummary), nothing follows. The response
     * writes server values into the shared tbl_rowItemValue_exosPlay before importing them.
     */
    private void GetListExosPlayOnLine(final Context context, final Activity activity,
                                   final HashMap<String, String> item,
                                   final int dataBaseVersion, final String dataBaseName,
                                   final String[] tbl_rowLabel, final String[] tbl_rowType,
                                   final String tblName, final String action) {
        final ProgressDialog loading = ProgressDialog.show(context, "Patienter SVP...", "Importation ...", false, false);
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loading.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error_get = jObj.getBoolean("error_get");
                    String error_msg_get = jObj.getString("error_msg_get");
                    String error_msg_add = jObj.getString("error_msg_add");

                    // Check for error node in json
                    if (!error_get) {
                        JSONArray logs = jObj.getJSONArray("item");
                        for (int i = 0; i< logs.length(); i++){
                            try {
                                JSONObject jsonObjectLog = logs.getJSONObject(i);
                                // Server values replace the shared play row from column 1 on;
                                // during an update, column 2 is skipped so the mark just computed
                                // is kept.
                                for (int i1 = 1; i1 < tbl_rowLabel.length; i1++){
                                    if(!action.equals("update") || i1 != 2)
                                    tbl_rowItemValue_exosPlay[i1] = "" + jsonObjectLog.getString("" + tbl_rowLabel[i1]);
                                }
                                // Imports the shared array itself, so the values left after this
                                // loop are those of the last returned row.
                                SavItemsController.importeItem_2(context, activity,
                                        ""+dataBaseName, dataBaseVersion, tbl_rowLabel, tbl_rowItemValue_exosPlay,
                                        ""+tblName, "ByTrialEntry", 0, 0, 3,5,6,1);
                            } catch (JSONException e) {
                                // malformed row: skip it
                            }
                        }
                    } else {
                        loading.dismiss();
                    }
                } catch (JSONException e) {
                    // JSON error
                }// end catch()
                // init runs whatever the parse outcome, but only for the insert made at launch.
                if (!action.equals("update"))
                init(context, activity);
            }// end onResponse
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                if (!action.equals("update"))
                init(context, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final int idOffLineIndex = 0;
                final int idOnLineIndex = 0;
                // Insert sends singleEntryIndex 4 and checks ByTrialEntry; update sends 0 and
                // checks BySingleEntry. The other indices are the same for both.
                final int singleEntryIndex = action.equals("insert") ? 4 : 0;
                final int dualEntryIndex = 5;
                final int labelIndex = 5;
                final int idParentIndex = 5;
                final String typeReqCheck = action.equals("insert") ? "ByTrialEntry" : "BySingleEntry";
                final String reqOrder = "ORDER BY " + tbl_rowLabel[1] + " DESC";
                Map<String, String> params = new HashMap<>();
                params.put("bddType", "" + 1);
                params.put("tblName", ""+tblName);
                params.put("idOffLineIndex", "" + idOffLineIndex);
                params.put("idOnLineIndex", "" + idOnLineIndex);
                params.put("labelIndex", "" + labelIndex);
                params.put("idParentIndex", "" + idParentIndex);
                params.put("singleEntryIndex", "" + singleEntryIndex);
                params.put("dualEntryIndex", "" + dualEntryIndex);

                params.put("reqGroup", "");
                params.put("reqOrder", ""+reqOrder);
                params.put("reqLimit", "");

                params.put("typeReqGet", "BySingleEntry");

                // Search values come from the shared play row, so an update searches with the
                // values the earlier insert response wrote there.
                for (int i = 1; i < tbl_rowLabel.length; i++) {
                    params.put("tbl_rowLabel[" + (i - 1) + "]", ""+tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]", ""+tbl_rowType[i]);

                    for (int i4 = 0; i4 < 1; i4++) {
                        params.put("tbl_rowValue_search[" + i4 + "][" + (i - 1) + "]",
                                "" + tbl_rowItemValue_exosPlay[i]);
                    }
                } //END FOR

                // Every listed row is sent with the caller's action as its typeReqAdd.
                int nbrItem = Integer.parseInt(""+item.get("nbrData"));
                for (int i3 = 0; i3 < nbrItem; i3++) {
                    for (int i2 = 1; i2 < tbl_rowLabel.length; i2++) {
                        params.put("tbl_rowValue_add[" + i3 + "][" + (i2 - 1) + "]",
                                ""+ item.get(tbl_rowLabel[i2] + "_" + i3));
                    }
                    params.put("typeReqAdd["+i3+"]", ""+action);
                    params.put("typeReqCheck["+i3+"]", ""+typeReqCheck);
                }

                return params;
            }
        };
        strReq.setShouldCache(false); //Disable the cache

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }//end method

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       onViewClick(view, position);
    }

    /**
     * Judges a tap on an option position. Taps count only while the button shows the submit label,
     * and each question allows at most two: a right first tap or any second tap ends it, sets next
     * or finish and plays a yes or no sound. Every counted tap is saved as a score row.
     */
    private void onViewClick(View view, int position) {
        if (mSubmitButtonView.getText().toString().equals(getString(R.string.submit_button_text))) {
            String strSong = "no";
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.itemLinearLayout);
            // Every tapped cell first gets the neutral background; a right tap then overrides it
            // with the primary colour.
            layout.setBackgroundResource(R.drawable.scores_rrect_shape_bg);
            int isValide = 0;

            // First try: a right tap scores and ends the question; a wrong one only sets the flag,
            // so the next tap is the second try.
            if(!mHintButtonState){
                if (position == mCurrentQuestionIndex) {
                    layout.setBackgroundResource(R.color.colorPrimary);
                    revealAnswers();
                    advanceUserScore();
                    scrollToView(rightCell());
                    // Example: after the second of four questions the button reads next; after the
                    // fourth it reads finish.
                    if (mCurrentQuestionNo < mNoOfQuestionsToLoad) mSubmitButtonView.setText(R.string.next_button_text);
                    else mSubmitButtonView.setText(R.string.finish_button_text);
                    enableHintButtonComponents();
                    strSong = "yes";
                    isValide = 1;
                } else isValide = 0;
                mHintButtonState = true;
                // The previous feedback player is released before a new one is made, so only the
                // latest sound holds a MediaPlayer.
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = MediaPlayer.
                        create(QuizImgActivity.this, getResources().
                                getIdentifier("" + strSong, "raw", getPackageName()));
                mediaPlayer.start();
            } else {
                // Second try, which always ends the question: a right tap still earns the point,
                // and a wrong one highlights the right cell if it is laid out.
                enableHintButtonComponents();
                if (position == mCurrentQuestionIndex) {
                    layout.setBackgroundResource(R.color.colorPrimary);
                    advanceUserScore();
                    strSong = "yes";
                    isValide = 1;
                } else {
                    // rightCell is null when the right option is outside the visible cells; it is
                    // then neither marked nor scrolled to.
                    if (rightCell() != null) {
                        rightCell().setPadding(20,20,20,20);
                        rightCell().setFocusable(true);
                        rightCell().setSelected(true);
                        rightCell().setBackgroundResource(R.color.colorPrimary);
                    }
                    strSong = "no";
                    isValide = 0;
                }
                scrollToView(rightCell());
                if (mCurrentQuestionNo < mNoOfQuestionsToLoad) mSubmitButtonView.setText(R.string.next_button_text);
                else mSubmitButtonView.setText(R.string.finish_button_text);

                revealAnswers();
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = MediaPlayer.
                        create(QuizImgActivity.this, getResources().
                                getIdentifier("" + strSong, "raw", getPackageName()));
                mediaPlayer.start();
            }

            //SAVE DATA INTO EXOS_SCORE
            CharSequence etatDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date().getTime());

            // Score row: column 2 the tapped option's sound, 3 the question id, 4 "0", 5 1 for
            // right or 0 for wrong, 6 a new unique id, 7 the operator, and the rest the time. A
            // question answered on the second try therefore leaves two score rows.
            String[] strArrayL = new String[AppConfig.EXOS_SCORE_TABLE_ROW.length];
            String[] strArrayT = new String[AppConfig.EXOS_SCORE_TABLE_ROW_TYPE.length];
            String[] strArrayV = new String[strArrayL.length];
            for (int y = 0; y < strArrayL.length; y++){
                strArrayL[y] = AppConfig.EXOS_SCORE_TABLE_ROW[y];
                strArrayT[y] = AppConfig.EXOS_SCORE_TABLE_ROW_TYPE[y];
                if(y < 2) strArrayV[y] = "0";
                else if(y == 2) strArrayV[y] = ""+mQuestionHashMap.get(AppConfig.ALPHABET_TABLE_ROW[4]
                        + "_" + mOptionArrayIndex[position]);
                else if(y == 3) strArrayV[y] = ""+uniqIdQuestion;
                else if(y == 4) strArrayV[y] = "0";
                else if(y == 5) strArrayV[y] = ""+isValide;
                else if(y == 6) {
                    Calendar cal = Calendar.getInstance();
                    strArrayV[y] = UUID.randomUUID().toString().toUpperCase()
                            + "|" + userId + "|" + cal.getTimeInMillis();
                }
                else if(y == 7) strArrayV[y] = ""+idOperateur_exosPlay;
                else strArrayV[y] = ""+etatDate;
            }
            SavItemsController.savItems_2(context_this, activity_this,
                    ""+"db_app_score.db", 1,
                    ""+"t_app_score", strArrayL, strArrayV,
                    "BySingleEntry", 0, 0, "insert", false);

            // Reads the score rows back through columns 3 and 7 (question id and operator) for the
            // upload.
            final HashMap<String, String> mListeExosScore = ExosPlayListeActivity.getScoreOffLine(context_this, activity_this,
                    strArrayV,
                    "ByDualEntry", 0, 0, 0, 0, 3, 7,
                    "", "ORDER BY " + strArrayL[0] + " DESC", "");

            // The upload is done by QuizActivity's GetListScoreOnline; any exception, including
            // one from the network check, is ignored.
            try {
                //SYNCHRO
                if (isNetworkConnected())
                QuizActivity.GetListScoreOnline(context_this, activity_this,
                        mListeExosScore, 1 , ""+"db_app_score.db", strArrayL, strArrayT, ""+"t_app_score");
            } catch (Exception e) {}
        } // if
    } // onViewClick(...)

    // Checks for an active network and that a ping to a public host succeeds within 2 seconds
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when the system reports an active, connected network; the ping below must also
        // succeed.
        boolean state = ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isConnected()));

        Runtime runtime = Runtime.getRuntime();
        Process ipProcess = null;
        try {
            // -w 2: the ping ends within 2 seconds, so the UI thread waiting on it is not held
            // until a reply that never comes
            ipProcess = runtime.exec("/system/bin/ping -c 1 -w 2 " + AppConfig.PING_HOST);
            int     exitValue = ipProcess.waitFor();
            state = state && (exitValue == 0);
        } catch (IOException | InterruptedException e) {
            state = false;
        } finally {
            // Ends the process and closes its streams.
            if (ipProcess != null) ipProcess.destroy();
        }

        // Each failed check shows a toast, so a question that checks the network twice can show it
        // twice.
        if (!state) Toast.makeText(this, getString(R.string.bad_network_toast_text), Toast.LENGTH_LONG).show();

        return state;
    }

    /**
     * The right option's cell, or null while it is not laid out: the grid's children are the
     * cells from its first visible position on.
     */
    private View rightCell() {
        // Example: with the right option at 3 and the first visible position 0, child 3 is
        // returned; if the grid starts at position 4, the index is negative and getChildAt gives
        // null.
        return gridView.getChildAt(mCurrentQuestionIndex - gridView.getFirstVisiblePosition());
    }

    /**
     * Scrolls the outer ScrollView so the given cell is on screen; a cell not laid out (null) is
     * left as it is.
     */
    private void scrollToView(View view) {
        if (view == null) return;
        Rect rect = new Rect();
        // getHitRect gives the cell's bounds in its parent's coordinates, so that parent, the
        // grid, is passed as the child whose rectangle the ScrollView brings on screen.
        view.getHitRect(rect);
        mScrollableContentView.requestChildRectangleOnScreen((ViewGroup) view.getParent(), rect, false);
    }

    /**
     * The score is kept only in the TextView: it is parsed back and rewritten one higher, e.g.
     * "2/4" becomes "3/4".
     */
    private void advanceUserScore() {
        int currentScore = getUserScore();
        String userScoreText = (currentScore + 1) + "/" + mNoOfQuestionsToLoad;
        mTotalScoreTextView.setText(userScoreText);
    } // advanceUserScore(...)

    /**
     * Showing the answers only means scrolling the right cell into view.
     */
    private void revealAnswers() {
        scrollToView(rightCell());
    } // revealAnswers()

    /**
     * Reads the number before "/": "3/4" gives 3. The text must contain "/", or indexOf returns -1
     * and substring throws; init sets "0/4" before any read.
     */
    private int getUserScore() {
        String userScore = mTotalScoreTextView.getText().toString();
        int index = userScore.indexOf("/");
        int score = Integer.parseInt(userScore.substring(0,index));
        return score;
    } // getUserScore()

    /**
     * State before the first tap: submit off, hint on, flag false.
     */
    private void disableHintButtonComponents() {
        mSubmitButtonView.setEnabled(false);
        mShowHintButtonView.setEnabled(true);
        mHintButtonState = false;
    } // disableHintButtonComponents()

    /**
     * State once a tap has been made: submit on, so next or finish can be pressed, and the flag
     * marks the first try as used.
     */
    private void enableHintButtonComponents() {
        mSubmitButtonView.setEnabled(true);
        mShowHintButtonView.setEnabled(true);
        mHintButtonState = true;
    } // enableHintButtonComponents()

    /**
     * super is not called, so Back never leaves the quiz; only the summary's replay and quit
     * buttons finish it.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Veuillez répondre à cette d'abord!", Toast.LENGTH_LONG).show();
    } // onBackPressed()
}
