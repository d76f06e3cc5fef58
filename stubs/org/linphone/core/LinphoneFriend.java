// Stand-in for org.linphone.core.LinphoneFriend of the vendor's SIP/video core library.
package org.linphone.core;

/** A presence subscription to one address. */
public class LinphoneFriend {

    /** How incoming subscriptions from this friend are answered. */
    public enum SubscribePolicy {
        SPWait,
        SPDeny,
        SPAccept
    }

    private final LinphoneAddress address;
    private volatile boolean subscribesEnabled;
    private volatile SubscribePolicy policy = SubscribePolicy.SPWait;

    LinphoneFriend(LinphoneAddress address) {
        this.address = address;
    }

    LinphoneAddress getAddress() {
        return address;
    }

    public void enableSubscribes(boolean enable) {
        subscribesEnabled = enable;
    }

    public void setIncSubscribePolicy(SubscribePolicy p) {
        policy = p;
    }
}
