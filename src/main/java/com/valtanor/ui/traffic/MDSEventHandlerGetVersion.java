/*
 * Relays a version reply by passing the message's AsyncResult to the get-version registrant list
 * on the MDSVideoCallEventHandler singleton.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

public class MDSEventHandlerGetVersion extends Handler {
	public MDSEventHandlerGetVersion() {

	}

	/**
	 * Overrides Handler.handleMessage even without the annotation, because the signature matches.
	 */
	public void handleMessage(Message msg) {
		// notify all registrants
		AsyncResult ar = (AsyncResult) msg.obj;
		RegistrantList rl = MDSVideoCallEventHandler.getInstance()
				.getRegisterGetVersionMessageList();
		rl.notifyRegistrants(ar);
	}
}
