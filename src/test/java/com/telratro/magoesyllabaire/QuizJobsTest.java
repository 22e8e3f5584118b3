/*
 * Drives the image quiz end to end under Robolectric, starting from a member logged in with
 * startLoggedIn. audioThenQuiz opens the Audio tile first so that the letters and pictures get
 * fetched, then opens the Quiz tile. tap chooses a cell from the activity's private index, read by
 * reflection. play runs a whole quiz from an answer list and quits to home, after which scoreList,
 * newest and openPlay reach a saved play and its review screen. assertReplayed then checks the
 * review's cell colours and final score. Grids, lists and sounds appear asynchronously, so most
 * waits poll through idleUntil with a timeout in milliseconds.
 */
package com.telratro.magoesyllabaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telratro.magoesyllabaire.activity.AudioAlphabetActivity;
import com.telratro.magoesyllabaire.activity.ExosPlayListeActivity;
import com.telratro.magoesyllabaire.activity.MainActivity;
import com.telratro.magoesyllabaire.activity.MonProfilActivity;
import com.telratro.magoesyllabaire.activity.ParentActivity;
import com.telratro.magoesyllabaire.activity.QuizImgActivity;
import com.telratro.magoesyllabaire.activity.QuizImgOldActivity;
import com.telratro.magoesyllabaire.activity.QuizOldActivity;
import com.telratro.magoesyllabaire.activity.QuizWelcomeActivity;
import com.telratro.magoesyllabaire.activity.SlideActivity;
import com.telratro.magoesyllabaire.model.GridViewDataModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The quiz, the score list, reviewing a play, the remark. */
public class QuizJobsTest extends JobTestSupport {

    /**
     * Background colours compared in assertReplayed: one marks the right picture of a reviewed
     * question, the other marks a picture that was tapped wrongly.
     */
    private static final int RIGHT = 0xFF006633, WRONG_PICK = 0xFFF64C73;

    @Test
    public void quizTileAsksFourQuestionsMarksThemAndEndsWithTheMark() throws Exception {
        QuizImgActivity quiz = audioThenQuiz(startLoggedIn("awa@example.com", "awa123"));
        // No letter was opened: the sound of the right picture's letter is fetched, then played
        GridView cells = quiz.findViewById(R.id.gridView);
        // The cell at the right index holds the picture name under "imgSrc"; its sound is found by
        // swapping the "_png.png" ending for "_mp3.mp3", so "x_png.png" becomes "x_mp3.mp3".
        String picture = ((GridViewDataModel) cells.getAdapter().getItem(correctIndex(quiz))).getHashMap().get("imgSrc");
        DataSource sound = DataSource.toDataSource(picture.replaceAll("_png\\.png$", "_mp3.mp3"));
        // PLAYBACK_COMPLETED is accepted too, because a short clip may already have ended by the
        // time a poll sees the player.
        assertTrue("the letter's sound plays", idleUntil(() -> players.stream().anyMatch(p -> sound.equals(p.getDataSource())
                && (p.getState() == ShadowMediaPlayer.State.STARTED || p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)), 10000));
        // number shows the current question over 4; score shows the points earned so far over 4.
        TextView number = quiz.findViewById(R.id.question_no_id), score = quiz.findViewById(R.id.total_score_id);
        assertEquals("1/4", number.getText().toString());
        tap(quiz, true);
        assertEquals("1/4", score.getText().toString());
        nextQuestion(quiz);
        assertEquals("2/4", number.getText().toString());
        // A wrong first tap neither scores nor closes the question, which is why the right tap
        // that follows still raises the score to 2.
        tap(quiz, false);
        assertEquals("a wrong first tap leaves the score", "1/4", score.getText().toString());
        tap(quiz, true);
        assertEquals("2/4", score.getText().toString());
        nextQuestion(quiz);
        tap(quiz, false);
        tap(quiz, false);
        // Two wrong taps close the question without a point and reveal the right cell; the later
        // right tap must then change nothing.
        GridView grid = quiz.findViewById(R.id.gridView);
        assertEquals("after two wrong taps the right picture is shown", quiz.getColor(R.color.colorPrimary),
                ((ColorDrawable) grid.getChildAt(correctIndex(quiz)).getBackground()).getColor());
        tap(quiz, true);
        assertEquals("no more taps once answered", "2/4", score.getText().toString());
        nextQuestion(quiz);
        tap(quiz, true);

        // Trace: question 1 right (1), question 2 wrong then right (2), question 3 wrong twice
        // (2), question 4 right (3), so the score is 3/4 and the mark is 3/4 × 10 = 7.5.
        Dialog end = finish(quiz);
        assertEquals("Score : 3 / 4", text(end, R.id.final_score_text_id));
        assertEquals("Note : 7.5/10 - Bien", text(end, R.id.grade_summary_text_id));

        // Replay goes through the slides screen, which only hands over to a new quiz
        int dialogs = ShadowDialog.getShownDialogs().size();
        end.findViewById(R.id.retake_button_id).performClick();
        SlideActivity slide = next(SlideActivity.class);
        assertTrue(slide.isFinishing());
        assertEquals("the finished slides screen opens no dialog", dialogs, ShadowDialog.getShownDialogs().size());
        QuizImgActivity again = next(QuizImgActivity.class);
        assertTrue(waitGrid(again));
        // The new quiz begins with a fresh score of 0.
        assertEquals("0/4", ((TextView) again.findViewById(R.id.total_score_id)).getText().toString());
    }

    @Test
    public void quizTileLeadsToTheAlphabetWhileNoLettersAreOnTheDevice() {
        MainActivity home = startLoggedIn("awa@example.com", "awa123");
        // Audio was never opened here, so no letters have been fetched and the quiz's welcome
        // screen sends the member to the alphabet instead of the quiz.
        tapTile(home, 2);
        next(QuizWelcomeActivity.class);
        next(AudioAlphabetActivity.class);
    }

    @Test
    public void scoreTileListsTheMembersPlaysWithTheirMarks() throws Exception {
        MainActivity home = startLoggedIn("moussa@example.com", "moussa123");
        // The answers right, wrong, right, right give 3 of 4, so the row must show 7.5.
        play(home, true, false, true, true);
        RecyclerView list = scoreList(home).findViewById(R.id.listExosRecyclerView);
        View row = newest(list);
        assertEquals("Note: 7.5", ((TextView) row.findViewById(R.id.txt_desc)).getText().toString());
        // Dates are shown as year-month-day followed by the time with seconds; newest relies on
        // this form.
        assertTrue("dated", ((TextView) row.findViewById(R.id.txt_name)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("synced with the backend", View.GONE, row.findViewById(R.id.checkBox).getVisibility());

        // Another member on the same device sees her own (empty) list
        ExosPlayListeActivity hers = scoreList(logOutAndIn(home, "fatou@example.com", "fatou123"));
        assertEquals("Vous n'avez pas encore fait de revision", ((TextView) hers.findViewById(R.id.noExosView)).getText().toString());
        assertEquals(0, ((RecyclerView) hers.findViewById(R.id.listExosRecyclerView)).getChildCount());
    }

    @Test
    public void tappingAPlayReplaysItsAnswersMarked() throws Exception {
        MainActivity home = startLoggedIn("awa@example.com", "awa123");
        play(home, true, false, true, true);
        assertReplayed(openPlay(newest(scoreList(home).findViewById(R.id.listExosRecyclerView))), 3);
    }

    @Test
    public void aPlayWhoseScoresAreOnlyOnTheBackendIsReplayedWithThem() throws Exception {
        MainActivity home = startLoggedIn("awa@example.com", "awa123");
        // The answers right, right, wrong, right also give 3 of 4; the local score database is
        // then deleted, so the review can only use what the backend holds.
        play(home, true, true, false, true);
        // As on another device: the answers given are no longer stored here
        RuntimeEnvironment.getApplication().deleteDatabase("db_app_score.db");
        assertReplayed(openPlay(newest(scoreList(home).findViewById(R.id.listExosRecyclerView))), 3);
    }

    @Test
    public void emptyScoreListTakesARemarkAndShowsTheBackendsReply() {
        ExosPlayListeActivity scores = scoreList(startLoggedIn("fatou@example.com", "fatou123"));
        assertEquals("Vous n'avez pas encore fait de revision", ((TextView) scores.findViewById(R.id.noExosView)).getText().toString());
        View fab = scores.findViewById(R.id.fab);
        // The remark button becomes visible only after a delay, so the test waits for it before
        // clicking.
        assertTrue("the remark button", idleUntil(() -> fab.getVisibility() == View.VISIBLE, 2000));
        fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // An empty remark is refused with a toast and the dialog stays open.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Saisissez vos remarques et suggestions!", ShadowToast.getTextOfLatestToast());
        assertTrue("an empty remark keeps the dialog", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.comment)).setText("Plus de chansons SVP");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast after sending shows the backend's reply text.
        assertTrue(idleUntil(() -> "Merci ! Votre remarque a bien été envoyée".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPlayOpenedFromItsOwnersProfileShowsTheOwnersAnswers() throws Exception {
        MainActivity home = startLoggedIn("moussa@example.com", "moussa123");
        play(home, true, false, true, true);
        // Moussa logs out; his daughter logs in on the same device and opens his profile
        home = logOutAndIn(home, "awa@example.com", "awa123");
        // Tile 6 opens the parents screen (see the tile order in StartTest).
        tapTile(home, 6);
        ParentActivity parents = next(ParentActivity.class);
        // The screen has tabs, so every RecyclerView in the window is searched for the row that
        // shows the owner's e-mail.
        assertTrue(idleUntil(() -> listWith(parents, "moussa@example.com") != null, 10000));
        rowWith(listWith(parents, "moussa@example.com"), "moussa@example.com").performClick();
        MonProfilActivity his = next(MonProfilActivity.class);
        ((ViewPager) his.findViewById(R.id.htab_viewpager)).setCurrentItem(1);
        assertTrue("Revisions tab", idleUntil(() -> listWith(his, "Note") != null, 10000));
        assertReplayed(openPlay(newest(listWith(his, "Note"))), 3);
    }

    @Test
    public void aQuestionWhosePicturesAreNotOnTheDeviceStillJudgesTheTappedPicture() throws Exception {
        QuizImgActivity quiz = audioThenQuiz(startLoggedIn("awa@example.com", "awa123"));
        tap(quiz, true);
        // The letters' pictures are no longer saved: the next question still has a cell for each option
        for (java.io.File f : quiz.getFilesDir().listFiles()) if (f.getName().endsWith(".png")) f.delete();
        nextQuestion(quiz);
        tap(quiz, true);
        assertEquals("2/4", ((TextView) quiz.findViewById(R.id.total_score_id)).getText().toString());
    }

    // ---- helpers

    /** Opens Audio once (letters and pictures fetched), then the Quiz tile; returns the quiz at its first question. */
    private static QuizImgActivity audioThenQuiz(MainActivity home) {
        // Tile 1 is Audio; it is opened only so that the 26 letters and their pictures are fetched
        // before the quiz starts.
        tapTile(home, 1);
        AudioAlphabetActivity audio = next(AudioAlphabetActivity.class);
        GridView letters = audio.findViewById(R.id.gridView);
        assertTrue("letters", idleUntil(() -> letters.getAdapter() != null && letters.getAdapter().getCount() == 26, 20000));
        // Tile 2 opens the welcome screen, which hands over to the quiz once letters are present.
        tapTile(home, 2);
        next(QuizWelcomeActivity.class);
        QuizImgActivity quiz = next(QuizImgActivity.class);
        assertTrue("first question", waitGrid(quiz));
        return quiz;
    }

    /** Plays a whole quiz, each question answered right or wrong (twice) at once, and quits to the home grid. */
    private static void play(MainActivity home, boolean... right) throws Exception {
        QuizImgActivity quiz = audioThenQuiz(home);
        for (int q = 0; q < right.length; q++) {
            if (q > 0) nextQuestion(quiz);
            tap(quiz, right[q]);
            if (!right[q]) tap(quiz, false);
        }
        finish(quiz).findViewById(R.id.quit_button_id).performClick();
        next(MainActivity.class);
    }

    /**
     * Six laid-out cells mean one question's options are on screen; this returns false if they do
     * not appear within 10 s.
     */
    private static boolean waitGrid(Activity quiz) {
        GridView grid = quiz.findViewById(R.id.gridView);
        return idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 6, 10000);
    }

    /**
     * The value of the private field mCurrentQuestionIndex is used throughout as the grid position
     * of the right picture.
     */
    private static int correctIndex(QuizImgActivity quiz) throws Exception {
        java.lang.reflect.Field f = QuizImgActivity.class.getDeclaredField("mCurrentQuestionIndex");
        f.setAccessible(true);
        return f.getInt(quiz);
    }

    /** Taps the picture of the letter heard, or another one. */
    private static void tap(QuizImgActivity quiz, boolean right) throws Exception {
        int correct = correctIndex(quiz);
        // A wrong pick is the next cell, wrapping from 5 to 0, so it can never equal the right
        // one; two wrong taps hit the same cell.
        int pos = right ? correct : (correct + 1) % 6;
        GridView grid = quiz.findViewById(R.id.gridView);
        // The position also serves as the item id.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        // Idling the main looper lets the score and colours update before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void nextQuestion(Activity quiz) {
        GridView grid = quiz.findViewById(R.id.gridView);
        // Clicking alone does not prove the next question loaded; the wait requires a different
        // adapter instance with its six cells.
        Object before = grid.getAdapter();
        quiz.findViewById(R.id.submit_button_id).performClick();
        assertTrue("next question", idleUntil(() -> grid.getAdapter() != before && grid.getChildCount() == 6, 10000));
    }

    /** Taps TERMINER; returns the final dialog. */
    private static Dialog finish(Activity quiz) {
        // Only on the last question does the submit button read TERMINER.
        Button submit = quiz.findViewById(R.id.submit_button_id);
        assertEquals("TERMINER", submit.getText().toString());
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog end = null;
        // Earlier dialogs stay in the shown list, so the last one that is still showing and has
        // the final score text is taken.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.final_score_text_id) != null) end = d;
        assertNotNull("final dialog", end);
        return end;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static ExosPlayListeActivity scoreList(MainActivity home) {
        // Tile 4 opens the score list; the wait ends when rows appear or when the empty-list
        // message is visible.
        tapTile(home, 4);
        ExosPlayListeActivity scores = next(ExosPlayListeActivity.class);
        RecyclerView list = scores.findViewById(R.id.listExosRecyclerView);
        TextView none = scores.findViewById(R.id.noExosView);
        assertTrue("list shown", idleUntil(() -> (list.getAdapter() != null && list.getChildCount() > 0) || none.getVisibility() == View.VISIBLE, 10000));
        return scores;
    }

    /** Taps a play: the review screen hands it to the image quiz's review, shown at its first question. */
    private static QuizImgOldActivity openPlay(View row) {
        row.performClick();
        next(QuizOldActivity.class);
        QuizImgOldActivity review = next(QuizImgOldActivity.class);
        assertTrue("first question replayed", waitGrid(review));
        return review;
    }

    /** The row of the newest play in a list of plays ("[n]. date" or "date"). */
    private static View newest(RecyclerView plays) {
        View newest = null;
        String max = "";
        for (int i = 0; i < plays.getChildCount(); i++) {
            String text = ((TextView) plays.getChildAt(i).findViewById(R.id.txt_name)).getText().toString().replaceAll("^\\[\\d+\\]\\. ", "");
            if (text.compareTo(max) > 0) {
                max = text;
                newest = plays.getChildAt(i);
            }
        }
        return newest;
    }

    /** The row of a list one of whose texts contains the given text. */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> texts = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(texts, text, View.FIND_VIEWS_WITH_TEXT);
            if (!texts.isEmpty()) return list.getChildAt(i);
        }
        return null;
    }


    /** The list of a screen with tabs one of whose rows shows the given text. */
    private static RecyclerView listWith(Activity screen, String text) {
        // The lists are gathered from the whole window so that lists inside tab pages are found
        // too; the first list with a matching row wins.
        List<RecyclerView> lists = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), lists);
        for (RecyclerView list : lists) if (rowWith(list, text) != null) return list;
        return null;
    }

    private static void collect(View v, List<RecyclerView> out) {
        // A RecyclerView is both added and searched further, so nested lists are found as well.
        if (v instanceof RecyclerView) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Goes through the 4 replayed questions: the right picture and a wrong pick marked; the final dialog's score. */
    private static void assertReplayed(QuizImgOldActivity review, int expectedScore) {
        GridView grid = review.findViewById(R.id.gridView);
        int wrongPicks = 0;
        for (int q = 0; q < 4; q++) {
            if (q > 0) nextQuestion(review);
            int right = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Cells whose background is not a plain colour carry no mark and are skipped.
                if (!(grid.getChildAt(i).getBackground() instanceof ColorDrawable)) continue;
                int c = ((ColorDrawable) grid.getChildAt(i).getBackground()).getColor();
                if (c == RIGHT) right++;
                if (c == WRONG_PICK) wrongPicks++;
            }
            assertEquals("the right picture of question " + (q + 1), 1, right);
        }
        assertEquals(4 - expectedScore, wrongPicks);
        assertEquals(expectedScore + "/4", ((TextView) review.findViewById(R.id.total_score_id)).getText().toString());
        assertEquals("Score : " + expectedScore + " / 4", text(finish(review), R.id.final_score_text_id));
    }

    @Test
    public void aReviewMadeAgainFromItsSavedStateStillReplaysThePlay() throws Exception {
        MainActivity home = startLoggedIn("awa@example.com", "awa123");
        // All four answers are right; this test only checks that the review still opens.
        play(home, true, true, true, true);
        newest(scoreList(home).findViewById(R.id.listExosRecyclerView)).performClick();
        // As after a rotation: the review screen is made again with its saved state
        assertNotNull(waitNext(10000));
        // The intent that started the review screen is taken and a second instance is built from
        // it with an empty saved-state Bundle, as happens when the system recreates the screen.
        android.content.Intent review = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.Robolectric.buildActivity(QuizOldActivity.class, review).setup(new android.os.Bundle());
        assertTrue("first question replayed", waitGrid(next(QuizImgOldActivity.class)));
    }
}
