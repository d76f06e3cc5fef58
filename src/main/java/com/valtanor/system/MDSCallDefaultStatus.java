/*
 * Status for the default state, id 0, which behaves as the base class except for its own empty
 * makeCall.
 */
package com.valtanor.system;

import com.valtanor.common.GotaCall;
import com.valtanor.common.ZXTSCallParam;

public class MDSCallDefaultStatus extends MDSCallStatus{

	public MDSCallDefaultStatus() {
		super(CallStatusDefine.MDS_CALL_STATUS_DEFAULT);
	}

	/**
	 * The call parameters are ignored, so a makeCall on this status places no call.
	 */
	@Override
	public void makeCall(ZXTSCallParam callparam) {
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
