/*
 * Reacts to a registration failure by moving any active call to disconnected and then choosing the
 * failure notice from the text of the message's AsyncResult.
 */
package com.valtanor.ui.traffic;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.system.AsyncResult;

public class MDSEventHandlerRegisterFailed extends Handler {
	
	public MDSEventHandlerRegisterFailed() {

	}

	@SuppressLint("LongLogTag")
	public void handleMessage(Message msg) {
		
		Log.e("MDSEventHandlerRegisterFailed"," enter");
	
		if (MDSVideoCallStatusManager.getInstance().getActiveStatus() != null) {
			MDSVideoCallStatusManager.getInstance().switchVideoCallStatusToDisConnect();
		}
		AsyncResult ar = (AsyncResult) msg.obj;
		if (ar != null) {
			// A null result becomes "", which falls through to the generic final-failure notice.
			String message = ar.result != null ? ar.result.toString() : "";
			Log.e("MDSEventHandlerRegisterFailed"," message = "+message);
			// The match ignores case, so "IMSICONFLICT" also selects the conflict notice.
			if (message.equalsIgnoreCase("imsiconflict")) {
				MDSVideoCallUtils.showRegisterImsiConflict();
			} else if ("ptxkickoff".equalsIgnoreCase(message)) {
				MDSVideoCallUtils.showRegisterImsiKickoff();
			} else {
				Log.e("MDSEventHandlerRegisterFailed", "1234567  call notifyTempRegisterFailed");
				MDSVideoCallUtils.showFinalRegisterFailed();
			}
		}else {
			// A null AsyncResult gets the same generic notice as an unrecognised message.
			Log.e("MDSEventHandlerRegisterFailed", "1234567  call notifyTempRegisterFailed");
			MDSVideoCallUtils.showFinalRegisterFailed();
		}
	}
}
