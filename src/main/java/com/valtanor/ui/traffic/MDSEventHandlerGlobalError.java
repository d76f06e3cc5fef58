/*
 * Turns global call errors into user feedback. The constructor fills a table that pairs numeric
 * error codes with string resource ids. handleMessage reads a GotaCallErrCode from the message's
 * AsyncResult, looks up its resource id and then branches on the code. For 3000 and 3001 it tears
 * down registration state, for 1013 it reopens the microphone, and for any other code it only
 * shows the mapped message.
 */
package com.valtanor.ui.traffic;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.GotaCallErrCode;
import com.valtanor.gps.MDSGPSManager;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.MultiCallMicManager;
import com.valtanor.system.RegistrantList;

import java.util.ArrayList;

public class MDSEventHandlerGlobalError extends Handler {

	/**
	 * Lookup table that is filled once by the constructor and only read afterwards by
	 * getErrorCodeResID.
	 */
	private ArrayList<MDSErrorCodeAndResID> mListMDSErrorCodeAndResID = new ArrayList<MDSErrorCodeAndResID>();

	/**
	 * Non-static inner class, so each entry also holds a reference to its enclosing handler.
	 */
	public class MDSErrorCodeAndResID{
		private int mErrorCode = -1;
		private int mResID = 0;

		public MDSErrorCodeAndResID(int ErrorCode, int ResID) {
			mErrorCode = ErrorCode;
			mResID = ResID;
		}

		public int getErrorCode() {
			return mErrorCode;
		}

		public int getResID() {
			return mResID;
		}
	}

	/**
	 * Package-private, so only classes in this package can create the handler, and the table is
	 * ready before any message arrives.
	 */
	MDSEventHandlerGlobalError() {
		initErrorCode();
	}

	@SuppressLint("LongLogTag")
	private void initErrorCode() {
		Log.d("MDSEventHandlerGlobalError", "init initErrorCode !!!");

		// Several codes share one string: 3000 and 3001 share one, and 1005 and 1015 share
		// another. Because codes are unique here, the insertion order does not change any lookup.
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				3000,
				R.string.status_end_call_video_for_network));
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				3001,
				R.string.status_end_call_video_for_network));
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1005,
				R.string.call_error_time_out));
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1006,
				R.string.call_error_dispatcher_not_found));
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1007,
				R.string.call_error_dispatcher_offline));
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1008,
				R.string.call_error_user_offline));
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1009,
				R.string.call_error_user_busy));
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1018,
				R.string.call_error_forbid_push_to_group));

		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1019,
				R.string.call_end_server_redirect_new_call));

		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1010,
				R.string.call_error_group_null));
		mListMDSErrorCodeAndResID
				.add(new MDSErrorCodeAndResID(
						1011,
						R.string.call_error_group_no_online));
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1012,
				R.string.call_error_camera_open_fail));
		mListMDSErrorCodeAndResID
				.add(new MDSErrorCodeAndResID(
						1013,
						R.string.call_error_mic_open_fail));
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1014,
				R.string.call_error_call_declined));
		mListMDSErrorCodeAndResID
				.add(new MDSErrorCodeAndResID(
						1016,
						R.string.call_error_call_failed));
		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1015,
				R.string.call_error_time_out));

		mListMDSErrorCodeAndResID.add(new MDSErrorCodeAndResID(
				1017,
				R.string.call_error_resource_not_exist));
	}

	/**
	 * Linear scan that returns the first matching entry's resource id. It returns 0 for an
	 * unmapped code, and callers treat 0 as "show nothing".
	 */
	private int getErrorCodeResID(int errorCode) {
		int ResID = 0;
		for (MDSErrorCodeAndResID mdsErrorCodeAndResID : mListMDSErrorCodeAndResID) {
			if (mdsErrorCodeAndResID.getErrorCode() == errorCode) {
				ResID = mdsErrorCodeAndResID.getResID();
				break;
			}
		}
		return ResID;
	}

	@SuppressLint("LongLogTag")
	public void handleMessage(Message msg) {
		Log.d("MDSEventHandlerGlobalError", "handleMessage");

		AsyncResult ar = (AsyncResult) msg.obj;

		GotaCallErrCode error;

		// A message whose obj is null is ignored entirely.
		if (ar != null) {
			error = (GotaCallErrCode) ar.result;
			
			Log.d("MDSEventHandlerGlobalError", "error.getCode()="
					+ error.getCode());
			int errorCode = error.getCode();

			int resID = getErrorCodeResID(errorCode);
			// For example, code 3001 during an active call maps to a nonzero resID, but the
			// errorCode!=3001 test skips both the message and the reject. Only 3000 ends the
			// current call with a message.
			switch (errorCode) {
			case 3000:
			case 3001:
				if (MDSVideoCallStatusManager.getInstance()
						.getActiveStatus() != null) {
					if (resID != 0 && errorCode!=3001) {
						MDSVideoCall vc = MDSVideoCallStatusManager.getInstance()
								.GetCurrentMDSVideoCall(); 
						MDSVideoCallUtils.showMessage(resID);
						MDSVideoCallUtils.rejectVideoCall(vc);
					}
				}
					// This runs for both 3000 and 3001, whether or not a call is active.
					MDSVideoCallUtils.showFinalRegisterFailed();
					// Stop Gps seeting
					MDSGPSManager.getInstance().RemoveUpdateGPSInfo();
					RegistrantList regisList = MDSVideoCallEventHandler
							.getInstance()
							.getRegisterContactStatusChangeList();
					// Notifies with no result, so contact-status registrants only learn that
					// something changed.
					regisList.notifyRegistrants();
				

				break;


			case 1013:
				Log.d("MDSEventHandlerGlobalError", "Mic open failed");
				// 1013 has a mapped string, but this branch never shows it and only tries to
				// reopen the mic.
				MultiCallMicManager.getInstance().reopenMic();
				break;

			default:
				// Codes missing from the table produce no user-visible message.
				if (resID != 0) {
					MDSVideoCallUtils.showMessage(resID);
				}
				break;
			}
		}
	}
}
