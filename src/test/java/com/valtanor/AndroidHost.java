package com.valtanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.httpclient.LocalHttpServer;
import com.valtanor.system.GotaCallService;
import com.valtanor.system.LoginStatusID;
import com.valtanor.system.MDSLoginTracker;
import com.valtanor.ui.MDSGuideActivity;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.valvotor.ValvotorWrapper;

/**
 * Plays the parts of Android that Robolectric leaves to the caller: it creates the services the
 * app starts and runs their onStartCommand, and destroys those it stops (Robolectric only records
 * startService and stopService, and records bindService with the starts), lets the main looper
 * and the app's worker threads run, and shows what a screen displays. Binds made after a service
 * exists get its own binder; Robolectric answers a bind made before that (start and bind in one
 * call) without one. It also starts the app as a user does (the first-run guide set to the
 * dispatch server at 127.0.0.1, or the settings it saved) up to the login, plays the messaging
 * library's events, and reads what screens, lists and toasts show.
 */
public final class AndroidHost {
    private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private AndroidHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants the permissions the manifest asks for, as Android does at install for an app that
     * targets SDK 22 (Robolectric grants none by itself).
     */
    public static void grantManifestPermissions() throws Exception {
        String[] requested = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app()).grantPermissions(requested);
    }

    private static ComponentName component(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app().getPackageManager().resolveService(intent, 0);
            cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        return cn;
    }

    /**
     * Creates (once) and starts every service the app asked for since the last call, then
     * destroys those it stopped since (a stop asked for after a start in the same pass wins).
     */
    public static void runServices() throws ClassNotFoundException {
        runServices(null);
    }

    /**
     * As runServices(), calling created.accept(service) right after a new service's onCreate and
     * before its onStartCommand (where a test sets what the far side hands out before the next
     * service uses it, e.g. the core's HTTP port before the login service logs in).
     */
    public static void runServices(Consumer<Service> created) throws ClassNotFoundException {
        Intent intent;
        while (runNextService(created)) {
            // each service may ask for more
        }
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> sc = services.remove(component(intent));
            if (sc != null) {
                sc.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean runNextService(Consumer<Service> created) throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) {
            return false;
        }
        ComponentName cn = component(intent);
        ServiceController<? extends Service> sc = services.get(cn);
        if (sc == null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
            sc = Robolectric.buildService(cls, intent).create();
            services.put(cn, sc);
            shadowOf(app()).setComponentNameAndServiceForBindService(cn, sc.get().onBind(intent));
            if (created != null) {
                created.accept(sc.get());
            }
        }
        sc.withIntent(intent).startCommand(0, ++startId);
        return true;
    }

    /**
     * Lets the app run (main looper, its worker threads, new services) until done() or 60 s pass:
     * generous, as a slow or busy machine can take many seconds where a quiet one takes less than
     * one (the first contact names of a test JVM wait for the pinyin tables, say).
     */
    public static boolean runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        do {
            idle();
            runServices();
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Runs what the main looper holds that is due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first-run guide (the launcher MDSGuideActivity) with the dispatch server 127.0.0.1:5080
     * and the messaging server 127.0.0.1 typed in, as a user does before Enter.
     */
    public static Activity guide() {
        Activity guide = Robolectric.buildActivity(MDSGuideActivity.class).setup().get();
        idle();
        ((EditText) guide.findViewById(R.id.editIP)).setText("127.0.0.1");
        ((EditText) guide.findViewById(R.id.edit_port)).setText("5080");
        ((EditText) guide.findViewById(R.id.mm_editIP)).setText("127.0.0.1");
        return guide;
    }

    /**
     * Taps the guide's Enter; the services the app asked for run before the main screen it starts
     * opens (on a device they were created at the app's start), farSide setting what the dispatch
     * server hands out on the SIP/video core as soon as it exists (none: null). The login follows.
     */
    public static ActivityController<ActivitySmsBase> enter(Activity guide, Consumer<LinphoneCore> farSide)
            throws ClassNotFoundException {
        guide.findViewById(R.id.enter_main).performClick();
        idle();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(ActivitySmsBase.class.getName(), main.getComponent().getClassName());
        startServices(farSide);
        ActivityController<ActivitySmsBase> controller = Robolectric.buildActivity(ActivitySmsBase.class, main).setup();
        idle();
        return controller;
    }

    /** As enter(guide, farSide), the core handing out the HTTP port of server (none: null). */
    public static ActivityController<ActivitySmsBase> enter(Activity guide, LocalHttpServer server)
            throws ClassNotFoundException {
        return enter(guide, httpPort(server));
    }

    /** The first run: the guide set to 127.0.0.1, Enter, the main screen; no HTTP side. */
    public static ActivityController<ActivitySmsBase> firstRun() throws ClassNotFoundException {
        return enter(guide(), (LocalHttpServer) null);
    }

    public static ActivityController<ActivitySmsBase> firstRun(LocalHttpServer server) throws ClassNotFoundException {
        return enter(guide(), server);
    }

    public static ActivityController<ActivitySmsBase> firstRun(Consumer<LinphoneCore> farSide)
            throws ClassNotFoundException {
        return enter(guide(), farSide);
    }

    /**
     * The settings a first run on the guide saved (server 127.0.0.1:5080, messaging server
     * 127.0.0.1), for a test that starts the app as it starts after its first run; commit() them.
     */
    public static SharedPreferences.Editor savedServer() {
        return PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_ip", "127.0.0.1")
                .putString("key_port", "5080").putString("key_mm_ip", "127.0.0.1").putBoolean("key_firstIn", false);
    }

    public static boolean loggedIn() {
        return MDSLoginTracker.getInstance() != null
                && MDSLoginTracker.getInstance().getCurrentLoginStatus() == LoginStatusID.MDS_LOGIN_REGISTERED;
    }

    /** Lets the app run until it is logged in to the dispatch server (asserted). */
    public static void logIn() throws Exception {
        assertTrue("logged in", runUntil(AndroidHost::loggedIn));
    }

    /**
     * Runs the services the app asked for, the core handing out the HTTP port of server from its
     * creation on (so what the login asks over HTTP, the address book say, comes from there), and
     * waits for the login.
     */
    public static void logIn(LocalHttpServer server) throws Exception {
        startServices(httpPort(server));
        logIn();
    }

    private static Consumer<LinphoneCore> httpPort(LocalHttpServer server) {
        return server == null ? null : core -> core.setHttpPort(server.port());
    }

    /** runServices(), farSide getting the SIP/video core as soon as it exists (null: nothing). */
    private static void startServices(Consumer<LinphoneCore> farSide) throws ClassNotFoundException {
        if (farSide != null && LinphoneManager.isInstanciated()) {
            farSide.accept(LinphoneManager.getLc());
        }
        runServices(service -> {
            if (farSide != null && service instanceof GotaCallService) {
                farSide.accept(LinphoneManager.getLc());
            }
        });
    }

    /**
     * Lets the app run until the contact book the login asked for is stored (stored()) and every
     * store it queued has finished: each answer of the four lists that finds them all complete
     * stores the book and reports it stored, so one login may store it more than once, and a late
     * report would reach a screen opened meanwhile as if that screen had asked for it.
     */
    public static void contactBookStored(BooleanSupplier stored) throws Exception {
        assertTrue("the contact book is stored", runUntil(stored));
        idle();
        CountDownLatch stores = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(stores::countDown);
        assertTrue(runUntil(() -> stores.getCount() == 0 && stored.getAsBoolean()));
    }

    /** The phone's notification sound (Android's part), which calls and messages that come in play. */
    public static void notificationSound(int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(),
                Uri.parse("content://settings/system/notification_sound")), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The text of the latest toast: its own, or that of its custom view's toast_text (GotaToast). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View custom = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
        return custom != null ? ((TextView) custom).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * The native messaging library reports an event (other people's messages and files, the
     * outcome of a send), and the library's own thread handles it until that thread is idle: it
     * stores a message first and then tells the screens, so a test that only waited for the stored
     * message would go on before the screens heard of it (and a screen opened meanwhile would
     * hear of it late).
     */
    public static void messagingEvent(String err, String from, String local, String chatType, String type,
            String text, String fileId, String sendFileName, String saveFileName, String msgId) {
        ValvotorWrapper.postEventFromNative(err, from, local, chatType, type, text, fileId, "",
                sendFileName, saveFileName, "0", "0", msgId);
        Handler library = ReflectionHelpers.getStaticField(ValvotorWrapper.class, "mHandler");
        shadowOf(library.getLooper()).idle();
    }

    /** Destroys the services created here, as the end of the process would. */
    public static void stopServices() {
        for (ServiceController<? extends Service> sc : services.values()) {
            sc.destroy();
        }
        services.clear();
        startId = 0;
    }

    private static void forceLayout(View v) {
        v.forceLayout();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                forceLayout(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The texts a screen shows (title bar included), one line per visible text view. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : textViews(a.getWindow().getDecorView())) {
            sb.append("  ").append(t.getClass().getSimpleName()).append(": ").append(t.getText()).append('\n');
        }
        return sb.toString();
    }

    /** The visible text views with a text in and under v, in drawing order. */
    public static List<TextView> textViews(View v) {
        List<TextView> found = new ArrayList<>();
        collect(v, found);
        return found;
    }

    private static void collect(View v, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            found.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /** The visible texts in and under v (a list row, say), joined by separator. */
    public static String texts(View v, String separator) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : textViews(v)) {
            sb.append(sb.length() == 0 ? "" : separator).append(t.getText());
        }
        return sb.toString();
    }

    /** What each row of a list's adapter shows (texts(row, separator)). */
    public static List<String> rows(ListView list, String separator) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list), separator));
        }
        return rows;
    }

    /** Lays the window out at the screen's size, as the window would before touches reach it. */
    public static void layout(Activity a) {
        idle();
        View root = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** A finger drags down (or up) across v from fromY to toY (v's coordinates). */
    public static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        idle();
    }

    /** Draws the window into target/start/<name>.png and returns the file. */
    public static File screenshot(Activity a, String name) throws Exception {
        idle();
        View root = a.getWindow().getDecorView();
        int w = root.getWidth();
        int h = root.getHeight();
        if (w == 0 || h == 0) { // not laid out by the window yet: the screen size
            w = a.getResources().getDisplayMetrics().widthPixels;
            h = a.getResources().getDisplayMetrics().heightPixels;
        }
        // two layout passes as the window makes them, each followed by the global-layout call
        // (the tab bars place their tabs from the size they learn there)
        for (int pass = 0; pass < 2; pass++) {
            forceLayout(root);
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            root.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("basedir", "."), "target/start/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
