package com.valtanor.ui.tools;

import android.os.SystemClock;

/**
 * Guards the call buttons against repeated taps.
 */
public class PubFunctions {

	/** Clicks closer together than this count as one. */
	private static final long CLICK_INTERVAL_MS = 1000;

	private static long sLastClickTime = 0;

	/**
	 * True when this click comes less than CLICK_INTERVAL_MS after the last one that went through;
	 * the caller then skips its action. Otherwise the click goes through and starts a new window.
	 */
	public static synchronized boolean CanClickNext() {
		// Elapsed time since boot, so changing the wall clock does not block or free clicks.
		long now = SystemClock.elapsedRealtime();
		// Zero means there has been no click yet, so the very first click always goes through.
		if (sLastClickTime != 0 && now - sLastClickTime < CLICK_INTERVAL_MS) {
			// Blocked clicks do not move the window. Taps at 5000, 5600 and 6100 ms let the first
			// and the last through.
			return true;
		}
		sLastClickTime = now;
		return false;
	}
}
