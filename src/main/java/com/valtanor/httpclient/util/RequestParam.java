package com.valtanor.httpclient.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Name/value pairs of a request: the form body of a POST, the query string of a GET.
 * Pairs keep the order they were put in; a null name or value is left out.
 */
public class RequestParam {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			// Putting a key again replaces its value but keeps its first position, e.g. a=1, b=2,
			// a=3 gives {a=3, b=2}.
			mParams.put(key, value);
		}
	}

	/**
	 * Returns the live map, read only by HttpClientUtil in this package.
	 */
	Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public String toString() {
		return mParams.toString();
	}
}
