/*
 * Shows one alphabet letter as a swipeable slide show: a first page for the letter itself, then
 * one page per hint row stored locally for that letter. When online, onCreate reads the local rows
 * and posts them to the server, imports the rows the server returns, and the success and error
 * listeners both then call prepareDataSet; offline, prepareDataSet is called directly.
 * prepareDataSet turns the local rows into DataModel pages, maps each image source to a file in
 * the app's files directory with traitement_url, and downloads the missing ones with
 * DownloadFileFromURL before afficheContenuPage builds the pager. Selecting or tapping a page
 * plays its sound through the mediaPlayer field, downloading the sound first when needed. The
 * importeSingleSong flag tells the download task whether to build the pages or play a sound when
 * it ends.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.adapter.MyViewPagerAdapter;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.auther.Constantes;
import com.telratro.magoesyllabaire.auther.PrefManager;
import com.telratro.magoesyllabaire.auther.SavItemsController;
import com.telratro.magoesyllabaire.auther.Utils;
import com.telratro.magoesyllabaire.model.DataModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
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
 * Registered with the pager adapter as its ItemListener, so taps on a page arrive in onItemClick
 * with that page's position.
 */
public class SlideActivity extends AppCompatActivity implements MyViewPagerAdapter.ItemListener {
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * One bullet TextView per page, rebuilt by addBottomDots on every page change.
     */
    private TextView[] dots;
    private Button btnSkip, btnNext;
    private PrefManager prefManager;
    /**
     * Pages in display order: index 0 is the letter page built from the intent extras, and indices
     * 1 to nbrData are the hint rows in the order the local query returns them.
     */
    private ArrayList<DataModel> ImagesArray = new ArrayList<DataModel>();
    /**
     * Number of pages, nbrData + 1, set by prepareDataSet; used for the dots, the random order and
     * the last-page test.
     */
    int length=0;
    /**
     * When true, Next and page changes follow randomOrder instead of moving one page forward, and
     * Next never leads to the quiz.
     */
    boolean slideAleatoir =false;
    /**
     * Index of the next randomOrder entry the Next button uses in random mode; it goes back to 0
     * after length presses.
     */
    int nbrItemFound = 0;

    int nbrImg = 0, nbrItem =0;
    List<String> tbl_src_img = new ArrayList<>();
    /**
     * traitement_url result for the hint images, with keys fillePathName_i, src_imgAbsolute_i and
     * nbrItem; prepareDataSet reads it to build the pages and to pick the downloads.
     */
    HashMap<String, String> tbl_fileDirectoriePathName = new HashMap<>();
    List<String> list_songSrc = new ArrayList<>();
    String [] tbl_rowLabel_hint = new String[AppConfig.TABLE_ROW_HINT.length]; // contenu du tableau (colonnes)
    String [] tbl_rowValue_hint = new String[AppConfig.TABLE_ROW_HINT.length]; // contenu du tableau (valeurs des colonnes)
    /**
     * Holds the AppConfig array itself, not a copy, so any write through this field is a write to
     * AppConfig.TABLE_ROW_TYPE_HINT.
     */
    String [] tbl_rowType_hint = AppConfig.TABLE_ROW_TYPE_HINT;

    /**
     * Name, version and file of the local hint table; getListeHinte passes the same literals
     * instead of reading these fields.
     */
    String tblName_hint = "t_hint";
    int dbVersion_hint = 1;
    String dbName_hint = "db_hint.db";


    //reception des donnees envoye de l'activite precedente
    String labelAlphabet = "";
    /**
     * Sources of the letter page's image and sound, left as '#' when the intent carries none.
     */
    String imgSrcAlphabet = "#", songSrcAlphabet = "#";

    //defiissez activity
    private Activity activity_this;
    /**
     * The activity itself, kept as a Context and as an Activity for the static helpers and for the
     * inner download task.
     */
    Context context_this ;

    /**
     * Tells DownloadFileFromURL.onPostExecute what the finished download was for: false builds the
     * pages, and true plays the sound of the page the pager is showing.
     */
    boolean importeSingleSong = false;

    //Progress Dialog
    private ProgressDialog mProgressDialog;
    //AsynTask
    private AsyncTask mMyTask;

    /**
     * The single tracked player for page sounds. Each playSong call releases the previous player
     * and stores the new one here, and onDestroy releases the last one.
     */
    private MediaPlayer mediaPlayer;
    private ImageView btn_play ;

    /**
     * A permutation of 0 to length - 1 as strings, drawn by randomize; it is read only when
     * slideAleatoir is true.
     */
    private String [] randomOrder ;

    /**
     * The pages are built only when the intent carries extras. With playQuiz set to yes, the
     * activity goes straight to the quiz.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context_this = this;
        activity_this = this;

        //activer TLSv1.2 via le fournisseur de securite de Google Play
        try {
            // Installs or updates the security provider through Google Play services when needed;
            // each failure here is only printed, and onCreate carries on.
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext = null;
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

        //Init Progress Dialog
        mProgressDialog = new ProgressDialog(activity_this);
        // Horizontal bar from 0 to 100, set by DownloadFileFromURL.onProgressUpdate.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle("Patientez SVP");
        mProgressDialog.setMessage("Téléchargement des images en cours ...");

        // Back presses and outside taps do not close the dialog, so it closes only when code
        // dismisses it.
        mProgressDialog.setCancelable(false);
        //Implement On Cancel  Listener
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // cancel(false) only sets the task's cancelled flag without interrupting it;
                // AsyncTask then calls onCancelled instead of onPostExecute. onPostExecute itself
                // dismisses this dialog, so this line also runs after doInBackground has already
                // returned.
                mMyTask.cancel(false);
            }
        });


        prefManager = new PrefManager(this);

        //reception des donnees envoye de l'activite precedente
        if (getIntent().getExtras() != null){
            Bundle expediteur = getIntent().getExtras();
            String playQuiz = "";
            if (expediteur.containsKey("playQuiz")){
                playQuiz = "" + expediteur.getString("playQuiz");
            }
            // launchHomeScreen finishes this activity, so onCreate stops there.
            if (playQuiz.equals("yes")){
                launchHomeScreen();
                return;
            }

            // Defaults used when an extra is absent: the letter 'a', and '#' for both sources.
            labelAlphabet = "a";
            if (expediteur.containsKey("label")){
                labelAlphabet= "" + expediteur.getString("label");
            }
            imgSrcAlphabet = "#";
            if (expediteur.containsKey("imgSrc")){
                imgSrcAlphabet= "" + expediteur.getString("imgSrc");
            }
            songSrcAlphabet= "#";
            if (expediteur.containsKey("songSrc")){
                songSrcAlphabet= "" + expediteur.getString("songSrc");
            }

            // Builds the search row for the local query. Every column holds its own name, except
            // index 3, which gets the letter, and index 4, which gets 't_alphabet'; for letter
            // 'b', index 3 is 'b'. These two columns are the ones passed below as singleEntryIndex
            // 3 and dualIndex 4.
            for (int k=0; k<tbl_rowValue_hint.length; k++){
                tbl_rowLabel_hint[k] = AppConfig.TABLE_ROW_HINT[k];
                // Since tbl_rowType_hint is the AppConfig array itself, this writes each element
                // back onto itself.
                tbl_rowType_hint[k] = AppConfig.TABLE_ROW_TYPE_HINT[k];
                if (k==3) { // si TABLE_ROW_HINT[k]=idAlphabetFK
                    tbl_rowValue_hint[k]= labelAlphabet;
                } else if (k == 4) {
                    tbl_rowValue_hint[k] = "t_alphabet";
                } else {
                    tbl_rowValue_hint[k] = AppConfig.TABLE_ROW_HINT[k];
                }
            }

            // The local rows are read first so that GetListHintOnLine can post them. Its listeners
            // call prepareDataSet once the server answers or fails, so the pages are built in
            // either case.
            if (isInternetConnected()) {
                HashMap<String, String> item = getListeHinte(context_this, activity_this, tbl_rowValue_hint, "ByDualEntry", 0, 0,0, 0 ,3, 4, "" , "ORDER BY "+tbl_rowLabel_hint[0]+" DESC", "");
                GetListHintOnLine(context_this, activity_this, item, dbVersion_hint,  "" + dbName_hint, tbl_rowLabel_hint, tbl_rowType_hint, "" + tblName_hint);
            }else {
                prepareDataSet(context_this, activity_this);

            }

        }
    }

    /**
     * Reads the hint rows back from the local table, which now also holds any rows imported from
     * the server, and turns them into pages. It ends either in afficheContenuPage or in a download
     * whose onPostExecute calls it.
     */
    private void prepareDataSet(Context context, Activity activity){

        //insertion des lettres dans la BDD
        HashMap<String, String> item = getListeHinte(context , activity,tbl_rowValue_hint, "ByDualEntry", 0, 0,0, 0 ,3, 4, "" , "ORDER BY "+tbl_rowLabel_hint[0]+" DESC", "");

        //on importe d'abord la lettre principal
        int nbrData = Integer.parseInt(""+item.get("nbrData"));
        // One extra page for the letter itself, so 5 stored hints give 6 pages. nbrData is read as
        // a decimal string; if the key were absent, the text 'null' would make parseInt throw
        // NumberFormatException.
        length = nbrData+1;

        // On the letter page only the label, sound and image slots are filled, and its row array
        // has a single empty entry. That is why the click and page-change code handle position 0
        // apart instead of reading TBL_STRING[6].
        DataModel slideItem = new DataModel(new String[]{""}, ""+"", ""+labelAlphabet , ""+"", ""+"",  ""+songSrcAlphabet, ""+imgSrcAlphabet, 0, ""+"", false, false, false);
        ImagesArray.add(slideItem);

        //creation du sous-tableau d'images
        String [] tbl_src_img = new String[nbrData];
        // Column 5 holds each row's image source, and the map keys are '<column>_<row>', so row
        // 2's image is under TABLE_ROW_HINT[5] + '_2'. The local array shadows the field of the
        // same name.
        for (int p=0; p<tbl_src_img.length; p++){
            tbl_src_img[p] = ""+item.get(tbl_rowLabel_hint[5]+"_"+p);
        }

        //genere les differentes directorié pour les images
        tbl_fileDirectoriePathName = traitement_url(context, tbl_src_img);

        //generation du tableau de contenu
        for (int x=0; x<nbrData; x++) {
            // Each hint page keeps its whole row and shows column 2 as its label. Its image is the
            // local path from traitement_url, which for a missing file is where the download will
            // save it.
            String row[] = new String [tbl_rowLabel_hint.length];
            for (int k=0; k<tbl_rowLabel_hint.length; k++){
                row[k] = ""+item.get(tbl_rowLabel_hint[k]+"_"+x);
            }

            DataModel slideItemles = new DataModel(row, ""+labelAlphabet, ""+item.get(tbl_rowLabel_hint[2]+"_"+x) , "" +"", ""+"",  ""+"", ""+tbl_fileDirectoriePathName.get("fillePathName_"+x), 0, ""+"", false, false, false);
            ImagesArray.add(slideItemles);
        }

        //telecharger les fichiers absents en local
        nbrItem =  Integer.parseInt(""+ tbl_fileDirectoriePathName.get("nbrItem")) ;
        // nbrItem counts the sources not starting with 'file' whose local file is missing; 0 means
        // every image is already on the device, so the pages are shown at once.
        if (nbrItem>0 ) {
            if (isInternetConnected()) {
                // Only the images missing on the device are fetched; a source starting with "file"
                // has no "src_imgAbsolute_m" entry and is never fetched.
                List<URL> tbl_url = new ArrayList<>();
                for (int m = 0; m < nbrData; m++) {
                    // Adds only the rows whose file is not on the device, in row order, so the
                    // download list can be shorter than nbrData.
                    if (tbl_fileDirectoriePathName.containsKey("src_imgAbsolute_" + m) && !new File("" + tbl_fileDirectoriePathName.get("fillePathName_" + m)).exists()) {
                        tbl_url.add(ChantListeActivity.stringToURL("" + tbl_fileDirectoriePathName.get("src_imgAbsolute_" + m)));
                    }
                }
                //step8 : lancer d'asychtask et appelle de la methode d'importaion d'image !!!
                importeSingleSong = false;
                // With importeSingleSong false, onPostExecute builds the pages once the images are
                // saved.
                mMyTask = new SlideActivity.DownloadFileFromURL().execute(tbl_url.toArray(new URL[0]));
            } else {
                // Offline, the pages are built without the missing images being fetched.
                afficheContenuPage();
            }

        }else{
            afficheContenuPage();
        }

    }

    /**
     * Synchronises the letter's hints with the server in one POST. It sends the local rows in item
     * for insertion along with a search for this letter's rows, stores each returned row locally
     * with importeItem_2, and then calls prepareDataSet.
     */
    private void GetListHintOnLine(final Context context, final Activity activity, final HashMap<String, String> item, final int dataBaseVersion, final String dataBaseName, final String[] tbl_rowLabel, final String[] tbl_rowType, final String tblName) {
        final ProgressDialog loading = ProgressDialog.show(context, "Patienter SVP...", "Importation ...",false,false);
        // vider le cache de la requette
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        cache.clear();

        // Tag used to cancel the request
        String tag_string_req = "req_login";

        StringRequest strReq  = new StringRequest(com.android.volley.Request.Method.POST, AppConfig.URL_ADD_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                loading.dismiss();
                try {
                    // The answer must hold error_get, error_msg_get and error_msg_add. A missing
                    // one throws JSONException, which shows the error toast, and prepareDataSet
                    // still runs afterwards.
                    JSONObject jObj = new JSONObject(response);
                    boolean error_get = jObj.getBoolean("error_get");
                    String error_msg_get = jObj.getString("error_msg_get");
                    String error_msg_add = jObj.getString("error_msg_add");

                    if (error_get ){
                        loading.dismiss(); // il quitte sur on dialogue de progression juste au debut
                        Toast.makeText(context, error_msg_get, Toast.LENGTH_LONG).show();
                    }else {
                        //recuperer et importer les items dans la base de donnees
                        JSONArray item_items = jObj.getJSONArray("item");
                        JSONObject jsonObj;
                        for (int k=0; k<item_items.length(); k++){
                            try {
                                jsonObj = item_items.getJSONObject(k);
                                String[] tbl_rowValue = new String[tbl_rowLabel.length];
                                // Index 0 is the local auto-increment id and is sent as '0';
                                // columns 1 and up are read from the item by their column names.
                                tbl_rowValue[0]="0";

                                //generation du contenu du tableau
                                for (int m=1; m<tbl_rowLabel.length; m++) {
                                    tbl_rowValue[m] = "" + jsonObj.getString("" + tbl_rowLabel[m]);
                                }

                                //importer un seul items dans la BDD
                                SavItemsController.importeItem_2(context, activity, ""+dataBaseName, dataBaseVersion, tbl_rowLabel, tbl_rowValue, ""+tblName, "ByTrialEntry", 0,0, 2, 3,4, 1);
                            } catch (JSONException e) {
                                // item invalide : on passe au suivant
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(context, "Erreur de récupératoon!", Toast.LENGTH_LONG).show();
                }
                // Runs after a good answer, a server-side error and a JSON error alike, so the
                // pages are always built from the local table.
                prepareDataSet(context, activity);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();

                // A network failure still leads to the pages, built from the rows already stored
                // on the device.
                prepareDataSet(context, activity);

            }

        }) {

            // Volley calls this to build the POST body. The server's arrays leave out the local
            // auto-increment column 0, so each column index goes out one lower: local column 3,
            // the letter, is sent as search index 2, and local column 4 as search index 3.
            @Override
            protected Map<String, String> getParams() {
                String typeReqGet = "ByDualEntry";

                //definir le nombre de donnees a rechercher
                int nbrData = Integer.parseInt(""+item.get("nbrData"));

                // Posting parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("bddType", "1");
                params.put("tblName", ""+tblName);
                params.put("idOffLineIndex", "0"); // correspond a idOffLine
                params.put("idOnLineIndex", "0"); // correspond a idOnLine
                params.put("labelIndex", "1");
                params.put("idParentIndex", "3"); // correspond a idParentLine
                params.put("singleEntryIndex", "2");
                params.put("dualEntryIndex", "3");
                params.put("reqGroup", "");
                params.put("reqOrder", "ORDER BY "+tbl_rowLabel[1]+" DESC");
                params.put("reqLimit","");
                params.put("typeReqGet", ""+typeReqGet);

                //on commance par la valeur 1 car le 0 est occuppe par l'id auto increment
                for (int x = 1; x < tbl_rowLabel.length; x++ ){
                    params.put("tbl_rowLabel["+(x-1)+"]", ""+tbl_rowLabel[x]);
                    params.put("tbl_rowType["+(x-1)+"]", ""+tbl_rowType[x]);
                    // The inner loop runs once, so a single search row, j = 0, is sent.
                    for (int j=0; j<1; j++){
                        if (x-1 == 2) {
                            params.put("tbl_rowValue_search["+j+"]["+(x-1)+"]", ""+labelAlphabet);
                        }else if (x-1 == 3) {
                            params.put("tbl_rowValue_search["+j+"]["+(x-1)+"]", "t_alphabet");
                        }else {
                            params.put("tbl_rowValue_search["+j+"]["+(x-1)+"]", ""+tbl_rowLabel[x]);
                        }
                    }
                }

                // One add row per local row j; nbrData 2 sends tbl_rowValue_add[0][...] and
                // tbl_rowValue_add[1][...], each marked insert and checked ByTrialEntry.
                for (int j = 0; j < nbrData; j++ ){
                    //on commance par la valeur 1 car le 0 est occuppe par l'id auto increment
                    for (int k = 1; k <tbl_rowLabel.length; k++ ){
                        params.put("tbl_rowValue_add[" + j + "]["+(k-1)+"]", ""+item.get(tbl_rowLabel[k]+"_"+j));
                    }
                    params.put("typeReqAdd["+j+"]", "insert");
                    params.put("typeReqCheck["+j+"]", "ByTrialEntry");
                }

                return params;
            }

        };

        // desactive le cache précédent
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Opens the local hint table (db_hint.db, version 1, table t_hint, with the AppConfig columns)
     * and returns getEntry's map, passing tblValue and the index arguments through unchanged.
     * Callers read the row count from 'nbrData' and each value from '<column>_<row>'.
     */
    public static HashMap<String, String> getListeHinte(Context context, Activity activity, String [] tblValue, String typeReq, int idOffLineIndex, int idOnLineIndex, int labelIndex, int idParentLineIndex, int singleEntryIndex, int dualIndex, String reqGroup, String reqOrder, String reqLimit) {
        return Utils.getDataBaseManager(context , activity,  ""+"" + "db_hint.db", 1, "t_hint", AppConfig.TABLE_ROW_HINT)
                .getEntry(""+typeReq, AppConfig.TABLE_ROW_HINT, tblValue, ""+""+"t_hint", idOffLineIndex, idOnLineIndex, labelIndex, idParentLineIndex , singleEntryIndex, dualIndex, ""+reqGroup, ""+reqOrder, ""+reqLimit);
    }

    //ecouteurde click
    @Override
    public void onItemClick(View v, int position, Context context) {
        // Position 0 is the letter page, whose sound comes from the intent; the other pages hold
        // their sound source in TBL_STRING[6].
        if (position != 0) {
            // Set before any download, so that DownloadFileFromURL.onPostExecute plays the saved
            // sound instead of rebuilding the pages.
            importeSingleSong = true;
            String[] tbl_src_song = new String[1];
            tbl_src_song[0] = ImagesArray.get(position).TBL_STRING[6];
            // traitement_url maps the single source to a local path. nbrItem is 1 when that file
            // is not on the device yet and the source does not start with 'file'.
            HashMap<String, String> tbl_fileDirectoriePathName_2 = traitement_url(context_this, tbl_src_song);
            int nbrItem = Integer.parseInt("" + tbl_fileDirectoriePathName_2.get("nbrItem"));

            // '#' marks a page without a sound, so nothing plays.
            if (!tbl_src_song[0].equals("#")) {

                //d'abord, essayons d'importer le son chantee dans le cas ou on a pas telecharge
                if (isInternetConnected()) {
                    if (nbrItem > 0) {
                        URL[] tbl_url = new URL[1];
                        tbl_url[0] = ChantListeActivity.stringToURL("" + tbl_fileDirectoriePathName_2.get("src_imgAbsolute" + "_" + 0));
                        //step8 : lancer d'asychtask et appelle de la methode d'importaion d'image !!!
                        mMyTask = new SlideActivity.DownloadFileFromURL().execute(tbl_url);
                    }else {
                        mediaPlayer = playSong(context_this, mediaPlayer, "" + tbl_fileDirectoriePathName_2.get("fillePathName" + "_" + 0));
                    }
                } else {
                    // The sound is either saved already or the device is offline, so the local
                    // path is played; if no file is there, playSong leaves the current player as
                    // it is.
                    mediaPlayer = playSong(context_this, mediaPlayer, "" + tbl_fileDirectoriePathName_2.get("fillePathName" + "_" + 0));
                }
            }
        } else {
            mediaPlayer = playSong(context_this, mediaPlayer, ""+songSrcAlphabet);
        }
    }

    /**
     * Builds the screen once the data and images are ready. It sets the layout, draws a fresh
     * random order, plays the letter's sound through addBottomDots(0), and then attaches the
     * adapter and the button handlers.
     */
    public void afficheContenuPage(){
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the layout extend under the status bar,
            // which changeStatusBarColor then makes transparent.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);

        }


        setContentView(R.layout.activity_lecture_lettre);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnNext = (Button) findViewById(R.id.btn_next);
        btn_play = (ImageView) findViewById(R.id.btn_play);

        //randomiser le cycle de diaporama
        randomOrder = randomize(length,length).split(";");

        // The change listener is added only after this call, so without it page 0 would get no
        // addBottomDots call and no sound.
        addBottomDots(0);

        // making notification bar transparent
        changeStatusBarColor();

        myViewPagerAdapter = new MyViewPagerAdapter(context_this, ImagesArray, this);
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });

        // Next either moves the pager or opens the quiz; in random mode its target comes from
        // randomOrder rather than the current page.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checking for last page
                // if last page home screen will be launched
                int current;
                if (slideAleatoir){
                    // In random mode the next page comes from randomOrder, and a new order is drawn
                    // once all length entries have been used.
                    current = Integer.parseInt(randomOrder[nbrItemFound]);

                    //recommence l'aleatoire une fois tout les elements on ete parcouru
                    nbrItemFound ++ ;
                    if (nbrItemFound == length){
                        nbrItemFound = 0;
                        //randomiser le cycle de diaporama
                        randomOrder = randomize(length,length).split(";");
                    }

                }else{
                    current = getItem(+1);
                }

                // Sequential mode: with length 6, pressing Next on page 5 gives current 6, which
                // opens the quiz. In random mode the condition is always true, so the pager always
                // moves.
                if (current < length || slideAleatoir) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }

    /**
     * Plays filePath with a new MediaPlayer and returns it; the player passed in, the one of the
     * previous sound, is released first. Without a file to play, the player passed in is returned.
     */
    public static MediaPlayer playSong (Context context, MediaPlayer mediaPlayer, String filePath){

        // The file must exist and not be a directory. Otherwise nothing is released, and the
        // caller gets back the same player, still playing if it was.
        String filpathTemp = "" +filePath;
        File outputFile = new File(filpathTemp);
        if(outputFile.exists() && !outputFile.isDirectory()) {

            try {
                // The previous player is released before the new one is made, so only one page
                // sound plays through the caller's field.
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = new MediaPlayer();

                mediaPlayer.reset();
                mediaPlayer.setDataSource(context, Uri.parse(filpathTemp));
                // prepare() blocks until the file is ready. On any failure the exception is
                // printed and the new, possibly unprepared player is still returned.
                mediaPlayer.prepare();

                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaPlayer;
    }

    /**
     * Plays the local copy of src; when it is not on the device yet and the device is online, it
     * is downloaded first, under the name traitement_url gives, then played.
     */
    public static void playSong_clenBefore (final Context context, String src){
        HashMap<String, String> tbl_fileDirectoriePathName_2 = traitement_url(context, new String[]{src});
        final String filpathTemp = "" + tbl_fileDirectoriePathName_2.get("fillePathName" + "_" + 0);
        File outputFile = new File(filpathTemp);
        if(outputFile.exists() && !outputFile.isDirectory()) {
            try {
                // This player is not stored anywhere; the completion listener is what releases it.
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(context, Uri.parse(filpathTemp));
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(mp -> mp.release());
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Same connectivity test as isInternetConnected, done through the given context
            // because this method is static.
            NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                URL url = ChantListeActivity.stringToURL("" + tbl_fileDirectoriePathName_2.get("src_imgAbsolute" + "_" + 0));
                new AsyncTask<URL, Integer, Boolean>() {
                    @Override
                    protected Boolean doInBackground(URL... urls) {
                        int count;
                        File file = new File(filpathTemp);
                        // both streams are closed, also when the download fails
                        try (InputStream input = new BufferedInputStream(urls[0].openStream(), 8192);
                             OutputStream output = new FileOutputStream(file)) {
                            byte data[] = new byte[1024];
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            // true only once the whole body has been copied into the file.
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // un fichier incomplet serait pris pour deja telecharge
                            file.delete();
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // With null passed in, playSong creates the player. The file now exists,
                        // so the return value is not null, and the listener releases the player
                        // when the sound ends.
                        if (result) playSong(context, null, filpathTemp).setOnCompletionListener(mp -> mp.release());
                    }
                }.execute(url);
            }
        }
    }
    /**
     * True only when there is an active network and it reports itself connected; no request is
     * made.
     */
    public  boolean isInternetConnected(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Maps each source to a local file and counts those still to fetch. For each index j it puts
     * src_imgAbsolute_j, src_img_clean_j and fillePathName_j, plus nbrItem for the whole array.
     * For 'img/a-é.png', the source becomes ROOT_LINK + '/img/a-é.png'. Its tail cleans to
     * '_img_ae_png', and the extension '.png' is appended, so the file name ends in
     * '_img_ae_png.png'.
     */
    public static HashMap<String, String>   traitement_url(Context context, String [] tbl_src_1){
        HashMap<String, String> itemsTable= new HashMap<>();
        int nbrItemFound1 =0;
        String src_root, src_img_clean, filePath, fillePathName, ext ;
        File file ;

        for (int j=0; j<tbl_src_1.length; j++){

            // generation du nom de l'image a partir de son url
            src_root = tbl_src_1[j];
            // A source starting with "file" is a file already on the device: it gets only
            // "fillePathName_j", its own path, and is neither fetched nor counted in nbrItem.
            if (!src_root.startsWith("file")) {
                if (!src_root.startsWith("http://") && !src_root.startsWith("https://")) {
                    src_root = AppConfig.ROOT_LINK + "/" + src_root;
                }//le fichier a importe de distant zone

                // traitement de l'url de l'image a importe
                src_img_clean = src_root.replaceAll("[ .-/:(),]", "_");
                // NFD splits an accented letter into its base letter plus a combining mark, and
                // the next line drops the marks, so 'é' becomes 'e'.
                src_img_clean = Normalizer.normalize(src_img_clean, Normalizer.Form.NFD);
                src_img_clean = src_img_clean.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                src_img_clean = src_img_clean.replaceAll("[%-]", "");

                //definir le chemin de sauvegarde de l'image
                filePath = context.getFilesDir().getPath();
                // definir l'extension de l'image importee
                ext = ".png";
                try{
                    // The extension is the text from the last '.' of the original source. With no
                    // '.', substring(-1) throws and '.png' stays.
                    ext = tbl_src_1[j].substring(tbl_src_1[j].lastIndexOf("."));

                } catch (Exception e) {
                    // pas d'extension : on garde ".png"
                }
                fillePathName = filePath + "/" + src_img_clean+ext ;
                itemsTable.put("src_imgAbsolute"+"_"+j,""+src_root);
                itemsTable.put("src_img_clean"+"_"+j,""+src_img_clean);
                itemsTable.put("fillePathName"+"_"+j,""+fillePathName);

                file = new File(""+ fillePathName);
                // A missing file, or a directory at that path, counts as one item to download.
                if(!file.exists() || file.isDirectory())
                {
                    nbrItemFound1 ++;
                }
            } else {
                // Keeps only the path part of the 'file' URI; no src_imgAbsolute_j entry is
                // written for it.
                itemsTable.put("fillePathName"+"_"+j, "" + Uri.parse(src_root).getPath());
            }
        }

        // Counted over the whole array; callers download only when this is above 0.
        itemsTable.put("nbrItem",""+nbrItemFound1);
        return itemsTable;
    }


    /**
     * Async Task Class
     */
    class DownloadFileFromURL extends AsyncTask <URL, Integer , List<Bitmap> > {
        /**
         * Runs on the main thread before doInBackground and shows the bar at 0 while the files
         * download.
         */
        @Override
        protected void onPreExecute() {
            //en demarre la barre de progression
            mProgressDialog.show();
            mProgressDialog.setProgress(0);
        }
        /**
         * Saves each URL's body in the app's files directory and also decodes it into a Bitmap,
         * publishing progress after each file. The loop goes on to the next URL after an
         * IOException.
         */
        @Override
        protected List<Bitmap>  doInBackground(URL... urls) {
            int count;
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();;

            HttpURLConnection urlConnection = null;
            for (int j=0; j<urls.length; j++) {
                URL url = urls[j];
                URLConnection connection_1 = null;
                InputStream input = null;
                OutputStream output = null;
                File file = null;
                try{
                    // urlConnection is read only after the file is written, to decode the Bitmap
                    // from a second fetch of the same URL.
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();

                    url = urls[j];
                    connection_1 = url.openConnection();
                    connection_1.connect();

                    // input
                    input = new BufferedInputStream(url.openStream(), 8192);

                    // determination du nom du fichier a enregistrer
                    String src_1 = url.toString();
                    // Applies the same cleaning as traitement_url to the absolute URL, so the file
                    // lands at the fillePathName traitement_url computed for that source when
                    // url.toString() gives back the source text.
                    File f = new ContextWrapper(context_this).getFilesDir();
                    src_1 = src_1.replaceAll("[ .-/:(),]", "_");
                    src_1 = Normalizer.normalize(src_1, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                    src_1 = src_1.replaceAll("[%-]", "");
                    String ext = ".png";
                    try{
                        ext = url.toString().substring(url.toString().lastIndexOf("."));
                    } catch (Exception e) {
                        // pas d'extension : on garde ".png"
                    }
                    //creation du fichier pour enregistrement
                    file = new File(f, src_1+ext);

                    // Output
                    output = new FileOutputStream(file+"");

                    // enregisterment de l'image

                    byte data[] = new byte[1024];

                    // Copies in 1024-byte blocks until read returns -1; an IOException in the
                    // middle deletes the partial file, which traitement_url would count as present.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    // Flushing output
                    output.flush();
                    // Closing streams
                    output.close();
                    input.close();
                    // Clearing file marks the copy as complete, so a later IOException, such as
                    // one while decoding, no longer deletes it.
                    file = null; // fichier complet

                    //conversion de l'image en bitmap
                    InputStream in = urlConnection.getInputStream();
                    // decodeStream returns null for data that is not an image, such as a sound
                    // file, and that null is still added.
                    Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(in));
                    // Progress after this file is (j + 1) / n as a percentage: with 3 URLs it
                    // reports 33, 66 and 100.
                    bitmaps.add(bm);

                    // Display progress
                    publishProgress((int) (((j + 1) / (float) urls.length) * 100));

                    // si on demande d'arreter la tache
                    if (isCancelled()) {
                        // Checked after each file, so a cancel stops the loop before the next URL
                        // but not within one.
                        break;
                    }
                }  catch (IOException e) {
                    e.printStackTrace();
                    // un fichier incomplet serait pris pour deja telecharge
                    if (file != null) file.delete();
                } finally {
                    // Runs for every URL, whether it succeeded or failed; urlConnection is
                    // reassigned on the next pass.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    Utils.closeDownload(connection_1, input, output);
                }
            }

            return bitmaps;
        }
        /**
         * Appele quand la tache est annulee par mMyTask.cancel()
         **/
        @Override
        protected void onCancelled() {}

        /**
         * Runs on the main thread with the percentage sent by publishProgress.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // setting progress percentage
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(List<Bitmap> result) {
            // Dismissing also fires the dialog's listener, which calls cancel(false) on this task
            // after doInBackground has returned.
            mProgressDialog.dismiss();
            // false means the images for prepareDataSet are saved, so the pages are built. true
            // means a single sound was saved, and its path is recomputed from the page the pager
            // shows now.
            if (!importeSingleSong){
                afficheContenuPage();
            } else {
                mediaPlayer = playSong(context_this, mediaPlayer, "" + traitement_url(context_this, new String[]{ImagesArray.get(viewPager.getCurrentItem()).TBL_STRING[6]}).get("fillePathName_0"));
            }
        }
    }


    /**
     * Returns aleatoryQuantity distinct numbers from 0 to makeAleatoryIn - 1, joined with ';'. A
     * repeated draw is undone with k-- and drawn again, so aleatoryQuantity must not exceed
     * makeAleatoryIn or the loop never ends. For (3, 3): a draw of 2 gives '2;', a second 2 is
     * redrawn, 0 gives '2;0;', and 1 gives '2;0;1', with no ';' after the last number.
     */
    private String randomize(int makeAleatoryIn, int aleatoryQuantity){
        StringBuilder aleatoryValue = new StringBuilder();
        Random randomGenerator = new Random();
        int randomInt;
        for (int k=0; k<aleatoryQuantity; k++ ){
            randomInt = randomGenerator.nextInt(makeAleatoryIn);
            // Splitting the text built so far gives the numbers already taken. On the first pass
            // it yields only an empty string, which matches no number.
            if (Arrays.asList(aleatoryValue.toString().split(";")).contains(String.valueOf(randomInt))){
                k--;
            }else {
                aleatoryValue = aleatoryValue.append(randomInt);

                if (k+1 < aleatoryQuantity ) aleatoryValue.append(";");

            }
        }
        return aleatoryValue.toString();
    }

    /**
     * Plays the sound of page currentPage the way onItemClick does, then rebuilds length bullet
     * views. currentPage must be below length for the last line.
     */
    private void addBottomDots(int currentPage) {
        // A ajouter de manieie correct ici à revoir
        if (currentPage != 0) {
            importeSingleSong =true;
            String[] tbl_src_song = new String[1];
            tbl_src_song[0] = ImagesArray.get(currentPage).TBL_STRING[6];
            HashMap<String, String> tbl_fileDirectoriePathName_2 = traitement_url(context_this, tbl_src_song);
            int nbrItem = Integer.parseInt("" + tbl_fileDirectoriePathName_2.get("nbrItem"));

            if (!tbl_src_song[0].equals("#")) {
                //d'abord, essayons d'importer le son chantee dans le cas ou on a pas telecharge
                if (isInternetConnected()) {
                    if (nbrItem > 0) {
                        URL[] tbl_url = new URL[1];
                        tbl_url[0] = ChantListeActivity.stringToURL("" + tbl_fileDirectoriePathName_2.get("src_imgAbsolute" + "_" + 0));
                        //step8 : lancer d'asychtask et appelle de la methode d'importaion d'image !!!
                        mMyTask = new SlideActivity.DownloadFileFromURL().execute(tbl_url);
                    }else {
                        mediaPlayer = playSong(context_this, mediaPlayer, "" + tbl_fileDirectoriePathName_2.get("fillePathName" + "_" + 0));
                    }
                } else {
                    mediaPlayer = playSong(context_this, mediaPlayer, "" + tbl_fileDirectoriePathName_2.get("fillePathName" + "_" + 0));
                }
            }
        } else {
            mediaPlayer = playSong(context_this, mediaPlayer, ""+songSrcAlphabet);
        }


        dots = new TextView[length];

        // Pages past the end of Constantes.BG_COLOR fall back to colour 0; with 4 colours, page 5
        // uses colour 0.
        int colorsActive =  currentPage<Constantes.BG_COLOR.length ? currentPage : 0;

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Html.fromHtml turns the entity into a bullet character.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(Constantes.BG_COLOR[colorsActive]);
        }

        // All dots already carry the active colour, so this line gives the current dot that same
        // value again.
        if (dots.length > 0 && !slideAleatoir)
            dots[currentPage].setTextColor(Constantes.BG_COLOR[colorsActive]);
    }

    /**
     * Offset from the pager's current page; Next passes +1.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Marks the first launch as done and opens QuizImgActivity with the value 4 under the key
     * named by R.string.total_question_opt_value. finish() takes this screen off the back stack,
     * so Back from the quiz does not return here.
     */
    private void launchHomeScreen() {
        prefManager.setFirstTimeLaunch(false);
        Intent intent = new Intent(context_this, QuizImgActivity.class);
        intent.putExtra(getString(R.string.total_question_opt_value), 4);
        startActivity(intent);
        finish();
    }

    //  viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Called when the pager settles on a new page, with the raw pager index as position.
        @Override
        public void onPageSelected(int position) {
            int i = position;

            if (slideAleatoir){
                // In random mode, page positions are mapped through randomOrder, which must have at
                // least position + 1 entries.
                i = Integer.parseInt(randomOrder[position]);

                // randomise à nouveau si l'index correspond à la longueur maximale
                if (i == length-1){

                    //randomiser le cycle de diaporama
                    randomOrder = randomize(length,length).split(";");

                }
            }
            // Plays the sound and redraws the dots for the mapped index i, which in random mode
            // can differ from position.
            addBottomDots(i);

            // changing the next button text 'NEXT' / 'LAUNCH'
            if (position == length - 1 && !slideAleatoir){
                // last page. make launch button visible
                btnNext.setText(getString(R.string.start));
                // On the last page Next shows the start text, and its handler then opens the quiz;
                // Skip is hidden because Next now does the same thing.
                btnSkip.setVisibility(View.GONE);
            } else {
                // still pages are left
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Releases the one tracked player. Players started by playSong_clenBefore release themselves
     * when their sound ends.
     */
    @Override
    protected void onDestroy() {
        //arreter le son quand on quitte l'ecran
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }

    /*
     * Making notification bar transparent
     */
    private void changeStatusBarColor() {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar, which
        // setStatusBarColor needs; with TRANSPARENT, the layout drawn under the bar shows through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
