package com.valtanor.ui.sms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.system.GotaCallManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

/**
 * The far side and the host for the messaging tests. The dispatch server's HTTP side runs on
 * 127.0.0.1 at the HTTP port the core hands out: the contact lists the start asks for (two
 * people, one group), the capability answers, and whatever a test adds (files). Other people's
 * messages and files come through the native library's entry (AndroidHost.messagingEvent).
 * The program is started as on a device (AndroidHost.firstRun), then logs in and loads its
 * contacts.
 */
final class ChatHost {
    /**
     * The group's contact row is the last thing start() waits for.
     */
    static final String ALICE = "peer01";
    static final String BOB = "peer02";
    static final String TEAM = "grp01";
    static final String CONTACTS = "contacts";

    final DispatchServer server;
    ActivityController<ActivitySmsBase> main;

    ChatHost() throws IOException {
        // the notification sound MessageHelp plays for each incoming message
        AndroidHost.notificationSound(300);
        server = new DispatchServer();
        server.lists.get(DispatchServer.PEOPLE).add(DispatchServer.person(ALICE, "Alice", "5001", "501", 1));
        server.lists.get(DispatchServer.PEOPLE).add(
                "{\"id\":\"" + BOB + "\",\"name\":\"Bob\",\"num\":\"5002\",\"snum\":\"502\",\"fid\":\"f2\",\"status\":1}");
        server.lists.get(DispatchServer.GROUPS).add(
                "{\"id\":\"" + TEAM + "\",\"name\":\"Team\",\"num\":\"9001\",\"snum\":\"901\",\"fid\":\"g1\"}");
    }

    /** First run with the dispatch server at 127.0.0.1; the terminal logs in and loads its contacts. */
    ActivitySmsBase start() throws Exception {
        main = AndroidHost.firstRun(server);
        AndroidHost.logIn();
        // Start is done only once the group's contact row exists, so every test can assume people
        // and group are loaded.
        waitFor(() -> count(CONTACTS, "Uid = ?", TEAM) == 1);
        return main.get();
    }

    void stop() {
        server.stop();
        AndroidHost.stopServices();
    }

    static String me() {
        return GotaCallManager.getInstance().GetUserInfo().getId();
    }

    /**
     * Lets the app run until done (AndroidHost.runUntil), its clock running as well, in step with
     * the real one (delayed work becomes due: the screens' refresh timers; the app's timeouts,
     * such as the 4 s a capability answer may take, no sooner than the real answers they wait for).
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        // An array, so the lambda can carry the previous check's time into the next one.
        long[] last = {System.nanoTime()};
        assertTrue("the app did not get there", AndroidHost.runUntil(() -> {
            long now = System.nanoTime();
            // Advances the main looper by exactly the real time since the last check. For example,
            // 50 ms between checks runs whatever fell due in those 50 ms, so a 4 s timeout fires
            // after about 4 s of real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last[0]));
            last[0] = now;
            return done.getAsBoolean();
        }));
    }

    // ---- the far side: what the native messaging library reports ----

    /** A text from someone to this terminal. */
    static void text(String from, String text) {
        event("0", from, me(), "chat", "text", text, "", "", "");
    }

    /** A text someone (nick(uid)) posts in a group. */
    static void groupText(String group, String sender, String text) {
        // The group goes in the "from" slot and the sender, written "Name(uid)", goes in the local
        // one.
        event("0", group, sender, "groupchat", "text", text, "", "", "");
    }

    /** A file someone sent over HTTP: its id, name and the URL to fetch it from. */
    static void file(String from, String fileId, String name, String url) {
        // File events leave the text empty and carry the download URL in the saveFileName slot.
        event("0", from, me(), "chat", "recvFileHttp", "", fileId, name, url);
    }

    private static void event(String err, String from, String local, String chatType, String type,
            String text, String fileId, String sendFileName, String saveFileName) {
        AndroidHost.messagingEvent(err, from, local, chatType, type, text, fileId, sendFileName, saveFileName, "");
    }

    // ---- what the database holds ----

    /** Rows of the messages ("sms"), threads ("thread") or contacts (CONTACTS) matching where. */
    static int count(String table, String where, String... args) {
        // Any table name other than "sms" or "thread" queries the contacts.
        Uri uri = "sms".equals(table) ? SmsProviderHelp.CONTENT_URI_SMS
                : "thread".equals(table) ? SmsProviderHelp.CONTENT_URI_THREAD : SmsProviderHelp.QUERY_CONTACT_URI;
        try (Cursor c = AndroidHost.app().getContentResolver().query(uri, null, where, args, null)) {
            // A null cursor counts as no rows.
            return c == null ? 0 : c.getCount();
        }
    }

    // ---- what the screen shows ----

    /** The fragment filling the main screen. */
    Fragment content() {
        return main.get().getFragmentManager().findFragmentById(R.id.message_base_content);
    }

    ListView list() {
        return (ListView) content().getView().findViewById(R.id.refresh_listview);
    }

    /** The texts each row of the shown list shows (visible text views, in order, each ending " |"). */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (String row : AndroidHost.rows(list(), " | ")) {
            // Empty rows get no suffix. Non-empty rows end " |", so matching name + " |" cannot
            // hit a longer name that merely starts with it.
            rows.add(row.isEmpty() ? row : row + " |");
        }
        return rows;
    }

    /** Taps the threads list's row whose text starts with name (once it shows) and waits for its chat. */
    void open(String name) throws Exception {
        waitFor(() -> rows().stream().anyMatch(r -> r.startsWith(name + " |")));
        List<String> rows = rows();
        int i = 0;
        while (!rows.get(i).startsWith(name + " |")) {
            i++;
        }
        // The position is passed as both position and id.
        list().performItemClick(row(i), i, i);
        waitFor(() -> content() instanceof FragmentMessagesList);
    }

    View row(int position) {
        ListView list = list();
        // Builds a fresh view from the adapter (no convertView), so it reflects the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** The activity the app asked Android to start last (null when none). */
    Intent nextStarted() {
        return shadowOf(main.get()).getNextStartedActivity();
    }
}
