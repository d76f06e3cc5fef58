package com.valtanor.httpclient.download;

/**
 * Progress of a DownloadTask, called on the pool thread that runs it. onError's code is an HTTP
 * status, or negative: -1 file not found, -2 read failed, -3 save file refused, -4 file already
 * complete, -5 no response.
 */
public interface DownloadTaskListener {

	void onPrepare(DownloadTask downloadTask);

	void onStart(DownloadTask downloadTask);

	void onDownloading(DownloadTask downloadTask);

	void onPause(DownloadTask downloadTask);

	void onCancel(DownloadTask downloadTask);

	void onCompleted(DownloadTask downloadTask);

	/**
	 * A negative code is one of those listed above; any other is the HTTP status, e.g. 404.
	 */
	void onError(DownloadTask downloadTask, int errorCode);
}
