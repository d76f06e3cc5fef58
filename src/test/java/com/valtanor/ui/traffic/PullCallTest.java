/*
 * Drives the pull path through the CallHost harness: a dial whose second argument is 2 sends a
 * late-join text request, and the test then plays the server's reply. For a person, latejoin 0
 * makes the app place a receive-only video call. For a camera, latejoin 1 is followed by an
 * incoming call that connects without the test answering. Dispatchers and groups are refused with
 * a toast, and each refusal state of the request maps to a toast. Every test starts and stops its
 * own host, and loops clear the toast between rounds.
 */
package com.valtanor.ui.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.DispatchServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Pulling video (late join). The terminal asks the server with "ptxlatejoin;"; the server
 * answers latejoin=0 (the terminal calls for the video) or latejoin=1 (the source calls in and the
 * call is taken at once), or refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PullCallTest {
    private CallHost host;

    @Before
    public void start() throws Exception {
        // Each test gets a host started in its by-hand answering mode, and the after hook stops it
        // so the next test starts without it.
        host = CallHost.startAnsweringByHand();
    }

    @After
    public void end() {
        host.stop();
    }

    /** Dials a pull and waits for the late-join request the server gets. */
    private void pull(String uid, String name, int userType) throws Exception {
        // Counting first lets the check find the new request at index before, even when earlier
        // rounds of a loop have already sent messages.
        int before = host.lc.getSentMessages().size();
        // The second argument 2 selects a pull; the push tests dial with 1.
        CallHost.dial(uid, 2, name, userType);
        assertTrue(AndroidHost.runUntil(() -> host.lc.getSentMessages().size() == before + 1));
        // The request body is the uid, a space and ptxlatejoin; with nothing else.
        assertEquals(uid + " ptxlatejoin;", host.sent().get(before));
    }

    @Test
    public void pullFromAPersonJoinsLateThenCallsForTheVideo() throws Exception {
        pull("46000000042", "Ann", 1);
        // A person (user type 1) is asked for its capability once, and no call exists until the
        // server replies.
        assertEquals(1, host.http.requestsTo(DispatchServer.CAPABILITY).size());
        assertTrue(host.lc.getCalls().isEmpty());

        // latejoin=0: the terminal itself places the call for the video.
        host.lc.serverLateJoinReply("0");
        MDSVideoTrafficActivity screen = CallHost.callScreen();
        assertEquals("  TextView: Ann\n  TextView: Pull video\n  Button: End\n", AndroidHost.screen(screen));
        LinphoneCall call = host.call();
        LinphoneCallParams offer = call.getCurrentParamsCopy();
        // Per the assertion message, 2 for both audio and video means receive only, the reverse of
        // the 1 1 a push offers.
        assertEquals("audio and video received only", "2 2", offer.getMediaType(false) + " " + offer.getMediaType(true));

        // Once the far end answers, the status turns connecting-active and the screen swaps the
        // Pull video label for the timer at 00:00.
        host.lc.remoteAnswer(call);
        assertTrue(AndroidHost.runUntil(() -> MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()));
        assertTrue(AndroidHost.screen(screen), AndroidHost.screen(screen).startsWith("  TextView: Ann\n  TextView: 00:00\n"));
        assertTrue("the pulled video shows", CallHost.visible(screen, R.id.view_GL2JNIView_remotevideo));
    }

    @Test
    public void pullFromACameraArrivesAsACallTakenAtOnce() throws Exception {
        pull("46000000050", "Gate cam", 5);
        // Unlike a person, a camera (user type 5) gets no capability request.
        assertTrue("a camera is not asked for its capability", host.http.requestsTo(DispatchServer.CAPABILITY).isEmpty());

        // latejoin=1: the app places no call and waits for the source to call in, played here by
        // ring with the same uid and name, media 2 2 and user type 5.
        host.lc.serverLateJoinReply("1");
        LinphoneCall call = host.ring("46000000050", "Gate cam", "900", 2, 2, 5);
        MDSVideoTrafficActivity screen = CallHost.callScreen();
        // The call reaches Connected without the test answering it, so the app takes it itself.
        assertTrue(AndroidHost.runUntil(() -> call.getState() == LinphoneCall.State.Connected));
        assertTrue(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus());
        assertTrue(AndroidHost.screen(screen), AndroidHost.screen(screen).startsWith("  TextView: Gate cam\n  TextView: 00:00\n"));
        assertTrue(CallHost.visible(screen, R.id.view_GL2JNIView_remotevideo));
    }

    @Test
    public void aDispatcherOrAGroupIsNotCalledForItsVideo() throws Exception {
        // A dispatcher (user type 3) and a group (user type 2) both get latejoin 0. The app still
        // places no call, shows the generic failure toast and leaves no active status.
        for (Object[] source : new Object[][] {{"46000000060", "Desk", 3}, {"9001", "Team", 2}}) {
            pull((String) source[0], (String) source[1], (Integer) source[2]);
            host.lc.serverLateJoinReply("0");
            assertTrue(AndroidHost.runUntil(() -> "Video call failed".equals(AndroidHost.toast())));
            assertTrue(host.lc.getCalls().isEmpty());
            assertNull(MDSVideoCallStatusManager.getInstance().getActiveStatus());
            // Clearing the last toast keeps the next round from matching the previous round's
            // text.
            ShadowToast.reset();
        }
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        // Each refusal state is paired with its toast. ResourceNotOnLine and ResourceNotExist
        // share one text, and BadRequest gives the generic failure.
        Object[][] refusals = {
                {LinphoneChatMessage.State.NotFound, "User not found"},
                {LinphoneChatMessage.State.ResourceNotOnLine, "User offline"},
                {LinphoneChatMessage.State.ResourceNotExist, "User offline"},
                {LinphoneChatMessage.State.GroupIsNull, "The group is empty"},
                {LinphoneChatMessage.State.TemporarilyUnavailable, "Too many requests, try again later"},
                {LinphoneChatMessage.State.NotAcceptable, "The contact cannot take this call"},
                {LinphoneChatMessage.State.BadRequest, "Video call failed"}};
        for (Object[] refusal : refusals) {
            pull("46000000050", "Gate cam", 5);
            // The late-join request just sent is the last message, and the refusal comes back as
            // its reply, with no body.
            LinphoneChatMessage asked = host.lc.getSentMessages().get(host.lc.getSentMessages().size() - 1);
            host.lc.serverReply(asked, null, (LinphoneChatMessage.State) refusal[0]);
            // Arrays.toString(refusal) labels a failing round with its state and expected text.
            assertTrue(Arrays.toString(refusal), AndroidHost.runUntil(() -> refusal[1].equals(AndroidHost.toast())));
            assertTrue(host.lc.getCalls().isEmpty());
            assertNull(MDSVideoCallStatusManager.getInstance().getActiveStatus());
            ShadowToast.reset();
        }
    }
}
