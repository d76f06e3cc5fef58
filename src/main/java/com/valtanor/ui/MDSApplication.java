/*
 * Runs the app's process-wide startup and shutdown, and acts as a hub that reaches the call system
 * through a static instance. On creation in the process named "com.valtanor" it runs once: it
 * optionally imports server settings from another package's preferences, starts MDSSystem, and
 * registers broadcast receivers for IMSI, LTE signal, headset, camera key, shutdown, download
 * completion and camera availability. A single Handler serializes audio routing, call-screen
 * launch, power-key toggling, wake-lock release and the exit sequence that exitApp posts to it.
 * getContext and getInstance depend on instance, which onCreate sets, so they must not be used
 * earlier. The preference keys key_ip, key_port, key_IMSI and key_firstIn are shared by the
 * import, processBundle and the change check.
 */
package com.valtanor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.valtanor.common.DeviceInfo;
import com.valtanor.common.PubFunction;
import com.valtanor.common.TelephonyManagerHelper;
import com.valtanor.common.UserInfo;
import com.valtanor.gps.LocationHelper;
import com.valtanor.httpclient.download.DownloadManager;
import com.valtanor.httpclient.upload.UploadManager;
import com.valtanor.mdsvideotraffic.MdsVideoTrafficService;
import com.valtanor.system.EchatAppExitReceiver;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.GotaCallService;
import com.valtanor.system.MDSSystem;
import com.valtanor.system.PackageUpdatedReceiver;
import com.valtanor.system.update.UpdateManagerApp;
import com.valtanor.ui.sms.ActivitySmsBase;
import com.valtanor.ui.traffic.AccelerometerListener;
import com.valtanor.ui.traffic.MDSVideoCall;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallStatusManager;
import com.valtanor.ui.traffic.MDSVideoCallUtils;
import com.valtanor.ui.traffic.MDSVideoTrafficActivity;
import com.valtanor.ui.traffic.OrientationListener;

import java.io.File;
import java.util.List;

public class MDSApplication extends Application {
	final static String TAG = "MDSApplication";//tag
	/**
	 * Set only by the first onCreate in the main process; it stays null in any other process,
	 * where getInstance returns null.
	 */
	public static MDSApplication instance;//instance
	/**
	 * Created by startSystem; stopSystem and the camera-key branch dereference it, so both need
	 * startSystem to have run first.
	 */
	private static MDSSystem mMdsSystem;//mSystem
	private static MDSVideoCallEventHandler mEventHandler = null;//mVideoCall Handler
	private DownloadManager downloadManager;//for download
	private UploadManager uploadManager;
	/**
	 * Screen size normalised so that x is always the longer side; filled once in onCreate and
	 * returned by getScreenDesity.
	 */
	private Point point;//x,y point
	private OrientationListener mOrientationListener;//OrientationListener
	private SharedPreferences mSharedPreferences;
	
	public static final String ACTION_LTE_IMSI = "com.ztegota.action.lte_imsi";
	private static final String ACTION_LTE_SIGNAL = "android.intent.action.gota4g.signal";
    public static final String ACTION_MDS_APP_EXIT = "com.valtanor.action.MDS_APP_EXIT";
    public static final String ACTION_ECHAT_APP_EXIT = "action.com.mcptt.finish";
	public static final String ACTION_MDS_APP_COMPLETED = "com.valtanor.action.MDS_APP_COMPLETED";
	public static final String ACTION_CAMERAKEY_DOWN = "com.ztegota.common.CAMERA_KEY_DOWN";
	private LTEIMSIReceiver mImsiReceiver;
	/**
	 * Stays -1 until the first LTE signal broadcast arrives; after that it holds that broadcast's
	 * level extra, or 0 when the extra is absent.
	 */
	private int mLteSignalLevel = -1;
	private BroadcastReceiver mLteSignalReceiver = new MDSAppLTESignalBroadcastReceiver();
	private BroadcastReceiver mReceiver = new MDSAppBroadcastReceiver();
	private BroadcastReceiver mMeidaButtonReceiver = new MediaKeyBroadcastReceiver();
	private BroadcastReceiver mPackegeUpdatedReciver = null;
	private BroadcastReceiver mUvcDettachReceiver;
	private final static String IMSI_KEY = "key_IMSI";
	private final static String MDS_ECHAT_SHARE_MDSC_IP = "mds_echat_mdcs_ip";
	private final static String MDS_ECHAT_SHARE_IMSI = "mds_echat_imsi";
	private final static String MDS_ECHAT_SHARE_MDSC_PORT = "mds_echat_mdcs_port";
	private final static String MDS_ECHAT_SHARE_FIRST_IN = "mds_echat_is_firstin";
	/**
	 * Read with a default of true; while it is true and isForEchat is false, onCreate does not
	 * call startSystem. The import paths write it false.
	 */
	private static String KEY_FIRSTIN = "key_firstIn";
	/**
	 * Written by the headset-plug receiver before it posts EVENT_WIRED_HEADSET_PLUG, so the
	 * handler reads the state from that broadcast.
	 */
	public static boolean mIsHeadsetPlugged = false;
	private boolean mCanVideoTraffic = true;
	private boolean mCanVoiceTraffic = true;
	private boolean mFlagForUpdatedContacts = true;
	private boolean mFlagForCallManagerServerStart = false;
	public boolean mSurfaceChanged = true;
	/**
	 * Kept up to date by the lifecycle callbacks: true on resume of MDSVideoTrafficActivity, false
	 * on its pause or stop.
	 */
	private boolean mIsTrafficActivityInTopShow = false;
	/**
	 * Refreshed from key_message_preference on every activity resume; onCreate forces that
	 * preference to true.
	 */
	public static boolean mCanUseMessage = false;
	
	private PowerManager mPowerM = null;
	/**
	 * Created only on GH65X devices, so it can be null; acquireWakeLockReleaseMSg checks for that.
	 */
	private PowerManager.WakeLock mWakeLock = null;	
	private PowerManager.WakeLock mWL = null;
	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	private int mTimeForLogin = 30000;
	/**
	 * Last proximity state seen by the accelerometer listener, used to act only when the state
	 * changes.
	 */
	private boolean mIsNeaEar = false;
	/**
	 * Cache for getCurrentProcessName; it keeps its previous value, initially a single space, when
	 * no running process matches.
	 */
	private String processName = " ";
	private EchatAppExitReceiver echatAppExitReceiver = new EchatAppExitReceiver();
	/**
	 * When true, onCreate imports settings from the other package, registers the exit and
	 * package-removed receivers, skips the automatic IMSI fetch and always starts the system.
	 * processBundle does nothing when it is false.
	 */
	public static boolean isForEchat = true;
	/**
	 * Guards onCreate's main-process branch so that a second call returns early without repeating
	 * registration.
	 */
	public static boolean sAppFirstInit = true;
	public static boolean sAppFirstRegisterStart = false;
	/**
	 * GPS state sampled on each activity create and resume; the exit sequence compares it with the
	 * current state to put GPS back.
	 */
	public static boolean isOpenGPSstatus = false;
	
	/**
	 * Returns true only when voice traffic is allowed, the current call is connecting or active,
	 * the call uses voice output, and neither a wired headset nor Bluetooth audio is connected.
	 * For example, an active voice call on the loudspeaker with nothing plugged in gives true,
	 * while the same call with Bluetooth audio gives false.
	 */
	private boolean isDoingOrientationChanged() {
		boolean result = false;;
		MDSVideoCall mCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
		boolean isVoiceOutputType = false;
		if (mCall != null) {
			isVoiceOutputType = mCall.isVoiceOutputType();
		}
		if ((getCanVoiceTraffic())
				&& (MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()) 
				&& (isVoiceOutputType)
				&& (!MDSVideoCallUtils.isWiredHeadsetOn())
				&& (!MDSVideoCallUtils.isBluetoothAudioConnected())) {
			result = true;
		}
		return result;
	}
	/**
	 * Switches between earpiece and speaker as the device moves to and from the ear, but only on a
	 * change of state, only when isDoingOrientationChanged allows it, and never on GH65X devices.
	 */
	private AccelerometerListener.AccelerometerChangedListener mAccelerometerChangedListener = new AccelerometerListener.AccelerometerChangedListener(){

		@Override
		public void AccelerometerChanged(boolean isNearEar) {
			if (mIsNeaEar != isNearEar) {
				//first change
				mIsNeaEar = isNearEar;
				//switch the audio route only during an active voice-output call without wired or bluetooth headset
				Log.d(TAG, "yjh---AccelerometerChanged isDoingOrientationChanged() ="+isDoingOrientationChanged());
				Log.d(TAG, "yjh---AccelerometerChanged isNearEar() ="+isNearEar);
				if ((isDoingOrientationChanged())&& (!DeviceInfo.isGH65XDevices())) {
					if (isNearEar) {
						MDSVideoCallUtils.turnOnHeadset();
					} else {						
						MDSVideoCallUtils.turnOnSpeaker();					
					}
				}
			}
		}		
	};
	public boolean IsHeadsetPlugged(){
		return mIsHeadsetPlugged;
	}	
	/**
	 * Message codes handled by mHandler alongside the private EVENT_ codes 1 and 2; the values
	 * differ from those, so one switch serves both.
	 */
	public static final int DISABLE_POWERKEY_TRUE = 1036;
	public static final int DISABLE_POWERKEY_FALSE = 1037;
	public static final int ACQUIRE_SCREEN_ON = 1034;
	public static final int ACQUIRE_WAKE_LOCK = 1035;
	public static final int ACQUIRE_WAKE_LOCK_RELEASE = 1038;
    public static final int ACQUIRE_EXIT_APP = 1039;
    //for login
	public static final int mTimeForLoginFast = 3000;
	public static final int mTimeForLoginNormal = 30000;
	public void setTimeForLogin(int time) {
		mTimeForLogin = time;
	}
	public int getTimeForLogin() {
		return mTimeForLogin;
	}
	public int getLteSignalStrength() {
		return mLteSignalLevel;
	}
	
	private static final int EVENT_WIRED_HEADSET_PLUG = 1;
	private static final int EVENT_START_CALL_ACTIVITY =2;
	/**
	 * Created without an explicit Looper, so it binds to the thread that builds the application
	 * object, the main thread. Receivers, the camera callback and exitApp all funnel their work
	 * through it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_WIRED_HEADSET_PLUG:
				Log.d(TAG, "EVENT_WIRED_HEADSET_PLUG ");
				Log.d(TAG, "EVENT_WIRED_HEADSET_PLUG mIsHeadsetPlugged =" + mIsHeadsetPlugged);
				MDSVideoCall mCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
				// Re-routes audio only during a connecting or active voice-output call without
				// Bluetooth audio. A plugged headset routes to the headset; an unplug routes to
				// the speaker.
				if ((MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()) && (mCall.isVoiceOutputType())
						&& (!MDSVideoCallUtils.isBluetoothAudioConnected())) {
					if (mIsHeadsetPlugged) {
						MDSVideoCallUtils.turnOnHeadset();
					} else {
						// The mute flag is set before turnOnSpeaker runs, so that call already
						// sees it as true.
						MDSVideoCallUtils.mIsOutputMuteFlag = true;
						MDSVideoCallUtils.turnOnSpeaker();
					}
				}
				break;
			case EVENT_START_CALL_ACTIVITY:
				Log.d(TAG,"--dxp-- EVENT_START_CALL_ACTIVITY");
				// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
				// The other flags keep the call screen out of recents and suppress the user-leave
				// callback.
				Intent intent = new Intent(Intent.ACTION_MAIN,null);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClassName(MDSApplication.getContext(), MDSVideoTrafficActivity.class.getName());
				// Request code 0 and flags 0 mean an existing matching PendingIntent is reused
				// rather than replaced.
				PendingIntent pi = PendingIntent.getActivity(MDSApplication.getContext(), 0, intent, 0);
				try {
					pi.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
				break;
			case DISABLE_POWERKEY_TRUE:
				// The current power-key state is checked first, so disablePowerKey is called only
				// when the state would actually change.
				if (!PubFunction.getDisPowerKey(mPowerM)) {
					PubFunction.disablePowerKey(mPowerM, true);
				}
				break;
			case DISABLE_POWERKEY_FALSE:
				if (PubFunction.getDisPowerKey(mPowerM)) {
					PubFunction.disablePowerKey(mPowerM, false);
				}
				break;
			case ACQUIRE_WAKE_LOCK_RELEASE:
				acquireWakeLockReleaseMSg();
				break;
			case ACQUIRE_EXIT_APP:
                // The exit sequence runs in a fixed order: log out, clear the notifications,
                // destroy MDSSystem, stop both services and, outside echat mode, restore GPS,
                // announce the exit and finish the SMS activity. Killing the process comes last
                // because nothing after it runs.
                if (GotaCallManager.getInstance() != null) {
                    Log.d("EchatAppExitReceiver", "--before exitApp we logout");
                    GotaCallManager.getInstance().Logout();
                }
                MDSVideoCallUtils.cancelRegisterNotification();
                getInstance().stopSystem();
                MDSVideoCallUtils.cancelNewMessageNotification();
                getContext().stopService(new Intent(getContext(), MdsVideoTrafficService.class));
                getContext().stopService(new Intent(getContext(), GotaCallService.class));
                if (!isForEchat) {
                    // GPS is put back to its state at the last activity sample. If it is on now
                    // but was off, it is switched with argument 0; if it is off now but was on,
                    // with argument 3. When the states match, nothing changes.
                    if (LocationHelper.isGPSEnable() && !isOpenGPSstatus) {
                        Log.d(TAG, "exitapp--isGPSEnable--true");
                        OpenOrCloseGpsDevices(0);
                    } else if (!LocationHelper.isGPSEnable() && isOpenGPSstatus) {
                        Log.d(TAG, "exitapp--isGPSEnable--false");
                        OpenOrCloseGpsDevices(3);
                    }
                    getContext().sendBroadcast(new Intent(MDSApplication.ACTION_MDS_APP_EXIT, null));
                    if (ActivitySmsBase.getInstance() != null) {
                        ActivitySmsBase.getInstance().finish();
                    }
                }
                Log.e(TAG, " exit App--system.exit(1)--end1");
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
				break;
			default:
				break;
			}
		}
	};	

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void onCreate() {
		Log.d(TAG, "-----------MDSApplication init-----------");
		Log.d(TAG, " Version : " + PubFunction.getVersionString(this));
		Log.d(TAG, " Build.MODEL : " + Build.MODEL);
		String processName = getProcessName(this,android.os.Process.myPid());
		if (processName != null && !processName.equals("com.valtanor")) {
			Log.d(TAG,"MDSApplication process is " + processName+ " return");
		} else {
			if (!sAppFirstInit) {
				Log.e(TAG," MDS already init, this is not the first time");
				return;
			}
			sAppFirstInit = false;
			instance = this;
			super.onCreate();
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Forces the message preference on at every start, so the first activity resume sets
			// mCanUseMessage to true.
			mSharedPreferences.edit().putBoolean("key_message_preference", true).commit();
			if (!isForEchat) {
				TelephonyManagerHelper.getInstance().autoGetGotaIMSI(getApplicationContext(), null);
			}
			if (isForEchat) {
				registerEchatAppExit();
				getMDCSinfoFromEchat();
				registerUVCdettachForE350();
			}
			registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityStopped(Activity arg0) {
					Log.d(TAG,"--dxp-- onActivityStopped: "+ arg0.getClass().toString());
					// Class.toString gives "class " plus the fully qualified name, so this string
					// compare matches exactly MDSVideoTrafficActivity.
					if( arg0.getClass().toString().equals("class com.valtanor.ui.traffic.MDSVideoTrafficActivity")) {
						mIsTrafficActivityInTopShow = false;					
					}				
				}
				
				@Override
				public void onActivityStarted(Activity arg0) {
					// do nothing	
				}
				
				@Override
				public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
					// do nothing					
				}
				
				@Override
				public void onActivityResumed(Activity arg0) {
					Log.d(TAG,"--dxp-- onActivityResumed: "+ arg0.getClass().toString());
					shouldChangeGpsStatus();
					mCanUseMessage = mSharedPreferences.getBoolean("key_message_preference", false);					
					if( arg0.getClass().toString().equals("class com.valtanor.ui.traffic.MDSVideoTrafficActivity")) {
						mIsTrafficActivityInTopShow = true;					
					}
				}	
				
				@Override					
				public void onActivityPaused(Activity arg0) {
					Log.d(TAG,"--dxp-- onActivityPaused: "+ arg0.getClass().toString());
					if( arg0.getClass().toString().equals("class com.valtanor.ui.traffic.MDSVideoTrafficActivity")) {
						mIsTrafficActivityInTopShow = false;					
					}
				}
				
				@Override
				public void onActivityDestroyed(Activity arg0) {
					// do nothing
				}				
				@Override					
				public void onActivityCreated(Activity arg0, Bundle arg1) {
					// Sampling GPS on create as well as on resume keeps isOpenGPSstatus current
					// before the exit sequence compares against it.
					shouldChangeGpsStatus();
				}});
			mFlagForCallManagerServerStart = false;
			MDSCrashHandler.getInstance().init(this);
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// In echat mode getMDCSinfoFromEchat has already written key_firstIn as false when the
			// other package was found, but startSystem runs in that mode regardless.
			boolean mIsFirstIn = preferences.getBoolean(KEY_FIRSTIN, true);
			if (isForEchat || !mIsFirstIn) {
				Log.i("test","startSystem");
				startSystem();
			}
			mOrientationListener = new OrientationListener(this);
			systemInit();
			downloadManager = DownloadManager.getInstance(getApplicationContext());
			uploadManager = UploadManager.getInstance(getApplicationContext());
			point = new Point();
			DisplayMetrics dm = new DisplayMetrics();
			dm = getResources().getDisplayMetrics();
			int mWidth = dm.widthPixels;
			int mHeight = dm.heightPixels;
			// Stores landscape orientation: for a 720x1280 portrait screen, x becomes 1280 and y
			// becomes 720.
			if (mWidth > mHeight) {
				point.x = mWidth;
				point.y = mHeight;	
			} else {
				point.x = mHeight;
				point.y = mWidth;
			}
			mPowerM = (PowerManager)getSystemService(Context.POWER_SERVICE);
			if (DeviceInfo.isGH65XDevices()) {
				mWakeLock = mPowerM.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MDSVideoTrafficActivity");
				// A non-reference-counted lock is released by a single release call, however many
				// acquires preceded it.
				mWakeLock.setReferenceCounted(false);
			}
			initDownloadPath();
			registerAPPDownloadListener();
			if (UpdateManagerApp.getInstance() != null) {
				UpdateManagerApp.getInstance().init(getApplicationContext());
			}
			registerCameraAvalibLisener();
			registerPowerOffListener();
		}
	}

	private void registerPowerOffListener() {
		// On device shutdown, logs out of the call manager only when no call is in progress.
		BroadcastReceiver mPowerOffReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
					Log.d(TAG, "poweroffxxxxxxxx " + "ACTION_SHUTDOWN received");
					boolean isInAnyCall = MDSSystem.getInstance()
							.getIsInAnyCall();
					if (!isInAnyCall) {
						Log.d(TAG, "poweroffxxxxxxxx " + "ACTION_SHUTDOWN"
								+ " call logout");
						GotaCallManager.getInstance().Logout();
					}
				}
			}
		};
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_SHUTDOWN);
		registerReceiver(mPowerOffReceiver, iFilter);
	}

	/**
	 * Camera availability callbacks exist from API 21, so older releases return without
	 * registering. Callbacks arrive on mHandler's thread.
	 */
	private void registerCameraAvalibLisener(){
		Log.d(TAG,"sxjcamava" + " enter "+"registerCameraAvalibLisener=");
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		CameraManager cameraManager = (CameraManager)getSystemService(CAMERA_SERVICE);
		CameraManager.AvailabilityCallback camAvaCallback = new  CameraManager.AvailabilityCallback(){
			
			@Override
			public void onCameraAvailable(@NonNull String cameraId) {
				super.onCameraAvailable(cameraId);
				Log.d(TAG,"sxjcamava" + " onCameraAvailable="+cameraId);
				// Camera id "1" drives frontCamCanUse and "0" drives backCamCanUse; any other
				// numeric id is ignored.
				if (Integer.parseInt(cameraId) == 1) {
					frontCamCanUse = true;
				} else if (Integer.parseInt(cameraId) == 0) {
					backCamCanUse = true;
				}
			}
			
			@Override
			public void onCameraUnavailable(@NonNull String cameraId) {
				super.onCameraUnavailable(cameraId);
				Log.d(TAG,"sxjcamava" + " onCameraUnAvailable="+cameraId);
				if (Integer.parseInt(cameraId) == 1) {
					frontCamCanUse = false;
				} else if (Integer.parseInt(cameraId) == 0) {
					backCamCanUse = false;
				}
			}
			
		};
		cameraManager.registerAvailabilityCallback(camAvaCallback, mHandler);
	}
	/**
	 * Only on models whose name starts with "e350", an "uvc_dettach_to_exit_app" broadcast runs
	 * the full exitApp sequence.
	 */
	private void registerUVCdettachForE350() {
		if (Build.MODEL.startsWith("e350")) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("uvc_dettach_to_exit_app");
			mUvcDettachReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context arg0, Intent arg1) {
					exitApp();
				}
			};
			Log.d(TAG, "e350vibrate mUvcDettachReceiver register");
			registerReceiver(mUvcDettachReceiver, iFilter);
		}	
	}
	/**
	 * On E700 devices the argument is passed to changeLocationMode. On other devices it is ignored
	 * and GPS is simply toggled.
	 */
	private static void OpenOrCloseGpsDevices(int an) {
		if (DeviceInfo.isE700Devices()) {
			LocationHelper.changeLocationMode(getContext(), an);
		} else {
			LocationHelper.toggleGPS(getContext());
		}
	}
	/**
	 * With a call in progress, it ends the call, clears the in-call notification and delays the
	 * exit message by 600 ms; otherwise it posts the message at once. Any exception is logged, and
	 * then no exit message is posted.
	 */
	public static void exitApp() {
		Log.e(TAG, " exit App"+"--system.exit(1)--kill process");
		try {
			MDSVideoCall call = MDSVideoCallStatusManager.getInstance()
					.GetCurrentMDSVideoCall();
			if (call != null) {
				Log.d(TAG, "is vidocallin endVideoCall");
				MDSVideoCallUtils.endVideoCall(call);
				MDSVideoCallUtils.cancelIncallNotification();
				MDSApplication.getInstance().getMainHandler()
						.sendEmptyMessageDelayed(ACQUIRE_EXIT_APP, 600);
			} else {				
				MDSApplication.getInstance().getMainHandler()
						.sendEmptyMessage(ACQUIRE_EXIT_APP);
			}
		} catch (Exception e) {
			Log.e(TAG, " exit has an Exception");
			e.printStackTrace();
		}
	}
	private Handler getMainHandler() {
		return mHandler;
	}
	private void unregisterUVCdettachForE350() {
		// Uses the same model test as registration, so it unregisters only where a receiver was
		// registered.
		if (Build.MODEL.startsWith("e350")) {
			unregisterReceiver(mUvcDettachReceiver);
		}	
	}	

	/**
	 * When a download-finished broadcast carries result 0, needShowUpdateDialog is set. Any other
	 * result, or a missing extra (read as 0), behaves differently: a missing extra also counts as
	 * success.
	 */
	private void registerAPPDownloadListener() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.ztegota.zxts.action.downloadfinish");//广播过滤条件
		AppDownloadReceiver mAppDownloadReceiver = new AppDownloadReceiver();
		registerReceiver(mAppDownloadReceiver, iFilter);//注册下载结束过滤广播
		Log.d(TAG, "--registerAPPDownloadListener");
	}
	
    /**
     * Scans every running process without stopping early, so the last entry with this pid wins.
     */
    public String getCurrentProcessName(){
		int pid = android.os.Process.myPid();
		ActivityManager manager =(ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		for(ActivityManager.RunningAppProcessInfo process :manager.getRunningAppProcesses()){
		if(process.pid == pid){
			processName = process.processName;
			}
		}
		return processName;
    }
	/**
	 * Creates the download folder when it is missing; the result of mkdirs is not checked.
	 */
	private void initDownloadPath() {
		//软件下载放到mnt/sdcard下
		String path = "/sdcard/MDS/";
        File filePath = new File(path);
        if (!filePath.exists()) {
        	filePath.mkdirs();
        }
        Log.d(TAG, "--initDownloadPath--path:" + path +"--filePath:" + filePath.getAbsolutePath());
	}
	/**
	 * Receivers for the IMSI and LTE-signal broadcasts, registered on every main-process start
	 * regardless of isForEchat.
	 */
	private void systemInit() {
		IntentFilter imsiFilter = new IntentFilter(ACTION_LTE_IMSI);
		mImsiReceiver = new LTEIMSIReceiver();
		registerReceiver(mImsiReceiver, imsiFilter);
		registerReceiver(mLteSignalReceiver, new IntentFilter(ACTION_LTE_SIGNAL));
	}
	public OrientationListener getOrientationListener() {
		return mOrientationListener;
	}
	public static MDSApplication getInstance() {
		return instance; 
	}
	public static Context getContext() {
		return getInstance().getApplicationContext();
	}
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }
    public UploadManager getUploadManager() {
        return uploadManager;
    }
 	/**
 	 * The event handler is initialised before MDSSystem receives it. The receivers for headset,
 	 * camera key, test actions and media button are registered only here, so headset routing and
 	 * screenshots work only after this runs.
 	 */
 	public void startSystem() {
	    mEventHandler = MDSVideoCallEventHandler.getInstance();
		mEventHandler.init();
		mMdsSystem = new MDSSystem(this, mEventHandler);		
		mFlagForUpdatedContacts = true;
		MDSVideoCallUtils.cancelIncallNotification();
		MDSVideoCallUtils.showFinalRegisterFailed();
		IntentFilter mFilter = new IntentFilter();  
		mFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		mFilter.addAction(ACTION_CAMERAKEY_DOWN);
		mFilter.addAction("com.valtanor.audiomode");//test
		mFilter.addAction("com.valtanor.testflag");//test
		mFilter.addAction("com.valtanor.testflagclose");//test
		registerReceiver(mReceiver, mFilter);
		IntentFilter mMeidaButtonFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// Priority 1 places this media-button receiver ahead of receivers registered at the
		// default priority 0.
		mMeidaButtonFilter.setPriority(1);
		registerReceiver(mMeidaButtonReceiver, mMeidaButtonFilter);
 	}
 	public void stopSystem() {
		mMdsSystem.destroy();
 	}
 	/**
 	 * A callAttr of 1 starts a push request; any other value starts a pull. For example, callAttr
 	 * 2 goes to requestVideoPullProcess.
 	 */
 	public boolean startMdsCall(String uid, 
 							   int callAttr,
 						       String name, 
 						       int usetype) {
		Log.d(TAG, "cpu_refine --startMdsCall--");
 		return (callAttr == 1) ? MDSVideoCallUtils.requestVideoPushProcess(uid, callAttr, name, usetype)
 				: MDSVideoCallUtils.requestVideoPullProcess(uid, callAttr, name, usetype);
 	}
 	/**
 	 * Always a pull request, whatever callAttr holds.
 	 */
 	public boolean sendLateJoinMessage(String uid, 
								  int callAttr,	
							      String name, 
							      int usetype) {	
 		return MDSVideoCallUtils.requestVideoPullProcess(uid, 
 						  callAttr, 
 						  name, 
 						  usetype);	
 	}
 	/**
 	 * Builds the new-message intent, with chattype "groupchat" for GROUP contacts and "chat"
 	 * otherwise. It is started through the live SMS activity, so nothing happens when none exists.
 	 */
 	public void startNewMesageActivity (String uid, String name, PubFunction.ContactType contacttype) {
    	Intent intent = new Intent();
		intent.putExtra("number", uid);
		intent.putExtra("person", name);
		if (PubFunction.ContactType.GROUP == contacttype) {
			intent.putExtra("chattype", "groupchat");
		} else {
			intent.putExtra("chattype", "chat");
		}
		intent.setAction("com.ztegota.zxtssms.new.message");		
		if (ActivitySmsBase.getInstance() != null) {
			ActivitySmsBase.getInstance().startActivity(intent);
		}
 	}
 	public void displayVideotrafficActivity() {
 	mHandler.sendMessage(mHandler.obtainMessage(EVENT_START_CALL_ACTIVITY,0));
 	}
 	public boolean getCanVideoTraffic() {
 		return mCanVideoTraffic;
 	}
 	/**
 	 * Pushes idle status when traffic is allowed and video status when it is not; the return value
 	 * is always true.
 	 */
 	public boolean setCanVideoTraffic(boolean flag) {
 		mCanVideoTraffic = flag;
 		if (mCanVideoTraffic) {
 			MDSVideoCallUtils.UpdateGota4GIdleStatus();
 		} else {
 			MDSVideoCallUtils.UpdateGota4GVideoStatus();
 		}
 		return true;
 	}
 	public boolean getCanVoiceTraffic(){
 		return mCanVoiceTraffic;
 	} 	
 	/**
 	 * Mirror of setCanVideoTraffic for voice: idle status on true, audio status on false; it
 	 * always returns true.
 	 */
 	public boolean setCanVoiceTraffic(boolean flag) {
 		mCanVoiceTraffic = flag;
 		if (mCanVoiceTraffic) {
 			MDSVideoCallUtils.UpdateGota4GIdleStatus();
 		} else {
 			MDSVideoCallUtils.UpdateGota4GAudioStatus();
 		}
 		return true;
 	} 	
	public void setFlagForUpdatedContacts(boolean flag) {
 		mFlagForUpdatedContacts = flag;
	}
 	public boolean getFlagForUpdatedContacts() {
 		return mFlagForUpdatedContacts;
 	}	
 	public boolean getFlagForCallManagerServerStart() {
 		return mFlagForCallManagerServerStart;
 	}	
	public boolean isTrafficInTopShow() {
		return mIsTrafficActivityInTopShow;
	}
	/**
	 * Returns the shared Point itself, so a caller that changes it changes the size every other
	 * caller sees.
	 */
	public Point getScreenDesity() {
		Log.d(TAG,"x---"+point.x+"--y--"+point.y);
		return point;		
	}
	public boolean isGH650Devices() {
		return DeviceInfo.isGH65XDevices();
	}
	/**
	 * Reads the other package's "MDS_ECHAT_SHARE" preferences and copies ip, port and IMSI into
	 * the default preferences. A stored port of 0 becomes "5080". It also turns off automatic IMSI
	 * fetch and marks first-in as done. If that package is not installed, nothing is written.
	 */
	public void getMDCSinfoFromEchat() {
		Context otherContext = null;
		try {
			otherContext = createPackageContext("com.mcptt",
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (otherContext != null) {
			SharedPreferences sp = otherContext.getSharedPreferences(
					"MDS_ECHAT_SHARE", Context.MODE_WORLD_READABLE);
			String ip = sp.getString(MDS_ECHAT_SHARE_MDSC_IP, "");
			String imsi = sp.getString(MDS_ECHAT_SHARE_IMSI, "");
			int port = sp.getInt(MDS_ECHAT_SHARE_MDSC_PORT, 0);
			boolean isFirstIn = sp.getBoolean(MDS_ECHAT_SHARE_FIRST_IN, true);
			Log.d(TAG, "getMDCSinfoFromEchat mdcsip---" + ip + "--port--"
					+ port + "---imsi---" + imsi + "---firstin---" + isFirstIn);
			String strport;
			if (port != 0) {
				strport = Integer.toString(port);
			} else {
				strport = "5080";
			}
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(MDSApplication.getContext());
			if (null != preferences) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("key_ip", ip);
				edit.putString("key_port", strport);
				edit.putString(IMSI_KEY, imsi);
				edit.putBoolean("key_auto_getimsi", false);
				edit.putBoolean(KEY_FIRSTIN, false);
				edit.commit();
			}
		}
	}
	/**
	 * Returns null when the running-process list is null or no entry has the given pid.
	 */
	private String getProcessName(Context context, int mypid) {
		String processName = null;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return processName;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == mypid) {
				processName = procInfo.processName;
				break;
			}
		}
		return processName;
	}	
 	private class AppDownloadReceiver extends BroadcastReceiver {
 		@Override		
 		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "--action: " + action);
		    if ("com.ztegota.zxts.action.downloadfinish".equals(action)) {
		    	int result =  intent.getIntExtra("result", 0);
		    	Log.d(TAG, "--receive ACTION_DOWNLOAD_FINISHED--result:" + result);
		    	if (0 == result) {
		    		Log.d(TAG, "download succeed--set needShowUpdateDialog true");
		    		UpdateManagerApp.needShowUpdateDialog = true;
		    	}
		    }
		}
 	} 
	/**
	 * Posts the release to mHandler, so the wake lock is always released on the main thread.
	 */
	public void acquireWakeLockRelease() {
		mHandler.sendEmptyMessage(ACQUIRE_WAKE_LOCK_RELEASE);		
	}

	public void acquireWakeLockReleaseMSg() {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}
	

	/**
	 * A null bundle, or a build without echat mode, is ignored. The port defaults to "5080" when
	 * it is 0. Changed settings from another sender are saved, the number fields are cleared and
	 * new user info is set. Unchanged settings lead to Login when the system state is not 101,
	 * clearing the numbers first if the sender is another app. Nothing happens when MDSSystem is
	 * null.
	 */
	public static void processBundle(Bundle bundle) {
		if (null == bundle) {
			Log.i(TAG, "bundle is null");
			return;
		}
		if (!isForEchat) {
			Log.i(TAG, "not for echat version return");
			return;
		}
		String ip = bundle.getString("mdcsip");

		int port = bundle.getInt("mdcsport");

		String strport;

		if (port != 0) {

			strport = Integer.toString(port);

		} else {

			strport = "5080";
		}

		String imsi = bundle.getString("imsi");
		boolean isfromother = bundle.getBoolean("fromother", false);

		Log.i(TAG, "processBundle mdcs ip= " + ip + " port=" + strport
				+ "imsi=" + imsi);
		Log.i(TAG, "isFromOther= " + isfromother);
		// Compared against the saved values before anything is written, so the saved settings
		// decide which branch runs.
		boolean isInfoChanged = isFromEchatMdcsInfoChanged(ip, strport, imsi);
		MDSSystem ms = MDSSystem.getInstance();
		if (null != ms) {

			if (isInfoChanged) {

				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(MDSApplication
								.getContext());
				if (isfromother && (null != preferences)) {

					SharedPreferences.Editor edit = preferences.edit();

					edit.putString("key_ip", ip);

					edit.putString("key_port", strport);

					edit.putString(IMSI_KEY, imsi);

					edit.putBoolean("key_auto_getimsi", false);

					edit.putBoolean(KEY_FIRSTIN, false);

					edit.putString("key_my_number", "");

					edit.putString("key_my_short_number", "");

					edit.commit();

					Log.i(TAG, "info changed do setuserinfo");

					// Uses the numeric port, not strport, so a port of 0 reaches UserInfo as 0.
					UserInfo userinfo = new UserInfo("0", imsi, null, null,

					1, ip, port, null, 0, null);

					ms.setUserInfo(userinfo);

				}

			} else {

				// Any state other than 101 leads to Login; at 101 the method only logs.
				if (ms.getSystemState() != 101) {

					GotaCallManager callmgr = GotaCallManager.getInstance();

					if (null != callmgr) {

						Log.i(TAG, "info not changed but current not register do login");

							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(MDSApplication
											.getContext());
							if (isfromother && (null != preferences)) {

								SharedPreferences.Editor edit = preferences
										.edit();

								edit.putString("key_my_number", "");

								edit.putString(
										"key_my_short_number", "");

								edit.commit();

							}
						callmgr.Login();
					}

				} else {

					Log.i(TAG, "info not changed and already register,do nothing");
				}

			}

		}

	}
	/**
	 * Returns false only when ip, port string and IMSI all equal the saved ones. For example,
	 * saved port "5080" with an incoming port of 0 (turned into "5080") counts as unchanged.
	 */
	private static boolean isFromEchatMdcsInfoChanged(String ip, String port,
			String imsi) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MDSApplication.getContext());

		String saveip = preferences.getString("key_ip", "");

		String savePort = preferences.getString("key_port", "");

		String saveImsi = preferences.getString(IMSI_KEY, "");

		Log.i(TAG, "saveip= " + saveip + "savePort= " + savePort + "saveImsi= "
				+ saveImsi);

		if (saveip.equals(ip) && savePort.equals(port) && imsi.equals(saveImsi)) {

			return false;
		} else {
			return true;
		}

	}
	/**
	 * Records whether GPS is on right now; exit uses it to decide whether to switch GPS back.
	 */
	private void shouldChangeGpsStatus() {
		if (LocationHelper.isGPSEnable()) {
			isOpenGPSstatus = true;
		} else {
			isOpenGPSstatus = false;
		}
	}
	/**
	 * Checks only this app's own process, returning true when its importance is
	 * IMPORTANCE_FOREGROUND and false when the list is null or has no entry for this pid.
	 */
	public boolean isAppOnForeground() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getPackageName();
		List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo procInfo : processes) {
			if (procInfo.pid == myPid) {
				Log.d(TAG, " importance " + procInfo.importance + "--packageName:" + packageName);
				return procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
	/**
	 * Listens for the exit action from the other app and for package removals. Package broadcasts
	 * carry a package: URI, so the filter needs the "package" data scheme to match them.
	 */
	private void registerEchatAppExit() {
		Log.d(TAG, "registerEchatAppExit: ");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_ECHAT_APP_EXIT);
		registerReceiver(echatAppExitReceiver, intentFilter);
		mPackegeUpdatedReciver = new PackageUpdatedReceiver();
		IntentFilter uninsis_package_filter = new IntentFilter(
				Intent.ACTION_PACKAGE_REMOVED);
		uninsis_package_filter.addDataScheme("package");
		registerReceiver(mPackegeUpdatedReciver, uninsis_package_filter);
	}
	private void unregisterEchatAppExit() {
		Log.d(TAG, "unregisterEchatAppExit: ");
		if (echatAppExitReceiver != null) {
			unregisterReceiver(echatAppExitReceiver);
		}
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterEchatAppExit();
	}
	private class LTEIMSIReceiver extends BroadcastReceiver {		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String imsi = intent.getStringExtra("lte_imsi");
			Log.d(TAG, "action: " + action + "  imsi: " + imsi);
			TelephonyManagerHelper.getInstance().recvierIMSIaction();

			if ((ACTION_LTE_IMSI.equals(action))) {
				Log.d(TAG, "--receive ACTION_LTE_IMSI -- do refresh");

				if(!isForEchat){
				    TelephonyManagerHelper.getInstance().autoGetGotaIMSI(getApplicationContext(), imsi);
				}
			}
		}
	}

    private class MediaKeyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(
                    Intent.EXTRA_KEY_EVENT);
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
            }
        }
    }
			
	private class MDSAppBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v(TAG,"Action intent recieved:" + action);
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {					Log.d(TAG,"mReceiver: ACTION_HEADSET_PLUG");
				// The headset "state" extra is 1 when plugged in; any other value, including a
				// missing extra read as 0, counts as unplugged.
				mIsHeadsetPlugged = (intent.getIntExtra("state", 0) == 1);				
				Log.d(TAG,"EVENT_WIRED_HEADSET_PLUG mIsHeadsetPlugged=" + mIsHeadsetPlugged);
				mHandler.sendMessage(mHandler.obtainMessage(EVENT_WIRED_HEADSET_PLUG,0));
			} else if (ACTION_CAMERAKEY_DOWN.equals(action)) {
				Log.d(TAG, "ACTION_CAMERAKEY_DOWN ");
				// A camera-key press takes a screenshot only when the app is in the foreground,
				// MDSSystem is ready, a call is connecting or active, and the call screen is on
				// top.
				if (!isAppOnForeground()) {
					Log.d(TAG, "not Foreground ");
					return;
				}
					if (mMdsSystem.getIsMDSReady()&&
							(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus())
							&&MDSApplication.getInstance().isTrafficInTopShow()) {
							MDSVideoCallUtils.screenShot();
					}
			} else if ("com.valtanor.audiomode".equals(action)) {
				AudioManager audioManager = (AudioManager) MDSApplication
						.getContext().getSystemService(AUDIO_SERVICE);
				int audiomode = audioManager.getMode();
				Log.i(TAG, "audioManager.getMode() = "+audiomode);
			} else if ("com.valtanor.testflag".equals(action)) {
				Log.i(TAG,"com.valtanor.testflag  1 ");
				MDSVideoCallUtils.setTestFlag(1);
			} else if ("com.valtanor.testflagclose".equals(action)) {
				Log.i(TAG,"com.valtanor.testflagclose  0 ");
				MDSVideoCallUtils.setTestFlag(0);
			}

		}
	}

	private class MDSAppLTESignalBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if(intent.getAction().equals(ACTION_LTE_SIGNAL)) {
				// A broadcast without the level extra stores 0, not the initial -1.
				mLteSignalLevel = intent.getIntExtra("gota_rssi_level", 0);
				Log.d(TAG, "ACTION_LTE_SIGNAL changed : level" + mLteSignalLevel);
			}		
		}		
	}
	/**
	 * Both flags start true and change only through the camera availability callbacks for ids 0
	 * and 1.
	 */
	public boolean backCamCanUse = true;
	public boolean frontCamCanUse = true;
}
