/*
 * Holds stateless helpers for a quiz screen. They pick random question indexes, load a question's
 * string array by name, and inspect and style the option widgets. They also make radio buttons
 * spread across a layout behave as a single group, show or hide the hint, play the hint audio and
 * scroll it into view. They also read and advance a score shown as "score/total". The option
 * helpers rely on Constantes.TB_IDS for the slot order, and on option backgrounds being level-list
 * drawables as set by setOptionButtonProperties.
 */
package com.telratro.magoesyllabaire.auther;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.LevelListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telratro.magoesyllabaire.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class QuizFonction {
    /**
     * Builds a ";"-separated string of rand distinct values from 0 to imax-1, such as "4;0;2" for
     * imax 5 and rand 3. imax must be positive and rand no larger than imax, or the retries never
     * end.
     */
    public static String randomize(int imax, int rand) {
        StringBuilder sb = new StringBuilder();
        Random rd = new Random();

        for(int i = 0; i < rand; ++i) {
            int randomNum = rd.nextInt(imax);
            // Re-splits the string built so far on every pass. At the start the builder is empty,
            // so the list holds one empty string, which never matches a number.
            String[] splitChain = sb.toString().split(";");
            List<String> arrayList = Arrays.asList(splitChain);
            if (arrayList.contains(String.valueOf(randomNum))) {
                // A repeated number does not count: i is stepped back so the loop draws again
                // until rand distinct values are appended.
                --i;
            } else {
                sb.append(randomNum);
                if (i + 1 < rand) {
                    sb.append(";");
                }
            }
        }

        return sb.toString();
    }


    /**
     * The resource name is courseName, "_", the question id plus one, and "_array", so question 0
     * of "cours" reads cours_1_array. That array resource must exist, since getIdentifier gives 0
     * when it is missing.
     */
    public static String[] getStringArrayResourceByName(Context context, String courseName, int currentQuestionId) {
        String indexResourceName = courseName + "_" + (currentQuestionId + 1) + "_array";
        int resourceId = context.getResources().getIdentifier(indexResourceName, "array", context.getPackageName());

        return context.getResources().getStringArray(resourceId);
    }

    /**
     * Returns a Bundle holding the number of option slots present and their widget type name. The
     * type is empty if slot 0 is neither a CheckBox nor a RadioButton, or if no slot exists and
     * there is no text field.
     */
    public static Bundle getOptionContainerProperties(LinearLayout mOptionContainerView) {
        View view;
        int viewCount = 0;
        String existingChildType = "";
        for (int i = 0; i < Constantes.TB_IDS.length; i++) {
            if (mOptionContainerView.findViewById(Constantes.TB_IDS[i]) != null) {
                view = mOptionContainerView.findViewById(Constantes.TB_IDS[i]);

                // Only slot 0 decides the type; the later slots are only counted.
                if (i == 0) {
                    if (view instanceof CheckBox) {//Multiple choices
                        existingChildType = CheckBox.class.getSimpleName();
                    } else if (view instanceof RadioButton) {//Single choice
                        existingChildType = RadioButton.class.getSimpleName();
                    }
                }

                viewCount++;

            }
        }

        // With no option buttons at all, the free-text field counts as a single option of type
        // EditText.
        if (viewCount == 0 && mOptionContainerView.findViewById(R.id.text_option) != null) {
            existingChildType = EditText.class.getSimpleName();
            viewCount++;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(Constantes.EXISTING_CHILD_COUNT_INT_KEY, viewCount);
        bundle.putString(Constantes.EXISTING_CHILD_TYPE_STR_KEY, existingChildType);

        return bundle;
    }

    public static void setOptionButtonProperties(Context context, CompoundButton buttonView, String item) {
        buttonView.setText(item);
        buttonView.setTextColor(Color.BLACK);
        buttonView.setGravity(Gravity.CENTER);

        // The level-list background starts at level 0. manageVirtualRadioGroup casts option
        // backgrounds back to LevelListDrawable and resets the level.
        LevelListDrawable levelListDrawable =
                (LevelListDrawable) ContextCompat.getDrawable(context, R.drawable.option_level_list);

        levelListDrawable.setLevel(0);
        buttonView.setBackground(levelListDrawable);

        // Set font
        buttonView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        // Set text size
        buttonView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.question_option_text_size)
        );
    }

    /**
     * After the call the list holds only pressedButton, plus any buttons with the same id. Every
     * other button is unchecked and its background reset to level 0. For example, [A, B] with C
     * pressed becomes [C].
     */
    public static void manageVirtualRadioGroup(ArrayList<RadioButton> mVirtualRadioGrpList, RadioButton pressedButton) {
        if( mVirtualRadioGrpList.size() > 0 ) {
            //Recreate list
            ArrayList<RadioButton> retainButtonList = new ArrayList<RadioButton>(mVirtualRadioGrpList);

            for(RadioButton rButton : mVirtualRadioGrpList) {
                if( rButton.getId() != pressedButton.getId() ) {
                    rButton.setChecked(false);//Uncheck

                    retainButtonList.remove(rButton);

                    // Assumes each button's background is a LevelListDrawable, as set by
                    // setOptionButtonProperties; any other background makes this cast fail.
                    LevelListDrawable drawable = (LevelListDrawable) rButton.getBackground();
                    if(drawable.getLevel() > 0) {
                        drawable.setLevel(0);
                    }
                }
            }

            // The list is rebuilt only when at least one button was removed.
            if( retainButtonList.size() < mVirtualRadioGrpList.size() ) {
                mVirtualRadioGrpList.clear();
                if( retainButtonList.size() > 0 ) {//Encore quelques boutons dans la liste
                    mVirtualRadioGrpList.addAll(retainButtonList);
                }
            }
        }

        //Insert if absent
        if( !mVirtualRadioGrpList.contains(pressedButton) ) {
            mVirtualRadioGrpList.add(pressedButton);
        }
    }

    /**
     * Hides the hint content, leaves the hint button enabled and always returns false.
     */
    public static boolean disableHintButtonComponents(LinearLayout mHintContentView, Button mShowHintButtonView) {
        mHintContentView.setVisibility(View.GONE);

        //Enable button
        mShowHintButtonView.setEnabled(Boolean.TRUE);

        return Boolean.FALSE;
    }

    /**
     * Shows the hint content with its text cleared, keeps the button enabled and always returns
     * true.
     */
    public static boolean enableHintButtonComponents(TextView mHintTextView, LinearLayout mHintContentView, Button mShowHintButtonView) {
        //Show views
        mHintContentView.setVisibility(View.VISIBLE);

        //Enable button
        mShowHintButtonView.setEnabled(Boolean.TRUE);
        mHintTextView.setText("");

        return Boolean.TRUE;
    }

    /**
     * The score text must already read "score/total": "3/10" with 10 questions becomes "4/10". The
     * total is rewritten from the argument, not kept from the old text.
     */
    public static void advanceUserScore(TextView mTotalScoreTextView, int mNoOfQuestionsToLoad) {
        //Score part ++
        int userScore = getUserScore(mTotalScoreTextView);

        //Update text field
        mTotalScoreTextView.setText(userScore + 1 + "/" + mNoOfQuestionsToLoad);
    }

    /**
     * Parses the digits before the first "/"; text without "/" or with a non-number before it
     * throws.
     */
    public static int getUserScore(TextView mTotalScoreTextView) {
        String currentScore = mTotalScoreTextView.getText().toString();

        //Current score
        return Integer.parseInt(
                currentScore.substring(0, currentScore.indexOf("/"))
        );
    }

    /**
     * With more than one option, disables one button per option, taking slot i for option i. The
     * array can have at most nine entries, and each of those slots must exist in the container.
     * With zero or one option, only the text field is disabled.
     */
    public static void disableOptions(LinearLayout mOptionContainerView, EditText mTextOptionView, String[] mOptionArray) {
        int optionArrayLn = mOptionArray.length;

        if( optionArrayLn > 1 ) {
            //Boucler sur choix
            for (int i = 0; i < optionArrayLn; i++) {
                CompoundButton rb = null;

                //Find the matching option button
                for (int k = 0; k < Constantes.TB_IDS.length; k++) {
                    // This loop just picks TB_IDS[i] for i below the table length; past that, rb
                    // stays null.
                    if (k == i) {
                        rb = mOptionContainerView.findViewById(Constantes.TB_IDS[k]);
                        break;
                    }
                }

                rb.setEnabled(Boolean.FALSE);

            }
        } else {
            mTextOptionView.setEnabled(Boolean.FALSE);
        }
    }

    /**
     * Plays the hint audio and scrolls to the hint text
     */
    public static boolean onShowHintButtonClicked(Context context, String[] mHintArray, MediaPlayer mediaPlayer, TextView mHintTextView, ScrollView mScrollableContentView, boolean mRedirectTextedHintButtonClicked) {
        // A false flag is set to true, so this method always returns true.
        boolean onRedirectHintDataButtonClicked = mRedirectTextedHintButtonClicked;

        if(!onRedirectHintDataButtonClicked) {//false
            onRedirectHintDataButtonClicked = true;
        }

        // mHintArray needs at least three entries; entry 2 must name a raw resource.
        // MediaPlayer.create returns null when it cannot build a player.
        String audioRef = mHintArray[2];//Audio resource reference

        //Raw usable
        mediaPlayer = MediaPlayer.create(
                context, context.getResources().getIdentifier(
                    audioRef, "raw", context.getPackageName()
                )
        );

        // The caller never gets this player: it is released once played
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });

        //Play media
        mediaPlayer.start();

        //Scroll to bottom and focus on hint text view
        scrollToView(mHintTextView, mScrollableContentView);

        return onRedirectHintDataButtonClicked;
    }

    public static void revealHintImage() {
    }

    /**
     * Scrolls to the hint image
     */
    public static void onImageRedirectButtonClicked(ImageView mHintImageView, ScrollView mScrollableContentView) {
        scrollToView(mHintImageView, mScrollableContentView);
    }

    /**
     * Make scroll view start to visible content position
     */
    public static void scrollToView(final View importantView, ScrollView mScrollableContentView) {
        // Get the view's bounds relative to its parent
        Rect rect = new Rect();
        // getHitRect gives the view's bounds in its parent's coordinates. The parent passed below
        // must therefore be the ScrollView's direct child for the rectangle to be read correctly,
        // and false lets the scroll animate instead of jumping.
        importantView.getHitRect(rect);

        // Ask the ScrollView to bring that rectangle on screen
        mScrollableContentView.requestChildRectangleOnScreen(
                (ViewGroup) importantView.getParent(),
                rect,
                false
        );
    }

    public static enum QuizActivityState {
        ACTIVE,
        INACTIVE;
    }

}
