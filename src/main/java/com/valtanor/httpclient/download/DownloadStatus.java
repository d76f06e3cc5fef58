/*
 * Integer codes for a download task's life cycle, from INIT (-1) through PREPARE, START and
 * DOWNLOADING to the end states CANCEL, ERROR, COMPLETED and PAUSE.
 */
package com.valtanor.httpclient.download;

public class DownloadStatus {

	public final static int DOWNLOAD_STATUS_INIT = -1;
	public final static int DOWNLOAD_STATUS_PREPARE = 0;
	public final static int DOWNLOAD_STATUS_START = 1;
	public final static int DOWNLOAD_STATUS_DOWNLOADING = 2;
	public final static int DOWNLOAD_STATUS_CANCEL = 3;
	public final static int DOWNLOAD_STATUS_ERROR = 4;
	public final static int DOWNLOAD_STATUS_COMPLETED = 5;
	public final static int DOWNLOAD_STATUS_PAUSE = 6;
}
