package com.valtanor.ui.sms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.LocalHttpServer;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.GotaCallService;
import com.valtanor.system.LoginStatusID;
import com.valtanor.system.MDSLoginTracker;
import com.valtanor.ui.MDSGuideActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.linphone.LinphoneManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The far side and the host for the messaging tests. The dispatch server's HTTP side runs on
 * 127.0.0.1 at the HTTP port the core hands out: the contact lists the start asks for (two
 * people, one group), the capability answers, and whatever a test adds (files). Other people's
 * messages and files come through the native library's entry ValvotorWrapper.postEventFromNative.
 * The program is started as on a device: the first-run guide set to 127.0.0.1, the main screen,
 * the services it starts, its login and contact update.
 */
final class ChatHost {
    static final String ALICE = "peer01";
    static final String BOB = "peer02";
    static final String TEAM = "grp01";
    static final String CONTACTS = "contacts";
    private static final String BOOK = "/mdcs/queryAddrBookController/";

    final LocalHttpServer server;
    ActivityController<ActivitySmsBase> main;

    ChatHost() throws IOException {
        // the notification sound MessageHelp plays for each incoming message (Android's part)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AndroidHost.app(),
                Uri.parse("content://settings/system/notification_sound")), new ShadowMediaPlayer.MediaInfo(300, 0));
        server = new LocalHttpServer(0);
        answer(BOOK + "ueQueryAllSub", "{\"obj\":{\"data\":["
                + "{\"id\":\"" + ALICE + "\",\"name\":\"Alice\",\"num\":\"5001\",\"snum\":\"501\",\"fid\":\"f1\",\"status\":1},"
                + "{\"id\":\"" + BOB + "\",\"name\":\"Bob\",\"num\":\"5002\",\"snum\":\"502\",\"fid\":\"f2\",\"status\":1}]}}");
        answer(BOOK + "ueQueryAllGroup", "{\"obj\":{\"data\":[{\"id\":\"" + TEAM
                + "\",\"name\":\"Team\",\"num\":\"9001\",\"snum\":\"901\",\"fid\":\"g1\"}]}}");
        answer(BOOK + "ueQueryAllCamera", "{\"obj\":{\"data\":[]}}");
        answer(BOOK + "ueQueryAllDispatcher", "{\"obj\":{\"data\":[]}}");
        answer(BOOK + "queryCapability", "{\"obj\":{\"data\":{\"callIn\":true,\"callOut\":true}}}");
    }

    void answer(String path, String json) {
        server.route(path, (r, ex) -> LocalHttpServer.send(ex, 200, json));
    }

    /**
     * First run: the guide set to the dispatch server at 127.0.0.1 opens the main screen; the
     * services the app started run (the core's HTTP port pointed at the local server as soon as
     * the core exists), the terminal logs in and loads its contacts.
     */
    ActivitySmsBase start() throws Exception {
        Activity guide = Robolectric.buildActivity(MDSGuideActivity.class).setup().get();
        ((EditText) guide.findViewById(R.id.editIP)).setText("127.0.0.1");
        ((EditText) guide.findViewById(R.id.edit_port)).setText("5080");
        ((EditText) guide.findViewById(R.id.mm_editIP)).setText("127.0.0.1");
        guide.findViewById(R.id.enter_main).performClick();
        AndroidHost.runServices(service -> {
            if (service instanceof GotaCallService) {
                LinphoneManager.getLc().setHttpPort(server.port());
            }
        });
        main = Robolectric.buildActivity(ActivitySmsBase.class, shadowOf(guide).getNextStartedActivity()).setup();
        waitFor(() -> MDSLoginTracker.getInstance() != null
                && MDSLoginTracker.getInstance().getCurrentLoginStatus() == LoginStatusID.MDS_LOGIN_REGISTERED
                && count(CONTACTS, "Uid = ?", TEAM) == 1);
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
     * Lets the app run until done (AndroidHost.runUntil), its clock running as well (delayed work
     * on the main looper becomes due).
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        assertTrue("the app did not get there", AndroidHost.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
        event("0", group, sender, "groupchat", "text", text, "", "", "");
    }

    /** A file someone sent over HTTP: its id, name and the URL to fetch it from. */
    static void file(String from, String fileId, String name, String url) {
        event("0", from, me(), "chat", "recvFileHttp", "", fileId, name, url);
    }

    private static void event(String err, String from, String local, String chatType, String type,
            String text, String fileId, String sendFileName, String saveFileName) {
        AndroidHost.messagingEvent(err, from, local, chatType, type, text, fileId, sendFileName, saveFileName, "");
    }

    // ---- what the database holds ----

    /** Rows of the messages ("sms"), threads ("thread") or contacts (CONTACTS) matching where. */
    static int count(String table, String where, String... args) {
        Uri uri = "sms".equals(table) ? SmsProviderHelp.CONTENT_URI_SMS
                : "thread".equals(table) ? SmsProviderHelp.CONTENT_URI_THREAD : SmsProviderHelp.QUERY_CONTACT_URI;
        try (Cursor c = AndroidHost.app().getContentResolver().query(uri, null, where, args, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** The text messages' bodies from number, oldest first, once the count reached n. */
    static void waitForMessages(String number, int n) throws Exception {
        waitFor(() -> count("sms", "number = ?", number) >= n);
    }

    // ---- what the screen shows ----

    /** The fragment filling the main screen. */
    Fragment content() {
        return main.get().getFragmentManager().findFragmentById(R.id.message_base_content);
    }

    ListView list() {
        return (ListView) content().getView().findViewById(R.id.refresh_listview);
    }

    /** The texts each row of the shown list shows (visible text views, in order). */
    List<String> rows() {
        ListView list = list();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    View row(int position) {
        ListView list = list();
        return list.getAdapter().getView(position, null, list);
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Lays the window out at the screen's size, as the window would before touches reach it. */
    static void layout(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** A finger drags view from fromY to toY (view coordinates). */
    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app asked Android to start last (null when none). */
    Intent nextStarted() {
        return shadowOf(main.get()).getNextStartedActivity();
    }
}
