/*
 * Forwards the system's screen-on, screen-off and user-present broadcasts to one
 * ScreenStateListener. The first register puts a single receiver on the context. Later calls only
 * replace the listener, and unregister clears it and removes the receiver, so a set listener marks
 * the receiver as registered.
 */
package com.valtanor.ui.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a ScreenStateListener when the screen turns on or off and when the user unlocks it, from
 * register until unregister.
 */
public class DeviceScreenListener {

	public interface ScreenStateListener {
		void onUserPresent();

		void onScreenOn();

		void onScreenOff();
	}

	private final Context mContext;
	private ScreenStateListener mListener;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Copied to a local so the null check and the calls below use the same listener.
			ScreenStateListener listener = mListener;
			if (listener == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				listener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				listener.onUserPresent();
			}
		}
	};

	public DeviceScreenListener(Context context) {
		mContext = context;
	}

	public void register(ScreenStateListener listener) {
		boolean registered = mListener != null;
		mListener = listener;
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	public void unregister() {
		// With no listener set it returns at once, so a second unregister does not try to remove
		// the receiver again.
		if (mListener != null) {
			mListener = null;
			mContext.unregisterReceiver(mReceiver);
		}
	}
}
