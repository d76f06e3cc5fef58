// Stand-in for org.linphone.core.LinphoneCall of the vendor's SIP/video core library
// (with the platform's custom members: call cause, internal mic, resampler, I-frame, QoS stats).
package org.linphone.core;

import java.util.concurrent.atomic.AtomicLong;

import zime.media.ZIMEVideoClientJNI;

/** One call held by the core. Its state changes at once; listeners hear of it on the main looper. */
public class LinphoneCall {
    private static final AtomicLong sNextPtr = new AtomicLong(0x1000);

    /** Call states the core reports. */
    public enum State {
        IncomingReceived,
        OutgoingProgress,
        OutgoingRinging,
        Connected,
        CallUpdated,
        CallEnd,
        Error
    }

    private final long ptr = sNextPtr.incrementAndGet();
    private final LinphoneAddress remote;
    private volatile LinphoneCallParams params;
    private volatile State state;

    LinphoneCall(LinphoneAddress remote, LinphoneCallParams params, State state) {
        this.remote = remote;
        this.params = params;
        this.state = state;
    }

    /** The core's handle of the call; unique, the terminal uses it as the call id. */
    public long getCallPtr() {
        return ptr;
    }

    public State getState() {
        return state;
    }

    void setState(State s) {
        state = s;
    }

    boolean isEnded() {
        return state == State.CallEnd || state == State.Error;
    }

    public LinphoneAddress getRemoteAddress() {
        return remote;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return params.copy();
    }

    void setParams(LinphoneCallParams p) {
        params = p.copy();
    }

    /** Reason code sent with a decline (6 = busy). */
    public void setCallCause(int cause) {
    }

    /** The stand-in carries no media: the mic, resampler and encoder calls have nothing to act on. */
    public void openInternalMic() {
    }

    public void closeInternalMic() {
    }

    public void setResamplerRate(int rate) {
    }

    public void setSendIFrameCmd() {
    }

    /** No media statistics without a media engine: -1. */
    public int getVideoQosStat(ZIMEVideoClientJNI.T_ZIMEVideoUplinkStat up,
            ZIMEVideoClientJNI.T_ZIMEVideoDownlinkStat down) {
        return -1;
    }

    @Override
    public String toString() {
        return "LinphoneCall[" + ptr + " " + state + " " + remote + "]";
    }
}
