/*
 * Casts the message object to AsyncResult and does nothing further with it.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

import com.valtanor.system.AsyncResult;

public class MDSEventHandlerUpdated extends Handler {

	public void handleMessage(Message msg) {
		AsyncResult obj = (AsyncResult) msg.obj;
	}
}
