/*
 * Handles a call-error message by ending the current video call through
 * MDSVideoCallUtils.endVideoCallForCallError. When no call is current it only logs.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.system.AsyncResult;

public class MDSEventHandlerCallError extends Handler 
{

	public void handleMessage(Message msg) 
	{	
		AsyncResult ar = (AsyncResult)msg.obj;
		Log.d(MDSEventHandlerCallError.class.getSimpleName(), "MDSEventHandlerCallError");
        // Acts on whichever call the status manager tracks at the moment the message is handled.
        MDSVideoCall videocall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
        if(videocall!=null)
        {
        	Log.d(MDSEventHandlerCallError.class.getSimpleName(), "endVideoCallForCallError");
        	MDSVideoCallUtils.endVideoCallForCallError(videocall);
        }
        else
        {
        	Log.d(MDSEventHandlerCallError.class.getSimpleName(), "nothing todo ,may error");
        }
	}
}
