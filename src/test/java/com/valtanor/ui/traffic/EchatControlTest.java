/*
 * Binds the service with eChat's server extras, wraps the returned binder as IMdsVideoTraffic, and
 * runs each interface call on one worker thread while the main looper is driven until it
 * completes. The first test checks the stored extras, a push with its screen and toast, and an end
 * call with nothing left to end. The second pulls a camera through the late-join exchange and
 * reads the current number before and after a dispatcher push.
 */
package com.valtanor.ui.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtanor.AndroidHost;
import com.valtanor.mdsvideotraffic.IMdsVideoTraffic;
import com.valtanor.mdsvideotraffic.MdsVideoTrafficService;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The eChat app binds MdsVideoTrafficService with its server extras and drives video
 * calls through IMdsVideoTraffic from its binder thread: push, pull, end, and what is on.
 */
@RunWith(RobolectricTestRunner.class)
public class EchatControlTest {
    /**
     * A single worker runs eChat's interface calls, so they never run on the main thread that must
     * serve them.
     */
    private final ExecutorService binderThread = Executors.newSingleThreadExecutor();
    private CallHost host;
    private IMdsVideoTraffic echat;

    @Before
    public void start() throws Exception {
        host = CallHost.start();
        // The port goes in as an int but is stored as the string 5080, as the first test checks.
        Intent bind = new Intent(AndroidHost.app(), MdsVideoTrafficService.class).putExtra("mdcsip", "127.0.0.1")
                .putExtra("mdcsport", 5080).putExtra("imsi", "460017100650042").putExtra("fromother", true);
        MdsVideoTrafficService service = Robolectric.buildService(MdsVideoTrafficService.class, bind).create().get();
        echat = IMdsVideoTraffic.Stub.asInterface(service.onBind(bind));
    }

    @After
    public void end() {
        // shutdownNow interrupts a call still waiting, so no worker outlives the test.
        binderThread.shutdownNow();
        host.stop();
    }

    /** A call from eChat's binder thread; the main thread answers it meanwhile. */
    private <T> T call(Callable<T> c) throws Exception {
        Future<T> f = binderThread.submit(c);
        // runUntil keeps the main thread working until the future is done. f.get then gives the
        // result, or throws what the call threw wrapped in an ExecutionException.
        assertTrue(AndroidHost.runUntil(f::isDone));
        return f.get();
    }

    @Test
    public void echatPushesAsksWhatIsOnAndEndsTheCall() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidHost.app());
        assertEquals("460017100650042", prefs.getString("key_IMSI", null));
        assertEquals("5080", prefs.getString("key_port", null));
        // Asked before any call is placed, the answer is false.
        assertFalse(call(() -> echat.isInVideoTraffic()));
        assertTrue(call(() -> echat.placeVideopush("46000000042")));
        MDSVideoTrafficActivity screen = CallHost.callScreen();
        assertEquals("  TextView: 46000000042\n  TextView: Push video\n  Button: End\n", AndroidHost.screen(screen));
        LinphoneCall call = host.call();
        assertTrue(call(() -> echat.isInVideoTraffic()));

        assertTrue(call(() -> echat.endCurrentVideo()));
        assertTrue(AndroidHost.runUntil(() -> screen.isFinishing() && call.getState() == LinphoneCall.State.CallEnd));
        assertEquals("Call ended", AndroidHost.toast());
        assertFalse(call(() -> echat.isInVideoTraffic()));
        assertFalse("nothing left to end", call(() -> echat.endCurrentVideo()));
    }

    @Test
    public void echatPullsACameraAndReadsTheNumberOfTheDispatcherOnTheCall() throws Exception {
        // The app sends a late-join request to the number without its ## and waits for the server
        // reply given below.
        assertTrue(call(() -> echat.placeVideopull("##46000000050")));
        assertTrue(AndroidHost.runUntil(() -> host.sent().contains("46000000050 ptxlatejoin;")));
        host.lc.serverLateJoinReply("1");
        host.ring("46000000050", "Gate cam", "900", 2, 2, 5);
        MDSVideoTrafficActivity camera = CallHost.callScreen();
        assertTrue(AndroidHost.runUntil(() -> MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()));
        assertTrue(call(() -> echat.endCurrentVideo()));
        assertTrue(AndroidHost.runUntil(camera::isFinishing));
        assertNull("no call, no number", call(() -> echat.getCurrentVideoTrafficNumber()));

        host.ring("46000000060", "Desk", "800", 2, 2, 3); // the dispatch desk 800 pushes its video
        CallHost.callScreen();
        // The answer is the desk's number 800 with ## after it, not the uid that rang in.
        assertEquals("800##", call(() -> echat.getCurrentVideoTrafficNumber()));
    }
}
