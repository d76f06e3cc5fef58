/*
 * Passes each upload-file result's AsyncResult unchanged to notifyRegistrants on the upload-file
 * list held by the MDSVideoCallEventHandler singleton.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

public class MDSEventHandlerUploadFileComplete extends Handler {

	public void handleMessage(Message msg) {
		AsyncResult ar = (AsyncResult) msg.obj;
		
		RegistrantList registrantList = MDSVideoCallEventHandler.getInstance().getRegisterUploadFileMessage();
		registrantList.notifyRegistrants(ar);
	}
}
