/*
 * Relays a finished area-resource update by logging the list's item count and passing the
 * AsyncResult on to the area-resource registrant list held by MDSVideoCallEventHandler.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.AreaResourcesList;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

public class MDSEventHandlerUpdateAreaResourcesComplete extends Handler {

	@Override
	public void handleMessage(Message msg) {
		AsyncResult ar = (AsyncResult) msg.obj;
		
		AreaResourcesList arList = (AreaResourcesList)ar.result;
		
		// The result must be an AreaResourcesList, because it is read here before the registrants
		// are notified.
		Log.d("MDSEventHandlerUpdateAreaResourcesComplete","handleMessage listcount:" + arList.getListCount());
		
		RegistrantList registrantList = MDSVideoCallEventHandler.getInstance().getRegisterARMessageList();
		registrantList.notifyRegistrants(ar);
	}

}
