/*
 * Reports whether the app's connectivity service has an active network that is available. It
 * checks up to three times, sleeping 10 ms between checks, so a brief gap does not read as
 * offline.
 */
package com.valtanor.ui.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valtanor.ui.MDSApplication;

public class NetCheckUtil {

	public static boolean isNetLive() {

		boolean netState = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) MDSApplication
					.getInstance().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo can return null when no network is active, and the private
			// overload turns that into false.
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			netState = isNetLive(networkInfo);

			// retry twice with a short pause before reporting no network
			if (!netState) {
				Thread.sleep(10);
				networkInfo = connManager.getActiveNetworkInfo();
				netState = isNetLive(networkInfo);
				if (!netState) {
					Thread.sleep(10);
					networkInfo = connManager.getActiveNetworkInfo();
					netState = isNetLive(networkInfo);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return netState;
	}

	private static boolean isNetLive(NetworkInfo networkInfo) {

		if (networkInfo != null && networkInfo.isAvailable()) {
			return true;
		}
		return false;
	}

}
