package org.linphone;

import android.media.MediaPlayer;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore.GlobalState;
import org.linphone.core.LinphoneCore.RegistrationState;

/**
 * Listeners that LinphoneManager hands the core's callbacks to. A listener added with
 * LinphoneManager.addListener hears the callbacks of every interface it implements; the service
 * listener given to createAndStart also hears those of LinphoneServiceListener. Each callback
 * reaches each listener once, on the main looper.
 */
public interface LinphoneSimpleListener {

    /** The application's main listener. */
    interface LinphoneServiceListener extends LinphoneOnGlobalStateChangedListener,
            LinphoneOnCallStateChangedListener, LinphoneOnCallEncryptionChangedListener {
        void tryingNewOutgoingCallButCannotGetCallParameters();

        void tryingNewOutgoingCallButWrongDestinationAddress();

        void tryingNewOutgoingCallButAlreadyInCall();

        void onRegistrationStateChanged(RegistrationState state, String message);

        /** A ringer player for an incoming call, before it is prepared: set its data source here. */
        void onRingerPlayerCreated(MediaPlayer mRingerPlayer);

        void onDisplayStatus(String message);

        /** A presence NOTIFY body from the server. */
        void onNotifyReceived(String message);
    }

    interface LinphoneOnGlobalStateChangedListener extends LinphoneSimpleListener {
        void onGlobalStateChanged(GlobalState state, String message);
    }

    interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
        void onCallStateChanged(LinphoneCall call, State state, String message);
    }

    interface LinphoneOnCallEncryptionChangedListener extends LinphoneSimpleListener {
        void onCallEncryptionChanged(LinphoneCall call, boolean encrypted, String authenticationToken);
    }

    interface LinphoneOnMessageReceivedListener extends LinphoneSimpleListener {
        void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int id);
    }

    interface LinphoneOnRegistrationStateChangedListener extends LinphoneSimpleListener {
        void onRegistrationStateChanged(RegistrationState state);
    }
}
