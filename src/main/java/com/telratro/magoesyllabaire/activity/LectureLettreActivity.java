/*
 * Shows one ViewPager page per id in Constantes.ALPHABET_IMAGE, each with its own background
 * colour. onCreate fills the id list and the colour array before afficheContenuPage builds the
 * layout, because the adapter is handed both when it is created. A tap on a page comes back
 * through onItemClick, which writes that letter's name into the page title. Next steps one page at
 * a time; on the last page it, like Skip, calls launchHomeScreen, which clears the first-launch
 * flag and replaces this screen with QuizImgActivity, passing 4 under the total_question_opt_value
 * extra.
 */
package com.telratro.magoesyllabaire.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.adapter.MyViewPagerAdapter_2;
import com.telratro.magoesyllabaire.auther.Constantes;
import com.telratro.magoesyllabaire.auther.PrefManager;

import java.util.ArrayList;

/**
 * Alphabet lesson: one coloured slide per letter, from the app's own letter pictures; Next and
 * Skip lead to the quiz, as in SlideActivity.
 */
public class LectureLettreActivity extends AppCompatActivity implements MyViewPagerAdapter_2.ItemListener {
    private ViewPager viewPager;
    private MyViewPagerAdapter_2 myViewPagerAdapter;
    private Button btnSkip, btnNext;
    private ImageView btn_play;
    private PrefManager prefManager;
    /**
     * Holds the picture ids in ALPHABET_IMAGE order; its size becomes length, the page count that
     * the Next button and the page listener test against.
     */
    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();
    private int[] bg_color;
    int length = 0;

    //defiissez activity
    Context context_this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context_this = this;

        prefManager = new PrefManager(this);

        //les 26 lettres de l'alphabet
        for (int k = 0; k < Constantes.ALPHABET_IMAGE.length; k++) {
            ImagesArray.add(Constantes.ALPHABET_IMAGE[k]);
        }
        // length is fixed here, before the colours are resolved, so the colour array always has
        // exactly one entry per page.
        length = ImagesArray.size();

        // Constantes.BG_COLOR holds colour resource ids: the adapter needs the colours themselves.
        bg_color = new int[length];
        for (int k = 0; k < length; k++) {
            // When BG_COLOR has fewer entries than there are letters, the extra pages fall back to
            // colour index 0 instead of reading past the array; with 26 letters and 10 colours,
            // pages 10 to 25 all get colour 0.
            int colorsActive = k < Constantes.BG_COLOR.length ? k : 0;
            bg_color[k] = ContextCompat.getColor(context_this, Constantes.BG_COLOR[colorsActive]);
        }

        afficheContenuPage();
    }

    public void afficheContenuPage() {
        // On API 21 and later the content is laid out behind the status bar, which
        // changeStatusBarColor then makes transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_lecture_lettre);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnNext = (Button) findViewById(R.id.btn_next);
        btn_play = (ImageView) findViewById(R.id.btn_play);

        // les images des lettres n'ont pas de son dans l'application
        btn_play.setVisibility(View.GONE);

        // making notification bar transparent
        changeStatusBarColor();

        // This activity is passed as the adapter's ItemListener, so taps inside a page reach
        // onItemClick with that page's view and position.
        myViewPagerAdapter = new MyViewPagerAdapter_2(context_this, ImagesArray, bg_color, this);
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checking for last page
                // if last page home screen will be launched
                int current = getItem(+1);
                // current is one past the page on screen; on the last page (index length - 1) it
                // equals length, so the press ends the lesson instead of paging.
                if (current < length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }

    //ecouteurde click : affiche le nom de la lettre sur sa page
    @Override
    public void onItemClick(View v, int position, Context context) {
        // The title is looked up inside the tapped page's own view. position indexes
        // ALPHABET_NAME, so that array needs at least as many entries as there are pages.
        TextView titleTextView = v.findViewById(R.id.titleTextView);
        // For a name "b", the HTML shows "B" in yellow followed by "b", inside an h1.
        String mTitle = "<h1 ><span style=\"color:yellow;\">" + Constantes.ALPHABET_NAME[position].toUpperCase()
                + "</span> " + Constantes.ALPHABET_NAME[position] + "</h1>";
        // The one-argument Html.fromHtml is deprecated from API 24, so the legacy mode flag is
        // passed there and the old call is kept below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleTextView.setText(Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
        } else {
            titleTextView.setText(Html.fromHtml(mTitle));
        }
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    private void launchHomeScreen() {
        // The first-launch flag is cleared before leaving, and finish() removes this screen, so
        // Back from the quiz does not return to the lesson.
        prefManager.setFirstTimeLaunch(false);
        Intent intent = new Intent(context_this, QuizImgActivity.class);
        intent.putExtra(getString(R.string.total_question_opt_value), 4);
        startActivity(intent);
        finish();
    }

    //  viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        // On the last page Next is relabelled start and Skip is hidden, because both buttons would
        // lead to the same place; any other page restores next and shows Skip again.
        @Override
        public void onPageSelected(int position) {
            // changing the next button text 'NEXT' / 'LAUNCH'
            if (position == length - 1) {
                // last page. make launch button visible
                btnNext.setText(getString(R.string.start));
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

    /*
     * Making notification bar transparent
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
