/*
 * Builds and handles the in-call option menu for an active video call. getCurMenuStrings rebuilds
 * mCurMenuList from the call state and the local mic and speaker flags, then resolves the labels.
 * menuOnclicker maps a shown position back to a string ID through MenuAllTitle and runs that
 * action, updating the flags, the recording state or taking a screenshot. The setMicStatus methods
 * seed the flags for a new call. getCurMenuStrings must run before menuOnclicker so that positions
 * refer to the list the user saw, and mContext must be an MDSVideoTrafficActivity for the camera
 * and record actions.
 */
package com.valtanor.gh650.videotraffic;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.traffic.MDSVideoCall;
import com.valtanor.ui.traffic.MDSVideoCallStatusManager;
import com.valtanor.ui.traffic.MDSVideoCallUtils;
import com.valtanor.ui.traffic.MDSVideoTrafficActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.linphone.AudioModule;

public class MDSTrafficMenu {
	private Context mContext = null;
	/**
	 * String resource IDs in display order, cleared and refilled by each getCurrentMenu call.
	 */
	private LinkedList<Integer> mCurMenuList = null;
	/**
	 * True while a recording runs; set by startAndStopRecord and setVideoFlag.
	 */
	private boolean mIsStart = false;

	/**
	 * Call ID the current recording started on; stopping requires the same ID.
	 */
	long mRecordCallID = 0;

	/**
	 * When the mic flag is true the close-mic entry is shown. When the speaker flag is true
	 * open_sound is shown, and choosing it turns on the headset and clears the flag.
	 */
	private boolean micOpenStatusFor650 = true;
	private boolean loudspeakerOpenStatusFor650 = true;
	/**
	 * True after any setMicStatusInit method, false after setMicStatusBack.
	 */
	private boolean isMicStatusInit = false;

	public boolean isMicStatusInit() {
		return isMicStatusInit;
	}

	/**
	 * Path of the current or last recording, read by getRecordingPath.
	 */
	private String mPath = null;

	protected void log(String message) {

		Log.d(this.getClass().getName(), "------ " + message + " ------");
	}

	public MDSTrafficMenu(Context context) {
		mContext = context;
		mCurMenuList = new LinkedList<Integer>();
	}

	/**
	 * With no active connecting call the list stays empty, so getCurMenuStrings returns a
	 * zero-length array. Example: with sOpen true, call type 1, mic open and the speaker flag
	 * true, the list is close_mic, open_sound, switch_camera, camera, end_call; the same state
	 * with type 2 drops switch_camera.
	 */
	public void getCurrentMenu() {
		log("getCurrentMenu");
		log("mic sound " + micOpenStatusFor650 + " "
				+ loudspeakerOpenStatusFor650);
		mCurMenuList.clear();
		if (MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()) {
			MDSVideoCall mMDSVideoCall = MDSVideoCallStatusManager
					.getInstance().GetCurrentMDSVideoCall();
			int videoCallType = mMDSVideoCall.getVideoCallType();
			{
				if (AudioModule.sOpen) {
					if (micOpenStatusFor650) {
						mCurMenuList.add(R.string.option_menu_close_mic);
					} else {
						mCurMenuList.add(R.string.option_menu_open_mic);
					}

					if (!loudspeakerOpenStatusFor650) {
						mCurMenuList.add(R.string.option_menu_close_sound);
					} else {
						mCurMenuList.add(R.string.option_menu_open_sound);
					}
				}

				// only call types 1 and 4 can switch the camera
				if (videoCallType == 1 || videoCallType == 4) {
					mCurMenuList.add(R.string.option_menu_switch_camera);
				}
				mCurMenuList.add(R.string.option_menu_camera);
				mCurMenuList.add(R.string.option_menu_end_call);
			}
		}
	}

	public String[] getCurMenuStrings() {
		getCurrentMenu();
		String[] menuShowList = new String[mCurMenuList.size()];
		for (int i = 0; i < mCurMenuList.size(); i++) {
			menuShowList[i] = mContext.getString(mCurMenuList.get(i));
			log("getCurMenuStrings: " + i + " " + menuShowList[i]);
		}
		return menuShowList;
	}

	/**
	 * Master table whose index findPosInAllMenuTable returns; menuOnclicker switches on the ID
	 * stored at that index.
	 */
	int[] MenuAllTitle = { R.string.option_menu_open_mic,
			R.string.option_menu_close_mic, R.string.option_menu_open_sound,
			R.string.option_menu_close_sound, R.string.option_menu_input_on,
			R.string.option_menu_input_off, R.string.option_menu_output_on,
			R.string.option_menu_output_off, R.string.option_menu_record,
			R.string.option_menu_record_off, R.string.option_menu_camera,R.string.option_menu_switch_camera,
			R.string.option_menu_end_call };

	/**
	 * Matches by resolved label text rather than by ID, so when two entries share the same text
	 * the lower index wins. Returns -1 when pos is past the current list or the label is not in
	 * the table.
	 */
	private int findPosInAllMenuTable(int pos) {
		if (pos < mCurMenuList.size()) {
			int id = mCurMenuList.get(pos);
			String curItemTitle = mContext.getResources().getString(id);

			for (int i = 0; i < MenuAllTitle.length; i++) {
				if (curItemTitle.equals(mContext.getResources().getString(
						MenuAllTitle[i]))) {
					return i;
				}
			}
			{
				log("call menu error case : no find item in menu table");
				return -1;
			}
		} else {
			log("call menu error case : no find in show menu");
			return -1;
		}
	}

	public void menuOnclicker(int showPos) {
		int pos = findPosInAllMenuTable(showPos);
		// A -1 lookup falls through silently with no action.
		if (pos != -1) {
			MDSVideoCall mMDSVideoCall = MDSVideoCallStatusManager
					.getInstance().GetCurrentMDSVideoCall();

			int id = MenuAllTitle[pos];
			log("menuOnclicker is " + mContext.getResources().getString(id));

			switch (id) {
			case R.string.option_menu_end_call:
				MDSVideoCallUtils.endVideoCall(mMDSVideoCall);
				break;
			case R.string.option_menu_input_on:
			case R.string.option_menu_output_on:
			case R.string.option_menu_input_off:
			case R.string.option_menu_output_off:
				// Voice toggling happens only when the application reports that voice traffic is
				// allowed.
				if (MDSApplication.getInstance().getCanVoiceTraffic())
				{
					log("MDSApplication.getInstance().getCanVoiceTraffic() ");
					MDSVideoCallUtils.turnOnAndOffVoice(mMDSVideoCall);
				}
				break;
			case R.string.option_menu_open_sound:
				log("open Headset");
				MDSVideoCallUtils.turnOnHeadset();
				loudspeakerOpenStatusFor650 = false;
				break;
			case R.string.option_menu_close_sound:
				log("open Speaker");
				MDSVideoCallUtils.turnOnSpeaker();
				loudspeakerOpenStatusFor650 = true;
				break;
			case R.string.option_menu_open_mic:
				log("open_mic");
				MDSVideoCallUtils.turnOnAndOffVoice(true);
				// The flag is updated after the local switch and before the notification, so the
				// next menu shows close_mic.
				micOpenStatusFor650 = true;
				// 发送打开麦操作通知到手台
				MDSVideoCallUtils.sendMicOpenMessage(mMDSVideoCall.getNumber(), mMDSVideoCall.getCallAttr(), mMDSVideoCall.getName(), mMDSVideoCall.getUserType(), true);
				break;
			case R.string.option_menu_close_mic:
				log("close_mic");
				MDSVideoCallUtils.turnOnAndOffVoice(false);
				micOpenStatusFor650 = false;
				// 发送关闭麦操作通知到手台
				MDSVideoCallUtils.sendMicOpenMessage(mMDSVideoCall.getNumber(), mMDSVideoCall.getCallAttr(), mMDSVideoCall.getName(), mMDSVideoCall.getUserType(), false);
				break;
			case R.string.option_menu_record:
			case R.string.option_menu_record_off:
				startAndStopRecord(mMDSVideoCall);
				break;
			case R.string.option_menu_camera:
				Log.d("--zjj--", "option_menu_camera");
				long callID = mMDSVideoCall.getCallID();
				boolean isRemote = false;
				int videoCallType = mMDSVideoCall.getVideoCallType();
				// Example: type 2 gives a name starting "R_", type 4 gives one starting "L_",
				// ending in the timestamp and .jpg.
				isRemote = isRemoteVideoCall(isRemote, videoCallType);
				final String path = getSaveFilePath(
						getScreenShotName(".jpg", isRemote),
						PubFunction.MDSFileType.JPEG);
				// With no save directory, nothing is captured and no message is shown.
				if (TextUtils.isEmpty(path)) {
					return;
				}
				Log.d("--zjj--", "path=" + path);
				MDSVideoCallUtils.screenShot(path);
				Log.d("--zjj--", "saveScreenshot path=" + path);
				MDSVideoCallUtils
						.showMessage(R.string.screenshot_saved_title);
				final MDSVideoTrafficActivity activity = (MDSVideoTrafficActivity) mContext;
				Runnable action = new Runnable() {
					@Override
					public void run() {
						MDSVideoCallUtils.saveScreenshot(path);
					}
				};
				// The save is posted 1000 ms after screenShot on the activity's handler, so it
				// runs on that handler's thread.
				activity.getActivityHandler().postDelayed(action, 1000);
				break;
			case R.string.option_menu_switch_camera:
				PreferenceManager.getDefaultSharedPreferences(mContext).getString("key_resolution", "1");
				MDSVideoCallUtils.SwitchCamera(mMDSVideoCall.getCallID());
				break;
			default:
				break;
			}
		}

	}

	// call types 1 and 4 are local, 2 and 3 are remote; other types keep the passed value
	private boolean isRemoteVideoCall(boolean isRemote, int videoCallType) {
		// Callers pass false, so any type other than 1 to 4 comes out as local.
		switch (videoCallType) {
		case 1:
		case 4:
			isRemote = false;
			break;
		case 2:
		case 3:
			isRemote = true;
			break;
		}
		return isRemote;
	}

	public void setVideoFlag(boolean flag) {
		this.mIsStart = flag;
	}

	/**
	 * Returns mPath only while a recording is flagged as running, otherwise null.
	 */
	public String getRecordingPath() {
		String path=null;
		if (mIsStart) {
			path=mPath;
		}else{
			path=null;
		}
		return path;
	}

	private void startAndStopRecord(MDSVideoCall mMDSVideoCall) {
		long callID = mMDSVideoCall.getCallID();
		String number = mMDSVideoCall.getNumber();
		final MDSVideoTrafficActivity activity = (MDSVideoTrafficActivity) mContext;
		// Starts only when the call ID is nonzero and nothing is recording. It stops only when the
		// recording belongs to this call. Example: a recording started on call 7 and clicked
		// during call 9 matches neither branch and only refreshes the icon.
		if (callID != 0 && !mIsStart) {
			mPath = getSaveFilePath(getRecordFileName(".MP4"),
					PubFunction.MDSFileType.MP4);
			Log.d("--yhl--", "path " + mPath);
			// An empty path returns before the icon update, leaving mIsStart false.
			if (TextUtils.isEmpty(mPath)) {
				return;
			}
			MDSVideoCallUtils.startRecordVideo(mPath);
			mRecordCallID = callID;
			mIsStart = true;
		} else if (mIsStart && mRecordCallID == callID) {
			MDSVideoCallUtils.stopRecordVideo();
			MDSVideoCallUtils.showMessage(R.string.record_notify_save);
			mIsStart = false;
			Log.d("--zjj--", "saveRecording path=" + mPath);
				// The Runnable saves the path captured here, 2000 ms later, even if a new
				// recording starts within that time.
				final String savePath = mPath;
				Runnable action = new Runnable() {
					@Override
					public void run() {
						MDSVideoCallUtils.saveRecording(savePath);
					}
				};
				activity.getActivityHandler().postDelayed(action, 2000);
				
			
		}

		// The recording icon follows mIsStart after either branch.
		activity.setRecordingIconVisiable(mIsStart);
	}

	/**
	 * Returns null when PubFunction gives no directory for the type, otherwise the absolute path
	 * of fileName inside it.
	 */
	private String getSaveFilePath(String fileName, PubFunction.MDSFileType type) {
		String filePath = null;
		String path = PubFunction.getSavedDir(type);
		if (TextUtils.isEmpty(path)) {
			return filePath;
		}
		File f = new File(path, fileName);
		filePath = f.getAbsolutePath();
		return filePath;
	}

	private String getScreenShotName(String type, boolean isRemote) {
		// The timestamp has one-second resolution, so two screenshots in the same second with the
		// same prefix get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		String name = sdf.format(date);
		if (isRemote) {
			name = "R_" + name;
		} else {
			name = "L_" + name;
		}
		name += type;
		return name;
	}

	/**
	 * Same timestamp as screenshots but with no L_ or R_ prefix.
	 */
	private String getRecordFileName(String type) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		String name = sdf.format(date);
		name += type;
		return name;
	}
	/**
	 * Restores mic open and speaker flag true and marks the status as not initialised.
	 */
	public void setMicStatusBack(){
		Log.d("--yhl--", "setMicStatusBack");
		micOpenStatusFor650=true;
		loudspeakerOpenStatusFor650=true;
		isMicStatusInit=false;
		
	}
	/**
	 * The three init variants set mic and speaker flags as: send and receive both true, send-only
	 * mic true and speaker false, receive-only mic false and speaker true; each marks the status
	 * initialised.
	 */
	public void setMicStatusInitSendRecv(){
		Log.d("--yhl--", "setMicStatusInitSendRecv");
		micOpenStatusFor650=true;
		loudspeakerOpenStatusFor650=true;
		isMicStatusInit=true;
	}
	public void setMicStatusInitSendOnly(){
		Log.d("--yhl--", "setMicStatusInitSendOnly");
		micOpenStatusFor650=true;
		loudspeakerOpenStatusFor650=false;
		isMicStatusInit=true;
		
	}
	public void setMicStatusInitRecvOnly(){
		Log.d("--yhl--", "setMicStatusInitRecvOnly");
		micOpenStatusFor650=false;
		loudspeakerOpenStatusFor650=true;
		isMicStatusInit=true;
	}
}
