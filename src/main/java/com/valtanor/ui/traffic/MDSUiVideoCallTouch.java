/*
 * A RelativeLayout that holds the touch controls of a video call screen and keeps them in step
 * with the call status it is told about. As a call status listener, it receives
 * onActivedCallState, reads the status's touch info, and applies each button's visibility, click
 * listener and image through setButtonInfo. One shared click listener switches on the view id. It
 * then either calls MDSVideoCallUtils or sends a message to the handler of the hosting
 * MDSVideoTrafficActivity. Mic and speaker state live in two flags that are seeded from the
 * current call's audio type and flipped by clicks. Recording state lives in mIsRecordStart, which
 * only startAndStopRecord and resetRecordImageButton change.
 */
package com.valtanor.ui.traffic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtanor.R;
import com.valtanor.common.DeviceInfo;
import com.valtanor.common.PubFunction;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.common.AnimationButton;
import com.valtanor.ui.common.CheckImageButton;

import org.linphone.AudioModule;

public class MDSUiVideoCallTouch extends RelativeLayout implements MDSVideoCallStatusManager.IMDSVideoCallStatusListener {
	private static final String TAG = "MDSUiVideoCallTouch";

	LinearLayout mVideoCallTouchLayout = null;

	ImageButton mScreenshotImageButton = null;
	ImageButton mSwitchCameraImageButton = null;
	CheckImageButton mMicButton = null;
	Button mEndCallButton = null;

	LinearLayout mIncommingTouchLayout = null;
	Button mAcceptButton = null;
	Button mRejectButton = null;
	ImageButton mVideoControlButton = null;
	ImageButton mVideoDetialsButton = null;

	AnimationButton mVoiceButton = null;
	private Context mContext = null;

	private MDSVideoCallStatus.MDSButtonInfo mEndButtonInfo = null;

	MDSVideoTrafficActivity activity;

	/**
	 * 1024 * 1024 * 500 is 524,288,000 bytes. Since long arithmetic starts from a long literal
	 * only after the first product, the int product still fits: 1,048,576 × 500 is below
	 * Integer.MAX_VALUE.
	 */
	private static final long SPACE_THRESHHOLD = 1024 * 1024 * 500; // 500M
	private static final int INTERVAL = 5000; // 5S
	/**
	 * Posts the space-check runnable. The runnable and onDeactivedCallState check it for null
	 * before they use it.
	 */
	private Handler spaceTicker;

	/**
	 * True while a recording started by startAndStopRecord is running. The end button reads it to
	 * decide whether to stop the recording first.
	 */
	boolean mIsRecordStart = false;
	private CheckImageButton mRecordImageButton = null;
	/**
	 * Periodic check while recording. If the flag is set and space is above the threshold, it
	 * reschedules itself INTERVAL ms later, sets the record image by call type, and calls
	 * startAndStopRecord. With the flag set, that call stops the recording. If space is short, it
	 * only shows a message and does not reschedule. Once the flag is clear, it removes itself from
	 * the handler.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (mIsRecordStart) {
				if (mRecordImageButton != null) {
					String root = Environment.getExternalStorageDirectory().toString();
					if (canStartRecording(root)) {
						spaceTicker.postDelayed(this, INTERVAL);
						// Video call type 205 picks the sound-only record image; any other type
						// picks the normal one.
						if(MDSSystem.getInstance().getVideoCallType() != 205){
							mRecordImageButton.setImageResource(R.drawable.record);
						}else{
							mRecordImageButton.setImageResource(R.drawable.record_sound);
						}
						startAndStopRecord();
					} else {
						MDSVideoCallUtils.showMessage(R.string.insufficient_space);
					}
				}
			}else{
				spaceTicker.removeCallbacks(this);
			}
		}
	};

	public MDSUiVideoCallTouch(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and stores mContext. The click handler and
	 * setButtonInfo cast mContext to an activity, and onFinishInflate looks up the child views
	 * this inflation creates.
	 */
	public MDSUiVideoCallTouch(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		mContext = context;
		inflater.inflate(R.layout.mds_video_call_touch, this, true);
	}

	public MDSUiVideoCallTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Toggles recording. If a recording is running, it stops it, clears the flag and shows the
	 * saved notice. Otherwise it needs a current call. The file is named after the call's name,
	 * falling back to its number, and recording starts only when canStartRecording approves. If
	 * there is no current call, nothing happens.
	 */
	private void startAndStopRecord() {
		Log.d(TAG, "startAndStopRecord: mIsRecordStart== " + mIsRecordStart);

		if (mIsRecordStart) {
			MDSVideoCallUtils.stopRecordVideo();
			mIsRecordStart = false;
			MDSVideoCallUtils.showMessage(R.string.record_notify_save);
		} else {
			MDSVideoCall mdsVideoCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
			if (mdsVideoCall != null) {
				String name = null;
				if (mdsVideoCall.getName() != null) {
					name = mdsVideoCall.getName();
				} else {
					name = mdsVideoCall.getNumber();
				}
				String mp4FilePath = MDSVideoCallUtils.getSaveFilePath(name, ".MP4", PubFunction.MDSFileType.MP4);
				boolean isEnough = canStartRecording(mp4FilePath);
				if (isEnough) {
					MDSVideoCallUtils.startRecordVideo(mp4FilePath);
					mIsRecordStart = true;
					MDSVideoCallUtils.showMessage(R.string.record_start);
				} else {
					MDSVideoCallUtils.showMessage(R.string.insufficient_space);
					// On failure, puts the record button back into its checked look so it does not
					// show a stop image for a recording that never began.
					resetRecordImageButton();
				}
			}
		}
	}

	/**
	 * Restores the record button to its checked status and clears the recording flag. It
	 * dereferences mRecordImageButton, so it must run after onFinishInflate.
	 */
	public void resetRecordImageButton() {

		mRecordImageButton.setStatus(true);
		mIsRecordStart = false;
	}

	/**
	 * Returns true only when the available space is strictly greater than SPACE_THRESHHOLD. For
	 * example, exactly 524,288,000 bytes returns false, and one byte more returns true.
	 */
	private boolean canStartRecording(String filePath) {
		long spaceAvailabe = PubFunction.getAvalibleSpace();
		Log.d("TEST", "spaceAvailabe " + spaceAvailabe);
		if (spaceAvailabe > SPACE_THRESHHOLD) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		// The record button is fetched first and made non-clickable. It becomes clickable only
		// when setButtonInfo attaches the listener for a visible record button.
		mRecordImageButton = (CheckImageButton) findViewById(R.id.video_touchui_record);

		mRecordImageButton.setUnCheckabelRes(R.drawable.record_stop);
		mRecordImageButton.setCheckabelRes(R.drawable.record);

		mRecordImageButton.setClickable(false);
		mRecordImageButton.setImageResource(R.drawable.record);

		mScreenshotImageButton = (ImageButton) findViewById(R.id.video_touchui_screenshot);
		mSwitchCameraImageButton = (ImageButton) findViewById(R.id.video_touchui_switchcamera);
		mMicButton = (CheckImageButton) findViewById(R.id.video_mic_switch);
		// CheckImageButton holds two images. For the mic, the unchecked one is sound_off and the
		// checked one is sound_on.
		mMicButton.setUnCheckabelRes(R.drawable.sound_off);
		mMicButton.setCheckabelRes(R.drawable.sound_on);
		mEndCallButton = (Button) findViewById(R.id.video_touchui_endbutton);
		mVideoControlButton = (ImageButton) findViewById(R.id.video_touchui_control);
		mVideoDetialsButton = (ImageButton) findViewById(R.id.video_touchui_details);

		mIncommingTouchLayout = (LinearLayout) findViewById(R.id.incomming_touch_ui_layout);
		mAcceptButton = (Button) findViewById(R.id.incomming_touchui_accept);
		mRejectButton = (Button) findViewById(R.id.incomming_touchui_reject);

		mVoiceButton = (AnimationButton) findViewById(R.id.video_voice_switch);

		if (DeviceInfo.isE700Devices()) {
			Log.d("MDSUiVideoCallTouch", "--MDSUiVideoCallTouch--isE700device--onclickable");
		}
	}

	@Override
	public void onActivedCallState(MDSVideoCallStatus callState) {
		if (MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()) {
			setMicAndVoiceStatus();
			ipcneedshow(mNeedShowIpc);
		}

		if (callState != null) {
			Log.d("--dbg--", "MDSUiVideoCallTouch MDSUiVideoCallTouch =" + callState.getClass().getName());
			log("callState ==" + callState);

			MDSVideoCallStatus.MDSVideoCallTouchInfo info = callState.getTouchUiInfo();
			// A null status leaves every button as it was. A non-null status may still carry null
			// touch info, which enableTouchUiByCallStatus also ignores.
			enableTouchUiByCallStatus(info);
		} else {
			log("callState == null");
		}
	}

	/**
	 * Mirror the current mic and speaker state. They start as open, are reset by
	 * setMicAndVoiceStatus, and are flipped by the mic and voice clicks.
	 */
	private boolean micOpenStatus = true;
	private boolean loudspeakerOpenStatus = true;

	/**
	 * Maps the current call's audio type onto the two flags: 0 opens both, 1 opens only the mic, 2
	 * opens only the speaker. Other values keep the previous flags. It dereferences the current
	 * call without a null check.
	 */
	private void setMicAndVoiceStatus() {
		MDSVideoCall videoCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
		int audiotype = videoCall.mGotaCall.mediaType.audio_type;
		switch (audiotype) {
		case 0:
			micOpenStatus = true;
			loudspeakerOpenStatus = true;
			break;
		case 1:
			micOpenStatus = true;
			loudspeakerOpenStatus = false;
			break;
		case 2:
			micOpenStatus = false;
			loudspeakerOpenStatus = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Click times for debouncing. Screenshot and camera switch both read and write
	 * mLastClickCameraTime, so either click within 1200 ms of the other is ignored.
	 * mLastClickScreenShotTime is not read here.
	 */
	private long mLastClickCameraTime = 0;
	private long mLastClickScreenShotTime = 0;
	/**
	 * Shared by every button. It looks up the current call on each click and dispatches on the
	 * clicked view's id.
	 */
	public OnClickListener mOnButtonClickListener = new OnClickListener() {

		@SuppressLint("LongLogTag")
		@Override
		public void onClick(View v) {
			int id = v.getId();

			log("onClick id=" + id + " for  video_touchui_control");
			MDSVideoCall mMDSVideoCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();

			switch (id) {
			case R.id.video_touchui_screenshot:

				// screenshot
				log("R.id.video_touchui_screenshot");
				long curTime = System.currentTimeMillis();
				// Worked example: a click at 10,000 ms after one at 9,000 ms gives a gap of 1,000
				// < 1,200, so the click is dropped and the stored time is kept. The first click
				// always passes because the stored time is 0.
				if (mLastClickCameraTime != 0 && (curTime - mLastClickCameraTime) < 1200) {
					break;
				}
				mLastClickCameraTime = curTime;
				String imgFileName = null;
				long callID = mMDSVideoCall.getCallID();
				String name = null;
				if (mMDSVideoCall.getName() != null) {
					name = mMDSVideoCall.getName();
				} else {
					name = mMDSVideoCall.getNumber();
				}
				boolean isRemote = false;
				int AudioCallType = mMDSVideoCall.getVideoCallType();
				// Passes false as the default, so call types outside 1–4 are treated as local.
				isRemote = isRemoteVideoCall(isRemote, AudioCallType);
				imgFileName = MDSVideoCallUtils.getSaveFilePath(name, ".jpg", PubFunction.MDSFileType.JPEG);
				if (imgFileName == null) {
					MDSVideoCallUtils.showMessage(R.string.video_camera_fail);
				} else {
					// Below API level 21 the plain screenshot path is used. From 21 on, the
					// call-type-aware variant gets the remote flag.
					if (android.os.Build.VERSION.SDK_INT < 21) {
						MDSVideoCallUtils.screenShot(imgFileName);
					} else {
						MDSVideoCallUtils.screenShotForHardCode(imgFileName, isRemote);
					}
				}

				break;

			case R.id.video_mic_switch: {
				log("R.id.video_mic_switch");
				// Mic toggling is ignored unless the audio module is open and the separate audio
				// path flag is clear.
				if (AudioModule.sOpen) { // audio is using
					if(MDSVideoCallStatusConnecting.isGotaAudioRunning){
						break;
					}
					// Sends the inverse of the current flag, then flips it. For example, with the
					// mic open (true), it turns the mic off, reports false to the peer, shows
					// sound_off, and stores false.
					MDSVideoCallUtils.turnOnAndOffMic(mMDSVideoCall, !micOpenStatus);
					MDSVideoCallUtils.sendMicOpenMessage(mMDSVideoCall.getNumber(), mMDSVideoCall.getCallAttr(), mMDSVideoCall.getName(), mMDSVideoCall.getUserType(),
							!micOpenStatus);

					if (micOpenStatus) {
						((CheckImageButton) v).setImageResource(R.drawable.sound_off);
					} else {
						((CheckImageButton) v).setImageResource(R.drawable.sound_on);
					}
					micOpenStatus = !micOpenStatus;
				}
				break;
			}
			case R.id.video_touchui_switchcamera:

				log("R.id.video_touchui_switchcamera");
				long dateTakePicture = System.currentTimeMillis();
				if (mLastClickCameraTime != 0 && (dateTakePicture - mLastClickCameraTime) < 1200) {
					break;
				}
				mLastClickCameraTime = dateTakePicture;
				MDSVideoCallUtils.SwitchCamera(mMDSVideoCall.getCallID());
				break;
			case R.id.video_touchui_record:

				log("R.id.video_touchui_record");
				startAndStopRecord();
				break;

			case R.id.video_touchui_endbutton:

				log("R.id.video_touchui_endbutton: mIsRecordStart=" + mIsRecordStart);
				// The recording is stopped before the call ends, so its file is saved while the
				// call still exists.
				if (mIsRecordStart) {// when click end button, if recording is ongoing, stop
										// recording and save the file to sdcard
					startAndStopRecord();
				}
				MDSVideoCallUtils.endVideoCall(mMDSVideoCall);
				
				break;
			case R.id.video_touchui_control:				
				log("R.id.video_touchui_control");
				
				if (mContext == null) {
					Log.d(TAG, "mContext ==null");
				} else {
					MDSVideoTrafficActivity activity = (MDSVideoTrafficActivity) mContext;
					// Asks the activity's handler to handle message 501; no argument is passed.
					activity.getActivityTrafficWindowHandler().sendEmptyMessage(501);
				}
				break;

			case R.id.video_touchui_details:

				log("R.id.video_touchui_details");
				if (mContext == null) {
					Log.d(TAG, "mContext ==null");
				} else {
					// Alternates on each click: message 502 when the card flag was false, 503 when
					// it was true. The flag changes only here, so it can drift from the real card
					// state if the activity changes the card by other means.
					if (!detailCardShown) {
						detailCardShown = true;
						MDSVideoTrafficActivity activity = (MDSVideoTrafficActivity) mContext;
						activity.getActivityTrafficWindowHandler().sendEmptyMessage(502);
					} else {
						detailCardShown = false;
						MDSVideoTrafficActivity activity = (MDSVideoTrafficActivity) mContext;
						activity.getActivityTrafficWindowHandler().sendEmptyMessage(503);
					}
				}
				break;
			case R.id.incomming_touchui_accept:

				log("incomming_touchui_accept");
				MDSVideoCallUtils.AcceptVideoCall(mMDSVideoCall);
				break;
			case R.id.incomming_touchui_reject:

				log("incomming_touchui_reject");
				MDSVideoCallUtils.rejectVideoCall(mMDSVideoCall);
				break;
			case R.id.video_voice_switch: {

				if (AudioModule.sOpen) {
					if(MDSVideoCallStatusConnecting.isGotaAudioRunning){
						break;
					}
					Log.d(TAG, "R.id.video_voice_switch");

					// With the speaker open, it turns output off and shows voice_sound_on;
					// otherwise it turns output on and shows the animation image. Then it flips
					// the flag.
					if (loudspeakerOpenStatus) {
						MDSVideoCallUtils.turnOffOutputVoice();

						((AnimationButton) v).setImageResource(R.drawable.voice_sound_on);
					} else {
						MDSVideoCallUtils.turnOnOutputVoice();

						((AnimationButton) v).setImageResource(R.drawable.sound_animation1);
					}
					loudspeakerOpenStatus = !loudspeakerOpenStatus;
				}
				break;
			}

			default:
				break;
			}
		}

		// Types 1 and 4 return false and types 2 and 3 return true. Any other type returns the
		// value passed in unchanged.
		private boolean isRemoteVideoCall(boolean isRemote, int AudioCallType) {
			if (AudioCallType == 1 || AudioCallType == 4) {
				isRemote = false;
			} else if (AudioCallType == 2
					|| AudioCallType == 3) {
				isRemote = true;
			}
			return isRemote;
		}
	};

	/**
	 * Applies the status's touch info to every button in a fixed order. The video control
	 * visibility in the info is first overwritten with mNeedShowIpc, so the ipcneedshow setting
	 * wins over the status. This writes into the caller's info object.
	 */
	private void enableTouchUiByCallStatus(MDSVideoCallStatus.MDSVideoCallTouchInfo touchUiInfo) {
		log("enableTouchUiByCallStatus");
		if (touchUiInfo != null) {
			touchUiInfo.mVideoControlButtonInfo.mIsVisible = mNeedShowIpc;
			setButtonInfo(mRecordImageButton, touchUiInfo.mRecordButtonInfo);
			setButtonInfo(mScreenshotImageButton, touchUiInfo.mScreenshotButtonInfo);
			setButtonInfo(mSwitchCameraImageButton, touchUiInfo.mSwitchCameraButtonInfo);
			setButtonInfo(mEndCallButton, touchUiInfo.mEndButtonInfo);
			setButtonInfo(mAcceptButton, touchUiInfo.mAcceptButtonInfo);
			setButtonInfo(mRejectButton, touchUiInfo.mRejectButtonInfo);
			setButtonInfo(mMicButton, touchUiInfo.mMicButtonInfo);
			setButtonInfo(mVoiceButton, touchUiInfo.mVoiceButtonInfo);
			log("video_touchui set mVideoControlButton info");
			setButtonInfo(mVideoControlButton, touchUiInfo.mVideoControlButtonInfo);
			setButtonInfo(mVideoDetialsButton, touchUiInfo.mVideoDetailsButtonInfo);
		} else {
			log("touchUiInfo is null and TouchUi status same as before");
		}
	}

	/**
	 * Visible info attaches the shared listener and shows the view; null or invisible info
	 * detaches the listener and hides the view. Each button id then gets extra handling.
	 */
	private void setButtonInfo(final View v, MDSVideoCallStatus.MDSButtonInfo buttonInfo) {
		if (buttonInfo != null && buttonInfo.mIsVisible) {
			v.setOnClickListener(mOnButtonClickListener);
			log("(buttonInfo != null)&&( buttonInfo.mIsVisible)");
			v.setVisibility(View.VISIBLE);
			// When the audio call type is 204 and the video call type is 205, screenshot, camera
			// switch and voice are hidden even though the info marks them visible. They keep their
			// click listener.
			if (MDSSystem.getInstance().getAudioCallType() == 204
					&& MDSSystem.getInstance().getVideoCallType() == 205) {
				if (v.getId() == R.id.video_touchui_screenshot || v.getId() == R.id.video_touchui_switchcamera
						|| v.getId() == R.id.video_voice_switch) {
					v.setVisibility(View.GONE);
				}
			}

			// Mic and voice images are reset from the current call's audio type only while the
			// audio module is open; otherwise they keep their last image.
			if (v.getId() == R.id.video_mic_switch) {
				if (AudioModule.sOpen) {
					
					Log.d(TAG, "R.id.video_mic_switch");
					mMicButton.setEnabled(true);
					 setMicButonByAudioType();
				}
			} else if (v.getId() == R.id.video_voice_switch) {
				if (AudioModule.sOpen) {
					Log.d(TAG, "R.id.video_voice_switch");
					setVoiceButtonByAudioType();
				}
			} else if (v.getId() == R.id.video_touchui_switchcamera) {
				MDSVideoCall vCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
				if (vCall != null) {
					int type = vCall.getVideoCallType();
					// Camera switching is enabled only for video call types 1 and 4, and not on
					// models with the checked prefix. All other types show the disabled image.
					if (type == 1 || type == 4) {
						if (android.os.Build.MODEL.startsWith("GH700C")) {
								Log.d(getClass().getName(), " GH700C 720p");
								mSwitchCameraImageButton.setImageResource(R.drawable.switchcamera_dis);
								mSwitchCameraImageButton.setEnabled(false);
						} else {
							mSwitchCameraImageButton.setImageResource(R.drawable.switchcamera);
							mSwitchCameraImageButton.setEnabled(true);
						}

					} else {
						mSwitchCameraImageButton.setImageResource(R.drawable.switchcamera_dis);
						mSwitchCameraImageButton.setEnabled(false);
					}
				}

			} else if (v.getId() == R.id.incomming_touchui_accept || v.getId() == R.id.incomming_touchui_reject) {
				// when buttonInfo != null)&&( buttonInfo.mIsVisible), incommingTouchUi will be enable
				mIncommingTouchLayout.setVisibility(View.VISIBLE);
			}
		} else {
			v.setOnClickListener(null);
			// The hiding branch posts its view changes to the UI thread through the hosting
			// activity. This requires mContext to be an Activity.
			Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					v.setVisibility(View.INVISIBLE);
					if (v.getId() == R.id.incomming_touchui_accept || v.getId() == R.id.incomming_touchui_reject) {
						// when buttonInfo == null.(buttonInfo != null)&&( buttonInfo.mIsVisible)==false, incommingTouchUi will
						// be disable
						mIncommingTouchLayout.setVisibility(View.GONE);
					} else if (v.getId() == R.id.video_touchui_switchcamera) {
						MDSVideoCall vCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
						if (vCall != null) {
							int type = vCall.getVideoCallType();
							if (type == 1 || type == 4) {
								if (android.os.Build.MODEL.startsWith("e700")) {
										Log.d(getClass().getName(), " e700 720p  1");
										mSwitchCameraImageButton.setImageResource(R.drawable.switchcamera_dis);
										mSwitchCameraImageButton.setEnabled(false);
								} else {
									mSwitchCameraImageButton.setImageResource(R.drawable.switchcamera);
									mSwitchCameraImageButton.setEnabled(true);
								}

							} else {
								mSwitchCameraImageButton.setImageResource(R.drawable.switchcamera_dis);
								mSwitchCameraImageButton.setEnabled(false);
							}
						}

					}
				}
			});

		}
	}

	/**
	 * Audio types 0 and 1 turn the mic on with the sound_on image, and type 2 turns it off with
	 * sound_off. Other types change nothing. Unlike setMicAndVoiceStatus, this also drives the mic
	 * itself.
	 */
	private void setMicButonByAudioType() {
		MDSVideoCall call = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
		int audiotype = call.mGotaCall.mediaType.audio_type;
		Log.d(TAG, " audiotype2 " + audiotype);
		switch (audiotype) {
		case 0:
			MDSVideoCallUtils.turnOnAndOffMic(call, true);
			mMicButton.setImageResource(R.drawable.sound_on);
			break;
		case 1:
			MDSVideoCallUtils.turnOnAndOffMic(call, true);
			mMicButton.setImageResource(R.drawable.sound_on);
			break;
		case 2:
			MDSVideoCallUtils.turnOnAndOffMic(call, false);
			mMicButton.setImageResource(R.drawable.sound_off);
			break;
		default:
			break;
		}
	}

	/**
	 * Audio types 0 and 2 turn output on with the animation image, and type 1 turns it off. This
	 * matches the loudspeaker flag mapping in setMicAndVoiceStatus.
	 */
	private void setVoiceButtonByAudioType() {
		MDSVideoCall call = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();

		int audiotype = call.mGotaCall.mediaType.audio_type;

		switch (audiotype) {
		case 0:
			MDSVideoCallUtils.turnOnOutputVoice();
			mVoiceButton.setImageResource(R.drawable.sound_animation1);
			break;
		case 1:
			MDSVideoCallUtils.turnOffOutputVoice();
			mVoiceButton.setImageResource(R.drawable.voice_sound_on);
			break;
		case 2:
			MDSVideoCallUtils.turnOnOutputVoice();
			mVoiceButton.setImageResource(R.drawable.sound_animation1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDeactivedCallState(MDSVideoCallStatus callState, boolean isMoveNextCallStatus) {
		// Only when leaving while the connecting-active status is current does it cancel a pending
		// space check. It does not stop a running recording.
		if (MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()) {
			if (spaceTicker != null) {
				spaceTicker.removeCallbacks(runnable);
			}

		}
	}

	private void log(String log) {
		Log.d(getClass().getName(), "------ " + log + "------");
	}

	private boolean detailCardShown = false;

	private boolean mNeedShowIpc = false;

	/**
	 * Always stores the flag, but updates the video control button only in the connecting-active
	 * status. In other statuses the stored flag takes effect at the next
	 * enableTouchUiByCallStatus.
	 */
	public void ipcneedshow(boolean isIpcneed) {
		mNeedShowIpc = isIpcneed;
		Log.d("MDSUiVideoCallTouch", "ipcneedshow  isConnectingActiveStatus = "
				+ MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus());
		if (MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()) {

			if (mNeedShowIpc) {
				mVideoControlButton.setVisibility(View.VISIBLE);
				mVideoControlButton.setOnClickListener(mOnButtonClickListener);
			} else {
				mVideoControlButton.setVisibility(View.GONE);
				mVideoControlButton.setOnClickListener(null);
			}

		}

	}
}
