/*
 * Handles an incoming call carried as a GotaCall in the message's AsyncResult. If the application
 * cannot take video traffic yet, it shows a notice and ends the call by its id. Otherwise, while
 * holding the MDSVideoCallStatusManager lock, it resets the call status and creates the new call.
 * The call starts in connecting state in multi-call mode or when auto-accept applies, and in
 * waiting state otherwise.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.GotaCall;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSSettingUtils;

public class MDSEventHandlerInComing extends Handler {
	public MDSEventHandlerInComing() {

	}

	public void handleMessage(Message msg) {
		// get incoming call information
		AsyncResult ar;
		GotaCall gcall;

		ar = (AsyncResult) msg.obj;

		if (ar != null) {
			gcall = (GotaCall) ar.result;
			// The call is refused here without touching the status manager, so no current call
			// state is reset.
			if (MDSApplication.getInstance().getCanVideoTraffic() == false) {
				// not ready for incoming call yet
				MDSVideoCallUtils.showMessage(R.string.mds_not_user_in_video_call);
				MDSVideoCallUtils.endVideoCallForNotStart(gcall.callid);
			} else {
				Log.i("MDSEventHandlerInComing", "call status zzz DisConnec " + MDSVideoCallStatusManager.getInstance().isDisConnectActiveStatus()); 
				Log.i("MDSEventHandlerInComing", "call status zzz Connecting " + MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus());
				Log.i("MDSEventHandlerInComing", "call status zzz Waiting " + MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus());
				Log.i("MDSEventHandlerInComing", "call status zzz now  " + MDSVideoCallStatusManager.getInstance().getActiveStatus());
				
				MDSSettingUtils stingUtils = MDSSettingUtils.getInstance();
				// The global auto-accept setting and the per-call isautoreceive flag are combined,
				// and either one being true leads to connecting instead of waiting.
				boolean autoAccept = stingUtils.getAutoAccept();

				boolean isAutoReceive = gcall.isautoreceive;
				Log.i("MDSEventHandlerInComing", "isAutoReceive "
						+ isAutoReceive);
				// Locking on the status-manager singleton makes the reset and the new-call
				// creation one step for any other code that locks the same object, as
				// MDSEventHandlerLateJoin does.
				synchronized (MDSVideoCallStatusManager.getInstance()) {

					//clear old status, and wait for the new call.
					MDSVideoCallStatusManager.getInstance().switchVideoCallStatusToInit();

					// Multi-call takes precedence over both auto flags; this path neither inserts
					// a message nor opens the traffic activity.
					if(MDSSystem.getInstance().getIsMultiCall() == true){
						MDSVideoCallStatusManager.getInstance().NewMDSVideoCallAndSwitchConnecting(gcall);
						}
						else if (autoAccept == false && isAutoReceive == false) {
						// automatic receive off
						MDSVideoCallStatusManager.getInstance().NewMDSVideoCallAndSwitchWaiting(gcall);
						MDSApplication.getInstance().displayVideotrafficActivity();

					} else {
						// The call is recorded through insertMessage before it switches to
						// connecting; the waiting path skips this step.
						MDSVideoCallStatusManager.getInstance().insertMessage(new MDSVideoCall(gcall));
						MDSVideoCallStatusManager.getInstance().NewMDSVideoCallAndSwitchConnecting(gcall);
						MDSApplication.getInstance().displayVideotrafficActivity();
					}
				}
			}
		}
	}
}
