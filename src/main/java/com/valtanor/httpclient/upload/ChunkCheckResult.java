package com.valtanor.httpclient.upload;

/**
 * Reply of checkChunk, e.g. {"isExist":"1"}: "1" when the server holds the chunk with the size
 * asked about.
 */
public class ChunkCheckResult {

	/**
	 * Gson fills this by field name, so renaming it breaks parsing.
	 */
	private String isExist;

	public String getIsExist() {
		return isExist;
	}
}
