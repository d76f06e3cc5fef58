package com.valtanor.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

/**
 * Which link the terminal is on and which of the two LTE servers (P1, P2) it uses; GH880 and GH900
 * handsets pick the signalling server address per link from it. The terminal starts on P1.
 */
public class NetStatusManager {
	private static final String TAG = "NetStatusManager";

	/** Link codes: wired network, wifi, LTE. */
	public static final int LINK_NET = 0;
	public static final int LINK_WIFI = 1;
	public static final int LINK_LTE = 9;

	private static NetStatusManager sInstance;

	/**
	 * Starts at 1 (P1); nothing in this class changes it.
	 */
	private int mServerP1orP2 = 1;

	private NetStatusManager() {
	}

	/**
	 * Both this method and getInstance create the instance lazily under the class lock. This one
	 * only adds a log line when it is the one that creates it.
	 */
	public static synchronized void createAndStart() {
		if (sInstance == null) {
			sInstance = new NetStatusManager();
			Log.d(TAG, "createAndStart");
		}
	}

	public static synchronized NetStatusManager getInstance() {
		if (sInstance == null) {
			sInstance = new NetStatusManager();
		}
		return sInstance;
	}

	/** The link in use now (LINK_NET, LINK_WIFI or LINK_LTE); LTE when nothing else is up. */
	public int getCurrentNetLink() {
		Context context = MDSApplication.getContext();
		// Before the application context exists, the answer is LTE.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkCapabilities caps = cm != null ? cm.getNetworkCapabilities(cm.getActiveNetwork()) : null;
			// Wifi is checked before ethernet, so a network with both transports counts as wifi.
			if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
				return LINK_WIFI;
			}
			if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
				return LINK_NET;
			}
		}
		return LINK_LTE;
	}

	/** 1 while the terminal uses server P1, 2 while it uses P2. */
	public int getServerP1orP2() {
		return mServerP1orP2;
	}

	/**
	 * Takes a new server address for one slot (1 = P1, 2 = P2, 3 = wired network, 4 = wifi). An
	 * empty address or the local default means the slot falls back to the default address, which
	 * result reports. Always accepts the change.
	 */
	public boolean notifyServerAddressChange(int which, String ip, NetStatusManagerResult result) {
		Log.d(TAG, "notifyServerAddressChange which=" + which + " ip=" + ip);
		// Null, empty and the local default all count as using the default address.
		boolean useDefault = ip == null || ip.length() == 0 || MDSSettingUtils.DEFAULT_IP_LOCAL.equals(ip);
		// result may be null when the caller only needs the change accepted.
		if (result != null) {
			result.useDefaultAddress = useDefault;
		}
		return true;
	}
}
