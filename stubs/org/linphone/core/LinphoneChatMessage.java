// Stand-in for org.linphone.core.LinphoneChatMessage of the vendor's SIP/video core library
// (with the platform's delivery states).
package org.linphone.core;

/** A SIP MESSAGE: its text, and the external-body URL the server may put in its answer. */
public class LinphoneChatMessage {

    /** Delivery states; the error states are the platform server's answers. */
    public enum State {
        Delivered(2),
        NotDelivered(3),
        NotAcceptable(4),
        NotFound(5),
        GroupIsNull(6),
        BadRequest(7),
        ResourceNotExist(8),
        ResourceNotOnLine(9),
        TemporarilyUnavailable(10);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** Hears the delivery state of a message it was sent with. */
    public interface StateListener {
        void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, State state);
    }

    private final LinphoneAddress peer;
    private final String text;
    private volatile String externalBodyUrl;

    LinphoneChatMessage(LinphoneAddress peer, String text, String externalBodyUrl) {
        this.peer = peer;
        this.text = text;
        this.externalBodyUrl = externalBodyUrl;
    }

    public String getMessage() {
        return text;
    }

    public String getExternalBodyUrl() {
        return externalBodyUrl;
    }

    void setExternalBodyUrl(String url) {
        externalBodyUrl = url;
    }

    /** The other end: the destination of a sent message, the sender of a received one. */
    public LinphoneAddress getPeerAddress() {
        return peer;
    }

    @Override
    public String toString() {
        return "LinphoneChatMessage[" + peer + ": " + text + "]";
    }
}
