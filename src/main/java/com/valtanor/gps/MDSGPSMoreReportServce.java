package com.valtanor.gps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.valtanor.ui.MDSSettingUtils;

/**
 * The GPS report service MDSGPSManager binds (action com.valtanor.ui.gps.gps_report_servce). It
 * follows the GPS fixes, keeps the best one (MDSGPSLocationUtils) and reports it two ways:
 * - the own report the user switches on in the settings: every setting interval a UDP packet to
 *   the GPS server, sent as this terminal's IMSI;
 * - the system report the server asks for (a request id, an interval, a start and stop time): every
 *   interval inside that window a GpsInfo through GotaCallManager; a contact-detail update can
 *   switch it on or off and change its interval.
 * Without a good fix a report says so (invalid report). The system report's parameters are saved in
 * the settings, so a restarted service takes it up again.
 */
public class MDSGPSMoreReportServce extends Service {
	private static final String TAG = "MDSGPSMoreReportServce";
	/** loctype of the own periodic UDP report. */
	private static final int LOCTYPE_PERIODIC = 1;
	/**
	 * The minimum distance passed with this is 0, so fixes arrive at most once a second whether
	 * the device moves or not.
	 */
	private static final long GPS_MIN_TIME_MS = 1000;

	private final GPSReportBinder mBinder = new GPSReportBinder();
	/**
	 * Both report loops are posted here, and the location and GNSS callbacks arrive on the same
	 * main looper.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationManager mLocationManager;
	private boolean mLocating = false;
	private Location mLastLocation = null;

	private boolean mSettingSwitch = false;
	private long mSettingInterval = 0;
	private String mImsi = "";

	private long mSystemInterval = 0;
	private long mSystemStart = 0;
	private long mSystemStop = 0;
	private String mSystemId = MDSSettingUtils.DEFAULT_SYSTEM_COMMAND_ID_FOR_REPORT;
	private String mDispatchName = MDSSettingUtils.DEFAULT_SYSTEM_DISPATCH_NAME_FOR_REPORT;

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Only a fix that isBetterLocation ranks above the kept one replaces it.
			if (MDSGPSLocationUtils.isBetterLocation(location, mLastLocation)) {
				mLastLocation = location;
			}
		}
	};

	private final GnssStatus.Callback mGnssCallback = new GnssStatus.Callback() {
		@Override
		public void onFirstFix(int ttffMillis) {
			// The first fix marks the GPS good. A stopped GNSS engine is handled like a lost fix.
			MDSGPSLocationUtils.setGpsGood(true);
		}

		@Override
		public void onStopped() {
			lostGps();
		}
	};

	private final Runnable mSettingReport = new Runnable() {
		@Override
		public void run() {
			// When the report is off or has no interval, the chain ends without rescheduling;
			// restartSettingReport starts it again.
			if (!mSettingSwitch || mSettingInterval <= 0) {
				return;
			}
			// Without a fix, a blank GPS Location with latitude and longitude 0 is sent.
			Location location = mLastLocation != null ? mLastLocation : new Location(LocationManager.GPS_PROVIDER);
			MDSGPSReportInfoUtils.MDSReportGPSInfoUDP(location, mImsi, LOCTYPE_PERIODIC, LocationHelper.isGPSEnable());
			// The runnable reschedules itself; removeCallbacks in restartSettingReport keeps a
			// single chain running.
			mHandler.postDelayed(this, mSettingInterval);
		}
	};

	private final Runnable mSystemReport = new Runnable() {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			// A stop of 0 means no end. Past a set stop, the chain ends for good.
			if (mSystemStop > 0 && now > mSystemStop) {
				Log.d(TAG, "system report window is over");
				return;
			}
			// Before the start time it only waits until the start and then reports at once.
			if (mSystemStart > now) {
				mHandler.postDelayed(this, mSystemStart - now);
				return;
			}
			if (mLastLocation != null) {
				MDSGPSReportInfoUtils.MDSReportGPSInfo(mLastLocation, mSystemId, LocationHelper.isGPSEnable(), mDispatchName);
			} else {
				MDSGPSReportInfoUtils.MDSReportGPSInvalidInfo(mSystemId, LocationHelper.isGPSEnable(), mDispatchName);
			}
			// An interval of 0 sends a single report.
			if (mSystemInterval > 0) {
				mHandler.postDelayed(this, mSystemInterval);
			}
		}
	};

	public class GPSReportBinder extends Binder {

		public void setSettingSwitchGpsReport(boolean on) {
			Log.d(TAG, "setSettingSwitchGpsReport " + on);
			mSettingSwitch = on;
			restartSettingReport();
		}

		public void setSettingIntervalTime(long intervalMs) {
			Log.d(TAG, "setSettingIntervalTime " + intervalMs);
			mSettingInterval = intervalMs;
			restartSettingReport();
		}

		public void setIMSINumber(String imsi) {
			mImsi = imsi;
		}

		public void setServerIP(String ip) {
			UDPHelper.getInstance().setServerIp(ip);
		}

		/** The server's request: report every interval ms from start to stop (0 = no limit). */
		public void startSystemReport(long interval, long start, long stop, String sysId, String dispatchName) {
			Log.d(TAG, "startSystemReport interval=" + interval + " start=" + start + " stop=" + stop + " id=" + sysId);
			// Saved first, so a restarted service picks the same request up in onCreate.
			MDSSettingUtils.getInstance().saveGPSReportSystemParam(interval, start, stop, sysId, dispatchName);
			mSystemInterval = interval;
			mSystemStart = start;
			mSystemStop = stop;
			mSystemId = sysId;
			mDispatchName = dispatchName;
			restartSystemReport();
		}

		public void cancelSystemReport() {
			Log.d(TAG, "cancelSystemReport");
			stopSystemReport();
			// Stop 0 and interval 0 are saved, which the check in onCreate does not resume.
			MDSSettingUtils.getInstance().saveGPSReportSystemParam(0, 0, 0,
					MDSSettingUtils.DEFAULT_SYSTEM_COMMAND_ID_FOR_REPORT, MDSSettingUtils.DEFAULT_SYSTEM_DISPATCH_NAME_FOR_REPORT);
		}

		/** The system report switched on (isOpen 1) with a new interval, or off. */
		public void reStartSystemReport(long intervalMs, long isOpen) {
			Log.d(TAG, "reStartSystemReport interval=" + intervalMs + " isOpen=" + isOpen);
			// Any value but 1 stops the report. Neither branch saves to the settings, so a
			// restarted service goes back to the saved parameters.
			if (isOpen != 1) {
				stopSystemReport();
				return;
			}
			mSystemInterval = intervalMs;
			restartSystemReport();
		}

		/** Stops following the GPS and every report. */
		public void RemoveUpdateGPSInfo() {
			Log.d(TAG, "RemoveUpdateGPSInfo");
			// The settings are left as they are; only the loops and the GPS stop.
			mHandler.removeCallbacks(mSettingReport);
			stopSystemReport();
			stopLocation();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		MDSSettingUtils settings = MDSSettingUtils.getInstance();
		mSettingSwitch = settings.getGPSReportSwitch();
		mSettingInterval = settings.getGPSReportInterval();
		mImsi = settings.getIMSINumber();
		mSystemInterval = settings.getGPSReportSystemInterval();
		mSystemStart = settings.getGPSReportSystemStartTime();
		mSystemStop = settings.getGPSReportSystemStopTime();
		mSystemId = settings.getGPSReportSystemCommandID();
		mDispatchName = settings.getGPSReportSystemDispatchName();
		restartSettingReport();
		// Resumes only a window not yet over, or an open-ended one with an interval. For example,
		// stop 0 with interval 0 (the cancelled defaults) is not resumed.
		if (mSystemStop > System.currentTimeMillis() || (mSystemStop == 0 && mSystemInterval > 0)) {
			restartSystemReport();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// A null token removes every pending report of both loops.
		mHandler.removeCallbacksAndMessages(null);
		stopLocation();
		if (UDPHelper.isCreateOrStart()) {
			UDPHelper.getInstance().stopUDP();
		}
		super.onDestroy();
	}

	private void restartSettingReport() {
		mHandler.removeCallbacks(mSettingReport);
		// Switching off leaves the GPS followed; only RemoveUpdateGPSInfo and onDestroy stop it.
		if (mSettingSwitch && mSettingInterval > 0) {
			startLocation();
			mHandler.post(mSettingReport);
		}
	}

	private void restartSystemReport() {
		mHandler.removeCallbacks(mSystemReport);
		// The GPS starts at once, even when the first run only waits for the start time.
		startLocation();
		mHandler.post(mSystemReport);
	}

	private void stopSystemReport() {
		mHandler.removeCallbacks(mSystemReport);
	}

	private void startLocation() {
		// mLocating makes repeated starts register only once.
		if (mLocating || mLocationManager == null) {
			return;
		}
		try {
			mLocationManager.registerGnssStatusCallback(mGnssCallback, mHandler);
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_TIME_MS, 0,
					mLocationListener, Looper.getMainLooper());
			mLocating = true;
		} catch (SecurityException | IllegalArgumentException e) {
			Log.e(TAG, "cannot follow the GPS: " + e);
		}
	}

	private void stopLocation() {
		if (!mLocating) {
			return;
		}
		// Reached only after a registration succeeded, so mLocationManager is set.
		mLocationManager.removeUpdates(mLocationListener);
		mLocationManager.unregisterGnssStatusCallback(mGnssCallback);
		mLocating = false;
		lostGps();
	}

	/** No fix any more: the next fixes are filtered as after a start. */
	private void lostGps() {
		MDSGPSLocationUtils.setGpsGood(false);
		MDSGPSLocationUtils.setMidLocation();
		MDSGPSLocationUtils.resetLocationCount(0);
		// With no kept fix, the system report sends the invalid report until a new fix arrives.
		mLastLocation = null;
	}
}
