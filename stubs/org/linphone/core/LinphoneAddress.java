// Stand-in for org.linphone.core.LinphoneAddress of the vendor's SIP/video core library
// (with the platform's custom getUserNumber()).
package org.linphone.core;

import java.util.Locale;

/**
 * A SIP address: optional display name, user, host and port. Accepts the forms the terminal
 * writes: {@code "SIP:uid"<SIP:uid@ip:port>}, {@code <sip:server@ip>}, {@code sip:user@host}
 * and a bare host.
 */
public class LinphoneAddress {
    private String displayName;
    private final String userName;
    private final String host;
    private final int port;
    private String userNumber;

    LinphoneAddress(String displayName, String userName, String host, int port) {
        this.displayName = displayName;
        this.userName = userName;
        this.host = host;
        this.port = port;
    }

    /** Parses an address; null when the text is not one. */
    static LinphoneAddress parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        String display = null;
        if (s.startsWith("\"")) {
            int end = s.indexOf('"', 1);
            if (end < 0) {
                return null;
            }
            display = s.substring(1, end);
            s = s.substring(end + 1).trim();
        }
        int lt = s.indexOf('<');
        if (lt >= 0) {
            int gt = s.indexOf('>', lt);
            if (gt < 0) {
                return null;
            }
            if (display == null && lt > 0) {
                display = s.substring(0, lt).trim();
            }
            s = s.substring(lt + 1, gt).trim();
        }
        if (s.toLowerCase(Locale.ROOT).startsWith("sip:")) {
            s = s.substring(4);
        }
        int semi = s.indexOf(';');
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        String user = null;
        int at = s.lastIndexOf('@');
        if (at >= 0) {
            user = s.substring(0, at);
            s = s.substring(at + 1);
        }
        int port = 0;
        int colon = s.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(s.substring(colon + 1));
            } catch (NumberFormatException e) {
                return null;
            }
            s = s.substring(0, colon);
        }
        if (s.isEmpty() || s.contains(" ")) {
            return null;
        }
        return new LinphoneAddress(display == null || display.isEmpty() ? null : display, user, s, port);
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserName() {
        return userName;
    }

    /** The number the platform attaches to the party (a dispatcher's number); its user name if none. */
    public String getUserNumber() {
        return userNumber != null ? userNumber : userName;
    }

    void setUserNumber(String number) {
        userNumber = number;
    }

    /** The address without display name, for comparing addresses. */
    String asStringUriOnly() {
        return "sip:" + (userName != null ? userName + "@" : "") + host + (port > 0 ? ":" + port : "");
    }

    public String asString() {
        String uri = asStringUriOnly();
        return displayName != null ? "\"" + displayName + "\" <" + uri + ">" : uri;
    }

    @Override
    public String toString() {
        return asString();
    }
}
