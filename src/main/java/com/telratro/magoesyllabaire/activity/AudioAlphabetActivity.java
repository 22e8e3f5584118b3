/*
 * Shows a grid of alphabet letters, each with an image and a song, read from a local SQLite-style
 * table that is synchronised with a server. When online, onCreate reads the local rows, posts them
 * to the server together with a query for the server's rows, imports the reply row by row, and
 * then builds the grid; offline it builds the grid straight from the local table. prepareDataSet
 * derives a local file path for each image and hands missing ones to DownloadFileFromURL, whose
 * onPostExecute either fills the grid or, once a tap has set followLink, opens SlideActivity. The
 * tapped item's label, image and song paths wait in fields until that hand-off, and three parallel
 * lists share one index bounded by nbrImg.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.telratro.magoesyllabaire.adapter.GridViewAdapter_2;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.auther.SavItemsController;
import com.telratro.magoesyllabaire.auther.Utils;
import com.telratro.magoesyllabaire.model.GridViewDataModel;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own grid taps, which is why onCreate registers this instance as the item click
 * listener.
 */
public class AudioAlphabetActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    GridView gridview;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the latest download task so the progress dialog's dismiss listener can cancel it.
     */
    private AsyncTask mMyTask;
    /**
     * Chooses what onPostExecute does: false rebuilds the grid from the downloaded images, true
     * opens SlideActivity for the tapped item; only onItemClick's online branch sets it.
     */
    private boolean followLink = false;
    /**
     * Carry the tapped item's values from onItemClick to followActivity across the asynchronous
     * download.
     */
    private String label = "", imgSrc = "", songSrc = "";
    Context context_this;
    Activity activity_this;
    GridViewAdapter_2 gridViewAdapter;
    ArrayList<GridViewDataModel> arrayListGridViewDataModel = new ArrayList<>();
    HashMap<String, String> hashMapAlphabet;

    /**
     * Column names copied from AppConfig in onCreate; the values array stays null except index 3
     * and serves as the local query's search values.
     */
    String[] tbl_rowLabel_alphabet = new String[AppConfig.ALPHABET_TABLE_ROW.length];
    String[] tbl_rowValue_alphabet = new String[AppConfig.ALPHABET_TABLE_ROW.length];
    /**
     * Refers to the same array object as AppConfig.ALPHABET_TABLE_ROW_TYPE, since Java array
     * assignment does not copy.
     */
    String[] tbl_rowType_alphabet = AppConfig.ALPHABET_TABLE_ROW_TYPE;
    String tblName_alphabet = "t_alphabet";
    int dbVersion_alphabet = 1;
    String dbName_alphabet = "db_alphabet.db";
    /**
     * Parallel lists filled by prepareDataSet: entry z of the path, song and label lists describes
     * the same row.
     */
    List<String> tbl_src_img = new ArrayList<>();
    List<String> tbl_fileDirectoriePathName = new ArrayList<>();
    List<String> list_songSrc = new ArrayList<>();
    List<String> list_label = new ArrayList<>();
    /**
     * Counts rows whose image source does not start with "file"; it bounds the loops that turn the
     * parallel lists into grid models.
     */
    int nbrImg = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gridview = (GridView) findViewById(R.id.gridView);
        gridview.setOnItemClickListener(this);
       
        context_this = this;
        activity_this = this;
        // Asks Google Play services to update the security provider and builds a TLSv1.2 context;
        // any failure is only printed, so the activity carries on with the default provider.
        try {
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }


        // instantiate it within the onCreate method
        mProgressDialog = new ProgressDialog(activity_this);
        // Shows 0 to 100 in a horizontal bar and cannot be dismissed with back; onPostExecute is
        // what dismisses it.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle("Patientez SVP");
        mProgressDialog.setMessage("Téléchargement des images en cours ...");
        mProgressDialog.setCancelable(false);
        // cancel(false) does not interrupt the worker thread, so the download stops only at the
        // isCancelled check after a file completes.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog){
                mMyTask.cancel(false);
            }
        });

        // Only column 3 receives a value, the package name; every other search value stays null.
        for (int j = 0; j < tbl_rowValue_alphabet.length; j++) {
            tbl_rowLabel_alphabet[j] = AppConfig.ALPHABET_TABLE_ROW[j];
            tbl_rowType_alphabet[j] = AppConfig.ALPHABET_TABLE_ROW_TYPE[j];
            if (j == 3) {
                tbl_rowValue_alphabet[j] = "com.telratro.magoesyllabaire";
            }
        }

        if (isInternetConnected()) {
            // Local rows are ordered by the first column, descending, with the single-entry index
            // set to 3.
            String typeReq = "all", reqGroup = "", reqOrder = "ORDER BY " + tbl_rowLabel_alphabet[0] + " DESC", reqLimit = "";
            // The returned map holds "nbrData" plus one "<column>_<row>" key per cell, which
            // getParams reads back.
            HashMap<String, String> hashMap = getListeAlphabet(context_this, activity_this, tbl_rowValue_alphabet, typeReq, 0, 0, 0, 0, 3, 0, reqGroup, reqOrder, reqLimit);
            // Envoyer les données locales au serveur puis importer celles du serveur
            GetListAlphabetOnLine(context_this, activity_this, hashMap, dbVersion_alphabet, dbName_alphabet+ "", tbl_rowLabel_alphabet, tbl_rowType_alphabet, tblName_alphabet + "");
        } else {
            // Offline, no sync is attempted and the grid is built from local rows only.
            prepareDataSet(context_this, activity_this);
        }
    }

    private void GetListAlphabetOnLine(final Context context_this, final Activity activity_this, final HashMap<String, String> hashMap, final int dbVersion, final String dbName, final String[] tbl_rowLabel, final String[] tbl_rowType, final String tblName) {
        // Blocks the screen until either listener dismisses it; it is neither cancelable nor
        // indeterminate.
        final ProgressDialog loading = ProgressDialog.show(context_this, "Patienter SVP...", "Importation ...", false, false);
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // Clear the request cache
        AppController.getInstance().getRequestQueue().getCache().clear();
        // Posts local rows and fetches server rows in one request; the listeners run on the main
        // thread, as Volley delivers responses there.
        StringRequest strReq = new StringRequest(
                Request.Method.POST, AppConfig.URL_ADD_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                try {
                    // Expects a JSON object with error_get, error_msg_get and error_msg_add; a
                    // missing key throws JSONException and leads to the error toast instead of an
                    // import.
                    JSONObject jObj = new JSONObject(response);
                    boolean error_get = jObj.getBoolean("error_get");
                    String error_msg_get = jObj.getString("error_msg_get");
                    // The value is discarded, but reading it still throws if the key is absent.
                    jObj.getString("error_msg_add");
                    // Check for error node in json
                    if (error_get == false) {
                        //Itirer tous les items recuperes depuis la base de donnée en ligne
                        JSONArray jsonArray = jObj.getJSONArray("item");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String[] newValue;
                            try {
                                //avoir tous les objects en JSON
                                JSONObject jObj_jsonArray = jsonArray.getJSONObject(i);
                                // Column 0 is always set to "0" rather than taken from the server;
                                // columns 1 onward are read by their column names.
                                newValue = new String[tbl_rowLabel.length];
                                newValue[0] = "0";

                                //Importer l'items à la base de donnée
                                for (int j = 1; j < tbl_rowLabel.length; j++) {
                                    newValue[j] = "" + jObj_jsonArray.getString("" + tbl_rowLabel[j]);
                                }

                                // Each row is imported with a single-entry check; an item lacking
                                // any column throws in the loop above and is skipped without
                                // aborting the others.
                                SavItemsController.importeItem_2(context_this, activity_this, dbName + "", dbVersion, tbl_rowLabel, newValue, tblName + "", "BySingleEntry", 0, 0, 0, 0, 2, 1);
                            } catch (JSONException e) {
                                // item invalide: on passe au suivant
                            }
                        }
                    } else {
                        loading.dismiss();
                        Toast.makeText(context_this, error_msg_get, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(context_this, "Erreur de récupératoon!", Toast.LENGTH_LONG).show();
                }
                // Runs after success, server error and JSON failure alike, so the grid always
                // shows whatever the local table holds.
                prepareDataSet(context_this, activity_this);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(context_this, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                // A network failure also falls back to the local rows.
                prepareDataSet(context_this, activity_this);
            }
        }) {

            // Column fields are sent shifted down by one and column 0 is never sent: for example
            // tbl_rowLabel[1] goes out as "tbl_rowLabel[0]".
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("bddType", "1");
                params.put("tblName", "" + tblName);
                params.put("idOffLineIndex", "0");
                params.put("idOnLineIndex", "0");
                params.put("labelIndex", "1");
                params.put("idParentIndex", "4");
                params.put("singleEntryIndex", "1");
                params.put("dualEntryIndex", "0");
                params.put("reqGroup", "");
                // The server query orders by column 1, whereas the local query in onCreate orders
                // by column 0.
                params.put("reqOrder", "ORDER BY " + tbl_rowLabel[1] + " DESC");
                params.put("reqLimit", "");
                params.put("typeReqGet", "all");

                for (int j = 1; j < tbl_rowLabel.length; j++) {
                    params.put("tbl_rowLabel[" + (j - 1) + "]", "" + tbl_rowLabel[j]);
                    params.put("tbl_rowType[" + (j - 1) + "]", "" + tbl_rowType[j]);
                    // Runs once, so only search row 0 is sent; shifted index 2, which is column 3,
                    // gets the package name and every other column gets its own column name as
                    // value.
                    for (int z = 0; z < 1; z++) {
                        if (j - 1 == 2) {
                            params.put("tbl_rowValue_search[" + z + "][" + (j - 1) + "]", "com.telratro.magoesyllabaire");
                        } else {
                            params.put("tbl_rowValue_search[" + z + "][" + (j - 1) + "]", "" + tbl_rowLabel[j]);
                        }
                    }
                }

                // nbrData must be present and numeric; otherwise parseInt throws
                // NumberFormatException while the request is being built.
                int nbrData = Integer.parseInt("" + hashMap.get("nbrData"));
                for (int z = 0; z < nbrData; z++) {
                    for (int j = 1; j < tbl_rowLabel.length; j++) {
                        // Each local row z goes out under "tbl_rowValue_add[z][j-1]" and is
                        // flagged as an insert checked by single entry; with nbrData 0 no rows are
                        // added.
                        params.put("tbl_rowValue_add[" + z + "][" + (j - 1) + "]", "" + hashMap.get("" + tbl_rowLabel[j] + "_" + z));
                    }
                    params.put("typeReqAdd[" + z + "]", "insert");
                    params.put("typeReqCheck[" + z + "]", "BySingleEntry");
                }

                return params;
            }

        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is turned off above and the cache cleared at the start, so every sync reaches
        // the server.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Always queries db_alphabet.db version 1, table t_alphabet, with the AppConfig column names;
     * only the search values and query options come from the caller.
     */
    public static HashMap<String, String> getListeAlphabet(Context context_this, Activity activity_this, String[] tbl_rowValue, String typeReq, int idOffLineIndex, int idOnLineIndex, int labelIndex, int idParentLineIndex, int singleEntryIndex, int dualEntryIndex, String reqGroup, String reqOrder, String reqLimit) {
        String[] tbl_rowLabel = AppConfig.ALPHABET_TABLE_ROW;
        return Utils.getDataBaseManager(context_this, activity_this, "" + "db_alphabet.db", 1, "t_alphabet", tbl_rowLabel)
                .getEntry("" + typeReq, tbl_rowLabel, tbl_rowValue, "" + "t_alphabet", idOffLineIndex, idOnLineIndex, labelIndex, idParentLineIndex, singleEntryIndex, dualEntryIndex, "" + reqGroup, "" + reqOrder, "" + reqLimit);
    }

    //Fonction qui permet de savoir si le telephone est connecté au internet ou non
    //retourne "true" dans le cas ou le numero est connecte au internet et retourne "false" dans le cas contraire
    public boolean isInternetConnected() {
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = connManager.getActiveNetworkInfo();
        return net != null && net.isConnected();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        // Builds the image link from the label rather than from the stored image path: label "A"
        // gives ROOT_LINK + "/video_chant/lettre_A_majuscule.png".
        String label_link = AppConfig.ROOT_LINK+"/video_chant/lettre_" +arrayListGridViewDataModel.get(position).getHashMap().get("label") + "_majuscule.png";
        String audio_link = arrayListGridViewDataModel.get(position).getHashMap().get("songSrc");
        //traiter les liens avant de les envoyer au suivant
        HashMap<String, String> emetteurHashMap = SlideActivity.traitement_url(context_this, new String[]{label_link, audio_link});
        String nbrItem = "" + emetteurHashMap.get("nbrItem");

        // Downloads first only when traitement_url reports items and the phone is online;
        // otherwise SlideActivity opens at once with the local path names.
        if (Integer.parseInt("" + nbrItem) > 0) {
            if (isInternetConnected()) {
                List<URL> src_imgAbsolute_ = new ArrayList<>();
                for (int j = 0; j < 2; j++) {
                    // Index 0 is the letter image and index 1 is the audio file, matching the
                    // order passed to traitement_url; a source starting with "file" has no URL.
                    if (emetteurHashMap.containsKey("src_imgAbsolute_" + j)) {
                        src_imgAbsolute_.add(ChantListeActivity.stringToURL("" + emetteurHashMap.get("src_imgAbsolute_" + j)));
                    }
                }
                // Set before the task starts, so that onPostExecute, through followActivity, sends
                // this item's values.
                label = ""+arrayListGridViewDataModel.get(position).getHashMap().get("label");
                imgSrc = ""+emetteurHashMap.get("fillePathName_" + 0);
                songSrc = ""+emetteurHashMap.get("fillePathName_" + 1);
                // This flag makes onPostExecute open SlideActivity instead of rebuilding the grid
                // once the files are downloaded.
                followLink = true;
                // toArray with an empty array allocates one of the list's exact size.
                mMyTask = new DownloadFileFromURL().execute(src_imgAbsolute_.toArray(new URL[0]));
            } else {
                label = ""+arrayListGridViewDataModel.get(position).getHashMap().get("label");
                imgSrc = ""+emetteurHashMap.get("fillePathName_" + 0);
                songSrc = ""+emetteurHashMap.get("fillePathName_" + 1);
                followActivity();
            }
        } else {
            label = ""+arrayListGridViewDataModel.get(position).getHashMap().get("label");
            imgSrc = ""+emetteurHashMap.get("fillePathName_" + 0);
            songSrc = ""+emetteurHashMap.get("fillePathName_" + 1);
            followActivity();
        }
    }

    /**
     * Passes the three fields as string extras, plus "t_parent" naming the source table.
     */
    private void followActivity() {
        Intent intent = new Intent(AudioAlphabetActivity.this, SlideActivity.class);
        intent.putExtra("label", ""+label);
        intent.putExtra("imgSrc", ""+imgSrc);
        intent.putExtra("songSrc", ""+songSrc);
        intent.putExtra("t_parent", "t_alphabet");
        startActivity(intent);
    }

    /**
     * Each call replaces the grid model list, the URL queue and the image source and path lists.
     */
    private void prepareDataSet(Context context_this, Activity activity_this) {
        arrayListGridViewDataModel = new ArrayList<>();
        List<URL> arrayList_imgUrl_ = new ArrayList<>();
        tbl_src_img = new ArrayList<>();
        tbl_fileDirectoriePathName = new ArrayList<>();
        String[] tbl_rowLabel = tbl_rowLabel_alphabet;
        String typeReq = "all", reqGroup = "", reqOrder = "ORDER BY " + tbl_rowLabel[0] + " DESC", reqLimit = "";
        hashMapAlphabet = getListeAlphabet(context_this, activity_this, tbl_rowValue_alphabet, typeReq, 0, 0, 0, 0, 3, 0, reqGroup, reqOrder, reqLimit);
        int nbrItems = Integer.parseInt("" + hashMapAlphabet.get("" + "nbrData"));
        for (int index = 0; index < nbrItems; index++) {
            // Column 3 holds the image source, column 4 the song and column 2 the label.
            String src_img = "" + hashMapAlphabet.get(tbl_rowLabel[3] +"_"+ index);
            // Sources starting with "file" are skipped outright: they enter none of the lists and
            // are not counted in nbrImg.
            if (!src_img.startsWith("file")) {
                // Relative sources are placed under ROOT_LINK: "img/a.png" becomes ROOT_LINK +
                // "/img/a.png".
                String img_url = (src_img.startsWith("http://") || src_img.startsWith("https://")) ? "" + src_img : AppConfig.ROOT_LINK + "/" + src_img;
                String fileName = Normalizer.normalize(img_url.replaceAll("[ .-/:(),]", "_"), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replaceAll("[%-]", "");
                String fileDirectoriePath = getApplicationContext().getFilesDir().getPath();
                String ext = ".png";
                try {
                    // With no '.' in the source, lastIndexOf gives -1, substring throws, and
                    // ".png" is kept.
                    ext = "" + src_img.substring(src_img.lastIndexOf("."));
                } catch (Exception e) {}
                String fileDirectoriePathName = fileDirectoriePath + "/" + fileName + ext;
                tbl_src_img.add(src_img);
                tbl_fileDirectoriePathName.add(fileDirectoriePathName);
                list_songSrc.add("" + hashMapAlphabet.get(tbl_rowLabel[4] +"_"+ index));
                list_label.add("" + hashMapAlphabet.get(tbl_rowLabel[2] +"_"+ index));
                File imgFile = new File("" + fileDirectoriePathName);
                //si l'image n'est pas encore telecharge, on l'ajoute a la liste d'attente de telechargement
                if (!imgFile.exists() || imgFile.isDirectory()) {
                    //verifier si le telephone est connecte au internet
                    if (isInternetConnected()) {
                        arrayList_imgUrl_.add(ChantListeActivity.stringToURL("" + img_url));
                    }
                }
                nbrImg++;
            }
        }
        // When anything is queued, the grid is built in onPostExecute after the downloads;
        // otherwise it is built right away below.
        if (isInternetConnected() && arrayList_imgUrl_.size() > 0) {
            //telecharger l'image si toute fois elle n'est pas encore, et connection au interner est dispo
            URL[] url_list = new URL[arrayList_imgUrl_.size()];
            arrayList_imgUrl_.toArray(url_list);
            mMyTask = new DownloadFileFromURL().execute(url_list);
        } else {
            //l'image existe deja sur le telephone: juste de la recuperer
            for (int z = 0; z < nbrImg; z++) {
                GridViewDataModel gridViewDataModel = new GridViewDataModel();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("label", "" + list_label.get(z));
                hashMap.put("imgSrc", "" + tbl_fileDirectoriePathName.get(z));
                hashMap.put("songSrc", "" + list_songSrc.get(z));
                gridViewDataModel.setHashMap(hashMap);
                arrayListGridViewDataModel.add(gridViewDataModel);
            }
            //Envoyer les donnnées à la fonction d'affichage
            afficheContenuPage();
        }
    }

    /**
     * Any exception while binding the adapter is shown as a toast instead of ending the activity.
     */
    private void afficheContenuPage() {
        try {
            gridViewAdapter = new GridViewAdapter_2(context_this, arrayListGridViewDataModel);
            gridview.setAdapter(gridViewAdapter);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Async Task to download file from URL
     */
    class DownloadFileFromURL extends AsyncTask<URL, Integer, List<Bitmap>> {
        /**
         * Runs on the main thread before the background work, showing the dialog reset to 0.
         */
        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
            mProgressDialog.setProgress(0);
        }

        @Override
        protected List<Bitmap> doInBackground(URL... f_url) {
            // Shared across iterations and disconnected in each finally block.
            HttpURLConnection connection = null;
            int count;
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            for (int j = 0; j < f_url.length; j++) {
                URLConnection conection = null;
                InputStream input = null;
                OutputStream output = null;
                File myfile = null;
                try {
                    // Each URL is opened three times: this connection feeds the bitmap decode, the
                    // second is only connected, and openStream supplies the bytes written to disk.
                    connection = (HttpURLConnection) f_url[j].openConnection();
                    connection.connect();
                    URL url = f_url[j];
                    conection = url.openConnection();
                    conection.connect();

                    // input stream to read file - with 8k buffer
                    input = new BufferedInputStream(url.openStream(), 8192);

                    String urlStriing = "" + url.toString();
                    File filesDir = new ContextWrapper(context_this).getFilesDir();
                    // Same name derivation as in prepareDataSet, so the file lands at the path the
                    // grid expects.
                    String fileName = Normalizer.normalize(urlStriing.replaceAll("[ .-/:(),]", "_"), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replaceAll("[%-]", "");
                    String ext = ".png";
                    try {
                        ext = "" + urlStriing.substring(urlStriing.lastIndexOf("."));
                    } catch (Exception e) {}
                    myfile = new File(filesDir, fileName + ext);

                    // Output stream to write file
                    output = new FileOutputStream("" + myfile);

                    byte data[] = new byte[1024];

                    // Copies 1024 bytes at a time until read returns -1 at end of stream.
                    while ((count = input.read(data)) != -1) {

                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    // Cleared after a complete write so the catch block below never deletes a
                    // finished file.
                    myfile = null; // fichier complet

                    // decodeStream returns null for data it cannot decode, such as an audio file,
                    // and that null is still added.
                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    Bitmap bMap = BitmapFactory.decodeStream(bufferedInputStream);
                    bitmaps.add(bMap);
                    // Percentage of URLs handled: with 3 URLs, after the second (j = 1) it is 2/3
                    // × 100 = 66.67, cast to 66.
                    publishProgress((int) (((float) (j + 1) / (float) f_url.length) * (float) 100));
                    // Cancellation is checked only after a file succeeds, so an in-progress file
                    // always finishes.
                    if (isCancelled())
                        break;
                } catch (IOException e) {
                    // A failed file is logged, any partial copy is deleted, and the loop moves on
                    // to the next URL.
                    e.printStackTrace();
                    // un fichier incomplet serait pris pour deja telecharge
                    if (myfile != null) myfile.delete();
                } finally {
                    if (null != connection) {
                        connection.disconnect();
                    }
                    // The second connection and both streams go to Utils.closeDownload, including
                    // after an exception part-way through.
                    Utils.closeDownload(conection, input, output);
                }
            }
            return bitmaps;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread with the percentage from publishProgress.
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(List<Bitmap> result) {
            // Dismissing also fires the dismiss listener set in onCreate.
            mProgressDialog.dismiss();
            // The decoded bitmaps are not used; grid items point at the saved file paths.
            if (!followLink) {
                for (int z = 0; z < nbrImg; z++) {
                    GridViewDataModel gridViewDataModel = new GridViewDataModel();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("label", "" + list_label.get(z));
                    hashMap.put("imgSrc", "" + tbl_fileDirectoriePathName.get(z));
                    hashMap.put("songSrc", "" + list_songSrc.get(z));
                    gridViewDataModel.setHashMap(hashMap);
                    arrayListGridViewDataModel.add(gridViewDataModel);
                }
                //Envoyer les donnnées à la fonction d'affichage
                afficheContenuPage();
            } else {
                followActivity();
            }
        }

        /**
         * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so neither
         * the grid nor SlideActivity is shown.
         */
        @Override
        protected void onCancelled() {
        }
    }
}
