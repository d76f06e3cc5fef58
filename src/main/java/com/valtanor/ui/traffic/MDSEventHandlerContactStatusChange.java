/*
 * On every message, notifies each registrant in the contact-status-change list held by the
 * MDSVideoCallEventHandler singleton. The message contents are not read.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.system.RegistrantList;

public class MDSEventHandlerContactStatusChange extends Handler
{
	public void handleMessage(Message msg)
	{
		Log.d(MDSEventHandlerContactStatusChange.class.getSimpleName(), "ContactStatusChange");
		RegistrantList regisList = MDSVideoCallEventHandler.getInstance().getRegisterContactStatusChangeList();
		
		regisList.notifyRegistrants(); 
	}
}
