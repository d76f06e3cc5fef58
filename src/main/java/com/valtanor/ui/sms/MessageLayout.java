/*
 * Shows one chat message row from a MessageCache item, either in the received container (with date
 * and sender) or in the sent container (with a send-state icon). The body view is built from the
 * body type, and existing download progress is restored from HttpDownloadUtil for picture, file
 * and video bodies. Downloads are saved under /sdcard/MDS/, and the user picks a name first if a
 * file of that name already exists there. Resend and file-open requests go out through mAction.
 * initView runs from onFinishInflate and must come before bindItemView, which uses the views it
 * finds.
 */
package com.valtanor.ui.sms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.sms.BaseCache;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.MessageHelp;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.sms.http.HttpDownloadUtil;
import com.valtanor.ui.sms.http.TransferFileInfo;
import com.valtanor.ui.sms.http.view.FileView;
import com.valtanor.ui.sms.http.view.PicView;
import com.valtanor.ui.sms.http.view.VideoView;

import java.io.File;

public class MessageLayout extends BaseLayout implements View.OnClickListener {

	private LayoutInflater mInflater;
	/**
	 * This container and mSendView are toggled together by showReceiveView and showSentView, so
	 * only one of them is visible after a bind with box 1 or 4.
	 */
	private LinearLayout mRecipientView;
	private LinearLayout mSendView;
	// views that display the message body by its type
	private TextView mTvMessageBody;
	private ImageView mIvSendState;
	private TextView mTvRecipientDate; // date of the recipient view
	private TextView mPerson;
	private LinearLayout mLlayoutReceiveBody;
	private LinearLayout mLlayoutSendBody;
	/**
	 * Set in bindItemView and read by bindDateToView to choose between filling the date and sender
	 * or the send-state icon.
	 */
	private boolean showRecipientView = false; // display the recipeint view or
												// sent view
	public static final String TAG = "MessageLayout";
	/**
	 * Request code passed to mAction.onClick together with "body" and "type" extras when the user
	 * confirms a resend.
	 */
	public static final int ACTION_RESEND = 111; // resend

	private MessageCache mMessageItem;
	private Context mContext;
	private boolean mCanDown = true;
	/**
	 * Built anew each time the save dialog is created; the positive button reads its text when
	 * clicked.
	 */
	private EditText mEditName;
	/**
	 * File extension including the dot, such as ".mp4" for "clip.mp4". checkFileExsist sets it,
	 * and serializePath and the save dialog's positive button read it.
	 */
	private String mEndSuffix;
	private TextView mTvDown;

	public MessageLayout(Context context) {
		this(context, null);
	}

	public MessageLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MessageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// set up the basic info
		mContext = context;
		// Cached so the text and call bodies can be inflated on each bind without looking the
		// inflater up again.
		mInflater = LayoutInflater.from(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Runs after super so the child views from the layout XML exist when they are looked up by
		// id.
		initView();
	}

	@Override
	public void bindItemView(BaseCache cacheItem, int msgId) {
		super.bindItemView(cacheItem, msgId);
		// Only box ids 1 and 4 change which container is shown. For any other id, both containers
		// and showRecipientView keep whatever the previous bind left.
		mMessageItem = (MessageCache) cacheItem;
		if (mMessageItem != null) {
			// box 1: received, box 4: sent
			if (mMessageItem.mBoxId == 1) {
				showRecipientView = true;
				showReceiveView();
			} else if (mMessageItem.mBoxId == 4) {
				showRecipientView = false;
				showSentView();
			}
			// The row itself takes no clicks; interaction goes through the body views and the
			// send-state icon.
			setLongClickable(false);
			setClickable(false);
			bindDateToView();
			Log.d("--mdshttp", "--MessageLayout--bindItemView--Id:" + mMessageItem.mID + "--mBoxId:"
					+ mMessageItem.mBoxId + "--chatType:" + mMessageItem.mChatType);
		}

	}

	private void bindDateToView() {
		// set the time to the view

		if (showRecipientView) {
			mTvRecipientDate.setText(mMessageItem.mTimestamp);
			if (mMessageItem.mPerson == null) {
				mPerson.setVisibility(View.GONE);
			} else {
				mPerson.setVisibility(View.VISIBLE);
				mPerson.setText(mMessageItem.mPerson);
			}

		} else {
			// ______set the stat icon
			mIvSendState.setImageResource(R.color.transparent);
			// The listener is attached but the icon stays unclickable unless the send has failed.
			mIvSendState.setOnClickListener(this);
			mIvSendState.setClickable(false);
			mIvSendState.setVisibility(View.VISIBLE);
			int currentstate = mMessageItem.mStatus;
			// failed send states
			switch (currentstate) {
			case 13:
			case 25:

				// Stops any animation running on the icon before the static failed drawable is
				// shown.
				mIvSendState.clearAnimation();
				mIvSendState.setImageResource(R.drawable.msg_tips_failed);
				// Only in these two states can the icon reach onClick, which opens the resend
				// dialog.
				mIvSendState.setClickable(true);
				break;
			}

		}
	}

	private void showReceiveView() {
		dispatchBodyTextType(true);

		mSendView.setVisibility(View.GONE);
		mRecipientView.setVisibility(View.VISIBLE);

	}

	private void showSentView() {
		dispatchBodyTextType(false);

		mRecipientView.setVisibility(View.GONE);
		mSendView.setVisibility(View.VISIBLE);

	}

	/**
	 * register the view and its id
	 */
	private void initView() {
		mRecipientView = (LinearLayout) findViewById(R.id.message_receive);
		mSendView = (LinearLayout) findViewById(R.id.message_layout_send);
		mTvRecipientDate = (TextView) findViewById(R.id.message_date);
		mLlayoutReceiveBody = (LinearLayout) findViewById(R.id.message_receive_body);

		mLlayoutSendBody = (LinearLayout) findViewById(R.id.message_send_body);

		mIvSendState = (ImageView) findViewById(R.id.message_send_state);
		mPerson = (TextView) findViewById(R.id.person);

	}

	/**
	 * The flag picks the container, with true meaning received. Body types without a case, such as
	 * 2, 3 or 8, add no view and leave the container's previous child in place.
	 */
	private void dispatchBodyTextType(boolean flag) {
		Log.d("MessageLayout", "dispatch body text type " + mMessageItem.mBodyType + " flag " + flag);
		int bodyType = mMessageItem.mBodyType;
		switch (bodyType) {
		case 0:
			addMessageTextBody(flag);
			break;
		case 1:
			addMessageMediaBody(flag);
			break;
		case 4:
			addMessageFileBody(flag);
			break;

		case 5:
			addMessageVideoBody(flag);
			break;
		case 6:
		case 7:
			addMessageVideoCallBody(flag);
			break;
		case 9:
			addMessageAudioCallBody(flag);
			break;

		}
	}

	private void addMessageAudioCallBody(boolean flag) {

		// Reuses the video-call layout and only swaps in the details_call icon and the audio-call
		// label.
		View audioCall = mInflater.inflate(R.layout.body_type_video_call, null, false);
		TextView mCallContent = (TextView) audioCall.findViewById(R.id.call_content);
		ImageView mCallType = (ImageView) audioCall.findViewById(R.id.video_call_type);
		StringBuilder builder = new StringBuilder();
		builder.append(getResources().getString(R.string.body_type_audio_call));
		getCallContent(builder);
		mCallContent.setText(builder.toString());
		mCallType.setImageResource(R.drawable.details_call);

		addViewToBody(flag, audioCall);
	}

	private void addMessageVideoCallBody(boolean flag) {
		View videoCallBoyd = mInflater.inflate(R.layout.body_type_video_call, null, false);
		TextView mCallContent = (TextView) videoCallBoyd.findViewById(R.id.call_content);
		ImageView mCallType = (ImageView) videoCallBoyd.findViewById(R.id.video_call_type);

		StringBuilder builder = new StringBuilder();
		// Type 6 gets the down icon with the "pull" text; type 7 gets the up icon with the "push"
		// text.
		if (mMessageItem.mBodyType == 6) {
			mCallType.setImageResource(R.drawable.message_video_down);
			builder.append(getResources().getString(R.string.body_type_video_call_pull));
		} else {
			builder.append(getResources().getString(R.string.body_type_video_call_push));
			mCallType.setImageResource(R.drawable.message_video_up);
		}
		getCallContent(builder);
		mCallContent.setText(builder);
		addViewToBody(flag, videoCallBoyd);
	}

	/**
	 * Appends a space and then either the formatted duration or the cancel text to the label
	 * already in the builder. Hours appear only when nonzero, and minutes and seconds are padded
	 * to two digits. For example, 3725 seconds gives "1:02:05" and 59 seconds gives "00:59".
	 */
	private void getCallContent(StringBuilder builder) {
		// status 8: call completed, body holds the duration in seconds
		if (mMessageItem.mStatus == 8) {

			// The body must parse as an int. Otherwise Integer.valueOf throws
			// NumberFormatException, which is not caught here.
			long time = Integer.valueOf(mMessageItem.mBody);
			StringBuilder formatTime = new StringBuilder();
			if (time / 3600 > 0) {
				formatTime.append((time / 3600) + ":");
			}

			long mm = ((time % 3600) / 60);
			if (mm < 10) {
				formatTime.append("0" + mm + ":");
			} else {
				formatTime.append(mm + ":");
			}

			long ss = ((time % 3600) % 60);
			if (ss < 10) {
				formatTime.append("0" + ss);
			} else {
				formatTime.append(ss);

			}
			String content = getResources().getString(R.string.call_duration_time);
			// The duration resource is treated as a format string, and the m:ss or h:mm:ss text
			// fills its placeholder.
			builder.append(" " + String.format(content, formatTime.toString()));
		} else {
			builder.append(" " + getResources().getString(R.string.call_cancel));
		}
	}

	private void addMessageVideoBody(boolean flag) {
		Log.d("--mdshttp", "--MessageLayout--add VideoView");
		final VideoView bodyVideo = new VideoView(getContext());
		// The video view handles its own taps. Its download request comes back through the
		// listener below to startDownVideo.
		bodyVideo.setOnClickListener(bodyVideo);
		bodyVideo.setOnStartDownloadVideoListener(new VideoView.onStartDownVideoListener() {
			@Override
			public void startDown(View view) {
				Log.d("--mdshttp", "--MessageLayout--VideoView--startDown");
				startDownVideo(view);
			}
		});
		bodyVideo.setData(mMessageItem);
		// Transfers are keyed by message id. If one is tracked, its percent is copied to the new
		// view, and the view is handed to HttpDownloadUtil so later progress reaches this row
		// instead of an earlier one.
		TransferFileInfo savedInfo = HttpDownloadUtil.getInstance().getTransferFileInfo(mMessageItem.mID);
		if (savedInfo != null) {
			Log.d("--mdshttp", "--MessageLayout--VideoView--use savedInfo--percent:" + savedInfo.percent);
			bodyVideo.verticalPB.setProgress(savedInfo.percent);
			HttpDownloadUtil.getInstance().refreshTransferView(mMessageItem.mID, bodyVideo);
		}

		addViewToBody(flag, bodyVideo);

	}

	protected void startDownVideo(View view) {

		// start down video
		boolean isExsist = checkFileExsist(mMessageItem.mBody, view);
		if (!isExsist) {
			File file = new File(mMessageItem.mBody);
			// Keeps the base name and forces an .mp4 extension, so "dir/clip.3gp" becomes
			// "clip.mp4". The name must contain a dot, or substring(0, -1) throws.
			String filename = file.getName().substring(0, file.getName().lastIndexOf(".")) + ".mp4";
			startDownFile(mMessageItem.mSerice, filename, mMessageItem.mFileId, mMessageItem.mID, view);
		}
	}

	private void addMessageMediaBody(boolean flag) {
		Log.d("--mdshttp", "--MessageLayout--add PicView");
		PicView bodyView = new PicView(getContext());
		bodyView.setOnClickListener(bodyView);
		bodyView.setData(mMessageItem);

		TransferFileInfo savedInfo = HttpDownloadUtil.getInstance().getTransferFileInfo(mMessageItem.mID);
		if (savedInfo != null) {
			Log.d("--mdshttp", "--MessageLayout--PicView--use savedInfo--percent:" + savedInfo.percent);
			bodyView.verticalPB.setProgress(savedInfo.percent);
			HttpDownloadUtil.getInstance().refreshTransferView(mMessageItem.mID, bodyView);
		}

		addViewToBody(flag, bodyView);
	}

	/**
	 * The view gets the direction flag so it can lay out for received or sent.
	 */
	private void addMessageFileBody(boolean flag) {
		Log.d("--mdshttp", "--MessageLayout--add FileView");
		FileView bodyView = new FileView(getContext(), flag);
		bodyView.setOnClickListener(bodyView);
		// A click on a finished download is routed to startOpenFile.
		bodyView.setOnClickListener(new FileView.onDownloadCompleteClickListener() {
			@Override
			public void onClick() {
				Log.d("--mdshttp", "--MessageLayout--FileView--onClick");
				startOpenFile();
			}
		});
		bodyView.setData(mMessageItem);
		TransferFileInfo savedInfo = HttpDownloadUtil.getInstance().getTransferFileInfo(mMessageItem.mID);
		if (savedInfo != null) {
			Log.d("--mdshttp", "--MessageLayout--FileView--use savedInfo--percent:" + savedInfo.percent);
			bodyView.verticalPB.setProgress(savedInfo.percent);
			HttpDownloadUtil.getInstance().refreshTransferView(mMessageItem.mID, bodyView);
		}
		addViewToBody(flag, bodyView);

	}

	private void addMessageTextBody(boolean flag) {
		Log.d("--mdshttp", "--MessageLayout--add TextView");
		View bodyView = mInflater.inflate(R.layout.body_type_text, null, false);
		// Reassigned on every text bind, so the field always points at the most recently inflated
		// text body.
		mTvMessageBody = (TextView) bodyView.findViewById(R.id.tv_message_body);
		mTvMessageBody.setText(mMessageItem.mBody);
		Log.d(TAG, "addMessageTextBody:" + mMessageItem.mBody);
		addViewToBody(flag, bodyView);

	}

	/**
	 * add view body to message
	 * 
	 * @param falg
	 *            true for the receive body, false for the send body
	 * @param bodyView
	 */
	private void addViewToBody(boolean falg, View bodyView) {
		// Clearing first keeps exactly one body view in the container across repeated binds of the
		// same row.
		if (falg) {
			mLlayoutReceiveBody.removeAllViews();
			mLlayoutReceiveBody.addView(bodyView);
		} else {
			mLlayoutSendBody.removeAllViews();
			mLlayoutSendBody.addView(bodyView);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the send-state icon is given this listener in this class; the delete id is handled
		// through updateChecked.
		if (v.getId() == R.id.message_send_state) {
			// ____add the re-send view
			createDialogToResend();
		} else if (v.getId() == R.id.common_delete) {
			updateChecked();
		}
	}

	private void startPreviewImage() {

		String body = mMessageItem.mBody;
		File bodyFie = new File(body);
		// Only an existing regular file is opened. If no activity can view images, the exception
		// is logged instead of propagating.
		if (bodyFie.exists() && bodyFie.isFile()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(bodyFie), "image/*");
			try {

				getContext().startActivity(intent);
			} catch (Exception e) {
				Log.d("MessageLayout", "Failed to open image in photo. " + e.getMessage());
			}

		}
	}

	/**
	 * check file is exsist and confirm to over all the file or not
	 * 
	 * @return is exsist
	 */

	private boolean checkFileExsist(String body, final View view) {
		boolean flag = false;
		// The body is appended to the download directory as is, so it is expected to be a bare
		// file name.
		String filePath = "/sdcard/MDS/" + body;
		File file = new File(filePath);
		if (file.exists()) {
			// For "clip.mp4" this gives the base name "clip" and the suffix ".mp4". The suffix
			// must be set before createDialogSaveFile, because serializePath builds candidate
			// paths with it.
			String setName = mMessageItem.mBody.substring(0, body.lastIndexOf("."));
			mEndSuffix = mMessageItem.mBody.substring(body.lastIndexOf("."));
			createDialogSaveFile(filePath, setName, view);
			// True tells the caller that the dialog now owns starting the download.
			flag = true;
		}
		return flag;
	}

	/**
	 * create the dialog to save the file
	 */
	private void createDialogSaveFile(String path, String setName, final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.choose_save_name);
		mEditName = new EditText(mContext);
		String newName = getDefaultPaht(setName);
		builder.setView(mEditName);
		mEditName.setText(newName);
		// This button re-downloads under the original body name into the same directory, writing
		// over the existing file.
		builder.setNegativeButton(R.string.choose_save_cover, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownFile(mMessageItem.mSerice, mMessageItem.mBody, mMessageItem.mFileId, mMessageItem.mID, view);
			}
		});
		builder.setPositiveButton(R.string.choose_save_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The edit box holds only the base name, so the stored extension is appended here.
				String name = mEditName.getText().toString() + mEndSuffix;
				startDownFile(mMessageItem.mSerice, name, mMessageItem.mFileId, mMessageItem.mID, view);
			}
		});
		builder.create().show();
	}

	private String getDefaultPaht(String name) {
		return serializePath(name);
	}

	/**
	 * get the unused path
	 * 
	 * @param setName
	 */
	private String serializePath(String setName) {
		// Tries "(1)" through "(999)" after the base name and returns the first one with no file
		// in /sdcard/MDS/. For example, if clip(1).mp4 exists but clip(2).mp4 does not, it returns
		// "clip(2)". If all 999 exist, the name comes back unchanged.
		for (int i = 1; i < 1000; i++) {
			String num = "(" + i + ")";
			String filePath = "/sdcard/MDS/" + setName + num + mEndSuffix;
			File file = new File(filePath);
			if (!file.exists()) {
				setName = setName + num;
				return setName;
			}
		}
		return setName;

	}

	/**
	 * start open the file
	 */
	private void startOpenFile() {
		// Here the body is treated as the downloaded file's local path. The intent carries both
		// its parent directory and its full path, and it is handed to mAction with code 1.
		String filePath = mMessageItem.mBody;
		final File file = new File(filePath);
		// --add start the file manager
		if (file != null && file.exists()) {
			String path = file.getParentFile().getAbsolutePath();
			Log.d("path", "path" + path);
			Intent intent = new Intent();
			intent.setAction("com.valtanor.filemanager.action.FILE_EXPLORER");
			intent.putExtra("PATH", path);
			Log.d(TAG, "--startOpenFile--filePath:" + filePath);
			intent.putExtra("WHOLEFILENAME", filePath);
			intent.setType("file/*");
			if (mAction != null) {
				mAction.onClick(1, intent);
			}
		} else {
			Log.e("--mdshttp", "--MessageLayout--startOpenFile--file is null or not exist");
		}
	}

	/** start down load the file */
	private void startDownFile(final String url, final String filename, String fileId, final int msgId, View view) {

		// ______start the down file

		removeItemCache();
		// Runs after the row's cache entry is removed and before the transfer is queued, so the
		// message is marked downloaded as soon as the download starts.
		MessageHelp.updateFileMessageDownloaded(msgId);

		// The name is only used in the log, and stays null when the own uid is not a contact.
		com.valtanor.ui.MDSContactInfo me = MDSSystem.getInstance().queryNumberByUID(GotaCallManager.getInstance().GetUserInfo().getId());
		// The name only appears in the log and stays null when the own uid has no contact entry.
		String myUserName = me == null ? null : me.getName();
		// getName drops any directory part that remains after PubFunction.getFileName.
		String fileName = new File(PubFunction.getFileName(filename)).getName();
		Log.d("--mdshttp", "--MessageLayout--startDownFile--myUserName:" + myUserName + "--fileName:" + fileName
				+ "--url:" + url + "--fileId:" + fileId + "--msgId:" + msgId);
		// The message id passed here is the same key that getTransferFileInfo uses, which lets a
		// re-bound row pick up this transfer's progress.
		HttpDownloadUtil.getInstance().download(msgId, url, fileId, fileName, "/sdcard/MDS/", view, false,
				mMessageItem.mNumber);

	}

	/**
	 * remove this item from the cache
	 */
	private void removeItemCache() {
		if (mAction != null) {
			// mId identifies this row to the holder of the cache. Nothing is removed when mAction
			// is unset.
			mAction.removeCache(mId);
		}

	}

	// Create the dialog , if they resend the message
	private void createDialogToResend() {
		// Confirming marks the failed message through MessageHelp and then sends its body and body
		// type with ACTION_RESEND. If mAction is null, confirming does nothing. Cancel only closes
		// the dialog.
		new AlertDialog.Builder(mContext).setTitle(R.string.sms_resend)
				.setPositiveButton(R.string.sms_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (mAction != null) {
							// update message status
							MessageHelp.updateSendFailedMessage(mContext, mId);
							Intent intent = new Intent();
							intent.putExtra("body", mMessageItem.mBody);
							intent.putExtra("type", mMessageItem.mBodyType);
							mAction.onClick(ACTION_RESEND, intent);
						}
					}
				}).setNegativeButton(R.string.sms_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).create().show();
	}

	/**
	 * @see android.view.View#findViewById(int)
	 */

	public View findViewByIdAtItem(int viewId) {
		// Exposes the row's child lookup publicly to code that holds the row.
		return findViewById(viewId);
	}

}
