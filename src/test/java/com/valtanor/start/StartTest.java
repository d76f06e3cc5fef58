/*
 * Drives the first-run guide screens under Robolectric and checks what setup writes to the default
 * shared preferences and which screen it opens next. A bad IP or an empty port only shows a toast:
 * nothing is saved and nothing is started. Valid input stores the server keys, sets key_firstIn to
 * false, starts the main screen and keeps the MDSSystem instance the Application created. The last
 * test follows the saved server into a real login. After each test, AndroidHost's services are
 * stopped so none keep running into the next one.
 */
package com.valtanor.start;

import com.valtanor.AndroidHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.gh650.ui.GMMDSMainActivity;
import com.valtanor.gh650.ui.MDS650GuideActivity;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSGuideActivity;
import com.valtanor.ui.sms.ActivitySmsBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: first-run setup on the guide, then the login to the dispatch server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This is the same default preference store the guide writes to, so the assertions see exactly
     * what a guide click saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidHost.app());

    @After
    public void end() {
        AndroidHost.stopServices();
    }

    private static Activity guide() {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs any work those callbacks posted, so the screen is settled before it is used.
        Activity guide = Robolectric.buildActivity(MDSGuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    private static void enter(Activity guide, String ip, String port) {
        ((EditText) guide.findViewById(R.id.editIP)).setText(ip);
        ((EditText) guide.findViewById(R.id.edit_port)).setText(port);
        ((EditText) guide.findViewById(R.id.mm_editIP)).setText("127.0.0.1");
        guide.findViewById(R.id.enter_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunSetupSavesAValidServerAndOpensTheMainScreen() {
        MDSSystem system = MDSSystem.getInstance();
        Activity guide = guide();

        // 256 is outside the 0–255 range of an IPv4 octet, so the guide rejects this address with
        // server_IP_toast before it looks at the port.
        enter(guide, "127.0.0.256", "5080");
        assertEquals(guide.getString(R.string.server_IP_toast), ShadowToast.getTextOfLatestToast());
        enter(guide, "127.0.0.1", "");
        assertEquals(guide.getString(R.string.server_port_toast), ShadowToast.getTextOfLatestToast());
        // Neither failed attempt may write any of the three keys. A partial save here would make
        // the next start skip the guide.
        assertFalse(prefs.contains("key_ip") || prefs.contains("key_port") || prefs.contains("key_firstIn"));
        assertFalse(guide.isFinishing());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());

        enter(guide, "127.0.0.1", "5080");
        assertEquals("127.0.0.1", prefs.getString("key_ip", null));
        assertEquals("5080", prefs.getString("key_port", null));
        assertEquals("127.0.0.1", prefs.getString("key_mm_ip", null));
        assertFalse(prefs.getBoolean("key_firstIn", true));
        // assertSame, not assertEquals: completing setup must not replace the singleton that was
        // created when the Application started.
        assertSame("the system the Application started keeps running", system, MDSSystem.getInstance());
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ActivitySmsBase.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The main screen is built from the exact intent the guide started, so any extras the
        // guide put in it reach the activity.
        Activity main = Robolectric.buildActivity(ActivitySmsBase.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the threads list fills the main screen", main.findViewById(R.id.refresh_listview));
    }

    @Test
    public void gh650FirstRunSetupSavesAValidServerAndOpensItsMainScreen() {
        MDSSystem system = MDSSystem.getInstance();
        Activity guide = Robolectric.buildActivity(MDS650GuideActivity.class).setup().get();
        ((EditText) guide.findViewById(R.id.editMMIP)).setText("127.0.0.1");
        ((EditText) guide.findViewById(R.id.edit_dispatch)).setText("dis01");

        ((EditText) guide.findViewById(R.id.editIP)).setText("127.0.0.1");
        ((EditText) guide.findViewById(R.id.edit_port)).setText("");
        guide.findViewById(R.id.rlEnterMain).performClick();
        // This guide's toast uses a custom view, so its text is read from R.id.toast_text in that
        // view rather than from ShadowToast.getTextOfLatestToast.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(guide.getString(R.string.server_port_toast), toast.getText().toString());
        assertFalse(prefs.contains("key_ip") || prefs.contains("key_firstIn"));
        assertEquals(null, shadowOf(guide).getNextStartedActivity());

        ((EditText) guide.findViewById(R.id.edit_port)).setText("5080");
        guide.findViewById(R.id.rlEnterMain).performClick();
        assertEquals("127.0.0.1", prefs.getString("key_ip", null));
        assertEquals("dis01", prefs.getString("key_dispatch_id", null));
        // After a successful save on this screen, the app must also flag that the contacts need
        // updating.
        assertTrue(prefs.getBoolean("key_need_update_contact", false));
        assertFalse(prefs.getBoolean("key_firstIn", true));
        assertSame("the system the Application started keeps running", system, MDSSystem.getInstance());
        assertEquals(GMMDSMainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startLogsInToTheServerSetOnTheGuide() throws Exception {
        // Once the guide is entered, no further calls are needed: the services the app started log
        // in to the saved server on their own.
        enter(guide(), "127.0.0.1", "5080");

        // runUntil returns whether loggedIn became true, so a login that never happens fails here
        // rather than at a later assertion.
        assertTrue(AndroidHost.runUntil(AndroidHost::loggedIn));
        assertEquals("127.0.0.1", GotaCallManager.getInstance().GetUserInfo().getIp());
        assertEquals(5080, GotaCallManager.getInstance().GetUserInfo().getPort());
        assertEquals(101, MDSSystem.getInstance().getSystemState());
        // The first notification in the status bar must carry the register_ok text after the
        // login.
        Notification shown = shadowOf((NotificationManager) AndroidHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(AndroidHost.app().getString(R.string.register_ok),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
