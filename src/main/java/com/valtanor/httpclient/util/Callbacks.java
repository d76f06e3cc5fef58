package com.valtanor.httpclient.util;

import java.io.IOException;

/**
 * Result of an asynchronous request made through HttpClientUtil. Exactly one method is called,
 * on the HTTP client's worker thread (callers hand the result on to their own Handlers).
 */
public interface Callbacks {

	/**
	 * The server answered with a 2xx status; response is the body as a String.
	 */
	void onResponse(Object response);

	/**
	 * The server answered with a status outside 2xx; statuscode is that HTTP status.
	 */
	void onFailure(int statuscode);

	/**
	 * No answer: the request could not be sent or the body could not be read.
	 */
	void onError(IOException e);
}
