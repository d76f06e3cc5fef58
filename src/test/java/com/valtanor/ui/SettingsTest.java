/*
 * Drives the settings screens end to end under Robolectric after a first run and a login. For each
 * change it checks up to three places: the default shared preferences, the app's setting
 * singletons, and the Linphone core. The tap, choose and type helpers find rows by preference key
 * in the list adapter, so the tests do not depend on row order or scrolling. Each helper drains
 * the main looper so that click handlers and dialogs finish before the test asserts. Changes the
 * app applies later are awaited with AndroidHost.runUntil.
 */
package com.valtanor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.common.GotaCallSetting;
import com.valtanor.ui.sms.ActivitySmsBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AudioModule;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings, with the program started and logged in to 127.0.0.1: main settings, the audio
 * and message switches, the hidden video bit rate settings and the watermark details.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * This is the same default preferences store the preference screens write to, read directly so
     * a test can check what was stored apart from what a summary shows.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidHost.app());

    @After
    public void end() {
        AndroidHost.stopServices();
    }

    /**
     * Runs the tasks that are due on the main looper now; delayed tasks that are not yet due stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First-run setup on the guide (127.0.0.1:5080), the login, and the main screen it opens. */
    private static ActivityController<ActivitySmsBase> startAndLogIn() throws Exception {
        // firstRun has to come before logIn, because logging in relies on the setup the first run
        // saved.
        ActivityController<ActivitySmsBase> main = AndroidHost.firstRun();
        AndroidHost.logIn();
        return main;
    }

    /** The settings screen over the main screen, opened by the intent FragmentThreadsList.startSettings builds. */
    private static ActivityController<MDSSettingPreferenceActivity> openSettings(ActivityController<?> main) {
        Intent intent = new Intent();
        intent.setClass(main.get(), MDSSettingPreferenceActivity.class);
        // The main screen is paused and stopped before the settings screen is built, as when one
        // activity covers another; setup() then creates, starts and resumes the settings screen.
        main.pause().stop();
        ActivityController<MDSSettingPreferenceActivity> settings =
                Robolectric.buildActivity(MDSSettingPreferenceActivity.class, intent).setup();
        idle();
        return settings;
    }

    private static LinphoneCore core() {
        // The core is fetched from LinphoneManager on each call, so assertions see whatever core
        // it holds at that moment.
        return LinphoneManager.getLc();
    }

    /** What a preference list shows, one line per row ("title / summary"), all rows as scrolling shows them. */
    private static String rows(ListView list) {
        // The trailing newline lets patterns such as "\nResolution / VGA\n" match the last row
        // too; no pattern that begins with "\n" can match the first row.
        return String.join("\n", AndroidHost.rows(list, " / ")) + "\n";
    }

    /** Whether this message was shown (the refusal's own later changes may show another after it). */
    private static boolean toastShown(Activity a, int resId) throws Exception {
        // runUntil keeps checking until the toast has been shown or it gives up and returns false,
        // so a refusal that shows its toast late still passes.
        return AndroidHost.runUntil(() -> ShadowToast.showedToast(a.getString(resId)));
    }

    /** Taps the row of the preference with this key in a preference list. */
    private static void tap(ListView list, String key) {
        // The search goes through the adapter rather than the child views, so rows scrolled out of
        // view can still be tapped; getView builds a fresh row to hand to the click.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not Preference objects are skipped, and the first preference whose
            // key matches is the one tapped.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // This is reached only when no row carries the key, so the failure names the missing key.
        fail("no row " + key);
    }

    /** Taps a list row, then the entry with this text in the list dialog it opens. */
    private static void choose(ListView list, String key, String entry) {
        tap(list, key);
        // This assumes the tap has just opened an AlertDialog; if it opened none, the latest
        // dialog is an older one or null, and the cast or the lookup fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are matched by their displayed label, such as "Front", and not by the value
            // stored, which for Front is "0".
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        }
        fail("no entry " + entry + " in " + key);
    }

    /** Taps a text row, types the text into its dialog and presses OK. */
    private static void type(PreferenceActivity screen, String key, String text) {
        // Order matters: the tap opens the dialog, the text goes into the preference's EditText,
        // and OK then commits it through the preference's change handling, which can still refuse
        // it.
        tap(screen.getListView(), key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void mainSettingsSaveAndApplyEachChange() throws Exception {
        ActivityController<ActivitySmsBase> main = startAndLogIn();
        assertEquals("the eChat build's threads list offers no settings button",
                View.GONE, main.get().findViewById(R.id.iv_titlebar_right).getVisibility());
        PreferenceActivity settings = openSettings(main).get();
        ListView list = settings.getListView();

        // AndroidHost.screen lists views one per line as "Type: text".
        assertTrue(AndroidHost.screen(settings).contains("TextView: Settings\n"));
        String rows = rows(list);
        // The summaries show the values the first run stored, such as the server address and port
        // from the guide.
        assertTrue(rows, rows.contains("\nServer address / 127.0.0.1\n"));
        assertTrue(rows, rows.contains("\nServer port / 5080\n"));
        assertTrue(rows, rows.contains("\nResolution / 720P\n"));
        assertTrue(rows, rows.contains("\nCamera / Back\n"));
        assertTrue(rows, rows.contains("\nAuto accept / Answer incoming video calls at once\n"));
        assertTrue(rows, rows.contains("\nAdd watermark / Video carries a watermark\n"));
        assertFalse("the frame rate list is taken off the screen", rows.contains("Frame rate"));
        assertFalse("the eChat build has no message server entries", rows.contains("Message server"));
        // the eChat build takes server and IMSI from its host app: the rows are locked
        for (String key : new String[] {"key_ip", "key_port", "key_IMSI"}) {
            assertFalse(key, settings.findPreference(key).isEnabled());
            tap(list, key);
            // No dialog has been shown yet in this test, so null proves the tap on a locked row
            // opened nothing.
            assertNull(key, ShadowDialog.getLatestDialog());
        }

        tap(list, "key_auto_accept");
        // The default of true in the read means this passes only if false was actually stored,
        // because the tap turned auto accept off.
        assertFalse(prefs.getBoolean("key_auto_accept", true));
        // GotaCallSetting takes the new value later than the preference store does, so the test
        // waits for it.
        assertTrue(AndroidHost.runUntil(() -> !GotaCallSetting.getInstance().getAutoAccept()));

        choose(list, "key_camera", "Front");
        // The stored value "0" for Front differs from the number the core reports for the device,
        // which is 1.
        assertEquals("0", prefs.getString("key_camera", null));
        assertTrue(AndroidHost.runUntil(() -> core().getVideoDevice() == 1)); // front camera

        choose(list, "key_focus", "Fixed");
        assertEquals("0", prefs.getString("key_focus", null));
        assertFalse(GotaCallSetting.getInstance().getAutoFocus());

        // a new resolution also resets the bit rates, the hidden encoder rates and the font size
        choose(list, "key_resolution", "VGA");
        // VGA is stored as "1", and the same choice rewrites the bit rates to "1400" and the
        // watermark font size to "26".
        assertEquals("1", prefs.getString("key_resolution", null));
        assertEquals("1400", prefs.getString("key_framerate", null));
        assertEquals("26", prefs.getString("key_set_watermark_fontsize", null));
        assertTrue(AndroidHost.runUntil(() ->
                GotaCallSetting.getInstance().getVideoSize() == GotaCallSetting.VideoSize.VIDEO_SIZE_VGA));
        // After the change the core reports 15 frames per second and encoder bit rates of 512000
        // and 4096000; the third entry of the UI bit rate array is 1400 times 1000.
        assertTrue(AndroidHost.runUntil(() -> core().getEncoderFps() == 15));
        assertArrayEquals(new int[] {512000, 4096000}, core().getEncoderBitrates());
        assertTrue(AndroidHost.runUntil(() -> core().getBitratesFromUi() != null
                && core().getBitratesFromUi()[2] == 1400000));
        assertTrue(rows(list).contains("\nResolution / VGA\n"));

        // A dotted list of three rates is accepted and shows the save toast. The core array holds
        // the count and then each rate times 1000 after a 30: "800.1000.1400" becomes {3, 30,
        // 800000, 30, 1000000, 30, 1400000}.
        type(settings, "key_framerate", "800.1000.1400");
        assertEquals(settings.getString(R.string.mds_save_setting), ShadowToast.getTextOfLatestToast());
        // The test waits for the first element to become the new count, 3, before it compares the
        // whole array.
        assertTrue(AndroidHost.runUntil(() -> core().getBitratesFromUi()[0] == 3));
        assertArrayEquals(new int[] {3, 30, 800000, 30, 1000000, 30, 1400000}, core().getBitratesFromUi());

        // location reports on while GPS is off: the screen offers the location settings
        shadowOf((LocationManager) settings.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The switch is stored as on even though GPS is off; the dialog that follows only offers
        // the location settings.
        tap(list, "key_auto_report_location");
        assertTrue(prefs.getBoolean("key_auto_report_location", false));
        AlertDialog gpsOff = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.gps_close), shadowOf(gpsOff).getMessage().toString());
        // Pressing the dialog's positive button starts the system location settings action.
        gpsOff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS",
                shadowOf(settings).getNextStartedActivity().getAction());

        // a terminal with a memory card that has room: the row opens the file manager on the videos
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The card is registered with 1000 total, free and available blocks, so the free space the
        // app checks is not zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        tap(list, "key_local_video");
        Intent explorer = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.valtanor.filemanager.action.FILE_EXPLORER", explorer.getAction());
        assertEquals("video/*", explorer.getType());
        assertTrue(explorer.getStringExtra("PATH"), explorer.getStringExtra("PATH").endsWith("/MDS/Record"));
        assertFalse("a row that opens something stores nothing", prefs.contains("key_local_video"));

        // The new dispatcher id goes into the preferences and into MDSSettingUtils, and it raises
        // the ischangeDispatcher flag.
        type(settings, "key_dispatch_id", "dis02");
        assertEquals("dis02", prefs.getString("key_dispatch_id", null));
        assertEquals("dis02", MDSSettingUtils.getInstance().getDispatcherID());
        assertTrue("the threads list reloads for the new dispatcher", MDSSettingUtils.ischangeDispatcher);
        assertTrue(rows(list).contains("\nDispatcher id / dis02\n"));
    }

    @Test
    public void mainSettingsRefuseInvalidValuesWithTheirMessage() throws Exception {
        PreferenceActivity settings = openSettings(startAndLogIn()).get();

        // "900.500" is refused with the general rate error; the lone "1000" that follows is
        // refused with the 720P message, since the resolution is still the default 720P.
        type(settings, "key_framerate", "900.500");
        assertTrue(toastShown(settings, R.string.mds_rate_error));
        // "2000" is the value the first run stored, and each refusal puts it back.
        assertEquals("the last accepted bit rates come back", "2000", prefs.getString("key_framerate", null));
        type(settings, "key_framerate", "1000");
        assertTrue(toastShown(settings, R.string.mds_rate_error_720P));
        assertEquals("2000", prefs.getString("key_framerate", null));
        // The test first waits for the core to hold an array at all. The accepted single rate
        // gives count 1, then 30 and 2000000, and the unused slots are zero.
        assertTrue(AndroidHost.runUntil(() -> core().getBitratesFromUi() != null));
        assertArrayEquals("the core keeps the accepted rate",
                new int[] {1, 30, 2000000, 30, 0, 30, 0}, core().getBitratesFromUi());

        // An empty dispatcher id is refused with the dispatch_null toast, and "dis01" from the
        // first run stays stored.
        type(settings, "key_dispatch_id", "");
        assertEquals(settings.getString(R.string.dispatch_null), ShadowToast.getTextOfLatestToast());
        assertEquals("dis01", prefs.getString("key_dispatch_id", null));
    }

    @Test
    public void audioAndMessageSwitchesFromFiveTapsOnTheUserIcon() throws Exception {
        ActivityController<ActivitySmsBase> main = startAndLogIn();
        View userIcon = main.get().findViewById(R.id.iv_titlebar_left);
        assertTrue(AndroidHost.runUntil(() -> userIcon.getVisibility() == View.VISIBLE));
        // Four taps only count up; the fifth one starts the audio settings screen.
        for (int i = 0; i < 4; i++) {
            userIcon.performClick();
        }
        // peekNextStartedActivity leaves the intent in place, so after the fifth tap
        // getNextStartedActivity returns the new intent.
        assertNull("four taps open nothing", shadowOf(main.get()).peekNextStartedActivity());
        userIcon.performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MDSAudioPreferenceActivity.class.getName(), next.getComponent().getClassName());

        main.pause().stop();
        ActivityController<MDSAudioPreferenceActivity> audioCtl =
                Robolectric.buildActivity(MDSAudioPreferenceActivity.class, next).setup();
        idle();
        PreferenceActivity audio = audioCtl.get();
        assertTrue(AndroidHost.screen(audio).contains("TextView: Settings\n"));
        // Exactly two rows are expected, each shown with its title and its summary.
        assertEquals("Audio / Sound in video calls\nMessages / Send and receive messages\n",
                rows(audio.getListView()));
        // opening the screen applies the stored audio choice (off unless saved) to the core
        assertFalse(((CheckBoxPreference) audio.findPreference("key_audio_preference")).isChecked());
        assertFalse(AudioModule.sOpen);
        // With audio off, the static AudioModule.sOpen flag is false and the core reports 0; one
        // tap turns both to on and 1.
        assertEquals(0, core().getAudioOpen());
        assertTrue("messages are on after the start",
                ((CheckBoxPreference) audio.findPreference("key_message_preference")).isChecked());

        tap(audio.getListView(), "key_audio_preference");
        assertTrue(prefs.getBoolean("key_audio_preference", false));
        assertTrue(AudioModule.sOpen);
        assertEquals(1, core().getAudioOpen());

        tap(audio.getListView(), "key_message_preference");
        // The default of true in the read means this passes only if false was actually stored.
        assertFalse(prefs.getBoolean("key_message_preference", true));
        audioCtl.pause().stop().destroy();
        // The audio screen is destroyed and the main screen is restarted and resumed before the
        // test checks MDSApplication.mCanUseMessage.
        main.restart().resume();
        idle();
        assertFalse("back on the main screen, messaging is off", MDSApplication.mCanUseMessage);
    }

    @Test
    public void hiddenBitRateSettingsSaveAndReturnToTheMainActivity() throws Exception {
        ActivityController<ActivitySmsBase> main = startAndLogIn();
        Intent intent = new Intent();
        intent.setClass(main.get(), MDSHideSettingActivity.class); // as DialPad builds it for the secret code
        main.pause().stop();
        Activity hidden = Robolectric.buildActivity(MDSHideSettingActivity.class, intent).setup().get();
        idle();
        EditText bitRate = hidden.findViewById(R.id.bit_rate);
        EditText maxBitRate = hidden.findViewById(R.id.max_bitrate);
        EditText frameRate = hidden.findViewById(R.id.frame_rate);
        Spinner mode = hidden.findViewById(R.id.rate_mode_select);
        String screen = AndroidHost.screen(hidden);
        assertTrue(screen, screen.contains("TextView: Video bit rate\n"));
        // These defaults match the 720P resolution set up by the first run.
        assertEquals("720P defaults", "2048000", bitRate.getText().toString());
        assertEquals("4096000", maxBitRate.getText().toString());
        assertEquals("15", frameRate.getText().toString());
        assertEquals("Dynamic", mode.getSelectedItem());

        // A bit rate of 100000 is refused with the hide_input_null toast; nothing is stored and no
        // activity starts.
        bitRate.setText("100000");
        hidden.findViewById(R.id.hide_save).performClick();
        idle();
        assertEquals(hidden.getString(R.string.hide_input_null), ShadowToast.getTextOfLatestToast());
        assertEquals("nothing saved", "2048000", prefs.getString("key_bit_rate_hide", null));
        assertNull(shadowOf(hidden).getNextStartedActivity());

        // Selecting the spinner's second entry, where "Dynamic" was selected at first, is saved as
        // false for key_rate_mode_hide and turns off GotaCallSetting's dynamic bit rate.
        mode.setSelection(1);
        bitRate.setText("1024000");
        maxBitRate.setText("2048000");
        frameRate.setText("10");
        hidden.findViewById(R.id.hide_save).performClick();
        idle();
        assertEquals("1024000", prefs.getString("key_bit_rate_hide", null));
        assertEquals("2048000", prefs.getString("key_maxbit_rate_hide", null));
        assertEquals("10", prefs.getString("key_frame_rate_hide", null));
        assertFalse(prefs.getBoolean("key_rate_mode_hide", true));
        // The core gets the rates exactly as typed, in bits per second, unlike the settings list,
        // whose values are multiplied by 1000.
        assertTrue(AndroidHost.runUntil(() -> core().getEncoderFps() == 10));
        assertArrayEquals(new int[] {1024000, 2048000}, core().getEncoderBitrates());
        assertFalse(GotaCallSetting.getInstance().getInitParamDynamicBitrate());
        // A successful save starts MDSMainActivity.
        assertEquals(MDSMainActivity.class.getName(),
                shadowOf(hidden).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watermarkDetailsAreAppliedToTheCore() throws Exception {
        ActivityController<MDSSettingPreferenceActivity> settingsCtl = openSettings(startAndLogIn());
        PreferenceActivity settings = settingsCtl.get();
        // The default description the core gets at start contains ":fontcolor=Brown:" and the
        // date-time pattern "%Y-%m-%d %X %a".
        String desc = core().getWatermarkDesc();
        assertTrue("the start gives the core the default watermark: " + desc,
                desc.contains(":fontcolor=Brown:") && desc.contains("%Y-%m-%d %X %a"));

        tap(settings.getListView(), "key_watermark_detail");
        // Tapping this row starts the watermark details screen and stores nothing itself.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MDSWatermarkPreferenceActivity.class.getName(), next.getComponent().getClassName());
        settingsCtl.pause().stop();
        ActivityController<MDSWatermarkPreferenceActivity> detailsCtl =
                Robolectric.buildActivity(MDSWatermarkPreferenceActivity.class, next).setup();
        idle();
        Activity details = detailsCtl.get();
        // The details screen holds a PreferenceFragment in android.R.id.content, so its list comes
        // from the fragment's view and not from getListView.
        PreferenceFragment fragment = (PreferenceFragment) details.getFragmentManager()
                .findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        String rows = rows(list);
        // The first four rows are switches without a summary, so they show no " / ".
        assertTrue(rows, rows.startsWith("Show user name\nShow date\nShow time\nShow weekday\n"));
        assertTrue(rows, rows.contains("\nFont colour / Brown\nName position / Top left\nTime position / Bottom right\n"));

        choose(list, "key_set_watermark_fontcolor", "Red");
        assertTrue(AndroidHost.runUntil(() -> core().getWatermarkDesc().contains(":fontcolor=Red:")));
        tap(list, "key_watermark_date");
        // With the date switched off the time pattern becomes "%{localtime\:%X %a}", time and
        // weekday only, compared with the default "%Y-%m-%d %X %a"; the "\\:" in Java source is
        // the text "\:".
        assertTrue(AndroidHost.runUntil(() -> core().getWatermarkDesc().contains("%{localtime\\:%X %a}")));
        choose(list, "key_watermark_name_pos", "Bottom left");
        assertTrue(AndroidHost.runUntil(() -> core().getWatermarkPosition() != null));
        // The name position "Bottom left" reaches the core as {2, 3}.
        assertArrayEquals(new int[] {2, 3}, core().getWatermarkPosition());
        detailsCtl.pause().stop().destroy();
        // The details screen is destroyed and the settings screen is restarted and resumed before
        // its own switch is tapped.
        settingsCtl.restart().resume();
        idle();

        // the switch on the settings screen turns the watermark off and locks its details
        tap(settings.getListView(), "key_watermark_preference");
        assertFalse(settings.findPreference("key_watermark_detail").isEnabled());
        // Switching the watermark off leaves the core with an empty description.
        assertTrue(AndroidHost.runUntil(() -> core().getWatermarkDesc().isEmpty()));
        assertTrue(rows(settings.getListView()).contains("\nAdd watermark / Video carries no watermark\n"));
    }
}
