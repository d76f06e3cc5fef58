// Stand-in for org.linphone.core.LinphoneCoreException of the vendor's SIP/video core library
// (liblinphone Java API), which no package registry serves.
package org.linphone.core;

/** Thrown by the core when a request cannot be made (bad address, duplicate friend, no call). */
public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
