/*
 * Holds constants shared by the transfer code: server path fragments, log tags, local save folders
 * and three groups of int codes. Status codes are stored per message and switched on by the views.
 * FileServer codes are built from STATUS_BASE. Message codes are the `what` values of Handler
 * messages exchanged between the row views and HttpDownloadUtil.
 */
package com.valtanor.ui.sms.http;

public class Define {
	public static final String HTTP = "http://";
	public static final String HTTP_FILE_SERVER = "fileserver";
	public static final String HTTP_QUERY_FILEDID = "/mdcs/fileUploadController/getUniqueFileId";
	public static final String HTTP_QUERY_FILELIST = "/mdcs/fileDownloadController/getServerUploadList";
	public static final String TAG = "--mdshttp";
	public static final String TAG_FILE_LIST = "--mdsfilelist";
	
	/**
	 * Both folders are absolute paths on external storage, and the download folder is a subfolder
	 * of the save folder.
	 */
	public static final String SAVE_PATH = "/sdcard/MDS/";
	public static final String SAVE_PATH_FILE_LIST = "/sdcard/MDS/Down/";
	
	/**
	 * Each status is STATUS_BASE plus an offset, so upload states are 10 to 14 (for example
	 * STATUS_UPLOAD_SUCCESS = 2 + 10 = 12) and download states are 20 to 24. The values must stay
	 * distinct because CommonBaseView and FileView switch on them.
	 */
	public class Status {
		public static final int STATUS_BASE = 10;
		/**
		 * Also serves as the sentinel percent, -88, that gets written when no live transfer record
		 * gives a real percent.
		 */
		public static final int STATUS_ILLEAGL = -88;//非法的状态值
		public static final int STATUS_UPLOADING = 0 + STATUS_BASE;
		public static final int STATUS_UPLOAD_PAUSE = 1 + STATUS_BASE;
		public static final int STATUS_UPLOAD_SUCCESS = 2 + STATUS_BASE;
		public static final int STATUS_UPLOAD_FAILED = 3 + STATUS_BASE;
		public static final int STATUS_UPLOAD_PENDING = 4 + STATUS_BASE;//等待上传
		/**
		 * 15 + 10 = 25, which puts it just after the download range of 20 to 24.
		 */
		public static final int STATUS_MESSAGE_RECEIVE_FAILED= 15 + STATUS_BASE;
		public static final int STATUS_DOWNLOADING = 10 + STATUS_BASE;
		public static final int STATUS_DOWNLOAD_PAUSE = 11 + STATUS_BASE;
		public static final int STATUS_DOWNLOAD_SUCCESS = 12 + STATUS_BASE;
		public static final int STATUS_DOWNLOAD_FAILED = 13 + STATUS_BASE;
		public static final int STATUS_DOWNLOAD_PENDING = 14 + STATUS_BASE;//等待下载
		/**
		 * 10 * 3 + 0..2 gives 30, 31 and 32.
		 */
		public static final int STATUS_DOWNLOAD_FIRST_FRAME_SUCCESS = STATUS_BASE * 3 + 0;
		public static final int STATUS_DOWNLOAD_FIRST_FRAME_FAILED = STATUS_BASE * 3 + 1;
		public static final int STATUS_DOWNLOAD_FIRST_FRAME = STATUS_BASE * 3 + 2;
		
	}
	
	/**
	 * 10 * 300 = 3000, so these codes run from 3000 to 3007.
	 */
	public class FileServer {
		public static final int FILE_SERVER_UPLOAD_COMPLETE = Status.STATUS_BASE * 300 + 0;
		public static final int FILE_SERVER_UPLOAD_FAILED = Status.STATUS_BASE * 300 + 1;
		public static final int FILE_SERVER_UPLOAD_PROGRESS = Status.STATUS_BASE * 300 + 2;
		public static final int FILE_SERVER_DOWNLOAD_COMPLETE = Status.STATUS_BASE * 300 + 3;
		public static final int FILE_SERVER_DOWNLOAD_FAILED = Status.STATUS_BASE * 300 + 4;
		public static final int FILE_SERVER_DOWNLOAD_PROGRESS = Status.STATUS_BASE * 300 + 5;
		public static final int FILE_SERVER_QUERY_SUCCEED = Status.STATUS_BASE * 300 + 6;
		public static final int FILE_SERVER_QUERY_FAILED = Status.STATUS_BASE * 300 + 7;
	}
	
	/**
	 * The values 1 and 2 are the completion codes that CommonBaseView's handler receives. The 1001
	 * to 1021 codes are either sent to HttpDownloadUtil's handler or, in the case of
	 * REFRESH_FILE_PROGRESS, handled as progress updates.
	 */
	public class Message {
		public static final int REFRESH_FILE_PROGRESS = 1001;
		public static final int DOWNLOAD_FILE_PAUSE = 1002;
		public static final int DOWNLOAD_FILE_CONTINUE = 1003;
		public static final int DOWNLOAD_FILE_CANCEL = 1004;
		public static final int DOWNLOAD_FILE_ERROR = 1005;
		public static final int DOWNLOAD_FILE_SUCCESS = 1006;
		public static final int MESSAGE_DOWNLOAD_SUCCESS = 2;
		public static final int MESSAGE_UPLOAD_SUCCESS = 1;
		public static final int UPLOAD_FILE_PAUSE = 1010;
		public static final int UPLOAD_FILE_CONTINUE = 1011;
		public static final int UPLOAD_FILE_CANCEL = 1012;
		public static final int UPLOAD_FILE_ERROR = 1013;
		public static final int UPLOAD_FILE_SUCCESS = 1014;
		public static final int DOWNLOAD_FIRST_FRAME_SUCCESS = 1020;
		public static final int DOWNLOAD_FIRST_FRAME_FAILED = 1021;

	}
	
}
