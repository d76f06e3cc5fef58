package com.valtanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.valvotor.ValvotorWrapper;

/**
 * Plays the parts of Android that Robolectric leaves to the caller: it creates the services the
 * app starts and runs their onStartCommand, and destroys those it stops (Robolectric only records
 * startService and stopService, and records bindService with the starts), lets the main looper
 * and the app's worker threads run, and shows what a screen displays. Binds made after a service
 * exists get its own binder; Robolectric answers a bind made before that (start and bind in one
 * call) without one.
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

    /**
     * Creates (once) and starts the oldest service request not yet run; false when none waits.
     * Lets a test act between two services (as the far side once the core exists, say).
     */
    public static boolean runNextService() throws ClassNotFoundException {
        return runNextService(null);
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
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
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
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(v.getClass().getSimpleName()).append(": ")
                    .append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Draws the window into target/start/<name>.png and returns the file. */
    public static File screenshot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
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
