/*
 * Each test starts the app answering by hand, ends a call in one way, and then checks closed() and
 * the record rows that CallHost.records() reads back. closed() covers the screen, the core call's
 * final state, the status manager and the tracker. answeredCall() must come after ring() or
 * dial(), since it waits for the call screen that the app opens.
 */
package com.valtanor.ui.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.system.MDSCallTracker;
import com.valtanor.system.MDSSystem;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.RobolectricTestRunner;

/**
 * Answering, rejecting and hanging up here, and the far side hanging up or failing the
 * call. Every end closes the call screen, ends the core's call, frees the tracker's slot and
 * keeps the call's record (number, duration in s, body type 7 push, status 8 answered / 7 not).
 */
@RunWith(RobolectricTestRunner.class)
public class CallEndTest {
    private CallHost host;

    @Before
    public void start() throws Exception {
        // With auto accept off, a ringing call waits for the Accept or Reject button, which
        // answeredCall() and the reject test press.
        host = CallHost.startAnsweringByHand();
    }

    @After
    public void end() {
        host.stop();
    }

    /**
     * The runUntil condition joins the three checks, so the wait ends only once the screen is
     * finishing, the call has reached the given state and no status is active. The null and empty
     * checks after it then need no wait of their own.
     */
    private void closed(MDSVideoTrafficActivity screen, LinphoneCall call, LinphoneCall.State state) throws Exception {
        assertTrue(AndroidHost.runUntil(() -> screen.isFinishing() && call.getState() == state
                && MDSVideoCallStatusManager.getInstance().getActiveStatus() == null));
        assertNull(MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall());
        assertNull(MDSCallTracker.getInstance().getVideoCall());
        assertTrue(host.lc.getCalls().isEmpty());
    }

    private MDSVideoTrafficActivity answeredCall(LinphoneCall call) throws Exception {
        MDSVideoTrafficActivity screen = CallHost.callScreen();
        screen.findViewById(R.id.incomming_touchui_accept).performClick();
        // Answering does not finish within the click, so the helper waits for both the core's
        // Connected state and the manager's connecting status before the caller touches the
        // screen.
        assertTrue(AndroidHost.runUntil(() -> call.getState() == LinphoneCall.State.Connected
                && MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()));
        return screen;
    }

    @Test
    public void anAnsweredCallHungUpHereClosesTheScreenAndKeepsItsRecord() throws Exception {
        LinphoneCall call = host.ring("46000000043", "Bob", "800", 2, 2, 1);
        MDSVideoTrafficActivity screen = answeredCall(call);
        assertFalse("the buttons hide while the video shows", CallHost.visible(screen, R.id.video_touchui_endbutton));

        // Moving the main looper 2 s on makes the call last 2 s, which shows as 00:02 in the timer
        // and as body 2 in the record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.dms_video_call_view).performClick(); // a tap on the video shows them
        assertTrue(CallHost.visible(screen, R.id.video_touchui_endbutton));
        assertTrue(AndroidHost.screen(screen), AndroidHost.screen(screen).startsWith("  TextView: Bob\n  TextView: 00:02\n"));
        screen.findViewById(R.id.video_touchui_endbutton).performClick();
        closed(screen, call, LinphoneCall.State.CallEnd);
        assertEquals(Collections.singletonList("46000000043 2 7 8"), CallHost.records());
    }

    @Test
    public void aRejectedCallClosesTheScreenAndIsKeptAsNotAnswered() throws Exception {
        LinphoneCall call = host.ring("46000000043", "Bob", "800", 2, 2, 1);
        MDSVideoTrafficActivity screen = CallHost.callScreen();
        screen.findViewById(R.id.incomming_touchui_reject).performClick();
        closed(screen, call, LinphoneCall.State.CallEnd);
        // The call was never answered, so the duration is 0 and the status is 7.
        assertEquals(Collections.singletonList("46000000043 0 7 7"), CallHost.records());
    }

    @Test
    public void theFarSideHangingUpClosesTheScreenAndMakesThePeerAFavourite() throws Exception {
        LinphoneCall call = host.ring("46000000043", "Bob", "800", 2, 2, 1);
        MDSVideoTrafficActivity screen = answeredCall(call);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        host.lc.remoteHangUp(call);
        closed(screen, call, LinphoneCall.State.CallEnd);
        assertEquals(Collections.singletonList("46000000043 2 7 8"), CallHost.records());
        // Element 0 holds the newest entry, so this reads the peer just added.
        List<FavoritePeople> favourites = MDSSystem.getInstance().getAllFavoritePeople();
        assertEquals("the newest favourite", "46000000043", favourites.get(0).getUID());
        assertEquals("Bob", favourites.get(0).getName());

        // Caller type 3 with uid 000. Its 5 s call must add no row, so the list still holds only
        // Bob's.
        LinphoneCall dispatcher = host.ring("000", "Dispatcher", "000", 2, 2, 3);
        MDSVideoTrafficActivity second = answeredCall(dispatcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.lc.remoteHangUp(dispatcher);
        closed(second, dispatcher, LinphoneCall.State.CallEnd);
        assertEquals("a call from the dispatcher leaves the previous call's record as it was",
                Collections.singletonList("46000000043 2 7 8"), CallHost.records());
    }

    @Test
    public void aCallTheServerFailsClosesWithTheReason() throws Exception {
        // A push (1) to Ann with user type 1, placed from this terminal rather than rung in.
        CallHost.dial("46000000042", 1, "Ann", 1);
        MDSVideoTrafficActivity screen = CallHost.callScreen();
        LinphoneCall call = host.call();

        // The core reports the failure with the reason UserOffline. The app shows it as the toast
        // checked below and records a 0 s unanswered call.
        host.lc.remoteCallFailed(call, "UserOffline.");
        closed(screen, call, LinphoneCall.State.Error);
        assertEquals("User offline", AndroidHost.toast());
        assertEquals(Collections.singletonList("46000000042 0 7 7"), CallHost.records());
    }
}
