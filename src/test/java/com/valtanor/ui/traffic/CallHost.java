package com.valtanor.ui.traffic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.valtanor.AndroidHost;
import com.valtanor.httpclient.DispatchServer;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

/**
 * The started app as the call tests need it: logged in to the dispatch server on 127.0.0.1 (the
 * core stand-in), its HTTP side answered by a local server, and the ways the program opens and
 * shows a call.
 */
final class CallHost {
    final DispatchServer http;
    final LinphoneCore lc;

    private CallHost(DispatchServer http) {
        this.http = http;
        // Read only after start() has logged in, so this is the core the logged-in app holds.
        this.lc = LinphoneManager.getLc();
    }

    /**
     * Starts the app with the dispatch server at 127.0.0.1 (contacts can take calls) and waits
     * until it is logged in.
     */
    static CallHost start() throws Exception {
        AndroidHost.grantManifestPermissions();
        // the phone's notification sound, which a call that comes in plays
        AndroidHost.notificationSound(100);
        // Committed before logIn, so the saved server is in place when the login runs.
        AndroidHost.savedServer().commit();
        DispatchServer http = new DispatchServer();
        AndroidHost.logIn(http);
        return new CallHost(http);
    }

    /** The phone's cameras (Android's part): the back one 0 and the front one 1. */
    static void twoCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Ids 0 and 1 are what the tests compare getVideoDevice() against: 0 is the back camera, 1
        // the front.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** As start(), with auto accept off: a call that comes in rings until it is answered here. */
    static CallHost startAnsweringByHand() throws Exception {
        // commit() writes at once and runs before start(), so the app reads auto accept as off
        // from the beginning.
        PreferenceManager.getDefaultSharedPreferences(AndroidHost.app()).edit()
                .putBoolean("key_auto_accept", false).commit();
        return start();
    }

    void stop() {
        http.stop();
        AndroidHost.stopServices();
    }

    /** The call intent the other screens send (MDSOutgoingCallBroadcaster): push 1, pull 2. */
    static void dial(String uid, int callAttr, String name, int userType) {
        // The uid goes in the scheme-specific part of an "lte" URI, e.g. lte:46000000042, where
        // getNumberFromIntent reads it.
        Intent call = new Intent(MDSOutgoingCallBroadcaster.ACTION_LTE_CALL_PRIVILEGED, Uri.fromParts("lte", uid, null))
                .putExtra("lte call attr", callAttr).putExtra("lte call name", name)
                .putExtra("lte use type", userType);
        // setup() takes the activity through create, start and resume, so the broadcaster has
        // handled the intent before this returns.
        Robolectric.buildActivity(MDSOutgoingCallBroadcaster.class, call).setup();
    }

    /** A remote party calls in; audio and video types are the terminal's (2: it receives). */
    LinphoneCall ring(String uid, String name, String number, int audio, int video, int callerType) {
        LinphoneCallParams p = lc.createDefaultCallParameters();
        p.setMediaType(audio, video);
        p.setUserType(callerType, 1);
        return lc.remoteIncomingCall(uid, name, number, p);
    }

    /** The one call the core holds. */
    LinphoneCall call() throws Exception {
        AndroidHost.runUntil(() -> lc.getCalls().size() == 1);
        return lc.getCalls().get(0);
    }

    /** The texts of the messages the terminal sent, oldest first. */
    List<String> sent() {
        List<String> texts = new ArrayList<>();
        for (LinphoneChatMessage m : lc.getSentMessages()) {
            // Each entry is the peer's user name and then the text, e.g. "46000000042
            // ptxaudioswitch;flag=0;".
            texts.add(m.getPeerAddress().getUserName() + " " + m.getMessage());
        }
        return texts;
    }

    /** Waits for the app to open the call screen and opens it as Android would. */
    static MDSVideoTrafficActivity callScreen() throws Exception {
        // A one-slot array, so the lambda can set the intent it finds.
        Intent[] started = new Intent[1];
        if (!AndroidHost.runUntil(() -> {
            Intent i;
            // Each pass drains every started activity and drops the others; if the call screen was
            // started twice, the last intent wins.
            while ((i = shadowOf(AndroidHost.app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null
                        && MDSVideoTrafficActivity.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        })) {
            throw new AssertionError("the call screen did not open");
        }
        // Built from that same intent, as Android would start it.
        return Robolectric.buildActivity(MDSVideoTrafficActivity.class, started[0]).setup().get();
    }

    /**
     * True only if the view and every View above it are VISIBLE. An id that is not in the layout
     * counts as visible.
     */
    static boolean visible(MDSVideoTrafficActivity screen, int id) {
        View v = screen.findViewById(id);
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** The call records the messages list keeps: number, body (duration), body type, status. */
    static List<String> records() {
        List<String> rows = new ArrayList<>();
        // Ordered by _id, so rows come oldest first. The try block closes the cursor.
        try (Cursor c = AndroidHost.app().getContentResolver().query(Uri.parse("content://zxts.gotasms/sms"),
                new String[] {"number", "body", "body_type", "status"}, null, null, "_id")) {
            while (c.moveToNext()) {
                // A row reads e.g. "46000000043 1 7 8".
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3));
            }
        }
        return rows;
    }
}
