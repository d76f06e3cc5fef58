/*
 * Acts as the single front door through which the UI drives calls, contacts, messaging, GPS,
 * updates and settings. The two-argument constructor publishes the instance and runs systemInit,
 * which registers the one-key media receiver, starts GotaCallService and initializes
 * MDSSettingManager. Once startSystem has registered for the service-completed action, that
 * broadcast, or startMDSServicesOrNot(true), posts a message whose handling builds every tracker
 * and manager and then marks the system ready. Settings calls reach MDSSettingManager or
 * GotaCallManager at any time. Calls that use a tracker or manager need that ready state first,
 * because several of them do not check for null.
 */
package com.valtanor.system;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.SurfaceView;

import com.valtanor.R;
import com.valtanor.common.GotaCall;
import com.valtanor.common.GotaCallSetting;
import com.valtanor.common.GotaStatus;
import com.valtanor.common.MyLocationInfo;
import com.valtanor.common.PubFunction;
import com.valtanor.common.ServerFileInfo;
import com.valtanor.common.UserInfo;
import com.valtanor.common.ZXTSCallParam;
import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.dataprovider.MDSSettingsHelper;
import com.valtanor.gps.MDSGPSManager;
import com.valtanor.httpclient.database.DataBaseManager;
import com.valtanor.httpclient.download.DownloadTaskListener;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.ThreadCache;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.NetStatusManager;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.util.ArrayList;

import org.valvotor.MessageInfo;
import org.valvotor.RecvFileInfo;
import org.linphone.NetworkManager;
import org.linphone.NetworkManager2;

import zime.media.ZIMEVideoClientJNI;

/**
 * 形体音视频的系统。该系统以服务模式运行，为UI应用提供强大的基于对端、群组、调度的呼叫类型，
 * 可以让UI不关注信令传送给服务器的过程，全力关注呼叫的处理上和界面的展示。系统的UI可以通过该类完全接入无限公网融合
 * 音频视频的系统。
 */
public class MDSSystem {
	/**
	 * Call failure codes run from 17 to 26, with GPS_CLOSE at 27. Together with the block below
	 * they cover every value from 0 to 27 exactly once, so a new code that must stay distinct
	 * would take 28 or higher.
	 */
	public static final int CALL_ERROR_TIME_OUT = 17;
	public static final int CALL_ERROR_DISPATCHER_NOT_FOUND = 18;
	public static final int CALL_ERROR_DISPATCHER_OFFLINE = 19;
	public static final int CALL_ERROR_USER_OFFLINE = 20;
	public static final int CALL_ERROR_USER_BUSY = 21;
	public static final int CALL_ERROR_GROUP_NULL = 22;
	public static final int CALL_ERROR_GROUP_NO_ONLINE = 23;
	public static final int CALL_ERROR_CAMERA_OPEN_FAIL = 24;
	public static final int CALL_ERROR_MIC_OPEN_FAIL = 25;
	public static final int CALL_ERROR_CALL_DECLINED = 26;
	public static final int GPS_CLOSE = 27;

	/**
	 * Status and error codes use 0 through 16, each value once, so none of them collides with the
	 * call failure codes above.
	 */
	public static final int INPUT_NUMBER_ERROR = 10;
	public static final int INPUT_NUMBER_ERROR_FOR_GROUP = 11;
	public static final int SERVICE_NOT_START = 12;
	public static final int SERVICE_UNREGISTER = 13;
	public static final int SWITCH_CAMERA_SUC = 7;
	public static final int SWITCH_CAMERA_FAILED = 8;
	public static final int STATUS_END_CALL_VIDEO = 9;
	public static final int STATUS_END_CALL_VIDEO_FOR_NETWORK = 16;
	public static final int MDS_NOT_USER_IN_VIDEO_CALL = 0;
	public static final int MDS_GROUP_VIDEO_CANNOT_PULL = 2;
	public static final int NOT_SUPPORT_PULL_FOR_DISPATCHER = 1;
	public static final int IN_VIDEO_CAN_NOT_PLACECALL = 4;
	public static final int VIDEO_CAMERA_FAIL = 5;
	public static final int VIDEO_CALL_FAIL = 3;
	public static final int VIDEO_RECORD_FAIL = 6;
	public static final int SCREENSHOT_SD_CARD_NOT_INSERT = 14;
	public static final int SCREENSHOT_SD_CARD_FULL = 15;// 截屏保存图像失败,sd卡空间不足
	/**
	 * These mode values reuse 0 and 1, which the status codes also use. They belong to their own
	 * value space and are compared only with what getContactsMode returns.
	 */
	public static final int MODE_GET_CONTACTS_NOMROL = 0;// 设备管理器初始化调度号码
	public static final int MODE_GET_CONTACTS_ADDED = 1;// 设备管理器添加调度号码

	/**
	 * MDS系统发出的广播，该广播标示着mds系统已经初始化完毕并且进入处理指令的过程。
	 */
	public static final String ACTION_MDS_APP_COMPLETED = "com.valtanor.action.MDS_APP_COMPLETED";

	/**
	 * The receiver handles the completed and stopped actions only after startSystem adds them to
	 * its filter. Each one becomes a message to mHandler.
	 */
	public static final String ACTION_SERVICE_COMPLETED = "com.valtanor.action.SERVICE_COMPLETED";
	public static final String ACTION_CAMERAKEY_DOWN = "com.ztegota.common.CAMERA_KEY_DOWN";
	public static final String ACTION_ONEKEY_NEW_MEDIA = "com.onekey.action.NEW_MEDIA";
	public static final String ACTION_SERVICE_STOPED = "com.valtanor.action.SERVICE_STOPED";
	/**
	 * Private message codes, interpreted only inside mHandler.handleMessage. They never reach the
	 * UI handler.
	 */
	private static final int EVENT_GOTA_CATLL_SERVICE_COMPLETED = 1;
	private static final int EVENT_GOTA_CATLL_SERVICE_STOPED = 2;
	private static final int EVENT_ONE_KEY_SEND = 3;

	private static final String TAG = "MDSSystem";
	/**
	 * The two-argument constructor sets this. When several instances are built, the last one
	 * constructed is the one getInstance returns.
	 */
	private static MDSSystem mInstance;
	private Context mContext = null;
	private MDSSettingsHelper mSettingHelper = null;
	private Handler mUiHandler = null;

	/**
	 * Values are in milliseconds: 3000 is 3 seconds and 30000 is 30 seconds. The mTimeForLogin
	 * field below starts at the normal value.
	 */
	public static final int mTimeForLoginFast = 3000;// intern uses
	public static final int mTimeForLoginNormal = 30000; // normal

	/**
	 * Static, so it is shared by every instance. It is set to true only, at the end of handling
	 * the service-completed event, and startMDSServicesOrNot checks it so the managers are not
	 * rebuilt once ready.
	 */
	private static boolean mIsMDSReady = false;

	private String imagePath = null;
	private Uri mUriCapture = null;

	private final int CAPTURE = 100;
	private final int VIDEO_RECORD = 101;

	private static final String RELATIVE_IMAGE_PATH = "/MDS/Image/";
	private static final String RELATIVE_VIDEO_PATH = "/MDS/Video/";

	/**
	 * oneKeySendMediaToDispatcher overwrites this with 5 for paths containing ".mp4" and with 1
	 * for anything else, and then passes it to sendFile as the message type.
	 */
	private int MSGTYPE = -1;
	private String from;
	/**
	 * systemInit and startSystem both register this one receiver object, each with a different
	 * filter.
	 */
	private BroadcastReceiver mReceiver = new OneKeyPassBackBroadcastReceiver();
	protected boolean mIsHeadsetPlugged;

	/**
	 * placeVideoCall checks the video flag before dialing. The setters below also push a matching
	 * device status update each time a flag changes.
	 */
	private boolean mCanVideoTraffic = true;
	private boolean mCanVoiceTraffic = true;
	private boolean mFlagForUpdatedContacts = true;
	private boolean mFlagForCallManagerServerStart = false;

	private GotaCall mGotaCallIncomingCallNotDoing = null;

	private boolean mIsNeaEar = false;

	private int mTimeForLogin = 30000;

	private PubFunction.MDSStatus mMDSStatus = PubFunction.MDSStatus.OFFLINE;

	/**
	 * All the tracker and manager fields stay null until the service-completed event is handled.
	 * Methods that dereference them without a check depend on that event having run.
	 */
	private MDSLoginTracker mLoginTracker = null;

	private MDSCallTracker mCallTracker = null;

	private MDSGPSManager mGPSManager = null;

	private MDSContactManager mContactManager = null;

	private MDSSmsManager mSmsManager = null;

	private MDSUpdateManager mUpdateManager = null;

	private MDSPhoneSignalManager mSignalManager = null;

	private NetworkManager mNetworkManager = null;

	/**
	 * Sets nothing and skips systemInit. An instance built this way has no context, is not
	 * returned by getInstance, and never starts the service.
	 */
	public MDSSystem() {
	}

	/**
	 * Context and handler are stored before systemInit because it registers the receiver and
	 * starts the service through mContext. The instance is published first, so getInstance already
	 * returns it while initialization runs.
	 */
	public MDSSystem(Context context, Handler uiHandler) {
		mContext = context;
		mUiHandler = uiHandler;
		mInstance = this;
		systemInit();
	}

	/**
	 * Returns null when no instance has been built through the two-argument constructor; the null
	 * case is only logged.
	 */
	public static MDSSystem getInstance() {
		if (mInstance == null) {
			Log.d(TAG, "mInstance is null");
		}
		return mInstance;
	}

	/**
	 * A MalformedMimeTypeException from addDataType is caught and printed, and registration goes
	 * ahead with whichever types were added. With a null context, registration and the service
	 * start are skipped, but the settings manager is still initialized with that null context.
	 */
	private void systemInit() {
		Log.d(TAG, "get ter version =" + Build.VERSION.SDK_INT);
		NetStatusManager.createAndStart();
		IntentFilter intentFilter = new IntentFilter(ACTION_ONEKEY_NEW_MEDIA);
		try {
			intentFilter.addDataType("image/*");
			intentFilter.addDataType("video/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		if (null != mContext) {
			mContext.registerReceiver(mReceiver, intentFilter);
		}

		if (null != mContext) {
			// Starts the call service. After startSystem has registered for
			// ACTION_SERVICE_COMPLETED, that broadcast leads mHandler to build the managers.
			mContext.startService(new Intent(mContext, GotaCallService.class));
		}

		// MDS 的设置类
		MDSSettingManager.getInstance().init(mContext);

	}
	/**
	 * 增加网络变化监听模块
	 */
	private void registerNetworkChange() {
		// Used only below API 24. The reference is kept so that stopSystem can unregister this
		// same receiver under the same version check.
		mNetworkManager = new NetworkManager();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetworkManager, filter);
	}

	/**
	 * util 获取当前系统状态
	 * 
	 * @return
	 */
	public int getSystemState() {
		return GotaCallManager.getInstance().getSystemRegistState();
	}

	/**
	 * util 获取系统的上下文环境。
	 * 
	 * @return
	 */
	public Context getContext() {
		Log.d(TAG, "mContext " + mContext);
		return mContext;
	}

	/**
	 * 开启或者结束MDS服务的总入口
	 */
	public void startMDSServicesOrNot(boolean isStart) {
		// A true argument posts the completed event only while the system is not ready, which lets
		// the UI trigger setup itself. A false argument posts the stopped event, and handling that
		// ends the process.
		Log.d(TAG, "startMDSServicesOrNot --isStart:" + isStart + "--mIsMDSReady:" + mIsMDSReady);
		if (isStart) {
			if (!mIsMDSReady) {
				mHandler.sendMessage(Message.obtain(mHandler, EVENT_GOTA_CATLL_SERVICE_COMPLETED, 0, 0));
			}
		} else {
			mHandler.sendMessage(Message.obtain(mHandler, EVENT_GOTA_CATLL_SERVICE_STOPED, 0, 0));
		}
	}
	/**
	 * 设置水印描述
	 */
	public void setWatermarkDesc(String watermarkDesc) {
		GotaCallManager.getInstance().setWatermarkDesc(watermarkDesc);
	}
	/**
	 * 保存水印名称和时间的位置
	 */
	public void saveWatermarkNameTimePos(int namePos, int timePos) {
		GotaCallManager.getInstance().setWatermarkNameTimePos(namePos, timePos);
	}

	/**
	 * util 启动系统
	 */
	public void startSystem() {
		// Must run for the completed and stopped broadcasts to reach mHandler; systemInit
		// registers the one-key media action only.
		IntentFilter intentFilter = new IntentFilter(ACTION_SERVICE_COMPLETED);
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		intentFilter.addAction(ACTION_SERVICE_STOPED);
		if (null != mContext) {
			mContext.registerReceiver(mReceiver, intentFilter);
		}
	}

	/**
	 * 停止系统运作。系统销毁时调用该接口
	 */
	public void stopSystem() {
		// Every manager is null-checked, because they exist only after the completed event. The
		// network receiver is unregistered under the same below-24 condition used when it was
		// registered, and only if it was created.
		if (null != mContext) {
			if (mLoginTracker != null) {
				mLoginTracker.destroy();
			}
			if (mSmsManager != null) {
				mSmsManager.destroy();
			}
			if (mContactManager != null) {
				mContactManager.destroy();
			}
			if (mGPSManager != null) {
				mGPSManager.destroy();
			}
			if (mUpdateManager != null) {
				mUpdateManager.destroy();
			}
			mContext.stopService(new Intent(mContext, GotaCallService.class));
			if (Build.VERSION.SDK_INT < 24 && mNetworkManager != null) {
				mContext.unregisterReceiver(mNetworkManager);
			}
		}
	}

	/**
	 * 销毁类。降低内存。
	 */
	public void destroy() {
		// Teardown is exactly stopSystem.
		stopSystem();
	}

	/**
	 * 通讯录 根据号码查询通讯录中联系人的信息
	 * 
	 * @param num
	 * @param utype
	 * @param uid
	 */
	public void searchSingleInfo(String num, int utype, String uid) {
		// Becomes a no-op, rather than failing, when called before the contact manager exists.
		if (mContactManager != null) {
			mContactManager.searchSingleInfo(num, utype, uid);
		}
	}

	/**
	 * 通讯录 更新联系人信息
	 */
	public void updateContacts() {
		if (null != mContactManager) {
			mContactManager.updateContacts();
		}
	}

	/******************************************************************/
	/**
	 * 联系人管理
	 */

	/**
	 * 通讯录 查询单个联系人信息，返回详细信息
	 */
	public void updateContactDetail(String num, int utype) {
		if (null != mContactManager) {
			mContactManager.updateContactDetail(num, utype);
		}
	}

	/**
	 * 通讯录 获取指定用户类型的联系人列表
	 * 
	 * @return
	 */
	public ArrayList<MDSContactInfo> getPersonContacts() {
		// Unlike the query methods below, these list getters do not check mContactManager. They
		// must only be called after getIsMDSReady returns true.
		return mContactManager.getPersonContacts();
	}

	public ArrayList<MDSContactInfo> getGroupContacts() {
		return mContactManager.getGroupContacts();
	}

	public ArrayList<MDSContactInfo> getCameraContacts() {
		return mContactManager.getCameraContacts();
	}

	public ArrayList<MDSContactInfo> getDispatcherContacts() {
		return mContactManager.getDispatcherContacts();
	}

	public ArrayList<MDSContactInfo> getAllContacts() {
		return mContactManager.getAllContacts();
	}

	/**
	 * 联系人管理 根据拨打的number 找到该联系人的信息
	 * 
	 * @param number
	 * @return
	 */
	public MDSContactInfo queryNameBynumber(String number) {
		// Returns null before the contact manager exists, instead of dereferencing it.
		return mContactManager == null ? null : mContactManager
				.queryNameBynumber(number);
	}

	/**
	 * 联系人管理 根据uid 找到该联系人的信息
	 * 
	 * @param uid
	 * @return
	 */
	public MDSContactInfo queryNumberByUID(String uid) {
		// Despite its name, this looks the contact up by UID through queryNameByUID, and returns
		// null when no contact manager exists yet.
		return mContactManager == null ? null : mContactManager
				.queryNameByUID(uid);
	}

	/**
	 * 通讯录 根据短号码找到该联系人的信息
	 * 
	 * @param number
	 * @return
	 */
	public MDSContactInfo queryNameByShortNumber(String number) {
		// Has no null check, so the contact manager must already be built.
		return mContactManager.queryNameByShortNumber(number);
	}

	/******************************************************************/
	/**
	 * 订阅服务
	 */

	/**
	 * 订阅某人的状态。
	 */
	public void addSubscribeContact(String uid, PubFunction.PeopleType ut) {
		// Before the contact manager exists, subscribing and cancelling are silently skipped.
		if (null != mContactManager) {
			mContactManager.addSubscribeContact(uid, ut);
		}
	}

	public void cancelSubscribeContact(String uid) {
		if (null != mContactManager) {
			mContactManager.cancelSubscribeStatus(uid);
		}
	}

	/******************************************************************/
	/**
	 * 通用控制
	 */
	/**
	 * 发送自身给通讯录下的在线用户，是摄像探头还是指挥员终端。
	 * 
	 * @param gstatus
	 * @return
	 */
	public int NotifyGotaStatus(GotaStatus gstatus) {
		// Returns GotaCallManager's result unchanged; this call does not depend on the managers
		// built here.
		return GotaCallManager.getInstance().NotifyGotaStatus(gstatus);
	}

	/******************************************************************/
	/**
	 * 收藏管理
	 */

	/**
	 * 收藏联系人添加 不支持批量。
	 * 
	 * @param peopleInfo
	 */
	public long addOneFavoritePeople(FavoritePeople peopleInfo) {
		// The favorite operations need the contact manager and return its values unchanged.
		return mContactManager.addOneFavoritePeople(peopleInfo);
	}

	public int deleteFavoritePeopleByUID(String uid) {
		return mContactManager.deleteFavoritePeopleByUID(uid);
	}

	public ArrayList<FavoritePeople> getAllFavoritePeople() {
		return mContactManager.getAllFavoritePeople();
	}

	/**
	 * 区域定位
	 * 
	 * @param minfo
	 *            获取经纬度
	 */
	public void requestAreaResource(MyLocationInfo minfo) {
		// Does nothing until the GPS manager has been created.
		if (mGPSManager != null) {
			mGPSManager.requestAreaResource(minfo);
		}
	}

	/******************************************************************/
	/**
	 * 查询呼叫记录
	 */
	/**
	 * 
	 * @param type
	 * @param pageIndex
	 * @param numperpage
	 *            number of records per page
	 */
	public void requestQueryRecords(int type, int pageIndex, int numperpage) {
		// The paging arguments go unchanged to the call tracker. Before the tracker exists the
		// request is dropped.
		if (mCallTracker != null) {
			mCallTracker.requestQueryRecords(type, pageIndex, numperpage);
		}
	}

	/******************************************************************/
	/**
	 * 设置服务器相关的 ip port
	 */

	/**
	 * 设置服务地址,ip
	 */
	public void setServerIP(String ip) {
		// The server address setters write only to the MDSSettingManager singleton, which
		// systemInit already initialized, so they work before the system is ready.
		MDSSettingManager.getInstance().setServerIP(ip);
	}

	/**
	 * 设置服务端口
	 */
	public void setServerPort(String port) {
		MDSSettingManager.getInstance().setServerPort(port);
	}

	/**
	 * 设置多媒体消息ip地址
	 */
	public void setMMServerIP(String ip) {
		MDSSettingManager.getInstance().setMMServerIP(ip);
	}

	/**
	 * 设置多媒体消息端口
	 */
	public void setMMServerPort(String port) {
		MDSSettingManager.getInstance().setMMServerPort(port);
	}

	/**
	 * 设置用户imsi
	 */
	public void setIMSI(String imsi) {
		MDSSettingManager.getInstance().setIMSI(imsi);
	}

	/**
	 * 设置默认调度员号码
	 */
	public void setDispatcherID(String dispatcher) {
		Log.i(TAG, "setDispatcherID dispatcher= "+dispatcher);
		MDSSettingManager.getInstance().setDispatcherID(dispatcher);
	}

	/**
	 * 读取保存在本地的服务器ip，port.并设置上 主要用于UI设置新的ip，port时的接口
	 */
	public void setServerAddress() {
		// Delegates to MDSSettingUtils.saveServerAddress.
		MDSSettingUtils setting = MDSSettingUtils.getInstance();
		setting.saveServerAddress();
	}

	public void setServerAddress(String ip, String port) {

	}

	/******************************************************************/
	/**
	 * 设置相关的接口
	 */

	/**
	 * 设置自动接听
	 */

	public void setAutoAccept() {
	}

	public void setAutoAccept(boolean autoAccept) {
		// Applies the flag to the live call manager and also stores it in settings, so it takes
		// effect now and the stored setting keeps the value.
		GotaCallManager.getInstance().SetAutoAccept(autoAccept);
		MDSSettingManager.getInstance().setAutoAccept(autoAccept);
	}

	/**
	 * 设置自动上报
	 * 
	 * @param autoReport
	 */
	public void setAutoReport(boolean autoReport) {
		// Only stores the flag in settings. No manager is told here.
		MDSSettingManager.getInstance().setAutoReportGPS(autoReport);
	}

	/**
	 * 设置上报间隔时间
	 * 
	 * @param time
	 */
	public void setGpsReportIntervalTime(String time) {
		MDSSettingManager.getInstance().setIntervalTime(time);
	}

	/*
	 * 目前采用的是用当前的用户信息重新setting
	 */
	public void setUserInfo(UserInfo userinfo) {
		// A null UserInfo is ignored, and the previous user info stays in GotaCallManager.
		if (userinfo != null) {
			GotaCallManager.getInstance().SetUserInfo(userinfo);
		}
	}

	/**
	 * 设置UserInfo修改情况下仅修改服务器IP情况接口。
	 * 
	 * @param userinfo
	 */
	public void setUserInfoChangeServerIpOnly(UserInfo userinfo) {
		if (userinfo != null) {
			GotaCallManager.getInstance().SetUserInfoChangeServerIpOnly(
					userinfo);
		}
	}

	/**
	 * 设置UserInfo修改情况下仅修改MMServerIP情况接口。
	 * 
	 * @param userinfo
	 */
	public void setUserInfoChangeMmIpOnly(UserInfo userinfo) {
		if (userinfo != null) {
			GotaCallManager.getInstance().SetUserInfoChangeMmIpOnly(userinfo);
		}
	}

	/**
	 * The typed overloads apply a value straight to GotaCallManager. The no-argument overloads
	 * instead go through the matching MDSSettingUtils save method.
	 */
	public void setVideoBandwidth(GotaCallSetting.VideoBandWidth videoBandwidth) {
		Log.d(TAG, "--wkr-- setVideoBandwidth111");
		GotaCallManager.getInstance().SetVideoBandwidth(videoBandwidth);

	}

	public void setVideoBandwidth() {
		Log.d(TAG, "--wkr-- setVideoBandwidth222");
		MDSSettingUtils setting = MDSSettingUtils.getInstance();
		setting.saveVideoBandwidth();
	}

	public void setCameraID(String videoID) {
		MDSSettingManager.getInstance().setCameraID(videoID);
	}

	public void setVideoSize() {
		MDSSettingUtils setting = MDSSettingUtils.getInstance();
		setting.saveVideoSize();
	}

	/**
	 * Runs the MDSSettingUtils video size save first, then stores the given string through
	 * MDSSettingManager.setVideoQuality.
	 */
	public void setVideoSize(String videoSize) {
		MDSSettingUtils setting = MDSSettingUtils.getInstance();
		setting.saveVideoSize();
		MDSSettingManager.getInstance().setVideoQuality(videoSize);
	}

	public void setVideoQuality(GotaCallSetting.VideoQuality videoQuality) {
		GotaCallManager.getInstance().SetVideoQuality(videoQuality);
	}

	public void setVideoSize(GotaCallSetting.VideoSize videoSize) {
		GotaCallManager.getInstance().SetVideoSize(videoSize);
	}

	public void setFocusMode(boolean auto) {
		GotaCallManager.getInstance().SetAutoFocus(auto);
	}

	public void setFocusMode() {
		MDSSettingUtils setting = MDSSettingUtils.getInstance();
		setting.saveFocusMode();
	}

	public void setVideoCamera(GotaCallSetting.VideoCamera videoCamera) {
		GotaCallManager.getInstance().SetVideoCamera(videoCamera);
	}

	public void setInitParam(GotaCallSetting.InitParamForDebug initParam) {
		GotaCallManager.getInstance().SetInitParam(initParam);
	}

	public void useDynamicBitrate(boolean use) {
		GotaCallManager.getInstance().useDynamicBitrate(use);
	}

	/**
	 * 一键转发到调度
	 * 
	 * @param mediaUri
	 */
	public void oneKeySendMediaToDispatcher(Uri mediaUri) {

		// The media path is resolved first. Any missing piece among user info, user name,
		// dispatcher ID or path ends the call with only a log entry.
		final String path = PubFunction.getAbsoluteMediaPath(mediaUri);
		Log.d(TAG, "media  path " + path);
		if (GotaCallManager.getInstance().GetUserInfo() == null) {
			Log.d(TAG, "UserInfo is null");
			return;
		}
		if (GotaCallManager.getInstance().GetUserInfo().getName() == null
				|| MDSSettingUtils.getInstance().getDispatcherID() == null
				|| path == null) {
			Log.d(TAG, "One of getName , dispatcherID , path or all is null");
			return;
		}
		String jid = MDSSettingUtils.getInstance().getDispatcherID();
		String from = GotaCallManager.getInstance().GetUserInfo().getName();
		// 视频文件与图片文件使用不同的消息类型
		if (path.contains(".mp4")) {
			MSGTYPE = 5;
		} else {
			MSGTYPE = 1;
		}
		Log.d(TAG, "getXmppLoginState==" + getXmppLoginState());
		// getXmppLoginState is false when no SMS manager exists. Because of that, reaching the
		// else branch means sendFile has a manager to hand the file to before the sent message is
		// shown.
		if (!getXmppLoginState()) {
			MDSVideoCallUtils.showMessage(R.string.mm_server_offline);
			Log.d(TAG, "valvotor is not in logined state");
			return;
		} else {
			// The local from hides the field of the same name. The file goes to the dispatcher ID
			// with encoding "chat" and message type 3.
			sendFile(jid, path, from, "chat", MSGTYPE, 3);
			MDSVideoCallUtils.showMessage(R.string.sent_label);
		}
	}

	/*******************************************************************************************************/
	/**
	 * valvotor 包装
	 */
	/**
	 * 获取libjingle的登陆情况
	 * 
	 * @return
	 */
	public boolean getXmppLoginState() {
		// Reports false before the SMS manager exists.
		return mSmsManager != null ? mSmsManager.getXmppLoginState() : false;
	}

	/**
	 * @param msgInfo
	 */
	public void sendText(MessageInfo msgInfo) {
		// The messaging wrappers below skip the call entirely while the SMS manager is null.
		if (mSmsManager != null) {
			mSmsManager.sendText(msgInfo);
		}
	}

	/**
	 * @param userName
	 * @param toJid
	 * @param strUType
	 * @param text
	 * @param path
	 * @param usertype
	 */
	public void sendText(String userName, String toJid, String strUType,
			String text, String path, int usertype) {
		if (mSmsManager != null) {
			mSmsManager.sendText(userName, toJid, strUType, text, path,
					usertype);
		}
	}

	/**
	 * @param userName
	 * @param toJid
	 * @param strUType
	 * @param text
	 * @param path
	 */
	public void saveText(String userName, String toJid, String strUType,
			String text, String path) {
		if (mSmsManager != null) {
			mSmsManager.saveText(userName, toJid, strUType, text, path);
		}
	}

	public void sendFile(String jid, String url, String from, String ecode,
			int msgType, int messageType) {
		if (mSmsManager != null) {
			mSmsManager.sendFile(jid, url, from, ecode, msgType, messageType);
		}
	}

	public void sendFile(String filePath, long recvId, Handler handler) {
		if (mSmsManager != null) {
			mSmsManager.sendFile(filePath, recvId, handler);
		}
	}

	public void recvFile(RecvFileInfo recvFileInfo, long chatId) {
		if (mSmsManager != null) {
			mSmsManager.recvFile(recvFileInfo, chatId);
		}
	}

	public void recvFile(ServerFileInfo serverFileInfo, Handler handler) {
		if (mSmsManager != null) {
			mSmsManager.recvFile(serverFileInfo, handler);
		}
	}

	/**
	 * 获取未读信息数
	 * 
	 * @param cr
	 * @param id
	 * @return
	 */
	public int queryMessagesUnread(ContentResolver cr, int id) {
		// Before the SMS manager exists, the count queries return -1 and the list queries return
		// null. getMessagesCountByThreadID returns 0 instead.
		return mSmsManager != null ? mSmsManager.queryMessagesUnread(cr, id)
				: -1;
	}

	/**
	 * 根据号码获取会话id
	 * 
	 * @param str
	 * @return
	 */
	public int getThreadIdByNumber(String str) {
		return mSmsManager != null ? mSmsManager.queryThreadIdFromThreads(str)
				: -1;
	}

	/**
	 * 根据会话id获取消息
	 * 
	 * @param threadID
	 * @return
	 */
	public ArrayList<MessageCache> getMessagesByThreadID(int threadID) {
		return mSmsManager != null ? mSmsManager
				.getMessagesByThreadID(threadID) : null;
	}

	/**
	 * 查找会话对应的消息数量
	 * 
	 * @param threadID
	 * @return
	 */
	public int getMessagesCountByThreadID(int threadID) {
		return mSmsManager != null ? mSmsManager
				.getMessagesCountByThreadID(threadID) : 0;
	}

	/**
	 * 分页显示信息
	 * 
	 * @param threadID
	 * @param limit
	 * @param offset
	 * @return
	 */
	public ArrayList<MessageCache> getMessagesByThreadID(int threadID,
			int limit, int offset) {
		return mSmsManager != null ? mSmsManager.getMessagesByThreadID(
				threadID, limit, offset) : null;
	}

	/**
	 * 取出对应号码下的对话
	 * 
	 * @param rawnumber
	 * @return
	 */
	public ArrayList<MessageCache> getMessagesByNumber(String rawnumber) {
		return mSmsManager != null ? mSmsManager
				.getMessagesByNumber(rawnumber) : null;
	}

	public ArrayList<ThreadCache> getThreads() {
		return mSmsManager != null ? mSmsManager.getThreads() : null;
	}

	/**
	 * 阅读时，修改为已读消息
	 * 
	 * @param threadID
	 */
	public void resetMessageToRead(int threadID) {
		if (mSmsManager != null) {
			mSmsManager.resetMessageToRead(threadID);
		}
	}

	/**
	 * 删除号码对应的消息
	 * 
	 * @param number
	 */
	public void deleteMessage(String number) {
		// The instant message records for the number are deleted through DataBaseManager even when
		// no SMS manager exists.
		if (mSmsManager != null) {
			mSmsManager.deleteMessage(number);
		}
		// 删除与其相关的即时消息
		DataBaseManager.deleteByNumber(number);
	}

	/**
	 * 多选删除短彩信
	 * 
	 * @param checked
	 */
	public void deleteMessage(SparseBooleanArray checked, int isPrivate,
			boolean selectAll, int threadId) {
		if (mSmsManager != null) {
			mSmsManager
					.deleteMessage(checked, isPrivate, selectAll, threadId);
		}
	}

	/*******************************************************************************************************/
	/**
	 * call 单呼相关的接口
	 */

	public GotaCall placeVideoCall(ZXTSCallParam SendParam) {
		// The call is refused with null when video traffic is disabled or no call tracker exists.
		// It is also refused when callAttr is 202 and utype is 2 or 3. For example, callAttr 202
		// with utype 3 gives null, while callAttr 202 with utype 1 reaches makeCall.
		if (getCanVideoTraffic()) {
			// 单呼判断
			if ((SendParam.callAttr != 202 || SendParam.utype != 3)
					&& (SendParam.callAttr != 202 || SendParam.utype != 2)) {
				if (mCallTracker != null) {
					return mCallTracker.makeCall(SendParam);
				}
			}
		}
		return null;
	}

	public void endVideoCall() {
		// The mute flag is cleared before any tracker call. Push, pull, audio and pull-up are then
		// ended in that order, and every one of them needs the call tracker.
		isMute = false;
		StopVideoPush();
		StopVideoPull();
		StopAudioCall();
		StopVideoPullUp();
	}

	public void sendLateJoinMessage(ZXTSCallParam param) {
		// This and the call controls below use mCallTracker without a check, so they require the
		// ready state.
		mCallTracker.sendLateJoinMessage(param);
	}

	/**
	 * 接听电话，返回错误码
	 */
	public int acceptVideoCall(GotaCall GotaCall) {
		// Returns the tracker's code unchanged.
		return mCallTracker.acceptCall(GotaCall);
	}

	public void rejectVideoCall() {
		mCallTracker.rejectCall();
	}

	public void StopVideoPush() {
		Log.d(TAG, "--wkr-- stop video push call!");
		mCallTracker.endVideoPush();
	}

	public void StopVideoPull() {
		Log.d(TAG, "--wkr-- stop video pull call!");
		mCallTracker.endVideoPull();
	}

	public void StopVideoPullUp() {
		Log.d(TAG, " Stop video pullup call!");
		mCallTracker.endVideoPullUp();
	}

	public void StopAudioCall() {
		Log.d(TAG, " Stop audio call!");
		mCallTracker.endAudioCall();
	}

	/**
	 * @param CameraView
	 * @param RemoteVideo
	 */
	public void setSurfaceView(SurfaceView CameraView, SurfaceView RemoteVideo) {
		if (mCallTracker != null)
			mCallTracker.SetSurfaceView(CameraView, RemoteVideo);
	}

	public void startRecordVideo(String filePath) {
		mCallTracker.startRecord(filePath);
	}

	public void stopRecordVideo() {
		mCallTracker.stopRecord();
	}

	public int switchCamera() {
		return mCallTracker.switchCamera();
	}

	public void switchToSpecificCameraId(int camera) {
		mCallTracker.switchToSpecificCameraId(camera);
	}

	public void takePicture(String filePath) {
		mCallTracker.takePicture(filePath);
	}

	/**
	 * Holds only the last value given to mute(); endVideoCall resets it to false. It is not read
	 * back from the tracker.
	 */
	private boolean isMute = false;

	/**
	 * @param mute
	 */
	public void mute(boolean mute) {
		isMute = mute;
		mCallTracker.muteMic(mute);
	}

	public boolean isMute() {
		return isMute;
	}

	public void openInternalMic() {
		mCallTracker.OpenInternalMic();
	}

	public void closeInternalMic() {
		mCallTracker.closeInternalMic();
	}

	/**
	 * @param sr
	 */
	public void setResamplerRate(int sr) {
		mCallTracker.setResamplerRate(sr);
	}

	public boolean getCanVoiceTraffic() {
		return mCanVoiceTraffic;
	}

	public boolean getIsMDSReady() {
		return mIsMDSReady;
	}

	/**
	 * @param flag
	 */
	public boolean setCanVoiceTraffic(boolean flag) {
		// true reports the idle status and false reports the audio-busy status. The method always
		// returns true.
		mCanVoiceTraffic = flag;
		if (flag) {
			MDSVideoCallUtils.UpdateGota4GIdleStatus();
		} else {
			MDSVideoCallUtils.UpdateGota4GAudioStatus();
		}
		return true;
	}

	public boolean getCanVideoTraffic() {
		return mCanVideoTraffic;
	}

	/**
	 * @param flag
	 */
	public boolean setCanVideoTraffic(boolean flag) {
		// true reports the idle status and false reports the video-busy status. The method always
		// returns true.
		mCanVideoTraffic = flag;
		if (flag) {
			MDSVideoCallUtils.UpdateGota4GIdleStatus();
		} else {
			MDSVideoCallUtils.UpdateGota4GVideoStatus();
		}
		return true;
	}

	public void updateContactsList() {
	}

	/**
	 * internal use
	 * 
	 * @param time
	 */
	protected void setTimeForLogin(int time) {
		mTimeForLogin = time;

	}

	protected int getTimeForLogin() {
		return mTimeForLogin;
	}

	/**
	 * internal use
	 */
	Handler mHandler = new Handler() {
		// The Handler is built without a Looper, so it binds to the looper of the thread
		// constructing MDSSystem, and every event below runs on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_GOTA_CATLL_SERVICE_COMPLETED: {
				mFlagForCallManagerServerStart = true;
				Log.d(TAG, "EVENT_SERVICE_COMPLETED");
				// 设置广播接收器
				if (Build.VERSION.SDK_INT < 24) {
					registerNetworkChange();
				} else {
					if (mContext != null) {
						//>7
						NetworkManager2.getInstance()
								.startMoniterNetWork(mContext);
					}
				}
				// Setting parameters are initialized before any tracker is built.
				MDSSettingUtils settingUtils = MDSSettingUtils.getInstance();
				settingUtils.initSettingParam();
				// 启动tracker
				mLoginTracker = new MDSLoginTracker(mContext, mUiHandler);
				mCallTracker = new MDSCallTracker(mContext, mUiHandler);
				mGPSManager = new MDSGPSManager(mContext, mUiHandler);
				mSmsManager = new MDSSmsManager(mContext, mUiHandler);
				mContactManager = new MDSContactManager(mContext, mUiHandler);
				mUpdateManager = new MDSUpdateManager(mContext, mUiHandler);
				mSignalManager = new MDSPhoneSignalManager(mContext);
				// 发送广播
				mLoginTracker.onGotaCallServiceComplete();
				// The ordered broadcast announces readiness to other components. The ready flag is
				// set after it, as the last step, so getIsMDSReady turns true only once everything
				// is built.
				mContext.sendOrderedBroadcast(new Intent(
						MDSSystem.ACTION_MDS_APP_COMPLETED, null), null);
				mIsMDSReady = true;
			}
				break;
			case EVENT_GOTA_CATLL_SERVICE_STOPED:
				Log.v(TAG, "EVENT_GOTA_CATLL_SERVICE_STOPED");
				// Ends the whole process at once. stopSystem is not called on this path.
				System.exit(0);
				break;
			case EVENT_ONE_KEY_SEND:
				Log.v(TAG, "EVENT_ONE_KEY_SEND");
				// The URI comes from msg.obj, which the receiver filled when it posted the event.
				oneKeySendMediaToDispatcher((Uri) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/****************************************************************************************************************************/
	/**
	 * Event handler
	 */
	private class OneKeyPassBackBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// action.equals assumes the intent carries an action. Each branch only posts a
			// message, so the real work runs on mHandler's thread.
			String action = intent.getAction();
			Uri uri = intent.getData();
			Log.v(TAG, "tqm Action intent recieved:" + action);
			if (action.equals(ACTION_SERVICE_COMPLETED)) {
				Log.d(TAG, "ACTION_SERVICE_COMPLETED ");
				mHandler.sendMessage(Message.obtain(mHandler,
						EVENT_GOTA_CATLL_SERVICE_COMPLETED, 0, 0));
			} else if (action.equals(ACTION_SERVICE_STOPED)) {
				Log.d(TAG, "ACTION_SERVICE_STOPED ");
				mHandler.sendMessage(Message.obtain(mHandler,
						EVENT_GOTA_CATLL_SERVICE_STOPED, 0, 0));
			} else if (ACTION_ONEKEY_NEW_MEDIA.equals(action)) {
				Log.d(TAG, "tqm com.onekey.action.NEW_MEDIA uri=" + uri);
				// 需要对发送多媒体的得到的连接进行处理
				if (uri != null) {
					mHandler.sendMessage(Message.obtain(mHandler,
							EVENT_ONE_KEY_SEND, uri));
				}
			}
		}
	}

	public PubFunction.MDSStatus getMDSStatus() {
		// Computed each time from GotaCallManager's registration state; the mMDSStatus field plays
		// no part.
		return GotaCallManager.getInstance().isRegistered() ? PubFunction.MDSStatus.ONLINE:PubFunction.MDSStatus.OFFLINE;
	}

	/**
	 * 应用更新,版本文件
	 * */
	public void requestVersion() {
		// The update calls need mUpdateManager, which exists only after the completed event.
		mUpdateManager.httpRequestVersion();

	}

	public void requestVersionFile() {
		mUpdateManager.requestVersionFile();
	}

	public void httpRequestVersionFile(String url, String fileId,
			String filePath, DownloadTaskListener listener) {

		mUpdateManager.httpRequestVersionFile(url, fileId, filePath,
				listener);
	}

	public int getAudioCallType() {
		// The two call-type getters have no null check, unlike the multi-call and in-call checks
		// below, which return false before the tracker exists.
		return mCallTracker.getAudioCallType();
	}

	public int getVideoCallType() {
		return mCallTracker.getVideoCallType();
	}

	public boolean getIsMultiCall() {
		return mCallTracker != null ? mCallTracker.isMultiCall() : false;
	}

	public boolean getIsInAnyCall() {
		return mCallTracker != null ? mCallTracker.isInAnyCall() : false;
	}

	public int getARRadius() {
		// These getters pass GotaCallManager's values through unchanged and do not depend on the
		// ready state.
		return GotaCallManager.getInstance().getARRadius();
	}

	public int getARTimeInterval() {
		return GotaCallManager.getInstance().getARTimeInterval();
	}

	/**
	 * 返回当前的网络状态字符串，转换字符串需在UI中
	 */
	public String getCurrentNetName() {
		return GotaCallManager.getInstance().getCurrentNetName();
	}

	/**
	 * mode MODE_GET_CONTACTS_NOMROL = 0;// 设备管理器初始化调度号码 MODE_GET_CONTACTS_ADDED = 1;//
	 * 设备管理器添加调度号码
	 * 
	 * @return
	 */
	public int getContactsMode() {
		return GotaCallManager.getInstance().getContactsMode();
	}

	/**
	 * 获得otaip
	 * 
	 * @return
	 */
	public String getOTAIP() {
		return GotaCallManager.getInstance().getOTAIP();
	}

	/**
	 * 获得otaport
	 * 
	 **/
	public int getOTAPort() {
		return GotaCallManager.getInstance().getOTAPort();
	}

	/**
	 * 返回设备支持信息
	 * 
	 **/
	public int getSuppportDevicesInfo() {
		return GotaCallManager.getInstance().getSupportDevicesInfo();
	}

	/**
	 * 返回调度号码
	 * 
	 * @return
	 */
	public String getDispatchNumber() {
		return GotaCallManager.getInstance().getDispatchNumber();
	}

	public int getVideoQosStat(
			ZIMEVideoClientJNI.T_ZIMEVideoUplinkStat o_tUplinkQosStat,
			ZIMEVideoClientJNI.T_ZIMEVideoDownlinkStat o_tDownlinkQosStat) {
		// Both statistics objects are handed to GotaCallManager, and its return code comes back
		// unchanged.
		return GotaCallManager.getInstance().getVideoQosStat(o_tUplinkQosStat,
				o_tDownlinkQosStat);
	}

	// 获取当前用户名，做为水印
	public String getWatermarkUserName() {
		// Starts from the user ID and replaces it with the contact name when a contact with that
		// UID is found. For example, ID "1001" with no matching contact gives "1001". The user
		// info must already be set.
		String name = GotaCallManager.getInstance().GetUserInfo().getId();
		MDSContactInfo cinfo = queryNumberByUID(name);
		if (cinfo != null)
			name = cinfo.getName();
		Log.d(TAG, "watermark again from cinfo   name=" + name);
		return name;
	}

}
