/*
 * Base row view for a message that carries a file transfer, and it keeps the in-memory status in
 * step with the UI and the provider. setData binds a MessageCache and shows or hides the vertical
 * progress bar according to its status. mHandler, created on the UI thread, receives progress and
 * completion messages and updates the bar, the status and the open dialog. A tap opens a
 * CustomDialog whose two choices depend on the status. Each choice sends a command to
 * HttpDownloadUtil's handler and then either deletes the message or writes the status and percent
 * through SmsProviderHelp. Subclasses must assign verticalPB and supply the name and success-tap
 * hooks.
 */
package com.valtanor.ui.sms.http.view;

import static com.valtanor.ui.sms.http.Define.TAG;
import static com.valtanor.ui.sms.http.Define.Message.*;
import static com.valtanor.ui.sms.http.Define.Status.*;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valtanor.R;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.ui.sms.http.CustomDialog;
import com.valtanor.ui.sms.http.Define.Status;
import com.valtanor.ui.sms.http.HttpDownloadUtil;
import com.valtanor.ui.sms.http.TransferFileInfo;
import com.valtanor.ui.sms.http.VerticalProgressBar;

public abstract class CommonBaseView extends RelativeLayout implements View.OnClickListener{
	
	public VerticalProgressBar verticalPB = null;
	public MessageCache mData = null;
	public CustomDialog mDialog = null;
	
	public CommonBaseView(Context context) {
		super(context);
	}
		
	/**
	 * The Handler is bound to the looper of the thread that constructs the view, normally the UI
	 * thread. Because of that, progress messages posted from transfer threads arrive here safely
	 * for view updates.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPLOAD_SUCCESS:
				//点击上传文件后，上传文件成功
				verticalPB.setVisibility(View.INVISIBLE);
				mData.mStatus = STATUS_UPLOAD_SUCCESS;
				if(mDialog != null){
					mDialog.cancel();
				}
				break;
			case MESSAGE_DOWNLOAD_SUCCESS:
				verticalPB.setVisibility(View.INVISIBLE);
				mData.mStatus = Status.STATUS_DOWNLOAD_SUCCESS;
				if(mDialog != null){
					mDialog.cancel();
				}
				break;					
			case REFRESH_FILE_PROGRESS:
				// Progress travels in arg2, not arg1. The first refresh also makes the bar
				// visible, in case setData had hidden it.
				int progress = msg.arg2;
				Log.d(TAG, "--CommonBaseView--mHandler--REFRESH_FILE_PROGRESS--progress:" + progress);
				try{
					if(verticalPB != null){
						if(verticalPB.getVisibility() != View.VISIBLE){
							verticalPB.setVisibility(View.VISIBLE);
						}
						verticalPB.setProgress(progress);
					}				
				}catch(Exception e){
					e.printStackTrace();
					Log.e(TAG, "--CommonBaseView--refreshProgress has an Exception");
				}
				break;
			}
			
		}
	};

	@Override
	public void onClick(View arg0) {
		onClick();
	}
	
	/**
	 * setImgOrFileName runs before the status switch, so subclasses can read the name state inside
	 * their own setData. Active and paused states show the bar at the stored percent. Success and
	 * download-pending states hide it. The failed states and upload pending leave visibility as it
	 * was. Passing null only clears mData.
	 */
	public void setData(MessageCache data){
			mData = data;
			if(mData != null){
				setImgOrFileName();
				Log.d(TAG, "--CommonBaseView--setData--mData.mStatus:" + mData.mStatus + "--mData.mPercent:" + mData.mPercent);
				switch(mData.mStatus){
					case STATUS_UPLOADING:
					case STATUS_UPLOAD_PAUSE:
					case STATUS_DOWNLOADING:
					case STATUS_DOWNLOAD_PAUSE:
						setPBProgress();
						break;
					case STATUS_UPLOAD_SUCCESS:
					case STATUS_DOWNLOAD_SUCCESS:
					case STATUS_DOWNLOAD_PENDING:
						setVerticalPBInvisible();
						break;
				}		
			}
	}
	
	/**
	 * Called when a finished transfer is tapped, for both upload success and download success.
	 */
	abstract void uploadSuccessClick();
	
	abstract void setImgOrFileName();
	
	/**
	 * set progress bar progress
	 */
	private void setPBProgress() {
		setVerticalPBVisible();
		if (null != verticalPB) {
			verticalPB.setProgress(mData.mPercent);
		}
	}
	
	private void setVerticalPBInvisible(){
		if(verticalPB != null && verticalPB.getVisibility() != View.INVISIBLE){
			verticalPB.setVisibility(View.INVISIBLE);			
		}
	}
	
	private void setVerticalPBVisible(){
		if(verticalPB != null && verticalPB.getVisibility() != View.VISIBLE){
			verticalPB.setVisibility(View.VISIBLE);			
		}
	}
	
	/**
	 * Needs mData to be set. The pending states deliberately do nothing.
	 */
	private void onClick(){		
		switch(mData.mStatus){
			case STATUS_UPLOAD_SUCCESS:
				uploadSuccessClick();
				break;
			case STATUS_UPLOADING:
				//弹出取消对话框
				mDialog = new CustomDialog(getContext(), getResources().getString(R.string.upload_pause), getResources().getString(R.string.upload_cancel)){
					@Override
					public void secondOnClick() {
						Log.d(TAG, "--upload--oncancel");
						Message msg = HttpDownloadUtil.getInstance().getHandler().obtainMessage();
						msg.what = UPLOAD_FILE_CANCEL;
						msg.obj = mData.mFileId;
						HttpDownloadUtil.getInstance().getHandler().sendMessage(msg);
						SmsProviderHelp.deleteOneSmsById(getContext(), mData.mID, mData.mThreadId);
					}
					
					@Override
					public void firstOnClick() {
						Log.d(TAG, "--upload--onpause");
						// The status changes in memory before the pause is sent, so the next tap
						// on this row opens the continue dialog.
						mData.mStatus = STATUS_UPLOAD_PAUSE;
						
						Message msg = HttpDownloadUtil.getInstance().getHandler().obtainMessage();
						msg.what = UPLOAD_FILE_PAUSE;
						msg.obj = mData.mFileId;
						HttpDownloadUtil.getInstance().getHandler().sendMessage(msg);
						// The percent comes from the live TransferFileInfo if one is registered
						// for this message id. For example, percent 42 is stored as 42, and with
						// no record the stored value is -88.
						int percent = STATUS_ILLEAGL;
						TransferFileInfo file = HttpDownloadUtil.getInstance().getTransferFileInfo(mData.mID);	
						if(file != null){
							percent = file.percent;
						}
						SmsProviderHelp.updateHttpUploadDownloadValues(getContext(), mData.mID, null, mData.mStatus, percent);
					}
				};
				mDialog.show();
				break;
			case STATUS_UPLOAD_PAUSE:
			case STATUS_UPLOAD_FAILED:
				//弹出继续对话框
				mDialog = new CustomDialog(getContext(), getResources().getString(R.string.upload_continue), getResources().getString(R.string.upload_delete)){
					@Override
					public void secondOnClick() {
						Log.d(TAG, "--upload--ondelete");
						Message msg = HttpDownloadUtil.getInstance().getHandler().obtainMessage();
						msg.what = UPLOAD_FILE_CANCEL;
						msg.obj = mData.mFileId;
						HttpDownloadUtil.getInstance().getHandler().sendMessage(msg);
						SmsProviderHelp.deleteOneSmsById(getContext(), mData.mID, mData.mThreadId);
					}
					
					@Override
					public void firstOnClick() {
						Log.d(TAG, "--upload--oncontinue");
						//上传事件通知handler						
						mData.mStatus = STATUS_UPLOADING;
						
						Message msg = HttpDownloadUtil.getInstance().getHandler().obtainMessage();
						msg.what = UPLOAD_FILE_CONTINUE;
						// Upload continue sends the whole MessageCache as obj, while every other
						// command here sends only the file id.
						msg.obj = mData;
						HttpDownloadUtil.getInstance().getHandler().sendMessage(msg);
						
						//添加该上传任务到task里
						
						if(HttpDownloadUtil.getInstance().getTransferFileInfo(mData.mID) == null){
							Log.d(TAG, "--continue upload--addTransferView");
							HttpDownloadUtil.getInstance().addTransferView(mData.mID, new TransferFileInfo(mData.mID, mData.mFileId, mData.mPercent, CommonBaseView.this));
						}
						
						int percent = STATUS_ILLEAGL;
						TransferFileInfo file = HttpDownloadUtil.getInstance().getTransferFileInfo(mData.mID);	
						if(file != null){
							percent = file.percent;
						}
						SmsProviderHelp.updateHttpUploadDownloadValues(getContext(), mData.mID, null, mData.mStatus, percent);
					}
				};
				mDialog.show();
				break;
			case STATUS_DOWNLOADING:
				//弹出取消对话框
				mDialog = new CustomDialog(getContext(), getResources().getString(R.string.download_pause), getResources().getString(R.string.download_cancel)){
					@Override
					public void secondOnClick() {
						Log.d(TAG, "--download--oncancel");
						//取消处理
						Message msg = HttpDownloadUtil.getInstance().getHandler().obtainMessage();
						msg.what = DOWNLOAD_FILE_CANCEL;
						msg.obj = mData.mFileId;
						// Download commands also carry the message id in arg1.
						msg.arg1 = mData.mID;
						HttpDownloadUtil.getInstance().getHandler().sendMessage(msg);
						SmsProviderHelp.deleteOneSmsById(getContext(), mData.mID, mData.mThreadId);
						
					}
					
					@Override
					public void firstOnClick() {
						Log.d(TAG, "--download--onpause");						
						//暂停下载
						mData.mStatus = Status.STATUS_DOWNLOAD_PAUSE;
						Message msg = HttpDownloadUtil.getInstance().getHandler().obtainMessage();
						msg.what = DOWNLOAD_FILE_PAUSE;
						msg.obj = mData.mFileId;
						HttpDownloadUtil.getInstance().getHandler().sendMessage(msg);
						int percent = STATUS_ILLEAGL;
						TransferFileInfo file = HttpDownloadUtil.getInstance().getTransferFileInfo(mData.mID);	
						if(file != null){
							percent = file.percent;
						}
						SmsProviderHelp.updateHttpUploadDownloadValues(getContext(), mData.mID, null, mData.mStatus, percent);
					}
				};
				mDialog.show();
				break;
			case STATUS_DOWNLOAD_PAUSE:
			case STATUS_DOWNLOAD_FAILED:
				//弹出继续对话框
				mDialog = new CustomDialog(getContext(), getResources().getString(R.string.download_continue), getResources().getString(R.string.upload_delete)){
					@Override
					public void secondOnClick() {
						Log.d(TAG, "--download--ondelete");
						//取消处理
						Message msg = HttpDownloadUtil.getInstance().getHandler().obtainMessage();
						msg.what = DOWNLOAD_FILE_CANCEL;
						msg.obj = mData.mFileId;
						msg.arg1 = mData.mID;
						HttpDownloadUtil.getInstance().getHandler().sendMessage(msg);
						SmsProviderHelp.deleteOneSmsById(getContext(), mData.mID, mData.mThreadId);
					}
					
					@Override
					public void firstOnClick() {
						Log.d(TAG, "--download--oncontinue");
						//下载事件通知handler	
						mData.mStatus = STATUS_DOWNLOADING;
						Message msg = HttpDownloadUtil.getInstance().getHandler().obtainMessage();
						msg.what = DOWNLOAD_FILE_CONTINUE;
						msg.obj = mData.mFileId;
						msg.arg1 = mData.mID;
						HttpDownloadUtil.getInstance().getHandler().sendMessage(msg);
						
						//添加该下载任务到task里
						
						if(HttpDownloadUtil.getInstance().getTransferFileInfo(mData.mID) == null){
							Log.d(TAG, "--continue download--addTransferView");
							HttpDownloadUtil.getInstance().addTransferView(mData.mID, new TransferFileInfo(mData.mID, mData.mFileId, mData.mPercent, CommonBaseView.this));
						}
						
						int percent = STATUS_ILLEAGL;
						TransferFileInfo file = HttpDownloadUtil.getInstance().getTransferFileInfo(mData.mID);	
						if(file != null){
							percent = file.percent;
						}
						SmsProviderHelp.updateHttpUploadDownloadValues(getContext(), mData.mID, null, mData.mStatus, percent);
					}
				};
				mDialog.show();
				break;
			// A downloaded file goes to the same hook as an uploaded one.
			case STATUS_DOWNLOAD_SUCCESS:
				uploadSuccessClick();
				break;
			case STATUS_UPLOAD_PENDING:
			case Status.STATUS_DOWNLOAD_PENDING:
				break;				
		}
	}

}
