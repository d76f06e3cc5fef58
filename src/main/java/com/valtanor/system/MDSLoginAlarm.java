/*
 * Repeats a login at the handshake interval using AlarmManager. startAlarm registers a receiver
 * for ACTION_BROADCAST_ALARM and sets one wake-up alarm. Each delivery holds a partial wake lock,
 * calls GotaCallManager Login and sets the next alarm, so the chain continues until stopAlarm
 * cancels the alarm and unregisters the receiver. mIsStart keeps start and stop from running twice
 * in a row.
 */
package com.valtanor.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

public class MDSLoginAlarm {
	public final static String ACTION_BROADCAST_ALARM = "com.valtanor.ALARM_RECEIVER";
	private Context mContext;
	private PendingIntent mPendingIntent = null;
	private AlarmManager mAlarmManager = null;
	private boolean mIsStart = false;
	private double mLastTriggerTime = -1;

	/**
	 * With a null context, no AlarmManager or PendingIntent is created, and setAlarm and register
	 * then do nothing.
	 */
	public MDSLoginAlarm(Context context) {
		mContext = context;

		if (mContext != null) {
			mAlarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent(ACTION_BROADCAST_ALARM, null);
			// The same action and request code 0 give the same PendingIntent each time, which is
			// what lets cancel remove the pending alarm.
			mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	private void register() {
		IntentFilter filter = new IntentFilter(ACTION_BROADCAST_ALARM);
		if (mContext != null) {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	private void unregister() {
		if (mContext != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			log("onReceive action = " + action);
			// The mIsStart check drops a delivery that arrives after stopAlarm.
			if (action.equals(ACTION_BROADCAST_ALARM) && mIsStart) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"sipMessage");
				// The timeout makes the lock release itself after 1500 ms without an explicit
				// release.
				wl.acquire(1500);

				GotaCallManager.getInstance().Login();
				setAlarm();

				log("onReceive after login");
			}
		}

	};

	/**
	 * Cancels first so only one alarm is ever pending. The interval is added to elapsedRealtime in
	 * milliseconds, so 30000 fires 30 s later. On M and above, setExactAndAllowWhileIdle lets it
	 * fire in Doze; from KitKat, setExact is used because set became inexact there.
	 */
	private void setAlarm() {
		if (mAlarmManager != null) {
			mAlarmManager.cancel(mPendingIntent);
			long timeNow = SystemClock.elapsedRealtime();
			int triggerTime = GotaCallManager.getInstance()
					.getHandshakeInterval();
			log("-- setAlarm -- with handshaketimer=" + triggerTime);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mAlarmManager.setExactAndAllowWhileIdle(
						AlarmManager.ELAPSED_REALTIME_WAKEUP, timeNow
								+ triggerTime, mPendingIntent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						timeNow + triggerTime, mPendingIntent);
			} else {
				mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						timeNow + triggerTime, mPendingIntent);
			}
		}
	}

	public void startAlarm() {
		if (mIsStart == false) {
			log("start alarm...");
			register();
			mIsStart = true;
			setAlarm();
		}
	}

	/**
	 * mIsStart is cleared before cancelling, so a broadcast already in flight is ignored by the
	 * receiver.
	 */
	public void stopAlarm() {
		if (mIsStart == true) {
			log("stop alarm...");
			mIsStart = false;
			if (mAlarmManager != null) {
				mAlarmManager.cancel(mPendingIntent);
			}
			unregister();
		}
	}

	private void log(String msg) {
		Log.d(this.getClass().getSimpleName(), msg);
	}
}
