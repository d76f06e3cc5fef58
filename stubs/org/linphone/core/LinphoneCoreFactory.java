// Stand-in for org.linphone.core.LinphoneCoreFactory of the vendor's SIP/video core library.
package org.linphone.core;

import android.content.Context;

/** Makes the core and its friends. */
public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    /** The core, which reports to the listener on the main looper. */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) {
        return new LinphoneCore(listener);
    }

    /** A friend for a SIP address; an unreadable address gives a friend with that text as host. */
    public LinphoneFriend createLinphoneFriend(String sipUri) {
        LinphoneAddress a = LinphoneAddress.parse(sipUri);
        return new LinphoneFriend(a != null ? a : new LinphoneAddress(null, null, String.valueOf(sipUri), 0));
    }
}
