/*
 * Drives the app's login end to end under Robolectric: start() saves a server and IMSI and logs
 * in, then each test plays alarms, server answers, refusals, network callbacks, broadcasts or AIDL
 * calls and checks the far side's register log, the login tracker's status, the system state and
 * the status-bar note. The login alarm is the clock: alarmGoesOff fires the next scheduled alarm,
 * runs the main looper until the receiver re-arms it, then drains the request thread, so each
 * REGISTER or HEARTBEAT is logged before the test reads it. Several helpers read process-wide
 * state, such as threads found by name or getInstance singletons, so tests filter out what earlier
 * tests left behind.
 */
package com.valtanor.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.mdsvideotraffic.IMdsVideoTraffic;
import com.valtanor.mdsvideotraffic.MdsVideoTrafficService;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallStatusManager;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The login: the login at start kept by heartbeats, refused registrations, new server
 * settings, the network lost and back, the exit, and what the terminal reports about itself. The
 * dispatch server is the core stand-in's far side (LinphoneCore.getRegisterLog shows what reached
 * it); Android's alarms and network are played through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Appears in every REGISTER and UNREGISTER line the server logs.
     */
    private static final String IMSI = "46001710065";

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidHost.app());

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    public void end() {
        AndroidHost.stopServices();
    }

    /** The app starts with the server a first run saved (127.0.0.1:5080) and logs in. */
    private LinphoneCore start() throws Exception {
        // commit writes synchronously, so the IMSI is stored before logIn runs.
        AndroidHost.savedServer().putString("key_IMSI", IMSI).commit();
        AndroidHost.logIn();
        // The returned core is the test's view of the server: its logs, answering switch and
        // refusals.
        return LinphoneManager.getLc();
    }

    private static int loginStatus() {
        // -1 lets tests poll the status before the tracker exists instead of failing on null.
        MDSLoginTracker tracker = MDSLoginTracker.getInstance();
        return tracker == null ? -1 : tracker.getCurrentLoginStatus();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AndroidHost.app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The text of the status-bar note about the login. */
    private static String loginNote() {
        // Only the first posted notification is read; null when none is shown, which the exit test
        // relies on.
        List<Notification> shown = shadowOf((NotificationManager) AndroidHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shown.isEmpty() ? null
                : shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String text(int resId) {
        return AndroidHost.app().getString(resId);
    }

    private static String last(List<String> log) {
        // Throws on an empty log; callers use it only after start() has logged a REGISTER.
        return log.get(log.size() - 1);
    }

    /** Waits until the call manager's request thread has done what it was asked. */
    private static void requestThreadDone() {
        // idle runs what is queued on that looper; threads no longer alive, such as request
        // threads of earlier tests, are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            Thread t = looper.getThread();
            if (t.getName().equals("GotaRequestHandlerThread") && t.isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * The login alarm goes off: its receiver asks the request thread to log in, which sends a
     * REGISTER, or a heartbeat and arms the no-answer timeout. The server's answer (if any) is
     * delivered after that, as over a real network.
     */
    private static void alarmGoesOff() {
        // peek leaves the alarm scheduled; fireAlarm then delivers it to its receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull("the login alarm is set", alarm);
        alarms().fireAlarm(alarm);
        // The fired alarm is no longer scheduled, so a scheduled one reappearing shows the
        // receiver re-armed it; the cap of 100 tasks ends the wait if it never does, and the
        // assertion below reports that.
        for (int i = 0; i < 100 && alarms().peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // until the receiver set the next alarm
        }
        assertNotNull("the alarm's receiver ran", alarms().peekNextScheduledAlarm());
        // Only after the receiver ran is its request queued, so draining the request thread now
        // sends the REGISTER or heartbeat before the log is read.
        requestThreadDone();
    }

    @Test
    public void heartbeatsKeepTheLoginAndThreeMissedOnesEndInAFreshLogin() throws Exception {
        LinphoneCore server = start();
        // One REGISTER at start, addressed to the saved server.
        assertEquals(List.of("REGISTER " + IMSI + "@127.0.0.1:5080"), server.getRegisterLog());
        // Trigger time minus now is 30000 ms, a 30 s interval; the 15 s idles below are half of
        // it.
        assertEquals("an alarm every handshake interval", 30000,
                alarms().peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime());

        alarmGoesOff();
        // Idling 15 s lets the answered heartbeat settle; the first heartbeat is logged with
        // counter 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("HEARTBEAT 0", last(server.getRegisterLog()));
        assertEquals(LoginStatusID.MDS_LOGIN_REGISTERED, loginStatus());
        assertEquals(101, MDSSystem.getInstance().getSystemState());

        server.setServerAnswering(false);
        // Each pass sends one unanswered heartbeat, logged with counters 1, 2 and 3 in turn.
        for (int missed = 1; missed <= 3; missed++) {
            // Checked at the top of each pass, so the note still reads register_ok after the first
            // and second misses; only the third changes it.
            assertEquals(text(R.string.register_ok), loginNote());
            alarmGoesOff();
            assertEquals("HEARTBEAT " + missed, last(server.getRegisterLog()));
            // no answer in half the interval
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        }
        assertEquals(LoginStatusID.MDS_LOGIN_UNREGISTERED, loginStatus());
        assertEquals(100, MDSSystem.getInstance().getSystemState());
        assertEquals(text(R.string.register_failed), loginNote());

        server.setServerAnswering(true);
        // With the login dropped, the next alarm sends a full REGISTER rather than a heartbeat.
        alarmGoesOff();
        assertTrue(AndroidHost.runUntil(() -> loginStatus() == LoginStatusID.MDS_LOGIN_REGISTERED));
        assertEquals("REGISTER " + IMSI + "@127.0.0.1:5080", last(server.getRegisterLog()));
        assertEquals(text(R.string.register_ok), loginNote());
    }

    /**
     * Returns live threads named SubscribeThread that are not in besides, the list taken before
     * this test's login.
     */
    private static List<Thread> subscribeThreads(List<Thread> besides) {
        List<Thread> live = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("SubscribeThread") && t.isAlive() && !besides.contains(t)) {
                live.add(t);
            }
        }
        return live;
    }

    @Test
    public void droppedLoginsLeaveOneSubscribeThreadAfterTheNextLogin() throws Exception {
        List<Thread> earlier = subscribeThreads(List.of()); // those of earlier tests
        LinphoneCore server = start();
        // The first login starts exactly one new subscribe thread.
        assertTrue(AndroidHost.runUntil(() -> subscribeThreads(earlier).size() == 1));
        Thread first = subscribeThreads(earlier).get(0);

        // the first login's bind is answered before the service exists, so only the second drop
        // finds the service bound and stops it; the login after it creates a new one
        for (int drop = 1; drop <= 2; drop++) {
            // Each imsiconflict refusal drops the login; the following alarm registers again.
            server.serverRefuseRegistration("imsiconflict");
            assertTrue(AndroidHost.runUntil(() -> loginStatus() == LoginStatusID.MDS_LOGIN_UNREGISTERED));
            AndroidHost.runServices();
            alarmGoesOff();
            assertTrue(AndroidHost.runUntil(() -> loginStatus() == LoginStatusID.MDS_LOGIN_REGISTERED));
        }
        assertTrue("a new service runs its own thread",
                AndroidHost.runUntil(() -> subscribeThreads(earlier).stream().anyMatch(t -> t != first)));
        // Waits up to 5 s for the first thread to end once its service stopped, leaving only the
        // new one.
        first.join(5000);
        assertEquals(1, subscribeThreads(earlier).size());
    }

    @Test
    public void refusedRegistrationShowsItsNoticeAndOnlyAKickOffEndsTheLogins() throws Exception {
        LinphoneCore server = start();

        server.serverRefuseRegistration("forbidden"); // counted as one failure: nothing shows yet
        shadowOf(Looper.getMainLooper()).idle();
        // A single forbidden refusal leaves status and note as they were.
        assertEquals(LoginStatusID.MDS_LOGIN_REGISTERED, loginStatus());
        assertEquals(text(R.string.register_ok), loginNote());

        // imsiconflict drops the login at once and shows its own note.
        server.serverRefuseRegistration("imsiconflict");
        assertTrue(AndroidHost.runUntil(() -> loginStatus() == LoginStatusID.MDS_LOGIN_UNREGISTERED));
        assertEquals(text(R.string.imsi_conflict), loginNote());
        assertEquals(100, MDSSystem.getInstance().getSystemState());
        alarmGoesOff(); // the logins go on: the next one registers again
        assertTrue(AndroidHost.runUntil(() -> loginStatus() == LoginStatusID.MDS_LOGIN_REGISTERED));
        // Exactly two REGISTERs: the refusals themselves send nothing.
        assertEquals(List.of("REGISTER " + IMSI + "@127.0.0.1:5080", "REGISTER " + IMSI + "@127.0.0.1:5080"),
                server.getRegisterLog());
        assertEquals(text(R.string.register_ok), loginNote());

        server.serverRefuseRegistration("ptxkickoff");
        // A kick-off also cancels every scheduled alarm, so no login can be triggered again.
        assertTrue(AndroidHost.runUntil(() -> loginStatus() == LoginStatusID.MDS_LOGIN_UNREGISTERED
                && alarms().getScheduledAlarms().isEmpty()));
        assertEquals(text(R.string.imsi_kickoff), loginNote());
        List<String> sent = server.getRegisterLog();
        // Five minutes span ten handshake intervals, ample time for any retry to show in the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(AndroidHost.runUntil(() -> true));
        assertEquals("no login after a kick-off", sent, server.getRegisterLog());
        assertEquals(LoginStatusID.MDS_LOGIN_UNREGISTERED, loginStatus());
    }

    @Test
    public void newServerSettingsLogOutAndLogInAtTheNewAddress() throws Exception {
        LinphoneCore server = start();

        // what the settings screen does when the port is changed
        prefs.edit().putString("key_port", "5090").commit();
        com.valtanor.ui.MDSSettingUtils.getInstance()
                .saveServerAddressOnly(com.valtanor.ui.MDSSettingPreferenceActivity.UPDATE_SERVER_ADRESS);
        // Both the saved settings and the system's port are updated, as the settings screen does.
        MDSSystem.getInstance().setServerPort("5090");

        // Three entries: the start's REGISTER, an UNREGISTER, then a REGISTER at port 5090.
        assertTrue(AndroidHost.runUntil(() -> server.getRegisterLog().size() == 3
                && loginStatus() == LoginStatusID.MDS_LOGIN_REGISTERED));
        assertEquals(List.of("REGISTER " + IMSI + "@127.0.0.1:5080", "UNREGISTER " + IMSI,
                "REGISTER " + IMSI + "@127.0.0.1:5090"), server.getRegisterLog());
        // The previous status shows the login passed through unregistered before registering anew.
        assertEquals("unregistered in between", LoginStatusID.MDS_LOGIN_UNREGISTERED,
                MDSLoginTracker.getInstance().getLastLoginStatus());
        assertEquals(5090, GotaCallManager.getInstance().GetUserInfo().getPort());
        assertEquals(text(R.string.register_ok), loginNote());
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AndroidHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Android tells every network callback the app registered that the network is lost or back. */
    private static void network(boolean up) {
        ConnectivityManager cm = connectivity();
        // The same Network object is handed to every callback; the network info is changed first
        // so code reading the active network sees a matching state.
        Network net = cm.getActiveNetwork();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Fails if the app registered no callback, since the loop would then silently do nothing.
        assertFalse(shadowOf(cm).getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            if (up) {
                cb.onAvailable(net);
            } else {
                cb.onLost(net);
            }
        }
    }

    @Test
    public void networkLostEndsTheCallAndTheLoginUntilItIsBack() throws Exception {
        prefs.edit().putBoolean("key_auto_accept", false).commit(); // calls wait for an answer
        AndroidHost.notificationSound(500); // the device's note sound
        LinphoneCore server = start();
        // With auto-accept off, this incoming call stays waiting for an answer.
        server.remoteIncomingCall("1001", "Bob", "1001", server.createDefaultCallParameters());
        MDSVideoCallStatusManager callScreen = MDSVideoCallStatusManager.getInstance();
        assertTrue(AndroidHost.runUntil(callScreen::isWaitingActiveStatus));

        List<Integer> heard = new ArrayList<>(); // a screen that shows contacts' presence
        // Records the what of each message the presence hook sends to this handler.
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add(msg.what);
            }
        };
        // Registered before the network drops so its refresh message is caught.
        MDSVideoCallEventHandler.getInstance().registerContactStatusChange(screen);

        network(false);
        assertTrue("the call screen's call ended",
                AndroidHost.runUntil(() -> callScreen.getActiveStatus() == null));
        assertEquals(text(R.string.status_end_call_video_for_network), ShadowToast.getTextOfLatestToast());
        assertTrue("the call is rejected", server.getCalls().isEmpty());
        assertEquals(100, MDSSystem.getInstance().getSystemState());
        assertEquals(text(R.string.register_failed), loginNote());
        assertEquals("presence screens refresh",
                List.of(MDSVideoCallEventHandler.CONTACT_STATUS_CHANGE), heard);
        // Unregistered so later messages to the handler are not recorded.
        MDSVideoCallEventHandler.getInstance().unregisterContactStatusChange(screen);
        alarmGoesOff(); // no login reaches the server while the network is down
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, MDSSystem.getInstance().getSystemState());
        // Still only the start's REGISTER.
        assertEquals(List.of("REGISTER " + IMSI + "@127.0.0.1:5080"), server.getRegisterLog());

        network(true);
        // With the network back, the next alarm registers again.
        alarmGoesOff();
        assertTrue(AndroidHost.runUntil(() -> MDSSystem.getInstance().getSystemState() == 101));
        assertEquals(List.of("REGISTER " + IMSI + "@127.0.0.1:5080", "REGISTER " + IMSI + "@127.0.0.1:5080"),
                server.getRegisterLog());
        assertEquals(LoginStatusID.MDS_LOGIN_REGISTERED, loginStatus());
        assertEquals(text(R.string.register_ok), loginNote());
    }

    @Test
    public void powerOffLogsOut() throws Exception {
        LinphoneCore server = start();
        // A shutdown broadcast makes the app log out.
        AndroidHost.app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        assertTrue(AndroidHost.runUntil(() -> last(server.getRegisterLog()).equals("UNREGISTER " + IMSI)));
        assertEquals(100, MDSSystem.getInstance().getSystemState());
    }

    /** System.exit, as the app calls it at its exit, ends the test's VM: here it throws instead. */
    @SuppressWarnings("removal")
    private static class ExitTrap extends SecurityManager {
        /**
         * Thrown from checkExit so the exit status can be read back after the looper's exception
         * handling.
         */
        static class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                super("exit " + status);
                this.status = status;
            }
        }

        /**
         * Allows every permission check, so installing this manager blocks nothing except exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        /**
         * Turns System.exit into an exception that unwinds the main looper's task instead of
         * ending the VM.
         */
        @Override
        public void checkExit(int status) {
            throw new Exit(status);
        }
    }

    /**
     * Builds the data URI "package:" + pkg, the form package broadcasts carry.
     */
    private static Intent packageRemoved(String pkg) {
        return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null));
    }

    @Test
    @SuppressWarnings("removal")
    public void removingEchatLogsOutAndEndsTheApp() throws Exception {
        LinphoneCore server = start();
        GotaCallManager gcm = GotaCallManager.getInstance();

        // EXTRA_REPLACING marks an update rather than a removal; neither it nor another package's
        // removal may end the app.
        AndroidHost.app().sendBroadcast(packageRemoved("com.mcptt").putExtra(Intent.EXTRA_REPLACING, true));
        AndroidHost.app().sendBroadcast(packageRemoved("com.example.other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("an eChat update or another app's removal leaves the app running",
                ShadowProcess.wasKilled(android.os.Process.myPid()));

        // A real removal of that package, with no replacing extra.
        AndroidHost.app().sendBroadcast(packageRemoved("com.mcptt"));
        // Kept so the VM's own manager is restored afterwards.
        SecurityManager vm = System.getSecurityManager();
        ExitTrap.Exit exit = null;
        // Installed only around this idle so that only the exit during the broadcast's handling is
        // trapped.
        System.setSecurityManager(new ExitTrap());
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // The Exit may arrive wrapped; the cause chain is walked until it is found or ends.
            for (Throwable t = e; t != null && exit == null; t = t.getCause()) {
                exit = t instanceof ExitTrap.Exit ? (ExitTrap.Exit) t : null;
            }
        } finally {
            // In finally so the manager is restored whether or not an exception came out.
            System.setSecurityManager(vm);
        }
        assertNotNull("the app exits", exit);
        assertEquals(1, exit.status);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        requestThreadDone(); // the logout goes out on the request thread
        assertEquals("UNREGISTER " + IMSI, last(server.getRegisterLog()));
        assertNull("no login note left", loginNote());
        // The index i in the failure message names which of these lists still has registrants.
        RegistrantList[] left = {gcm.mRlRegisterOk, gcm.mRlRegisterFailed, gcm.mRlGlobalError,
            gcm.mRlUpdateContactComplete, gcm.mRlNotifyUEStatus, gcm.mRlUpdateContactDetailComplete,
            gcm.mRlRequestGpsInfo, gcm.mRlRequestAreaResources, gcm.mRlRequestTextRecv,
            gcm.mRlRequestFileRecv, gcm.mRlRequestFileComplte, gcm.mRlRequestXmppLogin,
            gcm.mRlRequestUploadFileComplete, gcm.mRlRequestGetVersionFile, gcm.mRlRequestGetVersion,
            gcm.mRlRequestFileProgress, gcm.mRlRequestVersionFileProgress};
        for (int i = 0; i < left.length; i++) {
            assertEquals("the stopped trackers hear no more events (" + i + ")", 0, left[i].size());
        }
        List<String> stopped = new ArrayList<>();
        Intent stop;
        // Drains the app's queue of stopped-service intents; getShortClassName is relative to the
        // package, e.g. ".system.GotaCallService".
        while ((stop = shadowOf(AndroidHost.app()).getNextStoppedService()) != null) {
            stopped.add(stop.getComponent().getShortClassName());
        }
        assertTrue(stopped.toString(), stopped.containsAll(List.of(".system.GotaCallService",
                ".system.MDSLoginServer", ".mdsvideotraffic.MdsVideoTrafficService")));
    }

    /** The messages the terminal sent to this address whose text starts so, oldest first. */
    private static List<String> sentTo(LinphoneCore server, String to, String prefix) {
        // Matches the peer address as an exact string and the text by prefix, keeping send order.
        List<String> out = new ArrayList<>();
        for (LinphoneChatMessage m : server.getSentMessages()) {
            if (m.getPeerAddress().asString().equals(to) && m.getMessage().startsWith(prefix)) {
                out.add(m.getMessage());
            }
        }
        return out;
    }

    /** eChat calls the AIDL service from its binder thread; the call waits for the main thread. */
    private static void fromEchat(Callable<?> call) throws Exception {
        // Runs the call on its own thread while runUntil keeps the main thread turning, so a call
        // that waits on it can finish; get rethrows any failure of the call.
        FutureTask<?> task = new FutureTask<>(call);
        new Thread(task, "binder").start();
        assertTrue(AndroidHost.runUntil(task::isDone));
        task.get();
    }

    @Test
    public void ownTrafficStateAndDeviceSignalReachTheServer() throws Exception {
        ConnectivityManager cm = connectivity();
        LinkProperties wired = new LinkProperties();
        wired.setInterfaceName("eth0");
        // The active network is given an interface named eth0, while the report checked below
        // still says 4g with signal 3.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), wired);
        // the LTE module reports its signal before the call service is up
        AndroidHost.app().sendBroadcast(
                new Intent("android.intent.action.gota4g.signal").putExtra("gota_rssi_level", 3));
        shadowOf(Looper.getMainLooper()).idle();
        LinphoneCore server = start();

        // The uid and the signal level 3 from the broadcast must appear together in the first
        // report.
        String status = "<devicestatus><uid>" + IMSI
                + "</uid><netinfo><type>4g</type><signal>3</signal></netinfo>";
        assertTrue("the registration reports the device's signal", AndroidHost.runUntil(() ->
                !sentTo(server, "sip:server@127.0.0.1", "<?xml").isEmpty()));
        String report = sentTo(server, "sip:server@127.0.0.1", "<?xml").get(0);
        assertTrue(report, report.contains(status));

        // The service is created and bound directly through Robolectric, and its binder is wrapped
        // as the AIDL interface.
        Intent bind = new Intent().setClassName(AndroidHost.app(), MdsVideoTrafficService.class.getName());
        IMdsVideoTraffic echat = IMdsVideoTraffic.Stub.asInterface(
                Robolectric.buildService(MdsVideoTrafficService.class, bind).create().get().onBind(bind));
        fromEchat(() -> {
            echat.TurnOnVideoTraffic(false); // eChat's own video call starts
            return null;
        });
        fromEchat(() -> echat.TurnOnVoiceTraffic(false)); // then its voice call
        fromEchat(() -> {
            echat.TurnOnVideoTraffic(true); // and both end
            return echat.TurnOnVoiceTraffic(true);
        });
        // Polls until six status messages have reached the server, then checks their order.
        assertTrue(AndroidHost.runUntil(
                () -> sentTo(server, "sip:127.0.0.1", "ptxnotifypttstatus").size() == 6));
        assertEquals("idle at the bind, then video, voice, idle",
                List.of("ptxnotifypttstatus;pttstatus=0", "ptxnotifypttstatus;pttstatus=0",
                        "ptxnotifypttstatus;pttstatus=3", "ptxnotifypttstatus;pttstatus=1",
                        "ptxnotifypttstatus;pttstatus=0", "ptxnotifypttstatus;pttstatus=0"),
                sentTo(server, "sip:127.0.0.1", "ptxnotifypttstatus"));
    }
}
