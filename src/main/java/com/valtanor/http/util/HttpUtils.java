package com.valtanor.http.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * POST requests of the group (AGP) screens through loopj's async client; the reply reaches the
 * handler on the looper of the thread that created it.
 */
public class HttpUtils {

	/**
	 * One client is shared by every call, so a setting changed on it applies to all requests.
	 */
	private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
		CLIENT.post(url, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		CLIENT.post(url, params, responseHandler);
	}
}
