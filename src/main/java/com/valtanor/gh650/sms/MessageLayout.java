/*
 * Renders one chat message row and reacts to taps on it. bindItemView stores the MessageCache and
 * picks the receive or send container from mBoxId. It then fills that container through
 * dispatchBodyTextType with one inflated body view chosen by mBodyType, and bindDateToView sets
 * the timestamp, sender name or send-state icon. performItemAction reacts to a tap based on the
 * bound item's failure flag, the delete checkbox, its body type and its status: it offers resend,
 * toggles selection, starts a download, plays a video, opens a file or previews an image. Nearly
 * every method reads mMessageItem, so bindItemView must run before them; the download helpers
 * share /sdcard/MDS/ and mEndSuffix.
 */
package com.valtanor.gh650.sms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.gh650.common.FileHelper;
import com.valtanor.sms.BaseCache;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.MessageHelp;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.sms.BaseLayout;
import com.valtanor.ui.sms.MdsVideoView;
import com.valtanor.ui.sms.http.HttpDownloadUtil;

import java.io.File;

import org.valvotor.RecvFileInfo;
import org.valvotor.valvotorManager;

/**
 * Extends BaseLayout, which supplies mAction, mId and updateChecked used below; onFinishInflate
 * looks up the child views, so the inflated XML must contain every id read in initView.
 */
public class MessageLayout extends BaseLayout {
    public static final String TAG = "MessageLayout";
	
	private LayoutInflater mInflater;
	private Context mContext;	
	private EditText mEditName;

	private TextView mPerson;
	private TextView mTvRecipientDate;
	
	private TextView mTvMessageBody;
	private TextView mTvDown;
	private TextView mTvVideoDwon;
	
	private LinearLayout mRecipientView;
	private LinearLayout mSendView;
	private CheckBox mCbDelete; 
	
	private ImageView mIvSendState;
	
	private LinearLayout mLlayoutSendBody;
	private LinearLayout mLlayoutReceiveBody;

	/**
	 * Extension including its dot, e.g. ".mp4" for "clip.mp4"; set by checkFileExsist and read
	 * later by serializePath and the save dialog's confirm button, so it always reflects the last
	 * file checked.
	 */
	private String mEndSuffix;
	
	/**
	 * True only when the bound item has mBoxId 1; it decides whether bindDateToView fills the date
	 * and person or the send-state icon.
	 */
	private boolean showRecipientView = false;
	private float mTextSize = 20.0f;
	/**
	 * Reset to true on every bind, so a freshly bound row accepts one new status-24 download tap.
	 */
	private boolean mCanDown = true;

	/**
	 * Item shown by this row; null until bindItemView runs, and every body builder and tap handler
	 * dereferences it.
	 */
	private MessageCache mMessageItem;
	
	/**
	 * Request code passed to mAction.onClick, together with an Intent carrying the body and body
	 * type, when the user confirms a resend.
	 */
	public static final int ACTION_RESEND = 111;	
	
public MessageLayout(Context context) {
		this(context, null);
	}
	
	public MessageLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only stores the context and inflater; child views stay null until onFinishInflate calls
	 * initView.
	 */
	public MessageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	/**
	 * Received items get the timestamp, and the person view is hidden when mPerson is null. For
	 * sent items the icon is first reset to transparent and visible, then mBoxId chooses the
	 * animated sending icon (3), hidden (4) or the failed selector (5 or 7); other box ids leave
	 * it transparent. The mStatus switch runs afterwards, so status 13 or 25 overrides whatever
	 * the box id chose, making the icon visible again even for box 4.
	 */
	private void bindDateToView(){
		if (showRecipientView) {
			mTvRecipientDate.setText(mMessageItem.mTimestamp);
			if (mMessageItem.mPerson == null ) {
				mPerson.setVisibility(View.GONE);
			} else {
				mPerson.setVisibility(View.VISIBLE);
				mPerson.setText(mMessageItem.mPerson);
			}
		} else {
			Log.d("devlog","image state -------mBoxId:"+mMessageItem.mBoxId+"--mMessageItem.mStatus:"+mMessageItem.mStatus);
			mIvSendState.setImageResource(R.color.transparent);
			mIvSendState.setVisibility(View.VISIBLE);
			switch (mMessageItem.mBoxId) {
			case 3:
					mIvSendState.setImageResource(R.drawable.icon_sending);
					mIvSendState.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.message_sending));
					break;
			case 4:
				mIvSendState.clearAnimation();
				mIvSendState.setVisibility(View.GONE);
				break;
			case 5:
				mIvSendState.clearAnimation();
				mIvSendState.setImageResource(R.drawable.message_failed_selector);
				break;
			case 7:			
				mIvSendState.clearAnimation();
				mIvSendState.setImageResource(R.drawable.message_failed_selector);
				break;
			default:
				break;
			}
					
			switch (mMessageItem.mStatus) {
			case 13:
			case 25:
				mIvSendState.setVisibility(View.VISIBLE);
				mIvSendState.clearAnimation();					
				mIvSendState.setImageResource(R.drawable.msg_tips_failed);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds the body into the receive container (flag true) and swaps visibility; showSentView
	 * mirrors this with flag false.
	 */
	private void showReceiveView(){
		dispatchBodyTextType(true);
		mSendView.setVisibility(View.GONE);
		mRecipientView.setVisibility(View.VISIBLE); 
	}
	
	private void showSentView(){
		dispatchBodyTextType(false);
		mRecipientView.setVisibility(View.GONE);
		mSendView.setVisibility(View.VISIBLE); 
	}

	/**
	 * Only the row's fixed views are looked up here; body views such as mTvMessageBody come from
	 * layouts inflated later per body type.
	 */
	private void initView() {
		mRecipientView = (LinearLayout) findViewById(R.id.message_receive);
		mSendView = (LinearLayout) findViewById(R.id.message_layout_send);
		mTvRecipientDate = (TextView) findViewById(R.id.message_date);
		mLlayoutReceiveBody = (LinearLayout) findViewById(R.id.message_receive_body);
		mLlayoutSendBody = (LinearLayout) findViewById(R.id.message_send_body);
		mIvSendState = (ImageView)findViewById(R.id.message_send_state);
		mPerson = (TextView)findViewById(R.id.person);
		
		mCbDelete = (CheckBox)findViewById(R.id.common_delete);
	}

	/**
	 * flag true targets mLlayoutReceiveBody and false targets mLlayoutSendBody. Types 6 and 7
	 * share one builder that tells them apart by label and icon. Any unlisted type adds nothing,
	 * so the container keeps the body view from the previous bind.
	 */
	private void dispatchBodyTextType(boolean flag) {
		Log.d(TAG, "dispatch body text type " + mMessageItem.mBodyType+" flag "+flag);
		switch (mMessageItem.mBodyType) {		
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
		
	/**
	 * Reuses the video-call layout, with the audio label and details_call icon, and the same
	 * duration text as video calls.
	 */
	private void addMessageAudioCallBody(boolean flag) {
		View bodyVideoCall = mInflater.inflate(R.layout.body_type_video_call, null,false);
		TextView mCallContent = (TextView) bodyVideoCall.findViewById(R.id.call_content);
		ImageView mCallType = (ImageView) bodyVideoCall.findViewById(R.id.video_call_type);
		
		StringBuilder builder = new StringBuilder();
		builder.append(getResources().getString(R.string.body_type_audio_call));
		
		getCallContent(builder);
		mCallContent.setText(builder.toString());
		mCallType.setImageResource(R.drawable.details_call);
		addViewToBody(flag, bodyVideoCall);
	}

	private void addMessageVideoCallBody(boolean flag) {
		View bodyVideoCall = mInflater.inflate(R.layout.body_type_video_call, null,false);
		TextView mCallContent = (TextView) bodyVideoCall.findViewById(R.id.call_content);
		ImageView mCallType = (ImageView) bodyVideoCall.findViewById(R.id.video_call_type);
		
		StringBuilder builder = new StringBuilder();
		// Type 6 gets the pull label and down icon; anything else reaching here, i.e. 7, gets the
		// push label and up icon.
		if (mMessageItem.mBodyType == 6) {
			mCallType.setImageResource(R.drawable.message_video_down);
			builder.append(getResources().getString(R.string.body_type_video_call_pull));
		} else {
			builder.append(getResources().getString(R.string.body_type_video_call_push));
			mCallType.setImageResource(R.drawable.message_video_up);
		}	
		getCallContent(builder);
		mCallContent.setText(builder);
		addViewToBody(flag, bodyVideoCall);
	}

	/**
	 * Status 8 parses mBody as whole seconds, and Integer.valueOf throws NumberFormatException on
	 * non-numeric text; any other status appends the cancel label. Hours appear only when nonzero
	 * and are not padded. Minutes and seconds are padded to two digits, e.g. 3725 gives "1:02:05"
	 * and 59 gives "00:59".
	 */
	private void getCallContent(StringBuilder builder) {
		if (mMessageItem.mStatus == 8) {
			long time = Integer.valueOf(mMessageItem.mBody);
			StringBuilder formatTime = new StringBuilder();
			if (time / 3600 > 0) {
				formatTime.append(time / 3600 + ":");
			}
			long mm = time % 3600 / 60;
			if (mm < 10) {
				formatTime.append("0" + mm + ":");
			} else {
				formatTime.append(mm+":");
			}
			long ss = time % 3600 % 60;
			if (ss < 10) {
				formatTime.append("0" + ss);
			} else {
				formatTime.append(ss);
			}
			String content = getResources().getString(R.string.call_duration_time);
			builder.append(" " + String.format(content,formatTime.toString()));
		} else {
			builder.append(" " + getResources().getString(R.string.call_cancel));
		}
	}

	/**
	 * Statuses 24, 32 and 30 show the thumbnail and a download prompt, and the play icon starts
	 * the download. Status 20 shows the downloading text over the thumbnail, and 23 shows the
	 * failure picture with the prompt but no listener. Statuses 22 and 12 bind the file at mBody
	 * to the player; any other status adds the bare layout. mTvVideoDwon is kept in a field so
	 * startDownVideo and performItemAction can update its text.
	 */
	private void addMessageVideoBody(boolean flag) {
		View bodyVideo = mInflater.inflate(R.layout.body_type_video, null,false);
		final MdsVideoView videoView = (MdsVideoView) bodyVideo.findViewById(R.id.video);
		final ImageView play = (ImageView) bodyVideo.findViewById(R.id.play);
		mTvVideoDwon = (TextView) bodyVideo.findViewById(R.id.tv_video_down);
		
		Log.d(TAG,"message Item status "+mMessageItem.mStatus+" boxID "+mMessageItem.mBoxId +"path "+mMessageItem.mBody);
		if (mMessageItem.mStatus == 24
				|| mMessageItem.mStatus == 32
				|| mMessageItem.mStatus == 30) {
			mTvVideoDwon.setVisibility(View.VISIBLE);
			mTvVideoDwon.setText(R.string.click_to_dwon);
			bodyVideo.setBackgroundDrawable(new BitmapDrawable(mMessageItem.mBitmap));
			play.setImageResource(R.drawable.message_play);
			play.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(TAG,"start down xx");
					startDownVideo();
				}
			});		
		} else if(mMessageItem.mStatus == 20){
			Log.d("--mdshttp","--VideoView--downloading");
			mTvVideoDwon.setVisibility(View.VISIBLE);
			mTvVideoDwon.setText(R.string.message_downing);
			bodyVideo.setBackgroundDrawable(new BitmapDrawable(mMessageItem.mBitmap));
		} else if(mMessageItem.mStatus == 23){
			Log.d("--mdshttp","--VideoView--download failed");
			mTvVideoDwon.setVisibility(View.VISIBLE);
			mTvVideoDwon.setText(R.string.click_to_dwon);
			bodyVideo.setBackgroundResource(R.drawable.message_picture_failde);
		} else if(mMessageItem.mStatus == 22
				|| mMessageItem.mStatus == 12) {
			Log.d(TAG, "path "+mMessageItem.mBody);
			videoView.setPath(mMessageItem.mBody);
			bodyVideo.setBackgroundResource(R.color.transparent);
			// Play stays unclickable until the player reports prepared; onPrepared re-enables it
			// and seeks to 100 ms.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.d(TAG, "prepra");
					play.setClickable(true);
					videoView.seekTo(100);
				}
			});	
			play.setClickable(false);
			play.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onClick == ");
					videoView.start();
					play.setVisibility(View.INVISIBLE);
				}
			});	
			// After playback the play icon is shown again and the view is reset, ready for the
			// next start from the play listener or performItemAction.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					play.setVisibility(View.VISIBLE);
					videoView.reset();
				}
			});
			mLlayoutSendBody.setBackgroundColor(Color.TRANSPARENT);
		}
		addViewToBody(flag, bodyVideo);
	}

	/**
	 * Downloads only when checkFileExsist finds nothing at /sdcard/MDS/ plus mBody; when a file
	 * exists, that call has already opened the save-name dialog instead. The download name is the
	 * body's file name with its last extension replaced by .mp4, e.g. "/x/clip.3gp" gives
	 * "clip.mp4"; a name without a dot makes lastIndexOf return -1 and substring throw.
	 */
	protected void startDownVideo() {
		Log.d(TAG,"--startDownVideo--");
		if(!checkFileExsist(mMessageItem.mBody)){//down file
			mTvVideoDwon.setText(R.string.message_downing);
			View bodyVideo = mInflater.inflate(R.layout.body_type_video, null,false);
			
			File file = new File(mMessageItem.mBody);
			String name = file.getName().substring(0, file.getName().lastIndexOf("."))+".mp4";
			Log.d(TAG,"--startDownVideo--name--"+name);
			startDownFileByHttp(mMessageItem.mSerice, name, mMessageItem.mFileId, mMessageItem.mID, bodyVideo);
		}
	}

	/**
	 * A missing bitmap shows the failure picture with no click listener; with a null root, inflate
	 * ignores its attach flag, so the view is attached only by addViewToBody.
	 */
	private void addMessageMediaBody(boolean flag) {
		View bodyView = mInflater.inflate(R.layout.body_type_picture, null, true);
		ImageView ivMessageBody = (ImageView) bodyView.findViewById(R.id.iv_message_body);
		Log.d(TAG, "add message body " + mMessageItem.mBitmap + " STATUS " + mMessageItem.mStatus);
		if (mMessageItem.mBitmap != null) {
			ivMessageBody.setImageBitmap(mMessageItem.mBitmap);	
			ivMessageBody.setOnClickListener(this);
		} else {
			ivMessageBody.setImageResource(R.drawable.message_picture_failde);
		}
		addViewToBody(flag, bodyView);
	}
		
	/**
	 * The download label is shown only for received rows: 24 gives a clickable download text, 20 a
	 * non-clickable downloading text and 22 a clickable open text. Other statuses keep the
	 * layout's own text. Status 22 adds the body only if the file at mBody exists; otherwise the
	 * target container is emptied and the row shows no body. Other statuses show the text from the
	 * last '/' on, e.g. "/a/b.txt" gives "/b.txt", or the whole body when it has no slash.
	 */
	private void addMessageFileBody(boolean flag) {
		View bodyView = mInflater.inflate(R.layout.body_type_file_gh650, null, true);
		mTvMessageBody = (TextView) bodyView.findViewById(R.id.tv_message_body);
		mTvDown = (TextView) bodyView.findViewById(R.id.tv_message_down);		
		mTvDown.setClickable(false);
		mTvDown.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvDown.setOnClickListener(this);
		if (flag) {
			mTvDown.setVisibility(View.VISIBLE);
			Log.d(TAG, "mTvDown  mMessageItem.mStatus=="+mMessageItem.mStatus);
			if (mMessageItem.mStatus == 24) {
				mTvDown.setText(R.string.message_down);
				mTvDown.setClickable(true);
			} else if (mMessageItem.mStatus == 20) {
				mTvDown.setText(R.string.message_downing);
				mTvDown.setClickable(false);
			} else if (mMessageItem.mStatus == 22) {
				mTvDown.setText(R.string.message_open);
				mTvDown.setClickable(true);
			}
		}
		if (mMessageItem.mStatus == 22) {
			String path = mMessageItem.mBody;
			File file = new File(path);
			if (file.exists()) {
				String name = file.getName();
				mTvMessageBody.setText(name);
				addViewToBody(flag, bodyView);
			} else {
				(flag ? mLlayoutReceiveBody : mLlayoutSendBody).removeAllViews();
			}
		} else {
			String path = mMessageItem.mBody;
			int index = path.lastIndexOf("/");
			if (index == -1) {
				mTvMessageBody.setText(mMessageItem.mBody);
				addViewToBody(flag, bodyView);
			} else {
				String name = path.substring(index,path.length());
				mTvMessageBody.setText(name);
				addViewToBody(flag, bodyView);
			}
		}
		
	}

	private void addMessageTextBody(boolean flag) {
		View bodyView = mInflater.inflate(R.layout.body_type_text, null, false);
		mTvMessageBody = (TextView) bodyView.findViewById(R.id.tv_message_body);
		mTvMessageBody.setTextSize(mTextSize);
		mTvMessageBody.setText(mMessageItem.mBody);
		addViewToBody(flag, bodyView);
	}

	/**
	 * Clearing first keeps exactly one body view per container across repeated binds of the same
	 * row.
	 */
	private void addViewToBody(boolean flag, View bodyView) {
		if (flag) {
			mLlayoutReceiveBody.removeAllViews();
			mLlayoutReceiveBody.addView(bodyView);			
		} else {
			mLlayoutSendBody.removeAllViews();
			mLlayoutSendBody.addView(bodyView);			
		}
	}

	@Override
	public void bindItemView(BaseCache cacheItem, int msgId) {
		super.bindItemView(cacheItem, msgId);
		mMessageItem = (MessageCache) cacheItem;
		mCanDown = true;
		if (mMessageItem.mBoxId == 1) {
			showRecipientView = true;
			showReceiveView();
		} else {
			showRecipientView = false;
			showSentView();
		}
		setLongClickable(false);
		
		bindDateToView();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Checks run in priority order: a failed message offers resend, then an active delete checkbox
	 * toggles selection, and only then does the body type decide. Types 0, 6, 7 and 9 do nothing
	 * here. For files, status 23 downloads again without the mCanDown guard or the existence
	 * check, and 22 opens the file.
	 */
	public void performItemAction() {
		Log.d(TAG, " performItemAction BODY_TYPE"+mMessageItem.mBodyType);		
		
		if (mMessageItem.isFailedMessage()) {
			createDialogToResend();
		} else if (mCbDelete.getVisibility() == View.VISIBLE) {
			// Flips the checkbox and lets BaseLayout's updateChecked report the new selection.
			mCbDelete.setChecked(mCbDelete.isChecked()?false:true);
			updateChecked();
		} else if (mMessageItem.mBodyType == 4) {
			View bodyView = mInflater.inflate(R.layout.body_type_file, null, true);
			Log.d(TAG,"mMessageItem.mStatus==="+mMessageItem.mStatus);
			switch (mMessageItem.mStatus) {
			// mCanDown is cleared after the first tap, so further taps before the next bind never
			// start a second download. The file is fetched only when it is not already under /sdcard/MDS/.
			// If it is, checkFileExsist shows the save-name dialog instead.
			case 24:
				if(mCanDown && !checkFileExsist(mMessageItem.mBody)) {
					mTvMessageBody.setText(R.string.message_downing);
					// The cached entry for mId is dropped through mAction and the message is
					// marked downloaded before the transfer starts, the same order used by
					// startDownFileByHttp.
					removeItemCache();
					MessageHelp.updateFileMessageDownloaded(mMessageItem.mID);
					String myUserName = MDSSystem.getInstance().queryNumberByUID(GotaCallManager.getInstance().GetUserInfo().getId()).getName();
					String fileName = PubFunction.getFileName(mMessageItem.mBody);
					Log.d("--mdshttp","--MessageLayout--startDownFileByHttp--myUserName:"+myUserName+"--fileName:"+fileName+"--url:"+mMessageItem.mSerice+"--fileId:"+mMessageItem.mFileId+"--msgId:"+mMessageItem.mID);					
					HttpDownloadUtil.getInstance().download(mMessageItem.mID,mMessageItem.mSerice,mMessageItem.mFileId,fileName,"/sdcard/MDS/", bodyView,false,mMessageItem.mNumber);
				}
				mCanDown = false;
				break;
			case 23:
				removeItemCache();
				MessageHelp.updateFileMessageDownloaded(mMessageItem.mID);
				String myUserName = MDSSystem.getInstance().queryNumberByUID(GotaCallManager.getInstance().GetUserInfo().getId()).getName();
				String fileName = PubFunction.getFileName(mMessageItem.mBody);
				Log.d("--mdshttp","--MessageLayout--startDownFileByHttp--myUserName:"+myUserName+"--fileName:"+fileName+"--url:"+mMessageItem.mSerice+"--fileId:"+mMessageItem.mFileId+"--msgId:"+mMessageItem.mID);					
				HttpDownloadUtil.getInstance().download(mMessageItem.mID,mMessageItem.mSerice,mMessageItem.mFileId,fileName,"/sdcard/MDS/", bodyView,false,mMessageItem.mNumber);
				break;
			case 22:
				startOpenFile();
				break;				
			}
		} else if (mMessageItem.mBodyType == 5) {
			// Status 20 is included, so tapping during a download calls startDownVideo again,
			// which starts another transfer unless the file already exists.
			if (mMessageItem.mStatus == 24
					|| mMessageItem.mStatus == 20
					|| mMessageItem.mStatus == 23
					|| mMessageItem.mStatus == 30
					|| mMessageItem.mStatus == 32) {
				startDownVideo();
			} else if (mMessageItem.mStatus != 22
					&& mMessageItem.mBoxId != 4) {//upload video fail
				// Statuses 13 and 14 hand the item to the downloader's handler with what 1011,
				// then write the unchanged status back through SmsProviderHelp.
				if (mMessageItem.mStatus == 13
						|| mMessageItem.mStatus == 14) {
					Log.d(TAG,"---UPLOAD_FILE_CONTINUE---");
					mTvVideoDwon.setText(R.string.message_downing);
					Message msg = HttpDownloadUtil.getInstance().getHandler().obtainMessage();
					msg.what = 1011;
					msg.obj = mMessageItem;
					HttpDownloadUtil.getInstance().getHandler().sendMessage(msg);
					SmsProviderHelp.updateHttpUploadDownloadValues(getContext(), mMessageItem.mID,null,mMessageItem.mStatus,0);
				}
			} else {
				// Reached for status 22 or box 4; the video and play views are found in the body
				// currently attached to this row.
				MdsVideoView videoView = (MdsVideoView) findViewById(R.id.video);
				ImageView play = (ImageView) findViewById(R.id.play);
				videoView.start();
				play.setVisibility(View.INVISIBLE);
			}
		} else if (mMessageItem.mBodyType == 1) {
			Log.d(TAG,"iv message onClick we need preview this image");
			startPreviewImage();
		}
		
	}

	/**
	 * Same sequence as the status-24 file tap, but with the URL, name, file id and message id
	 * passed in; only the number is read from the bound item.
	 */
	private void startDownFileByHttp(String url,String filename,String fileId ,int msgId,View view) {		
		Log.d(TAG,"--startDownFileByHttpe--");
		removeItemCache();
		MessageHelp.updateFileMessageDownloaded(msgId);
		String myUserName = MDSSystem.getInstance().queryNumberByUID(GotaCallManager.getInstance().GetUserInfo().getId()).getName();
		String fileName = PubFunction.getFileName(filename);
		Log.d("--mdshttp","--MessageLayout--startDownFile--myUserName:"+myUserName+"--fileName:"+fileName+"--url:"+url+"--fileId:"+fileId+"--msgId:"+msgId);
		HttpDownloadUtil.getInstance().download(msgId,url,fileId,fileName,"/sdcard/MDS/", view,false,mMessageItem.mNumber);
	}

	/**
	 * Opens an external viewer only when mBody names an existing regular file; a failure to start
	 * the activity is logged and otherwise ignored.
	 */
	private void startPreviewImage() {
		File image = new File(mMessageItem.mBody);
		if (image.exists() && image.isFile()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(image), "image/*");
			try {
				getContext().startActivity(intent);
			} catch (Exception e) {
				Log.d(TAG, "Failed to open image in photo. " + e.getMessage());
			}
		} 	
	}
	
	/**
	 * Besides answering, an existing file sets mEndSuffix and opens the save-name dialog as a side
	 * effect, e.g. "clip.mp4" gives the name "clip" and suffix ".mp4". The dot index is taken from
	 * fileName but applied to mBody, and every caller passes mBody, so the two agree.
	 */
	private boolean checkFileExsist(String fileName) {
		boolean exsist = false;
		String realPath = "/sdcard/MDS/"+fileName;
		File file = new File(realPath);
		if(file.exists()){
			String name = mMessageItem.mBody.substring(0, fileName.lastIndexOf("."));
			mEndSuffix = mMessageItem.mBody.substring(fileName.lastIndexOf("."));
			createDialogSaveFile(realPath,name);
			exsist = true;
		}
		return exsist;
	}
	
	/**
	 * The cover button receives into mBody unchanged; the confirm button uses the edited name plus
	 * mEndSuffix. Both go through startDownFile rather than the HTTP downloader.
	 */
	private void createDialogSaveFile(final String path,String name) {		

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);			
		builder.setTitle(R.string.choose_save_name);
		mEditName = new EditText(mContext);					
		String newName = getDefaultPaht(name);
		builder.setView(mEditName);
		mEditName.setText(newName);		
		
		builder.setNegativeButton(R.string.choose_save_cover, new DialogInterface.OnClickListener() {				
						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownFile(mMessageItem.mSerice,mMessageItem.mBody,mMessageItem.mID);					
			}
		});
		
		builder.setPositiveButton(R.string.choose_save_confirm, new DialogInterface.OnClickListener() {				
						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = mEditName.getText().toString()+mEndSuffix;
				startDownFile(mMessageItem.mSerice,name,mMessageItem.mID);					
			}
		});

		builder.create().show();	
	}

	private String getDefaultPaht(String name) {
		
		name = serializePath(name);
		return name;
	}

	/**
	 * Tries suffixes "(1)" to "(999)" and keeps the first one with no file in /sdcard/MDS/. For
	 * example, with clip(1).mp4 present and clip(2).mp4 absent, "clip" becomes "clip(2)"; if all
	 * 999 exist, the name is returned unchanged.
	 */
	private String serializePath(String name) {
		
		for (int i = 1; i < 1000; i++) {
			String end = "("+i+")";
			String filePath = "/sdcard/MDS/"+name+end+mEndSuffix;			
			File file = new File(filePath);
			if (!file.exists()) {
				name = name+end;
				break;
			} 			
		}
		return name;
	}

	/**
	 * Opening is delegated to FileHelper.openFile; the parent directory is computed only for the
	 * log.
	 */
	private void startOpenFile() {
		String filePath = mMessageItem.mBody;
		File file = new File(filePath);
		String path = file.getParentFile().getAbsolutePath();
		Log.d("path", "path"+path+"--filePath:"+filePath);
		Log.d(TAG,"--startOpenFile--filePath:"+filePath);
		FileHelper.openFile(filePath,getContext());
	}
	
	// receives the file from the file server through the valvotor transfer
	private void startDownFile(String fileName, String saveFilePath,int msgId) {
		removeItemCache();
		MessageHelp.updateFileMessageDownloaded(msgId);		

		// Both callers pass mSerice as the first argument, so the fileName parameter carries the
		// service value, and saveFilePath carries either mBody or the edited name.
		String myUserName = MDSSystem.getInstance().queryNumberByUID(GotaCallManager.getInstance().GetUserInfo().getId()).getName();
		valvotorManager.getInstance();
		RecvFileInfo mFileRecv = new RecvFileInfo("fileserver","fileserver",fileName ,saveFilePath,myUserName,"chat", String.valueOf(msgId) ,null);
		Log.d("devlog", " xxxx "+fileName+" saveFilePath "+saveFilePath);
		MDSSystem.getInstance().recvFile(mFileRecv,msgId);
	}

	/**
	 * Does nothing when no mAction is set, so download paths still run on a row without an action
	 * handler.
	 */
	private void removeItemCache() {
		if (mAction != null) {
			mAction.removeCache(mId);
		}
	}

	/**
	 * The confirm button acts only when mAction is set: it marks the failed message through
	 * MessageHelp, then reports ACTION_RESEND with the body and type extras; the cancel button
	 * just closes the dialog.
	 */
	private void createDialogToResend() {
		
		new AlertDialog.Builder(mContext).setTitle(R.string.sms_resend)
				.setPositiveButton(R.string.sms_confirm,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mAction != null) {
									MessageHelp.updateSendFailedMessage(mContext, mId);
									Intent intent = new Intent();
									intent.putExtra("body", mMessageItem.mBody);
									intent.putExtra("type", mMessageItem.mBodyType);
									mAction.onClick(ACTION_RESEND,intent);
								}
							}
						}).setNegativeButton(R.string.sms_cancel,new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,int which) {
							}
						}).create().show();
	}

	/**
	 * Public wrapper so code holding this row can look up views inside its current body.
	 */
	public View findViewByIdAtItem(int resId) {
		return findViewById(resId);
	}
}
