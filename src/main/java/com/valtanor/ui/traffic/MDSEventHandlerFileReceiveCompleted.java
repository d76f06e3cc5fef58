/*
 * Relays a completed file receive by passing the message's AsyncResult to the registrants of the
 * file-message-arrived list on the MDSVideoCallEventHandler singleton.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

public class MDSEventHandlerFileReceiveCompleted extends Handler
{
	public MDSEventHandlerFileReceiveCompleted()	
	{
		
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		//notify all registrants
		AsyncResult ar = (AsyncResult) msg.obj;
		// This is the same list MDSEventHandlerFileReceived notifies, so its registrants get both
		// kinds of event through one callback.
		RegistrantList rl = MDSVideoCallEventHandler.getInstance().getRegisterFileMessageArrivedList();
		rl.notifyRegistrants(ar);
	}
}
