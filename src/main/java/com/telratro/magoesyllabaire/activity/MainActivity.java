/*
 * Shows the home grid of seven tiles and opens a different screen for the tapped tile. onCreate
 * first tries to bring the device's TLS provider up to date. It then builds the tile list with
 * prepareDataSet, hands that list to GridViewAdapter and registers this activity as the grid's
 * click listener. onItemClick maps a tile's position to a target activity, so the order in which
 * prepareDataSet adds tiles must stay in step with the position checks there.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.adapter.GridViewAdapter;
import com.telratro.magoesyllabaire.model.GridViewDataModel;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.SSLContext;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the tiles in grid order. onCreate replaces it with the list from prepareDataSet, and
     * onItemClick reads it back for the fallback toast.
     */
    ArrayList<GridViewDataModel> arrayListGridViewDataModel = new ArrayList<>();
    /**
     * Set to this activity in onCreate; it is the context each Intent in onItemClick is built
     * with.
     */
    Context context_this;
    Activity activity_this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context_this = this;
        activity_this = this;

        // Each failure in this block is only printed and onCreate carries on, so the grid is still
        // built when the provider update or the TLS setup fails.
        try {
            //Android provider which unifies the device’s SSL library(GooglePlayServicesRepairableException,GooglePlayServicesNotAvailableException)
            ProviderInstaller.installIfNeeded(this);

            //SSLContext:Instances of this class encapsulate all the state information of an SSL socket
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");


            //Initializes an SSLContext instance with the given key- and trust-store managers, as well as a source of randomness
            sslContext.init(null, null, null);

            //Creates a new instance of SSLEngine, using this SSLContext, using no peer information. Encrypt or decrypt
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


        // Must run before the adapter is created, because the adapter is given this list and the
        // click handler later indexes into it.
        arrayListGridViewDataModel = prepareDataSet();

        //obtenir le GridView de notre layout
        final GridView gridView = (GridView) findViewById(R.id.gridView);

        //Affecter notre tableau(arrayListGridViewDataModel) à notre Adapteur(GridViewAdapter)
        GridViewAdapter gridViewAdapter = new GridViewAdapter(this, arrayListGridViewDataModel);

        //Pourvoir notre gridView vers l'Adapteur
        gridView.setAdapter(gridViewAdapter);

        //Gérer le click sur un item de la liste
        gridView.setOnItemClickListener(this);
    }

    /**
     * The position is the tile index as laid out by prepareDataSet: 0 Slide, 1 Audio, 2 Quiz, 3
     * Chant, 4 Score, 5 Profil, 6 Parent, and each starts its own activity. For example, tapping
     * the fifth tile gives position 4 and starts ExosPlayListeActivity. Any other position shows
     * that tile's "label" value as a short toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //Lecon
        if(position ==0){
            Intent accueilLessonIntent = new Intent(context_this, LectureLettreActivity.class);
            startActivity(accueilLessonIntent);
        }

        //Son de l'alphabet
        else if(position ==1){
            Intent accueilAudioIntent = new Intent(context_this, AudioAlphabetActivity.class);
            startActivity(accueilAudioIntent);
        }

        //Quiz
        else if(position ==2){
             //Send to Exo page
            Intent exo  = new Intent(context_this, QuizWelcomeActivity.class );
            startActivity(exo);

        }

        //Chant
        else if(position ==3){
            Intent chant  = new Intent(context_this, ChantListeActivity.class );
            startActivity(chant);

        }

        //Score
        else if(position ==4){
            //Send to Exo play page
            Intent intentPlay = new Intent(context_this, ExosPlayListeActivity.class);
            startActivity(intentPlay);
        }

        //Mon profil
        else if(position == 5){
            Intent monProfilIntent = new Intent(context_this, MonProfilActivity.class);
            startActivity(monProfilIntent);
        }

        //Parent
        else if(position == 6){
            Intent parentIntent = new Intent(context_this, ParentActivity.class);
            startActivity(parentIntent);
        }

        else
            Toast.makeText(context_this,
                    arrayListGridViewDataModel.get(position).getHashMap().get("label"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one GridViewDataModel per tile, each backed by a map with a "label" and an "imgSrc"
     * entry. imgSrc holds the drawable resource id as decimal text, made by concatenating it with
     * an empty string.
     */
    private ArrayList<GridViewDataModel> prepareDataSet() {

        ArrayList<GridViewDataModel> arrayListGridViewDataModel = new ArrayList<>();

        GridViewDataModel slide = new GridViewDataModel();
        HashMap<String, String> hashSlide = new HashMap<>();
        hashSlide.put("label", "Slide");
        hashSlide.put("imgSrc", ""+R.drawable.leconb_48);
        slide.setHashMap(hashSlide);

        // The order of these add calls fixes each tile's grid position, and onItemClick's position
        // checks depend on that order.
        arrayListGridViewDataModel.add(slide);


        GridViewDataModel audio = new GridViewDataModel();
        HashMap<String, String> hashAudio = new HashMap<>();
        hashAudio.put("label", "Audio");
        hashAudio.put("imgSrc", ""+R.drawable.audio_icon_48);
        audio.setHashMap(hashAudio);

        arrayListGridViewDataModel.add(audio);

        GridViewDataModel exo = new GridViewDataModel();
        HashMap<String, String> hashExo = new HashMap<>();
        hashExo.put("label", "Quiz");
        hashExo.put("imgSrc", ""+R.drawable.level_48);
        exo.setHashMap(hashExo);

        arrayListGridViewDataModel.add(exo);

        GridViewDataModel chant = new GridViewDataModel();
        HashMap<String, String> hashChant = new HashMap<>();
        hashChant.put("label", "Chant");
        hashChant.put("imgSrc", ""+R.drawable.chant_48);
        chant.setHashMap(hashChant);

        arrayListGridViewDataModel.add(chant);

        GridViewDataModel score = new GridViewDataModel();
        HashMap<String, String> hashScore = new HashMap<>();
        hashScore.put("label", "Score");
        hashScore.put("imgSrc", ""+R.drawable.ic_play_circle_outline_black_48dp);
        score.setHashMap(hashScore);

        arrayListGridViewDataModel.add(score);

        GridViewDataModel profil = new GridViewDataModel();
        HashMap<String, String> hashProfil = new HashMap<>();
        hashProfil.put("label", "Profil");
        hashProfil.put("imgSrc", ""+R.drawable.my_profile_48);
        profil.setHashMap(hashProfil);

        arrayListGridViewDataModel.add(profil);

        GridViewDataModel parent = new GridViewDataModel();
        HashMap<String, String> hashParent = new HashMap<>();
        hashParent.put("label", "Parent");
        hashParent.put("imgSrc", ""+R.drawable.family_icon);
        parent.setHashMap(hashParent);

        arrayListGridViewDataModel.add(parent);

    return arrayListGridViewDataModel;
}
}
