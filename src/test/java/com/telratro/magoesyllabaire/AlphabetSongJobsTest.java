/*
 * Robolectric tests for the alphabet grid, a letter's slides of hints, the coloured alphabet
 * lesson and the songs. They open screens through the home tiles. They wait with idleUntil for
 * data that is fetched or read from the device, and check page by page what is shown. To check
 * sounds, played matches each ShadowMediaPlayer in players to the saved file it reads, so those
 * checks depend on how saved files are named. seed writes rows into the local tables, which lets
 * tests cover pictures stored on the device and offline behaviour.
 */
package com.telratro.magoesyllabaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.telratro.magoesyllabaire.activity.AudioAlphabetActivity;
import com.telratro.magoesyllabaire.activity.ChantListeActivity;
import com.telratro.magoesyllabaire.activity.ChantPlayActivity;
import com.telratro.magoesyllabaire.activity.LectureLettreActivity;
import com.telratro.magoesyllabaire.activity.MainActivity;
import com.telratro.magoesyllabaire.activity.QuizImgActivity;
import com.telratro.magoesyllabaire.activity.SlideActivity;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.Constantes;
import com.telratro.magoesyllabaire.auther.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The alphabet, a letter's slides, the alphabet lesson, the songs. */
public class AlphabetSongJobsTest extends JobTestSupport {

    /**
     * Each cell is built straight from the adapter and must show the name at the same index of
     * Constantes.ALPHABET_NAME and a loaded picture.
     */
    @Test
    public void audioTileShowsTheTwentySixLettersWithTheirPictures() {
        GridView grid = openAlphabet();
        for (int i = 0; i < 26; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(Constantes.ALPHABET_NAME[i], ((TextView) cell.findViewById(R.id.textView)).getText().toString());
            assertNotNull("picture of " + Constantes.ALPHABET_NAME[i], ((ImageView) cell.findViewById(R.id.photoView)).getDrawable());
        }
    }

    @Test
    public void aLetterShowsItsHintsEachPlayingItsSoundThenNextLeadsToTheQuiz() {
        SlideActivity slides = openLetter(openAlphabet(), 1);
        ViewPager pager = slides.findViewById(R.id.view_pager);
        // Position 1 is b; the pager holds the letter slide followed by three hint slides.
        assertEquals("the letter and its 3 hints", 4, pager.getAdapter().getCount());
        assertSlide(pager, 0, "b");
        // Opening the letter plays its sound at once, before any hint is shown.
        assertEquals("the letter's sound", Arrays.asList("b.mp3"), played());

        // Hints may come in any order, so they are gathered into a set and compared at the end.
        HashSet<String> hints = new HashSet<>();
        for (int page = 1; page < 4; page++) {
            slides.findViewById(R.id.btn_next).performClick();
            String word = hintOnScreen(pager, page);
            hints.add(word);
            if (word.equals("bébé")) {
                // "#": a hint without sound, silent even when its picture is tapped
                int before = played().size();
                currentPage(pager).findViewById(R.id.image).performClick();
                assertFalse(idleUntil(() -> played().size() > before, 1000));
            } else {
                // first showing: the sound is downloaded, then played
                String sound = word.replace("é", "e") + ".wav";
                assertTrue(word + " heard", idleUntil(() -> played().contains(sound), 10000));
                int before = played().size();
                currentPage(pager).findViewById(R.id.image).performClick();
                // The replay must be the first play after the count taken before the tap.
                assertEquals("tapping the picture replays " + word, sound, played().get(before));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("ballon", "bébé", "banane")), hints);
        // On the last hint the next button reads COMMENCER and skip is hidden; one more click must
        // start the quiz.
        assertEquals("COMMENCER", ((TextView) slides.findViewById(R.id.btn_next)).getText().toString());
        assertEquals(View.GONE, slides.findViewById(R.id.btn_skip).getVisibility());

        slides.findViewById(R.id.btn_next).performClick();
        assertEquals(QuizImgActivity.class.getName(), peekNext().getComponent().getClassName());
    }

    @Test
    public void skipOnALetterLeadsToTheQuiz() {
        SlideActivity slides = openLetter(openAlphabet(), 0);
        slides.findViewById(R.id.btn_skip).performClick();
        assertEquals(QuizImgActivity.class.getName(), peekNext().getComponent().getClassName());
        // Skip also finishes the slides rather than leaving them on the back stack.
        assertTrue(slides.isFinishing());
    }

    @Test
    public void offlineTheLettersAndTheHintsSeenOnceComeFromTheDevice() {
        MainActivity home = startToHome();
        SlideActivity slides = openLetter(openAlphabet(home), 1);
        slides.findViewById(R.id.btn_next).performClick();
        String sound = hintOnScreen((ViewPager) slides.findViewById(R.id.view_pager), 1).replace("é", "e") + ".wav";
        assertTrue(idleUntil(() -> played().contains(sound), 10000));

        // Dropping the active network puts the app offline; clearing players leaves played listing
        // only this visit's sounds.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        players.clear();
        slides = openLetter(openAlphabet(home), 1);
        ViewPager pager = slides.findViewById(R.id.view_pager);
        assertEquals("the letter and its 3 hints", 4, pager.getAdapter().getCount());
        slides.findViewById(R.id.btn_next).performClick();
        hintOnScreen(pager, 1);
        // Offline, both the letter's sound and the hint sound heard online play again, so both
        // were kept on the device.
        assertEquals(Arrays.asList("b.mp3", sound), played());
    }

    @Test
    public void hintsWhosePictureIsAFileOnTheDeviceShowBesideTheFetchedOnes() {
        MainActivity home = startToHome();
        GridView grid = openAlphabet(home);
        // The z picture saved while the grid loaded serves as an on-device file for a seeded hint.
        File[] z = home.getFilesDir().listFiles((dir, name) -> name.endsWith("alphabet_z_png.png"));
        seed(home, "db_hint.db", "t_hint", AppConfig.TABLE_ROW_HINT, "0", "0", "zèbre", "z", "t_alphabet", "file://" + z[0].getPath(), "#", "", "1", "");
        seed(home, "db_hint.db", "t_hint", AppConfig.TABLE_ROW_HINT, "0", "0", "zoo", "z", "t_alphabet", "hint/lune.png", "#", "", "1", "");
        SlideActivity slides = openLetter(grid, 25);
        ViewPager pager = slides.findViewById(R.id.view_pager);
        // z has only the two seeded hints, so the pager holds the letter plus two pages.
        assertEquals(3, pager.getAdapter().getCount());
        HashSet<String> hints = new HashSet<>();
        for (int page = 1; page < 3; page++) {
            slides.findViewById(R.id.btn_next).performClick();
            hints.add(hintOnScreen(pager, page));
        }
        assertEquals(new HashSet<>(Arrays.asList("zèbre", "zoo")), hints);
    }

    @Test
    public void theNextHintsSoundStopsTheLetters() {
        // Every media file reports 60 s, so the letter's sound is still playing when the hint's
        // sound begins.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SlideActivity slides = openLetter(openAlphabet(), 1);
        ShadowMediaPlayer letter = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, letter.getState());
        slides.findViewById(R.id.btn_next).performClick();
        hintOnScreen((ViewPager) slides.findViewById(R.id.view_pager), 1);
        assertTrue(idleUntil(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED, 10000));
        // Starting the hint's sound must release the letter's player to END, not just pause it.
        assertEquals(ShadowMediaPlayer.State.END, letter.getState());
    }

    @Test
    public void offlineALetterWhosePictureIsAFileLeavesTheOthersRightlyNamed() {
        MainActivity home = startToHome();
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        seed(home, "db_alphabet.db", "t_alphabet", AppConfig.ALPHABET_TABLE_ROW, "0", "1", "a", "alphabet/a.png", "alphabet/a.mp3", "", "1", "");
        seed(home, "db_alphabet.db", "t_alphabet", AppConfig.ALPHABET_TABLE_ROW, "0", "2", "b", "file:///b.png", "alphabet/b.mp3", "", "1", "");
        tapTile(home, 1);
        GridView grid = next(AudioAlphabetActivity.class).findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> grid.getAdapter() != null, 5000));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("a", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void slideTileShowsTheTwentySixColouredLettersUpToZ() {
        tapTile(startToHome(), 0);
        LectureLettreActivity lesson = next(LectureLettreActivity.class);
        ViewPager pager = lesson.findViewById(R.id.view_pager);
        // Each page's background must match the entry of Constantes.BG_COLOR at that page's index.
        assertEquals(26, pager.getAdapter().getCount());
        for (int page = 0; page < 26; page++) {
            // Pages are advanced with the next button, as a user would, and settle waits for each
            // scroll to end.
            if (page > 0) lesson.findViewById(R.id.btn_next).performClick();
            View slide = settle(pager, page);
            assertEquals(ContextCompat.getColor(lesson, Constantes.BG_COLOR[page]),
                    ((ColorDrawable) slide.findViewById(R.id.parent_relativeLayout).getBackground()).getColor());
            assertNotNull(((ImageView) slide.findViewById(R.id.image)).getDrawable());
        }
        // The title is read after tapping the last picture and must be Z z.
        currentPage(pager).findViewById(R.id.image).performClick();
        assertEquals("Z z", title(currentPage(pager)));
        assertEquals("COMMENCER", ((TextView) lesson.findViewById(R.id.btn_next)).getText().toString());

        lesson.findViewById(R.id.btn_next).performClick();
        assertEquals(QuizImgActivity.class.getName(), peekNext().getComponent().getClassName());
    }

    @Test
    public void chantTileShowsTheSongsAndASongPlaysWithItsPictureUntilLeft() {
        tapTile(startToHome(), 3);
        ChantListeActivity songs = next(ChantListeActivity.class);
        GridView grid = songs.findViewById(R.id.gridView);
        // The song list fills asynchronously, so up to 15 s is allowed for all three tiles.
        assertTrue("3 songs", idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 15000));
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.photoView)).getDrawable());
        }

        // Clicks position 1, the middle tile; the started intent is then rebuilt into a real
        // ChantPlayActivity so its lifecycle can be driven.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = waitNext(5000);
        assertEquals(ChantPlayActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ChantPlayActivity> play = Robolectric.buildActivity(ChantPlayActivity.class, intent).setup();
        assertNotNull("the song's picture", ((ImageView) play.get().findViewById(R.id.chantImageView)).getDrawable());
        // the middle tile is "Une souris verte" (chant/souris_verte.wav)
        assertTrue("the song plays", idleUntil(() -> played().equals(Arrays.asList("verte.wav")), 10000));
        // The last player created is the song's.
        ShadowMediaPlayer song = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, song.getState());

        // Driving the lifecycle to destroy must release the song's player.
        play.pause().stop().destroy();
        assertEquals("leaving stops the song", ShadowMediaPlayer.State.END, song.getState());
    }

    // --- helpers ---

    /** Stores a row in the device's table, as a sync from the backend leaves it. */
    private static void seed(MainActivity home, String db, String table, String[] cols, String... values) {
        // Opens the named database through the app's own manager and inserts the values in the
        // column order of cols.
        Utils.getDataBaseManager(home, home, db, 1, table, cols).insertEntry(home, "insert", cols, values, table, cols.length);
    }

    private GridView openAlphabet() {
        return openAlphabet(startToHome());
    }

    private GridView openAlphabet(MainActivity home) {
        tapTile(home, 1);
        AudioAlphabetActivity alphabet = next(AudioAlphabetActivity.class);
        GridView grid = alphabet.findViewById(R.id.gridView);
        // Waits up to 20 s for the adapter to hold all 26 letters.
        assertTrue("26 letters", idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 26, 20000));
        return grid;
    }

    private SlideActivity openLetter(GridView grid, int position) {
        // Passes the cell view, with position and id both equal to position, as a tap on that cell
        // would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        SlideActivity slides = next(SlideActivity.class);
        // the slides show once the letter's hints are fetched and their pictures downloaded
        assertTrue(idleUntil(() -> slides.findViewById(R.id.view_pager) != null
                && ((ViewPager) slides.findViewById(R.id.view_pager)).getAdapter() != null, 10000));
        return slides;
    }

    /** Names of the sounds played so far, in order ("b.mp3" for the file saved from .../alphabet/b.mp3); a played sound's player is released (END) once the next plays. */
    private List<String> played() {
        List<String> names = new ArrayList<>();
        File[] files = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
        for (ShadowMediaPlayer p : players) {
            // Only players that started, completed or were released count as played; prepared but
            // unstarted players are skipped.
            if (p.getState() != ShadowMediaPlayer.State.STARTED && p.getState() != ShadowMediaPlayer.State.PLAYBACK_COMPLETED
                    && p.getState() != ShadowMediaPlayer.State.END) continue;
            for (File f : files) {
                // A player is matched to a saved file by comparing its DataSource with one built
                // from the file's path.
                if (DataSource.toDataSource(f.getPath()).equals(p.getDataSource())) {
                    String[] parts = f.getName().split("_"); // ..._alphabet_b_mp3.mp3
                    // The name is the second-to-last underscore field plus the extension:
                    // x_alphabet_b_mp3.mp3 gives b and .mp3, so b.mp3.
                    names.add(parts[parts.length - 2] + f.getName().substring(f.getName().lastIndexOf('.')));
                }
            }
        }
        return names;
    }

    /** Lets the pager scroll to page, then returns the page shown. */
    private static View settle(ViewPager pager, int page) {
        // One second of looper time lets the scroll animation finish before the current item is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(page, pager.getCurrentItem());
        return currentPage(pager);
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The page on screen is the child whose left edge is at index × (width + page margin):
            // page 2 of a 1000 px pager with no margin starts at 2000.
            if (child.getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) return child;
        }
        throw new AssertionError("no page on screen");
    }

    private static String title(View slide) {
        // Compared trimmed, so leading or trailing spaces in the title are ignored.
        return ((TextView) slide.findViewById(R.id.titleTextView)).getText().toString().trim();
    }

    /** Checks the letter's slide: its title, its picture, its colour. */
    private static void assertSlide(ViewPager pager, int page, String title) {
        View slide = settle(pager, page);
        assertEquals(title, title(slide));
        assertNotNull(((ImageView) slide.findViewById(R.id.image)).getDrawable());
        assertEquals(ContextCompat.getColor(pager.getContext(), Constantes.BG_COLOR[page]),
                ((ColorDrawable) slide.findViewById(R.id.parent_relativeLayout).getBackground()).getColor());
    }

    /** The hint word on the page shown (with its picture and colour checked). */
    private static String hintOnScreen(ViewPager pager, int page) {
        View slide = settle(pager, page);
        assertNotNull(((ImageView) slide.findViewById(R.id.image)).getDrawable());
        assertEquals(ContextCompat.getColor(pager.getContext(), Constantes.BG_COLOR[page]),
                ((ColorDrawable) slide.findViewById(R.id.parent_relativeLayout).getBackground()).getColor());
        return title(slide);
    }
}
