/*
 * Shows this app's songs as an image grid and opens a player when one is tapped. When online,
 * onCreate reads the local song rows, posts them to the server in the same request that asks for
 * the server's list, and imports each returned row into the local database. Whatever the server
 * answers, prepareDataSet then rebuilds the grid from the local database. prepareDataSet turns
 * each image source into a file under the app's files directory and starts DownloadFileFromURL for
 * any file that is not there yet. The grid is filled either directly or from onPostExecute, both
 * reading the same parallel lists and nbrImg.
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
import java.net.MalformedURLException;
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
 * The activity is its own item-click listener, and onCreate registers it on the grid.
 */
public class ChantListeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    GridView gridview;
    /**
     * Both fields hold this activity once onCreate runs; the download task and the adapter use
     * them after onCreate returns.
     */
    Context context_this;
    Activity activity_this;
    /**
     * Horizontal, non-cancelable dialog used only by DownloadFileFromURL, with progress from 0 to
     * 100.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set only when prepareDataSet starts a download; the dialog's dismiss listener cancels it.
     */
    private AsyncTask mMyTask;

    GridViewAdapter_2 gridViewAdapter;
    /**
     * Grid models in display order; onItemClick reads the tapped position from this list, so it
     * must stay in the adapter's order.
     */
    ArrayList<GridViewDataModel>  arrayListGridViewDataModel = new ArrayList<>();

    //tbl_chant
    String[] tbl_rowLabel_chant = new String[AppConfig.CHANT_TABLE_ROW.length];
    /**
     * Label and value arrays are sized to AppConfig.CHANT_TABLE_ROW; every value stays null except
     * index 3, which onCreate fills.
     */
    String[] tbl_rowValue_chant = new String[AppConfig.CHANT_TABLE_ROW.length];
    /**
     * Refers to the same array as AppConfig.CHANT_TABLE_ROW_TYPE, not a copy, so any write through
     * this field changes the shared array.
     */
    String[] tbl_rowType_chant = AppConfig.CHANT_TABLE_ROW_TYPE;
    /**
     * Table, version and database name must match the ones hardcoded in getListeChant, or imports
     * and reads would go to different databases.
     */
    String tblName_chant = "t_chant";
    int dbVersion_chant = 1;
    String dbName_chant = "db_chant.db";

    /**
     * Parallel lists: entry k of the path and song lists describes the k-th shown song, and nbrImg
     * counts the entries that both grid-filling loops read.
     */
    List<String> tbl_src_img = new ArrayList<>();
    List<String> tbl_fileDirectoriePathName = new ArrayList<String>();
    List<String> list_songSrc = new ArrayList<>();
    int nbrImg = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        gridview = (GridView)findViewById(R.id.gridView);

        gridview.setOnItemClickListener(this);

        context_this = this;
        activity_this = this;

        //region GET SSL CONNECTION
        // Updates the security provider and enables TLS 1.2
        try {
            // Asks Google Play services to update the security provider, then builds a TLS 1.2
            // context to check that the protocol is available.
            ProviderInstaller.installIfNeeded(this);
            SSLContext SSL = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the default key managers, trust managers and random source;
            // the context stays local and is never set as the default.
            SSL.init(null, null, null);
            SSL.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            // Each failure is only logged, so startup goes on to the dialog and data loading
            // either way.
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        //endregion


        mProgressDialog = new ProgressDialog(activity_this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle("Patientez SVP");
        mProgressDialog.setMessage("Téléchargement des images en cours ...");
        mProgressDialog.setCancelable(false);
        // The task is cancelled with false, so a running download is not interrupted; the loop
        // stops at its next isCancelled check.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mMyTask.cancel(false);
            }
        });

        // Define variables
        for (int i = 0; i < tbl_rowValue_chant.length; i++) {
            tbl_rowLabel_chant[i] = AppConfig.CHANT_TABLE_ROW[i];
            tbl_rowType_chant[i] = AppConfig.CHANT_TABLE_ROW_TYPE[i];

            if (i == 3) {
                tbl_rowValue_chant[i] = "com.telratro.magoesyllabaire";
            }
        }

        //Access to database
        if (isInternetConnected()){
            //region GET CHANT IN DATABASE
            final HashMap<String, String> item = getListeChant(context_this, activity_this, tbl_rowValue_chant,
                    "BySingleEntry", 0, 0, 0, 0, 3, 0,
                    "", "ORDER BY "+tbl_rowLabel_chant[0]+" DESC", "");

            //Store Chant in database
            GetListChantOnLine(context_this, activity_this, item, dbVersion_chant, dbName_chant + "", tbl_rowLabel_chant,
                    tbl_rowType_chant, tblName_chant + "");
        }
        else{
            // Offline, no server exchange takes place; prepareDataSet checks the connection again
            // and shows the grid without downloading.
            prepareDataSet(context_this, activity_this);
        }
    }

    //Sends the local songs to the server, imports the server's list, then shows it
    private void GetListChantOnLine(final Context context, final Activity activity, final HashMap<String, String> item,
                                        final int dataBaseVersion, final String dataBaseName,
                                        final String[] tbl_rowLabel, final String[] tbl_rowType, final String tblName){

        // Tag used to cancel the request
        String tag_string_req = "req_login";

        // Non-cancelable wait dialog; the success and error listeners both dismiss it.
        final ProgressDialog loading = ProgressDialog.show(context, "Patienter SVP...", "Importation ...", false,false);

        // Together with setShouldCache(false) below, this keeps Volley from answering from a
        // cached response.
        AppController.getInstance().getRequestQueue().getCache().clear();

        // One POST carries both the local rows to add and the query for the server's rows, as
        // getParams shows.
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_ADD_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loading.dismiss();
                //region JSONObject
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);
                    // getBoolean and getString throw when a key is absent, which sends control to
                    // the outer catch and its toast, so all three keys are required.
                    boolean error = jObj.getBoolean("error_get");
                    String errorMsg_get = jObj.getString("error_msg_get");
                    // the response must contain this key
                    jObj.getString("error_msg_add");

                    // Check for error node in json
                    if (!error) {
                        // Each element of "item" is read as one row keyed by column label.
                        JSONArray item = jObj.getJSONArray("item");

                        for(int i = 0; i < item.length(); i++){
                            try {
                                JSONObject singleItem = item.getJSONObject(i);

                                // Index 0 is set to "0" instead of a server value, and columns 1
                                // and up are read by label. A missing label throws, and only that
                                // row is skipped.
                                String[] tbl_rowValue = new String[tbl_rowLabel.length];

                                tbl_rowValue[0] = "0";
                                for(int j = 1; j < tbl_rowLabel.length; j++){
                                    tbl_rowValue[j] = "" + singleItem.getString("" + tbl_rowLabel[j]);
                                }

                                // Every row goes to the same database, version, labels and table
                                // as the local reads use.
                                SavItemsController.importeItem_2(context, activity,dataBaseName + "",
                                        dataBaseVersion, tbl_rowLabel, tbl_rowValue, tblName + "", "ByTrialEntry",
                                        0, 0, 2, 3,
                                        5,
                                        1);
                            } catch (JSONException e) {
                                // a malformed entry is skipped
                            }
                        }

                    } else {
                        // Server-side error. Get the error message
                        loading.dismiss();
                        // With error_get true nothing is imported, but prepareDataSet still runs
                        // below with the existing local rows.
                        Toast.makeText(context, errorMsg_get, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(context, "Erreur de récupératoon!", Toast.LENGTH_LONG).show();
                }
                //endregion JSOnObject
                prepareDataSet(context, activity);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the grid is still built from whatever the local
                // database already holds.
                loading.dismiss();

                Toast.makeText(context, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();

                prepareDataSet(context, activity);
            }
        }) {

            // Volley calls this when it builds the POST body, so it reads item and the label and
            // type arrays at send time.
            @Override
            protected Map<String, String> getParams() {

                //Request parameters
                Map<String, String> params = new HashMap<String, String>();

                // Fixed query settings sent to the server; they sort by column 1 rather than by
                // column 0 as the local reads do.
                int bddType = 1;
                params.put("bddType", "" + bddType);
                params.put("tblName", "" + tblName + "");

                int idOffLineIndex = 0;
                int idOnLineIndex = 0;
                int labelIndex = 1;
                int idParentLineIndex = 4;
                int singleEntryIndex = 2;
                int dualIndex = 0;
                String reqGroup = "";
                String reqOrder = "ORDER BY "+tbl_rowLabel[labelIndex]+" DESC";
                String reqLimit = "";

                params.put("idOffLineIndex", "" + idOffLineIndex);
                params.put("idOnLineIndex", "" + idOnLineIndex);
                params.put("labelIndex", "" + labelIndex);
                params.put("idParentIndex", "" + idParentLineIndex);
                params.put("singleEntryIndex", "" + singleEntryIndex);
                params.put("dualEntryIndex", "" + dualIndex);
                params.put("reqGroup", "" + reqGroup);
                params.put("reqOrder", "" + reqOrder);
                params.put("reqLimit", "" + reqLimit);


                // Column 0 is never sent, so server index i-1 stands for local column i; with
                // labels A,B,C,D the keys are tbl_rowLabel[0]=B and so on.
                params.put("typeReqGet", "BySingleEntry");
                for (int i = 1; i < tbl_rowLabel.length; i++) {
                    params.put("tbl_rowLabel[" + (i - 1) + "]", "" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]", "" + tbl_rowType[i]);
                    for (int j = 0; j < 1; j++) {
                        // Server index 2 is local column 3, the same column onCreate fills with
                        // the package name.
                        if (i-1==2){ // column holding the app package name
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]", "com.telratro.magoesyllabaire");
                        }
                        else {
                            // Every other search slot carries the column's own label.
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]", "" + tbl_rowLabel[i]);
                        }
                    }
                }


                //region TBL_ROW_VALUE
                //Variable declaration
                int nbrData = Integer.parseInt("" + item.get("nbrData"));
                // If item has no nbrData, the concatenated string is "null" and parseInt throws.
                for (int j = 0; j < nbrData; j++) {
                    //contenu de la table
                    for (int i = 1; i < tbl_rowLabel.length; i++) {
                        // Each local row j is sent with the same shifted indices; for two rows the
                        // keys run tbl_rowValue_add[0][0..] and then tbl_rowValue_add[1][0..].
                        params.put("tbl_rowValue_add[" + j + "][" + (i - 1) + "]", "" + item.get(tbl_rowLabel[i] + "_" + j));
                    }
                    // Each row sent is marked for insertion and checked by "ByTrialEntry".
                    params.put("typeReqAdd[" + j + "]", "insert");
                    params.put("typeReqCheck[" + j + "]", "ByTrialEntry");
                }
                //endregion

                return params;
            }

        };

        // The tag lets requests in the queue be cancelled as a group.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


    //region GET CHANT IN DATABASE
    public static HashMap<String, String> getListeChant(Context c,Activity activity, String[] tbl_rowValue,
                                                         String typeReqGet, int idOffLineIndex, int idOnLineIndex,
                                                         int labelIndex, int idParentIndex,int singleEntryIndex,
                                                         int dualEntryIndex, String reqGroup, String reqOrder, String reqLimit) {
        // Opens the chant database through Utils.getDataBaseManager and returns getEntry's map as
        // it stands; callers read "nbrData" and "<label>_<i>" keys from it.
        HashMap<String, String> hashMap_item;

        String dbName = "" + "db_chant.db";
        String tblName = "t_chant";
        int dbVersion = 1;

        String[] tblRow = AppConfig.CHANT_TABLE_ROW;

        //region RECUPERER L'ENTREE AJOUTEE
        hashMap_item = Utils.getDataBaseManager(c, activity,
                dbName, dbVersion, tblName, tblRow).getEntry("" + typeReqGet, tblRow,
                tbl_rowValue, tblName + "",
                idOffLineIndex, idOnLineIndex, labelIndex, idParentIndex,
                singleEntryIndex, dualEntryIndex, reqGroup + "", reqOrder + "", reqLimit + "");

        //endregion
        return hashMap_item;
    }
    //endregion

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Hands the player the tapped song's label (always empty here), its local image path and
        // its song source.
        Intent intent = new Intent(this, ChantPlayActivity.class);
        intent.putExtra("label", ""+(arrayListGridViewDataModel.get(position).getHashMap().get("label")));
        intent.putExtra("imgSrc", ""+(arrayListGridViewDataModel.get(position).getHashMap().get("imgSrc")));
        intent.putExtra("songSrc", ""+(arrayListGridViewDataModel.get(position).getHashMap().get("songSrc")));
        startActivity(intent);
    }

    public boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Loads the songs from the local database, downloads missing images and fills the gridview
     */
    private void prepareDataSet(Context context, Activity activity){
        // The grid models, image sources and file paths are replaced on each call.
        arrayListGridViewDataModel = new ArrayList<>();
        tbl_src_img = new ArrayList<>();
        tbl_fileDirectoriePathName = new ArrayList<String>();
        List<URL> urls = new ArrayList<>();

        HashMap<String, String> item_chant = getListeChant(context, activity, tbl_rowValue_chant,
                "BySingleEntry", 0, 0, 0, 0, 3, 0,
                "", "ORDER BY "+tbl_rowLabel_chant[0]+" DESC", "");
        // The row count comes back as a string under "nbrData"; row i's columns sit under keys
        // like "<label>_i".
        int nbr_chant = Integer.parseInt("" + item_chant.get("nbrData"));

        for(int i = 0; i < nbr_chant; i++) {

            // Column 4 holds the image source and column 5 the song source.
            String src_img = "" + item_chant.get(""+tbl_rowLabel_chant[4] + "_" + i);

            // A source starting with "file" leaves out the whole row, so it adds no grid cell,
            // path, song or count.
            if (src_img.startsWith("file")){
                // entries pointing to local files are skipped
            }
            else {

                String link_img = "";
                // A relative source is joined to AppConfig.ROOT_LINK with a slash, and a full http
                // or https source is kept as it is.
                if (!src_img.startsWith("http://") && !src_img.startsWith("https://")) {
                    link_img = AppConfig.ROOT_LINK + "/" + src_img;
                } else {
                    link_img = src_img;
                }

                // Inside the brackets, ".-/" is a range covering only '.' and '/', so hyphens
                // survive this pass and are removed by "[%-]" below. For a tail like
                // "img/été-1.jpg" the steps give "img_été-1_jpg", then "img_ete-1_jpg", then
                // "img_ete1_jpg".
                String srcImg = link_img.replaceAll("[ .-/:(),]", "_");

                String normalizedImg = Normalizer.normalize(srcImg, Normalizer.Form.NFD);
                String pattern = "\\p{InCombiningDiacriticalMarks}+";

                final String resultImg = normalizedImg
                        .replaceAll(pattern, "")
                        .replaceAll("[%-]", "");

                // This path must be produced exactly as doInBackground names the saved file, or an
                // existing image would be treated as missing.
                String str_File_dir_name = "" + getApplicationContext().getFilesDir().getPath() + "/" + resultImg + ".png";

                tbl_src_img.add(src_img);
                tbl_fileDirectoriePathName.add(str_File_dir_name);
                list_songSrc.add(""+item_chant.get(""+tbl_rowLabel_chant[5] + "_" + i));

                File myImgFile = new File("" + str_File_dir_name);
                // Only a missing file, or a path that is a directory, is queued for download. The
                // path itself is recorded either way, so the grid can point at a file that has not
                // been downloaded yet.
                if (!myImgFile.exists() || myImgFile.isDirectory()) {
                    urls.add(stringToURL("" + link_img));
                }

                // nbrImg counts recorded rows, not queued downloads.
                nbrImg++;
            }
        }

        // With no connection or nothing to fetch, the grid is filled right away from the recorded
        // paths.
        if (isInternetConnected() && urls.size()>0) {
            URL[] array = new URL[urls.size()];
            urls.toArray(array);

            // The grid is filled later, in onPostExecute on the main thread.
            mMyTask = new DownloadFileFromURL().execute(array);
        }
        else {


            // Cells are built from file paths, not decoded images; the adapter gets paths only.
            for(int i = 0; i < nbrImg; i++) {
                GridViewDataModel gridViewDataModel = new GridViewDataModel();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("label", "" + "");
                map.put("imgSrc", "" + tbl_fileDirectoriePathName.get(i));
                map.put("songSrc", ""+list_songSrc.get(i));
                gridViewDataModel.setHashMap(map);
                arrayListGridViewDataModel.add(gridViewDataModel);
            }
            afficheContenuPage();
        }
    }

    private void afficheContenuPage(){
        //get gridViewAdapter and bind data
        try {
            // Adapter errors are caught and shown as a toast with the exception message instead of
            // closing the screen.
            gridViewAdapter = new GridViewAdapter_2(context_this, arrayListGridViewDataModel);
            gridview.setAdapter(gridViewAdapter);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Returns null for a malformed URL
    public static URL stringToURL(String s){
        // Callers get null for a malformed string and must be ready for it.
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    class DownloadFileFromURL extends AsyncTask<URL, Integer, List<Bitmap>> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog shows at 0 before the
            // first file.
            mProgressDialog.show();
            mProgressDialog.setProgress(0);
        }

        @Override
        protected List<Bitmap> doInBackground(URL... myURL) {
            HttpURLConnection conn = null;
            List<Bitmap> bmp = new ArrayList<>();

            // URLs are fetched one after another; a failure on one is logged and the loop moves on
            // to the next.
            for (int i = 0; i < myURL.length; i++) {
                URLConnection connection = null;
                InputStream input = null;
                OutputStream output = null;
                File myImgFile = null;
                try {

                    //Here you create a new HttpUrlConnection instance
                    conn = (HttpURLConnection) myURL[i].openConnection();

                    conn.connect();

                    // Download Image from URL
                    URL url = myURL[i];


                    connection = url.openConnection();
                    connection.connect();
                    input = new BufferedInputStream(url.openStream(), 8192);
                    final String srcURL = url.toString();
                    // The file name below is derived from url.toString(), not from
                    // prepareDataSet's string, so the two must produce the same text for the
                    // existence check to match.
                    Context mcontext = new ContextWrapper(context_this);

                    // app files directory
                    File filesDir = mcontext.getFilesDir();

                    // Create file name
                    final String safeImgName = srcURL.replaceAll("[ .-/:(),]", "_");
                    String normalizedImgName = Normalizer.normalize(safeImgName, Normalizer.Form.NFD);
                    String pattern = "\\p{InCombiningDiacriticalMarks}+";
                    final String resultImgName = normalizedImgName
                            .replaceAll(pattern, "")
                            .replaceAll("[%-]", "");
                    myImgFile = new File(filesDir, resultImgName + ".png");

                    // Output stream to write file
                    output = new FileOutputStream("" + myImgFile);

                    byte data[] = new byte[1024];
                    int count;

                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    myImgFile = null; // fichier complet

                    InputStream inputStream = conn.getInputStream();

                    //BufferedInputStream buffers the data before it is read
                    InputStream is = new BufferedInputStream(inputStream);

                    // BitmapFactory.decodeStream returns null when the data cannot be decoded, so
                    // the list can hold nulls.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);

                    bmp.add(bitmap);

                    //every time the loop progresses this method will be called and update the
                    //progress dialog
                    publishProgress((int) (((i + 1) / (float) myURL.length) * 100));

                    //checking if there's any request to cancel the download
                    if (isCancelled()) {
                        // Checked only after a file finishes, so cancelling never leaves a file
                        // half-written by this loop.
                        break;
                    }

                } catch (IOException e) {
                    // myImgFile is non-null here only if the copy had not finished, so just a
                    // partial file is deleted.
                    e.printStackTrace();
                    // un fichier incomplet serait pris pour deja telecharge
                    if (myImgFile != null) myImgFile.delete();
                } finally {
                    if (conn != null) {
                        //Always remember to disconnect the HttpUrlConnection at this point
                        conn.disconnect();
                    }
                    // Utils.closeDownload gets the second connection and both streams.
                    Utils.closeDownload(connection, input, output);
                }
            }
            // The decoded bitmaps go to onPostExecute, which fills the grid from nbrImg and the
            // path lists.
            return bmp;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            //setting the progress of the progress dialog
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(List<Bitmap> result) {
            // The grid gets one cell per recorded row whether or not its download succeeded.
            mProgressDialog.dismiss();

            //Fill the gridview with the stored images

            for(int i = 0; i < nbrImg; i++) {

                GridViewDataModel gridViewDataModel = new GridViewDataModel();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("label", "" + "");
                map.put("imgSrc", "" + tbl_fileDirectoriePathName.get(i));
                map.put("songSrc", "" + list_songSrc.get(i));
                gridViewDataModel.setHashMap(map);
                arrayListGridViewDataModel.add(gridViewDataModel);
            }
            afficheContenuPage();
        }

        /**
         * AsyncTask does not call onPostExecute for a cancelled task, so after a cancel the grid
         * is not filled.
         */
        @Override
        protected void onCancelled() {
            //the task has been cancelled
        }
    }
}
