/*
 * Passes each version-file result AsyncResult unchanged to notifyRegistrants on the version-file
 * list held by the MDSVideoCallEventHandler singleton.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

public class MDSEventHandlerVersionFileComplete extends Handler {

	public void handleMessage(Message msg) {
		AsyncResult ar = (AsyncResult) msg.obj;
		
		RegistrantList rl = MDSVideoCallEventHandler.getInstance().getRegisterVersionFileMessageList();
		rl.notifyRegistrants(ar);
	}
}
