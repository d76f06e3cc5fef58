package org.linphone;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.linphone.LinphoneSimpleListener.LinphoneOnCallStateChangedListener;
import org.linphone.LinphoneSimpleListener.LinphoneOnGlobalStateChangedListener;
import org.linphone.LinphoneSimpleListener.LinphoneOnMessageReceivedListener;
import org.linphone.LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener;
import org.linphone.LinphoneSimpleListener.LinphoneServiceListener;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.mediastream.Log;

/**
 * Owns the SIP/video core (one per process) and hands every core callback on to the service
 * listener given to createAndStart and to the listeners added with addListener, once each, on
 * the main looper. Account, ringing and network state go through here.
 */
public class LinphoneManager implements LinphoneCoreListener {
    private static final String TAG = "LinphoneManager";

    private static LinphoneManager instance;
    private static boolean sExited;
    private static final List<LinphoneSimpleListener> simpleListeners = new CopyOnWriteArrayList<>();

    /** Whether the device has a network connection, as last reported to connectivityChanged. */
    public static volatile boolean mconnect = true;

    private final Context mContext;
    private final LinphoneServiceListener mServiceListener;
    private LinphoneCore mLc;
    private volatile boolean mRingingEnabled = true;
    private MediaPlayer mRingerPlayer;

    private LinphoneManager(Context c, LinphoneServiceListener listener) {
        mContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        mServiceListener = listener;
    }

    public static synchronized LinphoneManager createAndStart(Context c, LinphoneServiceListener listener) {
        if (instance != null) {
            throw new RuntimeException("Linphone Manager is already initialized");
        }
        instance = new LinphoneManager(c, listener);
        sExited = false;
        instance.startLibLinphone();
        return instance;
    }

    private void startLibLinphone() {
        mLc = LinphoneCoreFactory.instance().createLinphoneCore(this, mContext);
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
        connectivityChanged(cm, ni != null && ni.isConnected());
    }

    public static synchronized void addListener(LinphoneSimpleListener listener) {
        if (!simpleListeners.contains(listener)) {
            simpleListeners.add(listener);
        }
    }

    public static synchronized LinphoneManager getInstance() {
        if (instance != null) {
            return instance;
        }
        if (sExited) {
            throw new RuntimeException("Linphone Manager was already destroyed. "
                    + "Better use getLcIfManagerNotDestroyedOrNull and check returned value");
        }
        throw new RuntimeException("Linphone Manager should be created before accessed");
    }

    public static synchronized LinphoneCore getLc() {
        return getInstance().mLc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        if (sExited || instance == null) {
            Log.e(TAG, "Trying to get linphone core while LinphoneManager already destroyed or not created");
            return null;
        }
        return getLc();
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        instance.stopRinging();
        instance.mLc.destroy();
        simpleListeners.clear();
        sExited = true;
        instance = null;
    }

    // ---- account ----

    /** Registers the account at the server ip:port. */
    public void login(String id, String pwd, String ip, int port) {
        Log.i(TAG, "login", id, ip + ":" + port);
        mLc.setAccount(id, pwd, ip, port);
        mLc.refreshRegisters();
    }

    /** Ends the registration. */
    public void logout(String id, String pwd, String ip, int port) {
        Log.i(TAG, "logout", id);
        mLc.unregister();
    }

    /** Sets up the account for the (possibly new) server without registering; login registers. */
    public void reLogin(String id, String pwd, String ip, int port) {
        Log.i(TAG, "reLogin", id, ip + ":" + port);
        mLc.setAccount(id, pwd, ip, port);
    }

    // ---- calls and ringing ----

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        stopRinging();
        try {
            mLc.acceptCallWithParams(call, params);
            return true;
        } catch (LinphoneCoreException e) {
            Log.e(TAG, "accept call failed", e);
            return false;
        }
    }

    public void enableRinging() {
        mRingingEnabled = true;
    }

    public void disableRinging() {
        mRingingEnabled = false;
        stopRinging();
    }

    private synchronized void startRinging() {
        if (mRingerPlayer != null) {
            return;
        }
        try {
            mRingerPlayer = new MediaPlayer();
            mRingerPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            for (LinphoneServiceListener l : targets(LinphoneServiceListener.class)) {
                l.onRingerPlayerCreated(mRingerPlayer);
            }
            mRingerPlayer.prepare();
            mRingerPlayer.setLooping(true);
            mRingerPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "cannot ring", e);
            stopRinging();
        }
    }

    private synchronized void stopRinging() {
        if (mRingerPlayer != null) {
            try {
                mRingerPlayer.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            mRingerPlayer.release();
            mRingerPlayer = null;
        }
    }

    // ---- network ----

    /** The network became available (true) or was lost (false). */
    public void connectivityChanged(ConnectivityManager cm, boolean available) {
        boolean reachable = available;
        if (available && cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            reachable = ni != null && ni.isConnected();
        }
        Log.i(TAG, "connectivityChanged available=" + available + " reachable=" + reachable);
        mconnect = reachable;
        mLc.setNetworkReachable(reachable);
    }

    private LinkProperties activeLink() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network n = cm != null ? cm.getActiveNetwork() : null;
        return n != null ? cm.getLinkProperties(n) : null;
    }

    /** IPv4 address of the active network interface, or null. */
    public String getCurrentIp() {
        LinkProperties lp = activeLink();
        if (lp != null) {
            for (LinkAddress a : lp.getLinkAddresses()) {
                if (a.getAddress() instanceof Inet4Address) {
                    return a.getAddress().getHostAddress();
                }
            }
        }
        return null;
    }

    /** Name of the active network interface ("wlan0", "rmnet0", ...), or null. */
    public String getCurrentNetname() {
        LinkProperties lp = activeLink();
        return lp != null ? lp.getInterfaceName() : null;
    }

    // ---- values from the server, video settings ----

    public int getHttpPort() {
        return mLc.getHttpPort();
    }

    public int getGpsServerPort() {
        return mLc.getGpsServerPort();
    }

    public void setWatermarkDesc(String desc) {
        mLc.setWatermarkDesc(desc);
    }

    public void setWatermarkPosition(int namePos, int timePos) {
        mLc.setWatermarkPosition(namePos, timePos);
    }

    // ---- core callbacks, handed on ----

    /** The service listener and the added listeners of type t, each once. */
    private <T> List<T> targets(Class<T> t) {
        List<T> out = new ArrayList<>();
        if (t.isInstance(mServiceListener)) {
            out.add(t.cast(mServiceListener));
        }
        for (LinphoneSimpleListener l : simpleListeners) {
            if (t.isInstance(l) && !out.contains(l)) {
                out.add(t.cast(l));
            }
        }
        return out;
    }

    @Override
    public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
        Log.i(TAG, "global state", state, message);
        for (LinphoneOnGlobalStateChangedListener l : targets(LinphoneOnGlobalStateChangedListener.class)) {
            l.onGlobalStateChanged(state, message);
        }
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneCore.RegistrationState state, String message) {
        Log.i(TAG, "registration state", state, message);
        for (LinphoneServiceListener l : targets(LinphoneServiceListener.class)) {
            l.onRegistrationStateChanged(state, message);
        }
        for (LinphoneOnRegistrationStateChangedListener l : targets(LinphoneOnRegistrationStateChangedListener.class)) {
            l.onRegistrationStateChanged(state);
        }
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        Log.i(TAG, "call state", state, message);
        if (state != LinphoneCall.State.IncomingReceived) {
            stopRinging();
        }
        for (LinphoneOnCallStateChangedListener l : targets(LinphoneOnCallStateChangedListener.class)) {
            l.onCallStateChanged(call, state, message);
        }
        // ring only for an incoming call the listeners have not already declined or answered
        if (state == LinphoneCall.State.IncomingReceived && mRingingEnabled
                && call.getState() == LinphoneCall.State.IncomingReceived) {
            startRinging();
        }
    }

    @Override
    public void displayStatus(LinphoneCore lc, String message) {
        for (LinphoneServiceListener l : targets(LinphoneServiceListener.class)) {
            l.onDisplayStatus(message);
        }
    }

    @Override
    public void messageReceived(LinphoneCore lc, LinphoneAddress from, LinphoneChatMessage message, int id) {
        for (LinphoneOnMessageReceivedListener l : targets(LinphoneOnMessageReceivedListener.class)) {
            l.onMessageReceived(from, message, id);
        }
    }

    @Override
    public void notifyReceived(LinphoneCore lc, String body) {
        for (LinphoneServiceListener l : targets(LinphoneServiceListener.class)) {
            l.onNotifyReceived(body);
        }
    }
}
