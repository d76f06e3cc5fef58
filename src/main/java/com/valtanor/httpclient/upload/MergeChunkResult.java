package com.valtanor.httpclient.upload;

/**
 * Reply of mergeChunks, e.g. {"result":"1","url":"/files/a.jpg"}: result "1" when the chunks were
 * joined into one file, url its download path on the server (beginning with "/").
 */
public class MergeChunkResult {

	/**
	 * Gson fills both fields by name; they must match the reply's JSON keys.
	 */
	private String result;

	private String url;

	public String getResult() {
		return result;
	}

	public String getUrl() {
		return url;
	}
}
