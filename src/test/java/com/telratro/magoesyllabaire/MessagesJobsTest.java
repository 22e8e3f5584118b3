package com.telratro.magoesyllabaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.navigation.NavigationView;
import com.telratro.magoesyllabaire.activity.ContactsActivity;
import com.telratro.magoesyllabaire.activity.LoginActivity;
import com.telratro.magoesyllabaire.activity.MainActivity;
import com.telratro.magoesyllabaire.activity.NotificationActivity;
import com.telratro.magoesyllabaire.activity.NotificationViewActivity;
import com.telratro.magoesyllabaire.activity.ParentActivity;
import com.telratro.magoesyllabaire.adapter.AutoFitGridLayoutManager;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Inbox, conversation and contacts, from the app's start against the stand-in. */
public class MessagesJobsTest extends JobTestSupport {

    @Test
    public void inboxListsReceivedMessagesInAGridAndOpensTheConversation() {
        // openInbox returns once the list has an adapter or another screen was started, so this
        // test relies on Awa having messages.
        NotificationActivity inbox = openInbox(startLoggedIn("awa@example.com", "awa123"));
        RecyclerView list = inbox.findViewById(R.id.listNotificationRecyclerView);
        assertTrue(list.getLayoutManager() instanceof AutoFitGridLayoutManager);
        // A hidden placeholder means the inbox found rows to show.
        assertEquals(View.GONE, inbox.findViewById(R.id.noNotificationView).getVisibility());
        // Two ids make each row read "Sender: message", matching the strings checked below.
        List<String> rows = texts(list, R.id.nomPrenomEditeurView, R.id.labelMessageView);
        assertTrue(rows.toString(), rows.contains("Traore Moussa: Ta leçon"));
        assertTrue(rows.toString(), rows.contains("Sow Fatou: Bravo"));

        tap(list, rows.indexOf("Traore Moussa: Ta leçon"));
        NotificationViewActivity chat = next(NotificationViewActivity.class);
        assertEquals("Traore Moussa", chat.getSupportActionBar().getTitle());
        RecyclerView thread = chat.findViewById(R.id.my_recycler_view);
        // The thread's adapter is set only when the conversation arrives; reading bubbles before
        // that would hit a null adapter.
        idleUntil(() -> thread.getAdapter() != null, 10000);
        // The "< " prefix marks a received bubble, one holding the sender's picture.
        assertTrue(bubbles(thread).contains("< As-tu fini ta leçon sur la lettre B ?"));
    }

    @Test
    public void emptyInboxOpensContacts() {
        // Fatou receives no message in these tests.
        openInbox(startLoggedIn("fatou@example.com", "fatou123"));
        // With no message, openInbox returns on peekNext() instead of an adapter, and that pending
        // start must be the contacts screen.
        next(ContactsActivity.class);
    }

    @Test
    public void messageSentFromContactsReachesTheOtherMemberWhoAnswers() {
        MainActivity home = startLoggedIn("awa@example.com", "awa123");
        ContactsActivity contacts = openContacts(openInbox(home));
        RecyclerView members = contacts.findViewById(R.id.list);
        tap(members, texts(members, R.id.name).indexOf("Traore Moussa"));
        NotificationViewActivity chat = next(NotificationViewActivity.class);
        drain(); // the contacts screen restarts itself behind the conversation
        assertEquals("Traore Moussa", chat.getSupportActionBar().getTitle());
        RecyclerView thread = chat.findViewById(R.id.my_recycler_view);
        idleUntil(() -> thread.getAdapter() != null, 10000);

        // An empty message is refused with a toast and nothing is sent.
        int shown = thread.getAdapter().getItemCount();
        // Resetting first makes shownToastCount count only the toast this empty send raises.
        ShadowToast.reset();
        send(chat, "   ");
        // A condition that never holds just runs the main looper for 500 ms, so a reply to any
        // request would land before the count is compared.
        idleUntil(() -> false, 500);
        assertTrue(ShadowToast.shownToastCount() == 1 && thread.getAdapter().getItemCount() == shown);

        // The nanoTime suffix makes the text unique, so a row left by an earlier send cannot
        // satisfy the inbox lookup below.
        String text = "Bonjour papa " + System.nanoTime();
        send(chat, text);
        // shown was counted before the empty attempt, so growth past it comes from this send.
        idleUntil(() -> thread.getAdapter().getItemCount() > shown, 10000);
        assertTrue(bubbles(thread).contains("> " + text));
        // The input is expected to be cleared once a message goes out.
        assertEquals("", ((EditText) chat.findViewById(R.id.messageEditText)).getText().toString());

        // Moussa finds it in his inbox, opens it and answers.
        NotificationActivity inbox = openInbox(logOutAndIn(home, "moussa@example.com", "moussa123"));
        RecyclerView list = inbox.findViewById(R.id.listNotificationRecyclerView);
        List<String> rows = texts(list, R.id.nomPrenomEditeurView, R.id.labelMessageView);
        // On Moussa's side Awa is listed by her surname first, and her message as the row's label.
        assertTrue(rows.toString(), rows.contains("Diallo Awa: " + text));
        tap(list, rows.indexOf("Diallo Awa: " + text));
        NotificationViewActivity answer = next(NotificationViewActivity.class);
        assertEquals("Diallo Awa", answer.getSupportActionBar().getTitle());
        RecyclerView answerThread = answer.findViewById(R.id.my_recycler_view);
        idleUntil(() -> answerThread.getAdapter() != null, 10000);
        assertTrue(bubbles(answerThread).contains("< " + text));
        send(answer, "Oui, bonjour Awa");
        // Waits on the bubble text itself rather than on a count, since the thread already holds
        // Awa's message.
        idleUntil(() -> bubbles(answerThread).contains("> Oui, bonjour Awa"), 10000);
        assertTrue(bubbles(answerThread).contains("> Oui, bonjour Awa"));
    }

    @Test
    public void contactsAreSearchedAndATickedMemberIsSaved() {
        ContactsActivity contacts = openContacts(openInbox(startLoggedIn("awa@example.com", "awa123")));
        RecyclerView members = contacts.findViewById(R.id.list);
        List<String> names = texts(members, R.id.name);
        assertTrue(names.toString(), names.containsAll(List.of("Diallo Awa", "Traore Moussa", "Sow Fatou")));
        // A single decoration; the later check after the backend search shows rebuilding the list
        // does not add another.
        assertEquals(1, members.getItemDecorationCount());

        // Ticking Fatou shows the download button, which saves her on the device.
        int fatou = names.indexOf("Sow Fatou");
        View download = contacts.findViewById(R.id.fab);
        // A member not yet saved shows a tickable box.
        assertEquals(View.VISIBLE, checkBox(members, fatou).getVisibility());
        // Ticking and downloading end in a restart of the contacts screen; draining first makes
        // next() below follow that restart.
        drain();
        checkBox(members, fatou).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // The download starts a new contacts screen, so the old list is no longer read.
        contacts = next(ContactsActivity.class);
        RecyclerView saved = contacts.findViewById(R.id.list);
        idleUntil(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() > 0, 10000);
        // A saved member loses the checkbox, while Moussa, not ticked, keeps his.
        assertEquals(View.GONE, checkBox(saved, texts(saved, R.id.name).indexOf("Sow Fatou")).getVisibility());
        assertEquals(View.VISIBLE, checkBox(saved, texts(saved, R.id.name).indexOf("Traore Moussa")).getVisibility());

        // By name, by e-mail, then a text nothing local matches: the backend is asked.
        search(contacts, "sow");
        // "sow" matches Fatou's name in the local filter, so no wait is needed.
        assertEquals(List.of("Sow Fatou"), texts(saved, R.id.name));
        search(contacts, "moussa@");
        assertEquals(List.of("Traore Moussa"), texts(saved, R.id.name));
        // The reversed "Moussa Traore" matches no local name, so the list only changes once the
        // backend answers; hence the wait for the exact list.
        search(contacts, "Moussa Traore");
        idleUntil(() -> texts(saved, R.id.name).equals(List.of("Traore Moussa")), 10000);
        assertEquals(List.of("Traore Moussa"), texts(saved, R.id.name));
        assertEquals(1, saved.getItemDecorationCount());
    }

    @Test
    public void aSecondTickSavesThatMemberAndAListRebuiltBySearchForgetsEarlierTicks() {
        ContactsActivity contacts = openContacts(openInbox(startLoggedIn("awa@example.com", "awa123")));
        RecyclerView members = contacts.findViewById(R.id.list);
        List<String> names = texts(members, R.id.name);
        drain();
        // With one member already ticked, the second tick alone is expected to save and restart
        // the screen, with no tap on the download button.
        checkBox(members, names.indexOf("Sow Fatou")).performClick();
        checkBox(members, names.indexOf("Traore Moussa")).performClick();
        contacts = next(ContactsActivity.class);
        RecyclerView saved = contacts.findViewById(R.id.list);
        idleUntil(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() > 0, 10000);
        assertEquals(View.GONE, checkBox(saved, texts(saved, R.id.name).indexOf("Traore Moussa")).getVisibility());

        // Fatou ticked, then a search the backend answers: ticking her in the new list only shows the button.
        checkBox(saved, texts(saved, R.id.name).indexOf("Sow Fatou")).performClick();
        // The search list comes from the backend, so Fatou's earlier tick does not carry into it.
        search(contacts, "Fatou Sow");
        idleUntil(() -> texts(saved, R.id.name).equals(List.of("Sow Fatou")), 10000);
        assertEquals(List.of("Sow Fatou"), texts(saved, R.id.name));
        // Position 0 because the rebuilt list holds only Fatou.
        checkBox(saved, 0).performClick();
        idleUntil(() -> false, 300);
        // No started screen after 300 ms means this tick saved nothing; only the button appeared.
        assertTrue(peekNext() == null && contacts.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rotatedContactsAreListedAgainAndCanBeSearchedBeforeTheyArrive() {
        NotificationActivity inbox = openInbox(startLoggedIn("awa@example.com", "awa123"));
        drain();
        inbox.findViewById(R.id.fab).performClick();
        // waitNext only peeks, so drain then consumes the intent, which is used to build the
        // screen under a controller that can recreate it.
        Intent open = waitNext(10000);
        drain();
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class, open).setup();
        RecyclerView first = controller.get().findViewById(R.id.list);
        idleUntil(() -> first.getAdapter() != null && first.getAdapter().getItemCount() > 0, 10000);

        // The backend's replies wait (a slow network) while the rotated screen is searched.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Stopping the queue holds the requests, so the recreated screen is searched before the
        // member list arrives.
        queue.stop();
        // recreate() runs the rotation path: the activity is destroyed and rebuilt from its saved
        // state.
        ContactsActivity contacts = controller.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) contacts.findViewById(R.id.titreEmission)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("Sow", false);
        // Restarting the queue releases the held requests, whose replies must still honour the
        // "Sow" query.
        queue.start();
        RecyclerView members = contacts.findViewById(R.id.list);
        idleUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0, 10000);
        assertTrue(texts(members, R.id.name).contains("Sow Fatou"));
    }

    @Test
    public void inboxMenuLogsOut() {
        NotificationActivity inbox = openInbox(startLoggedIn("awa@example.com", "awa123"));
        drain();
        shadowOf(inbox).clickMenuItem(R.id.action_deconnecter);
        next(LoginActivity.class);
        // The session read afresh must no longer report a login, and the inbox must be closing.
        assertTrue(!new SessionManager2(inbox.getApplicationContext()).IS_LOGGEDING && inbox.isFinishing());
    }

    // ---------------------------------------------------------------------------------------

    /** Home -> Parent tile -> drawer "nav_notifications" -> the inbox, once its list is shown. */
    private static NotificationActivity openInbox(MainActivity home) {
        // Tile 6 is the Parent tile; the inbox is reached only through that screen's drawer.
        tapTile(home, 6);
        ParentActivity parent = next(ParentActivity.class);
        NavigationView drawer = parent.findViewById(R.id.nav_view);
        // Drained so the screen started by the drawer item is the next one seen.
        drain();
        drawer.getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        NotificationActivity inbox = next(NotificationActivity.class);
        RecyclerView list = inbox.findViewById(R.id.listNotificationRecyclerView);
        // An empty inbox moves on to contacts without setting an adapter, so a started screen also
        // ends the wait.
        idleUntil(() -> list.getAdapter() != null || peekNext() != null, 10000);
        return inbox;
    }

    /** The inbox's button -> contacts, once the members are listed. */
    private static ContactsActivity openContacts(NotificationActivity inbox) {
        drain();
        inbox.findViewById(R.id.fab).performClick();
        ContactsActivity contacts = next(ContactsActivity.class);
        RecyclerView members = contacts.findViewById(R.id.list);
        // Waits for at least one member, not only for the adapter, since an empty adapter can come
        // first.
        idleUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0, 10000);
        return contacts;
    }


    private static void send(NotificationViewActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageEditText)).setText(text);
        chat.findViewById(R.id.sendMessageButton).performClick();
        // Idling lets the click's posted work run before callers check the thread or the toasts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types in the toolbar's search field, then waits for the filter (and the backend) to answer. */
    private static void search(ContactsActivity contacts, String text) {
        Toolbar toolbar = contacts.findViewById(R.id.titreEmission);
        android.view.MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        View progress = contacts.findViewById(R.id.progressBar);
        // The fixed 300 ms lets the query reach the filter and any request begin, so the next wait
        // cannot pass before the progress bar ever shows.
        idleUntil(() -> false, 300);
        idleUntil(() -> progress.getVisibility() != View.VISIBLE, 10000);
    }

    /** Each row as the user reads it: the given views' texts joined by ": ". */
    private static List<String> texts(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        // Reads every adapter item, on screen or not, since each row is bound to a fresh holder.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = bound(list, p);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                // The separator goes only between texts, so one id yields the plain text.
                text.append(text.length() == 0 ? "" : ": ").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** A conversation's bubbles: "> text" sent, "< text" received (the bubble with the sender's picture). */
    private static List<String> bubbles(RecyclerView thread) {
        List<String> bubbles = new ArrayList<>();
        for (int p = 0; p < thread.getAdapter().getItemCount(); p++) {
            View row = bound(thread, p);
            // Only received bubbles have the picture view, so its presence picks the prefix.
            bubbles.add((row.findViewById(R.id.img_sms) != null ? "< " : "> ")
                    + ((TextView) row.findViewById(R.id.text_sms)).getText());
        }
        return bubbles;
    }

    @SuppressWarnings("unchecked")
    private static View bound(RecyclerView list, int position) {
        // The cast lets createViewHolder and bindViewHolder accept a plain ViewHolder for any
        // adapter.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The holder is not attached to the list, so its view is only for reading; clicks go
        // through shown.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static View shown(RecyclerView list, int position) {
        // indexOf gives -1 for a missing name; this fails with the position rather than on a null
        // holder.
        assertTrue("no row " + position, position >= 0);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list scrolls
        // there and idles first.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        drain();
        shown(list, position).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static CheckBox checkBox(RecyclerView list, int position) {
        // The checkbox comes from the laid-out row so a click on it reaches the screen's listener.
        return shown(list, position).findViewById(R.id.checkBox);
    }

}
