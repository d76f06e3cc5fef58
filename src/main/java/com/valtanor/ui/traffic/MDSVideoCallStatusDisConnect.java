/*
 * Drives a video call once it has ended. Entering the state cancels the call timer, sets
 * mSurfaceChanged, unmutes audio, saves the camera setting and, on models whose name starts with
 * "e350", triggers the end-call vibration. Leaving the state closes the Bluetooth profile proxy
 * that the connecting state opened. The card shows the end-call status with the last duration and
 * no data flow, and the view turns video off and shows the end animation.
 */
package com.valtanor.ui.traffic;

import android.os.Build;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.sms.MessageHelp;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSSettingUtils;

public class MDSVideoCallStatusDisConnect extends MDSVideoCallStatus {
	private static final int DELAYED_TIME = 1500;


	private static final int EVENT_FINISH_VIDEOCALL = 1;


	@Override
	public void onActive(MDSVideoCall videoCall) 
	{
	    super.onActive(videoCall);
	    
		log("onActive!" );
		if ( mMDSVideoCall != null ){
			// getCallCardInfo still reads this timer's duration after the cancel.
			mMDSVideoCall.cancelCallTimer();
		}
		
		MDSApplication.getInstance().mSurfaceChanged =true;
		// Mute is cleared on ending so it does not carry into later calls handled through
		// MDSVideoCallUtils.
		MDSVideoCallUtils.setMute(false);
		MDSSettingUtils.getInstance().saveVideoCamera();
		if( Build.MODEL.startsWith("e350")){
		    Log.d("e350vibrate","MDSVideoCallStatusDisConnect call exitAppForE350");
		    MessageHelp.e350VibrateForEndCall();
		}
	}
	@Override
	public void onDeactive(MDSVideoCall videoCall) 
	{
		super.onDeactive(videoCall);
		
		log("onDeactive!" );
		
		BluetoothHelper.getInstance().closeProfileProxy();
	}

	
	@Override
	public MDSVideoCallCardInfo getCallCardInfo() 
	{
		if (null == mMDSVideoCall)
			return null;
		
		MDSVideoCallCardInfo callcardViewInfo = new MDSVideoCallCardInfo();
		
    if (mMDSVideoCall.getName() != null){
        callcardViewInfo.mName = mMDSVideoCall.getName();
    }else if( mMDSVideoCall.getNumber() != null ){
        // The name falls back to the number; if both are null, mName keeps its default.
        callcardViewInfo.mName = mMDSVideoCall.getNumber();
    }
    
    callcardViewInfo.mIconResId = getIconforUserType();
    callcardViewInfo.mCallStatus = R.string.status_end_call_video;
    callcardViewInfo.mTime = true;
    callcardViewInfo.mCallTime = mMDSVideoCall.getCallTimer().getCallDuration();
    callcardViewInfo.mDatafloaw = false;

		
		return callcardViewInfo;
	}

	@Override
	public MDSVideoCallViewInfo getCallViewInfo() 
	{
		if (null == mMDSVideoCall)
			return null;
		
		MDSVideoCallViewInfo viewInfo = new MDSVideoCallViewInfo();
		
		viewInfo.mVideoCall = false;
		viewInfo.mAnimResId = R.drawable.vedio_traffic_end;
		return viewInfo;
	}
	
	@Override
	public MDSVideoCallTouchInfo getTouchUiInfo() 
	{
		if (null == mMDSVideoCall)
			return null;
		
		// Returned without any button configured, unlike the connecting state.
		MDSVideoCallTouchInfo touchUiInfo = new MDSVideoCallTouchInfo();

		return touchUiInfo;
	}
	
}
