package com.valtanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

/**
 * Plays the parts of Android that Robolectric leaves to the caller: it creates the services the
 * app starts and runs their onStartCommand (Robolectric only records startService, and records
 * bindService in the same list), lets the main looper and the app's worker threads run, and shows
 * what a screen displays. Binds made after a service exists get its own binder; Robolectric
 * answers a bind made before that (start and bind in one call) without one.
 */
public final class AndroidHost {
    private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();

    private AndroidHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates (once) and starts every service the app asked for since the last call. */
    public static void runServices() throws ClassNotFoundException {
        runServices(null);
    }

    /**
     * As runServices(), and hands each service it creates to created (before its onStartCommand),
     * e.g. to give the core a server's values before the login.
     */
    @SuppressWarnings("unchecked")
    public static void runServices(Consumer<Service> created) throws ClassNotFoundException {
        Intent intent;
        int startId = 0;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                ResolveInfo ri = app().getPackageManager().resolveService(intent, 0);
                cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
            }
            ServiceController<? extends Service> sc = services.get(cn);
            if (sc == null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
                sc = Robolectric.buildService(cls, intent).create();
                services.put(cn, sc);
                if (created != null) {
                    created.accept(sc.get());
                }
                shadowOf(app()).setComponentNameAndServiceForBindService(cn, sc.get().onBind(intent));
            }
            sc.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Lets the app run (main looper, its worker threads, new services) until done() or 5 s pass. */
    public static boolean runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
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

    /** Destroys the services created here, as the end of the process would. */
    public static void stopServices() {
        for (ServiceController<? extends Service> sc : services.values()) {
            sc.destroy();
        }
        services.clear();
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
