/*
 * Presents the app's settings as a preference screen and pushes each accepted change into the
 * running system. onCreate inflates the XML, and initView binds fields and hides or disables items
 * by build flag, device model and camera state. onResume attaches input rules, summaries and
 * listeners, and onPause detaches them. Edits arrive in onSharedPreferenceChanged, which checks
 * addresses and ports against cached last-accepted strings and then either saves through
 * MDSSettingUtils directly or, via updateSetting, runs a background task whose message
 * mUpdateAddressHandler turns into the matching save. A version check can offer an APK download
 * whose progress and completion flow through handlers into a package install.
 */
package com.valtanor.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.DeviceInfo;
import com.valtanor.common.PubFunction;
import com.valtanor.common.TelephonyManagerHelper;
import com.valtanor.dataprovider.FavoritePeopleHelper;
import com.valtanor.httpclient.download.DownloadTask;
import com.valtanor.httpclient.download.DownloadTaskListener;
import com.valtanor.system.ApkUpdateInfo;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.GotaCallService;
import com.valtanor.system.MDSSystem;
import com.valtanor.system.update.CheckNewVersionHelper;
import com.valtanor.system.update.UpdateManagerApp;
import com.valtanor.ui.common.MDSBottomCheckBoxPreference;
import com.valtanor.ui.common.MDSEditTextPreference;
import com.valtanor.ui.common.MDSMiddleCheckBoxPreference;
import com.valtanor.ui.common.MDSTopCheckBoxPreference;
import com.valtanor.ui.common.MDSTopEditTextPreference;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.File;
import java.io.IOException;

import org.valvotor.EventInfo;

public class MDSSettingPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private String TAG = "DMSSettingPreferenceActivity";

	/**
	 * Message codes for mUpdateAddressHandler: updateSetting picks one, and the handler maps it to
	 * a single MDSSettingUtils save call. The server-address codes are also passed unchanged as
	 * the argument of saveServerAddressOnly.
	 */
	public static final int UPDATE_SERVER_ADRESS = 998;
	private static final int UPDATE_MM_ADRESS = 999;
	private static final int UPDATE_ADRESS = 1000;
	private static final int UPDATE_NETWORK = 1001;
	private static final int UPDATE_IMSI = 1002;
	private static final int UPDATE_BITRATE_FROM_UI = 3019;
	/**
	 * Codes that downlistener posts to mHttpVersionFileHandler.
	 */
	private static final int APK_FILE_DOWN_COMPLETED = 1003;
	private static final int APK_FILE_DOWNNING = 1004;
	private static final int APK_FILE_DOWN_ERROR = 1005;

	/**
	 * Codes for the second, mobile-network and Wi-Fi server address slots. Like
	 * UPDATE_SERVER_ADRESS, they reach saveServerAddressOnly unchanged unless updateSetting
	 * redirects them.
	 */
	public static final int UPDATE_SERVER_ADRESS_P2 = 1006;
	public static final int UPDATE_SERVER_ADRESS_NET = 1007;
	public static final int UPDATE_SERVER_ADRESS_WIFI = 1008;

	/**
	 * Dialog built by showDownloadDialog. The download handlers dismiss it when a download ends or
	 * fails.
	 */
	private AlertDialog progDlg;

	/**
	 * Preference keys. Most of them are looked up in initView and the results used without null
	 * checks, so each must exist in setting_preference with the type it is cast to.
	 */
	private static final String IP_KEY = "key_ip";
	private static final String IP_KEY_P2 = "key_ip_p2";
	private static final String IP_KEY_NET = "key_ip_net";
	private static final String IP_KEY_WIFI = "key_ip_wifi";
	
	private static final String PORT_KEY = "key_port";
	private static final String FRAME_KEY = "key_framerate";

	private static final String DISPATCH_KEY = "key_dispatch_id";
	private static final String MM_IP_KEY = "key_mm_ip";
	private static final String MM_PORT_KEY = "key_mm_port";
	private static final String RESOLUTION_KEY = "key_resolution";
	private static final String FRAME_RATE_KEY = "key_frame_rate";
	private static final String CAMERA_KEY = "key_camera";
	private static final String FOCUS_KEY = "key_focus";
	private static final String AUTOACCEPT_KEY = "key_auto_accept";
	private static final String IMSI_KEY = "key_IMSI";

	private static final String QUALITY_KEY = "key_quality";

	private static final String REPORT_INTERVAL_TIME_KEY = "key_report_interval_time";
	public static final String AUTO_REPORT_LOCATION_KEY = "key_auto_report_location";

	private static final String VERSION_KEY = "key_version";
	private static final String NETWORK_KEY = "key_network";
	private static final String LOCAL_VIDEO_KEY = "key_local_video";
	private static final int IP_MAX_LENGTH = 15; // 255.255.255.255
	private static final int PORT_MAX_LENGTH = 5;
	private static final String AUTOGETIMSI_KEY = "key_auto_getimsi";
	

	/**
	 * Fallbacks used when a key has no stored value. The three alternate addresses default to the
	 * loopback value, which updateSetting treats as unset for the network and Wi-Fi slots.
	 */
	private static final String DEFAULT_IP = "192.168.13.20";
	private static final String DEFAULT_IP_LOCAL = "127.0.0.1";
	private static final String DEFAULT_PORT = "5080";
	private static final String DEFAULT_FRAMERATE = "2000";
	private static final String DEFAULT_MM_IP = "192.168.13.20";
	private static final String DEFAULT_MM_PORT = "5222";
	private static final String DEFAULT_DISPATCH_ID = "dis01";

	/**
	 * Characters the NumberKeyListener instances accept: IP fields allow digits and dots, port
	 * fields only digits. These arrays limit typing only; PubFunction checks the full format when
	 * a dialog closes.
	 */
	private static char[] valid_char_ip = { '.', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	private static char[] valid_char_port = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	
	private static final String MY_NUMBER = "key_my_number";
	private static final String MY_SHORT_NUMBER = "key_my_short_number";

	/**
	 * EditTexts taken from the preference dialogs in initView, so that onResume can attach length
	 * caps and key listeners to them.
	 */
	private EditText mEditTextIP = null;
	private EditText mEditTextIP2 = null;
	private EditText mEditTextIPNet = null;
	private EditText mEditTextIPWifi = null;
	private EditText mEditTextPort = null;
	private EditText mEditTextDispatch = null;
	private EditText mEditTextMMIP = null;
	private EditText mEditTextMMPort = null;
	private EditText mEditTextFrameNum = null;

	private MDSEditTextPreference mIPEditTextP;
	private MDSEditTextPreference mIP2EditTextP;
	private MDSEditTextPreference mIPNetEditTextP;
	private MDSEditTextPreference mIPWifiEditTextP;
	
	private MDSEditTextPreference mDispatchEditTextP;
	private MDSEditTextPreference mPortEditTextP;
	private MDSEditTextPreference mMMIPEditTextP;
	private MDSEditTextPreference mMMPortEditTextP;
	private MDSEditTextPreference mIMSIEditP;
	private MDSBottomCheckBoxPreference mLocalVideoPath;
	private MDSMiddleCheckBoxPreference mAutoGetImsiBP;
	private PreferenceCategory mMMServiceP;// message preference
	private MDSEditTextPreference mMyNumberP;
	private MDSEditTextPreference mMyShortNumberP;

	private MDSTopCheckBoxPreference mWatermarkOpenCtrlPreference;
	private MDSBottomCheckBoxPreference mWatermarkDetailEnterPref;

	/**
	 * Last accepted value for each address and port. onSharedPreferenceChanged compares new text
	 * against these to skip unchanged values. The dialog close listeners write them back when
	 * input is invalid, and updateSetting passes the address ones to NetStatusManager.
	 */
	private String mIPString = null;
	private String mIP2String = null;
	private String mIPNetString = null;
	private String mIPWifiString = null;
	private String mPortString = null;
	private String mDispatchString = null;
	private String mMMIPString = null;
	private String mMMPortString = null;

	private MDSTopEditTextPreference mFrameRateNumber;

	private MDSBottomCheckBoxPreference mVersionCheckBP;
	private SharedPreferences mSharedPreferences = null;

	private ListPreference mResolutionListPreference = null;
	private ListPreference mFrameRateListPreference = null;
	private ListPreference mCameraListPreference = null;
	private ListPreference mFocusListPreference = null;

	/**
	 * One toast reused by showToast.
	 */
	private Toast mtoast = null;

	/**
	 * VPN IMSI read in initView. While it is non-empty and auto-get is on, the IMSI field stays
	 * locked.
	 */
	private String mVPNImsi = "";

	private boolean isFromOther = false;

	/**
	 * Download folder for APKs, built once when the class loads from the external storage root.
	 * isInApkSaveDir lets updateAPK install only files whose canonical path lies under it.
	 */
	private static final String APK_FILE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator
			+ "MDS" + File.separator;
      
	private static final String INSTALL_APK = "application/vnd.android.package-archive";
	
	/**
	 * Turns an update code into one MDSSettingUtils save on the thread that created the activity.
	 * UPDATE_ADRESS and UPDATE_IMSI both save the full server address. The four server-address
	 * codes go to saveServerAddressOnly with their own code as argument, and unknown codes are
	 * ignored.
	 */
	private Handler mUpdateAddressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MDSSettingUtils setting = MDSSettingUtils.getInstance();
			int evt = msg.what;
			Log.d(TAG, "handleMessage evt =" + evt);
			switch (evt) {
				case UPDATE_MM_ADRESS:
					setting.saveMmAddressOnly();
					break;
				case UPDATE_ADRESS:
					setting.saveServerAddress();
					break;
				case UPDATE_NETWORK:
					setting.saveVideoBandwidth();
					break;
				case UPDATE_IMSI:
					setting.saveServerAddress();
					break;
				case UPDATE_BITRATE_FROM_UI:
					// GH65X devices use a separate bitrate save path; all other devices use
					// saveBitrateFromUI.
					if (DeviceInfo.isGH65XDevices()) {
						setting.saveGH650BitrateFromUI();
					} else {
						setting.saveBitrateFromUI();
					}
					break;
				case UPDATE_SERVER_ADRESS:
					setting.saveServerAddressOnly(UPDATE_SERVER_ADRESS);
					break;
				case UPDATE_SERVER_ADRESS_P2:
					setting.saveServerAddressOnly(UPDATE_SERVER_ADRESS_P2);
					break;
				case UPDATE_SERVER_ADRESS_NET:
					setting.saveServerAddressOnly(UPDATE_SERVER_ADRESS_NET);
					break;
				case UPDATE_SERVER_ADRESS_WIFI:
					setting.saveServerAddressOnly(UPDATE_SERVER_ADRESS_WIFI);
					break;
				default:
					break;
			}
		}

	};
	// define receiver for refresh video format list when camera params changed.
	private BroadcastReceiver refreshCameraPrf = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "11111111111   onReceive");
			// Rebuilds the whole screen so that camera-dependent lists are reloaded. The receiver
			// is registered in onResume and removed in onPause, so it only fires while this screen
			// is in front.
			refreshActivityAfterChange();
		}
	};

	/**
	 * Progress bar inside the download dialog. It stays null until showDownloadDialog inflates it,
	 * so progress updates that arrive earlier are dropped.
	 */
	private ProgressBar mProgress = null;
	private int downProgress = 0;

	private Handler mVersionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			AsyncResult ar = (AsyncResult) msg.obj;
			EventInfo info = (EventInfo) ar.result;

			Log.d(TAG, "[handleMessage][mVersionHandler]version handler msg.what = " + msg.what);
			switch (msg.what) {
				case 2009:
					String version = info.text;
					if (!checkSameVersion(version))// NOT THE SAME VERSION
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(MDSSettingPreferenceActivity.this);
						builder.setTitle(R.string.download_title);
						builder.setMessage(R.string.download_check);
						builder.setPositiveButton(R.string.download_positive, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								MDSSystem.getInstance().requestVersionFile();
								showDownloadDialog();
							}
						});
						builder.setNegativeButton(R.string.download_negative, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
						AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();

					}
					break;
				case 2015:
					if (mProgress != null) {
						mProgress.setProgress((int) ((float) info.fileInfo.progressSize / info.fileInfo.fileSize * 100));
					}
					break;
				case 2010:
					if (info.errCode < 0) {
						MDSVideoCallUtils.showMessage(R.string.download_failed);
						if (progDlg != null) {
							progDlg.dismiss();
						}

					} else {
						if (progDlg != null) {
							progDlg.dismiss();
						}
						updateAPK(Environment.getExternalStorageDirectory().getPath() + File.separator + "MDS"
								+ File.separator + info.fileInfo.saveFileName);
					}
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Handles version replies for the events hooked up in registerHandler, and acts only on code
	 * 2009. If the reported version differs from the local build string, it asks the user. On
	 * confirmation it makes sure the save folder exists, starts the HTTP download with
	 * downlistener reporting back, and opens the progress dialog. version and url are final so
	 * that the button callback can capture them.
	 */
	private Handler mHttpVersionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "[handleMessage][mHttpVersionHandler]what=" + msg.what);
			switch (msg.what) {
				case 2009:
					AsyncResult ar = (AsyncResult) msg.obj;
					ApkUpdateInfo info = (ApkUpdateInfo) ar.result;
					final String version = info.version;
					final String url = info.url;
					// checkSameVersion returns true for an empty version, so a reply without a
					// version never prompts.
					if (!checkSameVersion(version))// NOT THE SAME VERSION
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(MDSSettingPreferenceActivity.this);
						builder.setTitle(R.string.download_title);
						builder.setMessage(R.string.download_check);
						builder.setPositiveButton(R.string.download_positive, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// mkdirs runs before the request so the target folder exists when
								// the download starts.
								File file = new File(APK_FILE_SAVE_PATH);
								if (!file.exists()) {
									file.mkdirs();
								}
								MDSSystem.getInstance().httpRequestVersionFile(url, version, APK_FILE_SAVE_PATH,
										downlistener);
								showDownloadDialog();
							}
						});
						builder.setNegativeButton(R.string.download_negative, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
						AlertDialog dialog = builder.create();
						// An outside tap cannot dismiss the prompt; only the two buttons close it.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();

					}
					break;
			}
		}
	};

	/**
	 * Receives what downlistener posts and does the dialog and progress-bar work on this handler's
	 * thread.
	 */
	private Handler mHttpVersionFileHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				// msg.obj holds only the file name. The stored flag key_apk_download_sucess is set
				// to true before installing, and the full path is rebuilt from APK_FILE_SAVE_PATH,
				// the same folder handed to httpRequestVersionFile.
				case APK_FILE_DOWN_COMPLETED:
					String filename = msg.obj.toString();
					Log.i(TAG, "apk filename = " + filename);
					if (progDlg != null) {
						progDlg.dismiss();
					}
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MDSApplication
							.getInstance().getContext());
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("key_apk_download_sucess", true);
					editor.commit();
					updateAPK(APK_FILE_SAVE_PATH + filename);
					break;
				case APK_FILE_DOWN_ERROR:
					MDSVideoCallUtils.showMessage(R.string.download_failed);
					if (progDlg != null) {
						progDlg.dismiss();
					}
				case APK_FILE_DOWNNING:
					// arg1 is the int cast of DownloadTask.getPercent, so any fraction is cut off;
					// for example, 42.9 shows as 42.
					int precent = msg.arg1;
					if (mProgress != null) {
						mProgress.setProgress(precent);

					}
					break;
			}
		}
	};

	/**
	 * Passes download callbacks to mHttpVersionFileHandler as messages, so the dialog and progress
	 * bar are touched only from that handler. Prepare, start, pause and cancel are not reported.
	 */
	private DownloadTaskListener downlistener = new DownloadTaskListener() {

		@Override
		public void onPrepare(DownloadTask downloadTask) {
		}

		@Override
		public void onStart(DownloadTask downloadTask) {
		}

		@Override
		public void onDownloading(DownloadTask downloadTask) {
			Message msg = new Message();
			msg.what = APK_FILE_DOWNNING;
			msg.arg1 = (int) downloadTask.getPercent();
			mHttpVersionFileHandler.sendMessage(msg);
		}

		@Override
		public void onPause(DownloadTask downloadTask) {
		}

		@Override
		public void onCancel(DownloadTask downloadTask) {
		}

		@Override
		public void onCompleted(DownloadTask downloadTask) {
			// Only the bare file name travels in the message. The handler adds the folder prefix.
			String donwfilename = downloadTask.getFileName();
			Message msg = new Message();
			msg.obj = donwfilename;
			msg.what = APK_FILE_DOWN_COMPLETED;
			mHttpVersionFileHandler.sendMessage(msg);
		}

		@Override
		public void onError(DownloadTask downloadTask, int errorCode) {
			// The error message carries no argument or object. The code is only logged.
			Message msg = new Message();
			msg.what = APK_FILE_DOWN_ERROR;
			mHttpVersionFileHandler.sendMessage(msg);
			Log.d(TAG, "down apk file error code = " + errorCode);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before super.onCreate and before any content
		// is added, or the window rejects it. setFeatureInt then installs the title layout that
		// setupTitleViews fills, and mSharedPreferences must be set before initView reads it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		super.onCreate(savedInstanceState);
		Log.i(TAG, "oncreate");
		MDSApplication.processBundle(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_preference);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.zxts_title_bar);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		setupTitleViews();
		initView();
	}
	/**
	 * Hooks mHttpVersionHandler to the version, file-complete and progress events. onResume calls
	 * this and onPause calls unregisterHandler, so replies only arrive while the screen is
	 * showing. unregisterHandler also removes the update helper's receiver that onResume
	 * registers.
	 */
	private void registerHandler() {
		MDSVideoCallEventHandler.getInstance().registerGetVersionMessage(mHttpVersionHandler);
		MDSVideoCallEventHandler.getInstance().registerVersionFileCompleteMessage(mHttpVersionHandler);
		MDSVideoCallEventHandler.getInstance().registerVersionFileProgressMessage(mHttpVersionHandler);
	}
	private void unregisterHandler() {
		MDSVideoCallEventHandler.getInstance().unregisterGetVersionMessage(mHttpVersionHandler);
		MDSVideoCallEventHandler.getInstance().unregisterVersionFileMessage(mHttpVersionHandler);
		MDSVideoCallEventHandler.getInstance().unregisterVersionFileProgressMessage(mHttpVersionHandler);
		CheckNewVersionHelper.getInstance().unregisterReceiver();
	}
	
	private void setupTitleViews() {
		TextView titleView = (TextView) findViewById(R.id.titlebar_content);
		titleView.setText(R.string.dms_setting);
	}

	/**
	 * Looks up every preference on the current screen and applies the visibility and enabled
	 * rules. It runs from onCreate and again from refreshActivityAfterChange after the screen is
	 * rebuilt, so every field is re-read each time; the casts assume the XML types match.
	 */
	private void initView() {
		mIPEditTextP = (MDSEditTextPreference) findPreference(IP_KEY);
		mIP2EditTextP = (MDSEditTextPreference) findPreference(IP_KEY_P2);
		mIPNetEditTextP = (MDSEditTextPreference) findPreference(IP_KEY_NET);
		mIPWifiEditTextP = (MDSEditTextPreference) findPreference(IP_KEY_WIFI);
		
		mPortEditTextP = (MDSEditTextPreference) findPreference(PORT_KEY);
		mDispatchEditTextP = (MDSEditTextPreference) findPreference(DISPATCH_KEY);
		EditText dispatcherIDET = mDispatchEditTextP.getEditText();
			
		// setFilters replaces any existing filters, so DispatchFilter is the only filter on this
		// field.
		dispatcherIDET.setFilters(new InputFilter[]{new DispatchFilter()});
		
		// Registered here rather than in onResume, because refreshActivityAfterChange calls
		// initView again for new preference objects.
		mDispatchEditTextP.setDialogOnClosedListener(new MDSEditTextPreference.OnDialogClosedListener() {
			
			@Override
			public void onDialogClosed(MDSEditTextPreference preference,
					boolean positiveResult) {
				checkDispatcher(preference);
			}
		});
		mMMServiceP = (PreferenceCategory) findPreference("mm_category");
		mMMIPEditTextP = (MDSEditTextPreference) findPreference(MM_IP_KEY);
		mMMPortEditTextP = (MDSEditTextPreference) findPreference(MM_PORT_KEY);
		// The message-server category is shown only when key_message_preference is true. The MM
		// lookups above run before a possible removal, so those fields still hold the objects that
		// onResume and initPreferenceSummary use.
		if (mSharedPreferences.getBoolean("key_message_preference", false) == true) {
			getPreferenceScreen().addPreference(findPreference("mm_category"));
		} else {
			getPreferenceScreen().removePreference(findPreference("mm_category"));
		}

		mFrameRateNumber = (MDSTopEditTextPreference) findPreference(FRAME_KEY);
		mEditTextFrameNum = mFrameRateNumber.getEditText();

		mEditTextIP = mIPEditTextP.getEditText();
		mEditTextIP2 = mIP2EditTextP.getEditText();
		mEditTextIPNet = mIPNetEditTextP.getEditText();
		mEditTextIPWifi = mIPWifiEditTextP.getEditText();
		
		mEditTextPort = mPortEditTextP.getEditText();
		mEditTextDispatch = mDispatchEditTextP.getEditText();

		mEditTextMMIP = mMMIPEditTextP.getEditText();
		mEditTextMMPort = mMMPortEditTextP.getEditText();

		mResolutionListPreference = (ListPreference) findPreference(RESOLUTION_KEY);
		mFrameRateListPreference = (ListPreference) findPreference(FRAME_RATE_KEY);
		mCameraListPreference = (ListPreference) findPreference(CAMERA_KEY);
		mFocusListPreference = (ListPreference) findPreference(FOCUS_KEY);
		mIMSIEditP = (MDSEditTextPreference) findPreference(IMSI_KEY);
		mLocalVideoPath = (MDSBottomCheckBoxPreference) findPreference(LOCAL_VIDEO_KEY);
		mAutoGetImsiBP = (MDSMiddleCheckBoxPreference) findPreference(AUTOGETIMSI_KEY);

		mWatermarkOpenCtrlPreference = (MDSTopCheckBoxPreference) findPreference("key_watermark_preference");
		mWatermarkDetailEnterPref = (MDSBottomCheckBoxPreference) findPreference("key_watermark_detail");
		// The detail entry is usable only while the watermark switch is on.
		// onSharedPreferenceChanged keeps the two in step afterwards.
		if (mWatermarkOpenCtrlPreference.isChecked()) {
			mWatermarkDetailEnterPref.setEnabled(true);
		} else {
			mWatermarkDetailEnterPref.setEnabled(false);
		}

		// Echat builds drop the message category and lock all server address, port and IMSI
		// fields.
		if (MDSApplication.isForEchat) {
			this.getPreferenceScreen().removePreference(mMMServiceP);
			mIPEditTextP.setTitle(R.string.server_IP);
			mIPEditTextP.setEnabled(false);
			mIP2EditTextP.setEnabled(false);
			mIPNetEditTextP.setEnabled(false);
			mIPWifiEditTextP.setEnabled(false);
			mPortEditTextP.setEnabled(false);
			mIMSIEditP.setEnabled(false);
		}
		// Only GH880 and GH900 models keep the second, network and Wi-Fi address fields editable.
		// Other models keep just the main address, retitled.
		if(Build.MODEL.startsWith("GH880") || DeviceInfo.isGH900Devices()){ 
		}else {
			mIPEditTextP.setTitle(R.string.server_IP);
			mIP2EditTextP.setEnabled(false);
			mIPNetEditTextP.setEnabled(false);
			mIPWifiEditTextP.setEnabled(false);
		}
		
		// Reset camera list when the uvc camera is disconnected from the phone.
		if (null != GotaCallService.getInstance() && GotaCallService.getInstance().isUVCConneted()) {
			// With a UVC camera attached, the list offers the UVC entries. The stored value is
			// then reselected so the shown choice matches the new entries.
			mCameraListPreference.setEntries(R.array.camera_with_uvc_key);
			mCameraListPreference.setEntryValues(R.array.camera_with_uvc_value);
			setCameraListPreferenceValue();
		} else {
			// Without a UVC camera, a stored "2" is committed as "1" and the plain entry lists are
			// restored. Any other stored value leaves the list as inflated.
			String cameraValue = mSharedPreferences.getString(CAMERA_KEY, "1");
			if ("2".equals(cameraValue)) {
				mSharedPreferences.edit().putString(CAMERA_KEY, "1").commit();
				mCameraListPreference.setEntries(R.array.camera_key);
				mCameraListPreference.setEntryValues(R.array.camera_value);
				setCameraListPreferenceValue();
				Log.d(TAG, "sxjuvccam correct uvc setting");
			}
		}

		mVersionCheckBP = (MDSBottomCheckBoxPreference) findPreference(VERSION_KEY);
		// The summary shows the local version string. A click uses CheckNewVersionHelper when its
		// static flag is set, and otherwise shows a toast and calls MDSSystem.requestVersion.
		mVersionCheckBP.setSummary(PubFunction.getVersionString(this));
		mVersionCheckBP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Log.d("MDSSettingPreference", "VERSION_CHECK");
				if (CheckNewVersionHelper.UPDATE_VERSION_BY_NEWMETHOD) {
					Log.d(TAG, "--update version by new method");
					CheckNewVersionHelper.getInstance().checkNewVersion();
				} else {
					Toast.makeText(MDSSettingPreferenceActivity.this, R.string.check_version, Toast.LENGTH_SHORT).show();
					MDSSystem.getInstance().requestVersion();
				}
				// Returning false lets the default click handling continue.
				return false;
			}
		});
		
		// The user's numbers are read-only: disabled so no edit dialog opens.
		// setShouldDisableView(false) keeps them drawn as if enabled.
		mMyNumberP = (MDSEditTextPreference) findPreference(MY_NUMBER);	
		mMyNumberP.setEnabled(false);
		mMyNumberP.setShouldDisableView(false);
		mMyShortNumberP = (MDSEditTextPreference) findPreference(MY_SHORT_NUMBER);	
		mMyShortNumberP.setEnabled(false);
		mMyShortNumberP.setShouldDisableView(false);
		
		// The frame-rate list is taken off the screen, but the field still holds it.
		// initPreferenceSummary and the FRAME_RATE_KEY branch therefore keep working on the
		// detached object.
		PreferenceGroup group = (PreferenceGroup) findPreference("image_parameters");
		group.removePreference(mFrameRateListPreference);

		Drawable drawable = getResources().getDrawable(R.drawable.list_selector);
		// The transparent cache colour hint stops the list from drawing a solid background behind
		// rows while it scrolls.
		getListView().setSelector(drawable);
		getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
		//add for get vpn imsi
		if(MDSApplication.isForEchat)
		{
			mIMSIEditP.setEnabled(false);
			mAutoGetImsiBP.setEnabled(false);
		}else{
			// Outside echat, the IMSI field locks only when auto-get is on and a VPN IMSI was
			// found. onSharedPreferenceChanged applies the same rule when auto-get changes.
			boolean autoGetImsi = TelephonyManagerHelper.getInstance().getAutoGetImsi(this);
			mVPNImsi =TelephonyManagerHelper.getInstance().getVPNIMSI(this);
			Log.d(TAG, "--initview --autoGetImsi:"+autoGetImsi+"--mVPNImsi:"+mVPNImsi);
			if(autoGetImsi && !TextUtils.isEmpty(mVPNImsi)){
				mIMSIEditP.setEnabled(false);
				Log.d(TAG,"--initView--vpnimsi is not empty,set can not editable");
			}
		}
	}
	
	/**
	 * Reads the camera value from the app-context default preferences and selects it. It is called
	 * after the list's entries change, because swapping entries does not by itself reselect a
	 * value.
	 */
	private void setCameraListPreferenceValue(){
		String cameraValue = PreferenceManager
        .getDefaultSharedPreferences(MDSApplication.getInstance().getContext()).getString(CAMERA_KEY, "1");
		Log.d("sxjuvccam", "initView in prefernceActivity cameraValue="+cameraValue);
		mCameraListPreference.setValue(cameraValue);
		
	}

	/**
	 * Runs when the dispatcher dialog closes, whichever button was pressed. A null or empty id
	 * shows a toast and is replaced by DEFAULT_DISPATCH_ID.
	 */
	private void checkDispatcher(MDSEditTextPreference preference){
		
		if(preference.getText() == null || preference.getText().length() == 0 ){
			Toast.makeText(MDSSettingPreferenceActivity.this, R.string.dispatch_null, Toast.LENGTH_SHORT).show();
			mDispatchEditTextP.setText(DEFAULT_DISPATCH_ID);
		}
	}
	@Override
	protected void onResume() {
		// Attaches input rules, summaries and listeners each time the screen returns. Each
		// registration here has a matching removal in onPause. registerReceiver and
		// unregisterReceiver must stay paired, since unregistering a receiver that is not
		// registered throws.
		super.onResume();
		setIPEditTextInput();
		setPorEditTexttInput();
		setMMIPEditTextInput();
		setMMPorEditTexttInput();
		setVideoResolutionEntry();
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (mSharedPreferences != null) {
			mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
		}
		initPreferenceSummary();
		UpdateManagerApp.getInstance().initDiaContext(this);
		registerHandler();
		CheckNewVersionHelper.getInstance().setContext(this);
		CheckNewVersionHelper.getInstance().registerReceiver();
		
		// register receiver for refresh video format list when camera params changed.
		registerReceiver(refreshCameraPrf, new IntentFilter("action.zxts.refresh.camera.preference"));
		
		// The flag is cleared before the dialog is shown, so a pending update dialog appears only
		// once.
		if(UpdateManagerApp.needShowUpdateDialog){
			Log.d(TAG,"needShowUpdateDialog");
			UpdateManagerApp.needShowUpdateDialog = false;
			UpdateManagerApp.getInstance().showUpdateDialog();
		}
	
	}
	
	/**
	 * Resolution cannot be changed during an outgoing video call. This is checked only on resume.
	 */
	private void setVideoResolutionEntry(){
		if(GotaCallService.isInVideoOutGoingCall())
        {
			mResolutionListPreference.setEnabled(false);
		}else {
			mResolutionListPreference.setEnabled(true);
		}
	}

	/**
	 * Clears and re-inflates the screen, which discards every old preference object. initView
	 * rebinds the fields, and the input rules and summaries are attached again, because the old
	 * objects carried them.
	 */
	private void refreshActivityAfterChange() {
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.setting_preference);
		initView();
		setIPEditTextInput();
		setPorEditTexttInput();
		setMMIPEditTextInput();
		setMMPorEditTexttInput();
		initPreferenceSummary();
	}

	@Override
	protected void onPause() {
		// Removing the listener stops change handling while the screen is hidden. revokeDiaContext
		// drops the context given to the update manager in onResume.
		super.onPause();
		
		if (mSharedPreferences != null) {
			mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		}
		Log.d("updatecrash","MDSSettingPreference onPause call UpdateManagerApp revoke");
		unregisterHandler();
		unregisterReceiver(refreshCameraPrf);
		UpdateManagerApp.getInstance().revokeDiaContext();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void enableWatermarkPreference() {
		boolean inAnyCall=MDSSystem.getInstance().getIsInAnyCall();
		if (inAnyCall == true) {
			Log.d("watermark", "inAnyCall");
			mWatermarkOpenCtrlPreference.setEnabled(false);
			mWatermarkDetailEnterPref.setEnabled(false);
		} else {
			Log.d("watermark", "not inAnyCall");
			mWatermarkOpenCtrlPreference.setEnabled(true);
			if (mWatermarkOpenCtrlPreference.isChecked()) {
				mWatermarkDetailEnterPref.setEnabled(true);
			}
		}
	}

	/**
	 * Reloads the cached strings from storage and shows stored values as summaries. Change
	 * detection and restores rely on these caches, so this runs before edits are handled. A list
	 * summary uses the selected entry's label, which is null when the stored value matches no
	 * entry.
	 */
	private void initPreferenceSummary() {
		
		mIPString = mSharedPreferences.getString(IP_KEY, DEFAULT_IP);
		mIPEditTextP.setSummary(mIPString);
		mIP2String = mSharedPreferences.getString(IP_KEY_P2, DEFAULT_IP_LOCAL);
		mIP2EditTextP.setSummary(mIP2String);
		mIPNetString = mSharedPreferences.getString(IP_KEY_NET, DEFAULT_IP_LOCAL);
		mIPNetEditTextP.setSummary(mIPNetString);
		mIPWifiString = mSharedPreferences.getString(IP_KEY_WIFI, DEFAULT_IP_LOCAL);
		mIPWifiEditTextP.setSummary(mIPWifiString);
		
		mPortString = mSharedPreferences.getString(PORT_KEY, DEFAULT_PORT);
		mPortEditTextP.setSummary(mPortString);
		mDispatchString = mSharedPreferences.getString(DISPATCH_KEY, DEFAULT_DISPATCH_ID);
		mDispatchEditTextP.setSummary(mDispatchString);

		mMMIPString = mSharedPreferences.getString(MM_IP_KEY, DEFAULT_MM_IP);
		mMMIPEditTextP.setSummary(mMMIPString);
		mMMPortString = mSharedPreferences.getString(MM_PORT_KEY, DEFAULT_MM_PORT);
		mMMPortEditTextP.setSummary(mMMPortString);

		mIMSIEditP.setSummary(mSharedPreferences.getString(IMSI_KEY, "46001710065"));

		mResolutionListPreference.setSummary(mResolutionListPreference.getEntry());
		mFrameRateListPreference.setSummary(mFrameRateListPreference.getEntry());
		mCameraListPreference.setSummary(mCameraListPreference.getEntry());
		mFocusListPreference.setSummary(mFocusListPreference.getEntry());
		mMyNumberP.setSummary(mSharedPreferences.getString(MY_NUMBER, ""));
		mMyShortNumberP.setSummary(mSharedPreferences.getString(MY_SHORT_NUMBER, ""));
	}

	private void setIPEditTextInput() {
		mIPEditTextP.setDialogOnClosedListener(new MDSEditTextPreference.OnDialogClosedListener() {
			@Override
			public void onDialogClosed(MDSEditTextPreference preference, boolean positiveResult) {
				if (positiveResult){
					String text = preference.getText();					
					if (PubFunction.isMatchIP(text)) {
						return;
					} else {
						showToast(R.string.server_IP_toast);
						// restore the previous value when the new one is not a valid ip
						preference.setText(mIPString);

					}
				}
			}
		});
		
		// setFilters replaces any existing filters, leaving only the length cap on this field.
		mEditTextIP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(IP_MAX_LENGTH) });
		mEditTextIP.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return valid_char_ip;
			}
			
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		
		mIP2EditTextP.setDialogOnClosedListener(new MDSEditTextPreference.OnDialogClosedListener() {
			@Override
			public void onDialogClosed(MDSEditTextPreference preference, boolean positiveResult) {
				if (positiveResult){
					String text = preference.getText();					
					if (PubFunction.isMatchIP(text)) {
						return;
					} else {
						showToast(R.string.server_IP_toast);
						// restore the previous value when the new one is not a valid ip
						preference.setText(mIP2String);

					}
				}
			}
		});
		
		mEditTextIP2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(IP_MAX_LENGTH) });
		mEditTextIP2.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return valid_char_ip;
			}
			
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		
		mIPNetEditTextP.setDialogOnClosedListener(new MDSEditTextPreference.OnDialogClosedListener() {
			@Override
			public void onDialogClosed(MDSEditTextPreference preference, boolean positiveResult) {
				if (positiveResult){
					String text = preference.getText();					
					if (PubFunction.isMatchIP(text)) {
						return;
					} else {
						showToast(R.string.server_IP_toast);
						// restore the previous value when the new one is not a valid ip
						preference.setText(mIPNetString);

					}
				}
			}
		});
		
		mEditTextIPNet.setFilters(new InputFilter[] { new InputFilter.LengthFilter(IP_MAX_LENGTH) });
		mEditTextIPNet.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return valid_char_ip;
			}
			
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		
		mIPWifiEditTextP.setDialogOnClosedListener(new MDSEditTextPreference.OnDialogClosedListener() {
			@Override
			public void onDialogClosed(MDSEditTextPreference preference, boolean positiveResult) {
				if (positiveResult){
					String text = preference.getText();					
					if (PubFunction.isMatchIP(text)) {
						return;
					} else {
						showToast(R.string.server_IP_toast);
						// restore the previous value when the new one is not a valid ip
						preference.setText(mIPWifiString);

					}
				}
			}
		});
		
		mEditTextIPWifi.setFilters(new InputFilter[] { new InputFilter.LengthFilter(IP_MAX_LENGTH) });
		mEditTextIPWifi.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return valid_char_ip;
			}
			
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});


	}

	/**
	 * Same pattern for the main port: digits only and at most five characters, restored to
	 * mPortString when isPortNumber rejects the text. A value such as 65536 fits in five digits,
	 * so range checking is left to isPortNumber.
	 */
	private void setPorEditTexttInput() {
		mPortEditTextP.setDialogOnClosedListener(new MDSEditTextPreference.OnDialogClosedListener() {					
			@Override
			public void onDialogClosed(MDSEditTextPreference preference, boolean positiveResult) {
				if (true == positiveResult){
					String text = preference.getText();					
					if (PubFunction.isPortNumber(text)) {
						return;
					} else {
						showToast(R.string.server_port_toast);
						// restore the previous value when the new one is not a valid port
						preference.setText(mPortString);
					}
				}
			}
		});
		
		mEditTextPort.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PORT_MAX_LENGTH) });
		mEditTextPort.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return valid_char_port;
			}
			
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
	}

	/**
	 * Same IP rules for the message-server address, restoring mMMIPString on invalid input.
	 */
	private void setMMIPEditTextInput() {
		mMMIPEditTextP.setDialogOnClosedListener(new MDSEditTextPreference.OnDialogClosedListener() {
			@Override
			public void onDialogClosed(MDSEditTextPreference preference, boolean positiveResult) {
				if (positiveResult){
					String text = preference.getText();					
					if (PubFunction.isMatchIP(text)) {
						return;
					} else {
						showToast(R.string.server_IP_toast);
						// restore the previous value when the new one is not a valid ip
						preference.setText(mMMIPString);
					}
				}
			}
		});
		
		mEditTextMMIP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(IP_MAX_LENGTH) });
		mEditTextMMIP.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return valid_char_ip;
			}
			
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
	}

	/**
	 * Same port rules for the message-server port, restoring mMMPortString on invalid input.
	 */
	private void setMMPorEditTexttInput() {
		mMMPortEditTextP.setDialogOnClosedListener(new MDSEditTextPreference.OnDialogClosedListener() {					
			@Override
			public void onDialogClosed(MDSEditTextPreference preference, boolean positiveResult) {
				if (true == positiveResult){
					String tempPort = preference.getText();
					
					if (PubFunction.isPortNumber(tempPort)) {
						
						return;
					} else {
						showToast(R.string.server_port_toast);
						// restore the previous value when the new one is not a valid port
						preference.setText(mMMPortString);
					}
				}
			}
		});
		
		mEditTextMMPort.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PORT_MAX_LENGTH) });
		mEditTextMMPort.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return valid_char_port;
			}
			
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
	}

	/**
	 * Reuses one Toast, so a quick run of messages replaces the visible text instead of queueing
	 * several toasts. Gravity is set again on every call.
	 */
	private void showToast(int messageId) {

		if (mtoast == null) {
			mtoast = Toast.makeText(this, messageId, Toast.LENGTH_SHORT);
		} else
			mtoast.setText(messageId);
		mtoast.setGravity(Gravity.CENTER, 0, 0);
		mtoast.show();
	}

	/**
	 * Turns a change code into a saved setting. On GH880 and GH900 models, NetStatusManager first
	 * accepts or refuses the new address and may redirect the code. Then a saving toast is shown
	 * and AysncUpdateSetting runs with a message from mUpdateAddressHandler that carries the final
	 * code. Codes with no case below, such as UPDATE_MM_ADRESS or UPDATE_IMSI, pass through
	 * unchanged on every model.
	 */
	private void updateSetting(int event) {
		boolean doChange = true;
		int msgEvent = event;
		if(Build.MODEL.startsWith("GH880") || DeviceInfo.isGH900Devices()){ 
			NetStatusManagerResult userGlobalUtilResult = new NetStatusManagerResult();
			switch(event)
	          {
	          case UPDATE_SERVER_ADRESS:
	          {
	            // Slot 1 changed. If NetStatusManager reports slot 2 as the one in use, the
	            // message is re-coded to P2.
	            doChange = NetStatusManager.getInstance().notifyServerAddressChange(1, mIPString, userGlobalUtilResult);
	            if(doChange == true)
	            {
	              if(NetStatusManager.getInstance().getServerP1orP2() == 2)
	             {
	            	 msgEvent = UPDATE_SERVER_ADRESS_P2;
	             }
	          
	              if(userGlobalUtilResult.useDefaultAddress)
	              {
	              }
	            }
	          }
	          break;
	          
	          case UPDATE_SERVER_ADRESS_P2:
	          {
	            // Mirror of the slot 1 case: if slot 1 is in use, a slot 2 change is re-coded to
	            // the main address code.
	            doChange = NetStatusManager.getInstance().notifyServerAddressChange(2, mIP2String, userGlobalUtilResult);
	            
	            if(doChange == true)
	            {
		            if(NetStatusManager.getInstance().getServerP1orP2() == 1)
		            {
		            	 msgEvent = UPDATE_SERVER_ADRESS;
		             }
	            }
	          }
	          break;
	          
	          case UPDATE_SERVER_ADRESS_NET:
	          {
	            doChange = NetStatusManager.getInstance().notifyServerAddressChange(3, mIPNetString, userGlobalUtilResult);
	            // An empty or loopback network address counts as unset, so the save falls back to
	            // the main address code. For example, resetting the network slot to the loopback
	            // default sends UPDATE_SERVER_ADRESS, not UPDATE_SERVER_ADRESS_NET.
	            if(!"".equals(mIPNetString) && !"127.0.0.1".equals(mIPNetString))
	            {
	            }else{
		        	 msgEvent = UPDATE_SERVER_ADRESS;
	            }
	          }
	          break;
	          
	          case UPDATE_SERVER_ADRESS_WIFI:
	          {
	            doChange = NetStatusManager.getInstance().notifyServerAddressChange(4, mIPWifiString, userGlobalUtilResult);
	            // Same fallback for the Wi-Fi slot.
	            if(!"".equals(mIPWifiString) && !"127.0.0.1".equals(mIPWifiString))
	            {
	            }else{
		        	 msgEvent = UPDATE_SERVER_ADRESS;
	            }
	          }
	          break;
	        }   
			
			// A refused change saves nothing and shows no toast. The caller has already stored the
			// new text in its cached field.
			if(doChange == false)
			{
				//change fail, do not update
				Log.d(TAG, "UpdateSetting do not change");
				return;
			}
		}
	
		// The message is obtained from mUpdateAddressHandler, so that handler is its target. It
		// goes to the background task rather than being sent here.
		Message completeMessage = mUpdateAddressHandler.obtainMessage(msgEvent);
		showToast(R.string.mds_save_setting);
		AysncUpdateSetting task = new AysncUpdateSetting();
		task.execute(new Message[] { completeMessage });

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		// super runs first so the edit dialog is already open when the caret moves. For edit-text
		// preferences the caret goes to the end of the current text. The watermark detail and
		// local video entries open other screens, and the method always returns false.
		super.onPreferenceTreeClick(preferenceScreen, preference);
		Preference tmp_pre = findPreference(preference.getKey());
		Log.d(TAG,"--onPreferenceTreeClick--click_Key:"+preference.getKey());
		if (tmp_pre instanceof MDSEditTextPreference) {
			tmp_pre = (MDSEditTextPreference) tmp_pre;
			EditText ed = ((MDSEditTextPreference) tmp_pre).getEditText();
			Editable etable = ed.getText();
			Selection.setSelection(etable, etable.length());
		}
		//watermark detail enter pref process
		if ("key_watermark_detail".equals(preference.getKey())) {
			Log.d(TAG, "key_watermark_detail clicked");
			Intent detailActivityIntent = new Intent(MDSSettingPreferenceActivity.this, MDSWatermarkPreferenceActivity.class);
			startActivity(detailActivityIntent);
		}
		if ((LOCAL_VIDEO_KEY).equals(preference.getKey())) {
			Log.d(TAG, "key_local_video clicked");
			String path = PubFunction.getSavedDir(PubFunction.MDSFileType.MP4);
			Log.d(TAG, "key_local_video path: " + path);
			boolean result=openAssignFolder(path);
			if(!result){
				MDSVideoCallUtils.showMessage(R.string.video_path_not_exist);
			}
		}
		return false;
	}

	/**
	 * Asks a file explorer to open the folder through a custom action, with the path as an extra.
	 * It returns false only when no activity handles the intent, and the caller then shows a
	 * message.
	 */
	private boolean openAssignFolder(String path){
		Intent intent=new Intent();
		intent.setAction("com.valtanor.filemanager.action.FILE_EXPLORER");
		intent.setType("video/*");
	    intent.putExtra("PATH", path);
	    try{
	    	startActivity(intent);
	    	return true;
	    }catch(ActivityNotFoundException e){
	    	e.printStackTrace();
	    	return false;
	    }
	}
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Runs only between onResume and onPause. For address and port keys the summary updates at
		// once, but only a valid value that differs from the cache updates the cache and calls
		// updateSetting; the main and MM entries also push the value to MDSSystem. For example,
		// port 6000 replacing 5080 stores it, sends UPDATE_SERVER_ADRESS and calls setServerPort.
		// List, toggle and IMSI keys save directly through MDSSettingUtils.
		Log.i("onSharedPreferenceChanged", key);		
		MDSSettingUtils setting = MDSSettingUtils.getInstance();
		if (key.equals(IP_KEY)) {	
			
				String tempIP = mIPEditTextP.getText();
				mIPEditTextP.setSummary(tempIP);

				// An invalid IP is still shown in the summary, but the cache is left alone so the
				// close listener can restore it.
				if (PubFunction.isMatchIP(tempIP)) {
					if(!tempIP.equals(mIPString)){
						mIPString = tempIP;				
						updateSetting(UPDATE_SERVER_ADRESS);
						MDSSystem.getInstance().setServerIP(mIPString);	
					}
				}
		} else if (key.equals(IP_KEY_P2)) {
			String tempIP = mIP2EditTextP.getText();
			mIP2EditTextP.setSummary(tempIP);
			if (PubFunction.isMatchIP(tempIP)) {
				if(!tempIP.equals(mIP2String)){
					mIP2String = tempIP;				
					updateSetting(UPDATE_SERVER_ADRESS_P2);
				}
			}
		} else if (key.equals(IP_KEY_NET)) {
			String tempIP = mIPNetEditTextP.getText();
			mIPNetEditTextP.setSummary(tempIP);
			if (PubFunction.isMatchIP(tempIP)) {
				if(!tempIP.equals(mIPNetString)){
					mIPNetString = tempIP;				
					updateSetting(UPDATE_SERVER_ADRESS_NET);
				}
			}
		} else if (key.equals(IP_KEY_WIFI)) {
			String tempIP = mIPWifiEditTextP.getText();
			mIPWifiEditTextP.setSummary(tempIP);
			if (PubFunction.isMatchIP(tempIP)) {
				if(!tempIP.equals(mIPWifiString)){
					mIPWifiString = tempIP;				
					updateSetting(UPDATE_SERVER_ADRESS_WIFI);
				}
			}
		} else if (key.equals(FRAME_KEY)) {
			// The stored value is written back into the preference before the bitrate is saved
			// from the UI.
			mFrameRateNumber.setText(sharedPreferences.getString(key, DEFAULT_FRAMERATE));
			updateSetting(UPDATE_BITRATE_FROM_UI);
		} else if (key.equals("key_bitrate")) {
			updateSetting(UPDATE_BITRATE_FROM_UI);
		} else if (key.equals(PORT_KEY)) {
			String tempPort = mPortEditTextP.getText();
			mPortEditTextP.setSummary(tempPort);
			if (PubFunction.isPortNumber(tempPort)) {
				if(!tempPort.equals(mPortString)){
					mPortString = tempPort;					
					// A main port change resends the server address event, the same code as a main
					// IP change.
					updateSetting(UPDATE_SERVER_ADRESS);
					MDSSystem.getInstance().setServerPort(mPortString); 
				}
			}
		} else if (key.equals(MM_IP_KEY)) {
			String tempIP = mMMIPEditTextP.getText();
			mMMIPEditTextP.setSummary(tempIP);
			if (PubFunction.isMatchIP(tempIP)) {
				if(!tempIP.equals(mMMIPString)){
					mMMIPString = tempIP;				
					updateSetting(UPDATE_MM_ADRESS);
					MDSSystem.getInstance().setMMServerIP(mMMIPString); 
				}
			}
		} else if (key.equals(MM_PORT_KEY)) {
			String tempPort = mMMPortEditTextP.getText();
			mMMPortEditTextP.setSummary(tempPort);
			if (PubFunction.isPortNumber(tempPort)) {
				if(!tempPort.equals(mMMPortString)){
					mMMPortString = tempPort;				
					// The MM port sends UPDATE_ADRESS, which the handler maps to
					// saveServerAddress. The MM IP sends UPDATE_MM_ADRESS instead.
					updateSetting(UPDATE_ADRESS);
					MDSSystem.getInstance().setMMServerPort(mMMPortString); 
				}
			}
		} else if (key.equals(RESOLUTION_KEY)) {
			mResolutionListPreference.setSummary(mResolutionListPreference.getEntry());
			// The watermark font size is reset, then the new video size is saved.
			setting.resetWatermarkFontSize();
			setting.saveVideoSize();
		} else if (key.equals(FRAME_RATE_KEY)) {
			mFrameRateListPreference.setSummary(mFrameRateListPreference.getEntry());
			setting.saveVideoFps();
		} else if (key.equals(NETWORK_KEY)) {
		} else if (key.equals(CAMERA_KEY)) {
			mCameraListPreference.setSummary(mCameraListPreference.getEntry());
			// If NOT in outgoing videocall, save the camera setting immediately.
			
			if (GotaCallService.getInstance().isInVideoOutGoingCall() == false) {
				Log.d(TAG , "sxjblackUAC123 saveVideoCamera");
				setting.saveVideoCamera();
			}
		} else if (key.equals(FOCUS_KEY)) {
			mFocusListPreference.setSummary(mFocusListPreference.getEntry());
			setting.saveFocusMode();
		} else if (key.equals(QUALITY_KEY)) {

		} else if (key.equals(AUTOACCEPT_KEY)) {
			setting.saveAutoAccept();
		} else if (key.equals(AUTOGETIMSI_KEY)) {
			boolean AutoGetImsi = setting.getAutoGetImsi();			
			Log.d(TAG,"--onSharedPreferenceChanged--AutoGetImsi:"+AutoGetImsi+"--mVPNImsi:"+mVPNImsi);
			// Same lock rule as in initView, using the VPN IMSI read there.
			if(AutoGetImsi && !TextUtils.isEmpty(mVPNImsi)){
				mIMSIEditP.setEnabled(false);
			}else{
				mIMSIEditP.setEnabled(true);
			}
		} else if (key.equals(IMSI_KEY)) {
			// IMSI text is not format-checked. It sends UPDATE_IMSI, which saves the full server
			// address, then stores the IMSI and pushes it to MDSSystem.
			mIMSIEditP.setSummary(mIMSIEditP.getText());
			updateSetting(UPDATE_IMSI);
			setting.setIMSINumber(mIMSIEditP.getText());
			MDSSystem.getInstance().setIMSI(mIMSIEditP.getText());
		} else if (key.equals(REPORT_INTERVAL_TIME_KEY)) {
			setting.setGPSReportInterval();
		} else if (key.equals(AUTO_REPORT_LOCATION_KEY)) {
			setting.setGPSReportSwitch();
			// When reporting is switched on while the GPS provider is off, a dialog offers the
			// system location settings. Cancel only closes the dialog.
			if (MDSSettingUtils.getInstance().getGPSReportSwitch()) {
				LocationManager alm = (LocationManager) MDSSettingPreferenceActivity.this
						.getSystemService(Context.LOCATION_SERVICE);
				if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MDSSettingPreferenceActivity.this);
					builder.setMessage(R.string.gps_close);
					builder.setPositiveButton(R.string.sms_confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
					        startActivity(intent);
						}
					});
					builder.setNegativeButton(R.string.sms_cancel, null);
					builder.create().show();
				}
			}
		} else if (key.equals(DISPATCH_KEY)) {
			// Saved as typed. An empty id is handled by checkDispatcher when the dialog closes.
			String dispatch = mDispatchEditTextP.getText();
			mDispatchEditTextP.setSummary(dispatch);
			MDSSettingUtils.getInstance().setDispatcherID(dispatch);
		} else if (key.equals("key_watermark_preference")) {
			Log.d(TAG, "KEY_WATERMARK_TEXT changed value " + mWatermarkOpenCtrlPreference.isChecked());

			if (mWatermarkOpenCtrlPreference.isChecked()) {
				mWatermarkDetailEnterPref.setEnabled(true);
			} else {
				mWatermarkDetailEnterPref.setEnabled(false);
			}
			// The filter description is committed after every watermark toggle.
			MDSSettingUtils.getInstance().commitFilterDesc();
		}
	}
	
	/**
	 * Each call builds a new dialog and replaces both mProgress and progDlg. It cannot be
	 * dismissed by an outside tap and stays until a download handler dismisses it.
	 */
	private void showDownloadDialog(){
		//显示进度条
		AlertDialog.Builder builder = new AlertDialog.Builder(MDSSettingPreferenceActivity.this);	
		builder.setTitle(R.string.download_title);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		
		builder.setView(v);
		progDlg = builder.create();		   
		progDlg.setCanceledOnTouchOutside(false);
		progDlg.show();	
	}
	
	/**
	 * Installs only a file that lies inside the save folder and exists; otherwise nothing happens.
	 * If a call manager exists it logs out first, then starts the package installer with a file
	 * URI, the package-archive MIME type and FLAG_ACTIVITY_NEW_TASK.
	 */
	private void updateAPK(String filePath){

		File apkFile = new File(filePath);		 
		if (!isInApkSaveDir(apkFile)) {
			Log.w(TAG, "apk file is outside the download folder: " + filePath);
			return;
		}
	    if (apkFile.exists()){
	    		Log.d(TAG, "--GotaCallManager.getInstance() is:"+GotaCallManager.getInstance());
				if (GotaCallManager.getInstance() != null) {
					Log.d(TAG,"--before install we logout");
					GotaCallManager.getInstance().Logout();
				}
	        Intent intent = new Intent(Intent.ACTION_VIEW);	     
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), INSTALL_APK);        
	        startActivity(intent);
	    }
	    
	}
	
	private static boolean isInApkSaveDir(File file) {
		try {
			// Both paths are made canonical, and the base gets a trailing separator. So a sibling
			// folder named MDS2 does not match the prefix, and MDS/../x.apk resolves outside the
			// folder and returns false. An IOException also returns false.
			String base = new File(APK_FILE_SAVE_PATH).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Compares the given version with mds_version_build by exact string equality, and treats a
	 * null or empty version as the same. For example, 1.2 and 1.2.0 differ, so the download prompt
	 * appears.
	 */
	private boolean checkSameVersion(String version){
		
		boolean sameVersion = false;
		if(TextUtils.isEmpty(version)){
			//do not get file version.
			sameVersion = true;
		}else{		
			String localFileVersion = getResources().getString(R.string.mds_version_build);
			
			Log.i(TAG, "mxx get file version = " + version + " local file version = " + localFileVersion);
			sameVersion = version.equals(localFileVersion);
		}
		return sameVersion;
	}
	
	/**
	 * Loads the watermark details XML. Clicks are logged and left to the default handling.
	 */
	public static class WatermarkDetailsFragment extends PreferenceFragment {

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.watermark_details_preference);
		}

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			Log.d("", "watermark fragment item clicked ,key=" + preference.getKey());
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
	}
	
	/**
	 * Runs deleteAllFavoritePeople off the UI thread, using only params[0], the update message
	 * from updateSetting. Once it returns, onPostExecute flags the contacts as updated on the UI
	 * thread.
	 */
	private class AysncUpdateSetting extends AsyncTask<Message, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Message... params) {
			Log.d(TAG,"UpdateSetting");
			FavoritePeopleHelper FPHelper = new FavoritePeopleHelper(
					MDSApplication.getContext());
			FPHelper.deleteAllFavoritePeople(params[0]);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			MDSApplication.getInstance().setFlagForUpdatedContacts(true);
		}

	}
	
	private class DispatchFilter implements InputFilter{

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			// Only a source that is exactly one space is dropped, with a toast; any other inserted
			// text is returned unchanged.
			if(source.equals(" ")){
				Log.d(TAG,"--dispatch id has space");
				showToast(R.string.dispatch_donot_allow_space);
				return "";
			}
			return source;
		}	
	}

}
