package com.valtanor.start;

import com.valtanor.AndroidHost;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import com.valtanor.R;
import com.valtanor.system.LoginStatusID;
import com.valtanor.system.MDSLoginTracker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start under Robolectric (README, "Run"): the Application has started the system; the
 * launcher activity named by the manifest opens (the first-run guide), the dispatch server is set
 * to 127.0.0.1 there and Enter opens the main screen. Then the services the app asked for run as
 * on a device (GotaCallService and what it starts), so the first login already goes to
 * 127.0.0.1. Reports what the two screens show in target/start/start.txt (and on stdout) and
 * draws them into target/start/guide.png and target/start/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    private final StringBuilder report = new StringBuilder();

    @After
    public void end() throws Exception {
        AndroidHost.stopServices();
        // Written in @After, so the report is printed and saved even when the test fails part way.
        System.out.print(report);
        // basedir is the module directory under Maven. Outside Maven the path is taken from the
        // working directory.
        Files.write(Paths.get(System.getProperty("basedir", "."), "target/start/start.txt"),
                report.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void launch() throws Exception {
        Activity guide = open(launcherIntent());
        show(guide, "guide");

        ((EditText) guide.findViewById(R.id.editIP)).setText("127.0.0.1");
        ((EditText) guide.findViewById(R.id.edit_port)).setText("5080");
        ((EditText) guide.findViewById(R.id.mm_editIP)).setText("127.0.0.1");
        guide.findViewById(R.id.enter_main).performClick();

        // The intent Enter started. If the guide started nothing, open fails on its null
        // component.
        Activity main = open(shadowOf(guide).getNextStartedActivity());
        // The result is not asserted: the report records whichever login status was reached.
        AndroidHost.runUntil(AndroidHost::loggedIn);
        report.append("== login: ").append(LoginStatusID.getLoginStatusNameForID(
                MDSLoginTracker.getInstance().getCurrentLoginStatus())).append('\n');
        for (Notification n : shadowOf((NotificationManager) AndroidHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            report.append("== status bar: ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        show(main, "main");
    }

    /**
     * MAIN/LAUNCHER of the manifest: the first one declared (the GH650 guide is the second).
     */
    private Intent launcherIntent() throws Exception {
        PackageManager pm = AndroidHost.app().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AndroidHost.app().getPackageName());
        List<String> launchers = new ArrayList<>();
        // The resolver's order need not follow the manifest. The loop below walks the declared
        // activities to take the first one declared.
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            launchers.add(ri.activityInfo.name);
        }
        for (ActivityInfo ai : pm.getPackageInfo(main.getPackage(), PackageManager.GET_ACTIVITIES).activities) {
            if (launchers.contains(ai.name)) {
                report.append("== launchers in the manifest: ").append(launchers)
                        .append("; starting ").append(ai.name).append('\n');
                // NEW_TASK, as a launcher starts an activity.
                return new Intent(main).setClassName(main.getPackage(), ai.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        // setup runs the lifecycle up to resumed. The idle that follows runs what the activity
        // posted to the main looper.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private void show(Activity a, String name) throws Exception {
        report.append("== ").append(a.getClass().getName()).append(" shows:\n").append(AndroidHost.screen(a))
                .append("   screenshot: ").append(AndroidHost.screenshot(a, name)).append('\n');
    }
}
