/*
 * Starts a pending late-join video call when message 308 arrives. Nothing happens if
 * GotaCallManager holds no late-join parameters. If a call is already active, it shows a busy
 * notice. Otherwise, under the status-manager lock, it places the call and, on success, resets the
 * status, records the call as waiting and opens the traffic activity.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.GotaCall;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSApplication;

public class MDSEventHandlerLateJoin extends Handler {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 308 is the only message handled; every other what value is ignored.
		switch (msg.what) {
		case 308:
			Log.d("cpu_refine MDSEventHandlerLateJoin",
					"handle GOTA_REQUEST_LATEJOIN");
			AsyncResult ar = (AsyncResult) msg.obj;
			
			String result = (String) ar.result;
			// The same getLateJoinCallParam value is both the guard and the placeVideoCall
			// argument.
			if (GotaCallManager.getInstance().getLateJoinCallParam() != null) {
				if(MDSVideoCallStatusManager.getInstance().getActiveStatus()!=null){
					Log.d("MDSVideoCallUtils", "cpu_refine MDSEventHandlerLateJoin call in busy!! ");
					MDSVideoCallUtils.showMessage(R.string.IN_video_can_not_placecall);
					// Leaves the switch without placing a call.
					break;
				}
				Log.d("cpu_refine MDSEventHandlerLateJoin",
						"call displayTrafficActivity and placeVideoCall");
				synchronized (MDSVideoCallStatusManager.getInstance()) {
					GotaCall videocall = MDSSystem.getInstance().placeVideoCall(
							GotaCallManager.getInstance().getLateJoinCallParam());
					// A null return means placement failed, and the status manager is then left
					// untouched.
					if (videocall != null) {
						MDSVideoCallStatusManager.getInstance().switchVideoCallStatusToInit();
						MDSVideoCallStatusManager.getInstance().NewMDSVideoCallAndSwitchWaiting(videocall);
						MDSApplication.getInstance()
								.displayVideotrafficActivity();

					} else {
						MDSVideoCallUtils.showMessage(R.string.video_call_fail);
					}
				}

			}
			break;
		default:
			break;
		}

	}

}
