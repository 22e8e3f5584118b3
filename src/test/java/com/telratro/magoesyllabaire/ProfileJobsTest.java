package com.telratro.magoesyllabaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkDispatcher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.telratro.magoesyllabaire.activity.MainActivity;
import com.telratro.magoesyllabaire.activity.MonProfilActivity;
import com.telratro.magoesyllabaire.activity.ParentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The profile, its photo, the parents and children, a relative's profile.
 * The stand-in is shared by every test of the JVM: only Fatou's own links are added to, the
 * photo changed is Fatou's, and lists are checked by the rows they hold, not by their counts.
 */
public class ProfileJobsTest extends JobTestSupport {

    @Test
    public void profileShowsTheUserAndThePlaysSyncedWithTheBackend() {
        MonProfilActivity profil = openProfil("moussa@example.com", "moussa123");

        assertEquals(Arrays.asList("Moussa Traore | ", "moussa@example.com | ", "+221 77 100 00 02 | ",
                "2024-01-11 18:40:00 | "), rows(profil, 0));
        // Moussa's plays are on the backend only: the sync brought them with their marks.
        List<String> plays = rows(profil, 1);
        assertTrue(plays.toString(), plays.contains("[1]. 2024-01-16 17:00:00 | (Note: 8)"));
        assertTrue(plays.toString(), plays.contains("[2]. 2024-01-17 17:30:00 | (Note: 4)"));
        assertEquals(Arrays.asList("Information", "Revisions"), tabTitles(profil));
    }

    @Test
    @Config(shadows = ProfileJobsTest.DeviceMediaStore.class)
    public void pickedPictureIsUploadedAndShownAsTheNewPhoto() throws Exception {
        freshGlide();
        MonProfilActivity profil = openProfil("fatou@example.com", "fatou123");
        rows(profil, 1);

        profil.findViewById(R.id.htab_header).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's answer: a picture of the device, here plain magenta.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(profil.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profil).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        MonProfilActivity again = next(MonProfilActivity.class);
        assertEquals("Photo de profil modifiée", ShadowToast.getTextOfLatestToast());
        ImageView header = again.findViewById(R.id.htab_header);
        assertTrue("no photo shown", idleUntil(() -> shown(header) != null, 10000));
        Bitmap shown = shown(header);
        assertEquals(Color.MAGENTA, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void parentScreenListsTheLinksFromTheBackend() {
        ParentActivity parent = openParent(startLoggedIn("awa@example.com", "awa123"));

        assertEquals(Arrays.asList("Parents", "Enfants"), tabTitles(parent));
        // Moussa is not yet known on this device: his e-mail stands for his name.
        assertTrue(rows(parent, 0).contains("moussa@example.com  | moussa@example.com - / Père"));
        assertEquals(Arrays.asList(), rows(parent, 1));
    }

    @Test
    public void addedParentIsStoredByTheBackendAndListedOnTheNextVisit() {
        MainActivity home = startLoggedIn("fatou@example.com", "fatou123");
        ParentActivity parent = openParent(home);
        assertFalse(rows(parent, 0).toString().contains("moussa@example.com"));

        assertEquals("Vous avez ajouté Moussa Traore à la liste de vos parents comme Tuteur",
                addParent(parent, "moussa@example.com", R.id.lienParenteTuteur));

        assertTrue(rows(openParent(home), 0).contains("moussa@example.com  | moussa@example.com - / Tuteur"));
    }

    @Test
    public void addParentNeedsAnEmailAndARelationAndAMember() {
        ParentActivity parent = openParent(startLoggedIn("fatou@example.com", "fatou123"));

        assertEquals("Erreur. Veuillez précier le lien de parenté!", addParent(parent, "moussa@example.com", 0));
        assertEquals("Erreur. Veuillez saisir le mail!", addParent(parent, "", R.id.lienParenteMere));
        assertEquals("Aucun membre n'a l'adresse personne@example.com", addParent(parent, "personne@example.com", R.id.lienParenteMere));
    }

    @Test
    public void tappedRelativeOpensTheirProfileFetchedFromTheBackend() {
        MainActivity home = startLoggedIn("awa@example.com", "awa123");
        ParentActivity parent = openParent(home);

        row(parent, 0, "moussa@example.com").performClick();
        MonProfilActivity profil = next(MonProfilActivity.class);
        assertEquals("Moussa Traore", profil.getSupportActionBar().getTitle().toString());
        List<String> info = rows(profil, 0);
        assertEquals("moussa@example.com | ", info.get(1));
        assertTrue(rows(profil, 1).contains("[1]. 2024-01-16 17:00:00 | (Note: 8)"));
        // Only one's own photo can be changed.
        profil.findViewById(R.id.htab_header).performClick();
        assertNull(peekNext());

        // Moussa is now known on the device: the Parent screen names him.
        List<String> again = rows(openParent(home), 0);
        assertTrue(again.toString(), again.contains("Moussa Traore | moussa@example.com - +221 77 100 00 02 / Père"));
    }

    @Test
    public void profileOfAMemberNotStoredOnTheDeviceShowsNoneOfTheViewersDetails() {
        startLoggedIn("fatou@example.com", "fatou123");
        // Moussa (id 2) is not stored on this device.
        MonProfilActivity profil = Robolectric.buildActivity(MonProfilActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MonProfilActivity.class).putExtra("idUserExosPlay", "2")).setup().get();
        assertFalse(rows(profil, 0).toString().toLowerCase().contains("fatou"));
    }

    @Test
    public void parentScreenAndProfileKeepTheirListsWhenTurned() {
        MainActivity home = startLoggedIn("awa@example.com", "awa123");
        tapTile(home, 6);
        assertTrue(rows(turned(ParentActivity.class), 0).contains("moussa@example.com  | moussa@example.com - / Père"));
        tapTile(home, 5);
        assertEquals("awa@example.com | ", rows(turned(MonProfilActivity.class), 0).get(1));
    }

    @Test
    public void parentScreenStartsNoRequestQueueOfItsOwn() {
        MainActivity home = startLoggedIn("awa@example.com", "awa123");
        long before = volleyThreads();
        rows(openParent(home), 1);
        assertEquals(before, volleyThreads());
    }

    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** The screen the app opened, turned on its side: re-created by the system from its saved state. */
    private static <T extends Activity> T turned(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type, waitNext(10000)).setup();
        drain();
        pager(screen.get(), 2);
        return screen.recreate().get();
    }

    /** The device's media store: reads the picked picture through the content resolver, as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * A device runs the app in a fresh process, but Glide is a singleton that outlives a test here and keeps
     * the pictures of earlier tests' screens (never destroyed) in use, under the same keys.
     */
    private static void freshGlide() throws Exception {
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
    }

    private static MonProfilActivity openProfil(String email, String password) {
        MainActivity home = startLoggedIn(email, password);
        tapTile(home, 5);
        return next(MonProfilActivity.class);
    }

    private static ParentActivity openParent(MainActivity home) {
        tapTile(home, 6);
        return next(ParentActivity.class);
    }

    /** Opens the add dialog with the FAB, fills it (relation 0: none chosen), taps AJOUTER; returns the toast shown. */
    private static String addParent(ParentActivity parent, String email, int relation) {
        int toasts = ShadowToast.shownToastCount();
        parent.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtuseremail)).setText(email);
        if (relation != 0) ((RadioButton) dialog.findViewById(relation)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("no message", idleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The picture Glide shows in the view, or null while none. */
    private static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        if (d == null) return null;
        d = d.getCurrent();
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1).getCurrent();
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    private static ViewPager pager(Activity screen, int tabs) {
        ViewPager pager = screen.findViewById(R.id.htab_viewpager);
        assertTrue("the tabs did not fill", idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == tabs
                && shownTab(screen, tabs - 1) != null && shownTab(screen, tabs - 1).getView() != null, 10000));
        return pager;
    }

    /** The fragment the pager shows for a tab (after a re-creation, the one the system restored). */
    private static Fragment shownTab(Activity screen, int tab) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.htab_viewpager + ":" + tab);
    }

    private static List<String> tabTitles(Activity screen) {
        ViewPager pager = pager(screen, 2);
        return Arrays.asList("" + pager.getAdapter().getPageTitle(0), "" + pager.getAdapter().getPageTitle(1));
    }

    /** The list of a tab, laid out so that every row is drawn. */
    private static RecyclerView list(Activity screen, int tab) {
        pager(screen, 2);
        RecyclerView list = shownTab(screen, tab).getView().findViewById(R.id.dummyfrag_scrollableview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The rows a tab shows, as "name | description". */
    private static List<String> rows(Activity screen, int tab) {
        RecyclerView list = list(screen, tab);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.txt_name)).getText() + " | " + ((TextView) row.findViewById(R.id.txt_desc)).getText());
        }
        return out;
    }

    /** The row of a tab whose name holds the text. */
    private static View row(Activity screen, int tab, String text) {
        RecyclerView list = list(screen, tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_name)).getText().toString().contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }
}
