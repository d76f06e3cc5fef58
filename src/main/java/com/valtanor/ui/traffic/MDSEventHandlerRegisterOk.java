/*
 * Ignores the message content and only signals a successful registration through
 * MDSVideoCallUtils.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;

public class MDSEventHandlerRegisterOk extends Handler {

	public MDSEventHandlerRegisterOk() {

	}

	public void handleMessage(Message msg) {
		MDSVideoCallUtils.notifyRegisterOK();
	}
}
