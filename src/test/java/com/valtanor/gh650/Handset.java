package com.valtanor.gh650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.gh650.ui.GMMDSMainActivity;
import com.valtanor.gh650.ui.MDS650GuideActivity;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.traffic.MDSVideoCallStatusManager;
import com.valtanor.ui.traffic.MDSVideoTrafficActivity;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Drives the GH650 front-end as its keypad handset would: the device model is a GH650, screens
 * open from the intents the program starts, keys go through the activity, the menu key opens
 * the screen's own pop-up menu.
 */
final class Handset {

    /** The entries of dispatchServer()'s address book. */
    static final int CONTACTS = 5;
    /**
     * Controllers are kept so coverAndReturn can drive an activity's lifecycle. Weak keys let the
     * activities of finished tests be collected.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    private Handset() {
    }

    /**
     * The GH650's first run: server 127.0.0.1 on the guide, Enter, then the main screen. View
     * animations run as on the device (with the frames drawn), not by moving the clock on to
     * their end: the contacts tab's 10 s turning icon would otherwise jump past its 4 s timeout.
     */
    static GMMDSMainActivity firstRun(String dispatchId) {
        // This must be set before the guide is built.
        ShadowBuild.setModel("GH650");
        // Out of touch mode, D-pad focus and list selection behave as on a keypad device.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a keypad handset
        ShadowView.setUseRealViewAnimations(true);
        Activity guide = Robolectric.buildActivity(MDS650GuideActivity.class).setup().get();
        ((EditText) guide.findViewById(R.id.editIP)).setText("127.0.0.1");
        ((EditText) guide.findViewById(R.id.edit_port)).setText("5080");
        ((EditText) guide.findViewById(R.id.editMMIP)).setText("127.0.0.1");
        ((EditText) guide.findViewById(R.id.edit_dispatch)).setText(dispatchId);
        // Enter starts the main screen, and next() asserts that it did.
        guide.findViewById(R.id.rlEnterMain).performClick();
        return (GMMDSMainActivity) open(next(guide));
    }

    /** The next activity the screen started (asserted). */
    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("a screen was started", i);
        return i;
    }

    /** Opens the activity an intent names or resolves to, as Android would. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            // Implicit intents, such as the call intent, are resolved the way Android would
            // resolve them.
            ResolveInfo ri = AndroidHost.app().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("an activity takes " + intent, ri);
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cn.getClassName());
            // Window focus is given so key dispatch and view focus work as on the device.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup()
                    .windowFocusChanged(true);
            controllers.put(controller.get(), controller);
            // This runs what the screen posted while it was starting.
            AndroidHost.idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The dispatch server for the GH650 tests: its address book (two people, a group sharing
     * Alice's short number, a dispatch desk, a camera); contacts can take calls.
     */
    static DispatchServer dispatchServer() throws IOException {
        DispatchServer server = new DispatchServer();
        // The arguments are id, name, number, short number and status. Alice is online (1) and Bob
        // offline (0).
        server.lists.get(DispatchServer.PEOPLE).add(DispatchServer.person("u1001", "Alice", "13800001001", "1001", 1));
        server.lists.get(DispatchServer.PEOPLE).add(DispatchServer.person("u1002", "Bob", "13800001002", "1002", 0));
        // The group's short number 1001 equals Alice's, so the dial pad's "#1001" finds Team while
        // "1001" finds Alice.
        server.lists.get(DispatchServer.GROUPS).add(DispatchServer.group("g2001", "Team", "2001", "1001"));
        server.lists.get(DispatchServer.DISPATCHERS).add(DispatchServer.person("d3001", "Desk", "3001", "3001", 1));
        // Cameras are given as raw JSON, with status 1.
        server.lists.get(DispatchServer.CAMERAS).add("{\"id\":\"c4001\",\"name\":\"Gate\",\"num\":\"4001\","
                + "\"snum\":\"4001\",\"fid\":\"f1\",\"ip\":\"\",\"lat\":\"\",\"lng\":\"\",\"status\":1}");
        return server;
    }

    /** Logs in (AndroidHost.logIn); the address book the login asks for arrives. */
    static void logInWithContacts(DispatchServer server) throws Exception {
        AndroidHost.logIn(server);
        // CONTACTS is 5: two people, one group, one dispatcher and one camera.
        AndroidHost.contactBookStored(() -> new ContactHelper(AndroidHost.app()).GetAllContacts().size() == CONTACTS);
    }

    /** The call the terminal placed (the server has it) and the call screen it opened. */
    static LinphoneCall call() throws Exception {
        // This waits first for the call, then for the call screen the app starts.
        assertTrue("the call reaches the server", AndroidHost.runUntil(() -> !LinphoneManager.getLc().getCalls().isEmpty()));
        assertTrue(AndroidHost.runUntil(() -> shadowOf(AndroidHost.app()).peekNextStartedActivity() != null));
        assertEquals(MDSVideoTrafficActivity.class.getName(),
                shadowOf(AndroidHost.app()).getNextStartedActivity().getComponent().getClassName());
        // The tests hang up each call before placing the next, so the first call is the one just
        // placed.
        return LinphoneManager.getLc().getCalls().get(0);
    }

    /** The far side hangs up; the screen the call screen covered comes back. */
    static void hangUp(LinphoneCall call, Activity under) throws Exception {
        LinphoneManager.getLc().remoteHangUp(call);
        // The covered screen is only resumed once no call is active and none remains.
        assertTrue(AndroidHost.runUntil(() -> MDSVideoCallStatusManager.getInstance().getActiveStatus() == null
                && LinphoneManager.getLc().getCalls().isEmpty()));
        Handset.coverAndReturn(under);
    }

    /** Another screen (the call screen) covers this one and closes again: pause ... resume. */
    static void coverAndReturn(Activity a) {
        // This is the lifecycle Android runs when a covering activity finishes.
        controllers.get(a).pause().stop().restart().start().resume();
        AndroidHost.idle();
    }

    /** Lets the main looper's clock run on (delayed messages of the screens). */
    static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * A key press (down and up) on the handset's keypad: the events go into the window's input
     * queue as the device's input does (the focused view gets them first, then the activity).
     */
    static void key(Activity a, int keyCode) {
        // Dispatching through ViewRootImpl, by reflection, lets the focused view get the key
        // before the activity does. activity.dispatchKeyEvent would skip that.
        Object viewRoot = a.getWindow().getDecorView().getViewRootImpl();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            ReflectionHelpers.callInstanceMethod(viewRoot, "dispatchInputEvent",
                    ClassParameter.from(InputEvent.class, new KeyEvent(now, now, action, keyCode, 0)));
            AndroidHost.idle();
        }
    }

    /** The menu key: the screen shows its pop-up menu; picks the item at that position. */
    static void menu(Activity a, int item) {
        // The menu shows as a pop-up window from onMenuOpened, and the app's latest pop-up is
        // taken to be that menu.
        a.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        PopupWindow popup = shadowOf(AndroidHost.app()).getLatestPopupWindow();
        assertNotNull("the screen shows its menu", popup);
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
        // No row view is passed. The position and id are both the item index.
        list.performItemClick(null, item, item);
        AndroidHost.idle();
    }

    /** The texts of the menu the screen shows on the menu key (then closes it again). */
    static String menuTexts(Activity a) {
        a.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        PopupWindow popup = shadowOf(AndroidHost.app()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : ", ").append(list.getAdapter().getItem(i));
        }
        // The menu is closed again so the screen is left as it was before the call.
        popup.dismiss();
        return sb.toString();
    }

    /** The rows a list shows, laid out as on the screen, as texts (one line per row). */
    static String rows(ListView list) {
        // 480 by 2000 pixels is enough for every row of these short lists to be laid out as a
        // child. A longer list would be cut off.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's texts are joined with " | ", one line per row.
            sb.append(AndroidHost.texts(list.getChildAt(i), " | ")).append('\n');
        }
        return sb.toString();
    }
}
