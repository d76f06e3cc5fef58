// Stand-in for org.linphone.core.LinphoneCoreListener of the vendor's SIP/video core library
// (the callbacks the core makes to the application that owns it).
package org.linphone.core;

/** What the core reports; called on the main looper. */
public interface LinphoneCoreListener {
    void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message);

    void registrationState(LinphoneCore lc, LinphoneCore.RegistrationState state, String message);

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void displayStatus(LinphoneCore lc, String message);

    void messageReceived(LinphoneCore lc, LinphoneAddress from, LinphoneChatMessage message, int id);

    void notifyReceived(LinphoneCore lc, String body);
}
