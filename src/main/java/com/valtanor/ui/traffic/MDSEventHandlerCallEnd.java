/*
 * Handles a call-end message. When both the GotaCall and the current video call are present, it
 * passes the video call to MDSVideoCallUtils.saveFavoritePeople and switches the status to
 * disconnected. Otherwise it ends an existing video call through endVideoCallForCallError, and if
 * there is none it only logs.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.GotaCall;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.MDSSystem;

public class MDSEventHandlerCallEnd extends Handler 
{
	private static final String TAG = MDSEventHandlerCallEnd.class.getSimpleName();
	public void handleMessage(Message msg) 
	{
		AsyncResult ar = (AsyncResult)msg.obj;
		
        // A message without an AsyncResult is dropped with no effect.
        if (ar != null)
        {
        	GotaCall gcall = (GotaCall)ar.result;
        	
        	final MDSVideoCall mdsVideoCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
        	
        	if (gcall == null || mdsVideoCall == null)
        	{
        		Log.d(TAG, "forcefinish  mdsVideoCall may null ,notify finish");
        		if(mdsVideoCall != null)
        				MDSVideoCallUtils.endVideoCallForCallError(mdsVideoCall);
        	}
        	else
        	{
                MDSVideoCallUtils.saveFavoritePeople(mdsVideoCall);
        		Log.d(TAG, "videotype="+MDSSystem.getInstance().getVideoCallType()+" voicetype="+MDSSystem.getInstance().getAudioCallType());
        		Log.d(TAG, "isMultiCall="+MDSSystem.getInstance().getIsMultiCall());
        		// Both branches make the same status switch; the 205/206 type check only chooses
        		// which log line is written.
        		if(MDSSystem.getInstance().getVideoCallType() == 205 
        				&& MDSSystem.getInstance().getAudioCallType() == 206)
        		{
        			Log.d(TAG, "MDSEventHandlerCallEnd 2 switchVideoCallStatusToDisConnect");
        			MDSVideoCallStatusManager.getInstance().switchVideoCallStatusToDisConnect();
        		}
        		else
        		{
        			Log.d(TAG, "MDSEventHandlerCallEnd 1 switchVideoCallStatusToDisConnect");
        			MDSVideoCallStatusManager.getInstance().switchVideoCallStatusToDisConnect();
        		}
        	}
        }
        
	}
	

}
