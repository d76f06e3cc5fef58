/*
 * Wraps a GotaCall and derives call details from its fields: direction and attribute codes map to
 * the video or audio call type constants, and the media type's audio and video codes decide
 * whether voice or video input and output apply. The call timer does not come from the GotaCall
 * but from the static MDSVideoCallTimer.getMdsVideoCallTimer, so cancelCallTimer acts on that
 * timer. toString joins these getters with the timer's start time and duration.
 */
package com.valtanor.ui.traffic;

import android.util.Log;

import com.valtanor.common.GotaCall;

public class MDSVideoCall {
    GotaCall mGotaCall;
    
    /**
     * Values returned by getVideoCallType, which returns 0 when no direction and attribute pair
     * matches.
     */
    public class VideoCallType {
        public static final int OUT_GOING_PUSH = 1;
      

        public static final int OUT_GOING_PULL = 2;

        public static final int INCOMING_PUSH = 3;

        public static final int INCOMING_PULL = 4;
    }

    /**
     * Values returned by getAudioCallType, which returns 0 for any other pair.
     */
    public class AudioCallType {
        public static final int OUT_GOING_CALL = 1;

        public static final int INCOMING_CALL = 2;
    }

    public MDSVideoCall(GotaCall gotaCall) {
        mGotaCall = gotaCall;
    }

    public MDSVideoCallTimer getCallTimer() {
        return MDSVideoCallTimer.getMdsVideoCallTimer();
    }

    public void cancelCallTimer() {
        MDSVideoCallTimer.getMdsVideoCallTimer().cancelTimer();
    }
    
    /**
     * Replaces the wrapped call, so every later getter reads the new GotaCall.
     */
    public void setGotaCall(GotaCall gotacall)
    {
    	Log.i("MDSVideoCall", " setGotaCall mGotaCall.mediaType.audio_type = " + mGotaCall.mediaType.audio_type);
    	mGotaCall = gotacall;
    }
    
    public String getNumber() {
        return mGotaCall.uid;
    }
    
    public String getName() {
        return mGotaCall.callName;
    }
    
    public int getCallAttr(){
        return mGotaCall.callAttr;
    }
    
    public int getCallDir(){
    	return mGotaCall.callDir;
    }
    /**
     * Pairs are checked in order and the first match wins; on an incoming call both attribute 202
     * and 203 give INCOMING_PULL, while an outgoing call with 203 gives 0. For example callDir 302
     * with callAttr 201 returns OUT_GOING_PUSH, which is 1.
     */
    public int getVideoCallType() {
        int callType = 0;
        
        // callDir 302 is outgoing, 301 is incoming
        if (mGotaCall.callDir == 302 && mGotaCall.callAttr == 201) {
            callType = VideoCallType.OUT_GOING_PUSH;
        } else if (mGotaCall.callDir == 302 && mGotaCall.callAttr == 202) {
            callType = VideoCallType.OUT_GOING_PULL;
        } else if (mGotaCall.callDir == 301 && mGotaCall.callAttr == 201) {
            callType = VideoCallType.INCOMING_PUSH;
        } else if (mGotaCall.callDir == 301 && mGotaCall.callAttr == 202) {
            callType = VideoCallType.INCOMING_PULL;
        }else if (mGotaCall.callDir == 301 && mGotaCall.callAttr == 203) {
            callType = VideoCallType.INCOMING_PULL;
        }
        return callType;
    }

    /**
     * Only attribute 204 counts here; any other attribute, or a direction other than 302 or 301,
     * returns 0.
     */
    public int getAudioCallType() {
        int callType = 0;
        if (mGotaCall.callDir == 302 && mGotaCall.callAttr == 204) {
        	callType = AudioCallType.OUT_GOING_CALL;
        } else if (mGotaCall.callDir == 301 && mGotaCall.callAttr == 204) {
            callType = AudioCallType.INCOMING_CALL;
        } 
        return callType;
    }
    
    /**
     * Unlike the plain getters, a null GotaCall gives false here rather than a
     * NullPointerException; audio_type 0, 1 or 2 gives true.
     */
    public boolean isVoiceInputType()
    {
    	boolean typeIn = false;
    	if(mGotaCall != null && (mGotaCall.mediaType.audio_type == 1||
    			mGotaCall.mediaType.audio_type == 0||
    			mGotaCall.mediaType.audio_type == 2))
    	{
    		typeIn = true;
    	}
    	return typeIn;
    	
    }
    
    /**
     * True when video_type is 1 or 0.
     */
    public boolean isVideoOutputType()
    {
    	return (mGotaCall != null && (mGotaCall.mediaType.video_type == 1||
    			mGotaCall.mediaType.video_type == 0));
    }
    
    /**
     * Checks the same three audio_type values as isVoiceInputType, so the two always return the
     * same result.
     */
    public boolean isVoiceOutputType()
    {
    	boolean typeOut = false;
    	if(mGotaCall != null&&(mGotaCall.mediaType.audio_type == 2||
    			mGotaCall.mediaType.audio_type == 0||
    			mGotaCall.mediaType.audio_type == 1))
    	{
    		typeOut = true;
    	}
    	return typeOut;
    	
    }
    public long getCallID() {
        return mGotaCall.callid;
    }

    public int getUserType()
    {
    	log("getUserType "+mGotaCall.localutype);
    	return mGotaCall.localutype;
    }
    
    public int getRemoteutype()
    {
    	log("getRemoteutype "+mGotaCall.remoteutype);
    	return mGotaCall.remoteutype;
    }
    private void log(String msg) {
		Log.d("MDSVideoCall", msg);
	}

    @Override
    public String toString() {
        // The userType field is filled from getRemoteutype and the call type from
        // getAudioCallType, while both time fields come from the timer rather than the GotaCall.
        return "call id " + getCallID() + " uid " + getNumber() + " name " + getName() + " userType " + getRemoteutype() + " call type"
                + getAudioCallType() + "call time " + getCallTimer().getCallStartTime() + " duration time "
                + getCallTimer().getCallDuration();
    }
}
