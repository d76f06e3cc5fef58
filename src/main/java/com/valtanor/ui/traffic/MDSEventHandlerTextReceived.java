/*
 * Relays a received text by passing the message's AsyncResult, unchanged, to every registrant in
 * the text-message-arrived list on the MDSVideoCallEventHandler singleton.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

public class MDSEventHandlerTextReceived extends Handler
{
	public MDSEventHandlerTextReceived()	
	{
		
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		//notify all registrants
		AsyncResult ar = (AsyncResult) msg.obj;
		RegistrantList rl = MDSVideoCallEventHandler.getInstance().getRegisterTextMessageArrivedList();
		rl.notifyRegistrants(ar);
	}
}
