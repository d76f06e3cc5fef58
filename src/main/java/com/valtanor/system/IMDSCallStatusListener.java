/*
 * Callback interface that receives a call together with its current state value.
 */
package com.valtanor.system;

import com.valtanor.common.GotaCall;

public interface IMDSCallStatusListener {
	void onActivedCallState(GotaCall call, int currentState);	
}
