/*
 * Carries one call together with its old and new status codes, the values from CallStatusDefine,
 * so a status change can be passed around as one object.
 */
package com.valtanor.system;

import com.valtanor.common.GotaCall;

public class CallStatusChangeInfo {
	public int mOldCallStatus = CallStatusDefine.MDS_CALL_STATUS_DEFAULT;
	public int mNewCallStatus = CallStatusDefine.MDS_CALL_STATUS_DEFAULT;
	public GotaCall mcall ;	

	public CallStatusChangeInfo(GotaCall gotacall, int oldStatus, int newStatus){
		mOldCallStatus = oldStatus; 
		mNewCallStatus = newStatus;
		mcall = gotacall;
	}
}
