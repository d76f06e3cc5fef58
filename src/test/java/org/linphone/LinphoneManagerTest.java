/*
 * Starts LinphoneManager with one object serving as both its service listener and an added
 * registration listener. It then plays server and network events on the core and reads back what
 * the listener saw. Events reach the listener only when the main looper is idled, so each step
 * idles and then takes the recorded list, which also clears it. The manager is a static singleton,
 * so every test creates it in the before hook and destroys it in the after hook.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LinphoneManager hands the core's answers (registration, network, calls) to the listeners the
 * app gave it, once each, on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class LinphoneManagerTest {

    /** Plays the app: service listener and added listener at once, as GotaCallManager is. */
    static class Recorder implements LinphoneSimpleListener.LinphoneServiceListener,
            LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {
        /**
         * Callbacks append short text lines here, but the three tryingNewOutgoingCall callbacks
         * record nothing.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onGlobalStateChanged(LinphoneCore.GlobalState s, String m) { events.add("global " + s + " " + m); }
        @Override public void onCallStateChanged(LinphoneCall c, LinphoneCall.State s, String m) { events.add("call " + s); }
        @Override public void onCallEncryptionChanged(LinphoneCall c, boolean e, String t) { events.add("encryption"); }
        @Override public void tryingNewOutgoingCallButCannotGetCallParameters() { }
        @Override public void tryingNewOutgoingCallButWrongDestinationAddress() { }
        @Override public void tryingNewOutgoingCallButAlreadyInCall() { }
        /**
         * Both registration overloads record, so every registration change shows up as a pair, one
         * with its message and one without.
         */
        @Override public void onRegistrationStateChanged(LinphoneCore.RegistrationState s, String m) { events.add("reg " + s + " " + m); }
        @Override public void onRegistrationStateChanged(LinphoneCore.RegistrationState s) { events.add("reg1 " + s); }
        @Override public void onRingerPlayerCreated(MediaPlayer p) { events.add("ringer"); }
        @Override public void onDisplayStatus(String m) { events.add("status " + m); }
        @Override public void onNotifyReceived(String m) { events.add("notify " + m); }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private LinphoneManager manager;

    @Before
    public void start() {
        // The same recorder is passed twice: as the service listener at creation and as an added
        // registration listener.
        LinphoneManager.createAndStart(app, recorder);
        LinphoneManager.addListener(recorder);
        manager = LinphoneManager.getInstance();
        idle();
        // Start-up posts one GlobalOn event with the message Ready, seen only after idling.
        assertEquals(Arrays.asList("global GlobalOn Ready"), take());
    }

    @After
    public void stop() {
        // Destroying the singleton lets the next test create a fresh one.
        LinphoneManager.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> take() {
        // A copy is returned and the log cleared, so each check sees only what happened since the
        // last take.
        List<String> out = new ArrayList<>(recorder.events);
        recorder.events.clear();
        return out;
    }

    @Test
    public void loginIsAnsweredOnTheMainLooper() {
        manager.login("46000000001", "100", "127.0.0.1", 5080);
        // login reports nothing synchronously; the registration result is posted to the main
        // looper.
        assertTrue(take().isEmpty());
        idle();
        assertEquals(Arrays.asList("reg RegistrationOk Registration successful", "reg1 RegistrationOk"), take());
        // The core keeps the server address passed to login.
        assertEquals("127.0.0.1", LinphoneManager.getLc().getOTAIP());
    }

    @Test
    public void refusedRegistrationAndNetworkLossReachTheListener() {
        manager.login("46000000001", "100", "127.0.0.1", 5080);
        idle();
        take();

        // The refusal reason becomes the registration message.
        LinphoneManager.getLc().serverRefuseRegistration("ptxkickoff");
        idle();
        assertEquals(Arrays.asList("reg RegistrationFailed ptxkickoff", "reg1 RegistrationFailed"), take());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reporting the network as down clears the static mconnect flag and posts GlobalOff with
        // network down.
        manager.connectivityChanged(cm, false);
        idle();
        assertFalse(LinphoneManager.mconnect);
        assertEquals(Arrays.asList("global GlobalOff network down"), take());

        // A login while offline is refused with Network unreachable.
        manager.login("46000000001", "100", "127.0.0.1", 5080);
        idle();
        assertEquals(Arrays.asList("reg RegistrationFailed Network unreachable", "reg1 RegistrationFailed"), take());

        // Bringing the network back sets mconnect again and posts GlobalOn with network up.
        manager.connectivityChanged(cm, true);
        idle();
        assertTrue(LinphoneManager.mconnect);
        assertEquals(Arrays.asList("global GlobalOn network up"), take());
    }

    @Test
    public void incomingCallRingsUnlessRingingIsOffAndAcceptConnects() {
        LinphoneCore lc = LinphoneManager.getLc();
        LinphoneCallParams p = lc.createDefaultCallParameters();
        // The user type set here is read back below as 4 through getUserType(false).
        p.setMediaType(0, 1);
        p.setUserType(4, 1);
        LinphoneCall call = lc.remoteIncomingCall("9001", "Dispatcher", "800", p);
        idle();
        // An incoming call is reported first, and then the ringer player is created.
        assertEquals(Arrays.asList("call IncomingReceived", "ringer"), take());
        assertEquals(4, call.getCurrentParamsCopy().getUserType(false));

        // Accepting returns true and the state is Connected at once, but the Connected event, like
        // the hang-up, is seen only after idling.
        assertTrue(manager.acceptCallWithParams(call, call.getCurrentParamsCopy()));
        assertEquals(LinphoneCall.State.Connected, call.getState());
        lc.remoteHangUp(call);
        idle();
        assertEquals(Arrays.asList("call Connected", "call CallEnd"), take());

        // With ringing disabled, the next incoming call brings no ringer event.
        manager.disableRinging();
        lc.remoteIncomingCall("9002", "Dispatcher", "800", p);
        idle();
        assertEquals(Arrays.asList("call IncomingReceived"), take());
    }
}
