/*
 * Status handler for ID 1 (waiting), stored at index 1 of MDSCallTracker's status list; every
 * override only calls the MDSCallStatus version.
 */
package com.valtanor.system;

import com.valtanor.common.GotaCall;

public class MDSCallWaitingStatus extends MDSCallStatus{
	public MDSCallWaitingStatus() {
		super(1);
	}
	@Override
	public void onActiveCallStatus(GotaCall call, int lastCallstatus) {
		super.onActiveCallStatus(call, lastCallstatus);
	}

	@Override
	public void onDeactiveCallStatus(GotaCall call, int nextCallStatus) {
		super.onDeactiveCallStatus(call, nextCallStatus);
	}
	
	@Override
	public void acceptCall() {
		super.acceptCall();
	}

	@Override
	public void endCall() {
		super.endCall();
	}

	@Override
	public void rejectCall() {
		super.rejectCall();
	}
	
}
