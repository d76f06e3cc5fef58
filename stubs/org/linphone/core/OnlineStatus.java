// Stand-in for org.linphone.core.OnlineStatus of the vendor's SIP/video core library.
package org.linphone.core;

/** Presence status the terminal publishes about itself. */
public enum OnlineStatus {
    Offline,
    Online
}
