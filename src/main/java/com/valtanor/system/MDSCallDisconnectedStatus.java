/*
 * Status for the disconnected state with id 3; both its overrides pass straight to the base class,
 * so the id is its only difference.
 */
package com.valtanor.system;

import com.valtanor.common.GotaCall;

public class MDSCallDisconnectedStatus extends MDSCallStatus{

	public MDSCallDisconnectedStatus() {
		super(CallStatusDefine.MDS_CALL_STATUS_DISCONNECT);
	}

	@Override
	public void onActiveCallStatus(GotaCall call, int lastCallstatus) {
		super.onActiveCallStatus(call, lastCallstatus);
	}

	@Override
	public void onDeactiveCallStatus(GotaCall call, int nextCallStatus) {
		super.onDeactiveCallStatus(call, nextCallStatus);
	}
	

}
