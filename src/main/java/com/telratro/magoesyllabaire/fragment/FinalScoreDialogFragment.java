package com.telratro.magoesyllabaire.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.telratro.magoesyllabaire.auther.CircleTransform;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Grade sentence of the final score dialog (layout final_score_layout, built by each quiz) and
 * the callbacks of its two buttons.
 */
public class FinalScoreDialogFragment {

    public interface FinalScoreDialogListener {
        void onQuitButtonClicked();

        void onRetakeQuizButtonClicked();
    }

    /**
     * Writes the mark out of 10 (10 * score / total) and its remark from CircleTransform.appreciation,
     * e.g. 3 of 4 gives "Note : 7.5/10 - Bien". With typeMaternelle the remark also carries the letter
     * grade (" => C+").
     */
    public static void setGradeSummaryText(Context context, Activity activity, TextView gradeSummaryTextView,
                                           int score, int total, boolean typeMaternelle) {
        float moyenne = (float) (10.0 * score / total);
        HashMap<String, String> appreciation = CircleTransform.appreciation(moyenne, typeMaternelle ? "Maternelle" : "");

        String gradeSummary = "Note : " + new DecimalFormat("#.##").format(moyenne) + "/10"
                + appreciation.get("texte_note") + " - " + appreciation.get("observation");
        gradeSummaryTextView.setText(Html.fromHtml(gradeSummary));
    }
}
