/*
 * Runs file transfers for chat messages and reports their progress and outcome to the UI and to
 * stored message rows. An upload first asks the HTTP server for a unique file id and then queues
 * an UploadTask; a download queues a DownloadTask. Listener callbacks don't touch views or storage
 * themselves: they post numbered messages to mHandler, which forwards progress to the item view's
 * own handler, writes status and percent through SmsProviderHelp, and drops finished entries from
 * mTransferFileList. Pause, continue and cancel requests come in through the same handler via
 * getHandler(). sendFileToServer and downloadFileFromServer form a separate path that reports to a
 * caller's Handler, tagged with a mark, and uses neither mTransferFileList nor SmsProviderHelp.
 */
package com.valtanor.ui.sms.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.valtanor.common.PubFunction;
import com.valtanor.common.ServerFileInfo;
import com.valtanor.httpclient.download.DownloadManager;
import com.valtanor.httpclient.download.DownloadTask;
import com.valtanor.httpclient.download.DownloadTaskListener;
import com.valtanor.httpclient.upload.GetFileIdResult;
import com.valtanor.httpclient.upload.UploadManager;
import com.valtanor.httpclient.upload.UploadTask;
import com.valtanor.httpclient.upload.UploadTaskListener;
import com.valtanor.httpclient.util.Callbacks;
import com.valtanor.httpclient.util.GsonUtils;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.sms.http.view.CommonBaseView;

import java.io.IOException;

import org.valvotor.HttpSendFileInfo;
import org.valvotor.valvotorManager;
import org.linphone.LinphoneManager;

/**
 * One shared instance, whose map and handler hold the state of all message transfers in the
 * process.
 */
public class HttpDownloadUtil {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static HttpDownloadUtil instance = null;
	/**
	 * Per-transfer state keyed by the message row id that the SmsProviderHelp updates also take.
	 * Entries are added when a transfer starts and removed on success or cancel; the error cases
	 * leave the entry in place.
	 */
	private SparseArray<TransferFileInfo> mTransferFileList = new SparseArray<TransferFileInfo>();

	private DownloadManager mDownloadManager = null;
	private UploadManager mUploadManager = null;

	/**
	 * Both managers come from the application object, so it must be set up before the first
	 * getInstance call.
	 */
	private HttpDownloadUtil() {
		mDownloadManager = MDSApplication.getInstance().getDownloadManager();
		mUploadManager = MDSApplication.getInstance().getUploadManager();
	}

	public static HttpDownloadUtil getInstance() {

		if (instance == null) {
			instance = new HttpDownloadUtil();
		}
		return instance;
	}

	/**
	 * Callers post pause, continue and cancel codes (1002 to 1004 and 1010 to 1012) here; msg.obj
	 * carries the file id, or a MessageCache for 1011, and arg1 carries the row id.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * new Handler() with no Looper binds to the Looper of the thread that first builds the
	 * singleton, so every case runs one at a time on that thread and map changes made here never
	 * interleave.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1001: // refresh file progress

				// Both the download and the upload listeners send this code, with the row id in
				// arg1 and a whole percent in arg2.
				int id = msg.arg1;
				int progress = msg.arg2;

				Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--REFRESH_FILE_PROGRESS--progress:" + progress);
				// When isGH650Devices is true, progress is neither stored nor forwarded.
				if (!MDSApplication.instance.isGH650Devices()) {
					if (getTransferFileInfo(id) != null) {
						getTransferFileInfo(id).percent = progress;
						try {
							// The cast throws if itemView isn't a CommonBaseView; the catch logs
							// the error and drops this one update without stopping the handler.
							CommonBaseView view = (CommonBaseView) getTransferFileInfo(id).itemView;
							if (view != null && view.mHandler != null) {
								// Forwarded under the same code 1001 with only arg2 set; the
								// view's handler already belongs to that one item.
								Message msg1 = view.mHandler.obtainMessage();
								msg1.what = 1001;
								msg1.arg2 = progress;
								view.mHandler.sendMessage(msg1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("--mdshttp", "--HttpDownloadUtil--refreshProgress has an Exception");
						}
					}
				}

				break;

			case 1002: // download pause

				String fileIdPause = (String) msg.obj;

				if (mDownloadManager != null) {
					Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--DOWNLOAD_FILE_PAUSE");
					mDownloadManager.pause(fileIdPause);
				}

				break;

			case 1003: // download continue

				String fileIdContinue = (String) msg.obj;
				int idContinue = msg.arg1;

				if (mDownloadManager != null) {
					Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--DOWNLOAD_FILE_CONTINUE");
					// The fresh listener has isDownloadFirstFrame false, so a resumed download
					// reports through 1005/1006 even if it began as a first-frame download.
					mDownloadManager.resume(fileIdContinue, new DownloadTaskListenerClass().setId(idContinue));
				}

				break;

			case 1004: // download cancel

				String fileIdCancel = (String) msg.obj;
				int idCancel = msg.arg1;

				Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--DOWNLOAD_FILE_CANCEL");
				// The entry is removed before the cancel, so any progress that still arrives finds
				// no entry in case 1001 and is ignored.
				removeTransferView(idCancel);

				if (mDownloadManager != null) {
					mDownloadManager.cancel(fileIdCancel);
				}

				break;

			case 1005: // download error

				int sql_id = msg.arg1;
				int percent = msg.arg2;

				Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--DOWNLOAD_FILE_ERROR");
				// Stores status code 23 with the percent the download reached; the map entry is
				// kept.
				SmsProviderHelp.updateHttpUploadDownloadValues(MDSApplication.getContext(), sql_id, null,
						23, percent);

				break;

			case 1006: // download success

				int sql_id_success = msg.arg1;
				String newFileName = (String) msg.obj;

				// The view is told with code 2 only when an entry exists and isGH650Devices is
				// false; the storage updates below run on every device.
				if (!MDSApplication.instance.isGH650Devices()) {
					if (getTransferFileInfo(sql_id_success) != null) {
						CommonBaseView view = (CommonBaseView) getTransferFileInfo(sql_id_success).itemView;
						if (view != null && view.mHandler != null) {
							Message msg1 = view.mHandler.obtainMessage();
							msg1.what = 2;
							view.mHandler.sendMessage(msg1);
						}
					}
				}

				Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--DOWNLOAD_FILE_SUCCESS--newFileName:"
						+ newFileName);
				// The stored path is a fixed prefix plus the name the task reported, e.g. "a.jpg"
				// becomes "/sdcard/MDS/a.jpg". A null or empty name, as when onCompleted got a
				// null task, leaves the stored path as it was.
				if (!TextUtils.isEmpty(newFileName)) {
					// update path
					SmsProviderHelp.updateFileNameWhenDownloadComplete(MDSApplication.getContext(), sql_id_success,
							"/sdcard/MDS/" + newFileName);
				}
				// Status 22 with percent 100, after which the entry is dropped.
				SmsProviderHelp.updateHttpUploadDownloadValues(MDSApplication.getContext(), sql_id_success, null,
						22, 100);
				removeTransferView(sql_id_success);
				break;

			case 1010: // upload pause

				String fileIdUploadPause = (String) msg.obj;

				if (mUploadManager != null) {
					Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--UPLOAD_FILE_PAUSE");
					mUploadManager.pause(fileIdUploadPause);
				}
				break;

			case 1011: // upload continue

				// msg.obj must be a MessageCache; here mBody is used as the local file path and
				// mNumber as the receiver id.
				MessageCache mData = (MessageCache) msg.obj;
				int mID = mData.mID;
				String mFileId = mData.mFileId;
				String mFilePath = mData.mBody;
				String mReceiveId = mData.mNumber;
				String mSendId = GotaCallManager.getInstance().GetUserInfo().getId();
				MDSContactInfo  MdsContactInfo=MDSSystem.getInstance().queryNumberByUID(mSendId);
				// The sender's own name, or "Default" as FragmentEdit.checkUserName gives.
				String mSendName = "Default";
				if(MdsContactInfo!=null){
					mSendName = MdsContactInfo.getName();
				}
				String mChatType = mData.mChatType;
				String fileName = PubFunction.getFileName(mFilePath);
				// If the looked-up contact returns a null name, nothing happens: the upload is
				// neither resumed nor restarted.
				if (mUploadManager != null && mSendName != null) {
					Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--UPLOAD_FILE_CONTINUE--fileId:" + mFileId);
					// With a file id already known, the existing upload resumes under a new
					// listener. Without one, the whole flow restarts from the file-id request with
					// a null view; if an entry for mID is still in the map, addTransferView keeps
					// it and its view.
					if(!TextUtils.isEmpty(mFileId)){
						// Same argument order as in async_upload, with the row id passed twice as
						// a string.
						HttpSendFileInfo fileInfo = new HttpSendFileInfo(mReceiveId, mSendId, fileName, mSendName, mChatType,
								String.valueOf(mID) , mFileId, "", String.valueOf(mID));
						mUploadManager.resume(mFileId,
								new UploadTaskListenerClass().setId(mID).setHttpSendFileInfo(fileInfo));
					}else{
						async_upload(mFilePath, mID, null, mReceiveId,
								mSendId, mSendName, mChatType);
					}
				}
			
				break;

			case 1012: // upload cancel

				String fileIdUploadCancel = (String) msg.obj;
				int idUploadCancel = msg.arg1;

				Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--UPLOAD_FILE_CANCEL");
				// As with download cancel, the entry goes first so late progress is ignored.
				removeTransferView(idUploadCancel);

				if (mUploadManager != null) {
					mUploadManager.cancel(fileIdUploadCancel);
				}

				break;

			case 1013: // upload error

				int sql_id_upload_fail = msg.arg1;
				int percent_upload_fail = msg.arg2;

				Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--UPLOAD_FILE_ERROR");
				// Status 13 with the percent reached; the percent is -88 when the file-id request
				// itself failed (see sendUploadFailedToHandler).
				SmsProviderHelp.updateHttpUploadDownloadValues(MDSApplication.getContext(), sql_id_upload_fail, null,
						13, percent_upload_fail);

				break;

			case 1014: // upload success

				Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--UPLOAD_FILE_SUCCESS");
				int sql_id_upload_success = msg.arg1;

				// Unlike download success, this path has no isGH650Devices check; the view is told
				// with code 1.
				if (getTransferFileInfo(sql_id_upload_success) != null) {
					Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--UPLOAD_FILE_SUCCESS--info is not null");
					CommonBaseView view = (CommonBaseView) getTransferFileInfo(sql_id_upload_success).itemView;
					if (view != null && view.mHandler != null) {
						Log.d("--mdshttp",
								"--HttpDownloadUtil--mHandler--UPLOAD_FILE_SUCCESS--hanler is not null");
						Message msg1 = view.mHandler.obtainMessage();
						msg1.what = 1;
						view.mHandler.sendMessage(msg1);
					}
				}

				// Status 12 with percent 100, then the entry is dropped.
				SmsProviderHelp.updateHttpUploadDownloadValues(MDSApplication.getContext(), sql_id_upload_success, null,
						12, 100);
				removeTransferView(sql_id_upload_success);
				break;
			case 1020: // first frame downloaded
				Log.d("--mdshttp", "--HttpDownloadUtil--mHandler--download first frame succeed");
				int sql_id_download_first_frame = msg.arg1;
				// Status 30 with -88 as the percent; neither this case nor 1021 removes the map
				// entry.
				SmsProviderHelp.updateHttpUploadDownloadValues(MDSApplication.getContext(), sql_id_download_first_frame, null, 
						30, -88);
				break;
			case 1021: // first frame download failed
				// A failed first-frame download is only logged; nothing is stored.
				Log.e("--mdshttp", "--HttpDownloadUtil--mHandler--download first frame failed");
				break;
			}
		};

	};

	public TransferFileInfo getTransferFileInfo(int id) {
		// Returns null when no transfer is registered for the id.
		return mTransferFileList.get(id) != null ? mTransferFileList.get(id) : null;
	}

	public void addTransferView(int id, TransferFileInfo info) {
		// The first registration wins; a second add for the same id is ignored, and
		// refreshTransferView is the way to swap the view.
		if (mTransferFileList.get(id) == null) {
			mTransferFileList.put(id, info);
		}
	}

	public void removeTransferView(int id) {
		if (mTransferFileList.get(id) != null) {
			mTransferFileList.remove(id);
		}
	}

	/**
	 * Does nothing when no transfer is registered for the id.
	 */
	public void refreshTransferView(int id, View view) {

		if (mTransferFileList.get(id) != null) {
			mTransferFileList.get(id).setView(view);
		}
	}

	/**
	 * Stores the percent and sets verticalPB directly, showing it first if it's hidden. Unlike
	 * code 1001, it touches the view itself, so it must run on the thread that owns that view.
	 */
	public void refreshProgress(int id, int progress) {

		if (mTransferFileList.get(id) != null) {
			mTransferFileList.get(id).percent = progress;

			try {
				CommonBaseView view = (CommonBaseView) mTransferFileList.get(id).getView();
				if (view != null) {
					if (view.verticalPB != null) {
						if (view.verticalPB.getVisibility() != View.VISIBLE) {
							view.verticalPB.setVisibility(View.VISIBLE);
						}
						view.verticalPB.setProgress(progress);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("--mdshttp", "--HttpDownloadUtil--refreshProgress has an Exception");
			}
		}
	}

	/**
	 * Turns DownloadManager callbacks into mHandler messages. The first-frame flag switches
	 * completion to 1020 and error to 1021 in place of 1006 and 1005.
	 */
	class DownloadTaskListenerClass implements DownloadTaskListener {

		/**
		 * Stays 0 if setId is never called.
		 */
		private int id = 0;
		private boolean isDownloadFirstFrame = false;

		public DownloadTaskListenerClass setId(int id) {
			this.id = id;
			return this;
		}

		public DownloadTaskListenerClass setIsDownloadFirstFrame(boolean isDownloadFirstFrame) {
			this.isDownloadFirstFrame = isDownloadFirstFrame;
			return this;
		}

		@Override
		public void onStart(DownloadTask downloadTask) {
			Log.d("--mdshttp", "--HttpDownloadUtil--downloadlistener--onStart");
		}

		@Override
		public void onPrepare(DownloadTask downloadTask) {
			Log.d("--mdshttp", "--HttpDownloadUtil--downloadlistener--onPrepare");
		}

		@Override
		public void onPause(DownloadTask downloadTask) {
			Log.d("--mdshttp", "--HttpDownloadUtil-downloadlistener--onPause");
		}

		@Override
		public void onError(DownloadTask downloadTask, int errorCode) {
			Log.e("--mdshttp", "--HttpDownloadUtil--downloadlistener--onError--isDownloadFirstFrame:" 
					+ isDownloadFirstFrame);
			Message msg = mHandler.obtainMessage();
			msg.arg1 = id;
			// First-frame errors carry only the row id; other errors also carry the percent,
			// truncated to an int (57.9 becomes 57).
			if (isDownloadFirstFrame) {
				msg.what = 1021;
			}
			else {
				msg.what = 1005;
				msg.arg2 = (int) downloadTask.getPercent();
			}
			mHandler.sendMessage(msg);
		}

		@Override
		public void onDownloading(DownloadTask downloadTask) {
			float percent = downloadTask.getPercent();
			Log.d("--mdshttp", "--HttpDownloadUtil--downloadlistener--onDownloading--percent:" + percent);

			Message msg = mHandler.obtainMessage();
			msg.what = 1001;
			msg.arg1 = id;
			// The cast truncates, so 99.6 reports as 99 until completion writes 100 through 1006.
			msg.arg2 = (int) percent;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onCompleted(DownloadTask downloadTask) {
			Log.d("--mdshttp", "--HttpDownloadUtil--downloadlistener--onCompleted");

			Message msg = mHandler.obtainMessage();
			msg.arg1 = id;
			if (isDownloadFirstFrame) {
				msg.what = 1020; 
			}
			else {
				msg.what = 1006;
				if (downloadTask != null) {
					// If downloadTask is null, obj stays null and case 1006 skips the path update.
					msg.obj = downloadTask.getFileName();// set newFileName
					Log.d("--mdshttp", "--HttpDownloadUtil--download succeed--fileName:" + msg.obj);
				}
			}

			mHandler.sendMessage(msg);
		}

		@Override
		public void onCancel(DownloadTask downloadTask) {
			Log.d("--mdshttp", "--HttpDownloadUtil--downloadlistener--onCancel");
		}
	}

	/**
	 * Two asynchronous steps: GET a unique file id, then queue the upload. view may be null. A
	 * failed id request posts 1013 with percent -88.
	 */
	public void async_upload(final String filePath, final int id, final View view, final String receiveId,
			final String sendId, final String sendName, final String chatType) {

		int port = LinphoneManager.getInstance().getHttpPort();
		// This request URL includes the port; the upload URL below has only the host, and
		// getDownloadUrl adds the port to the path the server returns.
		String url = "http://" + MDSSettingUtils.getInstance().getHTTPServerIP() + ":" + port
				+ "/mdcs/fileUploadController/getUniqueFileId";
		Log.d("--mdshttp", "--HttpDownloadUtil--async_upload--url:" + url + "--filePath:" + filePath
				+ "--id:" + id + "--receiveId:" + receiveId + "--sendId:" + sendId + "--sendName:" + sendName
				+ "--chatType:" + chatType);
		HttpClientUtil.getInstance().asyncHttpGet(url, null, new Callbacks() {

			@Override
			public void onResponse(Object responseBody) {

				Log.d("--mdshttp", "--HttpDownloadUtil--async_upload--onResponse");
				int port = LinphoneManager.getInstance().getHttpPort();
				String data = (String) responseBody;
				// An empty body returns without posting a failure, so the stored status is left
				// unchanged.
				if (TextUtils.isEmpty(data)) {
					Log.e("--mdshttp", "--HttpDownloadUtil--async_upload--data is empty return");
					return;
				}

				GetFileIdResult getFileIdResult = new GetFileIdResult();
				// The freshly built GetFileIdResult is replaced by the parsed one.
				getFileIdResult = GsonUtils.jsonToBean2(data, GetFileIdResult.class);
				String fileId = getFileIdResult.getFileId();

				// Registered before the task is queued, so the first 1001 progress message finds
				// the entry.
				addTransferView(id, new TransferFileInfo(id, fileId, 0, view));
				// Stores the new file id against the row, with -88 for both numeric values.
				SmsProviderHelp.updateHttpUploadDownloadValues(MDSApplication.getContext(), id, fileId,
						-88, -88);

				String fileName = PubFunction.getFileName(filePath);
				HttpSendFileInfo fileInfo = new HttpSendFileInfo(receiveId, sendId, fileName, sendName, chatType,
						String.valueOf(id), fileId, "", String.valueOf(id));

				UploadTask task = new UploadTask.Builder().setFileAllPath(filePath)
						.setUrl("http://" + MDSSettingUtils.getInstance().getHTTPServerIP()).setId(fileId)
						.setReceiverId(receiveId).setSenderId(sendId)
						.setListener(new UploadTaskListenerClass().setId(id).setHttpSendFileInfo(fileInfo)).build();

				mUploadManager.addUploadTask(task);

			}

			@Override
			public void onFailure(int statuscode) {
				Log.e("--mdshttp", "--HttpDownloadUtil--async_upload--onFailure--statuscode:" + statuscode);

				// onFailure and onError both end in the same 1013 message.
				sendUploadFailedToHandler(id);
			}

			@Override
			public void onError(IOException e) {
				Log.e("--mdshttp", "--HttpDownloadUtil--async_upload--onError--");
				sendUploadFailedToHandler(id);
			}
		});
	}

	/**
	 * The row is registered before the task is queued. isDownloadFirstFrame makes success post
	 * 1020, which stores status 30 and keeps the entry, instead of 1006.
	 */
	public void download(int id, String url, String fileId, String fileName, String savePath, View view,
			boolean isDownloadFirstFrame, String senderId) {

		Log.d("--mdshttp", "--HttpDownloadUtil--download--fileId:" + fileId + "--url:" + url + "--fileName:"
				+ fileName + "--id:" + id + "--savePath:" + savePath + "--senderId:" + senderId + "--isDownloadFirstFrame:"
				+ isDownloadFirstFrame);
		DownloadTask task = new DownloadTask.Builder().setFileId(fileId).setFileName(fileName).setUrl(url)
				.setSenderId(senderId).setSavePath(savePath).build();

		addTransferView(id, new TransferFileInfo(id, fileId, 0, view));

		mDownloadManager.addDownloadTask(task,
				new DownloadTaskListenerClass().setId(id).setIsDownloadFirstFrame(isDownloadFirstFrame));

	}



	/**
	 * Uploads to the file server on its own: no map entry and no SmsProviderHelp writes. Outcome
	 * goes to the caller's handler as 3002 for progress, 3001 for any failure and 3000 for
	 * completion, each carrying mark in obj.
	 */
	public void sendFileToServer(final String filePath, final String sendId, final long mark,
		final Handler handler) {
		int port = LinphoneManager.getInstance().getHttpPort();
		String url = "http://" + MDSSettingUtils.getInstance().getHTTPServerIP() + ":" + port
				+ "/mdcs/fileUploadController/getUniqueFileId";
		Log.d("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--url:" + url + "--filePath:" + filePath+ "--sendId:" + sendId);
		HttpClientUtil.getInstance().asyncHttpGet(url, null, new Callbacks() {

			@Override
			public void onResponse(Object responseBody) {

				Log.d("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onResponse");
				String data = (String) responseBody;
				if (TextUtils.isEmpty(data)) {
					Log.e("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onResponse data is empty return");
					return;
				}

				GetFileIdResult getFileIdResult = new GetFileIdResult();
				getFileIdResult = GsonUtils.jsonToBean2(data, GetFileIdResult.class);
				String fileId = getFileIdResult.getFileId();
				UploadTask task = new UploadTask.Builder().setFileAllPath(filePath)
						.setUrl("http://" + MDSSettingUtils.getInstance().getHTTPServerIP()).setId(fileId)
						.setReceiverId("fileserver").setSenderId(sendId).setListener(new UploadTaskListener() {

							@Override
							public void onUploading(UploadTask uploadTask, int percent) {
								Log.d("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onUploading--percent:" + percent);
								Message msg = handler.obtainMessage();
								msg.what = 3002;
								msg.arg1 = percent;
								// mark is autoboxed to a Long in obj, and the percent goes in
								// arg1.
								msg.obj = mark;
								handler.sendMessage(msg);
							}

							@Override
							public void onStart(DownloadTask downloadTask) {
								Log.d("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onStart");
							}

							@Override
							public void onPrepare(DownloadTask downloadTask) {
								Log.d("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onPrepare");
							}

							@Override
							public void onPause(UploadTask uploadTask) {
								Log.d("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onPause");
							}

							@Override
							public void onError(UploadTask uploadTask, int errorCode) {
								Log.e("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onError--errorCode:" + errorCode);
								Message msg = handler.obtainMessage();
								// Same 3001 code that failures of the id request send, so the
								// caller sees one failure signal for both stages.
								msg.what = 3001;
								msg.obj = mark;
								handler.sendMessage(msg);
							}

							@Override
							public void onCompleted(UploadTask uploadTask, String url) {
								Log.d("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onCompleted--url:" + url);
								Message msg = handler.obtainMessage();
								// The returned url is only logged; the caller gets just the mark.
								msg.what = 3000;
								msg.obj = mark;
								handler.sendMessage(msg);
							}

							@Override
							public void onCancel(DownloadTask downloadTask) {
								Log.d("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onCancel");
							}
						}).build();
				Log.d("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onResponse--get fileId:" + fileId);
				mUploadManager.addUploadTask(task);
			}

			@Override
			public void onFailure(int statuscode) {
				Log.e("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onFailure--statuscode:" + statuscode);
				sendUploadServerFileFailedToHandler(handler, mark);
			}

			@Override
			public void onError(IOException e) {
				Log.e("--mdsfilelist", "--HttpDownloadUtil--sendFileToServer--onError");
				sendUploadServerFileFailedToHandler(handler, mark);
			}
		});
	}
	
	/**
	 * Downloads a file listed by the server, turning fileInfo.getUrl() into a full URL. It reports
	 * 3005 for progress, 3004 for error and 3003 for completion, each with the file's mark in obj;
	 * no sender id is set on the task.
	 */
	public void downloadFileFromServer(final ServerFileInfo fileInfo, String savePath, final Handler handler) {
		String url = getDownloadUrl(fileInfo.getUrl());
		Log.d("--mdsfilelist", "--HttpDownloadUtil--downloadFileFromServer--fileId:" + fileInfo.getFileId() + "--fileName:"
				+ fileInfo.getFileName() + "--savePath:" + savePath + "--url:" + url);
		DownloadTask task = new DownloadTask.Builder().setFileId(fileInfo.getFileId()).setFileName(fileInfo.getFileName())
				.setUrl(url).setSavePath(savePath).build();
		mDownloadManager.addDownloadTask(task, new DownloadTaskListener() {

			@Override
			public void onStart(DownloadTask downloadTask) {
				Log.d("--mdsfilelist", "--HttpDownloadUtil--downloadFileFromServer--onStart");
			}

			@Override
			public void onPrepare(DownloadTask downloadTask) {
				Log.d("--mdsfilelist", "--HttpDownloadUtil--downloadFileFromServer---onPrepare");
			}

			@Override
			public void onPause(DownloadTask downloadTask) {
				Log.d("--mdsfilelist", "--HttpDownloadUtil--downloadFileFromServer---onPause");
			}

			@Override
			public void onError(DownloadTask task, int errorCode) {
				Log.e("--mdsfilelist", "--HttpDownloadUtil--downloadFileFromServer---onError");
				Message msg = handler.obtainMessage();
				msg.what = 3004;
				msg.obj = fileInfo.getMark();
				handler.sendMessage(msg);
			}

			@Override
			public void onDownloading(DownloadTask task) {
				Log.d("--mdsfilelist", "--HttpDownloadUtil--downloadFileFromServer---onDownloading");
				Message msg = handler.obtainMessage();
				msg.what = 3005;
				// Percent truncated to an int.
				msg.arg1 = (int)task.getPercent();
				msg.obj = fileInfo.getMark();
				handler.sendMessage(msg);
			}

			@Override
			public void onCompleted(DownloadTask downloadTask) {
				Log.d("--mdsfilelist", "--HttpDownloadUtil--downloadFileFromServer---onCompleted");
				Message msg = handler.obtainMessage();
				msg.what = 3003;
				msg.obj = fileInfo.getMark();
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel(DownloadTask downloadTask) {
				Log.e("--mdsfilelist", "--HttpDownloadUtil--downloadFileFromServer---onCancel");
			}
		});
		
	}
	
	private String getDownloadUrl(String url) {
		int port = LinphoneManager.getInstance().getHttpPort();
		StringBuilder downloadUrl = new StringBuilder();
		downloadUrl.append("http://" + MDSSettingUtils.getInstance().getHTTPServerIP()).append(":" + port).append(url);
		return downloadUrl.toString();
	}

	/**
	 * Used when the file-id request fails; -88 is the percent that case 1013 stores.
	 */
	private void sendUploadFailedToHandler(int id) {
		Message msg = mHandler.obtainMessage();
		msg.what = 1013;
		msg.arg1 = id;
		msg.arg2 = -88;
		mHandler.sendMessage(msg);
	}

	 /**
	  * Sends the same 3001 code as the error callback in sendFileToServer.
	  */
	 private void sendUploadServerFileFailedToHandler(Handler handler, long mark) {
			Message msg = handler.obtainMessage();
			msg.what = 3001;
			msg.obj = mark;
			handler.sendMessage(msg);
		}

	/**
	 * Sends progress as 1001 like downloads do. On completion it hands the HttpSendFileInfo, with
	 * the full download URL, to valvotorManager.httpSendFile, then posts 1014.
	 */
	class UploadTaskListenerClass implements UploadTaskListener {

		private int id = 0;
		/**
		 * Must be set before the upload completes, because onCompleted uses it without a null
		 * check.
		 */
		private HttpSendFileInfo fileInfo;

		public UploadTaskListenerClass setHttpSendFileInfo(HttpSendFileInfo fileInfo) {
			this.fileInfo = fileInfo;
			return this;
		}

		public UploadTaskListenerClass setId(int id) {
			this.id = id;
			return this;
		}

		@Override
		public void onPrepare(DownloadTask downloadTask) {
			Log.d("--mdshttp", "--HttpDownloadUtil--uploadlistener--onPrepare");
		}

		@Override
		public void onStart(DownloadTask downloadTask) {
			Log.d("--mdshttp", "--HttpDownloadUtil--uploadlistener--onStart");
		}

		@Override
		public void onUploading(UploadTask uploadTask, int percent) {
			Log.d("--mdshttp", "--HttpDownloadUtil--uploadlistener--onUploading--percent:" + percent);
			Message msg = mHandler.obtainMessage();
			msg.what = 1001;
			msg.arg1 = id;
			msg.arg2 = percent;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onPause(UploadTask uploadTask) {
			Log.d("--mdshttp", "--HttpDownloadUtil--uploadlistener--onPause");
		}

		@Override
		public void onCancel(DownloadTask downloadTask) {
			Log.d("--mdshttp", "--HttpDownloadUtil--uploadlistener--onCancel");
		}

		@Override
		public void onCompleted(UploadTask uploadTask, String url) {
			Log.d("--mdshttp", "--HttpDownloadUtil--uploadlistener--onCompleted--url:" + url);
			// Turns the server's path into a full URL with getDownloadUrl before the file info is
			// handed on.
			fileInfo.setStrUrl(getDownloadUrl(url));
			// Runs on the listener's thread before 1014 is posted, so the file info is handed on
			// whether or not a view is registered.
			valvotorManager.getInstance().httpSendFile(fileInfo);
			Log.d("--mdshttp", "----HttpDownloadUtil--uploadlistener--downloadUrl:" + fileInfo.getStrUrl()
					+ "--fileName:" + fileInfo.getStrFileName() + "--chatType:" + fileInfo.getStrDesUType());
			Message msg = mHandler.obtainMessage();
			msg.what = 1014;
			msg.arg1 = id;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onError(UploadTask uploadTask, int errorCode) {
			Log.e("--mdshttp", "--HttpDownloadUtil--uploadlistener--onError");
			Message msg = mHandler.obtainMessage();
			msg.what = 1013;
			msg.arg1 = id;
			// The upload percent reached; case 1013 stores it with status 13.
			msg.arg2 = uploadTask.getUpLoadPercent();
			mHandler.sendMessage(msg);
		}
	};

}
