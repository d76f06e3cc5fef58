/*
 * Concrete transfer row for a file message. It inflates its layout and wires the progress bar when
 * constructed. setData adds an action text to received files: a download action when the download
 * failed or is pending, and an open action when the download succeeded and the file exists on
 * disk. It also writes a paused status to the provider when a row claims to be transferring but
 * HttpDownloadUtil has no live task for it. Tapping the action either starts a download or passes
 * the tap to the registered completion listener.
 */
package com.valtanor.ui.sms.http.view;

import static com.valtanor.ui.sms.http.Define.TAG;
import static com.valtanor.ui.sms.http.Define.Status.STATUS_ILLEAGL;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.ui.sms.http.Define;
import com.valtanor.ui.sms.http.Define.Status;
import com.valtanor.ui.sms.http.HttpDownloadUtil;
import com.valtanor.ui.sms.http.VerticalProgressBar;

import java.io.File;

public class FileView extends CommonBaseView {
	public interface onDownloadCompleteClickListener {
		public void onClick();
	}

	private onDownloadCompleteClickListener mOnClickListener;

	private TextView mFileName;
	private TextView mDownView;
	private boolean isReceive;
	/**
	 * Starts true and is set false only in setImgOrFileName, and nothing here sets it back.
	 * Because the base setData calls setImgOrFileName first, a missing file prevents the open
	 * action from being shown.
	 */
	private boolean fileExist = true;

	public FileView(Context context, boolean isReceive) {
		super(context);
		this.isReceive = isReceive;
		// Inflating in the constructor assigns verticalPB before any setData or handler message
		// can use it.
		initView();
	}

	private void initView() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.body_type_file, this);
		verticalPB = (VerticalProgressBar) rootView.findViewById(R.id.id_vertical_pb_file);
		mFileName = (TextView) rootView.findViewById(R.id.tv_message_body);
		mDownView = (TextView) rootView.findViewById(R.id.tv_message_down);
	}


	public void setData(MessageCache data) {
		super.setData(data);
		if (isReceive) {
			if (mData.mStatus == Status.STATUS_DOWNLOAD_FAILED || mData.mStatus == Status.STATUS_DOWNLOAD_PENDING) {
				mDownView.setVisibility(View.VISIBLE);
				mDownView.setClickable(true);
				mDownView.setText(R.string.message_down);
				mDownView.setOnClickListener(listener);
			} else if (mData.mStatus == Status.STATUS_DOWNLOADING && mData.mPercent < 100) {
				Log.d(TAG, "--FileView--downloading and percent < 100");
				// With no live task, the provider status becomes paused with percent -88.
				// mData.mStatus is left unchanged, so this bind still treats the row as
				// downloading.
				if (HttpDownloadUtil.getInstance().getTransferFileInfo(data.mID) == null) {
					Log.d(TAG, "--FileView--the download task do not exits, we set the status to pause");
					SmsProviderHelp.updateHttpUploadDownloadValues(getContext(), data.mID, null,
							Status.STATUS_DOWNLOAD_PAUSE, STATUS_ILLEAGL);
				}
			} else if (fileExist && mData.mStatus == Status.STATUS_DOWNLOAD_SUCCESS) {
				mDownView.setVisibility(View.VISIBLE);
				mDownView.setClickable(true);
				mDownView.setText(R.string.message_open);
				mDownView.setOnClickListener(listener);
			}
		} else {
			if (mData.mStatus == Status.STATUS_UPLOADING && mData.mPercent < 100) {
				Log.d(TAG, "--FileView--uploading and percent < 100");
				if (HttpDownloadUtil.getInstance().getTransferFileInfo(data.mID) == null) {
					Log.d(TAG, "--FileView--the upload task do not exits, we set the status to pause");
					SmsProviderHelp.updateHttpUploadDownloadValues(getContext(), data.mID, null,
							Status.STATUS_UPLOAD_PAUSE, STATUS_ILLEAGL);
				}
			}
		}	
	}
	
	/**
	 * Left empty, so the base tap handler does nothing for finished files. Opening a file goes
	 * through the action view's listener instead.
	 */
	void uploadSuccessClick() {
	}

	void setImgOrFileName() {
		if (mFileName != null && mData != null && mData.mBody != null) {			
			String fileName;
			// A downloaded file's body is a local path checked on disk. Any other body shows only
			// the part after the last '/', so "/sdcard/MDS/a.pdf" shows as "a.pdf", and "a.pdf" is
			// shown unchanged.
			if (mData.mStatus == Status.STATUS_DOWNLOAD_SUCCESS) {
				fileName = mData.mBody;
				File path = new File(fileName);
				if (!path.exists()) {
					mFileName.setText("文件不存在或已被移除!");
					mDownView.setVisibility(View.INVISIBLE);
					fileExist = false;
				} else {
					fileName = path.getName();
					mFileName.setText(fileName);
				}

			} else {
				fileName = mData.mBody;
				int pos = fileName.lastIndexOf("/");
				if (pos == -1) {
					mFileName.setText(mData.mBody);
				} else {
					fileName = fileName.substring(pos + 1, fileName.length());
					mFileName.setText(fileName);
				}
			}
		}

	}

	/**
	 * This overloads View.setOnClickListener with a different parameter type. It does not replace
	 * the base view's own click handling.
	 */
	public void setOnClickListener(onDownloadCompleteClickListener listener) {
		mOnClickListener = listener;
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Downloading is accepted as well as pending and failed, so tapping the action again
			// restarts the download. In each case the provider is told the status is downloading
			// with percent -88, and the download targets Define.SAVE_PATH.
			if ((mData.mStatus == Status.STATUS_DOWNLOAD_PENDING) || (mData.mStatus == Status.STATUS_DOWNLOADING)
					|| (mData.mStatus == Status.STATUS_DOWNLOAD_FAILED)) {
				Log.e(TAG, "--FileView--startdownload");
				mDownView.setText(R.string.message_downing);
				SmsProviderHelp.updateHttpUploadDownloadValues(getContext(), mData.mID, null,
						Status.STATUS_DOWNLOADING, STATUS_ILLEAGL);
				String fileName = PubFunction.getFileName(mData.mBody);
				HttpDownloadUtil.getInstance().download(mData.mID, mData.mSerice, mData.mFileId, fileName, Define.SAVE_PATH, FileView.this, false, mData.mNumber);
			} else if (mData.mStatus == Status.STATUS_DOWNLOAD_SUCCESS) {
				if (mOnClickListener != null) {
					Log.d(TAG, "--FileView--uploadSuccessClick--onClick");					
					mOnClickListener.onClick();
				}
			}

		}
	};
}
