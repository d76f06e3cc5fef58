package com.valtanor.httpclient.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The one OkHttp client of the app and the request helpers around it: asynchronous GET/POST
 * reporting through Callbacks, and synchronous GET/POST for the upload and download tasks, which
 * already run on worker threads.
 */
public class HttpClientUtil {

	/**
	 * volatile makes the double-checked locking below safe: no thread sees a partly built
	 * instance.
	 */
	private static volatile HttpClientUtil mInstance;

	/**
	 * One client, so every request shares its connection pool and dispatcher threads.
	 */
	private final OkHttpClient mOkHttpClient;

	private HttpClientUtil() {
		mOkHttpClient = new OkHttpClient();
	}

	public static HttpClientUtil getInstance() {
		if (mInstance == null) {
			synchronized (HttpClientUtil.class) {
				if (mInstance == null) {
					mInstance = new HttpClientUtil();
				}
			}
		}
		return mInstance;
	}

	public OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	/**
	 * GET url, with params (may be null) added to its query string.
	 */
	public void asyncHttpGet(String url, RequestParam params, Callbacks callbacks) {
		HttpLog.I("asyncHttpGet url=" + url + " params=" + params);
		HttpUrl httpUrl = HttpUrl.parse(url);
		// parse returns null for anything that is not an http or https URL. The error is reported
		// at once, on the calling thread.
		if (httpUrl == null) {
			callbacks.onError(new IOException("bad url " + url));
			return;
		}
		if (params != null) {
			HttpUrl.Builder builder = httpUrl.newBuilder();
			for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
				// addQueryParameter percent-encodes names and values.
				builder.addQueryParameter(entry.getKey(), entry.getValue());
			}
			httpUrl = builder.build();
		}
		enqueue(new Request.Builder().url(httpUrl).get().build(), callbacks);
	}

	/**
	 * POST url with params as a form body (application/x-www-form-urlencoded).
	 */
	public void asyncHttpPost(String url, RequestParam params, Callbacks callbacks) {
		HttpLog.I("asyncHttpPost url=" + url + " params=" + params);
		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null) {
			callbacks.onError(new IOException("bad url " + url));
			return;
		}
		enqueue(new Request.Builder().url(httpUrl).post(formBody(params)).build(), callbacks);
	}

	/**
	 * GET url with the given request headers (may be null). Returns the open response, which the
	 * caller reads and closes, or null when the request could not be made.
	 */
	public Response syncHttpGet(String url, Map<String, String> headers) {
		HttpLog.I("syncHttpGet url=" + url + " headers=" + headers);
		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null) {
			HttpLog.E("syncHttpGet bad url " + url);
			return null;
		}
		Request.Builder builder = new Request.Builder().url(httpUrl).get();
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				// header replaces an earlier value of the same name instead of adding a second
				// one.
				builder.header(entry.getKey(), entry.getValue());
			}
		}
		return execute(builder.build());
	}

	/**
	 * POST url with params as a form body. Returns the open response, or null when the request
	 * could not be made.
	 */
	public Response syncHttpPost(String url, RequestParam params) {
		HttpLog.I("syncHttpPost url=" + url + " params=" + params);
		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null) {
			HttpLog.E("syncHttpPost bad url " + url);
			return null;
		}
		return execute(new Request.Builder().url(httpUrl).post(formBody(params)).build());
	}

	private static FormBody formBody(RequestParam params) {
		FormBody.Builder builder = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
				// Form names and values are URL-encoded by FormBody.
				builder.add(entry.getKey(), entry.getValue());
			}
		}
		return builder.build();
	}

	private Response execute(Request request) {
		try {
			// Blocks until headers arrive. Any Response returned, including a non-2xx one, must be
			// closed by the caller.
			return mOkHttpClient.newCall(request).execute();
		} catch (IOException e) {
			HttpLog.E("request " + request.url() + " failed: " + e);
			// null stands for any IOException: no connection, a timeout, or a cancelled call.
			return null;
		}
	}

	private void enqueue(Request request, final Callbacks callbacks) {
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				HttpLog.E("request " + call.request().url() + " error: " + e);
				callbacks.onError(e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				String body;
				try {
					// Any status outside 200–299 goes to onFailure without reading the body.
					if (!response.isSuccessful()) {
						HttpLog.E("request " + call.request().url() + " status " + response.code());
						callbacks.onFailure(response.code());
						return;
					}
					ResponseBody responseBody = response.body();
					// A missing body is passed on as an empty String, not null.
					body = responseBody != null ? responseBody.string() : "";
				} catch (IOException e) {
					HttpLog.E("request " + call.request().url() + " read error: " + e);
					callbacks.onError(e);
					return;
				} finally {
					// Closing in finally releases the connection on every path, including failures
					// and read errors.
					response.close();
				}
				// Called after the try, so an exception thrown by the callback is not reported as
				// a read error, and the response is already closed.
				callbacks.onResponse(body);
			}
		});
	}
}
