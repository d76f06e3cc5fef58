/*
 * Broadcast receiver that exits the whole app on the finish action, but only while the app runs in
 * eChat mode.
 */
package com.valtanor.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtanor.ui.MDSApplication;

public class EchatAppExitReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("EchatAppExitReceiver", "onReceive");
		String action = intent.getAction();
		if(MDSApplication.isForEchat){
			// equals is called on the action itself, so the intent must carry an action.
			if(action.equals("action.com.mcptt.finish")){
				Log.d("EchatAppExitReceiver", "ACTION_ECHAT_APP_EXIT");
				MDSApplication.exitApp();
			}
		}
	}
	
}
