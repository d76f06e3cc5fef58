/*
 * Relays file download progress by passing each message's AsyncResult, unchanged, to every
 * registrant in the progress list held by the MDSVideoCallEventHandler singleton.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

public class MDSEventHandlerFileDownloadProgress extends Handler
{
	public MDSEventHandlerFileDownloadProgress()	
	{
		
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// msg.obj must be an AsyncResult (or null), otherwise the cast throws.
		AsyncResult ar = (AsyncResult) msg.obj;
		//notify all registrants
		RegistrantList rl = MDSVideoCallEventHandler.getInstance().getRegisterFileProgressList();
		rl.notifyRegistrants(ar);
	}
}
