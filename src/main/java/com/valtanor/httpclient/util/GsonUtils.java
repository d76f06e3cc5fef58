package com.valtanor.httpclient.util;

import com.google.gson.Gson;

/**
 * JSON replies of the dispatch server turned into beans. A malformed reply throws Gson's
 * JsonSyntaxException, which some callers catch; an empty reply gives null.
 */
public class GsonUtils {

	/**
	 * Gson instances are thread-safe, so one shared instance serves every caller.
	 */
	private static final Gson GSON = new Gson();

	public static <T> T jsonToBean2(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}
}
