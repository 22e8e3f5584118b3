package com.telratro.magoesyllabaire.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.auther.Constantes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.SSLContext;

/**
 * Shows the picture of a song and plays it; the song is downloaded into the app's files the first
 * time, and stops when the screen closes.
 */
public class ChantPlayActivity extends AppCompatActivity {

    Context context_this;

    private ImageView chantImageView;

    //Progress Dialog
    private ProgressDialog mProgressDialog;
    //AsynTask
    private AsyncTask mMyTask;

    private MediaPlayer mediaPlayer;

    //reception des donnees envoye de l'activite precedente
    String imgSrcChant = "#", songSrcChant = "#";
    String fillePathNameSong = "#";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chant_play);

        context_this = this;

        //activer TLSv1.2 via le fournisseur de securite de Google Play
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

        //Init Progress Dialog
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle("Patientez SVP");
        mProgressDialog.setMessage("Téléchargement du chant en cours ...");
        mProgressDialog.setCancelable(false);

        chantImageView = (ImageView) findViewById(R.id.chantImageView);

        //reception des donnees envoye de l'activite precedente
        if (getIntent().getExtras() != null) {
            Bundle expediteur = getIntent().getExtras();
            if (expediteur.containsKey("imgSrc")) {
                imgSrcChant = "" + expediteur.getString("imgSrc");
            }
            if (expediteur.containsKey("songSrc")) {
                songSrcChant = "" + expediteur.getString("songSrc");
            }
        }

        //l'image du chant (deja telechargee par la liste)
        File file = new File("" + imgSrcChant);
        if (file.exists() && !file.isDirectory()) {
            chantImageView.setImageURI(Uri.fromFile(file));
        }

        //le son du chant : "#", "null" ou vide veut dire pas de son
        if (!songSrcChant.equals("#") && !Arrays.asList(Constantes.INVALID_VALUES).contains(songSrcChant)) {
            HashMap<String, String> tbl_fileDirectoriePathName = SlideActivity.traitement_url(context_this, new String[]{songSrcChant});
            fillePathNameSong = "" + tbl_fileDirectoriePathName.get("fillePathName" + "_" + 0);
            int nbrItem = Integer.parseInt("" + tbl_fileDirectoriePathName.get("nbrItem"));

            // telecharger le son s'il est absent en local, sinon le jouer tout de suite
            if (nbrItem > 0 && isInternetConnected()) {
                URL[] tbl_url = new URL[1];
                tbl_url[0] = ChantListeActivity.stringToURL("" + tbl_fileDirectoriePathName.get("src_imgAbsolute" + "_" + 0));
                if (tbl_url[0] != null) {
                    mMyTask = new DownloadFileFromURL().execute(tbl_url);
                }
            } else {
                playSong();
            }
        }
    }

    private void playSong() {
        File outputFile = new File("" + fillePathNameSong);
        // joue seulement un fichier present
        if (outputFile.exists() && !outputFile.isDirectory()) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(context_this, Uri.parse(fillePathNameSong));
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        //arreter le chant quand on quitte l'ecran
        if (mMyTask != null) {
            mMyTask.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Async Task Class : enregistre le son sous le nom que traitement_url attend
     */
    class DownloadFileFromURL extends AsyncTask<URL, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            //en demarre la barre de progression
            mProgressDialog.show();
            mProgressDialog.setProgress(0);
        }

        @Override
        protected Boolean doInBackground(URL... urls) {
            int count;
            File file = new File("" + fillePathNameSong);
            try {
                URL url = urls[0];
                // input
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    // si on demande d'arreter la tache
                    if (isCancelled()) {
                        break;
                    }
                }

                // Flushing output
                output.flush();
                // Closing streams
                output.close();
                input.close();

                // tache arretee : le fichier incomplet est supprime
                if (isCancelled()) {
                    file.delete();
                    return false;
                }
                publishProgress(100);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // un fichier incomplet serait pris pour deja telecharge
                file.delete();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // setting progress percentage
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            playSong();
        }
    }
}
