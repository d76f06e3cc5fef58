/*
 * Passes each version-download progress AsyncResult unchanged to notifyRegistrants on the progress
 * list held by the MDSVideoCallEventHandler singleton.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

public class MDSEventHandlerVersionDownloadProgress extends Handler {

	public void handleMessage(Message msg) {
		AsyncResult ar = (AsyncResult) msg.obj;
		
		RegistrantList rl = MDSVideoCallEventHandler.getInstance().getRegisterVersionFileProgressMsg();
		rl.notifyRegistrants(ar);
	}
}
