package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.auther.AppConfig;

import java.util.HashMap;

/**
 * Entry of a new quiz. QuizImgActivity draws 6 letters from t_alphabet and shows their pictures
 * from the app files: while fewer than 6 letters are stored, or a letter's picture is not
 * downloaded yet, the user goes to AudioAlphabetActivity first, which fetches them.
 */
public class QuizWelcomeActivity extends AppCompatActivity {

    private Context context_this;
    private Activity activity_this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context_this = this;
        activity_this = this;

        // Same read as QuizImgActivity (all letters, at most 50)
        String[] strArrayV = new String[AppConfig.ALPHABET_TABLE_ROW.length];
        for (int i = 0; i < strArrayV.length; i++) {
            if (i == 3) strArrayV[i] = "com.telratro.magoesyllabaire";
            else strArrayV[i] = AppConfig.ALPHABET_TABLE_ROW[i];
        }
        HashMap<String, String> hashMapAlphabet = AudioAlphabetActivity.getListeAlphabet(context_this, activity_this,
                strArrayV, "all", 0, 0, 0, 0, 3, 0, "", "", "");
        int nbrData = Integer.parseInt("" + hashMapAlphabet.get("nbrData"));

        // Local picture of each letter, as QuizImgActivity looks for it
        String[] tbl_src_img = new String[nbrData];
        for (int z = 0; z < nbrData; z++) {
            tbl_src_img[z] = "" + hashMapAlphabet.get(AppConfig.ALPHABET_TABLE_ROW[3] + "_" + z);
        }
        int nbrImgManquante = Integer.parseInt("" + SlideActivity.traitement_url(context_this, tbl_src_img).get("nbrItem"));

        Intent intent;
        if (nbrData >= 6 && nbrImgManquante == 0) {
            intent = new Intent(context_this, QuizImgActivity.class);
            intent.putExtra(getString(R.string.total_question_opt_value), 4);
        } else {
            intent = new Intent(context_this, AudioAlphabetActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
