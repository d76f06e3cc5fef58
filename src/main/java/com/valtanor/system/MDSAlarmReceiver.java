/*
 * Receiver that calls Login on the GotaCallManager singleton for every broadcast it gets, whatever
 * the intent's action.
 */
package com.valtanor.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MDSAlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AlarmReceiver", "onReceive");
		GotaCallManager.getInstance().Login();
		Log.d("AlarmReceiver", "onReceive after login");
	}
	
}
