/*
 * Drives a video call while it is connected: entering the state resets the call timer and opens
 * the Bluetooth profile proxy. If the audio module is open, it also records whether the mic should
 * start open and routes audio. Leaving the state stops Bluetooth SCO when Bluetooth audio is
 * connected. The card, view and touch UI info are built from the current call's video call type,
 * the multi-call state, the voice-traffic permission and the remote user type. micOpenStatus, set
 * by setMicStatus during onActive, gates the mic-open messages that setGotaAudioRunning sends
 * later.
 */
package com.valtanor.ui.traffic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.GotaCall;
import com.valtanor.system.GotaCallService;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSApplication;

import org.linphone.AudioModule;

public class MDSVideoCallStatusConnecting extends MDSVideoCallStatus {
	private static final String TAG = "MDSVideoCallStatusConnecting";
	private static final int SWITCH_CAMER_INTERVAL = 12356;
	private static final int CLICK_SCREEN_SHOT_INTERVAL = 12378;
	private static GotaCall mVideoCall = null;
	private static GotaCall mVoiceCall = null;
	/**
	 * Static, so the value is shared by every instance of this state and stays after it is left;
	 * only setGotaAudioRunning writes it.
	 */
	public static boolean isGotaAudioRunning = false;
	/**
	 * True only when the current call's audio_type is 0, and only after setMicStatus has run;
	 * until then it stays false.
	 */
	private boolean micOpenStatus = false;
	
	@Override
	@SuppressLint("LongLogTag")
	public void onActive(MDSVideoCall videoCall) 
	{
	    super.onActive(videoCall);
		// super.onActive is still called with a null call; only the work below is skipped.
		if(null==videoCall) return;
		Log.d(TAG ," onActive status connecting");
		Log.d(TAG ," onActive videoCall.mGotaCall.mediaType.audio_type ="+videoCall.mGotaCall.mediaType.audio_type);
		if (mMDSVideoCall != null) {
			// Restarts the duration that getCallCardInfo later reads through getCallDuration.
			mMDSVideoCall.getCallTimer().resetTimer();
		}
		BluetoothHelper.getInstance().openProfileProxy();
		// With the audio module closed, micOpenStatus keeps its earlier value and no audio routing
		// is done here.
		if(AudioModule.sOpen){
			setMicStatus();
			setAudioDevice();
		}
	}
	@Override
	public void onDeactive(MDSVideoCall videoCall) 
	{
	    // SCO is stopped only when the Bluetooth audio link is up.
	    if(BluetoothHelper.getInstance().isAudioConnected()){
	    	AudioManager am = (AudioManager) MDSApplication.getContext().getSystemService(Context.AUDIO_SERVICE); 
	        am.stopBluetoothSco(); 
	    }
	}
	
	/**
	 * With voice traffic allowed, this turns on input for voice-input calls and always turns on
	 * output, then chooses a wired headset or the speaker. It skips that choice when a Bluetooth
	 * device is connected. With voice traffic not allowed, it turns off input for voice-input
	 * calls and output for all others.
	 */
	private void setAudioDevice() {
		if( MDSApplication.getInstance().getCanVoiceTraffic() ) {
			
			// Audio parameters are reset only while input is not muted, and input is turned on
			// only under the same condition.
			if(!MDSVideoCallUtils.isInputMuted() ){
				MDSVideoCallUtils.resetAudioParam();
			}

			if (mMDSVideoCall.isVoiceInputType() && !MDSVideoCallUtils.isInputMuted()) {
	        		log("setAudioDevice mMDSVideoCall.isVoiceInputType()");
	                MDSVideoCallUtils.turnOnInputVoice();
	        	}
	        	// output voice is turned on in every case
	        		log("setAudioDevice mMDSVideoCall.isVoiceInputType() else");
	            MDSVideoCallUtils.turnOnOutputVoice();
	            // The AudioManager is queried here only to log the current routing state.
	            AudioManager am = (AudioManager) MDSApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
	    		log("isMicrophoneMute " + am.isMicrophoneMute());
	    		log("isSpeakerphoneOn " + am.isSpeakerphoneOn());
	    		log("isBluetoothA2dpOn " + am.isBluetoothA2dpOn());
	    		log("isBluetoothScoOn " + am.isBluetoothScoOn() +",isBluetoothScoAvailableOffCall " + am.isBluetoothScoAvailableOffCall());
	        	
	        	log( "setAudioDevice BluetoothHelper.getInstance().isDeviceConnected():" + BluetoothHelper.getInstance().isDeviceConnected() );
	        	log( "setAudioDevice BluetoothHelper.getInstance().isAudioConnected():" + BluetoothHelper.getInstance().isAudioConnected() );
	        	// When a Bluetooth device is connected, neither headset nor speaker is chosen, and
	        	// the shared mIsHeadsetPlugged flag is left as it was.
	        	if (!BluetoothHelper.getInstance().isDeviceConnected()) {
	            if (MDSVideoCallUtils.isWiredHeadsetOn()) {
	            		log("setAudioDevice isWiredHeadsetOn ");
	                MDSVideoCallUtils.turnOnHeadset();
	                MDSApplication.mIsHeadsetPlugged = true;
	            } else {
	            		log("setAudioDevice isWiredHeadsetOn else");
	                MDSApplication.mIsHeadsetPlugged = false;
	                MDSVideoCallUtils.turnOnSpeaker();
	            }
	        	}
	    } else {
	    		// Only one direction is turned off, chosen by whether the call is a voice-input
	    		// type.
	    		if (mMDSVideoCall.isVoiceInputType()) {
	    			MDSVideoCallUtils.turnOffInputVoice();
	    		} else {
	    			MDSVideoCallUtils.turnOffOutputVoice();
	    		}
	    }
	}
	@Override
	public MDSVideoCallCardInfo getCallCardInfo()
	{
		int videoCallType;
		if (null == mMDSVideoCall)
			return null;
		
		MDSVideoCallCardInfo callcardViewInfo = new MDSVideoCallCardInfo();
    // The name falls back to the number; if both are null, mName keeps its default.
    if (mMDSVideoCall.getName() != null) {
        callcardViewInfo.mName = mMDSVideoCall.getName();
    } else if (mMDSVideoCall.getNumber() != null) {
        callcardViewInfo.mName = mMDSVideoCall.getNumber();
    }
    
    callcardViewInfo.mIconResId = getIconforUserType();
    callcardViewInfo.mCallStatus = getTypeStatus();
    callcardViewInfo.mTime = true;
    callcardViewInfo.mDatafloaw = true;
    callcardViewInfo.mCallTime = mMDSVideoCall.getCallTimer().getCallDuration();
    videoCallType = mMDSVideoCall.getVideoCallType();
    // In a multi-call, a type of 0 is replaced by the first video call's type when one exists. For
    // example, this call is 0 and the first call is 4, so Rx is false; with the first call at 2,
    // Rx is true. With no first call, 0 stays and Rx is true.
    if(MDSVideoCallStatusManager.getInstance().isMultiCall()){
        videoCallType = mMDSVideoCall.getVideoCallType();
        if(videoCallType == 0 && MDSVideoCallStatusManager.getInstance().getFirstVideoCall() != null){
            videoCallType = MDSVideoCallStatusManager.getInstance().getFirstVideoCall().getVideoCallType();
        }
        if(videoCallType == 1 || videoCallType == 4){
            callcardViewInfo.mDatafloawRx = false;
        }else{
            callcardViewInfo.mDatafloawRx = true;
        }
    }else{
        // In a single call, type 0 has Rx true only when the audio call type is 2. Types 1 and 4
        // give false, and any other type gives true.
        if( videoCallType == 0) {
            if( mMDSVideoCall.getAudioCallType() == 2)
            {
                callcardViewInfo.mDatafloawRx = true;
            }
            else
            {
                callcardViewInfo.mDatafloawRx = false;
            }
        }else if(videoCallType == 1 || videoCallType == 4){
            callcardViewInfo.mDatafloawRx = false;
        } else {
            callcardViewInfo.mDatafloawRx = true;
        }
    }
		

    return callcardViewInfo;
	}
	
	
	/**
	 * Maps the video call type to a string resource id; any type outside 0 to 4 returns 0.
	 */
	private int getTypeStatus() {
		int callStatus = 0;
		int videoCallType = mMDSVideoCall.getVideoCallType();
		Log.d("waiting", "videoCallType =" + videoCallType);
		switch(videoCallType) {
		case 0:
			callStatus = R.string.audio_call;
			break;
		case 1:
			callStatus = R.string.video_push;
			break;
		case 2:
			callStatus = R.string.video_accept;
			break;
		case 3:
			callStatus = R.string.video_accept;
			break;
		case 4:
			callStatus = R.string.video_push;
			break;
		}
		
		return callStatus;
		
	}
	
	@Override
	public MDSVideoCallViewInfo getCallViewInfo() 
	{
		// No view info is produced when there is no call or its call attribute is 204.
		if (null == mMDSVideoCall || mMDSVideoCall.getCallAttr() == 204)
			return null;
		
		MDSVideoCallViewInfo viewInfo = new MDSVideoCallViewInfo();
		viewInfo.mVideoCall = true;
		int videoCallType = mMDSVideoCall.getVideoCallType();
		// Types 1 and 4 show only local video, and types 2 and 3 show only remote video. Other
		// types leave both flags at their defaults.
		switch(videoCallType)
		{
		case 1:
		case 4:
			viewInfo.mLocalVideoVisible = true;
			viewInfo.mRemoteVideoVisible = false;
			break;
		case 2:
		case 3:
			viewInfo.mRemoteVideoVisible = true;
			viewInfo.mLocalVideoVisible = false;
			break;
		default:
				break;
		}
		viewInfo.mAnimResId = 0;
		return viewInfo;
	}
	
	/**
	 * Button settings are applied in order, so later calls override earlier ones. For example,
	 * voice traffic is allowed and input is unmuted, so the mic gets sound_on; then, with the
	 * audio module closed, the mic is disabled anyway.
	 */
	@Override
	public MDSVideoCallTouchInfo getTouchUiInfo()
	{
		log("MDSVideoCallTouchInfo  mMDSVideoCall" + mMDSVideoCall);		
		
		if (null == mMDSVideoCall)
			return null;
		
		
		log("MDSVideoCallTouchInfo");
		MDSVideoCallTouchInfo touchUiInfo = new MDSVideoCallTouchInfo();
		
		/* end call set enable and visibility*/
		setMDSButtonInfo(touchUiInfo.mEndButtonInfo, true);
		
		// A system video call type of 205 disables screenshot, camera switch, voice and video
		// details. Any other type enables them.
		if(MDSSystem.getInstance().getVideoCallType() == 205){
			setMDSButtonInfo(touchUiInfo.mScreenshotButtonInfo, false);
			setMDSButtonInfo(touchUiInfo.mSwitchCameraButtonInfo, false);
			setMDSButtonInfo(touchUiInfo.mVoiceButtonInfo, false);
			setMDSButtonInfo(touchUiInfo.mVideoDetailsButtonInfo, false);
			setMDSButtonInfo(touchUiInfo.mVideoDetailsButtonInfo, false);
		}else{
			setMDSButtonInfo(touchUiInfo.mScreenshotButtonInfo, true);
			setMDSButtonInfo(touchUiInfo.mSwitchCameraButtonInfo, true);
			setMDSButtonInfo(touchUiInfo.mVoiceButtonInfo, true);
			setMDSButtonInfo(touchUiInfo.mVideoDetailsButtonInfo, true);
		}
		
		if(GotaCallService.isInVideoOutGoingCall())
		{
			// The record button is set only for an outgoing video call; otherwise it keeps its
			// default.
			setMDSButtonInfo(touchUiInfo.mRecordButtonInfo, true, R.drawable.record);
		}
		log("!MDSApplication.getInstance().getCanVoiceTraffic()=" + MDSApplication.getInstance().getCanVoiceTraffic());
		
		// The mic icon shows sound_off when voice traffic is not allowed or input is muted, and
		// sound_on otherwise.
		if( !MDSApplication.getInstance().getCanVoiceTraffic() ) {
			log("!MDSApplication.getInstance().getCanVoiceTraffic()=" );
			setMDSButtonInfo(touchUiInfo.mMicButtonInfo, true, R.drawable.sound_off);
		} else if( MDSVideoCallUtils.isInputMuted() ) {
			log("MDSVideoCallUtils.isInputMuted() || MDSVideoCallUtils.isOutputMuted() ");
			setMDSButtonInfo(touchUiInfo.mMicButtonInfo, true, R.drawable.sound_off);
		} else {
			log("else MDSVideoCallUtils.isInputMuted() || MDSVideoCallUtils.isOutputMuted() ");
			setMDSButtonInfo(touchUiInfo.mMicButtonInfo, true, R.drawable.sound_on);
		}
		// Remote user type 5 disables mic, voice, camera switch and video control, and sets record
		// again without an icon for outgoing video calls.
		if(mMDSVideoCall != null && mMDSVideoCall.getRemoteutype() == 5){
		    setMDSButtonInfo(touchUiInfo.mMicButtonInfo, false);
            setMDSButtonInfo(touchUiInfo.mVoiceButtonInfo, false);             
            setMDSButtonInfo(touchUiInfo.mSwitchCameraButtonInfo, false);
            setMDSButtonInfo(touchUiInfo.mVideoControlButtonInfo, false);
            if(GotaCallService.isInVideoOutGoingCall())
            {
                setMDSButtonInfo(touchUiInfo.mRecordButtonInfo, true);
            }
		}
		
		// With the audio module closed, mic and voice are disabled whatever was set above.
		if(!AudioModule.sOpen){
			setMDSButtonInfo(touchUiInfo.mMicButtonInfo, false);
	        setMDSButtonInfo(touchUiInfo.mVoiceButtonInfo, false); 
		}
		
		return touchUiInfo;
	}
	
	private void setMicStatus(){
	    // Reads the manager's current call into a local variable rather than the inherited field.
	    MDSVideoCall mMDSVideoCall =MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
	    int audiotype = mMDSVideoCall.mGotaCall.mediaType.audio_type;
	    // An audio_type of 0 means the mic starts open; any other value means it does not.
	    if(audiotype != 0){
	        micOpenStatus = false;
	    }else{
	        micOpenStatus = true;
	    }
	}
	
	/**
	 * Stores the flag and, only when micOpenStatus is true, sends a mic-open message whose last
	 * argument is the opposite of the flag: running sends false, stopped sends true.
	 */
	public void setGotaAudioRunning( boolean gotaAudioRun){
	    isGotaAudioRunning = gotaAudioRun;
	    
	    if(isGotaAudioRunning && micOpenStatus){
	         MDSVideoCallUtils.sendMicOpenMessage(mMDSVideoCall.getNumber(),mMDSVideoCall.getCallAttr(),mMDSVideoCall.getName(), mMDSVideoCall.getUserType(), false);
	    }
	    if(!isGotaAudioRunning && micOpenStatus){
	        MDSVideoCallUtils.sendMicOpenMessage(mMDSVideoCall.getNumber(),mMDSVideoCall.getCallAttr(),mMDSVideoCall.getName(), mMDSVideoCall.getUserType(), true);
	    }
	}
}
