/*
 * Plays the update check against a LocalHttpServer on a free port, which AndroidHost.firstRun
 * gives to the app as the login server. The server has two routes: the version-compare path and
 * the package download. Before each test, external storage is mounted with registered free space
 * and the app logs in. The check starts either from the settings' version row or on its own two
 * seconds after the login. The answer field chooses the server's reply, and the tests follow the
 * ProgressDialog, the toasts and the AlertDialog that offers the install. The test then ends with
 * a teardown that releases a held request and closes the screens, services and server.
 */
package com.valtanor.system.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.httpclient.LocalHttpServer;
import com.valtanor.system.GotaCallManager;
import com.valtanor.ui.MDSSettingPreferenceActivity;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * "Check for a new version" (the settings' version row; GotaCallManager's check after the login):
 * the terminal asks the OTA server the core gave at the login (played on 127.0.0.1), downloads a
 * newer package to the storage and offers to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The bytes the download route serves; the file the app writes must equal them.
     */
    private static final byte[] PACKAGE = "MDS 2.0 package".getBytes(StandardCharsets.UTF_8);
    /**
     * status "true" means a newer version exists. The url is served under /download/ (the second
     * route), and isforce "false" must end up as the preference isforce = false.
     */
    private static final String NEW_VERSION = "{\"status\":\"true\",\"url\":\"MDS/2.0.apk\",\"isforce\":\"false\"}";

    private LocalHttpServer server;
    /**
     * volatile, so a value the test sets is seen by the route handler the next time it answers.
     */
    private volatile String answer = NEW_VERSION; // null: the server keeps the check unanswered
    /**
     * Counted down in end(), so a route still holding an unanswered check returns instead of
     * waiting out its 20 seconds.
     */
    private final CountDownLatch serverDone = new CountDownLatch(1);
    private ActivityController<ActivitySmsBase> mainController;
    private Activity main;
    private ActivityController<MDSSettingPreferenceActivity> settingsController;
    private Activity settings;
    private File apk;

    @Before
    public void logIn() throws Exception {
        // a device with its storage mounted and room for the package
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // Robolectric reports no free space for a path unless stats are registered. Here the
        // storage gets 1000 blocks in total, 1000 free and 1000 available, so the download has
        // room.
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000);
        apk = new File(storage, "myMDS/MDS.apk");

        // Port 0 lets the system pick a free port, which firstRun then passes to the app.
        server = new LocalHttpServer(0);
        server.route(checkPath(), (r, ex) -> {
            String a = answer;
            // When answer is null, the reply is held until end() releases it or 20 s pass, well
            // past the app's 5 s limit. It then sends a "no new version" body that the app no
            // longer waits for.
            if (a == null) {
                try {
                    serverDone.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                a = "{\"status\":\"false\"}";
            }
            LocalHttpServer.send(ex, 200, a);
        });
        server.route("/download/MDS/2.0.apk", (r, ex) -> {
            // The length is declared up front, so the app reads exactly the package's bytes.
            ex.sendResponseHeaders(200, PACKAGE.length);
            ex.getResponseBody().write(PACKAGE);
        });

        // the core hands out this server's HTTP port with the login; the OTA server is there
        mainController = AndroidHost.firstRun(server);
        main = mainController.get();
        AndroidHost.logIn();
    }

    @After
    public void end() {
        serverDone.countDown();
        if (settingsController != null && !settings.isDestroyed()) {
            closeSettings();
        }
        if (!mainController.get().isDestroyed()) {
            mainController.pause().stop().destroy();
        }
        AndroidHost.stopServices();
        server.stop();
    }

    /** /ota/verCompare/{country}/{model}/{version}/{IMSI} as the terminal fills it in. */
    private static String checkPath() {
        Context app = AndroidHost.app();
        // The path must match byte for byte what the app requests: the locale's country, the model
        // with spaces removed, the app version, and key_IMSI or the same default the app falls
        // back to.
        return "/ota/verCompare/" + app.getResources().getConfiguration().locale.getCountry() + "/"
                + Build.MODEL.replace(" ", "") + "/" + PubFunction.getVersionString(app) + "/"
                + PreferenceManager.getDefaultSharedPreferences(app).getString("key_IMSI", "46001710065");
    }

    /** The settings screen over the main screen (the intent FragmentThreadsList.startSettings builds). */
    private void openSettings() {
        // The main screen is paused and stopped, as it would be when another activity covers it.
        mainController.pause().stop();
        settingsController = Robolectric.buildActivity(MDSSettingPreferenceActivity.class,
                new Intent().setClass(main, MDSSettingPreferenceActivity.class)).setup();
        settings = settingsController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the version row ("check for a new version"). */
    private void clickVersionEntry() {
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The preference list can hold entries other than Preferences, so the row is found by its
        // key. It is clicked through performItemClick, the path a tap on the list takes.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && "key_version".equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no version row");
    }

    /** Back from the settings to the main screen. */
    private void closeSettings() {
        // The settings screen is finished and taken down before the main screen restarts and
        // resumes, the order of going back.
        settings.finish();
        settingsController.pause().stop().destroy();
        mainController.restart().resume();
    }

    /** What the system reports as the task on top: the app's settings screen. */
    private static void appOnTop() {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(AndroidHost.app(), MDSSettingPreferenceActivity.class);
        // Sets the running tasks so the app's settings screen is on top. Every test that expects
        // the install offer calls this first.
        shadowOf((ActivityManager) AndroidHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog offer() {
        Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog is itself an AlertDialog, so it is excluded to keep the waiting dialog
        // from counting as the offer. A dismissed dialog also gives null.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    @Test
    public void aNewVersionIsDownloadedAndOfferedForInstall() throws Exception {
        appOnTop();
        openSettings();
        clickVersionEntry();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
        assertEquals(main.getString(R.string.checking_new_version), message(waiting));

        assertTrue(AndroidHost.runUntil(() -> main.getString(R.string.downloading_version)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(waiting.isShowing());
        // The check carries app=MDS as its query. Only one request has reached the path so far.
        assertEquals("app=MDS", server.requestsTo(checkPath()).get(0).query);

        assertTrue(AndroidHost.runUntil(() -> offer() != null));
        assertEquals(main.getString(R.string.update_content), message(offer()));
        assertArrayEquals(PACKAGE, Files.readAllBytes(apk.toPath()));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("isforce", true));
        // "Not now" only dismisses the offer; the downloaded file stays for the second check.
        offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // not now
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(offer());

        // Android's package parser reads the file as version 2.0, signed with the app's key
        // (Robolectric parses no package files, so the host says what Android would)
        PackageManager pm = main.getPackageManager();
        // Robolectric parses no package files, so both the installed app and the downloaded
        // archive are given the same signature and the archive the version 2.0. That is the case
        // the app accepts.
        Signature key = new Signature("0a0b0c0d");
        shadowOf(pm).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[] {key};
        PackageInfo update = new PackageInfo();
        update.packageName = main.getPackageName();
        update.versionName = "2.0";
        update.signatures = new Signature[] {key};
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), update);

        // checked again: the package is ready, so the install is offered without asking the server
        clickVersionEntry();
        assertTrue(AndroidHost.runUntil(() -> offer() != null));
        assertEquals(main.getString(R.string.isupdate_content), message(offer()));
        // Still one request: the second check found the ready package and offered it without
        // asking the server.
        assertEquals(1, server.requestsTo(checkPath()).size());
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The installer is started from the settings screen, the one in use, as ACTION_VIEW on the
        // package file with the package-archive MIME type.
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the terminal logs out before the installer replaces it
        assertTrue(AndroidHost.runUntil(() -> !GotaCallManager.getInstance().isRegistered()));
    }

    @Test
    public void aPackageNotSignedLikeTheAppIsRefused() throws Exception {
        appOnTop();
        openSettings();
        clickVersionEntry();
        assertTrue(AndroidHost.runUntil(() -> offer() != null));

        // A signature unlike the app's (which Robolectric leaves unset here). The app must refuse
        // the package, delete the file, start no installer and stay registered.
        PackageInfo update = new PackageInfo();
        update.versionName = "2.0";
        update.signatures = new Signature[] {new Signature("0e0f")};
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(apk.getPath(), update);
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.package_unavailbale), ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        // Drains every activity the settings screen started and checks that none of them is the
        // installer.
        for (Intent started; (started = shadowOf(settings).getNextStartedActivity()) != null; ) {
            assertFalse("no installer", Intent.ACTION_VIEW.equals(started.getAction()));
        }
        assertTrue(GotaCallManager.getInstance().isRegistered());
    }

    @Test
    public void theCheckSaysWhenThereIsNoNewVersionOrNoAnswer() throws Exception {
        openSettings();
        // No appOnTop here: this test looks only for toasts, not for an offer.
        answer = "{\"status\":\"false\"}";
        clickVersionEntry();
        assertTrue(AndroidHost.runUntil(() -> main.getString(R.string.latest_version)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(apk.exists());

        // no answer within 5 s: the check gives up with its message
        answer = null;
        clickVersionEntry();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // idleFor moves the looper's clock forward 5 s, so the app's timeout fires while the
        // server still holds the request. It shows latest_version_not_found and closes the waiting
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(main.getString(R.string.latest_version_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(waiting.isShowing());

        // the settings closed before the time is up: the check is dropped with them
        ShadowToast.reset();
        clickVersionEntry();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing the settings 1 s into the check, then letting 5 s pass, must produce no toast:
        // the pending timeout goes with the screen.
        closeSettings();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPackageDownloadedAfterTheLoginIsOfferedOnTheScreenInUseAfterTheMainScreenClosedOnce()
            throws Exception {
        // the main screen is closed once and opened again; the user is on the settings
        mainController.pause().stop().destroy();
        mainController = Robolectric.buildActivity(ActivitySmsBase.class,
                new Intent(AndroidHost.app(), ActivitySmsBase.class)).setup();
        main = mainController.get();
        appOnTop();
        openSettings();

        // two seconds after the login the terminal asks the OTA server by itself and downloads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AndroidHost.runUntil(() -> offer() != null));
        assertEquals(main.getString(R.string.update_content), message(offer()));
        assertArrayEquals(PACKAGE, Files.readAllBytes(apk.toPath()));
    }
}
