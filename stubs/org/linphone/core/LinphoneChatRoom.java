// Stand-in for org.linphone.core.LinphoneChatRoom of the vendor's SIP/video core library.
package org.linphone.core;

/** Sends SIP MESSAGEs to one address through the core. */
public class LinphoneChatRoom {
    private final LinphoneCore core;
    private final LinphoneAddress peer;

    LinphoneChatRoom(LinphoneCore core, LinphoneAddress peer) {
        this.core = core;
        this.peer = peer;
    }

    public LinphoneChatMessage createLinphoneChatMessage(String text) {
        return new LinphoneChatMessage(peer, text, null);
    }

    /** Sends the message; the listener (may be null) hears its delivery state. */
    public void sendMessage(LinphoneChatMessage message, LinphoneChatMessage.StateListener listener) {
        core.send(message, listener);
    }

    public void sendMessage(String text) {
        core.send(createLinphoneChatMessage(text), null);
    }
}
