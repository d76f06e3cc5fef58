package com.valtanor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Screen on/off receiver of the login service; it notes the change in the log.
 */
public class MDSScreenStatusReceiver extends BroadcastReceiver {
	private static final String TAG = "MDSScreenStatusReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the action is read; it alone tells screen on from screen off.
		Log.d(TAG, "screen status: " + intent.getAction());
	}
}
