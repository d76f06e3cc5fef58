/*
 * Robolectric tests of the main screen's more tab and of the settings screens it leads to. The
 * main activity is moved to the more tab with DPAD_RIGHT, and a list item is clicked. The intent
 * this starts is checked, and opened() then asserts its target class before opening it. Inside a
 * settings screen the tests change fields and pick dialog items, then read the default
 * SharedPreferences right away. Each change is saved at once, with no separate save step.
 */
package com.valtanor.gh650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.gh650.ui.GHAboutMDSActivity;
import com.valtanor.gh650.ui.GHLocalSettingActivity;
import com.valtanor.gh650.ui.GHLocationSettingActivity;
import com.valtanor.gh650.ui.GHNetworkSettingActivity;
import com.valtanor.gh650.ui.GHSettingActivity;
import com.valtanor.gh650.ui.GHSmsSettingActivity;
import com.valtanor.gh650.ui.GMMDSMainActivity;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.system.GotaCallManager;
import com.valtanor.ui.MDSMediaContentActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The GH650 more tab and settings. */
@RunWith(RobolectricTestRunner.class)
public class MoreAndSettingsTest {
    /**
     * The app's default preferences, read back by the tests after each edit; the screens save
     * under keys such as key_port and key_dispatch_id.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidHost.app());
    private DispatchServer server;

    @Before
    public void start() throws Exception {
        server = Handset.dispatchServer();
    }

    @After
    public void end() {
        AndroidHost.stopServices();
        server.stop();
    }

    /**
     * The rows are read first and the result dropped, because getChildAt only finds rows the list
     * has already built. The position is passed as both position and id.
     */
    private static Intent item(GMMDSMainActivity main, ListView more, int position) {
        Handset.rows(more);
        more.performItemClick(more.getChildAt(position), position, position);
        return Handset.next(main);
    }

    private static Activity opened(Intent i, Class<? extends Activity> expected) {
        // Checking the component before open() makes a wrong target fail with both class names
        // shown.
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return Handset.open(i);
    }

    /**
     * Position 4 is the settings entry, the fifth row of the more list checked in the first test.
     */
    private static Activity settings() throws Exception {
        GMMDSMainActivity main = Handset.firstRun("d3001");
        Handset.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        return opened(item(main, main.findViewById(R.id.lvmore), 4), GHSettingActivity.class);
    }

    private static Activity row(Activity hub, int id, Class<? extends Activity> expected) {
        // A click on a hub row starts an activity; its intent is taken from the hub and checked
        // against the expected class.
        hub.findViewById(id).performClick();
        return opened(Handset.next(hub), expected);
    }

    @Test
    public void moreTabStartsCameraVideoRecorderMediaFoldersAndSettings() throws Exception {
        GMMDSMainActivity main = Handset.firstRun("d3001");
        Handset.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        ListView more = main.findViewById(R.id.lvmore);
        // This row order fixes the positions 0 to 4 used by item() below.
        assertEquals("Photo\nVideo\nAudio\n" + AndroidHost.app().getString(R.string.file_explorer) + "\n" + AndroidHost.app().getString(R.string.dms_setting) + "\n", Handset.rows(more));

        // The tests read the capture targets from MediaScanner.scanned in order: photo at 0, then
        // video at 1.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        Intent photo = item(main, more, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        String image = MediaScanner.scanned.get(0);
        // For example, ".../MDS/Image/123456_654321.jpg" matches: two groups of six digits joined
        // by "_".
        assertTrue(image, image.matches(".*/MDS/Image/\\d{6}_\\d{6}\\.jpg"));
        assertTrue("the folder is made", new File(image).getParentFile().isDirectory());
        assertEquals("the back camera (camera setting \"1\")", 0, photo.getIntExtra("CameraId", -1));

        Intent video = item(main, more, 1);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        String clip = MediaScanner.scanned.get(1);
        // "/+" lets the video path carry one or more slashes before the file name.
        assertTrue(clip, clip.matches(".*/MDS/Video/+\\d{6}_\\d{6}\\.mp4"));

        assertEquals("com.valtanor.ui.gh650.action.RECORD_SOUND", item(main, more, 2).getAction());
        assertEquals(MDSMediaContentActivity.class.getName(), item(main, more, 3).getComponent().getClassName());

        String hub = AndroidHost.screen(opened(item(main, more, 4), GHSettingActivity.class));
        assertTrue(hub, hub.contains("Network") && hub.contains("Messages") && hub.contains(AndroidHost.app().getString(R.string.setting_local))
                && hub.contains(AndroidHost.app().getString(R.string.setting_aboutMds)));
        // The hub lists Network, Messages, local settings and About but not the location row,
        // which is opened by intent later.
        assertFalse("the location row is hidden", hub.contains(AndroidHost.app().getString(R.string.setting_for_gps_Location)));
    }

    @Test
    public void networkSettingsSaveTheServerAndImsiTypedAndRefuseAnInvalidAddress() throws Exception {
        // The settings hub is opened before the login, so the network screen then shows the
        // logged-in server values.
        Activity hub = settings();
        AndroidHost.logIn(server);
        Activity net = row(hub, R.id.tvnetwork, GHNetworkSettingActivity.class);
        EditText ip = net.findViewById(R.id.editIP);
        EditText port = net.findViewById(R.id.edit_port);
        EditText imsi = net.findViewById(R.id.edit_IMSI);
        assertEquals("127.0.0.1", ip.getText().toString());
        assertEquals("5080", port.getText().toString());
        assertEquals("460030956060010", imsi.getText().toString());

        // Typing saves at once, so the preference changes within this same call. The terminal's
        // user info picks up the port later, hence the wait.
        port.setText("5081");
        assertEquals("5081", prefs.getString("key_port", null));
        assertTrue("the terminal uses the new port", AndroidHost.runUntil(
                () -> GotaCallManager.getInstance().GetUserInfo().getPort() == 5081));
        imsi.setText("460001234567890");
        assertEquals("460001234567890", prefs.getString("key_IMSI", null));
        ip.setText("127.0.0.");
        assertEquals("Invalid server address", AndroidHost.toast());
        assertEquals("127.0.0.1", prefs.getString("key_ip", null));

        Switch auto = net.findViewById(R.id.on_off_auto_getImsi);
        assertFalse("no IMSI from the handset: off, the field editable", auto.isChecked());
        // The first click stores false. The second stores true, checks the switch and disables the
        // IMSI field.
        net.findViewById(R.id.acceptImsi).performClick();
        // The default passed is the opposite of the expected value, so a missing key fails too;
        // the same holds in the other getBoolean checks.
        assertFalse(prefs.getBoolean("key_auto_getimsi", true));
        net.findViewById(R.id.acceptImsi).performClick();
        assertTrue(prefs.getBoolean("key_auto_getimsi", false));
        assertTrue(auto.isChecked());
        assertFalse(imsi.isEnabled());
    }

    @Test
    public void smsLocalLocationAndAboutSettingsSaveWhatIsTypedAndChosen() throws Exception {
        Activity hub = settings();
        AndroidHost.logIn(server);

        // The dispatcher field shows the id given to firstRun.
        Activity sms = row(hub, R.id.rlsms, GHSmsSettingActivity.class);
        assertEquals("127.0.0.1", ((EditText) sms.findViewById(R.id.editMMIP)).getText().toString());
        EditText dispatcher = sms.findViewById(R.id.edit_dispatch);
        assertEquals("d3001", dispatcher.getText().toString());
        dispatcher.setText("d3002");
        assertEquals("d3002", prefs.getString("key_dispatch_id", null));
        // Appending a space is undone, so the text stays "d3002" and a toast explains why.
        dispatcher.getText().append(" ");
        assertEquals("d3002", dispatcher.getText().toString());
        assertEquals(sms.getString(R.string.dispatch_donot_allow_space), AndroidHost.toast());
        ((EditText) sms.findViewById(R.id.editMMPort)).setText("5223");
        assertEquals("5223", prefs.getString("key_mm_port", null));

        Activity local = row(hub, R.id.rllocal, GHLocalSettingActivity.class);
        // Opening the local screen for the first time writes its defaults: resolution "1" and
        // frame rate "300".
        assertEquals("first visit: defaults", "1", prefs.getString("key_resolution", null));
        assertEquals("300", prefs.getString("key_framerate", null));
        TextView resolution = local.findViewById(R.id.tvsolutionchoose);
        assertEquals("QVGA", resolution.getText().toString());
        resolution.performClick();
        // Item 0 of the dialog stores resolution "0", shown as VGA, in place of the default "1",
        // shown as QVGA.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("0", prefs.getString("key_resolution", null));
        assertEquals("VGA", resolution.getText().toString());
        TextView camera = local.findViewById(R.id.tvcamerachoose);
        assertEquals("Back camera", camera.getText().toString());
        camera.performClick();
        // Item 0 of the camera dialog stores "0", shown as Front camera.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("0", prefs.getString("key_camera", null));
        assertEquals("Front camera", camera.getText().toString());
        assertTrue("the guide turned auto accept on", ((Switch) local.findViewById(R.id.on_off_auto_accept)).isChecked());
        // One click on the row turns auto accept off, from the on state the first-run guide left.
        local.findViewById(R.id.acceptvideo).performClick();
        assertFalse(prefs.getBoolean("key_auto_accept", true));
        ((EditText) local.findViewById(R.id.edit_framerate)).setText("250");
        assertEquals("250", prefs.getString("key_framerate", null));

        // the hub hides its location row; its intent opens the screen
        Activity location = Handset.open(new Intent(hub, GHLocationSettingActivity.class));
        // A click on the location row turns automatic location reports on.
        location.findViewById(R.id.rllocation).performClick();
        assertTrue(prefs.getBoolean("key_auto_report_location", false));
        TextView interval = location.findViewById(R.id.tvintervalchoose);
        String[] intervals = AndroidHost.app().getResources().getStringArray(R.array.report_interval_time_key);
        assertEquals(intervals[0], interval.getText().toString());
        interval.performClick();
        // Item 2 of the interval dialog is shown as the array's third entry and saved as "60".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(intervals[2], interval.getText().toString());
        assertEquals("the interval chosen is saved", "60", prefs.getString("key_report_interval_time", null));
        // A new instance of the screen reads the saved interval back.
        TextView reopened = Handset.open(new Intent(hub, GHLocationSettingActivity.class))
                .findViewById(R.id.tvintervalchoose);
        assertEquals(intervals[2], reopened.getText().toString());

        Activity about = row(hub, R.id.rlabout, GHAboutMDSActivity.class);
        String shown = AndroidHost.screen(about);
        // The About screen shows the version string and the IMSI the login used.
        assertTrue(shown, shown.contains("MDSV3.08.20.B14.03") && shown.contains("460030956060010"));
        assertEquals(AndroidHost.app().getString(R.string.mds_update_version), Handset.menuTexts(about));
        // The only menu item starts the update check.
        Handset.menu(about, 0);
        // the check shows its waiting dialog (the local server's answer may already have closed it)
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
