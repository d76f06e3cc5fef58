/*
 * Handles a call-accepted message whose obj is an AsyncResult carrying a GotaCall. It attaches
 * that call to the current video call if one exists, registers it with the status manager and
 * moves the status to connecting. A null result is logged and dropped.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.GotaCall;
import com.valtanor.system.AsyncResult;

public class MDSEventHandlerCallAccept extends Handler 
{
	public void handleMessage(Message msg) 
	{
		AsyncResult ar = (AsyncResult)msg.obj;
		
        if (ar != null)
        {
        	GotaCall gcall = (GotaCall)ar.result;
        	if (gcall == null)
        	{
        		Log.d(MDSEventHandlerCallAccept.class.getSimpleName(), "gcall==null error");
        		return;
        	}
        	MDSVideoCall call = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
        	// The value itself is never used.
        	long callid = gcall.callid;
        	if(call!=null)
        	{
        		call.setGotaCall(gcall);
        	}
        	else
        	{
        		Log.d(MDSEventHandlerCallAccept.class.getSimpleName(), "call==null error");
        	}
        	
        	// This step runs even when there is no current video call.
        	MDSVideoCallStatusManager.getInstance().addCall(gcall);
        	MDSVideoCallStatusManager.getInstance().switchVideoCallStatusToConnecting();	
        }
        
	}
}
