// Stand-in for org.linphone.core.LinphoneCore of the vendor's SIP/video core library (the
// platform's custom liblinphone build with its native media engine), which no registry serves.
// It keeps calls, friends and chat rooms in memory and answers the terminal's requests the way a
// reachable dispatch server that accepts them would. The "far side" methods at the end are for a
// test or a run that plays the server or the remote party. Callbacks go to the listener from
// iterate(), which runs on the main looper (Robolectric: idle the main looper to see them).
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.linphone.mediastream.video.capture.AndroidVideoApi9JniWrapper;

public class LinphoneCore {

    public enum GlobalState {
        GlobalOff,
        GlobalOn
    }

    public enum RegistrationState {
        RegistrationOk,
        RegistrationCleared,
        RegistrationFailed
    }

    private final LinphoneCoreListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private final Runnable iterateRunnable = this::iterate;
    private volatile boolean destroyed;

    // account and registration
    private String user;
    private String registrarIp;
    private int registrarPort;
    private boolean registered;
    private volatile boolean networkReachable = true;
    private boolean answering = true;
    private final List<String> registerLog = new CopyOnWriteArrayList<>();

    // values the server hands out (the HTTP port from the start: 8080)
    private volatile int httpPort = 8080;
    private volatile int contactsMode;

    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    private final List<LinphoneFriend> friends = new CopyOnWriteArrayList<>();
    private final List<LinphoneChatMessage> sent = new CopyOnWriteArrayList<>();
    private final Map<LinphoneChatMessage, LinphoneChatMessage.StateListener> sentListeners = new ConcurrentHashMap<>();
    private int nextMessageId = 1;

    private volatile int videoDevice;

    LinphoneCore(LinphoneCoreListener listener) {
        this.listener = listener;
        post(() -> listener.globalState(this, GlobalState.GlobalOn, "Ready"));
    }

    /** Delivers the pending callbacks; the core schedules it on the main looper itself. */
    private void iterate() {
        Runnable r;
        while (!destroyed && (r = events.poll()) != null) {
            r.run();
        }
    }

    /**
     * liblinphone delivers callbacks only when the application calls iterate() itself; this stub
     * posts iterate to the main looper on every event, so nothing has to drive it.
     */
    private void post(Runnable event) {
        if (destroyed) {
            return;
        }
        events.add(event);
        handler.post(iterateRunnable);
    }

    private void postRegistration(RegistrationState state, String message) {
        post(() -> listener.registrationState(this, state, message));
    }

    /** Stops the core: no callback is delivered after this. */
    public synchronized void destroy() {
        destroyed = true;
        events.clear();
        handler.removeCallbacks(iterateRunnable);
        calls.clear();
    }

    // ---- account, registration, network (used by LinphoneManager) ----

    /** Sets the account and registrar; an existing registration is dropped. */
    public synchronized void setAccount(String user, String password, String ip, int port) {
        this.user = user;
        this.registrarIp = ip;
        this.registrarPort = port;
        registered = false;
    }

    /** Sends REGISTER for the account; the server accepts it while the network is up. */
    public synchronized void refreshRegisters() {
        if (user == null) {
            return;
        }
        if (!networkReachable) {
            postRegistration(RegistrationState.RegistrationFailed, "Network unreachable");
            return;
        }
        registerLog.add("REGISTER " + user + "@" + registrarIp + ":" + registrarPort);
        if (!answering) {
            return;
        }
        registered = true;
        postRegistration(RegistrationState.RegistrationOk, "Registration successful");
    }

    /** Unregisters the account. */
    public synchronized void unregister() {
        if (registered) {
            registerLog.add("UNREGISTER " + user);
            registered = false;
            postRegistration(RegistrationState.RegistrationCleared, "Unregistration done");
        }
    }

    /** Keep-alive of the registration (seq -1 when the transport carries no sequence). */
    public synchronized void heartbeat(int seq) {
        if (!networkReachable) {
            postRegistration(RegistrationState.RegistrationFailed, "Network unreachable");
            return;
        }
        registerLog.add("HEARTBEAT " + seq);
        if (!answering) {
            return;
        } else if (!registered) {
            postRegistration(RegistrationState.RegistrationFailed, "Not registered");
        } else {
            postRegistration(RegistrationState.RegistrationOk, "Registration successful");
        }
    }

    public String getSupportUdpSeq() {
        return "udp";
    }

    /** Network state from the platform: down drops the registration. */
    public synchronized void setNetworkReachable(boolean reachable) {
        if (reachable == networkReachable) {
            return;
        }
        networkReachable = reachable;
        if (reachable) {
            post(() -> listener.globalState(this, GlobalState.GlobalOn, "network up"));
        } else {
            registered = false;
            post(() -> listener.globalState(this, GlobalState.GlobalOff, "network down"));
        }
    }

    // values the server hands out with the registration
    public int getHandshaketimer() {
        return 30000;
    }

    public int getHandshakemaxfailtimes() {
        return 3;
    }

    public int getSupportDeviceInfo() {
        return 1;
    }

    public String getOTAIP() {
        return registrarIp;
    }

    public int getOTAPort() {
        return httpPort;
    }

    public int getContactsMode() {
        return contactsMode;
    }

    public int getARRadius() {
        return 0;
    }

    public int getARTimeInterval() {
        return 0;
    }

    public int getHttpPort() {
        return httpPort;
    }

    /** The GPS UDP server's port: none handed out here. */
    public int getGpsServerPort() {
        return 0;
    }

    // ---- calls ----

    public LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
        LinphoneAddress a = LinphoneAddress.parse(url);
        if (a == null) {
            throw new LinphoneCoreException("Cannot interpret " + url);
        }
        return a;
    }

    public LinphoneCallParams createDefaultCallParameters() {
        return new LinphoneCallParams();
    }

    /** Places a call; the server answers with progress and ringing. Null without network. */
    public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params)
            throws LinphoneCoreException {
        if (to == null) {
            throw new LinphoneCoreException("No address");
        }
        if (!networkReachable) {
            return null;
        }
        LinphoneCall call = new LinphoneCall(to, params.copy(), LinphoneCall.State.OutgoingProgress);
        calls.add(call);
        setCallState(call, LinphoneCall.State.OutgoingProgress, "Call initiated");
        setCallState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
        return call;
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call == null || call.getState() != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("No incoming call to accept");
        }
        call.setParams(params);
        setCallState(call, LinphoneCall.State.Connected, "Connected");
    }

    public void terminateCall(LinphoneCall call) {
        if (call != null && !call.isEnded()) {
            setCallState(call, LinphoneCall.State.CallEnd, "Call terminated");
        }
    }

    public void declineCall(LinphoneCall call) {
        if (call != null && !call.isEnded()) {
            setCallState(call, LinphoneCall.State.CallEnd, "Call declined");
        }
    }

    /** The call in progress (not one still ringing in), or null. */
    public LinphoneCall getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            LinphoneCall c = calls.get(i);
            if (c.getState() != LinphoneCall.State.IncomingReceived) {
                return c;
            }
        }
        return null;
    }

    private synchronized void setCallState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.setState(state);
        if (call.isEnded()) {
            calls.remove(call);
        }
        updateCapture();
        post(() -> listener.callState(this, call, state, message));
    }

    /** The capture camera is open while a call is connected. */
    private void updateCapture() {
        boolean connected = false;
        for (LinphoneCall c : calls) {
            connected |= c.getState() == LinphoneCall.State.Connected;
        }
        AndroidVideoApi9JniWrapper.sCameraIdOpened = connected ? videoDevice : -1;
    }

    // ---- messages ----

    /** A room for the address, or null when it is not one. */
    public LinphoneChatRoom createChatRoom(String to) {
        LinphoneAddress a = LinphoneAddress.parse(to);
        if (a == null) {
            return null;
        }
        return new LinphoneChatRoom(this, a);
    }

    void send(LinphoneChatMessage message, LinphoneChatMessage.StateListener l) {
        sent.add(message);
        LinphoneChatMessage.State state = networkReachable
                ? LinphoneChatMessage.State.Delivered : LinphoneChatMessage.State.NotDelivered;
        if (l != null) {
            sentListeners.put(message, l);
            post(() -> l.onLinphoneChatMessageStateChanged(message, state));
        }
    }

    // ---- presence ----

    public LinphoneFriend findFriendByAddress(String uri) {
        LinphoneAddress a = LinphoneAddress.parse(uri);
        if (a == null) {
            return null;
        }
        for (LinphoneFriend f : friends) {
            if (f.getAddress().asStringUriOnly().equalsIgnoreCase(a.asStringUriOnly())) {
                return f;
            }
        }
        return null;
    }

    /** Subscribes to the friend's presence (utype: the friend's user type). */
    public void addFriend(LinphoneFriend friend, int utype) throws LinphoneCoreException {
        if (friends.contains(friend) || findFriendByAddress(friend.getAddress().asString()) != null) {
            throw new LinphoneCoreException("Friend already added");
        }
        friends.add(friend);
    }

    /** Renews the subscription. */
    public void refreshFriend(LinphoneFriend friend) throws LinphoneCoreException {
        if (!friends.contains(friend)) {
            throw new LinphoneCoreException("Unknown friend");
        }
    }

    public void removeFriend(LinphoneFriend friend) {
        friends.remove(friend);
    }

    /**
     * Ignored here, unlike liblinphone, which publishes this presence to its subscribers.
     */
    public void setPresenceInfo(int minutesAway, String alternativeContact, OnlineStatus status) {
    }

    // ---- media settings: the stand-in has no media engine, so most have nothing to act on ----

    public int getVideoDevice() {
        return videoDevice;
    }

    public void setVideoDevice(int id) {
        videoDevice = id;
    }

    /** Restarts the capture on the current video device. */
    public void initCapture() {
        updateCapture();
    }

    /**
     * Ignored here; liblinphone renders the remote video into this window.
     */
    public void setVideoWindow(Object window) {
    }

    /**
     * Ignored here; liblinphone draws the camera preview into this window.
     */
    public void setPreviewWindow(Object window) {
    }

    /**
     * Ignored and not kept, unlike liblinphone, which mutes the microphone.
     */
    public void muteMic(boolean muted) {
    }

    public void savePicture(String localPath, String remotePath) {
    }

    public void setHardWareType(int type) {
    }

    public void setAvcEncoderColorFormat(int format) {
    }

    public void setSDKversion(int sdk) {
    }

    public void setLoader(int a, int b) {
    }

    public void setAudioOpen(int open) {
        audioOpen = open;
    }

    public void setCedarvBitrate(int initBitrate, int maxBitrate) {
        encoderBitrates = new int[] {initBitrate, maxBitrate};
    }

    public void setDisplaySize(int w, int h, int dw, int dh) {
    }

    public void setFps(int fps) {
        encoderFps = fps;
    }

    public void setDisplayLocalorRemote(int which) {
    }

    public void setVideoQuality(int quality) {
    }

    public void setRemoteUtype(int utype) {
    }

    /** The bit rate tiers from the settings: count, then fps and bit rate of each of three tiers. */
    public void setbitratefromui(int a, int b, int c, int d, int e, int f, int g) {
        bitratesFromUi = new int[] {a, b, c, d, e, f, g};
    }

    /** The watermark filter (an ffmpeg drawtext chain; empty: no watermark). */
    public void setWatermarkDesc(String desc) {
        watermarkDesc = desc;
    }

    public void setWatermarkPosition(int namePos, int timePos) {
        watermarkPosition = new int[] {namePos, timePos};
    }

    // ---- what the media engine was last given (a test or a run reads them) ----

    private volatile int audioOpen = 1;
    private volatile int[] encoderBitrates;
    private volatile int encoderFps;
    private volatile int[] bitratesFromUi;
    private volatile String watermarkDesc;
    private volatile int[] watermarkPosition;

    public int getAudioOpen() {
        return audioOpen;
    }

    /** {initial, max} bit rate of the encoder, or null before any was set. */
    public int[] getEncoderBitrates() {
        return encoderBitrates;
    }

    public int getEncoderFps() {
        return encoderFps;
    }

    /** The seven values of the last setbitratefromui, or null. */
    public int[] getBitratesFromUi() {
        return bitratesFromUi;
    }

    public String getWatermarkDesc() {
        return watermarkDesc;
    }

    /** {name position, time position}, or null. */
    public int[] getWatermarkPosition() {
        return watermarkPosition;
    }

    // ---- far side: called only by a test or a run that plays the server or the remote party ----

    /** The server hands out this port (HTTP file/contact server). */
    public void setHttpPort(int port) {
        httpPort = port;
    }

    /**
     * The server's contact-book mode: 0 the whole book comes from the server, 1 the server gives
     * groups and dispatchers and the terminal adds its people itself.
     */
    public void setContactsMode(int mode) {
        contactsMode = mode;
    }

    /** A remote party calls the terminal through the server. */
    public LinphoneCall remoteIncomingCall(String uid, String displayName, String userNumber,
            LinphoneCallParams params) {
        LinphoneAddress from = new LinphoneAddress(displayName, uid, registrarIp != null ? registrarIp : "server",
                registrarPort);
        from.setUserNumber(userNumber);
        LinphoneCall call = new LinphoneCall(from, params.copy(), LinphoneCall.State.IncomingReceived);
        calls.add(call);
        setCallState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    /** The called party answers an outgoing call. */
    public void remoteAnswer(LinphoneCall call) {
        if (call.getState() == LinphoneCall.State.OutgoingProgress
                || call.getState() == LinphoneCall.State.OutgoingRinging) {
            setCallState(call, LinphoneCall.State.Connected, "Connected");
        }
    }

    /** The remote party hangs up. */
    public void remoteHangUp(LinphoneCall call) {
        terminateCall(call);
    }

    /** The server fails the call: its status text first, then the Error state. */
    public void remoteCallFailed(LinphoneCall call, String status) {
        post(() -> listener.displayStatus(this, status));
        if (!call.isEnded()) {
            setCallState(call, LinphoneCall.State.Error, status);
        }
    }

    /** The server stops answering registrations and heartbeats (false) or answers them again (true). */
    public synchronized void setServerAnswering(boolean answer) {
        answering = answer;
    }

    /**
     * What reached the server about the registration, oldest first: "REGISTER user@ip:port",
     * "HEARTBEAT seq", "UNREGISTER user".
     */
    public List<String> getRegisterLog() {
        return new ArrayList<>(registerLog);
    }

    /** The server refuses or ends the registration with a reason ("ptxkickoff", "imsiconflict", ...). */
    public synchronized void serverRefuseRegistration(String reason) {
        registered = false;
        postRegistration(RegistrationState.RegistrationFailed, reason);
    }

    /** The server pushes a message (from: a SIP address; url: its external-body URL, or null). */
    public void serverMessage(String from, String text, String externalBodyUrl) {
        LinphoneAddress a = LinphoneAddress.parse(from);
        LinphoneChatMessage m = new LinphoneChatMessage(a, text, externalBodyUrl);
        int id;
        synchronized (this) {
            id = nextMessageId++;
        }
        post(() -> listener.messageReceived(this, a, m, id));
    }

    /** The server sends a presence NOTIFY with this body. */
    public void serverNotify(String body) {
        post(() -> listener.notifyReceived(this, body));
    }

    /** The server answers a sent message with a state and an external-body URL. */
    public void serverReply(LinphoneChatMessage message, String externalBodyUrl, LinphoneChatMessage.State state) {
        message.setExternalBodyUrl(externalBodyUrl);
        LinphoneChatMessage.StateListener l = sentListeners.get(message);
        if (l != null) {
            post(() -> l.onLinphoneChatMessageStateChanged(message, state));
        }
    }

    /** The server answers the last late-join request with "latejoin=value"; returns it, or null. */
    public LinphoneChatMessage serverLateJoinReply(String value) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            LinphoneChatMessage m = sent.get(i);
            if (m.getMessage() != null && m.getMessage().startsWith("ptxlatejoin")) {
                serverReply(m, "latejoin=" + value, LinphoneChatMessage.State.Delivered);
                return m;
            }
        }
        return null;
    }

    /** Every message the terminal has sent, oldest first. */
    public List<LinphoneChatMessage> getSentMessages() {
        return new ArrayList<>(sent);
    }

    /** The calls the core holds that have not ended. */
    public List<LinphoneCall> getCalls() {
        return new ArrayList<>(calls);
    }
}
