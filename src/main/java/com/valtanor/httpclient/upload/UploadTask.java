/*
 * Uploads one local file to a server in 1 MiB chunks over multipart HTTP POSTs, resuming from the
 * chunk number stored in a database row keyed by the upload id. run() loads that row and counts
 * the chunks. For each chunk it posts the bytes, asks the server to confirm that chunk and its
 * size, then advances and saves the chunk counter. After the last chunk it asks the server to
 * merge the chunks, which returns a download URL. Status changes pass through a main-looper
 * Handler, which writes them to the row and calls the listener; setUploadDao and setClient must be
 * called before run().
 */
package com.valtanor.httpclient.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valtanor.httpclient.database.UploadDBEntity;
import com.valtanor.httpclient.database.UploadDao;
import com.valtanor.httpclient.util.GsonUtils;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.httpclient.util.HttpLog;
import com.valtanor.httpclient.util.RequestParam;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.linphone.LinphoneManager;

public class UploadTask implements Runnable {
	/**
	 * Each endpoint path is appended to mUrl plus ":" and the HTTP port taken from
	 * LinphoneManager.
	 */
	private static final String URL_POST_FILE        = "/mdcs/fileUploadController/receiveChunks";
	private static final String URL_FILE_CHECK       = "/mdcs/fileUploadController/checkChunk";
	private static final String URL_MERGE_FILE       = "/mdcs/fileUploadController/mergeChunks";
	/**
	 * 1048576 bytes, used for the chunk count, the read offsets and the progress arithmetic.
	 */
	private static final int FILE_BLOCK_SIZE         = 1024 * 1024;
	private static String FILE_MODE                  = "rwd";
	/**
	 * Fixed once, when the class loads, from the clock time; MEDIA_TYPE_MARKDOWN carries it as the
	 * content type of every chunk's file part.
	 */
	static String BOUNDARY = "----------" + System.currentTimeMillis();
	public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("multipart/form-data;boundary=" + BOUNDARY);
	
	private int errorCode;
	/**
	 * Status codes seen here: 1 is the Builder default, 2 uploading, 4 error, 5 completed, 6
	 * paused; 3, 4 and 6 all end the chunk loop.
	 */
	private int mUploadStatus;
	private int mChunks;// 总文件块数量
	private int mChunk;// 当前进行到那一块
	private int mPercent;
	private Builder mBuilder;
	private UploadDao uploadDao;
	private OkHttpClient mClient;
	private UploadDBEntity dbEntity;
	private String mId;// upload id(for difference tasks)
	private String mUrl;// upload file url
	private String mFileName;
	private String mAllPathFileName;// file which entily upload
	private UploadTaskListener mListener;
	private String mReceiverId;
	private String mSenderId;
	private long mFileLength;

	/**
	 * Runs on the main thread. It stores the status in the row before calling the listener, and on
	 * status 5 it deletes the row, so a completed upload cannot be resumed.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			int status = msg.what;
			saveUploadStatusToDB(status);
			switch (status) {
			case 2:// uploading
				int percent = msg.arg1;
				mListener.onUploading(UploadTask.this, percent);
				break;
			case 5:// completed
				String url = msg.obj.toString();
				mListener.onCompleted(UploadTask.this, url);
				uploadDao.delete(dbEntity);
				break;
			case 6:// paused
				mListener.onPause(UploadTask.this);
				break;
			case 4:// error
				int errcode = msg.arg1;
				mListener.onError(UploadTask.this, errcode);
				break;
			default:
				HttpLog.E("error uploadstatus = " + status);
				break;
			}
		};
	};

	private UploadTask() {
	}

	/**
	 * mChunk is not taken from the builder; run() reads it from the database row.
	 */
	private UploadTask(Builder builder) {
		this.mBuilder = builder;
		this.mId = mBuilder.id;
		this.mUrl = mBuilder.url;
		this.mAllPathFileName = mBuilder.fileAllPath;
		this.mUploadStatus = mBuilder.uploadStatus;
		this.mSenderId = mBuilder.senderId;
		this.mReceiverId = mBuilder.receiverId;
		setmListener(mBuilder.listener);
	}

	@Override
	public void run() {
		int port = LinphoneManager.getInstance().getHttpPort();
		// The row is reloaded on each run, so the resume point and the stored status come from the
		// database, not from this object.
		dbEntity = uploadDao.load(mId);
		if (dbEntity == null) {
			error(UploadTaskListener.UPLOAD_ERROR_ACCESS_DATABASE_FAILED);
			return;
		}
		File file = new File(mAllPathFileName);
		if (file.exists()) {
			calculateFileChunks(file);
		} else {
			// 回调错误状态给外层界面
			error(UploadTaskListener.UPLOAD_ERROR_FILE_OPEN_FAILED);
			return;
		}

		// Chunks are 1-based: for a 3-chunk file the loop sends chunks 1, 2 and 3 and exits when
		// mChunk reaches 4.
		mChunk = dbEntity.getChunk();
		HttpLog.I("current upload chunck is" + mChunk);

		mFileName = getFileName(mAllPathFileName);
		HttpLog.I("upload fileName is " + mFileName);
		while (true) {
			// mUploadStatus can be changed from another thread through setUploadStatus; the loop
			// only sees it between chunks, so a pause or stop takes effect after the current chunk
			// finishes.
			if (mChunk > mChunks || mUploadStatus == 6
					|| mUploadStatus == 4
					|| mUploadStatus == 3) {
				break;// 所有块已传完或任务已停止时退出循环
			}
			// Set directly, not through the Handler, so status 2 is not written to the row here.
			mUploadStatus = 2;
			Map<String, String> params = new HashMap<String, String>();
			params.put("fileId", "" + mId);
			params.put("chunk", "" + mChunk);
			String url = mUrl + ":" + port + URL_POST_FILE;
			HttpLog.I("paost file url =" + url);
			
			// Chunks are numbered from 1, so chunk n starts at byte (n - 1) * FILE_BLOCK_SIZE;
			// chunk 3 starts at 2097152. The offset is computed in long, so files of 2 GiB or more
			// are read at the right place.
			byte [] mBlock = FileUtils.getBlock((long) (mChunk - 1) * FILE_BLOCK_SIZE, file, FILE_BLOCK_SIZE);
			MultipartBody.Builder builder = new MultipartBody.Builder()
					.setType(MultipartBody.FORM);
			addParams(builder, params);
			// execute() is synchronous, so this progress callback runs on the upload thread and
			// calls the listener directly, not through the Handler.
			RequestBody requestBody = createCustomRequestBody(
					MEDIA_TYPE_MARKDOWN, mBlock, new ProgressListener() {
						@Override
						public void onProgress(long totalBytes,
								long remainingBytes, boolean done) {
							int percent = calcProgressPercent(totalBytes,
									remainingBytes);
							mListener.onUploading(UploadTask.this, percent);
						}
					});
			builder.addFormDataPart("file", mFileName, requestBody);
			Request request = new Request.Builder().url(url)
					.post(builder.build()).build();
			
			Response response = null;
			try {
				response = mClient.newCall(request).execute();
				// A 2xx reply is not enough on its own; the chunk is checked on the server, and
				// only a confirmed chunk moves the counter on and is saved, so a restart resumes
				// after it.
				if (response != null && response.isSuccessful()) {
					// 在这里加上判断是否上传成功
					boolean isOK = isFileBlockSendSuccess(mId, mChunk,
							mBlock.length);
					HttpLog.I("isFileBlockSendSuccess  is " + isOK);
					if (isOK) {// /检查下当前块是否成功上传了,//如果是,则将数据库的chunk++并且更新数据库
						mChunk++;
						updateChunkInDB(mChunk);
					} else {
						error(UploadTaskListener.UPLOAD_ERROR_FILE_BLOCK_TRANSFER_FAILED);
						break;
					}
				} else {
					error(UploadTaskListener.UPLOAD_ERROR_REQUEST_FAILED);
					break;
				}
			} catch (IOException e) {
				error(UploadTaskListener.UPLOAD_ERROR_REQUEST_FAILED);
				break;
			} finally {
				// Runs on success, failure and exception alike, so each chunk's response body is
				// released before the next request.
				if (response != null && response.body() != null) {
					close(response.body());
				}
			}
		}// end of while

		// 如果已经传完了所有的块，则通知服务器合并块
		if (mChunk > mChunks) {
			HttpLog.I("upload file[ " + mFileName + " ]completed");
			notifyMergeFileChunks(mId);
		}
	}

	/**
	 * Posts fileId, chunk and chunkSize to the check endpoint. Returns true only when the JSON
	 * reply's isExist equals "1"; a null or non-2xx response, an IOException or an unparsable
	 * reply gives false.
	 */
	private boolean isFileBlockSendSuccess(String fileId, int chunk, long s) {
		boolean isOk = false;
		int port = LinphoneManager.getInstance().getHttpPort();
		String url = mUrl + ":" + port + URL_FILE_CHECK;
		RequestParam params = new RequestParam();
		params.put("fileId", fileId);
		params.put("chunk", String.valueOf(chunk));
		params.put("chunkSize", String.valueOf(s));
		HttpLog.I("[isFileBlockSendSuccess] [ " + chunk + " ]url =" + url);
		Response rsp = HttpClientUtil.getInstance().syncHttpPost(url, params);
		if (rsp != null && rsp.isSuccessful()) {
			try {
				String data = rsp.body().string();
				ChunkCheckResult result = new ChunkCheckResult();
				result = GsonUtils.jsonToBean2(data,
						ChunkCheckResult.class);
				HttpLog.I("isFileBlockSendSuccess [ " + chunk + " ]isexist ="
						+ (result != null ? result.getIsExist() : null));
				if (result != null && "1".equals(result.getIsExist())) {
					isOk = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/**
	 * Sender, receiver and file name are read from the database row, not from this task's fields,
	 * and the file name is cut to its last path segment.
	 */
	private void notifyMergeFileChunks(String fileId) {
		int port = LinphoneManager.getInstance().getHttpPort();
		String url = mUrl + ":" + port + URL_MERGE_FILE;
		HttpLog.I("notifyMergeFileChunks url " + url);
		UploadDBEntity db = uploadDao.load(fileId);
		if (db == null) {
			HttpLog.E("UploadDBEntity error");
			return;
		}
		HttpLog.I("fileid =" + fileId);
		String receiverId = db.getReceiverId();
		String senderId = db.getSenderId();
		String filename = getFileName(db.getFileName());
		RequestParam params = new RequestParam();
		params.put("fileId", fileId);
		params.put("fileName", filename);
		params.put("senderId", senderId);
		params.put("receiverId", receiverId);
		HttpLog.I("fileid =" + fileId + " fileName=" + filename + " senderId="
				+ senderId + " receiverId=" + receiverId);

		Response rsp = HttpClientUtil.getInstance().syncHttpPost(url, params);
		if (rsp != null && rsp.isSuccessful()) {
			try {
				String data = rsp.body().string();
				MergeChunkResult result = new MergeChunkResult();
				result = GsonUtils
						.jsonToBean2(data, MergeChunkResult.class);
				// Status 5 and the download URL are only reported when the merge result equals
				// "1". Any other reply is reported as a request error.
				if (result != null && "1".equals(result.getResult())) {
					String fileDownloadUrl = result.getUrl();
					mUploadStatus = 5;
					onCallBack(mUploadStatus, fileDownloadUrl);
					HttpLog.I("fileDownloadUrl = " + fileDownloadUrl);
				} else {
					error(UploadTaskListener.UPLOAD_ERROR_REQUEST_FAILED);
				}
			} catch (IOException e) {
				e.printStackTrace();
				error(UploadTaskListener.UPLOAD_ERROR_REQUEST_FAILED);
			}
		} else {
			error(UploadTaskListener.UPLOAD_ERROR_REQUEST_FAILED);
		}
	}

	// 数据库创建好以后才调用这个
	private void calculateFileChunks(File file) {
		HttpLog.I("filename=" + mAllPathFileName + " length=" + file.length());
		mFileLength = file.length();
		if (file.length() % FILE_BLOCK_SIZE == 0) {
			this.mChunks = (int) (mFileLength / FILE_BLOCK_SIZE);
		} else {
			this.mChunks = ((int) (mFileLength / FILE_BLOCK_SIZE) + 1);
		}
		HttpLog.I("mChuncks=" + mChunks);
		dbEntity.setChunks(mChunks);
		uploadDao.update(dbEntity);
	}

	private void updateChunkInDB(int chunk) {
		dbEntity.setChunk(chunk);
		uploadDao.update(dbEntity);
	}

	/**
	 * Setting status 4 before posting also makes the chunk loop's exit test true.
	 */
	private void error(int code) {
		this.mUploadStatus = 4;
		this.errorCode = code;
		onCallBack(mUploadStatus, errorCode);
	}

	/**
	 * The error code travels in arg1; the status-5 overload below puts the URL in obj instead.
	 */
	private void onCallBack(int uploadStatus, int errorCode) {
		Message msg = new Message();
		msg.what = uploadStatus;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}

	private void onCallBack(int uploadStatus, String fileDownloadUrl) {
		Message msg = new Message();
		msg.what = uploadStatus;
		msg.obj = fileDownloadUrl;
		mHandler.sendMessage(msg);
	}

	/**
	 * The status is saved only when the DAO reports a key for the row, so a row already deleted is
	 * not written back.
	 */
	private void saveUploadStatusToDB(int uploadStatus) {
		if (dbEntity != null) {
			dbEntity.setUploadStatus(uploadStatus);
		}
		if (uploadDao.getKey(dbEntity) != null) {
			uploadDao.update(dbEntity);
		}
	}

	public int getUpLoadPercent() {
		return mPercent;
	}

	private void setUpLoadPercent(int percent) {
		this.mPercent = percent;
	}

	/**
	 * Counts the bytes of all earlier chunks plus the bytes written in this one. Example: chunk 2
	 * of a 2621440-byte file with 524288 bytes sent gives (1048576 + 524288) * 100 / 2621440 = 60.
	 * Capped at 100, and 100 once mChunk passes mChunks.
	 */
	private int calcProgressPercent(long totalBytes, long remainingBytes) {
		int percent = 100;
		if (mChunk <= mChunks) {
			long hasUploadSize = ((mChunk - 1) * FILE_BLOCK_SIZE + (totalBytes - remainingBytes))
					* 100;
			percent = (int) (hasUploadSize / mFileLength);
			if (percent > 100) {
				percent = 100;
			}
		}
		return percent;
	}

	/**
	 * Returns the text after the last "/", the whole string when there is no "/", and null for
	 * null or empty input.
	 */
	private static String getFileName(String allPath) {
		return !TextUtils.isEmpty(allPath) ? allPath.substring(allPath
				.lastIndexOf("/") + 1) : null;
	}

	private void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setClient(OkHttpClient mClient) {
		this.mClient = mClient;
	}

	public Builder getBuilder() {
		return mBuilder;
	}

	public void setBuilder(Builder mBuilder) {
		this.mBuilder = mBuilder;
	}

	/**
	 * When no id was given, the url becomes the id and is kept.
	 */
	public String getId() {
		if (TextUtils.isEmpty(mId)) {
			mId = this.mUrl;
		}
		return mId;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getFileAllPath() {
		return mAllPathFileName;
	}

	public void setUploadStatus(int mUploadStatus) {
		this.mUploadStatus = mUploadStatus;
	}

	public int getUploadStatus() {
		return mUploadStatus;
	}

	public void setmListener(UploadTaskListener mListener) {
		this.mListener = mListener;
	}

	public void setUploadDao(UploadDao dao) {
		this.uploadDao = dao;
	}

	/**
	 * Each entry becomes a plain form field before the file part; a null or empty map adds
	 * nothing.
	 */
	private void addParams(MultipartBody.Builder builder, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return;
		}
		for (String key : params.keySet()) {
			builder.addFormDataPart(key, params.get(key));
		}
	}

	/**
	 * uploadStatus starts at 1 unless it is set.
	 */
	public static class Builder {
		private String id;
		private String url;
		private String senderId;
		private String receiverId;
		private int uploadStatus = 1;
		private int chunk;// number of chunk which now is sending
		private String fileAllPath;
		private UploadTaskListener listener;

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setUploadStatus(int uploadStatus) {
			this.uploadStatus = uploadStatus;
			return this;
		}

		public Builder setChunk(int chunk) {
			this.chunk = chunk;
			return this;
		}

		public Builder setFileAllPath(String fileAllPath) {
			this.fileAllPath = fileAllPath;
			return this;
		}

		public Builder setListener(UploadTaskListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setSenderId(String senderId) {
			this.senderId = senderId;
			return this;
		}

		public Builder setReceiverId(String receiverId) {
			this.receiverId = receiverId;
			return this;
		}

		public UploadTask build() {
			return new UploadTask(this);
		}

	}

	/**
	 * Rebuilds a task from a stored row without a listener, client or DAO, so those must be set
	 * before run(); run() recomputes chunks from the file anyway.
	 */
	public static UploadTask parse(UploadDBEntity dbEntity) {
		UploadTask task = new UploadTask();
		task.setId(dbEntity.getUploadId());
		task.setUrl(dbEntity.getUrl());
		task.setAllPathFileName(dbEntity.getFileName());
		task.setFileName(getFileName(dbEntity.getFileName()));
		task.setSenderId(dbEntity.getSenderId());
		task.setChunk(dbEntity.getChunk());
		task.setReceiveId(dbEntity.getReceiverId());
		task.setChunks(dbEntity.getChunks());
		task.setUploadStatus(dbEntity.getUploadStatus());
		task.setDbEntity(dbEntity);
		return task;
	}

	public void setChunks(int chunks) {
		mChunks = chunks;
	}

	public int getChunks() {
		return mChunks;
	}

	public void setReceiveId(String receiveId) {
		mReceiverId = receiveId;
	}

	public String getReceiveId() {
		return mReceiverId;
	}

	public void setChunk(Integer chunk) {
		this.mChunk = chunk;
	}

	public int getChunk() {
		return mChunk;
	}

	public void setSenderId(String senderId) {
		this.mSenderId = senderId;
	}

	public String getSenderId() {
		return mSenderId;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setId(String uploadId) {
		this.mId = uploadId;
	}

	public void setDbEntity(UploadDBEntity dbEntity) {
		this.dbEntity = dbEntity;
	}

	public void setAllPathFileName(String allPathFileName) {
		this.mAllPathFileName = allPathFileName;
	}

	// 上传块数据时回调发送进度
	public static RequestBody createCustomRequestBody(final MediaType contentType,
			final byte[] file, final ProgressListener listener) {
		RequestBody mRequestBody = new RequestBody() {
			@Override
			public MediaType contentType() {
				return contentType;
			}

			@Override
			public long contentLength() {
				return file.length;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				try {
					InputStream in = new ByteArrayInputStream(file);
					Source source = Okio.source(in);
					Buffer buf = new Buffer();
					Long remaining = contentLength();
					for (long readCount; (readCount = source.read(buf, 2048)) != -1;) {
						sink.write(buf, readCount);
						// The arguments are evaluated left to right, so remaining is decreased
						// before the done test and done is true only on the final read.
						listener.onProgress(contentLength(), remaining -= readCount,
								remaining == 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return mRequestBody;
	}

	/**
	 * totalBytes is the size of the current chunk, not of the whole file.
	 */
	interface ProgressListener {
		void onProgress(long totalBytes, long remainingBytes, boolean done);
	}
}
