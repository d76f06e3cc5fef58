// Stand-in for org.linphone.core.LinphoneCallParams of the vendor's SIP/video core library
// (with the platform's media type, user type and auto-receive members).
package org.linphone.core;

/**
 * Parameters of a call as the party that wrote them sees it. Media types: 0 send-receive,
 * 1 send only, 2 receive only, 3 inactive. User types: first the writer's own type, then its
 * peer's, so on an incoming call {@code getUserType(false)} is the caller's type.
 */
public class LinphoneCallParams {
    private boolean videoEnabled;
    private int audioType;
    private int videoType;
    private int ownUserType;
    private int peerUserType;

    LinphoneCallParams() {
    }

    LinphoneCallParams copy() {
        LinphoneCallParams p = new LinphoneCallParams();
        p.videoEnabled = videoEnabled;
        p.audioType = audioType;
        p.videoType = videoType;
        p.ownUserType = ownUserType;
        p.peerUserType = peerUserType;
        return p;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void setMediaType(int audio, int video) {
        audioType = audio;
        videoType = video;
    }

    /** false: the audio type, true: the video type. */
    public int getMediaType(boolean video) {
        return video ? videoType : audioType;
    }

    public void setUserType(int own, int peer) {
        ownUserType = own;
        peerUserType = peer;
    }

    /** false: the type of the party that wrote these params, true: its peer's. */
    public int getUserType(boolean peer) {
        return peer ? peerUserType : ownUserType;
    }

    /** Whether the callee takes the video without asking: never asked for here. */
    public boolean getAutoRecieveVideo() {
        return false;
    }
}
