/*
 * Two tests, each starting the app its own way. Answering by hand, a ringing call shows Accept and
 * Reject, and a second caller is ended while the first keeps ringing. With auto accept, the call
 * connects at once, shows the remote video, and is kept as a 1 s answered call after the far side
 * hangs up.
 */
package com.valtanor.ui.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtanor.AndroidHost;
import com.valtanor.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.RobolectricTestRunner;

/** A call that comes in rings with Accept and Reject, or is taken at once (auto accept). */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private CallHost host;

    @After
    public void end() {
        host.stop();
    }

    @Test
    public void aCallRingsWithAcceptAndRejectAndASecondOneIsTurnedAwayBusy() throws Exception {
        host = CallHost.startAnsweringByHand();

        LinphoneCall call = host.ring("46000000043", "Bob", "800", 2, 2, 1);
        MDSVideoTrafficActivity screen = CallHost.callScreen();
        assertEquals("  TextView: Bob\n  TextView: Push video\n  Button: Accept\n  Button: Reject\n",
                AndroidHost.screen(screen));
        // The end button stays hidden until the call is answered.
        assertFalse(CallHost.visible(screen, R.id.video_touchui_endbutton));
        assertEquals(LinphoneCall.State.IncomingReceived, call.getState());
        assertTrue(MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus());

        LinphoneCall second = host.ring("46000000044", "Cy", "801", 2, 2, 1);
        // The second caller is turned away while the first still rings, and the first call's state
        // and screen text stay as they were.
        assertTrue(AndroidHost.runUntil(() -> second.getState() == LinphoneCall.State.CallEnd));
        assertEquals(LinphoneCall.State.IncomingReceived, call.getState());
        assertEquals("  TextView: Bob\n  TextView: Push video\n  Button: Accept\n  Button: Reject\n",
                AndroidHost.screen(screen));
    }

    @Test
    public void withAutoAcceptTheCallIsTakenAtOnce() throws Exception {
        host = CallHost.start(); // auto accept is on unless the settings turn it off

        LinphoneCall call = host.ring("46000000043", "Bob", "800", 2, 2, 1);
        MDSVideoTrafficActivity screen = CallHost.callScreen();
        assertTrue(AndroidHost.runUntil(() -> call.getState() == LinphoneCall.State.Connected));
        assertTrue(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus());
        // Once the call is connected, the timer starts at 00:00.
        assertTrue(AndroidHost.screen(screen), AndroidHost.screen(screen).startsWith("  TextView: Bob\n  TextView: 00:00\n"));
        assertFalse(CallHost.visible(screen, R.id.incomming_touchui_accept));
        assertTrue("the pushed video shows", CallHost.visible(screen, R.id.view_GL2JNIView_remotevideo));

        // One second on the main looper's clock gives the record its duration of 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.lc.remoteHangUp(call);
        assertTrue(AndroidHost.runUntil(screen::isFinishing));
        assertEquals("kept as an answered call of 1 s", Collections.singletonList("46000000043 1 7 8"),
                CallHost.records());
    }
}
