/*
 * Callback contract for an upload task, plus the negative error codes that it reports through
 * onError. UploadTask calls onUploading, onPause, onError and onCompleted; the other three methods
 * take a DownloadTask.
 */
package com.valtanor.httpclient.upload;

import com.valtanor.httpclient.download.DownloadTask;

public interface UploadTaskListener {
	public static final int UPLOAD_ERROR_FILE_NOT_FOUND               = -1;
	public static final int UPLOAD_ERROR_IO_ERROR                     = -2;
	public static final int UPLOAD_ERROR_FILE_OPEN_FAILED             = -3;
	public static final int UPLOAD_ERROR_REQUEST_FAILED               = -4;
	public static final int UPLOAD_ERROR_FILE_BLOCK_TRANSFER_FAILED   = -5;
	public static final int UPLOAD_ERROR_ACCESS_DATABASE_FAILED       = -6;

	void onCancel(DownloadTask task);
	void onPrepare(DownloadTask task);
	void onError(UploadTask task, int code);
	void onStart(DownloadTask task);
	void onPause(UploadTask task);
	void onUploading(UploadTask task, int progress);
	void onCompleted(UploadTask task, String downloadUrl);
}
