/*
 * Status object for the connecting state. The constructor fixes its id as
 * MDS_CALL_STATUS_CONNECTTING, and every override only calls the MDSCallStatus version, so it
 * behaves exactly as the base class.
 */
package com.valtanor.system;

import com.valtanor.common.GotaCall;

public class MDSCallConnectingStatus extends MDSCallStatus{

	/**
	 * getStatusID on this object returns 2.
	 */
	public MDSCallConnectingStatus(){
		super(CallStatusDefine.MDS_CALL_STATUS_CONNECTTING);
	}

	@Override
	public void onActiveCallStatus(GotaCall call, int lastCallStatus) {
		super.onActiveCallStatus(call, lastCallStatus);
	}

	@Override
	public void onDeactiveCallStatus(GotaCall call, int nextCallStatus) {
		super.onDeactiveCallStatus(call, nextCallStatus);
	}

	@Override
	public void muteMic(boolean bChecked) {
		super.muteMic(bChecked);
	}

	@Override
	public void screenShot() {
		super.screenShot();
	}

	@Override
	public void startRecord(String savePath) {
		super.startRecord(savePath);
	}

	@Override
	public void stopRecord() {
		super.stopRecord();
	}

	@Override
	public void switchCamera() {
		super.switchCamera();
	}
}
