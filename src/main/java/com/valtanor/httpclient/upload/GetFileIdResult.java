/*
 * Holds a single file id, written through setFileID and read through getFileId.
 */
package com.valtanor.httpclient.upload;

public class GetFileIdResult {
	
	private String fileId;

	public String getFileId() {
		return fileId;
	}

	public void setFileID(String fileId) {
		this.fileId = fileId;
	}
	
}
