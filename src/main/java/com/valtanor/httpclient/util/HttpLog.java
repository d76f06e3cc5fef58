package com.valtanor.httpclient.util;

import android.util.Log;

/**
 * Log lines of the HTTP transfer code (requests, uploads, downloads), all under one tag.
 */
public class HttpLog {

	private static final String TAG = "MDSHttp";

	public static void I(String msg) {
		// String.valueOf turns a null msg into "null", because android.util.Log throws on a null
		// message.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void E(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void W(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void D(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
