/*
 * Drives the push path through the CallHost harness. A dial with second argument 1 opens the call
 * screen and asks the dispatch server over HTTP for the contact's capability. When that is
 * allowed, it places a send-only video call that rings until the far end answers. The tests check
 * the screen text and orientation before and after connecting, and the capability answers that
 * stop a push. They also check that a second call and any call while unregistered are refused, and
 * how a camera failure ends the call. Each test starts and stops its own host.
 */
package com.valtanor.ui.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.httpclient.LocalHttpServer;
import com.valtanor.system.GotaCallService;
import com.valtanor.system.MDSCallTracker;
import com.valtanor.ui.MDSApplication;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A video push to a contact, from the call intent to the connected call screen. */
@RunWith(RobolectricTestRunner.class)
public class PushCallTest {
    private CallHost host;

    @Before
    public void start() throws Exception {
        host = CallHost.start();
    }

    @After
    public void end() {
        host.stop();
    }

    @Test
    public void pushToAContactWaitsForTheAnswerThenShowsTheConnectedCall() throws Exception {
        // The arguments are the uid, 1 for a push, the contact name and user type 1 for a person.
        CallHost.dial("46000000042", 1, "Ann", 1);

        MDSVideoTrafficActivity screen = CallHost.callScreen();
        // While ringing, the screen shows only the name, the Push video label and an End button,
        // in portrait.
        assertEquals("  TextView: Ann\n  TextView: Push video\n  Button: End\n", AndroidHost.screen(screen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // The capability request is a form carrying the target uid as toUid and the user type as
        // type.
        Map<String, String> asked = host.http.requestsTo(DispatchServer.CAPABILITY).get(0).form();
        assertEquals("46000000042", asked.get("toUid"));
        assertEquals("1", asked.get("type"));
        LinphoneCall call = host.call();
        assertEquals("46000000042", call.getRemoteAddress().getUserName());
        // The call stays OutgoingRinging until remoteAnswer below.
        assertEquals(LinphoneCall.State.OutgoingRinging, call.getState());
        LinphoneCallParams offer = call.getCurrentParamsCopy();
        assertTrue(offer.getVideoEnabled());
        // Per the assertion message, 1 for both audio and video means send only, the reverse of a
        // pull's 2 2.
        assertEquals("audio and video sent only", "1 1", offer.getMediaType(false) + " " + offer.getMediaType(true));

        host.lc.remoteAnswer(call);
        assertTrue(AndroidHost.runUntil(() -> MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()));
        // Idling the main looper for 2 s of looper time moves the call timer to 00:02. The third
        // line is the transfer rate, 0B/S with no traffic.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AndroidHost.screen(screen),
                AndroidHost.screen(screen).startsWith("  TextView: Ann\n  TextView: 00:02\n  TextView: 0B/S\n"));
        // The screen turns to landscape once the call connects.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // both video views are handed to the core; off GH65X the rendering (GL) view shows the video
        assertNotNull(screen.findViewById(R.id.view_surfaceview_localvideo));
        assertTrue(CallHost.visible(screen, R.id.view_GL2JNIView_remotevideo));
        assertFalse(CallHost.visible(screen, R.id.view_for_image));
        // The remote view spans the full screen width the application reports through
        // getScreenDesity.
        assertEquals(MDSApplication.getInstance().getScreenDesity().x,
                screen.findViewById(R.id.view_GL2JNIView_remotevideo).getLayoutParams().width);
    }

    @Test
    public void pushStartsOnlyWhenTheServerSaysTheContactCanTakeIt() throws Exception {
        // There are three capability outcomes. callOut false and obj null both refuse the push
        // with one toast, and an HTTP error gives another.
        String[][] answers = {
                {"{\"obj\":{\"data\":{\"callIn\":true,\"callOut\":false}}}", "The contact cannot take this call"},
                {"{\"obj\":null}", "The contact cannot take this call"},
                {null, "Capability request failed"}};
        for (String[] a : answers) {
            // Each round reroutes the capability endpoint. A null answer becomes status 500 with
            // an empty body, and the others become status 200 with the JSON.
            host.http.route(DispatchServer.CAPABILITY, (r, ex) -> LocalHttpServer.send(ex, a[0] == null ? 500 : 200,
                    a[0] == null ? "" : a[0]));
            // Counting first shows that each dial sends exactly one new capability request.
            int asked = host.http.requestsTo(DispatchServer.CAPABILITY).size();
            CallHost.dial("46000000042", 1, "Ann", 1);
            assertTrue(AndroidHost.runUntil(() -> a[1].equals(AndroidHost.toast())));
            assertEquals(asked + 1, host.http.requestsTo(DispatchServer.CAPABILITY).size());
            // Message 1005 on the call service's work handler is the no-answer timeout, and a
            // refused push must leave it no longer pending.
            assertFalse("the 4 s no-answer timeout is cancelled",
                    GotaCallService.getInstance().getWorkHandler().hasMessages(1005));
            assertTrue(host.lc.getCalls().isEmpty());
            assertNull(MDSVideoCallStatusManager.getInstance().getActiveStatus());
            ShadowToast.reset();
        }
    }

    @Test
    public void noSecondCallStartsAndNoneWhileNotRegistered() throws Exception {
        // With one push on screen, a second dial is refused with a toast and the core still holds
        // one call.
        CallHost.dial("46000000042", 1, "Ann", 1);
        CallHost.callScreen();
        CallHost.dial("46000000043", 1, "Bob", 1);
        assertTrue(AndroidHost.runUntil(() -> "A video call is already on".equals(AndroidHost.toast())));
        assertEquals(1, host.lc.getCalls().size());

        // The server refusing registration with reason ptxkickoff ends the call that was up.
        host.lc.serverRefuseRegistration("ptxkickoff");
        assertTrue("the call ends with the registration",
                AndroidHost.runUntil(() -> host.lc.getCalls().isEmpty()));
        // After that, dialling is refused before any call is placed.
        CallHost.dial("46000000043", 1, "Bob", 1);
        assertTrue(AndroidHost.runUntil(() -> "Not registered with the dispatch server".equals(AndroidHost.toast())));
        assertTrue(host.lc.getCalls().isEmpty());
    }

    @Test
    public void aPushWhoseCameraDoesNotOpenEndsWithThatMessage() throws Exception {
        CallHost.dial("46000000042", 1, "Ann", 1);
        MDSVideoTrafficActivity screen = CallHost.callScreen();

        // The core failing the call with reason Open camera fail. closes the screen, shows the
        // camera toast and clears the tracker's video call.
        host.lc.remoteCallFailed(host.call(), "Open camera fail.");
        assertTrue(AndroidHost.runUntil(screen::isFinishing));
        assertEquals("Cannot open the camera", AndroidHost.toast());
        assertNull(MDSCallTracker.getInstance().getVideoCall());
    }
}
