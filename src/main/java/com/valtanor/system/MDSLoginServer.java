/*
 * Keeps a periodic login/handshake alarm running while this service is started. onCreate chooses
 * one of two paths by API level. From API 19 it calls GotaCallManager.Login() at once and starts
 * an MDSLoginAlarm. Below 19 it registers an MDSAlarmReceiver for ACTION_BROADCAST_ALARM and sets
 * a repeating AlarmManager alarm that broadcasts that action. onDestroy tears down whichever path
 * onCreate chose, so the two API tests must stay in step.
 */
package com.valtanor.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.valtanor.ui.MDSScreenStatusReceiver;
import com.valtanor.ui.traffic.MDSVideoCall;
import com.valtanor.ui.traffic.MDSVideoCallStatusManager;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class MDSLoginServer extends Service{
	private static final String TAG = "MDSLoginServer";
	public static final String ACTION_BROADCAST_ALARM = "com.valtanor.ALARM_RECEIVER";
	protected static final int REGISTER_OK = 2002;
	protected static final int MAXREGISTERFAILCOUNT = 3;
	protected static final int REGISTER_FAILED = 2003;

	private boolean mQuit = true;

	private int mFailCount = 0;

	private MDSScreenStatusReceiver mScreenReceiver = null;
	private MDSAlarmReceiver mAlarmReceiver = null; 
	private MDSLoginAlarm mLoginAlarm = null;

	/**
	 * Returning null means clients cannot bind; the service runs only through startService and
	 * stopService.
	 */
	@Override
	public IBinder onBind(Intent arg0) { 
		Log.v(TAG, "onBind");
		return null;
	}

	@Override 
	public void onCreate() { 
		super.onCreate();
		Log.v(TAG, " onCreate");
		mQuit = false;
		if (Build.VERSION.SDK_INT >= 19) {
			mLoginAlarm = new MDSLoginAlarm(this);
		} else {
			registerAlarmReceiver();
		}

		if(Build.VERSION.SDK_INT >= 19) {
			GotaCallManager.getInstance().Login();
			mLoginAlarm.startAlarm();
		} else {
			// Below API 19 there is no direct Login() call here; the alarm's first trigger time is
			// now, so the first broadcast arrives right away.
			startLoginAlarmReceiver();
		}
	} 

	@Override
	public void onDestroy() { 
		Log.d(TAG, "onDestroy ");
		mQuit = true;
		mFailCount = 0;

		// Must use the same API test as onCreate: below 19 mLoginAlarm is null, and from 19
		// mAlarmReceiver was never registered.
		if(Build.VERSION.SDK_INT >= 19) {
			mLoginAlarm.stopAlarm();
		} else {
			unregisterReceiver(mAlarmReceiver);
			stopLoginAlarmReceiver();
		}

		super.onDestroy();
	}

	private void registerScreenStatusReceiver() {
		mScreenReceiver = new MDSScreenStatusReceiver();
		IntentFilter screenStatusIF = new IntentFilter();
		screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
		screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenReceiver, screenStatusIF);

	}

	/**
	 * Reuses one receiver instance across calls; it has to be registered before the alarm
	 * broadcasts can reach it.
	 */
	private void registerAlarmReceiver() {
		if (mAlarmReceiver == null) {
			mAlarmReceiver = new MDSAlarmReceiver();
		}
		registerReceiver(mAlarmReceiver, new IntentFilter(ACTION_BROADCAST_ALARM));
	}

	/**
	 * Ends the current video call only when the status manager has an active status and a current
	 * call; otherwise nothing happens.
	 */
	private void endVideoCall() {
		Log.d(TAG, "jdoe endVideoCall");
		if(MDSVideoCallStatusManager.getInstance().getActiveStatus() != null) {
			MDSVideoCall videoCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
			if(videoCall != null) {
				Log.d(TAG, "jdoe MDSVideoCallUtils.endVideoCall");
				MDSVideoCallUtils.endVideoCall(videoCall);
			}
		} 
	}

	private void startLoginAlarmReceiver() {
		Log.d(TAG, "startLoginAlarmReceiver");
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		if (am != null) {
			Intent intent = new Intent(ACTION_BROADCAST_ALARM, null);
			// Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent for this
			// action; the interval is read from getHandshakeInterval() only when onCreate starts
			// the alarm.
			PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			long triggerAtTime = SystemClock.elapsedRealtime();
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, GotaCallManager.getInstance().getHandshakeInterval(), pIntent);
		}
	}

	private void stopLoginAlarmReceiver() {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		if (am != null) {
			Intent intent = new Intent(ACTION_BROADCAST_ALARM, null);
			// Builds an intent equal to the one in startLoginAlarmReceiver (same action, request
			// code 0), so AlarmManager.cancel matches and removes that repeating alarm.
			PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pIntent);
		}
	}
}
