/*
 * Static helpers that read and switch the device's location setting. The state is read from the
 * Settings.Secure allowed-providers string, and GPS counts as on when that string contains "gps".
 * Changes are requested by broadcasts: a mode-change intent, a GPS-set intent, or a pending intent
 * to the Settings widget provider. changeLocationMode, getLocationMode and isGPSOpen act only when
 * DeviceInfo.isE700Devices() is true; otherwise they do nothing or report an empty string or
 * false. changeLocationMode checks isGPSOpen first so that it skips switches that would change
 * nothing.
 */
package com.valtanor.gps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.valtanor.common.DeviceInfo;
import com.valtanor.ui.MDSApplication;

public class LocationHelper {

	protected static final String TAG = "LocationHelper";

	/**
	 * The int codes go into the mode-change broadcast; the string forms match provider lists as
	 * they appear in the allowed-providers setting.
	 */
	public interface LocationMode {
		public static final int OFF = 0;
		public static final int SENSORS_ONLY = 1;
		public static final int BATTERY_SAVING = 2;
		public static final int HIGH_ACCURACY = 3;
		public static final String _OFF = "";
		public static final String _SENSORS_ONLY = "gps";
		public static final String _BATTERY_SAVING = "network";
		public static final String _HIGH_ACCURACY = "network,gps";
	}

	public static void changeLocationMode(Context context, int mode) {
		if (DeviceInfo.isE700Devices()) {
			Log.d(TAG, "changeLocationMode " + mode);
			// Only OFF and SENSORS_ONLY are checked against the current state; BATTERY_SAVING and
			// HIGH_ACCURACY are broadcast every time.
			if (mode == LocationMode.OFF && !isGPSOpen(context)) {
				Log.d(TAG, "changeLocationMode gps already off");
				return;
			}

			if (mode == LocationMode.SENSORS_ONLY && isGPSOpen(context)) {
				Log.d(TAG, "changeLocationMode gps already on");
				return;
			}
			Log.d(TAG, "changeLocationMode change mode");
			Intent intent = new Intent("com.gota.location.MODE_CHANGED");
			intent.putExtra("state_mode", mode);
			context.sendBroadcast(intent);
		}
	}

	public static void setGpsMode(Context context, int mode) {
		Log.d(TAG, "changeLocationMode baojie device");
		// Unlike changeLocationMode, this broadcast is sent without any device check or
		// current-state check.
		Intent intentDw12 = new Intent("unipro.gps.set");
		intentDw12.putExtra("gps_mode", mode);
		intentDw12.putExtra("gps_type", 0);
		context.sendBroadcast(intentDw12);
	}

	public static void toggleGPS(Context context) {
		Log.d(TAG, "[toggleGPS]start");

		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("custom:3"));
		try {
			// Any exception from send is printed and swallowed, so the caller cannot tell whether
			// the toggle went out.
			PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isGPSEnable() {
		// Reads through the application instance instead of a passed context and, unlike
		// isGPSOpen, without the device check.
		String gps = Settings.Secure.getString(MDSApplication.instance
				.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		Log.d(TAG, "[isGPSEnable]GPS=" + gps);
		if (gps != null) {
			return gps.contains("gps");
		} else {
			return false;
		}
	}

	public static String getLocationMode(Context context) {
		String locationMode = "";
		// On other devices this returns the empty string; on matching devices Settings may return
		// null, which callers must handle.
		if (DeviceInfo.isE700Devices()) {
			locationMode = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			Log.d(TAG, "getLocationMode " + locationMode);
		}
		return locationMode;
	}

	public static boolean isGPSOpen(Context context) {
		boolean bGpsOpen = false;
		if (DeviceInfo.isE700Devices()) {

			String loc = getLocationMode(context);
			// A null provider string counts as GPS off.
			bGpsOpen = (loc != null && loc.contains("gps"));
			Log.d(TAG, "isGPSOpen " + bGpsOpen);
		}
		return bGpsOpen;
	}
}
