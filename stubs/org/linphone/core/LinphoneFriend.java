// Stand-in for org.linphone.core.LinphoneFriend of the vendor's SIP/video core library.
package org.linphone.core;

/** A presence subscription to one address. */
public class LinphoneFriend {

    /** How incoming subscriptions from this friend are answered. */
    public enum SubscribePolicy {
        SPAccept
    }

    private final LinphoneAddress address;

    LinphoneFriend(LinphoneAddress address) {
        this.address = address;
    }

    LinphoneAddress getAddress() {
        return address;
    }

    /**
     * Ignored here; liblinphone subscribes to the friend's presence when enabled.
     */
    public void enableSubscribes(boolean enable) {
    }

    public void setIncSubscribePolicy(SubscribePolicy p) {
    }
}
