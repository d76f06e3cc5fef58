/*
 * Provides the waiting state's UI data: it turns the attached call's video and audio types into
 * call-card text, a waiting animation, and which buttons and images show. Video types 1 and 2 are
 * treated as outgoing and 3 and 4 as incoming. Each getter reads the inherited mMDSVideoCall and
 * returns null or default objects when no call is attached.
 */
package com.valtanor.ui.traffic;

import android.util.Log;

import com.valtanor.R;

public class MDSVideoCallStatusWaiting extends
		MDSVideoCallStatus {
    @Override
	public void onActive(final MDSVideoCall call) {
		super.onActive(call);
	}

    /**
     * Returns null with no call; the name falls back to the number, and if both are null mName
     * keeps its default. Time and data-flow display stay off while waiting.
     */
    @Override
    public MDSVideoCallCardInfo getCallCardInfo() {
        MDSVideoCallCardInfo info = null;
        if (mMDSVideoCall == null){
        } else {
            info = new MDSVideoCallCardInfo();
            if(mMDSVideoCall.getName() != null){
                info.mName = mMDSVideoCall.getName();
            }
            else if(mMDSVideoCall.getNumber() != null){
                info.mName = mMDSVideoCall.getNumber();
            }

            info.mIconResId = getIconforUserType();
            info.mCallStatus = getTypeStatus();
            info.mTime = false;
            info.mDatafloaw = false;
        }
        return info;
    }
    /**
     * Only reached with a call attached; types 1 to 4 map to outgoing push, outgoing pull,
     * incoming push, incoming pull, and any other type gives 0.
     */
    private int getTypeStatus(){
    	int result = 0;
    	int videoCallType = mMDSVideoCall.getVideoCallType();
    	Log.d("waiting","videoCallType =" + videoCallType);
        switch(videoCallType)
        {
            case 1 :
            	result = R.string.outgoing_videopush;
            	break;
            case 2 :
            	result = R.string.outgoing_videopull;
            	break;
            case 3 :
            	result = R.string.incomming_videopush; 
            	break;
            case 4 :
            	result = R.string.incomming_videopull; 
            	break;
        	default : 
        	    break;
        }
    	return result;
    }
    
    @Override
    public MDSVideoCallViewInfo getCallViewInfo() {
        MDSVideoCallViewInfo info = null;
        if (mMDSVideoCall == null){
        } else {
            info = new MDSVideoCallViewInfo();
            info.mVideoCall = false;
            int videoCallType = mMDSVideoCall.getVideoCallType();
            if (videoCallType != 1 && videoCallType != 2){

                info.mAnimResId = R.drawable.vedio_traffic_waiting;
            } else {
                info.mAnimResId = R.drawable.vedio_traffic_waiting;
            }
            Log.d("waiting","info.mAnimResId=" + info.mAnimResId);
        }
        return info;
    }

    /**
     * The outgoing test runs first, so video 3 with audio 1 shows only end. With no call, no
     * button is made visible here. Camera, voice, video control and details stay hidden in every
     * case.
     */
    @Override
    public MDSVideoCallTouchInfo getTouchUiInfo() {
    	MDSVideoCallTouchInfo touchInfo = new MDSVideoCallTouchInfo();
    	if(mMDSVideoCall != null){
	        int videoCallType = mMDSVideoCall.getVideoCallType();
	        int audioCallType = mMDSVideoCall.getAudioCallType();
	    	// outgoing call: only the end button
	    	if (videoCallType == 1 || videoCallType == 2 || audioCallType == 1){
	    		Log.d("getTouchUiInfo","getTouchUiInfo  setMDSButtonInfo");
	    		setMDSButtonInfo(touchInfo.mEndButtonInfo, true);
	    	}
	    	else if (videoCallType == 3 || videoCallType == 4 || audioCallType == 2){
	    		setMDSButtonInfo(touchInfo.mAcceptButtonInfo, true);
	    		setMDSButtonInfo(touchInfo.mRejectButtonInfo, true);
	    	}
    	}
    	else{
    		Log.d("getTouchUiInfo","mMDSVideoCall==null");
    	}
    	setMDSButtonInfo(touchInfo.mSwitchCameraButtonInfo, false);
    	setMDSButtonInfo(touchInfo.mVoiceButtonInfo, false);
    	setMDSButtonInfo(touchInfo.mVideoControlButtonInfo, false);
    	setMDSButtonInfo(touchInfo.mVideoDetailsButtonInfo, false);
        return touchInfo;
    }

    @Override
    public MDSVideoCallImageInfo getCallImageInfo() {
        MDSVideoCallImageInfo retImageInfo = new MDSVideoCallImageInfo();
        retImageInfo.mIsSwitchCameraVisible = false;
        // With no call attached, or for types outside 1 to 4, both visibility flags keep their
        // defaults.
        if (mMDSVideoCall == null) {
            return retImageInfo;
        }
        int videoCallType = mMDSVideoCall.getVideoCallType();
        // End stays visible for types 1 to 4; accept shows only for incoming types 3 and 4.
        if (videoCallType == 1 || videoCallType == 2){
            retImageInfo.mIsAcceptVisible = false;
            retImageInfo.mIsEndVisible = true;
        }
        else if (videoCallType == 3 || videoCallType == 4){
            retImageInfo.mIsAcceptVisible = true;
            retImageInfo.mIsEndVisible = true;
        }
        return retImageInfo;
    }

}
