/*
 * Gathers signal levels from Wi-Fi RSSI broadcasts, a custom LTE level broadcast and telephony
 * callbacks, and reports the level for the active interface to GotaCallManager as a DeviceInfo.
 * Every source goes through reportSignalStrength. That method picks the type and level by
 * interface name and drops repeats using mLastType and mLastLevel. It sends only when registered
 * and when the key_support_device_info preference is 1. As a login listener, the class forces one
 * report that skips the repeat check each time the tracker enters status 2. The tracker must exist
 * before construction, because the constructor registers with MDSLoginTracker.getInstance().
 */
package com.valtanor.system;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;

import com.valtanor.common.DeviceInfo;
import com.valtanor.ui.MDSApplication;

public class MDSPhoneSignalManager implements IMDSLoginStatusChangeListener{
	private static final String ACTION_LTE_SIGNAL = "android.intent.action.gota4g.signal";
	private static final int WIFI_LEVEL_COUNT = 4;
	private static final String TAG = "MDSPhoneSignalManager";
	private static final String TYPE_PHONE_SIGNAL = "4g";
	private static final String TYPE_LTE_SIGNAL = "4g";
	private static final String TYPE_WIFI_SIGNAL = "wifi";
	private static boolean mFirstSend = true;
	
	private Context mContext = null;
	
	/**
	 * Last recorded type and level; the initial "unkown" and -1 remain until a report records
	 * something.
	 */
	private String mLastType = "unkown";
	private int mLastLevel = -1;
	
	private int    mLteRSSI;
	private int    mWifiRSSI;
	private SignalStrength mSignalStrength;
	
	private SharedPreferences mSharedPreferences = null;
	private int mSupportDeviceInfo = 1;
	

	public MDSPhoneSignalManager(Context context) {
		mContext = context;
		registerSignalStrengthsChanged();
		MDSLoginTracker.getInstance().addStatusChangeListener(this);
		
	}
	
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
	
	@SuppressLint("NewApi")
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) 
	{
		// The strength is stored on any network, but it is reported only when the interface name
		// starts with rmnet.
		mSignalStrength = signalStrength;
		String network = MDSSystem.getInstance().getCurrentNetName();
		Log.d(TAG, "network is " + network);
		if(network == null)
			return;
		if(network.startsWith("rmnet"))
			reportSignalStrength(TYPE_PHONE_SIGNAL, signalStrength.getLevel(), false);
	    }

	
	@Override
	public void onDataConnectionStateChanged(int networkType) {
	}
	};
	
	private BroadcastReceiver mRssiReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action:" + action);
			if(action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				// This level is used only for logging and for the wlan0 gate; reportSignalStrength
				// ignores it and re-reads RSSI from WifiManager.
				mWifiRSSI = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
				// calculateSignalLevel with 4 levels yields 0..3.
				int wifiLevel = WifiManager.calculateSignalLevel(mWifiRSSI, WIFI_LEVEL_COUNT);
				String network = MDSSystem.getInstance().getCurrentNetName();
				Log.d(TAG, "mRSSI   =====" + mWifiRSSI + " wifiLevel :" + wifiLevel + "network :"+ network);
				if(network != null && network.equals("wlan0"))
					reportSignalStrength(TYPE_WIFI_SIGNAL, wifiLevel, false);
			} else if(action.equals(ACTION_LTE_SIGNAL)) {
				Log.d(TAG, "ACTION_LTE_SIGNAL changed");
				// Reported as the phone type without an interface check here; reportSignalStrength
				// filters by interface.
				mLteRSSI = intent.getIntExtra("gota_rssi_level", 0);
				reportSignalStrength(TYPE_PHONE_SIGNAL, mLteRSSI, false);
			} else if (action.equals("android.intent.action.SIG_STR")) {
				Bundle extras = intent.getExtras();
				try { // newFromBundle is hidden on newer platforms
					// Builds a SignalStrength from the broadcast extras by reflection; if the
					// method cannot be found or invoked, the broadcast is ignored.
					mSignalStrength = (SignalStrength) SignalStrength.class.getMethod("newFromBundle", Bundle.class).invoke(null, extras);
				} catch (ReflectiveOperationException e) { return; }
				Log.d(TAG, "ACTION_SIGNAL_STRENGTH_CHANGED level:" + mSignalStrength.getLevel());
				// Reports only when the level differs from the last recorded level, whatever type
				// that level was stored under.
				if(mLastLevel != mSignalStrength.getLevel() ) {
					reportSignalStrength(TYPE_LTE_SIGNAL, mSignalStrength.getLevel(), false);
				}
			}
		}
	};
	
	private void registerSignalStrengthsChanged() {
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(ACTION_LTE_SIGNAL);
		// Only the Wi-Fi RSSI and custom LTE actions are added to this filter.
		mContext.registerReceiver(mRssiReceiver, filter);
	}
	
	/**
	 * Example on wlan0: the RSSI maps to level 2, which differs from the stored level, so wifi and
	 * 2 are stored and 3 is sent, because Wi-Fi levels go out shifted up by one (1..4).
	 */
	private void reportSignalStrength(String type, int  strengthLevel, boolean isRegisterReport) {
		String network = MDSSystem.getInstance().getCurrentNetName();
		Log.d(TAG, "type:" +type+",strengthLevel:" + strengthLevel + ", network:"+ network);
		if(network == null)
			return;
		
		Log.d(TAG, "network is " + network);
		if(network.equals("wlan0")) {
			WifiManager wifi_service = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi_service.getConnectionInfo();
			mWifiRSSI = wifiInfo.getRssi();
			int wifiLevel = WifiManager.calculateSignalLevel(mWifiRSSI, WIFI_LEVEL_COUNT);
			Log.d(TAG, " first send  wifi RSSI :"+ mWifiRSSI + " wifiLevel :" + wifiLevel);
			if (mLastType == "wifi" && mLastLevel == wifiLevel && !isRegisterReport)
				return;
			else {
				mLastType = "wifi";
				mLastLevel = wifiLevel;
			}
			
		} else if(network.equals("eth0")) {
			// On eth0 the passed type is ignored and the phone type is stored; a level of -1 falls
			// back to MDSApplication's LTE strength.
			if(mLastType == TYPE_PHONE_SIGNAL && mLastLevel == strengthLevel&&!isRegisterReport)
				return;
			mLastLevel = strengthLevel;
			if (mLastLevel == -1 ) {
				mLastLevel = MDSApplication.getInstance().getLteSignalStrength();
				Log.d(TAG, "eth0 lastlevel is " + mLastLevel );
			}
			
			mLastType = TYPE_PHONE_SIGNAL;
	
		} else if(network.startsWith("rmnet")) {
			// On rmnet the passed type is compared too, so the same level under a different type
			// is still reported.
			if(mLastType == type && mLastLevel == strengthLevel&&!isRegisterReport)
				return;
			mLastType = type;
			mLastLevel = strengthLevel;
		} else {
			// Any other interface sends nothing and leaves the stored type and level unchanged.
			Log.d(TAG, "what kind of network");
			return;
		}
		// The stored type and level are updated before this check, so a change seen while
		// unregistered is not resent by the repeat check; the forced report on registration sends
		// it instead.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mSupportDeviceInfo = mSharedPreferences.getInt("key_support_device_info", 1);
		Log.d(TAG, "mSupportDeviceInfo--" + mSharedPreferences.getInt("key_support_device_info", 1));
		if (!GotaCallManager.getInstance().isRegistered()||mSupportDeviceInfo!=1) {
			Log.d(TAG, "system is not registered or supprotdeviceinfo is false, do not report signal strength");
			return;
		}
		DeviceInfo deviceInfo = new DeviceInfo();
		// The device id comes from the key_IMSI preference, with a fixed default when it is unset.
		deviceInfo.mUid   = mSharedPreferences.getString("key_IMSI", "00101000001");
		if (network.equals("wlan0")) {
			deviceInfo.mSignal = mLastLevel + 1;
			deviceInfo.mType  = mLastType;
			
		} else if(network.equals("eth0")) {
			deviceInfo.mType   = mLastType;
			deviceInfo.mSignal = mLastLevel;
		
		} else {
			// On the rmnet path the passed type and level are sent as given.
			deviceInfo.mType   = type;
			deviceInfo.mSignal = strengthLevel;
			mLastType = type;
			mLastLevel = strengthLevel;
		}
		Log.d(TAG, "report signal strength type:" +deviceInfo.mType+" strength:" + deviceInfo.mSignal);
		
		GotaCallManager.getInstance().reportDeviceInfo(deviceInfo); 
		mFirstSend = false;
	}

	@Override
	public void onLoginStateChange(int currentStateId, int lastStateId) {
		Log.d(TAG, "[onLoginStateChange] start" + "  currentStateId:"+ currentStateId + "   lastStateId:" + lastStateId);
		// 2: registered
		if(currentStateId == 2) {
			// Sends the stored type and level with the force flag set, so the same values go out
			// again after each registration.
			reportSignalStrength(mLastType, mLastLevel, true);
		}
	}
}
