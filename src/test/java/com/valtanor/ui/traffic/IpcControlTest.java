/*
 * cameraCall() answers the PTZ query with ptz 1, pulls the camera, replies to the late join and
 * lets the camera ring in. It then waits for the connection and for one query naming the camera.
 * The test opens the control pad and uses command() to read back each message the terminal sent to
 * the server peer: a move command on press and a stop on release, for the pad and for zoom in.
 */
package com.valtanor.ui.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.LocalHttpServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.RobolectricTestRunner;

/**
 * The video of a pan/tilt/zoom camera: the server says it has PTZ (queryInfo), the call
 * screen offers the control, and the direction pad and zoom buttons send the camera's commands to
 * the server while held, a stop when let go.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcControlTest {
    private static final String INFO = "/mdcs/queryAddrBookController/queryInfo";
    private CallHost host;

    @Before
    public void start() throws Exception {
        host = CallHost.start();
    }

    @After
    public void end() {
        host.stop();
    }

    /** Pulls the camera's video: it calls in and the call is taken at once. */
    private MDSVideoTrafficActivity cameraCall() throws Exception {
        // The reply marks the camera as having PTZ, and the control button checked in the test
        // depends on it.
        host.http.route(INFO, (r, ex) -> LocalHttpServer.send(ex, 200, "{\"obj\":{\"data\":[{\"ptz\":\"1\"}]}}"));
        CallHost.dial("46000000050", 2, "Gate cam", 5);
        // Waits for the terminal's first message before giving the server's late-join reply. That
        // message is number 0, so the PTZ commands start at index 1.
        assertTrue(AndroidHost.runUntil(() -> !host.lc.getSentMessages().isEmpty()));
        host.lc.serverLateJoinReply("1");
        LinphoneCall call = host.ring("46000000050", "Gate cam", "900", 2, 2, 5);
        MDSVideoTrafficActivity screen = CallHost.callScreen();
        assertTrue(AndroidHost.runUntil(() -> call.getState() == LinphoneCall.State.Connected
                && host.http.requestsTo(INFO).size() == 1));
        Map<String, String> asked = host.http.requestsTo(INFO).get(0).form();
        // The query names the camera by user type 5 and its uid.
        assertEquals("5 46000000050", asked.get("utype") + " " + asked.get("uid"));
        screen.findViewById(R.id.dms_video_call_view).performClick(); // shows the buttons
        return screen;
    }

    /**
     * Down time and event time are both now, and the meta state is 0. The event is recycled once
     * it has been dispatched.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The n-th command sent to the server, from its control type on. */
    private String command(int n) throws Exception {
        assertTrue(AndroidHost.runUntil(() -> host.lc.getSentMessages().size() > n));
        List<String> sent = host.sent();
        String m = sent.get(n);
        assertTrue(m, m.startsWith("server "));
        return m.substring(m.indexOf("<DEVICEID>"), m.indexOf("<FOCUS>"));
    }

    @Test
    public void aPtzCameraIsSteeredFromThePadWhileItIsHeld() throws Exception {
        MDSVideoTrafficActivity screen = cameraCall();
        assertTrue(AndroidHost.runUntil(() -> CallHost.visible(screen, R.id.video_touchui_control)));
        assertFalse("a camera has no mic to switch", CallHost.visible(screen, R.id.video_mic_switch));
        screen.findViewById(R.id.video_touchui_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CallHost.visible(screen, R.id.rcv_view));
        assertFalse(CallHost.visible(screen, R.id.dms_video_call_touch));
        assertFalse(CallHost.visible(screen, R.id.dms_video_call_card));

        RoundMenuView pad = screen.findViewById(R.id.rcv_view);
        float c = pad.getWidth() / 2f;
        // c is half the pad's width, so (c, c/5) lies on the centre line near the top edge.
        touch(pad, MotionEvent.ACTION_DOWN, c, c / 5); // the top of the pad: tilt up
        touch(pad, MotionEvent.ACTION_UP, c, c / 5);
        // The press gives CONTROL_TYPE 1 with TTYPE 0 at speed 128 and empty pan and zoom fields.
        // The release then gives CONTROL_TYPE 0.
        assertEquals("<DEVICEID>46000000050</DEVICEID><CONTROL_TYPE>1</CONTROL_TYPE><INFO><TILT><TTYPE>0</TTYPE>"
                + "<SPEED>128</SPEED></TILT><PAN><PTYPE></PTYPE><SPEED></SPEED></PAN><ZOOM><ZTYPE></ZTYPE>"
                + "<MULTIPLE></MULTIPLE></ZOOM>", command(1));
        assertTrue(command(2), command(2).startsWith("<DEVICEID>46000000050</DEVICEID><CONTROL_TYPE>0</CONTROL_TYPE>"));

        View zoomIn = screen.findViewById(R.id.ipc_zoom_in);
        touch(zoomIn, MotionEvent.ACTION_DOWN, 5, 5);
        touch(zoomIn, MotionEvent.ACTION_UP, 5, 5);
        // Zoom in is CONTROL_TYPE 4 with ZTYPE 1 and MULTIPLE 7, again followed by a stop.
        assertTrue(command(3), command(3).startsWith("<DEVICEID>46000000050</DEVICEID><CONTROL_TYPE>4</CONTROL_TYPE>")
                && command(3).contains("<ZOOM><ZTYPE>1</ZTYPE><MULTIPLE>7</MULTIPLE></ZOOM>"));
        assertTrue(command(4), command(4).contains("<CONTROL_TYPE>0</CONTROL_TYPE>"));

        screen.findViewById(R.id.dms_video_control_view).performClick(); // back to the call's buttons
        assertFalse(CallHost.visible(screen, R.id.rcv_view));
        assertTrue(CallHost.visible(screen, R.id.dms_video_call_touch));
    }
}
