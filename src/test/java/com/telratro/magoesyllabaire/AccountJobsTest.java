/*
 * Robolectric tests that drive the account flows through real screens: the splash update dialog,
 * login with its error toasts, the account picker on a later start, the navigation drawer items,
 * and logging out from the profile screen. Each test clicks views or menu items and runs the main
 * looper. It then checks which screen started, using next or peekNext, and looks for exact text
 * anywhere in a screen with shows. The private helpers wrap the repeated steps: rebuilding the
 * splash, waiting for the update dialog, filling the login form and picking drawer items.
 */
package com.telratro.magoesyllabaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.telratro.magoesyllabaire.activity.AccueilActivity;
import com.telratro.magoesyllabaire.activity.ContactsActivity;
import com.telratro.magoesyllabaire.activity.ExosPlayListeActivity;
import com.telratro.magoesyllabaire.activity.LaunchScreenActivity;
import com.telratro.magoesyllabaire.activity.LoginActivity;
import com.telratro.magoesyllabaire.activity.MainActivity;
import com.telratro.magoesyllabaire.activity.MonProfilActivity;
import com.telratro.magoesyllabaire.activity.NotificationActivity;
import com.telratro.magoesyllabaire.activity.ParentActivity;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash and update check, log in, account picker, drawer, log out. */
public class AccountJobsTest extends JobTestSupport {

    @Test
    public void splashOffersNewerVersionUpdateOpensLinkIgnoreGoesOn() {
        // With the latest version set to 8, the test expects the splash to offer an update;
        // finally clears the property so later tests see none.
        System.setProperty("backend.latestVersion", "8");
        try {
            LaunchScreenActivity splash = startToUpdateDialog();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shows(dialog.getWindow().getDecorView(), "Une mise à jour est disponible"));
            // The positive button must start a view intent on the store page and finish the
            // splash.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.telratro.magoesyllabaire", store.getDataString());
            assertTrue(splash.isFinishing());
            // Idles for 3.5 s on a condition that never holds, so any delayed move to the account
            // picker would have had time to start.
            idleUntil(() -> false, 3500);
            assertNull("the update must not go on to the account picker", peekNext());

            // A second splash, where the negative button continues instead, first to the picker
            // and then to home.
            startToUpdateDialog();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            next(AccueilActivity.class);
            next(MainActivity.class);
        } finally {
            System.clearProperty("backend.latestVersion");
        }
    }

    @Test
    public void updateDialogStaysOnBackUntilIgnoreGoesOn() {
        System.setProperty("backend.latestVersion", "8");
        try {
            startToUpdateDialog();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Back is expected to be ignored, so only the buttons can close the dialog.
            dialog.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("Back must leave the update dialog up", dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            next(AccueilActivity.class);
        } finally {
            System.clearProperty("backend.latestVersion");
        }
    }

    @Test
    public void logInRefusesEmptyFieldAndWrongPasswordThenOpensHomeAsTheMember() {
        MainActivity home = startToHome();
        // Tile 5 opens the profile screen, which then sends a visitor with no account to the login
        // screen.
        tapTile(home, 5);
        next(MonProfilActivity.class);
        LoginActivity login = next(LoginActivity.class);

        // An empty password is refused at once with a toast; the wrong password needs the login
        // call to answer, hence the wait of up to 5 s.
        submit(login, "awa@example.com", "");
        assertEquals("Veuillez remplir tous les champs", ShadowToast.getTextOfLatestToast());
        submit(login, "awa@example.com", "mauvais");
        idleUntil(() -> "Email ou mot de passe incorrect".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Email ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        // After the refusal no screen has started and the login screen stays open.
        assertNull(peekNext());
        assertFalse(login.isFinishing());

        // The right password leads home, and the profile then shows the member's name and stored
        // timestamp.
        submit(login, "awa@example.com", "awa123");
        home = next(MainActivity.class);
        tapTile(home, 5);
        MonProfilActivity profil = next(MonProfilActivity.class);
        View screen = profil.getWindow().getDecorView();
        assertTrue(shows(screen, "Awa Diallo"));
        assertTrue(shows(screen, "2024-01-10 09:15:00"));
    }

    @Test
    public void nextStartListsTheAccountContinueAndTapOpenHomeAsIt() {
        startLoggedIn("awa@example.com", "awa123");
        // With the account saved, the next start stops on the picker; the list is measured and
        // laid out by hand so its rows exist as children that can be searched and clicked.
        AccueilActivity picker = restart();
        assertEquals("Awa Diallo", ((TextView) picker.findViewById(R.id.headerTextView)).getText().toString());
        RecyclerView list = picker.findViewById(R.id.listeUserRecyclerView);
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shows(list, "awa@example.com"));

        // Both the follow button and tapping the account's row must lead to home.
        picker.findViewById(R.id.followButton).performClick();
        next(MainActivity.class);

        list.getChildAt(0).performClick();
        MainActivity home = next(MainActivity.class);
        tapTile(home, 5);
        View screen = next(MonProfilActivity.class).getWindow().getDecorView();
        assertTrue(shows(screen, "Awa Diallo"));
        assertTrue(shows(screen, "2024-01-10 09:15:00"));
    }

    @Test
    public void drawersOpenHomeScoresInboxAndParents() {
        MainActivity home = startLoggedIn("awa@example.com", "awa123");
        // Tile 6 opens the parents screen; from there each drawer item must open its screen, and
        // the inbox's floating button opens the contacts.
        tapTile(home, 6);
        ParentActivity parent = next(ParentActivity.class);
        NotificationActivity inbox = drawer(parent, R.id.nav_notifications, NotificationActivity.class);
        drawer(inbox, R.id.nav_score, ExosPlayListeActivity.class);
        inbox.findViewById(R.id.fab).performClick();
        ContactsActivity contacts = next(ContactsActivity.class);
        drawer(contacts, R.id.nav_parents, ParentActivity.class);
        tapTile(home, 5);
        drawer(next(MonProfilActivity.class), R.id.nav_home, MainActivity.class);
    }

    @Test
    public void logOutFromProfilClearsSessionAndAccountThenOpensLogin() {
        MainActivity home = startLoggedIn("awa@example.com", "awa123");
        tapTile(home, 5);
        MonProfilActivity profil = next(MonProfilActivity.class);
        // Reset so that a toast left over from earlier steps cannot pass for an error shown during
        // log-out.
        ShadowToast.reset();
        shadowOf(profil).clickMenuItem(R.id.action_deconnecter);
        next(LoginActivity.class);
        assertNull("no error message", ShadowToast.getTextOfLatestToast());
        assertNull("only one login screen", peekNext());
        assertTrue(profil.isFinishing());
        // The stored user's email must be gone from the local database, not just the session
        // flags.
        assertNull(new SQLiteHandler(profil).getUserDetails().get("E_Mail"));

        // The next start offers no account (straight to the home grid) and Profil asks for a login.
        home = startToHome();
        // With the account removed, a fresh start goes straight to home and the profile asks for a
        // login again.
        tapTile(home, 5);
        next(MonProfilActivity.class);
        next(LoginActivity.class);
    }

    /** Builds the splash again (the app's data stays within a test) and lands on the account picker. */
    private static AccueilActivity restart() {
        // setup runs the splash through its start; waitNext then allows up to 15 s for the next
        // screen to be started.
        Robolectric.buildActivity(LaunchScreenActivity.class).setup();
        waitNext(15000);
        return next(AccueilActivity.class);
    }

    private static LaunchScreenActivity startToUpdateDialog() {
        LaunchScreenActivity splash = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        // Waits up to 10 s for an AlertDialog that is showing, and fails with the message
        // otherwise.
        assertTrue("no update dialog", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return splash;
    }

    private static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // Idles the main looper so the toast or started screen caused by the click is there for
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a drawer item of the screen's NavigationView and returns the screen it opens. */
    private static <T extends Activity> T drawer(Activity screen, int item, Class<T> expected) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's handler as a selection would, without opening
        // the drawer.
        nav.getMenu().performIdentifierAction(item, 0);
        return next(expected);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text; a view showing
     * "Note : 5" does not match "Note".
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
