/*
 * Relays a received file by passing the message's AsyncResult to the registrants of the
 * file-message-arrived list on the MDSVideoCallEventHandler singleton.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

public class MDSEventHandlerFileReceived extends Handler
{
	public MDSEventHandlerFileReceived()	
	{
		
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		//notify all registrants
		AsyncResult ar = (AsyncResult) msg.obj;
		// This list is shared with MDSEventHandlerFileReceiveCompleted, so registrants cannot tell
		// the two events apart by list alone.
		RegistrantList rl = MDSVideoCallEventHandler.getInstance().getRegisterFileMessageArrivedList();
		rl.notifyRegistrants(ar);
	}
}
