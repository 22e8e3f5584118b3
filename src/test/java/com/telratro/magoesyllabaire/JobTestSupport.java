package com.telratro.magoesyllabaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.telratro.magoesyllabaire.activity.LaunchScreenActivity;
import com.telratro.magoesyllabaire.activity.LoginActivity;
import com.telratro.magoesyllabaire.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/** Runs the app as a device would, with the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JobTestSupport {

    static {
        // The settings must be in place before AppConfig loads.
        System.setProperty("app.rootLink", "http://127.0.0.1:" + BackendServer.start());
        System.setProperty("app.pingHost", "127.0.0.1");
    }

    /** Every player the app creates, to see what it played. */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void deviceMedia() {
        // The device's part: every sound file lasts 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Runs posted work until done() holds (Volley, downloads, delays), at most timeoutMs. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    public static Intent peekNext() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Waits for the next screen the app starts, checks it is of the given class and starts it. */
    public static <T extends Activity> T next(Class<T> expected) {
        assertNotNull("no screen started, expected " + expected.getSimpleName(), waitNext(10000));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Intent waitNext(long timeoutMs) {
        idleUntil(() -> peekNext() != null, timeoutMs);
        return peekNext();
    }

    /** The app's start: the splash, then the home grid (or the account picker). */
    public static MainActivity startToHome() {
        Robolectric.buildActivity(LaunchScreenActivity.class).setup();
        Intent accueil = waitNext(15000);
        assertNotNull("the splash did not go on", accueil);
        next(com.telratro.magoesyllabaire.activity.AccueilActivity.class);
        return next(MainActivity.class);
    }

    /** Taps the home grid's tile at position. */
    public static void tapTile(MainActivity home, int position) {
        GridView grid = home.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen the app opened, then lands on the home grid. */
    public static MainActivity logIn(String email, String password) {
        LoginActivity login = next(LoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.email)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return next(MainActivity.class);
    }

    /** From the app's start, logged out: the Profil tile sends to the login screen; logs in there. */
    public static MainActivity startLoggedIn(String email, String password) {
        MainActivity home = startToHome();
        tapTile(home, 5);
        next(com.telratro.magoesyllabaire.activity.MonProfilActivity.class);
        return logIn(email, password);
    }

    /** Profil tile -> menu "Déconnexion" -> the login screen, where another member logs in. */
    public static MainActivity logOutAndIn(MainActivity home, String email, String password) {
        drain();
        tapTile(home, 5);
        com.telratro.magoesyllabaire.activity.MonProfilActivity profile = next(com.telratro.magoesyllabaire.activity.MonProfilActivity.class);
        // As a user would, waits for the profile's tabs: a reply landing later rebuilds the next profile's tabs
        idleUntil(() -> ((androidx.viewpager.widget.ViewPager) profile.findViewById(R.id.htab_viewpager)).getAdapter() != null, 10000);
        shadowOf(profile).clickMenuItem(R.id.action_deconnecter);
        return logIn(email, password);
    }

    /** Forgets screens started earlier that the test does not follow. */
    public static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }
}
