package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

/**
 * Forwards the server file update result to the registered listeners.
 */
public class MDSEventHandlerUpdateServerFileComplete extends Handler {

	public void handleMessage(Message msg) {
		AsyncResult ar = (AsyncResult) msg.obj;
		
		// The AsyncResult is passed on exactly as received.
		RegistrantList registrantList = MDSVideoCallEventHandler.getInstance().getRegisterSFMessage();
		registrantList.notifyRegistrants(ar);
	}
}
