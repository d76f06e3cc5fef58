/*
 * Integer codes for an upload task's status, set and compared by UploadManager and saved in each
 * task's database row.
 */
package com.valtanor.httpclient.upload;

public class UploadStatus {

	public static final int UPLOAD_STATUS_INIT = 1;

	public static final int UPLOAD_STATUS_UPLOADING = 2;

	public static final int UPLOAD_STATUS_CANCEL = 3;

	public static final int UPLOAD_STATUS_ERROR = 4;

	public static final int UPLOAD_STATUS_COMPLETED = 5;

	public static final int UPLOAD_STATUS_PAUSE = 6;

}
