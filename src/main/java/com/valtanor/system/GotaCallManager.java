/*
 * Acts as the app's single gateway to the SIP core. It starts the Linphone core and encoder
 * settings, places and tracks calls, keeps registration alive with heartbeats, and exchanges text
 * commands with the server through chat rooms and HTTP. Most public methods only post a Message to
 * a background request thread (GotacallHandler), or to XmppHandler for the messaging login, so
 * core work runs off the caller's thread in posting order. Core callbacks such as
 * onCallStateChanged, onRegistrationStateChanged, onMessageReceived and onDisplayStatus turn
 * events into numeric ids and pass them to handRegisterMsg, which notifies the handlers registered
 * for that id. Shared state includes the static call list, the static user info, the registration
 * state and the contact, area-resource and server-file lists; start/end flags and main-looper
 * timeout runnables guard those lists. createAndStart or getInstance must build the singleton
 * before use, and destroy tears the core down.
 */
package com.valtanor.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valtanor.R;
import com.valtanor.common.AreaResourcesList;
import com.valtanor.common.AreaResourcesParser;
import com.valtanor.common.ContactInfo;
import com.valtanor.common.ContactInfoCamera;
import com.valtanor.common.ContactInfoGroup;
import com.valtanor.common.ContactInfoPDS;
import com.valtanor.common.ContactInfoSingle;
import com.valtanor.common.ContactInfoUE;
import com.valtanor.common.ContactsList;
import com.valtanor.common.ContactsParser;
import com.valtanor.common.DeviceInfo;
import com.valtanor.common.DeviceXmlOpt;
import com.valtanor.common.GotaCall;
import com.valtanor.common.GotaCallErrCode;
import com.valtanor.common.GotaCallSetting;
import com.valtanor.common.GotaStatus;
import com.valtanor.common.GpsInfo;
import com.valtanor.common.GpsRequest;
import com.valtanor.common.GpsXmlOpt;
import com.valtanor.common.IPCControlInfo;
import com.valtanor.common.IPCControlXmlOpt;
import com.valtanor.common.MyLocationInfo;
import com.valtanor.common.MyLocationXmlOpt;
import com.valtanor.common.PubFunction;
import com.valtanor.common.ServerFilesList;
import com.valtanor.common.ServerFilesParser;
import com.valtanor.common.UeStatus;
import com.valtanor.common.UserInfo;
import com.valtanor.common.ZXTSCallParam;
import com.valtanor.httpclient.util.Callbacks;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.httpclient.util.RequestParam;
import com.valtanor.sms.capturevideo.CustomRecordActivity;
import com.valtanor.system.update.CheckNewVersionHelper;
import com.valtanor.system.update.UpdateManager;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.valvotor.EventInfo;
import org.valvotor.ValvotorWrapper;
import org.valvotor.valvotorManager;
import org.linphone.AudioModule;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.OnlineStatus;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

import zime.media.MediaMuxerRunnable;
import zime.media.VideoMediacodecEncCallBack;
import zime.media.ZIMEVideoClientJNI;

/**
 * The four listener interfaces let the core deliver service, chat-message-state, incoming-message
 * and registration events straight to this singleton, and nearly all of those callbacks end in
 * handRegisterMsg or in a request posted to mHandler.
 */
public class GotaCallManager implements LinphoneSimpleListener.LinphoneServiceListener,LinphoneChatMessage.StateListener,LinphoneSimpleListener.LinphoneOnMessageReceivedListener,LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener{
	private static final String URL_INFO = "/mdcs/queryAddrBookController/queryInfo";
	private static final String URL_UE = "/mdcs/queryAddrBookController/ueQueryAllSub";
	private static final String URL_GROUP = "/mdcs/queryAddrBookController/ueQueryAllGroup";
	private static final String URL_CAMERA = "/mdcs/queryAddrBookController/ueQueryAllCamera";
	private static final String URL_DISPATCHER = "/mdcs/queryAddrBookController/ueQueryAllDispatcher";
	private static final String URL_DETAIL = "/mdcs/queryAddrBookController/ueQuerySubByNumOrImsi";
    public static final boolean GET_CONTACTS_WITH_HTTP = true;
	/**
	 * The constructor assigns this field itself, so it is already non-null while the rest of
	 * construction runs; destroy sets it back to null.
	 */
	private static GotaCallManager instance;
	private static String TAG = "GotaCallManager";
	/**
	 * Static list of live GotaCall entries shared by every instance; lookups scan it from the end,
	 * so the most recently added entry with a given callid is the one found.
	 */
	private static volatile List<GotaCall> callList = new ArrayList<GotaCall>();

	/**
	 * Static user and server settings used to build every SIP address and HTTP URL; the
	 * constructor overwrites these defaults from shared preferences, and the SET_USERINFO requests
	 * later copy in only non-null or non-zero fields.
	 */
	private static UserInfo userinfo = new UserInfo("0","46000000001","100","100",
			1,"203.0.113.10",5080,"203.0.113.10",5080,"dis01");

	/**
	 * Main-thread handler used by doswitchCamera, which runs on the request thread but must change
	 * view visibility on the UI thread.
	 */
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * One listener list per notification id. registerGotaCallListener and
	 * unregisterGotaCallListener pick the list by id, and handRegisterMsg notifies the list that
	 * matches msg.what.
	 */
	protected RegistrantList mRlRegisterOk = new RegistrantList();
	protected RegistrantList mRlRegisterFailed = new RegistrantList();
	protected final RegistrantList mRlCallIncoming = new RegistrantList();
	protected final RegistrantList mRlCallRinging = new RegistrantList();
	protected final RegistrantList mRlCallAccept = new RegistrantList();
	protected final RegistrantList mRlCallUpdated = new RegistrantList();
	protected final RegistrantList mRlCallError = new RegistrantList();
	protected final RegistrantList mRlCallEnd = new RegistrantList();
	protected final RegistrantList mRlCoreReady = new RegistrantList();
	protected final RegistrantList mRlCoreOff = new RegistrantList();
	protected final RegistrantList mRlOperateComplete = new RegistrantList();
	protected final RegistrantList mRlUpdateContactComplete = new RegistrantList();
	protected final RegistrantList mRlUpdateContactDetailComplete = new RegistrantList();
	protected final RegistrantList mRlCoreFatal = new RegistrantList();
	protected final RegistrantList mRlGlobalError = new RegistrantList();
	protected final RegistrantList mRlNotifyUEStatus = new RegistrantList();
	protected final RegistrantList mRlRequestGpsInfo = new RegistrantList();
	protected final RegistrantList mRlRequestTextRecv = new RegistrantList();
	protected final RegistrantList mRlRequestFileRecv = new RegistrantList();
	protected final RegistrantList mRlRequestFileComplte = new RegistrantList();
	protected final RegistrantList mRlRequestUploadFileComplete = new RegistrantList();
	protected final RegistrantList mRlRequestFileProgress = new RegistrantList();
	protected final RegistrantList mRlRequestXmppLogin = new RegistrantList();
	protected final RegistrantList mRlRequestGetVersion = new RegistrantList();
	protected final RegistrantList mRlRequestGetVersionFile = new RegistrantList();
	protected final RegistrantList mRlRequestLateJoin = new RegistrantList();
	protected final RegistrantList mRlRequestPtzCmd = new RegistrantList();
	protected final RegistrantList mRlRequestAreaResources = new RegistrantList();
	protected final RegistrantList mRlRequestServerFiles = new RegistrantList();
	protected final RegistrantList mRlRequestVersionFileProgress = new RegistrantList();
	protected final RegistrantList mRlHttpRequestGetVersion = new RegistrantList();

	private Context ct;
	/**
	 * Handler on GotaRequestHandlerThread; almost every public request is posted here, so requests
	 * run one at a time in the order they were posted.
	 */
	private Handler mHandler;
	/**
	 * Handler on the messaging thread; it stays null when MDSApplication.isForEchat is true, which
	 * is why every caller checks it before posting.
	 */
	private Handler mXmppHandler;
	private HandlerThread xmppMessageThread;
	/**
	 * Count of consecutive temporary registration failures; the third one reports a final failure
	 * and resets the count to zero, and any success also resets it.
	 */
	private int failedNum = 0;
    /**
     * Registration state: 101 after a successful registration or heartbeat, 100 otherwise.
     * isRegistered tests for 101, and doRegister does a full login only while the value is 100.
     */
    private volatile int mRegistered= 100;
    /**
     * Raised during the logout and relogin sequence of the SET_USERINFO requests so that a
     * doRegister running in that window returns without acting.
     */
    private boolean disableRegister = false;
 	/**
 	 * Video window shared by initVideoSurface, uninitVideoSurface and doswitchCamera;
 	 * doswitchCamera reads its views, so SetSurfaceView must have built it before a camera switch
 	 * is requested.
 	 */
 	public AndroidVideoWindowImpl vw;
	/**
	 * The first SET_USERINFO request skips the extra login call that follows reLogin, and clears
	 * this flag; every later request makes that call.
	 */
	private boolean mFirstSetUserInfo = true;
	private boolean mIsScreenLock = false;
	/**
	 * Parameters from the last sendLateJoinMessage call; a chat-message state carrying latejoin=1
	 * clears them, and getLateJoinCallParam reads them back.
	 */
	private ZXTSCallParam mCallParamForLateJoin = null;
	
	private boolean mFirstSetEncoder = true;
	/**
	 * Value read from the core after each successful registration and written to preferences under
	 * key_support_device_info.
	 */
	private int mSupprotDeviceInfo = 1;
    private SharedPreferences mSharedPreferences=null;
    /**
     * User number of the remote party of the latest incoming or connected call; it is reset to the
     * literal string "null" when the call list empties, and getDispatchNumber returns it.
     */
    private String pdsNumber = "null";
	
    /**
     * CALL_REQUEST_UPDATECONTACT starts a new contact fetch only while updateSummary equals
     * UpdateIdle, and the contact timeout runnable sets it back to UpdateIdle.
     */
    private enum UpdateSummary {
    	UpdateIdle,
    	UpdateUe,
    	UpdateGroup,
    	UpdateGroupMember,
    	UpdateCamera,
    	UpdateDispatcher
    }
    
	/**
	 * Heartbeat period in ms. doRegister arms its no-response timer at half this value (15000 ms
	 * by default), and a successful registration replaces it with the server's value when that
	 * value lies in (3000, 300000].
	 */
	private int handshaketimer = 30000;  //ms
	/**
	 * Refreshed from the core on every successful registration.
	 */
	public int handshakemaxfailtimes = 0;
	/**
	 * Time of the last full login; on refresh, doRegister restarts it once 300000 ms have passed
	 * since it was set.
	 */
	private long mFirstRegisterTime = 0;
	/**
	 * Registration state left by the previous onRegistrationStateChanged; an OK that arrives while
	 * this is 100 also starts the OTA version check.
	 */
	private int mLastRegState = 100;
 	/**
 	 * Set by a chat-message state carrying latejoin. The next incoming call is then auto-received
 	 * and given the outgoing direction value, and the flag is cleared.
 	 */
 	private boolean mIsLateJoin = false;

	private UpdateManager mUpdateManager = null;
	/**
	 *Constructor
	 */
	private GotaCallManager(){
		// Loads user settings, starts the request thread (and the messaging thread unless built
		// for eChat), creates the settings, starts the core, and then chooses the encoder hardware
		// type and colour format once.
		Log.d(TAG,"GotaCallManager is created!");
                // The context comes from MDSSystem, so MDSSystem must be ready before this
                // singleton is built; the registerhandler and msghandler field initialisers, which
                // run before this body, read it as well.
                ct = MDSSystem.getInstance().getContext();
		// Assigned before the core starts, so that callbacks or getInstance calls made during
		// initLinphone reach this object instead of building a second one.
		instance = this;
		mSharedPreferences=android.preference.PreferenceManager.getDefaultSharedPreferences(ct);    
		if (mSharedPreferences != null) {
		// Stored preferences override the static defaults. key_port is stored as a string, so a
		// non-numeric value makes parseInt throw and construction fails.
		userinfo.setId(mSharedPreferences.getString(IMSI_KEY, "46000000001"));
		userinfo.setIp(mSharedPreferences.getString("key_ip","203.0.113.10"));
		userinfo.setPort(Integer.parseInt(mSharedPreferences.getString("key_port","5080")));
		userinfo.setDispatch(mSharedPreferences.getString("key_dispatch_id", "dispatch"));
		}
                                
		// Every request posted to mHandler runs on this thread; destroy quits its looper.
		HandlerThread receiveMessageThread = new HandlerThread("GotaRequestHandlerThread");
		receiveMessageThread.start();
		mHandler = new GotacallHandler(receiveMessageThread.getLooper());

		//初始化libjingle
		if (!MDSApplication.isForEchat) {
		xmppMessageThread = new HandlerThread("GotaCallHandlerXmppThread");
		xmppMessageThread.start();
		mXmppHandler = new XmppHandler(xmppMessageThread.getLooper());
		}
		
		// Settings are created before any request can run, because handler cases and
		// checkVideoSize read GotaCallSetting.getInstance().
		GotaCallSetting.create();
		initLinphone(ct);
		if(!MDSApplication.isForEchat){
		valvotorManager.createAndStart();
		}
		
		mUpdateManager = new UpdateManager(ct);
		// Runs once per instance: an OMX.MTK encoder name selects hardware type 2 in the core, and
		// then the NV12 capability of the AVC encoder decides which colour format the core feeds
		// it.
		if(mFirstSetEncoder){
			if(VideoMediacodecEncCallBack.getEncoderName().contains("OMX.MTK")){
				Log.d(TAG, " Encoder is OMX.MTK ");
				LinphoneManager.getLc().setHardWareType(2);
			}
			boolean NV12support = VideoMediacodecEncCallBack.isEncoderSupportNV12(VideoMediacodecEncCallBack.getAvcEncoderInfo());
			if(!NV12support){
				LinphoneManager.getLc().setAvcEncoderColorFormat(19); //19 : YUVI420,21:NV12
			}
			else{
				LinphoneManager.getLc().setAvcEncoderColorFormat(21); //19 : YUVI420,21:NV12
			}

			mFirstSetEncoder = false;
			// The core is told the platform SDK level as part of the same one-time encoder setup.
			LinphoneManager.getLc().setSDKversion(Build.VERSION.SDK_INT);
		}
	}

	/**
	 * Constructor for CreateAndStart method
	 */
	public final static synchronized void createAndStart(){
        // Only the first call builds the manager; later calls log an error and keep the existing
        // instance.
        if (instance != null) {
        	Log.e(TAG, "GotaCallManager is already created!");
        } else {
		new GotaCallManager();
        }
	}

	/**
	 * Quits the request looper first so no queued request runs against a destroyed core, then sets
	 * presence offline and destroys the core before clearing the singleton; a later getInstance
	 * builds a fresh manager.
	 */
	public synchronized final void destroy(){
		mHandler.getLooper().quit();
		GotaCallSetting.destroy();
		LinphoneManager.getLc().setPresenceInfo(0,"", OnlineStatus.Offline);
		LinphoneManager.destroy();
		instance = null;
	}

	/**
	 * Builds the manager on demand if createAndStart was never called or destroy has run, so
	 * callers always receive an instance; the constructor assigns instance itself.
	 */
	public static synchronized final GotaCallManager getInstance(){
        if (instance == null) {
        	Log.e(TAG, "GotaCallManager is not be created!");
        	instance = new GotaCallManager();
        }
		return instance;
	}

	/**
	 * Starts the core with this object as service listener, adds it as a listener, sets presence
	 * online, selects a loader setting by device model, logs the version of the com.mcptt package
	 * if it is installed, and reapplies and rewrites the stored audio preference. It always
	 * returns 0.
	 */
	private int initLinphone(Context serviceContext){
		LinphoneManager.createAndStart(serviceContext, this);
		LinphoneManager.addListener(this);
		
		LinphoneManager.getLc().setPresenceInfo(0, null, OnlineStatus.Online);
		
		Log.d("wmb", "--build model:"+Build.MODEL);
		// Model substrings are tested in this order, so a model containing GH800 takes the first
		// branch even if it also contains a later string; unlisted models get the same setting as
		// GH880.
		if(Build.MODEL.contains("GH800")){
			LinphoneManager.getLc().setLoader(1, 1);
		}
		else if(Build.MODEL.contains("GH880")){
			LinphoneManager.getLc().setLoader(3, 1);
		}
		else if(Build.MODEL.contains("GH65")){
			LinphoneManager.getLc().setLoader(0, 1);
		}
		else if(Build.MODEL.contains("GM650")) {
			LinphoneManager.getLc().setLoader(2, 1);
		}
		else{
			LinphoneManager.getLc().setLoader(3, 1);
		}
		
		Log.i(TAG," geteChatversion");
		PackageInfo	echat = PubFunction.getPackageInfo(MDSApplication.getContext(),"com.mcptt");
		if(echat != null) {
			Log.i(TAG,echat.versionName + "");
		}			
		
		if(getAudioPreference()){
			Log.d(TAG, "[initLinphone]open audio function");
			setAudioFunction(1, true);
		} else{
			Log.d(TAG, "[initLinphone]close audio function");
			setAudioFunction(0, true);
		}
		return 0;
	}
	
	//true:open audio function,false:close
	public void setAudioPreference(boolean flag) {
		
		// Preferences load lazily here, so this works even if the constructor did not load them.
		if (mSharedPreferences == null)
			mSharedPreferences=android.preference.PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext());
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("key_audio_preference", flag);
		editor.commit();
	}

	/**
	 * The default depends on the device when key_audio_preference was never written: true on E700
	 * devices and false elsewhere.
	 */
	public boolean getAudioPreference() {
		boolean flag;
		if (mSharedPreferences == null)
			mSharedPreferences=android.preference.PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext());
		if(DeviceInfo.isE700Devices()) {
			Log.d(TAG, "[getAudioPreference] devices is e700");
			flag = mSharedPreferences.getBoolean("key_audio_preference", true);
		} else {
			Log.d(TAG, "[getAudioPreference] devices is not e700");
			flag = mSharedPreferences.getBoolean("key_audio_preference", false);
		}
		return flag;
	}

	//cmd = 0:disable audio function,cmd = 1:enable audio function
	//isSave = true: save config to preference,false: none store
	public void setAudioFunction(int cmd, boolean isSave) {
		// Any cmd other than 0 enables audio, so cmd 2 acts like 1; AudioModule.sOpen and the
		// core's audio flag are always set together.
		Log.d(TAG, "[setAudioFunction] cmd=" + cmd);
		if(cmd == 0) {
			AudioModule.sOpen = false;
			LinphoneManager.getLc().setAudioOpen(0);
			if(isSave)
				setAudioPreference(false);
		}
		else {
			AudioModule.sOpen = true;
			LinphoneManager.getLc().setAudioOpen(1);
			if(isSave)
				setAudioPreference(true);
		}
	}

	/**
	 * True only for state 101, which notifyRegisterOK sets.
	 */
	public boolean isRegistered(){
		return mRegistered == 101;
	}

	/**
	 * get the status of call
	 */
	public synchronized int GetCallState(long callid) {
		// Returns -1 when no listed call has the id; otherwise the GotaCall's mStatus, which this
		// class sets to 1 on creation, 2 once accepted or connected, and 3 once a local terminate
		// is processed.
		GotaCall gc = callListGetByCallid(callid);
		return (gc != null) ? gc.mStatus : -1;
	}
	/**
	 * Sends the core a display size and bitrate for the chosen size: 720P gives 1280x720 at
	 * 4096*2*250 = 2048000, VGA 640x480 at 512000, QVGA 320x240 at 384000, and 1080P 1920x1080 at
	 * 4096000. Any other value, null included, sends zeros. It runs on call creation, on a local
	 * terminate and on a size change.
	 */
	private void checkVideoSize(GotaCallSetting.VideoSize vs){
		int vw = 0;
		int vh = 0;
		int vbit = 0;
		if(vs == GotaCallSetting.VideoSize.VIDEO_SIZE_720P){
			vw = 1280;
			vh = 720;
			vbit = 4096*2*250;
		}
		else if(vs == GotaCallSetting.VideoSize.VIDEO_SIZE_VGA){
			vw = 640;
			vh = 480;
			vbit = 4096*1*125;
		}
		else if(vs == GotaCallSetting.VideoSize.VIDEO_SIZE_QVGA){
			vw = 320;
			vh = 240;
			vbit = 384000;
		}
		else if(vs == GotaCallSetting.VideoSize.VIDEO_SIZE_1080P){
			vw = 1920;
			vh = 1080;
			vbit = 4096*4*250;
		}
		LinphoneManager.getLc().setCedarvBitrate(vbit, 0);
		LinphoneManager.getLc().setDisplaySize(vw, vh, vw, vh);	
	}
	/**
	 * new call method
	 */
	public GotaCall NewCall(ZXTSCallParam callparam){
		// Places an outgoing call on the caller's thread and returns the listed GotaCall. It
		// returns null if uid is null, if the target is this user with the same type, if the
		// address cannot be parsed, or if the invite throws or yields no call.
		Log.d(TAG,"NewCall");
		Log.d(TAG,"uid: "+callparam.uid);
		Log.d(TAG,"utype: "+callparam.utype+"userName:"+callparam.userName);
		LinphoneCall call = null;
		if(callparam.uid == null){
			Log.e(TAG,"uid is null!!! ");
			return null;
		}
		// Calling oneself is refused only when both id and user type match; the same id with
		// another user type goes ahead.
		if( callparam.uid.equals(userinfo.getId()) 
				&& callparam.utype == userinfo.getUtype())
		{
			Log.e(TAG,"uid is myself !!! ");
			return null;
		}
		// create GotaCall instance
		GotaCall newcall;
		// The GotaCall is listed before the invite is placed, so state callbacks can find it by
		// id. If the invite fails, the entry is removed and null is returned.
		synchronized(this){
			newcall = new GotaCall();
			// 302 is the direction value for calls placed here; onCallStateChanged gives incoming
			// calls 301.
			newcall.callDir = 302;
			newcall.mStatus = 1;
			newcall.callAttr = callparam.callAttr;
			// Fills newcall.mediaType from callAttr, and those audio and video types are then
			// written into the call parameters below.
			newcall.parseMediaTypeByCallAttr();
			newcall.localutype = userinfo.getUtype();
			newcall.remoteutype = callparam.utype;
			newcall.callName = callparam.userName;
			newcall.uid = callparam.uid;
			callListAdd(newcall);
			
			GotaCallSetting.VideoSize vs = GotaCallSetting.getInstance().getVideoSize();
			Log.d(TAG, " vs: "+vs);
			// Resolution and bitrate are pushed to the core before the invite, so the new call
			// starts at the configured size.
			checkVideoSize(vs);
		}
			//Construct the address
			String to = "\"SIP:" +callparam.uid +"\""+"<" +"SIP:"+callparam.uid+"@"+userinfo.getIp()+":"+userinfo.getPort()+">";
			
			LinphoneAddress lAddress = null;
			try {
				lAddress = LinphoneManager.getLc().interpretUrl(to);
			} catch (LinphoneCoreException e) {
				Log.e(TAG,"error call number !!!");
				callListRemove(newcall);
				return null;
			}
			lAddress.setDisplayName(callparam.userName);
			LinphoneCallParams params = LinphoneManager.getLc().createDefaultCallParameters();
			// Video is always enabled in the parameters; the audio and video media types and both
			// user types then come from the GotaCall.
			params.setVideoEnabled(true);
			params.setMediaType(newcall.mediaType.audio_type,newcall.mediaType.video_type);
			params.setUserType(newcall.localutype,newcall.remoteutype);
			//Place the call on the address
			try {
				call = LinphoneManager.getLc().inviteAddressWithParams(lAddress, params);
			} catch (LinphoneCoreException e) {
				Log.e(TAG,"error in new call !!!");
				callListRemove(newcall);
				return null;
			}
			if( call == null ) {
				callListRemove(newcall);
				return null;
			}

			newcall.linphonecall = call;

			// The callid is the core's native call pointer, and every state callback looks the
			// GotaCall up by that value, so until this assignment a callback for this call cannot
			// match the listed entry.
			newcall.callid = call.getCallPtr();
			
			Log.d(TAG,"newcall.callid =  "+newcall.callid);
		    return newcall;
		
	}

	/**
	 * Stores the parameters for getLateJoinCallParam and posts the request; the handler builds the
	 * quoted SIP address, sets the remote user type, and sends "ptxlatejoin;" with this object as
	 * state listener.
	 */
	public synchronized void sendLateJoinMessage(ZXTSCallParam callparam){
		mCallParamForLateJoin = callparam;
		Log.d(TAG,"mCallParamForLateJoin==="+mCallParamForLateJoin.callAttr);
            	Message msg = mHandler.obtainMessage();
            msg.what = GotaCallRequest.CALL_REQUEST_LATEJOIN;
		msg.obj = callparam;
		mHandler.sendMessage(msg);
	}

	public synchronized void sendMicOpenMessage(ZXTSCallParam callparam){
		Log.d(TAG,"sendMicOpenMessage ");

		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_MIC_OPEN;
		msg.obj = callparam;
		mHandler.sendMessage(msg);
	}
	
	public synchronized void sendMicCloseMessage(ZXTSCallParam callparam){
		Log.d(TAG,"sendMicCloseMessage ");

		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_MIC_CLOSE;
		msg.obj = callparam;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The handler sends the serialised location to the server only when no area request is already
	 * open; the result arrives as id 309.
	 */
	public synchronized void requestAreaResources(MyLocationInfo info){

		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_AREA_RESOURCE;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * type travels boxed in msg.obj and is unboxed with an Integer cast on the request thread;
	 * page index and page size travel in arg1 and arg2.
	 */
	public synchronized void requestQueryRecords(int type, int pageIndex, int numperpage){
		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_QUERY_RECORDS;
		msg.obj = type;
		msg.arg1 = pageIndex;
		msg.arg2 = numperpage;
		mHandler.sendMessage(msg);
	}
	/**
	 * Receive the incoming call
	 */
	public synchronized int AcceptCall(long callid){
		GotaCall gcall = callListGetByCallid(callid);
		int r = -1;
		if(gcall != null){
			if(gcall.linphonecall.getState() != LinphoneCall.State.IncomingReceived){
				Log.d(TAG,"--dxp--"+"AcceptCall err ,call state not IncomingReceived!");
				return r;
			}

			Message msg = mHandler.obtainMessage();
			msg.what = GotaCallRequest.CALL_REQUEST_ACCEPTCALL;
			msg.obj = gcall;
			mHandler.sendMessage(msg);
			r = 0;
		}
		return r;
	}

	/**
	 * clear the call 
	 */
	public synchronized int TerminateCall(long callid){
		Log.d(TAG,"--dxp-- ui request TerminateCall");
		GotaCall gcall = callListGetByCallid(callid);
		
		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_TERMINATECALL;
		msg.obj = gcall;
		mHandler.sendMessage(msg);
		
		return 0;
	}

	/**
	 * Set the camera and video screen
	 */
	private void initVideoSurface(SurfaceView cameraView,SurfaceView videoView){
		Log.d(TAG,"--dxp--initVideoSurface!");
		 if (cameraView != null && cameraView instanceof SurfaceView)
	     {
	         cameraView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	     }
              synchronized(this){
		vw = new AndroidVideoWindowImpl(videoView, cameraView);
              }
		vw.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {

			@Override
			public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
				Log.d(TAG,"sxjgl onVideoRenderingSurfaceReady call setVideoWindow --dxp--video render surface ready ");
				Log.d(TAG,"sxjgl onVideoRenderingSurfaceReady call setVideoWindow");
				LinphoneManager.getLc().setVideoWindow(vw);
			}

			@Override
			public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				  Log.d(TAG," ogloom 11 maycall setVideoWindow(null)--dxp--video surface destroy");
			}

			@Override
			public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw,SurfaceView surface) {
				Log.d(TAG,"--dxp--video preview surface ready");
				// The application's mSurfaceChanged flag is cleared each time a preview surface
				// becomes ready.
				MDSApplication.getInstance().mSurfaceChanged = false;
				LinphoneManager.getLc().setPreviewWindow(surface);
			}

			@Override
			public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				LinphoneManager.getLc().setPreviewWindow(null);
				Log.d(TAG,"--dxp--video previe surface destroy");
			}
			
		});
		vw.init();
	}
	/**
	 * Releases and drops the window under the object lock; the view arguments play no part.
	 */
	private void uninitVideoSurface(SurfaceView cameraView,SurfaceView videoView){
		synchronized(this){

			if(vw != null){
					vw.release();
					vw = null;
			}
		}	
	}
	
	/**
	 * Two null views release the window; any other pair builds a new window and assigns it to vw
	 * without releasing the previous one.
	 */
	public int SetSurfaceView(SurfaceView cameraView,SurfaceView videoView){
		Log.d(TAG,"cpu_refine SetSurfaceView may uninitVideoSurface or initVideoSurface");
		if(cameraView == null && videoView == null){
			uninitVideoSurface(cameraView, videoView);
		}
		else{
			initVideoSurface(cameraView,videoView);
		}
		return 0;
	}

    /**
     * add watermark info
     */
    public void setWatermarkDesc(String watermarkDesc) {
		// The watermark text is applied on the request thread through LinphoneManager.
		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_SET_WATERMARK_DESC;
		msg.obj = watermarkDesc;
		mHandler.sendMessage(msg);
    }
	/**
	 * add watermark info
	 */
	public void setWatermarkNameTimePos(int namepos, int timepos) {
		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_SET_WATERMARK_NAME_TIME_POS;
		msg.arg1 = namepos;
		msg.arg2 = timepos;
		mHandler.sendMessage(msg);
	}

	/**
	 * Only utype and uid reach the handler, which starts the HTTP lookup and arms a 3-second
	 * retry; on a non-empty reply the ptz value is reported as id 312.
	 */
	public synchronized int SearchSingleInfo(String id, int utype, String uid) {
        Log.d(TAG," SearchSingleInfo send message CALL_REQUEST_SERCHCONTACTINFO");
        Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_SERCHCONTACTINFO;
		msg.arg1 = utype;
		msg.obj = uid;
		mHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * Handled the same way as a server IFameCmd of Send: the handler asks the video call tracked
	 * by MDSCallTracker to send an I-frame.
	 */
	public void sendIFRAMEMessage(){
	       Log.d(TAG,"--dxp-- video record need send iframe ");
			Message msg = mHandler.obtainMessage();
			msg.what = GotaCallRequest.CALL_REQUEST_SEND_IFRAME_FOR_VIDEO_RECORD;
			mHandler.sendMessage(msg);
	}
	/**
	 * The handler starts the HTTP list requests, and listeners get id 303 once the set of lists is
	 * complete.
	 */
	public synchronized int UpdataContactList(){
        Log.d(TAG," UpdataContactList send message CALL_REQUEST_UPDATECONTACT");
        Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_UPDATECONTACT;
		mHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * The handler sends the detail query only for user type 1; requests for other types are
	 * dropped there.
	 */
	public synchronized int UpdataContactDetail(String userid,int usertype){
		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_UPDATEDETAIL;
		Bundle data = new Bundle();
		data.putString("uid", userid);
		data.putInt("utype",usertype);
		msg.setData(data);
		mHandler.sendMessage(msg);
		return 0;
	}
	/**
	 * Camera to switch a call
	 */
	public synchronized int SwitchCamera(long callid) {
		GotaCall gcall = callListGetByCallid(callid);
		int r  = -1;
		if ( AndroidCameraConfiguration.hasSeveralCameras()) {
		    Message msg = mHandler.obtainMessage();
            msg.what = GotaCallRequest.CALL_REQUEST_SWITCHCAMERA;
			msg.obj = gcall;
			msg.arg1 = -1;
			mHandler.sendMessage(msg);
			r = 0;
		}
		return r;
	}

	/**
	 * Same as SwitchCamera, but with an explicit camera id, which doswitchCamera uses as given.
	 */
	public synchronized void switchToSpecificCameraId(long callid, int CameraId) {
		GotaCall gcall = callListGetByCallid(callid);
			if ( AndroidCameraConfiguration.hasSeveralCameras()) {
				    Message msg = mHandler.obtainMessage();
		            msg.what = GotaCallRequest.CALL_REQUEST_SWITCHCAMERA;
					msg.arg1 = CameraId;
					msg.obj = gcall;
					mHandler.sendMessage(msg);
			}
	}

	/**
	 * Call record to start recording
	 */
	public synchronized int RecordStart(long callid,String path) {
      Log.d(TAG,"--dxp-- RecordStart:"+path);
	  Message msg = mHandler.obtainMessage();
      msg.what = GotaCallRequest.CALL_REQUEST_STARTRECORD;
      Bundle data = new Bundle();
      data.putString("path", path);
      data.putLong("callid", callid);
      msg.setData(data);

      mHandler.sendMessage(msg);
		return 0;
	}
	/**
	 * Call recording to stop recording
	 */
	public synchronized int RecordStop(long callid) {
	
		Message msg = mHandler.obtainMessage();
	    msg.what = GotaCallRequest.CALL_REQUEST_STOPRECORD;
	    mHandler.sendMessage(msg);
		return 0;
	}
	/**
	 * Call the audio plugging
	 */
	public synchronized int openInternalMic(long callid){
		GotaCall gcall = callListGetByCallid(callid);
		int r = -1;
		if (null != gcall) {
			Message msg = mHandler.obtainMessage();
			msg.what = GotaCallRequest.CALL_REQUEST_STARTAUDIO;
			msg.obj = gcall;
			mHandler.sendMessage(msg);
			r=0;
          }
			return r;
	}
	public synchronized int closeInternalMic(long callid){
		GotaCall gcall = callListGetByCallid(callid);
		int r = -1;
		if (null != gcall) {
			Message msg = mHandler.obtainMessage();
			msg.what = GotaCallRequest.CALL_REQUEST_STOPAUDIO;
			msg.obj = gcall;
			mHandler.sendMessage(msg);
			r=0;
		  } 
			return r;
	}

	/**
	 * set samplerate
	 */
	public void setResamplerRate(long callid, int sr){
		GotaCall gcall = callListGetByCallid(callid);

		if (gcall != null){
			gcall.linphonecall.setResamplerRate(sr);
		}
		
	}

	
	/**
	 * Call photo
	 */
	public synchronized int TakePicture(long callid,String path) {
		Log.d(TAG,"--dxp-- TakePicture:"+path);
		GotaCall gcall = callListGetByCallid(callid);
		int r = -1;
		if (null != gcall) {
            gcall.addPicturePath(path);
			Message msg = mHandler.obtainMessage();
			msg.what = GotaCallRequest.CALL_REQUEST_TAKEPICTURE;
			msg.obj = gcall;
			Bundle data = new Bundle();
	        data.putString("path", path);
	        data.putLong("callid", callid);
	        msg.setData(data);
			mHandler.sendMessage(msg);
			r= 0;
		  }
		return r;
	}

	

	/**
	 *Video called forwarding
	 */
	
	public synchronized long VideoTransfer(ZXTSCallParam callparam){
		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_VIDEOTRANSFER;
		msg.obj = callparam;
		mHandler.sendMessage(msg);
		return 0;
	}

	
	/**
	 * Cancel the calling forwarding
	 */

	public synchronized long TerminateVideoTransfer(ZXTSCallParam callparam){
		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_TERMINATE_VIDEOTRANSFER;
		msg.obj = callparam;
		mHandler.sendMessage(msg);
		return 0;
	}
	/**
	 * set userinfo
	 */
	public synchronized int SetUserInfo(UserInfo userinfo){
	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_SET_USERINFO;
		msg.obj = userinfo;
		mHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * Same merge and SIP re-login as SetUserInfo, without restarting the messaging login.
	 */
	public synchronized int SetUserInfoChangeServerIpOnly(UserInfo userinfo){
	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_SET_USERINFO_CHANGE_SERVER_IP;
		msg.obj = userinfo;
		mHandler.sendMessage(msg);
		return 0;
	}
	/**
	 * Runs on the messaging thread: it merges the fields and restarts only the messaging login,
	 * leaving SIP registration alone; without a messaging handler nothing happens.
	 */
	public synchronized int SetUserInfoChangeMmIpOnly(UserInfo userinfo){
		if (mXmppHandler != null) {
		Message msg = mXmppHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_SET_USERINFO_CHANGE_MM_IP;
		msg.obj = userinfo;
		mXmppHandler.sendMessage(msg);
		}
		
		return 0;
	}
	
	/**
	 * Returns 0 without doing anything when there is no messaging handler.
	 */
	public synchronized int MMLogoutRelease(){
		Log.d(TAG,"----MMLogoutRelease----");
			if (mXmppHandler == null) {
				Log.d(TAG,"----mXmppHandler==null----");
				return 0;
				
			}
		Message msg = mXmppHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_MM_RELEASE;
		
		mXmppHandler.sendMessage(msg);
		return 0;
	}
	public synchronized int MMLogin(){
		Log.d(TAG,"----MMLogin----");
			if (mXmppHandler == null) {
				Log.d(TAG,"----mXmppHandler==null----");
				return 0;
				
			}
		Message msg = mXmppHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_MM_LOGIN;
		// sendMessage returns false once the target looper has quit; in that case the old looper
		// is quit, a fresh messaging thread and handler are built, and the same Message is sent
		// again through the new handler.
		boolean result = mXmppHandler.sendMessage(msg);
		Log.d(TAG,"[MMLogin] sendMessage result="+result);
		if (result == false && !MDSApplication.isForEchat) {
			Log.d(TAG,"[MMLogin] sendMessage failed");
			if (mXmppHandler != null) {
				mXmppHandler.getLooper().quit();
			}
			        xmppMessageThread = new HandlerThread("GotaCallHandlerXmppThread");
			        xmppMessageThread.start();
					mXmppHandler = new XmppHandler(xmppMessageThread.getLooper());
			    mXmppHandler.sendMessage(msg);
		}
		return 0;
	}

	/**
	 * Returns the shared static object itself, so a caller's changes to it affect every later
	 * address and URL.
	 */
	public synchronized UserInfo GetUserInfo(){
		return userinfo;
	}

	/**
	 * Registration and log out operation
	 */

	public synchronized int Login(){
		mHandler.removeMessages(GotaCallRequest.CALL_REQUEST_LOGIN);
	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_LOGIN;
		mHandler.sendMessage(msg);
		return 0;
	}

	public synchronized int Logout(){
	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_LOGOUT;
		mHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * Set configuration information
	 */
	public synchronized int SetAutoAccept(boolean val){
	    Message msg = mHandler.obtainMessage();
        msg.what = GotaCallRequest.CALL_REQUEST_SET_AUTOACCEPT;
        Bundle data = new Bundle();
        data.putBoolean("autoaccept", val);
        msg.setData(data);
        mHandler.sendMessage(msg); 
		if(val){
			LinphoneManager.getInstance().disableRinging();
		}
		else{
			LinphoneManager.getInstance().enableRinging();
			
		}
		return 0;
	}

	public synchronized int SetAutoFocus(boolean val){
		GotaCallSetting.getInstance().setAutoFocus(val);
		return 0;
	}
	/**
	 * The handler stores the size and applies it at once through checkVideoSize.
	 */
	public synchronized int SetVideoSize(GotaCallSetting.VideoSize videosize){
	    Message msg = mHandler.obtainMessage();
        msg.what = GotaCallRequest.CALL_REQUEST_SET_VIDEOSIZE;
		msg.obj = videosize;
        mHandler.sendMessage(msg); 
		return 0;
	}
	public synchronized int SetVideoQuality(GotaCallSetting.VideoQuality videoquality){
	    Message msg = mHandler.obtainMessage();
        msg.what = GotaCallRequest.CALL_REQUEST_SET_VIDEOQUALITY;
		msg.obj = videoquality;
        mHandler.sendMessage(msg); 
		return 0;
	}
	/**
	 * Stores the debug parameters now; the handler reads fps, initial bitrate and maximum bitrate
	 * back from the settings and applies them to the core.
	 */
	public synchronized int SetInitParam(GotaCallSetting.InitParamForDebug initParam){
		GotaCallSetting.getInstance().setInitParamForDebug( initParam);
        Message msg = mHandler.obtainMessage();
        msg.what = GotaCallRequest.CALL_REQUEST_SET_DEBUGPARAM;
        mHandler.sendMessage(msg);
		return 0;
	}
	/**
	 * The handler stores the bandwidth and passes its int form to the core's
	 * setDisplayLocalorRemote.
	 */
	public synchronized int SetVideoBandwidth(GotaCallSetting.VideoBandWidth val){
		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_SET_NETWORK;
		msg.obj = val;
		mHandler.sendMessage(msg); 
		return 0;

	}
	//0:rear ; 1: front;2:uvccam
	public synchronized int SetVideoCamera(GotaCallSetting.VideoCamera val){
		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_SELECT_CAMERA;
		Bundle data = new Bundle();
		int cid = 0;
		// Any value outside the three known cameras, null included, returns -1 without posting.
		if (val == GotaCallSetting.VideoCamera.VIDEO_CAMERA_BACK) {
			cid = 0;
		} else if (val == GotaCallSetting.VideoCamera.VIDEO_CAMERA_FRONT) {
			cid = 1;
		} else if (val == GotaCallSetting.VideoCamera.VIDEO_CAMERA_UVC) {
			cid = 2;
		} else {
			return -1;
		}
		data.putInt("cameraid", cid);
		msg.setData(data);
		mHandler.sendMessage(msg); 
		return 0;
	}

    public void requestCheckNewVersion(){
    	Log.d(TAG,"requestCheckNewVersion");
    	mUpdateManager.getHandle().sendEmptyMessage(3);
    }

    /**
     * Runs on the request thread: it chooses the camera, reinitialises capture, shows the suitable
     * view on the main thread, and restarts an active muxer recording.
     */
    private void doswitchCamera(GotaCall gcall,int targetCameraId) {
        
        if (targetCameraId == -1) {
            // pick the next existing camera after the current one; give up if none exists
            int currentDevice = LinphoneManager.getLc().getVideoDevice();
            Log.d(TAG, "sxjuvccam doswitchCamera sxjblack getVideoDevice from LC id = " + currentDevice);
            AndroidCameraConfiguration.AndroidCamera[] allCams = AndroidCameraConfiguration.retrieveCameras(true);
            // Example with three cameras and current camera 2: the search starts at (2+1)%3 = 0
            // and may check 0, 1, 2 and 0 again, so the current camera is chosen again if it is
            // the only one that exists. Callers get here only after hasSeveralCameras, since a
            // zero-length array would make the modulo throw.
            currentDevice = (currentDevice + 1) % allCams.length;
            boolean found = false;
            for (int tryCnt = 0; tryCnt <= allCams.length; tryCnt++) {
                if (!allCams[currentDevice].exist) {
                    Log.d(TAG, "sxjuvccam doswitchCamera sxjblack getVideoDevice new id not exist = " + currentDevice);
                    currentDevice = (currentDevice + 1) % allCams.length;
                    continue;
                }
                found = true;
                break;
            }
            if (!found) {
                return;
            }
            targetCameraId = currentDevice;
        }
        Log.d(TAG, "sxjuvccam doswitchCamera sxjblack setvideoDevice id = " + targetCameraId);
        LinphoneManager.getLc().setVideoDevice(targetCameraId);
        LinphoneManager.getLc().initCapture();

        boolean UseGlSurfaceView = com.valtanor.ui.MDSSettingUtils.getInstance().uvcUseGlSurfaceView();
        // Without GL rendering, the preview view is shown and becomes the preview window; with GL,
        // or without a preview view, the rendering view is shown and the preview view hidden.
        if (!UseGlSurfaceView && vw.mVideoPreviewView != null) {
          if (vw.mVideoRenderingView != null) {
              runOnUiThreadForView(vw.mVideoRenderingView, View.INVISIBLE);
          }
          if (vw.mVideoPreviewView != null) {
              runOnUiThreadForView(vw.mVideoPreviewView, View.VISIBLE);
          }
          LinphoneManager.getLc().setPreviewWindow(vw.mVideoPreviewView);
        } else if (vw.mVideoRenderingView != null) {
          if (vw.mVideoPreviewView != null) {
              runOnUiThreadForView(vw.mVideoPreviewView, View.INVISIBLE);
          }
          if (vw.mVideoRenderingView != null) {
              runOnUiThreadForView(vw.mVideoRenderingView, View.VISIBLE);
          }
          Log.d(TAG,"sxjgl doswitchCamera call setVideoWindow");
        }

         // Uses the same StartRecord(null, false) form that the STARTRECORD handler uses for a
         // repeated start.
         if (MediaMuxerRunnable.getInstance().isMuxStart()) {
          Log.d(TAG, " need  stopRecord and restartRecord: ");
         MediaMuxerRunnable.getInstance().stopRecord();  
         MediaMuxerRunnable.getInstance().StartRecord(null, false);
        }
    }
    
    private void runOnUiThreadForView(final View view, final int visible) {
        // runOnUiThread
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visible);
            }
        });
    }
    
	/**
	 * The handler adds or refreshes a core friend for the uid's SIP address with subscriptions on;
	 * status changes then arrive in onNotifyReceived and go to listeners as id 306.
	 */
	public synchronized int SubscribeStatusInfo(ZXTSCallParam callparam) {
	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_SUBSCRIBE_USERSTATUS;
		msg.obj = callparam;
		mHandler.sendMessage(msg);
		return 0;
	}

	public synchronized int CancelSubscribeStatusInfo(ZXTSCallParam callparam) {
	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_CANCELSUBSCRIBE_USERSTATUS;
		msg.obj = callparam;
		mHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * The handler sends "ptxnotifypttstatus;pttstatus=<status>" to the server IP with this object
	 * as state listener.
	 */
	public synchronized int NotifyGotaStatus(GotaStatus gstatus) {
	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_NOTIFY_GOTASTATUS;
		msg.obj = gstatus;
		mHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * The handler calls muteMic on the core; AcceptCall also queues this when MDSSystem reports
	 * mute.
	 */
	public synchronized int muteMic(boolean isMuted){
	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_REPORT_MUTE;
        Bundle data = new Bundle();
        data.putBoolean("mute", isMuted);
        msg.setData(data);
        mHandler.sendMessage(msg);
		return 0;
	}


	/**
	 * The handler serialises the info to XML and sends it to <sip:dispatchName@server ip>.
	 */
	public synchronized int ReportGpsInfo(GpsInfo info) {

	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_REPORT_GPSINFO;
		msg.obj = info;
		mHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * The handler serialises the info to XML and sends it to <sip:server@server ip>.
	 */
	public synchronized int reportDeviceInfo(DeviceInfo info) {

	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_REPORT_DEVICEINFO;
		msg.obj = info;
		mHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * Serialised and sent to the same sip:server address as device info.
	 */
	public synchronized int doIPCDecviceControl(IPCControlInfo info) {

	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_IPC_CONTROL;
		msg.obj = info;
		mHandler.sendMessage(msg);
		return 0;
	}

	public synchronized int useDynamicBitrate(boolean use) {
	    Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_DYNAMIC_BITRATE;
        Bundle data = new Bundle();
        data.putBoolean("dynamic", use);
        msg.setData(data);
        mHandler.sendMessage(msg);
 		return 0;
	}

    /**
     * Resets the failure count and tells id-101 listeners "timeout 3 times"; handRegisterMsg runs
     * on whichever thread calls this.
     */
    private void reportFinalRegisterFailed() {
    	failedNum = 0;
    	// obtainMessage here only supplies a Message object; it goes straight to handRegisterMsg
    	// and is never queued on mHandler.
    	Message msg = mHandler.obtainMessage();
    	msg.obj = "timeout 3 times";
    	msg.what = 101;
    	handRegisterMsg(msg);
    }

	/**
	 * Runs on the request thread for CALL_REQUEST_LOGIN. While unregistered it does a full SIP
	 * login, resets the heartbeat sequence, queues a messaging relogin and records the login time.
	 * Once registered it sends one heartbeat and arms the no-response timer, and may recheck the
	 * messaging login.
	 */
	private void doRegister() {
    	if(disableRegister) {
    		Log.d(TAG,"disableRegister is true, return");
    		return ;
    	}
        if (getSystemRegistState() == 100) {
        	Log.d(TAG," --dxp-- doRegister first");
		LinphoneManager.getInstance().login(userinfo.getId(),userinfo.getPWD(),userinfo.getIp(),userinfo.getPort());
		heartBeatSeq = 0;
			if (!MDSApplication.isForEchat && mXmppHandler != null) {
			Message msg = mXmppHandler.obtainMessage();
			msg.what = GotaCallRequest.CALL_REQUEST_MM_RELOGIN;
			mXmppHandler.sendMessage(msg);
			}
			mFirstRegisterTime = System.currentTimeMillis();
		} else {
			Log.d(TAG," --dxp-- doRegister refresh,handshaketimer = "+handshaketimer) ;

			// Starts the window on the first refresh if no full login set it, and restarts it when
			// 300000 ms or more have passed; a login at t followed by a heartbeat at t+300000
			// moves it to the heartbeat time.
			if( mFirstRegisterTime == 0 ) {
			mFirstRegisterTime = System.currentTimeMillis();
			}
			if( (System.currentTimeMillis()-mFirstRegisterTime) >= 300000 ) {
			Log.d(TAG," currentTimeMillis "+System.currentTimeMillis()+" mFirstRegisterTime "+  mFirstRegisterTime);
			mFirstRegisterTime = System.currentTimeMillis();
			}
			Log.d(TAG,"getSupportUdpSeq = "+ LinphoneManager.getLc().getSupportUdpSeq());
	        // Over UDP the heartbeat carries a sequence number that counts up from 0 after each
	        // full login; other transports send -1.
	        if( "udp".compareTo(LinphoneManager.getLc().getSupportUdpSeq()) == 0 )
			{
	                LinphoneManager.getLc().heartbeat(heartBeatSeq);
			} else {
	                LinphoneManager.getLc().heartbeat(-1);
	        }
        heartBeatSeq ++;
        // Unless onRegistrationStateChanged removes it first, this runnable fires after
        // handshaketimer/2 ms (15000 by default) and counts one temporary failure; three in a row
        // report the final failure.
        registerhandler.postDelayed(registerrunnable, handshaketimer/2);
Log.d(TAG,"doRegister CheckXMPPLoginState"+valvotorManager.getLoginState());
		
			// Only when the message preference is on and the messaging manager reports logged in;
			// CheckXMPPLoginState then starts a new login if MDSSystem says the messaging side is
			// logged out.
			if(mSharedPreferences.getBoolean("key_message_preference", false) && valvotorManager.getLoginState() == true){
				Log.d(TAG,"doRegister CheckXMPPLoginState");
            CheckXMPPLoginState();
			}
		}
	}

	private void disableRegister(boolean disable){
		disableRegister = disable;
	}

	/**
	 * Ids: 100/101 registration OK/failed, 200–205 call events, 300–312 core and request results,
	 * 400–408 messaging, file and version events. Unknown ids only log.
	 */
	public void registerGotaCallListener(Handler h, int what, Object obj) {
		switch(what) {
		case 100:
			mRlRegisterOk.addUnique(h, what, obj);
			break;
		case 101:
			mRlRegisterFailed.addUnique(h, what, obj);
			break;
		case 200:
			mRlCallIncoming.addUnique(h, what, obj);
			break;
        	case 201:
        		mRlCallRinging.addUnique(h, what, obj);
        		break;
	        case 202:
			mRlCallAccept.addUnique(h, what, obj);
			break;
	        case 203:
			mRlCallUpdated.addUnique(h, what, obj);
			break;
	        case 204:
			mRlCallEnd.addUnique(h, what, obj);
			break;
	        case 205:
			mRlCallError.addUnique(h, what, obj);
			break;
		case 300:
			mRlCoreReady.addUnique(h, what, obj);
			break;
		case 301:
			mRlCoreOff.addUnique(h, what, obj);
			break;
	        case 302:
			mRlOperateComplete.addUnique(h, what, obj);
			break;
	        case 303:
			mRlUpdateContactComplete.addUnique(h, what, obj);
			break;
	        case 304:
			mRlCoreFatal.addUnique(h, what, obj);
			break;
	        case 305:
			mRlGlobalError.addUnique(h, what, obj);
			break;
	        case 306:
			mRlNotifyUEStatus.addUnique(h, what, obj);
			break;
	        case 307:
			mRlRequestGpsInfo.addUnique(h, what, obj);
			break;
				case 308:
			mRlRequestLateJoin.addUnique(h, what, obj);
			break;
			case 309:
				mRlRequestAreaResources.addUnique(h, what, obj);
				break;
			case 310:
				mRlRequestServerFiles.addUnique(h, what, obj);
				break;
				
	        case 311:
			mRlUpdateContactDetailComplete.addUnique(h, what, obj);
			break;
			case 312:
				mRlRequestPtzCmd.addUnique(h, what, obj);
				break;
	        case 400:
			mRlRequestTextRecv.addUnique(h, what, obj);
			break;
	        case 401:
			mRlRequestFileRecv.addUnique(h, what, obj);
			break;
	        case 402:
			mRlRequestFileComplte.addUnique(h, what, obj);
			break;
	        case 403:
			mRlRequestXmppLogin.addUnique(h, what, obj);
			break;
	        case 404:
			mRlRequestGetVersionFile.addUnique(h, what, obj);
			break;
	        case 405:
			mRlRequestGetVersion.addUnique(h, what, obj);
			break;
	        case 406:
			// For ids 406 and 408 the obj argument is replaced by null when registering.
			mRlRequestFileProgress.addUnique(h, what, null);
			break;
	        case 407:
	    		mRlRequestUploadFileComplete.addUnique(h, what, obj);
	    		break;
	        case 408:
			mRlRequestVersionFileProgress.addUnique(h, what, null);
			break;
		default:
			Log.d(TAG,"unregisterGotaCallLinstener err msg,what:"+what);
			break;
		}
	}

	/**
	 * Removes the handler from the list for that id only; a handler registered for several ids
	 * must be removed once per id.
	 */
	public void unregisterGotaCallListener(Handler h, int what) {
		switch(what) {
		case 100:
			mRlRegisterOk.remove(h);
			break;
		case 101:
			mRlRegisterFailed.remove(h);
			break;
		case 200:
			mRlCallIncoming.remove(h);
			break;
	        case 201:
			mRlCallRinging.remove(h);
			break;
	        case 202:
			mRlCallAccept.remove(h);
			break;
	        case 203:
			mRlCallUpdated.remove(h);
			break;
	        case 204:
			mRlCallEnd.remove(h);
			break;
	        case 205:
			mRlCallError.remove(h);
			break;
		case 300:
			mRlCoreReady.remove(h);
			break;
		case 301:
			mRlCoreOff.remove(h);
			break;
	        case 302:
			mRlOperateComplete.remove(h);
			break;
	        case 303:
			mRlUpdateContactComplete.remove(h);
			break;
	        case 304:
			mRlCoreFatal.remove(h);
			break;
	        case 305:
			mRlGlobalError.remove(h);
			break;
	        case 306:
			mRlNotifyUEStatus.remove(h);
			break;
	        case 307:
			mRlRequestGpsInfo.remove(h);
			break;
				case 308:
			mRlRequestLateJoin.remove(h);
			break;
	        case 309:
			mRlRequestAreaResources.remove(h);
			break;
				case 310:
					mRlRequestServerFiles.remove(h);
					break;
	        case 311:
			mRlUpdateContactDetailComplete.remove(h);
			break;
			case 312:
				mRlRequestPtzCmd.remove(h);
				break;
	        case 400:
			mRlRequestTextRecv.remove(h);
			break;
	        case 401:
			mRlRequestFileRecv.remove(h);
			break;
	        case 402:
			mRlRequestFileComplte.remove(h);
			break;
	        case 403:
			mRlRequestXmppLogin.remove(h);
			break;
	        case 404:
			mRlRequestGetVersionFile.remove(h);
			break;
	        case 405:
			mRlRequestGetVersion.remove(h);
			break;
	        case 406:
			mRlRequestFileProgress.remove(h);
			break;
	        case 407:
	        	mRlRequestUploadFileComplete.remove(h);
					break;
	        case 408:
			mRlRequestVersionFileProgress.remove(h);
					break;
		default:
			Log.d(TAG,"unregisterGotaCallLinstener err msg,what:"+what);
			break;
		}
	}

	private void notifyTempRegisterFailed() {
		failedNum++;

		// Only the third consecutive failure sets state 100 and reports the final failure, which
		// resets the count; failures one and two just log, and any success through
		// notifyRegisterOK restarts the count.
		if (failedNum == 3) {			//register failed 3 times then notify ui
                    Log.d(TAG,"notifyTempRegisterFailed,failedNum="+failedNum);
 		setSystemRegistState(100);
				reportFinalRegisterFailed();
		} else {
			Log.d(TAG,"notifyTempRegisterFailed,failedNum="+failedNum);
		}
	}

	/**
	 * Called on registration OK and on heartbeat OK; sets state 101, which isRegistered and
	 * doRegister read.
	 */
	public void notifyRegisterOK() {
		failedNum = 0;
		setSystemRegistState(101);
		Log.d(TAG,"notifyRegisterOK,failedNum=" + failedNum);
	}


	private void setSystemRegistState(int state) {
	    mRegistered = state;
	}
	public int getSystemRegistState(){
	    return mRegistered;
	}
	/**
	 * Maps msg.what to its listener list, applies that id's side effects, and notifies the list
	 * with an AsyncResult whose result is msg.obj. It runs on whatever thread calls it: the
	 * request thread, a core callback, a main-looper timeout or an HTTP callback.
	 */
	private void handRegisterMsg(Message msg) {
		RegistrantList myregistList = null;

		Log.d(TAG,"--dxp--handRegisterMsg:"+msg.what);

		switch(msg.what) {
			case 100:
				myregistList = mRlRegisterOk;
				break;
			case 101:
				myregistList = mRlRegisterFailed;
				break;
			case 200:
				myregistList = mRlCallIncoming;
				break;
	            case 201:
				myregistList = mRlCallRinging;
				break;
		    case 202:
				myregistList = mRlCallAccept;
				break;
		    case 203:
				myregistList = mRlCallUpdated;
				break;
		    case 204:
				myregistList = mRlCallEnd;
				break;
		    case 205:
				myregistList = mRlCallError;
				break;
		    case 300:
				myregistList = mRlCoreReady;
				break;
		    case 301:
				myregistList = mRlCoreOff;
				break;
		    case 302:
				myregistList = mRlOperateComplete;
				break;
		    case 303:
				myregistList = mRlUpdateContactComplete;
				// Any contact result cancels the 10-second contact timeout runnable, whether it
				// ends a successful fetch or was produced by that runnable itself.
				msghandler.removeCallbacks(runnable);
				break;
		    case 304:
				myregistList = mRlCoreFatal;
				break;
		    case 305:
				myregistList = mRlGlobalError;
				break;
		    case 306:
				myregistList = mRlNotifyUEStatus;
				break;
		    case 307:
				myregistList = mRlRequestGpsInfo;
				break;		
					case 308:
				myregistList = mRlRequestLateJoin;
				break;	
				case 309:
					// For 309 and 310, the shared arList or sfList is checked rather than msg.obj:
					// a failed list is emptied before delivery, and a successful one cancels its
					// pending timeout.
					if (arList.getResult() == false) {
						Log.d(TAG,"---yjh clear---clear the arlist");
						arList.clear();
					} else {
						msghandler.removeCallbacks(arRunnable);
						Log.d(TAG,"--dxp-- GOTA_UPDATE_AREARESOURCE_COMPLETE");
					}
					myregistList = mRlRequestAreaResources;
					break;
					case 310:
						if (sfList.getResult() == false) {
							Log.d(TAG,"update query records failed");
							sfList.clear();
						} else {
							msghandler.removeCallbacks(sfRunnable);
						}
						myregistList = mRlRequestServerFiles;
						break;
		    case 311:
				myregistList = mRlUpdateContactDetailComplete;
				// For 311, msg.obj must be a ContactsList; a failed one is emptied before
				// listeners see it.
				ContactsList contactList = (ContactsList)msg.obj;
				if (contactList.getResult() == false) {
					contactList.clear();
				} 
				break;
		    case 312:
				myregistList = mRlRequestPtzCmd;
				break;
		    case 400:
				myregistList = mRlRequestTextRecv;
				break;
		    case 401:
				myregistList = mRlRequestFileRecv;
				break;
		    case 402:
				myregistList = mRlRequestFileComplte;
				break;
		case 403:
				myregistList = mRlRequestXmppLogin;
				break;
		case 404:
				myregistList = mRlRequestGetVersionFile;
				break;
		case 405:
				myregistList = mRlRequestGetVersion;
				break;
		case 406:
				myregistList = mRlRequestFileProgress;
				break;
                    case 407:
			       myregistList = mRlRequestUploadFileComplete;
			      break;
                    case 408:
			       myregistList = mRlRequestVersionFileProgress;
			       break;
		default:
				 Log.d(TAG,"err!!! handRegisterMsg recv undefine msg!!");
				break;
		}

		// The side effects above run even when no listener is registered for the id.
		if (myregistList == null || myregistList.size() ==0 ) {
			Log.d(TAG,"--dxp--mAttachAcceptRegistrants.size() == 0!!");
			return ;
		}

		AsyncResult ar= new AsyncResult(null, msg.obj, null);
		myregistList.notifyRegistrants(ar);
	}

	/**
	 * Retry posted when the 3-second single-contact timeout fires; it repeats the HTTP lookup once
	 * without arming another timeout.
	 */
	private void reSearchSingleContact(String id, int utype, String uid) {
		Message msg = mHandler.obtainMessage();
		msg.what = GotaCallRequest.CALL_REQUEST_SINGLE_CONTACT_AGAIN;
		msg.obj = uid;
		msg.arg1 = utype;
		mHandler.sendMessage(msg);
	}
	/*
	*report call message to mobile
	*/
	public void reportJingleTextRecv(EventInfo jmsg) {
		Message msg = mHandler.obtainMessage();
		msg.obj = jmsg;
		msg.what = 400;
		handRegisterMsg(msg);
	}
	public void reportJingleFileRecv(EventInfo jfile) {
		Message msg = mHandler.obtainMessage();
		msg.obj = jfile;
		msg.what = 401;
		handRegisterMsg(msg);
	}
	public void reportJingleDownloadProgress(EventInfo jfile) {
		Message msg = mHandler.obtainMessage();
		msg.obj = jfile;
		msg.what = 406;
		handRegisterMsg(msg);
	}
	public void reportJingleVersionDownProgress(EventInfo jfile) {
		Message msg = mHandler.obtainMessage();
		msg.obj = jfile;
		msg.what = 408;
		handRegisterMsg(msg);
	}
	public void reportJingleFileDownloadComplete(EventInfo jfile) {
		Message msg = mHandler.obtainMessage();
		msg.obj = jfile;
		msg.what = 402;
		handRegisterMsg(msg);
	}
	public void reportJingleUploadFileComplete(EventInfo jfile) {
		Message msg = mHandler.obtainMessage();
		msg.obj = jfile;
		msg.what = 407;
		handRegisterMsg(msg);
	}
	public void reportJingleXmppLoginState(EventInfo info) {
		Message msg = mHandler.obtainMessage();
		msg.obj = info;
		msg.what = 403;
		handRegisterMsg(msg);
	}
	public void reportJingleGetVersion(EventInfo info) {
		Message msg = mHandler.obtainMessage();
		msg.obj = info;
		msg.what = 405;
		handRegisterMsg(msg);
	}
	/**
	 * Shares id 405 with reportJingleGetVersion, so id-405 listeners may receive either an
	 * EventInfo or an ApkUpdateInfo and must check its type.
	 */
	public void reportHttpGetVersion(ApkUpdateInfo info){
		Message msg = mHandler.obtainMessage();
		msg.obj = info;
		msg.what = 405;
		handRegisterMsg(msg);
	}
	public void reportJingleGetVersionFile(EventInfo info) {
		Message msg = mHandler.obtainMessage();
		msg.obj = info;
		msg.what = 404;
		handRegisterMsg(msg);
	}

	/**
	 * Core call states map to listener ids; any other state gives 0, which onCallStateChanged
	 * ignores.
	 */
	private int getGotaCallMessageID(LinphoneCall.State state) {
		int iID = 0;
		if( state == LinphoneCall.State.IncomingReceived) {
			iID = 200;
		} else if( state == LinphoneCall.State.OutgoingRinging ){
			iID = 201;
		} else if( state == LinphoneCall.State.Connected ) {
			iID = 202;
		} else if( state == LinphoneCall.State.Error ) {
			iID = 205;
		} else if( state == LinphoneCall.State.CallEnd ) {
			iID = 204;
		} else if( state == LinphoneCall.State.CallUpdated ) {
			iID = 203;
		}
		
		return iID;
	}	

	
	@Override
	public void onGlobalStateChanged(LinphoneCore.GlobalState state, String message) {
		Log.i(TAG,"--dxp-- onGlobalStateChanged,state"+state.toString()+"  ,mesage:"+message);
		if( state == LinphoneCore.GlobalState.GlobalOn ) {
			if( message.equals("network on") ) {
			}
			if( message.equals("Ready") ) {
				Log.d(TAG,"--dxp-- global ready");
			}
			if( message.equals("network up") ) {
                Log.d(TAG, "network up");
			if (!MDSApplication.isForEchat) {
			MMLogin();
			} 
            }
		} else if( state == LinphoneCore.GlobalState.GlobalOff ) {
                if( message.equals("network down")
							|| message.equals("simulate network down")) {
			Message msg = new Message();

			msg.obj = new GotaCallErrCode(3000);
                if( message.equals("simulate network down")) {
					msg.obj = new GotaCallErrCode(3001);
                }
			msg.what = 305;
			setSystemRegistState(100);
			handRegisterMsg(msg);
			MMLogoutRelease();
			}else if( message.equals("Off")) {
				Log.d(TAG,"--dxp-- we receive off!");
				GotaCallService.getInstance().notifyStop();
			}
		}
	}


	@SuppressLint("NewApi")
	@Override
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
		 
	    LinphoneAddress addr = null;
	    String saddr = null;
		int msgid = getGotaCallMessageID(state);
		long callid = call.getCallPtr();
		GotaCall gcall = callListGetByCallid(callid);
        Log.d(TAG,     " onCallStateChanged "
                          + " callid: " +     callid
		                  + " state: " + state.toString()
                          + " msgid: " + msgid
		                  + " videoEnabled: "+call.getCurrentParamsCopy().getVideoEnabled()
                          + " calllistsize = " + callListGetSize());
		if(msgid != 0) {
	                Message msg = new Message();
			if( msgid ==  200 ) {
			
				// With two or more listed calls, the new incoming call is terminated and never
				// reported.
				if( callListGetSize() >= 2 ){
					Log.d(TAG,"--dxp--"+"GOTA_CALL_INCOMING---more then two call ?");
					LinphoneManager.getLc().terminateCall(call);
					return;
				}
				else if( callListGetSize() == 1 ) {
				      Log.d(TAG,"one call ");
						GotaCall currentCall = callList.get(0);
						
						
						if (call.getCurrentParamsCopy() != null) {
							Log.d(TAG, "call.getCurrentParamsCopy().getUserType(false) = "+call.getCurrentParamsCopy().getUserType(false)+" currentCall.remoteutype = "+currentCall.remoteutype);
						Log.d(TAG, "currentCall.uid = "+currentCall.uid+" call.getRemoteAddress().getUserName() = "+call.getRemoteAddress().getUserName());
						Log.d(TAG,"not from the same caller");
						call.setCallCause(6);
						LinphoneManager.getLc().declineCall(call);	
						}											
					return;
				}else {

					// A repeated IncomingReceived for a call already listed is not reported again.
					if( gcall != null ) {
						Log.d(TAG,"--dxp--callid exist! don't report to ui!");
					return;
					}
				}
				if( call.getCurrentParamsCopy() != null ) {

					// For an incoming call whose video media type is 1, the camera is closed only
					// when local recording is not running and isCameraCanUse returns false.
					if( call.getCurrentParamsCopy().getMediaType(true) == 1 ) {
					    if(CustomRecordActivity.isIsRecording() == true){
					    	Log.d(TAG, "[callState]CustomRecordActivity isIsRecording()");
					    }
					    else if(!PubFunction.isCameraCanUse()){
						Log.d(TAG, "[callState]PubFunction CloseCamera()");
							PubFunction.CloseCamera();}
					}
				} 

				GotaCall newcall = new GotaCall();
				newcall.callid = callid;
				newcall.linphonecall = call;
				newcall.callDir = 301;
				newcall.mStatus = 1;
				newcall.uid = call.getRemoteAddress().getUserName();
				newcall.callName = call.getRemoteAddress().getDisplayName();
				LinphoneCallParams params = call.getCurrentParamsCopy();
				newcall.mediaType.audio_type = params.getMediaType(false);
				newcall.mediaType.video_type = params.getMediaType(true);
				newcall.localutype = userinfo.getUtype();
				newcall.remoteutype = params.getUserType(false);
				// A call arriving after a late-join request is auto-received and given 302, the
				// same direction value NewCall uses.
				if( mIsLateJoin ) {
					newcall.isautoreceive = true;
					mIsLateJoin = false;
					newcall.callDir = 302;
				} else {
				newcall.isautoreceive = params.getAutoRecieveVideo();
				}
				
				
				callListAdd(newcall);
				GotaCallSetting.VideoSize vs = GotaCallSetting.getInstance().getVideoSize();
				checkVideoSize(vs);
				Log.d(TAG,"--dxp--audio_type,video_type:"+newcall.mediaType.audio_type
						+","+newcall.mediaType.video_type+"isautoreceive:"+newcall.isautoreceive);
				// Reverses NewCall's step: call attributes are derived from the media types the
				// remote side offered.
				newcall.parseCallAttrByMediaType();
				addr = call.getRemoteAddress();
				saddr = addr.asString();
				pdsNumber = addr.getUserNumber();
				Log.d(TAG, "saddr is "+ saddr+", and pdsNumber is "+pdsNumber);
				gcall = newcall;
			}
		    else if( msgid == 202 ) {
				// A null entry means the call was already unlisted, for example by TerminateCall's
				// handler, so nothing is reported.
				if(gcall == null){
					Log.d(TAG,"--dxp-- GOTA_CALL_END by local user already");
					return;}
			    // AcceptCall's handler sets status 2 before accepting, so an accepted incoming
			    // call returns here and is not reported as 202; its mic logic already ran in that
			    // handler.
			    if(gcall.mStatus == 2) {
					return;
				}
                
			    gcall.mStatus = 2;
			    MultiCallMicManager.getInstance().tryMicOperation(gcall);
				addr = gcall.linphonecall.getRemoteAddress();
				saddr = addr.asString();
				pdsNumber = addr.getUserNumber();
				Log.d(TAG, "saddr is "+ saddr+", and pdsNumber is "+pdsNumber);
				
				addr = call.getRemoteAddress();
				saddr = addr.asString();
				Log.d(TAG, "saddr is "+ saddr);
			}
			else if(( msgid == 204 )
				|| ( msgid == 205)) {
				// On an end or error the call is unlisted, and only a normal end (204) restores
				// the microphone; a call TerminateCall already unlisted returns without reporting,
				// so a locally requested hang-up never reaches 204 listeners.
				if( gcall != null ) {
					callListRemove(gcall);
					if(callList.size() == 0){
						pdsNumber = "null";
					}
					
					if(msgid == 204)
						MultiCallMicManager.getInstance().tryRecoverMic(gcall);
				} else {
					Log.d(TAG,"--dxp-- GOTA_CALL_END,but no GotaCall!!");
					return;
				}
			}
			msg.what = msgid;
			msg.obj = gcall;
			handRegisterMsg(msg);
		}
		
	}
	
	public boolean reSetIsLateJoin(){
		mIsLateJoin = false;
		return mIsLateJoin;
	}

	@Override
	public void onCallEncryptionChanged(LinphoneCall call, boolean encrypted, String authenticationToken) {
	    Log.d(TAG,"--dxp--onCallEncryptionChanged ");
	}

	@Override
	public void tryingNewOutgoingCallButCannotGetCallParameters() {
	    Log.d(TAG,"--dxp-- tryingNewOutgoingCallButCannotGetCallParameters");
	}

	@Override
	public void tryingNewOutgoingCallButWrongDestinationAddress() {
	    Log.d(TAG,"--dxp-- tryingNewOutgoingCallButWrongDestinationAddress");
	}

	@Override
	public void tryingNewOutgoingCallButAlreadyInCall() {
	    Log.d(TAG,"--dxp-- tryingNewOutgoingCallButAlreadyInCall");
	}

	/**
	 * The one-argument registration callback is left empty; the two-argument form below does the
	 * work.
	 */
	@Override
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
		//do nothing   
	}
	
	/**
	 * Main-looper handler that holds the registration no-response timeout.
	 */
	Handler registerhandler = new Handler(MDSSystem.getInstance().getContext().getMainLooper());
	/**
	 * Fires when no registration callback cancelled it within handshaketimer/2: it counts one
	 * temporary failure and drops any other queued copies of itself.
	 */
	Runnable registerrunnable = new Runnable() {
        @Override
        public void run() {
        	Log.e(TAG, " --dxp-- doRegister no response!");
        	notifyTempRegisterFailed();
        	registerhandler.removeCallbacks(this);
        }

	};
		private int heartBeatSeq = 0;
	public int getHandshakeInterval() {
		return handshaketimer;
	}
	@Override
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState state, String message) {
		Log.i(TAG,"--dxp-- onRegistrationStateChanged:"+state.toString() +" message="+message);
		Message msg = new Message();
		if( LinphoneCore.RegistrationState.RegistrationOk == state ) {
			notifyRegisterOK();
			msg.what = 100;
			handRegisterMsg(msg);
			registerhandler.removeCallbacks(registerrunnable);
			int handshakeTimeFromServer = getHandshaketimerFromServer();
			// A server value of 60000 is taken; exactly 3000, or 400000, is ignored and the
			// previous period kept.
			if (handshakeTimeFromServer > 3 * 1000 && handshakeTimeFromServer <= 300 * 1000){
				handshaketimer = handshakeTimeFromServer;
			}
			handshakemaxfailtimes = getHandshakemaxfailtimes();
			Log.d(TAG, " handshaketimer = " + handshaketimer + " handshakemaxfailtimes = " + handshakemaxfailtimes);
			mSupprotDeviceInfo = getSupportDevicesInfo();
			Log.d(TAG,"mSupprotDeviceInfo--"+mSupprotDeviceInfo);
				saveSupportDviceInfo();
			// mLastRegState still holds the state from before this callback, so the OTA address is
			// set and the check queued only on a transition from 100, not on every refresh.
			if(mLastRegState == 100) {
			String OTAIP = getOTAIP();
			int OTAPort = getOTAPort();
			Log.d("wmb","--OTAIP:"+OTAIP+"--OTAPort:"+OTAPort);
			if (CheckNewVersionHelper.UPDATE_VERSION_BY_NEWMETHOD) {
			Log.d(TAG, "--RegistrationOk--UPDATE_VERSION_BY_NEWMETHOD is true");
			mUpdateManager.setOtaAddrAndPort(OTAIP,String.valueOf(OTAPort));
			mUpdateManager.getHandle().sendEmptyMessageDelayed(1, 2000);
			}
			}
		}
		else if( LinphoneCore.RegistrationState.RegistrationFailed == state ) {
			if( "ptxkickoff".equalsIgnoreCase(message) ) {
                setSystemRegistState(100);
                msg.what = 101;
                msg.obj = message;
                handRegisterMsg(msg);
            } else if( "imsiconflict".equalsIgnoreCase(message) ) {
            	setSystemRegistState(100);
                msg.what = 101;
                msg.obj = message;
                handRegisterMsg(msg);
            } else {
                notifyTempRegisterFailed();
			}
			// Both failure kinds cancel the no-response timer, since the core has answered.
			registerhandler.removeCallbacks(registerrunnable);
		}
		// Recorded after every callback, so any path that left state 100 makes the next OK a
		// transition.
		mLastRegState = getSystemRegistState();
	}
	/**
	 * Heartbeat results feed the same counters as registration: OK resets failures and reports 100
	 * again, and a failed beat counts toward the three-failure limit.
	 */
	public void handleHeartBeatMessage(boolean heartBeatOk){
		Log.d(TAG, "handleHeartBeatMessage " + heartBeatOk);
		if (heartBeatOk){
			notifyRegisterOK();
			Message msg = new Message();
			msg.what = 100;
			handRegisterMsg(msg);
		}
		else{
			notifyTempRegisterFailed();
		}
	}
	
		private void saveSupportDviceInfo(){
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("key_support_device_info",mSupprotDeviceInfo);
		editor.commit();
	}
    /**
     * Sets the ringtone chosen in the preferences as the ringer player's data source.
     */
	@Override
	public void onRingerPlayerCreated(MediaPlayer mRingerPlayer) {
		String ringtone = PreferenceManager.getDefaultSharedPreferences(GotaCallService.getContext())
			.getString("pref_audio_ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString());

		try {
			if (ringtone.startsWith("content://")) {
				mRingerPlayer.setDataSource(GotaCallService.getContext(), Uri.parse(ringtone));
			} else {
				FileInputStream fis = new FileInputStream(ringtone);
				mRingerPlayer.setDataSource(fis.getFD());
				fis.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "Cannot set ringtone");
		}
		
	}
	@Override
	public void onDisplayStatus(String message) {
		Log.d(TAG,"--dxp-- onDisplayStatus :"+message);
		int mwhat = 0;
		String mobj = null;
		int ret = 0;
		if( message.equals("No response.") ) {
			mwhat = 305;
			ret = 1005;
		} else if( message.equals("Call declined.") ) {
			mwhat = 305;
			ret = 1014; 
		} else if( message.equals("ResourceNotFound.") ) {
			mwhat = 305;
			ret = 1017;
		} else if( message.equals("DispatcherOffline.") ) {
			mwhat = 305;
			ret = 1007;
		} else if( message.equals("UserOffline.") ) {
			mwhat = 305;
			ret = 1008;
		} else if( message.equals("UserBusy.") ) {
			mwhat = 305;
			ret = 1009;
		} else if( message.equals("GroupOffline.") ) {
			mwhat = 305;
			ret = 1011;
		} else if( message.equals("GroupNull.") ) {
			mwhat = 305;
			ret = 1010;
		} else if( message.equals("Record complete.") ) {
			mwhat = 302;
			mobj = "Record complete.";
		} else if( message.equals("TakePicture complete.") ) {
			mwhat = 302;
			mobj = "TakePicture complete.";
		} else if( message.equals("Open camera fail.") ) {
			mwhat = 305;
			ret = 1012;
			Log.d(TAG,"--dxp-- received :"+mobj);
		} else if( message.equals("Open mic fail.") ) {
			mwhat = 305;
			ret = 1013;
			Log.d(TAG,"--dxp-- received :"+mobj);
		} else if( message.equals("Request timeout.") ) {
			mwhat = 305;
			ret = 1015;
		} else if( message.equals("Call failed.") ) {
			mwhat = 305;
			ret = 1016;
		}else if(message.equals("Forbid push to group")){
			mwhat = 305;
			ret = 1018;
		}
		else if(message.equals("Call terminated as server redirect new call.")){
			mwhat = 305;
			ret = 1019;
		}

		Log.d(TAG,"--dxp-- errcode :"+ret);
		if( mwhat != 0 ) {
		    Message msg = new Message();
			if( mwhat == 305) {
				msg.obj = new GotaCallErrCode(ret);
			} else if( mwhat == 302) {
				msg.obj = mobj;
			}
		    msg.what = mwhat;
		    handRegisterMsg(msg);
	    	}
	}
	/**
	 * No duplicate check is made; callListGetByCallid returns the most recently added match.
	 */
	public boolean callListAdd(GotaCall call) {
            Log.d(TAG," callListsize size:" + callList.size());
		Log.d(TAG," callListAdd callid:"+call.callid);
		return callList.add(call);
	}
	/**
	 * Removes the first entry equal to the given GotaCall.
	 */
	public boolean callListRemove(GotaCall call) {
            Log.d(TAG," callListsize size:" + callList.size());
		Log.d(TAG," callListRemove callid:"+call.callid);
		return callList.remove(call);
	}
	public boolean callListRemoveByCallid(long callid) {
		boolean ret = false;
		GotaCall call = callListGetByCallid(callid);
		if( call != null ) {
			ret = callListRemove(call);
		}
		return ret;
	}
	public boolean callListCheck(GotaCall call) {
		return callList.contains(call);
	}
	/**
	 * Scans from the newest entry, so of two entries with one id the later wins; returns null when
	 * none matches.
	 */
	public GotaCall callListGetByCallid(long callid) {
		for(int i=callList.size()-1; i>=0; i--) {
			GotaCall call = callList.get(i);
			if( call.callid  == callid ) {
				return call;
			}
		}
		return null;
	}
	public int callListGetSize() {
		return callList.size();
	}

	/**
	 * Ends every listed call that has a core call, empties the list, and clears isOneCall so that
	 * the next recording start uses its path again; these calls' end events then find no entry and
	 * are not reported.
	 */
	public void TerminateAllCall(){
		Log.d(TAG," TerminateAllCall");
		// iterate backwards because calls are removed from the list while looping
		for(int i = callList.size() - 1; i >= 0; i--){
		GotaCall r = callList.get(i);
		if(r!= null && r.linphonecall != null){
			LinphoneManager.getLc().terminateCall(r.linphonecall);
			Log.d(TAG,"cpu_refine callListRemove id: "+r.callid);
			callListRemove(r);
		}
		}
		callList.clear();
		isOneCall = false;
	}
	
	
	@Override
	public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg,LinphoneChatMessage.State state) {
		Log.d(TAG,"cpu_refine onLinphoneChatMessageStateChanged ["+msg.getMessage()+"] new state is "+state.toString()+",state value is"+state.value());
		String msgStr = msg.getMessage();
		String extUrl = msg.getExternalBodyUrl();
		Log.d(TAG,"cpu_refine msgStr: "+msgStr);
		Log.d(TAG,"cpu_refine extUrl: "+extUrl);
		String to = null;
		if( extUrl != null ) {
			if (extUrl.contains("latejoin")) {
				mIsLateJoin = true;
			    // The value is everything after "latejoin=", so a URL ending in latejoin=1 yields
			    // "1" and clears the stored late-join parameters. Without the "=", indexOf gives
			    // -1, so the substring starts at index 8.
			    int index = extUrl.indexOf("latejoin=") + 9;

			    String value  = extUrl.substring(index);
			    if(value.equals("1")) {
					if (mCallParamForLateJoin != null) {
						mCallParamForLateJoin = null;
					}
			    }
		    	Message lateMsg = mHandler.obtainMessage();
		    	lateMsg.what = 308;
		    	// to is still null here, so id-308 listeners always receive a null result.
		    	lateMsg.obj = to;
				handRegisterMsg(lateMsg);
			} else if (extUrl.contains("isexist")) {
				// Same extraction with an offset of 8 for "isexist="; only the exact value "0" is
				// reported.
				int index = extUrl.indexOf("isexist=")+8;
			    String value  = extUrl.substring(index);
			    if(value.equals("0")) {
			    	Message latejoinMsg = mHandler.obtainMessage();
			    	latejoinMsg.what = 311;
			    	ContactsList list = new ContactsList();
			    	list.setResult(false);
			    	latejoinMsg.obj = list;
			    	handRegisterMsg(latejoinMsg);
			    }
			}
		} else if ("ptxnotifypttstatus;pttstatus=0".equals(msgStr)) {
			Log.d(TAG,"ptxnotifypttstatus;pttstatus=0");
			return ;
		}
		// NotDelivered and BadRequest both post CALL_REQUEST_BADREQUEST, and ResourceNotOnLine is
		// acted on only when the message text contains latejoin.
		if( state.value() == LinphoneChatMessage.State.NotAcceptable.value() ) {
			Log.d(TAG,"NotAcceptable");
			Message latejoinMsg = mHandler.obtainMessage();
			latejoinMsg.what = GotaCallRequest.CALL_REQUEST_NOACCEPTABLE;
			mHandler.sendMessage(latejoinMsg);
		} else if( state.value() == LinphoneChatMessage.State.NotDelivered.value() ) {
			Log.d(TAG,"NotDelivered");
			Message latejoinMsg = mHandler.obtainMessage();
			latejoinMsg.what = GotaCallRequest.CALL_REQUEST_BADREQUEST;
			mHandler.sendMessage(latejoinMsg);
		} else if( state.value() == LinphoneChatMessage.State.NotFound.value() ) {
			Log.d(TAG,"NotFound");
			Message latejoinMsg = mHandler.obtainMessage();
			latejoinMsg.what = GotaCallRequest.CALL_REQUEST_NOTFOUND;
			mHandler.sendMessage(latejoinMsg);
		} else if( state.value() == LinphoneChatMessage.State.GroupIsNull.value() ) {
			Log.d(TAG,"GroupIsNull");
			Message latejoinMsg = mHandler.obtainMessage();
			latejoinMsg.what = GotaCallRequest.CALL_REQUEST_GROUPISNULL;
			mHandler.sendMessage(latejoinMsg);
		} else if( state.value() == LinphoneChatMessage.State.BadRequest.value() ) {
			Log.d(TAG,"BadRequest");
			Message latejoinMsg = mHandler.obtainMessage();
			latejoinMsg.what = GotaCallRequest.CALL_REQUEST_BADREQUEST;
			mHandler.sendMessage(latejoinMsg);
		} else if( state.value() == LinphoneChatMessage.State.ResourceNotExist.value() ) {
			Log.d(TAG,"ResourceNotExist");
			Message latejoinMsg = mHandler.obtainMessage();
			latejoinMsg.what = GotaCallRequest.CALL_REQUEST_RESOURCENOTEXIST;
			mHandler.sendMessage(latejoinMsg);
		} else if(msgStr != null && msgStr.contains("latejoin") && state.value() == LinphoneChatMessage.State.ResourceNotOnLine.value() ) {
			Log.d(TAG,"ResourceNotOnLine");
			Message latejoinMsg = mHandler.obtainMessage();
			latejoinMsg.what = GotaCallRequest.CALL_REQUEST_RESOURCENOTONLINE;
			mHandler.sendMessage(latejoinMsg);
		} else if( state.value() == LinphoneChatMessage.State.TemporarilyUnavailable.value() ) {
			Log.d(TAG,"TemporarilyUnavailable");
			Message latejoinMsg = mHandler.obtainMessage();
			latejoinMsg.what = GotaCallRequest.CALL_REQUEST_TEMPORARILY_UNAVAILABLE;
			mHandler.sendMessage(latejoinMsg);
		}
	}
	@Override
	public void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int id) {
		Log.d(TAG,"---y55555555--- onMessageReceived");
		Log.d(TAG,"---LinphoneChatMessage--- message--"+message);
		String textMessage = message.getMessage();
		Log.d(TAG,"---LinphoneChatMessage--- textMessage--"+textMessage);
		String url = message.getExternalBodyUrl();
		Log.d(TAG,"---LinphoneChatMessage--- url--"+url);
		if (textMessage == null) {
			return;
		}

		if(parserMessageSendIFrame(textMessage, url)){
			return;
		}
		else if (parserMessageAreaResources(textMessage)) {
			return;
		}
		else if(parserMessageGps(textMessage, url)){
			return;
		}
		else if(parserMessageContactDetail(textMessage)){
			return;
		}
		else if(parserMessageQueryRecords(textMessage)) {
			return ;
		}
		parserMessageContacts(textMessage);
	}
	/**
	 * Wraps the text's bytes, in the platform default charset, in a stream and hands it to the
	 * request thread for parsing into arList.
	 */
	private boolean parserMessageAreaResources(String textMessage) {
		Log.d(TAG,"--dxp-- parserMessageAreaResources " + textMessage);
		if (textMessage != null) {
			if (textMessage.indexOf("ptxpusharearesource") >= 0) {
				InputStream  is = new ByteArrayInputStream(textMessage.getBytes());
				Message msg = mHandler.obtainMessage();
				msg.what = GotaCallRequest.CALL_REQUEST_PARSER_AREA_RESOURCE;
				msg.obj = is;
				mHandler.sendMessage(msg);
				return true;
			}
		}
		return false;
	}
	/**
	 * A message containing ptxpushrecordlist is parsed into sfList on the request thread.
	 */
	private boolean parserMessageQueryRecords(String message) {
		Log.d(TAG,"--dxp-- parserMessageAreaResources " + message);
		if (message != null) {
			if (message.indexOf("ptxpushrecordlist") >= 0) {
				InputStream  is = new ByteArrayInputStream(message.getBytes());
				Message msg = mHandler.obtainMessage();
				msg.what = GotaCallRequest.CALL_REQUEST_PARSER_QUERY_RECORDS;
				msg.obj = is;
				mHandler.sendMessage(msg);
				return true;
			}
		}
		return false;
	}
	/**
	 * A message containing ptxpushuserdetail is parsed on the request thread into a fresh list.
	 */
	private boolean parserMessageContactDetail(String message){
		if(message.indexOf("ptxpushuserdetail") >= 0){
			Log.d(TAG,"parserMessageContactDetail");
			InputStream  is = new ByteArrayInputStream(message.getBytes());
			Message msg = mHandler.obtainMessage();
			msg.what = GotaCallRequest.CALL_REQUEST_PARSE_CONTACT_DETAIL;
			msg.obj = is;
			mHandler.sendMessage(msg);
			return true;
		}
		return false;
	}
	/**
	 * Chunks are accepted only while a contact request is open (contactlist started); otherwise
	 * the text is dropped and false returned.
	 */
	private boolean parserMessageContacts(String message){
		if( !contactlist.isStart() ) {
			Log.d(TAG,"--dxp--messageReceived  is end!err!");
		} else {
			InputStream  is = new ByteArrayInputStream(message.getBytes());
			Message msg = mHandler.obtainMessage();
			msg.what = GotaCallRequest.CALL_REQUEST_PARSERCONTACT;
			msg.obj = is;
			mHandler.sendMessage(msg);
			return true;
		}
		return false;
	}
	private boolean parserMessageSendIFrame(String message, String url){
		Log.d(TAG,"message--"+message);
		// The DeviceID value is extracted only for its log line; an IFameCmd of exactly "Send"
		// posts the I-frame request, and any other value falls through to the next parser.
		getValueFromString(message, "<DeviceID>", "</DeviceID>");
		String SendIFrame = getValueFromString(message, "<IFameCmd>", "</IFameCmd>");
		Log.d(TAG,"--dxp-- SendIFrame --"+SendIFrame);
		if (SendIFrame != null){
			if (SendIFrame.equals("Send")){
				Log.d(TAG, "--dxp-- parserMessageSendIFrame is  send iframe");
				Message msg = mHandler.obtainMessage();
				msg.what = GotaCallRequest.CALL_REQUEST_SEND_IFRAME_INFO;
				mHandler.sendMessage(msg);
				return true;
			}
			else{
				Log.d(TAG, "--dxp-- parserMessageSendIFrame is not send iframe");
			}
		}

		return false;
	}
	/**
	 * Builds a GpsRequest and notifies id 307 synchronously. The markers must appear after index
	 * 0, because the test is indexOf > 0.
	 */
	private boolean parserMessageGps(String message, String url) {
		GpsRequest gp = new GpsRequest();
		Log.d(TAG, "message--"+message);
		if( message.indexOf("LCTR") > 0 ) {
			gp.iscancel = true;
			gp.req_id = getValueFromString(message, "<REQ_ID>", "</REQ_ID>");
			Log.d(TAG,"--dxp-- parserMessageGps is a cancel locate!");
		} else if( message.indexOf("LTR") > 0 ) {
			gp.iscancel = false;
			// With url name="disp1",reqid=42, req_id becomes "42" (everything after reqid=) and
			// dispatchName becomes "disp1" (between name=" and ",reqid).
			int ret = url.indexOf("reqid=")+6;
			gp.req_id = url.substring(ret);
			gp.startTime = getValueFromString(message, "<START_TIME>", "</START_TIME>");
			gp.stopTime = getValueFromString(message, "<STOP_TIME>", "</STOP_TIME>");
			gp.interval = getValueFromString(message, "<INTERVAL>", "</INTERVAL>");
			gp.timeZone = getValueFromString(message, "<GMT_OFF>", "</GMT_OFF>");
			gp.dispatchName = getValueFromString(url,"name=\"","\",reqid");
		} else {
			Log.d(TAG,"--dxp-- something err when parser gps message!");
			return false;
		}
		Log.d(TAG,"--dxp-- parserMessageGps reqid:"+gp.req_id);

		Message msg = mHandler.obtainMessage();
		msg.what = 307;
		msg.obj = gp;
		handRegisterMsg(msg);
		return true;
	}


	/**
	 * Parses one pushed chunk into arList; once the parsed count equals a non-negative announced
	 * total, the list is closed and delivered as a successful 309, which also cancels the
	 * 30-second timeout. Parse errors are printed and the completeness check still runs.
	 */
	private void parserAreaResources(InputStream is) {
		if( is != null ) {
			try {
				arParser.parse(is,arList);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if( arList.getTotalrecord() >= 0
				&& arList.getCount() == arList.getTotalrecord() ) {
			arList.end();
			Message msg = mHandler.obtainMessage();
			msg.what = 309;
			arList.setResult(true);
			msg.obj = arList;
			handRegisterMsg(msg);
		}
	}
	
	/**
	 * Completion is judged per page. With 25 records and 10 per page there are 3 pages; at
	 * pageIndex 3 the expected size is 25 % 10 = 5, so a page of 5 records completes the query,
	 * while earlier pages need 10. A total of 0 never completes here, so the 4-second timeout
	 * reports failure.
	 */
	private void parserServerFiles(InputStream is){
		if( is != null ) {
			try {
				sfParser.parse(is,sfList);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (sfList.getTotalrecord() > 0) {
			
			int totalRecords = sfList.getTotalrecord();
			int sfSize = sfList.getCount();
			int pageIndex = sfList.getPageIndex();
			int pageSize  = sfList.getRecordsPerpage();
			int pageNum = totalRecords%pageSize == 0 ? 
					totalRecords/pageSize : totalRecords/pageSize+1;
			// the last page may hold fewer records than a full page
			if (pageIndex >= pageNum && totalRecords % pageSize != 0) {
				pageSize = totalRecords % pageSize;
			}
			if (pageSize == sfSize) {
				sfList.end();
				Message msg = mHandler.obtainMessage();
				msg.what = 310;
				sfList.setResult(true);
				msg.obj = sfList;
				handRegisterMsg(msg);
			}
		}
		
	}

	/**
	 * Adds chunks to the shared contactlist; when the count reaches the announced total it closes
	 * the list and reports a successful 303, and handRegisterMsg then cancels the 10-second
	 * timeout.
	 */
	private void parserContacts(InputStream is) {
		Log.d(TAG,"---y7777777777777--- parserContacts");
		if( is != null ) {
			try {
				parser.parse(is,contactlist);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Log.d(TAG,"--dxp-- contacts count:"+contactlist.getCount()+" , totalrecord:"+contactlist.getTotalrecord());
		if( contactlist.getTotalrecord() >= 0
				&& contactlist.getCount() == contactlist.getTotalrecord() ) {
			contactlist.end();
			Message msg = mHandler.obtainMessage();
			msg.what = 303;
			contactlist.setResult(true);
			msg.obj = contactlist;
			handRegisterMsg(msg);
		}
	}
	/**
	 * Each detail message is parsed into its own list, so it must carry every announced record; a
	 * count that does not match the total is dropped without any report.
	 */
	private void parserContactDetail(InputStream is){
		Log.d(TAG,"parserContactDetail");
		ContactsList contactList = new ContactsList();
		contactList.start();
		if( is != null ) {
			try {
				parser.parse(is,contactList);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Log.d(TAG,"--dxp-- contact count:"+contactList.getCount()+" , totalrecord:"+contactList.getTotalrecord());
		if( contactList.getTotalrecord() >= 0
				&& contactList.getCount() == contactList.getTotalrecord() ) {
			contactList.end();
			Message msg = mHandler.obtainMessage();
			msg.what = 311;
			contactList.setResult(true);
			msg.obj = contactList;
			handRegisterMsg(msg);
		}
	}

	private void setRemoteUtype(int type) {
	    	Log.d(TAG,"setRemoteUtype--"+type);
		LinphoneManager.getLc().setRemoteUtype(type);
	}
	
	/**
	 * Sent with this object as state listener, so the late-join reply states come back to
	 * onLinphoneChatMessageStateChanged.
	 */
	private void requestLateJoin(String to) {
                Log.d(TAG,"--dxp-- cpu_refine requestLateJoin start");
      	String mtext = "ptxlatejoin;";

      	Log.d(TAG,"to--"+to);
		LinphoneChatRoom chatRoom = LinphoneManager.getLc().createChatRoom(to);
      	if (chatRoom == null) {
                Log.d(TAG,"--dxp--cpu_refine create ChatRoom fail!");
      		return;
      	} else {
      		Log.d(TAG,"--dxp--cpu_refine create ChatRoom success!");
      		LinphoneChatMessage chatMessage = chatRoom.createLinphoneChatMessage(mtext);
      		chatRoom.sendMessage(chatMessage, this);
      	}
	}

	/**
	 * flag=1 opens and flag=0 closes the remote microphone; the message is sent without a state
	 * listener, so no delivery result is handled.
	 */
	private void requestAudioMic(String to, boolean micOpen) {
		Log.d(TAG,"--dxp-- requestAudioMic "+micOpen);
        String mtext;
       	if (micOpen) {
       		mtext = "ptxaudioswitch;flag=1;";
       	} else {
       		mtext = "ptxaudioswitch;flag=0;";
       	}

        Log.d(TAG,"to--"+to);
		LinphoneChatRoom chatRoom = LinphoneManager.getLc().createChatRoom(to);
        if (chatRoom == null) {
                Log.d(TAG,"--dxp-- create ChatRoom fail!");
        	return;
        } else {
        	Log.d(TAG,"--dxp-- create ChatRoom success!");
        	LinphoneChatMessage chatMessage = chatRoom.createLinphoneChatMessage(mtext);
        	chatRoom.sendMessage(chatMessage, null);
        }
	}

	/**
	 * One area request at a time: while arList is started, new requests are dropped. The
	 * serialised location goes to the server address, and a 30-second timeout reports a failed 309
	 * if no complete push arrives.
	 */
	private void doRequestAreaResources(MyLocationInfo info) {
		String to = "<"+ "sip:" +userinfo.getIp()+":"+userinfo.getPort()+">";
		String ar = null ;
		try {
			ar = MyLocationXmlOpt.serialize(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
     	if (arList.isStart()) {
     		Log.d(TAG,"--dxp-- last request not finish!");
     	} else {
     	    arList.start();

			LinphoneChatRoom chatRoom = LinphoneManager.getLc().createChatRoom(to);
          	if (chatRoom == null) {
                Log.d(TAG, "create chatRoom fail");
                // Closing the list when no chat room can be made lets the next request start.
                arList.end();
            	return;
         	} else {
            	Log.d(TAG,"--dxp-- create ChatRoom success!");
            	chatRoom.sendMessage(ar);
            	msghandler.postDelayed(arRunnable, 30 * 1000);
         	}
     	}
	}
	/**
	 * One query at a time, guarded by sfList. It builds a ptxqueryrecords command with empty
	 * filters, sends it to the server IP, and arms a 4-second timeout.
	 */
	private void doRequestQueryRecords(int type, int pageIndex, int numperpage) {
		if (sfList.isStart()) {
     		Log.d(TAG,"--dxp-- last request not finish!");
     	} else {
     	    sfList.start();
     	    if (numperpage <= 0) numperpage = 1;
     	   if (numperpage <= 0) numperpage = 100;
     	   // For type 2, page 1, 20 per page the command ends with
     	   // ";pageindex=1;correlationid=1;querytype=2;numperpage=20;".
     	   String ptxExt = "ptxqueryrecords;senderuid=" + userinfo.getId() +
					";sendername=" +
					";senderutype=" + userinfo.getUtype() +
					";receiveruid=fileServer" +
					";receivername=fileServer" +
					";receiverutype=0" +
					";starttime=" +
					";endtime=" +
					";uploadtime=" +
					";filename=" +
					";filetype=" +
					";pageindex=" + pageIndex +
					";correlationid=1" +
					";querytype=" + type +
					";numperpage=" + numperpage;
			ptxExt += ";";
			LinphoneChatRoom chatRoom = LinphoneManager.getLc().createChatRoom(userinfo.getIp());
          	if (chatRoom == null) {
                Log.d(TAG, "--dxp-- create ChatRoom fail!");
                sfList.end();
            	return;
         	} else {
		chatRoom.sendMessage(ptxExt);
			msghandler.postDelayed(sfRunnable, 4 * 1000);
         	}
     	}
	}
	
	private void doReportGpsInfo(GpsInfo gi) {
		String sgi = null;
		try {
            sgi = GpsXmlOpt.serialize(gi);
        	Log.d(TAG,"--dxp-- get xml:" + sgi);
		} catch (Exception e) {
			e.printStackTrace();
		}
     	
     	// The GPS report goes to the dispatcher named in the GpsInfo, at the server IP without a
     	// port.
     	String gisto = "<" + "sip:" +gi.dispatchName+"@"+userinfo.getIp()+">";
     	LinphoneChatRoom chatRoom = LinphoneManager.getLc().createChatRoom(gisto);
       	if (chatRoom == null) {
            Log.d(TAG,"--dxp-- create ChatRoom fail!");
    	    return;
     	} else {
     		chatRoom.sendMessage(sgi);
     	}
	}

	private void doReportDeviceInfo(DeviceInfo di) {
		String sdi = null;
		try {
            sdi = DeviceXmlOpt.serialize(di);
        	Log.d(TAG,"--dxp-- get xml:" + sdi);
		} catch (Exception e) {
			e.printStackTrace();
		}
     	
     	String devTo = "<" + "sip:server@"+userinfo.getIp()+">";
     	LinphoneChatRoom chatRoom = LinphoneManager.getLc().createChatRoom(devTo);
       	if (chatRoom == null) {
            Log.d(TAG,"--dxp-- create ChatRoom fail!");
    	    return;
     	} else {
     		chatRoom.sendMessage(sdi);
     	}
	}

	
	private void doControlIPCDevices(IPCControlInfo ci) {
		String sci = null;
		try {
            sci = IPCControlXmlOpt.serialize(ci);
        	Log.d(TAG,"--dxp-- get xml:" + sci);
		} catch (Exception e) {
			e.printStackTrace();
		}
     	
     	String devTo = "<" + "sip:server@"+userinfo.getIp()+">";
     	LinphoneChatRoom chatRoom = LinphoneManager.getLc().createChatRoom(devTo);
       	if (chatRoom == null) {
            Log.d(TAG,"--dxp-- create ChatRoom fail!");
    	    return;
     	} else {
     		chatRoom.sendMessage(sci);
     	}
	}
	
	/**
	 * Sends "ptxqueryuserdetail;number=<id>;querytype=<type>" with this object as listener; a
	 * ptxpushuserdetail message is later parsed by parserContactDetail.
	 */
	private void requestContactDetail(String id, int userType){
		Log.d(TAG, "--yt-- requestContactDetail id:"+id + ", userType:"+userType);
		String mtext = "ptxqueryuserdetail;number=" +id+";" + "querytype=" + userType;

		LinphoneChatRoom chatRoom = LinphoneManager.getLc().createChatRoom(userinfo.getIp());
        if (chatRoom == null) {
                Log.d(TAG,"--yt-- create ChatRoom fail!");
        	return;
        } else {
        	Log.d(TAG,"--dxp-- create ChatRoom success!");
        	LinphoneChatMessage chatMessage = chatRoom.createLinphoneChatMessage(mtext);
        	chatRoom.sendMessage(chatMessage, this);
        }
	}
    /**
     * Posts this user's id to the list URL for the type (1 UE, 2 group, 5 camera, 4 dispatcher;
     * other types return), and in the callback parses obj.data with Gson into that type's list on
     * the shared contactlist. When contactlist reports all lists complete, or in contacts mode 1
     * the group and dispatcher lists complete, listeners get 303 with arg1 set to the type that
     * finished. Failures and errors only log.
     */
    private void requestContactListWithHttp(String userid,final int usertype) {  
        
    	if (userinfo == null) {
			return;
		}
    	final int TYPE = usertype;
    	int port = LinphoneManager.getInstance().getHttpPort();
		String url = "http://"+ userinfo.getIp()+":" +port;
		if (usertype == 1) {
			url += URL_UE;
		} else if (usertype == 2) {
			url += URL_GROUP;
		}else if (usertype == 5) {
			url += URL_CAMERA;
		}
		else if (usertype == 4) {
			url += URL_DISPATCHER;
		} else {
			Log.d(TAG, "unkonwn user type");
			return;
		}
		RequestParam params = new RequestParam();
		params.put("id", userinfo.getId());
		
Log.d(TAG,"userinfo id :"+userinfo.getId() + " url"+url);
        HttpClientUtil.getInstance().asyncHttpPost(
                url,
                params, 
                new Callbacks(){
                    
                    @Override
                    public void onResponse(Object response) {
                        String data = response.toString();
                        Log.d(TAG,"data=="+data);
                        
                        JsonParser parser = new JsonParser();
                        JsonObject objObject = null;
                        JsonArray dataObject = null;
                        try {
                            JsonObject rootObject = parser.parse(data).getAsJsonObject();
                            if(rootObject.getAsJsonObject("obj") != null){
                                objObject = rootObject.getAsJsonObject("obj");
                                Log.d(TAG,"objObject=="+objObject);
                            }else{
                                Log.w(TAG, "obj is null.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            objObject = null;
                        }
                        
                        try {
                            // A missing obj, data given as an empty string, or data that is not an
                            // array all make dataObject null, which stores an empty list for that
                            // type.
                            if (objObject == null || objObject.toString().equals("{\"data\":\"\"}") || objObject.getAsJsonArray("data") == null) {
                                dataObject = null;
                                Log.w(TAG, "data is null.");
                            }else{
                                dataObject = objObject.getAsJsonArray("data");
                                Log.d(TAG,"dataObject=="+dataObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dataObject = null;
                        }

                        
                        List contactList = null;
                        if (TYPE == 1) {
							contactList = new ArrayList<ContactInfoUE>();
							Gson gson = new Gson();
							if (dataObject != null) {
								if (dataObject.isJsonObject()) {
									ContactInfoUE ueInfo = gson.fromJson(dataObject, ContactInfoUE.class);
									contactList.add(ueInfo);
								}else if (dataObject.isJsonArray()) {
								    contactList = gson.fromJson(dataObject.toString(), new TypeToken<List<ContactInfoUE>>(){}.getType());
								}
							}
							contactlist.setUeList(contactList);
							if (contactList != null) {
								Log.d(TAG, "ue List size" + contactList.size());
							} 
                        } else if (TYPE == 2) {
                        	contactList = new ArrayList<ContactInfoGroup>();
							Gson gson = new Gson();
							if (dataObject != null) {
								if (dataObject.isJsonObject()) {
									ContactInfoGroup groupInfo = gson.fromJson(dataObject, ContactInfoGroup.class);
									contactList.add(groupInfo);
								}else if (dataObject.isJsonArray()) {
								    contactList = gson.fromJson(dataObject.toString(), new TypeToken<List<ContactInfoGroup>>(){}.getType());
								}
							}
							contactlist.setGroupList(contactList);
							if (contactList != null) {
								Log.d(TAG, "group List size" + contactList.size());
							} 
						} else if (TYPE == 5) {
							contactList = new ArrayList<ContactInfoCamera>();
							Gson gson = new Gson();
							if (dataObject != null) {
								if (dataObject.isJsonObject()) {
									ContactInfoCamera cameraInfo = gson.fromJson(dataObject, ContactInfoCamera.class);
									contactList.add(cameraInfo);
								}else if (dataObject.isJsonArray()) {
								    contactList = gson.fromJson(dataObject.toString(), new TypeToken<List<ContactInfoCamera>>(){}.getType());
								}
							}
							contactlist.setCameraList(contactList);
							if (contactList != null) {
								Log.d(TAG, "camera List size" + contactList.size());
							} 
						}else if (TYPE == 4) {
							
							Log.d(TAG,"dispacher http request");
							
							contactList = new ArrayList<ContactInfoPDS>();
							Gson gson = new Gson();
							if (dataObject != null) {
								if (dataObject.isJsonObject()) {
									ContactInfoPDS pdsInfo = gson.fromJson(dataObject, ContactInfoPDS.class);
									contactList.add(pdsInfo);
								}else if (dataObject.isJsonArray()) {
								    contactList = gson.fromJson(dataObject.toString(), new TypeToken<List<ContactInfoPDS>>(){}.getType());
								}
							}
							contactlist.setPdsList(contactList);
							if (contactList != null) {
								Log.d(TAG, "dispacher List size" + contactList.size());
							} 
						}
						
						if (contactlist.isAllContactListComplete() ) {
							if (contactList == null || contactList.size() >= 0) {
									Message msg = mHandler.obtainMessage();
									msg.what = 303;
									msg.arg1 = TYPE;
									msg.obj = contactlist;
									handRegisterMsg(msg);
							}
						}
						
						if (1 == MDSSystem.getInstance().getContactsMode() && contactlist.isGroupPdsContactListComplete()) {
							if (contactList == null || contactList.size() >= 0) {
									Message msg = mHandler.obtainMessage();
									msg.what = 303;
									msg.arg1 = TYPE;
									msg.obj = contactlist;
									handRegisterMsg(msg);
							}
						}
                        
                    }

					@Override
					public void onFailure(int statuscode) {
                        Log.e(TAG,"onResponse fail ["+statuscode+"]");
					}

					@Override
					public void onError(IOException e) {
                        Log.e(TAG,"onError ["+ e+"]");
					}
               
                });   
    	
    }
    
    /**
     * All four supported types use URL_INFO with id, utype and uid. A non-empty reply cancels the
     * pending retry, stores the list, and, except on GH65X devices, reports the first entry's ptz
     * as id 312; an empty reply only logs, so the 3-second timer fires and the lookup runs once
     * more.
     */
    private void requestSingleContactInfoWithHttp(String userid,int usertype,String uid) {
    	if (userinfo == null) return;
    	int port = LinphoneManager.getInstance().getHttpPort();
		String url = "http://"+ userinfo.getIp()+":" + port;
		if ((usertype == 1)
				|| (usertype == 2)
				|| (usertype == 5)
				|| (usertype == 4)) {
			url += URL_INFO;
		} else {
			Log.d(TAG, "unkonwn user type");
			return;
		}
		RequestParam params = new RequestParam();
		params.put("id", userinfo.getId());
		params.put("utype",""+usertype);
		params.put("uid",uid);
		
		Log.d(TAG,"userinfo id :"+userinfo.getId()+"--url:"+url + "--uid=="+uid);
        HttpClientUtil.getInstance().asyncHttpPost(
                url,
                params, 
                new Callbacks(){
                    
                    @Override
                    public void onResponse(Object response) {
						String data = response.toString();
                        Log.d(TAG,"data=="+data);
                        
                        JsonParser parser = new JsonParser();
                        JsonObject objObject = null;
                        JsonArray dataObject = null;
                        try {
                            JsonObject rootObject = parser.parse(data).getAsJsonObject();
                            if(rootObject.getAsJsonObject("obj") != null){
                                objObject = rootObject.getAsJsonObject("obj");
                                Log.d(TAG,"objObject=="+objObject);
                            }else{
                                Log.w(TAG, "obj is null.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            objObject = null;
                        }
                        
                        try {
                            if (objObject == null || objObject.toString().equals("{\"data\":\"\"}") || objObject.getAsJsonArray("data") == null) {
                            	dataObject = null;
                                Log.w(TAG, "data is null.");
                                return;
                            }else{
                                dataObject = objObject.getAsJsonArray("data");
                                Log.d(TAG,"dataObject=="+dataObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dataObject = null;
                        }                        
                        List contactList = new ArrayList<ContactInfoSingle>();
                        Gson gson = new Gson();
                        if (dataObject != null) {
                            if (dataObject.isJsonObject()) {
                            	ContactInfoSingle singleInfo = gson.fromJson(dataObject, ContactInfoSingle.class);
                                contactList.add(singleInfo);
                            }else if (dataObject.isJsonArray()) {
                                contactList = gson.fromJson(dataObject.toString(), new TypeToken<List<ContactInfoSingle>>(){}.getType());
                            }
                        }
                        
						
						if (contactList.isEmpty()) {
							Log.d(TAG, "request time out");
						}else{
							if (mHandler.hasMessages(GotaCallRequest.CALL_REQUEST_SINGLE_CONTACT_TIME_OUT)) {
								mHandler.removeMessages(GotaCallRequest.CALL_REQUEST_SINGLE_CONTACT_TIME_OUT);	
							}
							Log.d(TAG, "single List size" + contactList.size());
							contactlist.setContactInfoSingleList(contactList);
							String ptz = contactlist.getContactInfoSingleList().get(0).getPtz();
							Log.d(TAG,"ptz--"+ptz);
							if(!DeviceInfo.isGH65XDevices()) {
							Message ptzMsg = mHandler.obtainMessage();
							ptzMsg.what = 312;
							ptzMsg.obj = ptz;
							handRegisterMsg(ptzMsg);
							}
						}
						
                    }
					@Override
					public void onFailure(int statuscode) {
                        Log.e(TAG,"onResponse fail ["+statuscode+"]");
					}
					@Override
					public void onError(IOException e) {
                        Log.e(TAG,"onError ["+ e+"]");
					}
                
                });    
    }
	
	
    /**
     * Main-looper handler for the three list timeouts: contacts 10 s, area resources 30 s, server
     * files 4 s.
     */
    Handler msghandler = new Handler(MDSSystem.getInstance().getContext().getMainLooper());
	ContactsParser parser = new ContactsParser();
	ContactsList contactlist = new ContactsList();
	/**
	 * Contact timeout: closes contactlist as failed, returns updateSummary to idle, and reports
	 * 303; handRegisterMsg's 303 branch then removes this runnable.
	 */
	Runnable runnable = new Runnable() {
        @Override 
        public void run() {
        	Message msg = mHandler.obtainMessage();
			msg.what = 303;
			contactlist.end();
			contactlist.setResult(false);
			Log.d(TAG,"--yjh-- send chatMessage waiting timeout then update failed!");
			updateSummary = UpdateSummary.UpdateIdle;
			msg.obj = contactlist;
			handRegisterMsg(msg);
            msghandler.removeCallbacks(this);
        }

	};
	AreaResourcesParser arParser = new AreaResourcesParser();
  AreaResourcesList arList = new AreaResourcesList();
  /**
   * Area-resource timeout: closes arList as failed and reports 309, and handRegisterMsg then
   * empties arList because its result is false.
   */
  Runnable arRunnable = new Runnable() {
      @Override 
      public void run() {
      	Message msg = mHandler.obtainMessage();
			msg.what = 309;
			arList.end();
			arList.setResult(false);
			msg.obj = arList;
			handRegisterMsg(msg);
          msghandler.removeCallbacks(this);
      }

	};
	ServerFilesParser sfParser = new ServerFilesParser();
	ServerFilesList sfList = new ServerFilesList();
	/**
	 * Server-file timeout: closes sfList as failed and reports 310, which empties sfList in
	 * handRegisterMsg.
	 */
	Runnable sfRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = 310;
			sfList.end();
			sfList.setResult(false);
			msg.obj = sfList;
			handRegisterMsg(msg);
			msghandler.removeCallbacks(this);
		}
	};
	/**
	 * Set by the first recording start that had a path, and cleared by TerminateAllCall; while
	 * set, later starts call StartRecord(null, false).
	 */
	private boolean isOneCall = false;
	private UpdateSummary updateSummary = UpdateSummary.UpdateIdle;
	/**
	 * Chat-based contact query: sends "infocategory=0;addrtype=<type>", plus ";uid=<id>" when an
	 * id is given, to the server IP, opens contactlist for the pushed chunks, and arms the
	 * 10-second timeout. A request made while contactlist is open is dropped.
	 */
	private void requestContactList(String userid,int usertype) {
		Log.d(TAG,"--dxp-- requestContactList start!uid:"+userid);
		String mtext;
		if (contactlist.isStart()) {
                    Log.d(TAG,"--dxp-- last request not finish!");
		} else {
			if (userid == null) {
				mtext = "infocategory=0;addrtype=" + usertype;
			} else {
				mtext = "infocategory=0;addrtype=" + usertype + ";uid=" + userid;
			}
			LinphoneChatRoom chatRoom = LinphoneManager.getLc().createChatRoom(userinfo.getIp());
              
			// The list is reset for every type except 4 in contacts mode 1, and otherwise for
			// types other than 2, 5 and 4, so those types' chunks are added to the existing
			// entries.
			if((MDSSystem.getInstance().getContactsMode() == 1
					&& usertype != 4)
					|| (usertype != 2
						&& usertype != 5
						&& usertype != 4)) {
				contactlist.clear();
				contactlist.setUid(userid);
				contactlist.setUtype(usertype);
			}
			contactlist.start();
            if (chatRoom == null) {
                Log.d(TAG,"--dxp-- create ChatRoom fail!");
            	Message msg = mHandler.obtainMessage();
            	msg.what = 303;
            	contactlist.setResult(false);
            	Log.d(TAG,"--yjh-- create ChatRoom fail then update failed!");
            	msg.obj = contactlist;
            	handRegisterMsg(msg);
                return ;
            } else { 
            	Log.d(TAG,"--dxp-- create ChatRoom success!");
            	Log.d(TAG,"---y4444444--- create chatRoom success send chatMessage");
            	LinphoneChatMessage chatMessage = chatRoom.createLinphoneChatMessage(mtext);
            	chatRoom.sendMessage(chatMessage, this);
            	msghandler.postDelayed(runnable, 10 * 1000);
            }
          
		}
	}
	  
	private void doReportGotaStatus(GotaStatus st) {
		Log.d(TAG,"--dxp-- doReportGotaStatus :" + st);
        LinphoneChatRoom chatRoom = LinphoneManager.getLc().createChatRoom(userinfo.getIp());
          if (chatRoom == null) {
              Log.d(TAG,"--dxp-- create ChatRoom fail!");
              return;
          } else {
            String mt = "ptxnotifypttstatus;pttstatus=" + st.getStatus();
          	LinphoneChatMessage chatMessage = chatRoom.createLinphoneChatMessage(mt);
          	chatRoom.sendMessage(chatMessage, this);
          }	
	}
	
	@Override
	public void onNotifyReceived(String message) {
        String uid = getValueFromString(message, "<uid>", "</uid>");
        if (uid != null) {
        	Log.d(TAG,"onNotifyReceived uid:"+uid);
        String status = getValueFromString(message, "<status>", "</status>");
        if (status != null) {
        	Log.d(TAG,"onNotifyReceived status:"+status);
        	ContactInfo ci = new ContactInfo();
        	ci.setUid(uid);
        	ci.setStatus(UeStatus.convert(status));
        	Message msg = mHandler.obtainMessage();
        	msg.what = 306;
        	msg.obj = ci;
        	handRegisterMsg(msg);
        }
        }
	}
	// returns the text between the left and right markers
	private String getValueFromString(String message,String left,String right) {
		String value = null;
		int start = message.indexOf(left);
		int L1 = start + left.length();
		int L2 = message.indexOf(right);
		if (start >= 0 && L2 >= L1) value = message.substring(L1, L2);
		if (value != null) Log.d(TAG,"getValueFromString:"+value);
		return value;
	}
	public ZXTSCallParam getLateJoinCallParam(){
		return mCallParamForLateJoin;
	}
	/**
	 * These getters read the current value from the core on every call rather than caching it.
	 */
	public int getHandshaketimerFromServer(){
		return LinphoneManager.getLc().getHandshaketimer();
	}
	public int getHandshakemaxfailtimes(){
		return LinphoneManager.getLc().getHandshakemaxfailtimes();
	}
        public int getARRadius(){
            return  LinphoneManager.getLc().getARRadius();
        }
        public int getARTimeInterval(){
            return  LinphoneManager.getLc().getARTimeInterval();
        }

        public String getCurrentNetName(){
        	return LinphoneManager.getInstance().getCurrentNetname();
        }
		public int getContactsMode() {
			return LinphoneManager.getLc().getContactsMode();
		}
	public int getOTAPort(){
		return LinphoneManager.getLc().getOTAPort();
	}
	public String getOTAIP(){
		return LinphoneManager.getLc().getOTAIP();
	}
	public int getSupportDevicesInfo(){
		return LinphoneManager.getLc().getSupportDeviceInfo();
	}
	/**
	 * Returns pdsNumber only when the first listed call's remote user type is 4 or 3; with no
	 * calls or any other type it returns null.
	 */
	public String getDispatchNumber(){
		
		if(callList.size() > 0){
			GotaCall call = callList.get(0);
			if(call.remoteutype == 4){
				Log.d(TAG,"getDispatchNumber:"+pdsNumber);
				return pdsNumber;
			}
			else if(call.remoteutype == 3){
				Log.d(TAG,"getDispatchNumber:"+pdsNumber);
				return pdsNumber;
			}
		}
		return null;
	}
	/**
	 * Fills the caller's stat objects from the first listed call and returns the core's result, or
	 * -1 when no call is listed or it has no core call.
	 */
	public int getVideoQosStat(ZIMEVideoClientJNI.T_ZIMEVideoUplinkStat o_tUplinkQosStat, ZIMEVideoClientJNI.T_ZIMEVideoDownlinkStat o_tDownlinkQosStat){
		if(callList.size() > 0) {
			GotaCall gcall = callList.get(0);
			LinphoneCall call = gcall.linphonecall;
			if(call != null){
			    return call.getVideoQosStat(o_tUplinkQosStat, o_tDownlinkQosStat);
			}
		}
		return -1;
	}
	/**
	 * Starts a messaging login and returns true only when not built for eChat and MDSSystem
	 * reports the messaging side logged out.
	 */
	public boolean CheckXMPPLoginState(){
		if (!MDSApplication.isForEchat && !MDSSystem.getInstance().getXmppLoginState()) {
			getInstance().MMLogin();
			return true;
		}
		return false;
	}
	/**
	 * After triggering a new messaging login it sleeps 10 ms on the caller's thread before
	 * returning.
	 */
	public void registerXMPPagain(){
		if (getInstance().CheckXMPPLoginState()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Runs messaging login, release and relogin on its own thread; every message is dropped unless
	 * key_message_preference is true.
	 */
	private class XmppHandler extends Handler {
		public XmppHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "recv GotaCallXmppRequest:" + "what=" + msg.what + ",ag1=" + msg.arg1);
			if (!mSharedPreferences.getBoolean("key_message_preference", false) ) {
			    Log.d(TAG,"XmppHandler SMSMESSAGE_PREFERENCE_KEY: true");
			    return;
			}
			switch (msg.what) {
			case GotaCallRequest.CALL_REQUEST_MM_LOGIN:
			{
				valvotorManager.getInstance().starteJingleLogin();
				break;
			}
			case GotaCallRequest.CALL_REQUEST_MM_RELEASE:
			{
				Log.d(TAG, "--valvotor--release net down");
				ValvotorWrapper.getInstance().logout();
				ValvotorWrapper.getInstance().release();
				break;	
			}
			case GotaCallRequest.CALL_REQUEST_SET_USERINFO_CHANGE_MM_IP:
			    {
				// Same non-null/non-zero merge as the request thread's SET_USERINFO, followed by
				// new messaging login info built from the merged host, port and id, then a fresh
				// login.
				UserInfo uinfommip = (UserInfo)msg.obj;
				if(uinfommip != null){
					if(uinfommip.getFid() != null){
						userinfo.setFid(uinfommip.getFid());
					}
					if(uinfommip.getId() != null){
						userinfo.setId(uinfommip.getId());
					}
					if(uinfommip.getName() != null){
						userinfo.setName(uinfommip.getName());
					}
					if(uinfommip.getPWD() != null){
						userinfo.setPWD(uinfommip.getPWD());
					}
					if(uinfommip.getUtype() != 0){
						userinfo.setUtype(uinfommip.getUtype());
					}
					if(uinfommip.getIp() != null){
						userinfo.setIp(uinfommip.getIp());
					}
					if(uinfommip.getPort() != 0){
						userinfo.setPort(uinfommip.getPort());
					}
					if(uinfommip.getMMIp() != null){
						userinfo.setMMIp(uinfommip.getMMIp());
					}
					if(uinfommip.getMMPort() != 0){
						userinfo.setMMPort(uinfommip.getMMPort());
					}
					valvotorManager.getInstance().setLoginInfo(userinfo.getMMIp(), 
							String.valueOf(userinfo.getMMPort()), userinfo.getId(), "xmpp-password");
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "--valvotor--login");
					valvotorManager.getInstance().starteJingleLogin();	
				}
			   }
			break;
			case GotaCallRequest.CALL_REQUEST_MM_RELOGIN:
			{
				//初始化libjingle
				Log.d(TAG, "--start--libjing login");
				valvotorManager.getInstance().starteJingleLogin();
				break;
			}
			default:
				Log.d(TAG, "recv xmpp error message:" + msg.what);
				break;
			}
		}
	}
		/**
		 * Runs posted requests one at a time on the request thread; most cases call the core
		 * directly or build and send a chat command.
		 */
		private class GotacallHandler extends Handler {
		
			GotacallHandler(Looper looper) {
				super(looper);
			}
			
			
			@Override
			public void handleMessage(Message msg) {
				Log.d(TAG, "recv GotaCallRequest:" + "what=" + msg.what + ",ag1=" + msg.arg1);
				super.handleMessage(msg);
				switch (msg.what) {
				case GotaCallRequest.CALL_REQUEST_ACCEPTCALL:
				{
					GotaCall gcall = (GotaCall) msg.obj;
					// Status 2 is set before accepting, so the later Connected callback sees it
					// and returns early; if MDSSystem reports mute, a mute request is queued after
					// the accept.
					if (null != gcall && gcall.mStatus != 2) {
						gcall.mStatus = 2;
						LinphoneCallParams params = gcall.linphonecall.getCurrentParamsCopy();
						// Video is enabled unless the video media type is 3; media types and both
						// user types are copied from the GotaCall.
						if(gcall.mediaType.video_type != 3 ){
							params.setVideoEnabled(true);
						}
						params.setMediaType(gcall.mediaType.audio_type , gcall.mediaType.video_type);
						params.setUserType(gcall.localutype,gcall.remoteutype);
						
						MultiCallMicManager.getInstance().tryMicOperation(gcall);
						
						LinphoneManager.getInstance().acceptCallWithParams(gcall.linphonecall, params);		
						if(MDSSystem.getInstance().isMute()){
							GotaCallManager.getInstance().muteMic(true);
						}
					}
				}	
					break;
				case GotaCallRequest.CALL_REQUEST_TERMINATECALL:
				{
					GotaCall gcall = (GotaCall) msg.obj;
					// With an unknown callid, whatever call the core reports as current is ended
					// instead.
					if (gcall == null) {
						Log.d(TAG,"CALL_REQUEST_TERMINATECALL process gcall is null");
						if (LinphoneManager.getLc().getCurrentCall() != null) {
							LinphoneManager.getLc().terminateCall(LinphoneManager.getLc().getCurrentCall());
						}
							break;
					}
					Log.d(TAG,"CALL_REQUEST_TERMINATECALL gcall.mStatus="+gcall.mStatus);
					// Status 3 means a terminate was already processed for this entry, so it is
					// only unlisted again.
					if (gcall.mStatus == 3 ) {
						callListRemove(gcall);
						break;
					}
					// Unlisting before terminateCall makes the core's end event find no GotaCall,
					// so it is not reported; mic recovery and the video-size reset happen here
					// instead.
					gcall.mStatus = 3;
					callListRemove(gcall);
            
					LinphoneManager.getLc().terminateCall(gcall.linphonecall);
            
					MultiCallMicManager.getInstance().tryRecoverMic(gcall);
            
					GotaCallSetting.VideoSize vs = GotaCallSetting.getInstance().getVideoSize();
					checkVideoSize(vs);
				}
					break;
			    /**
			     * record start
			     */
				case GotaCallRequest.CALL_REQUEST_STARTRECORD:
				{
					  Bundle data = msg.getData();
				       String path = data.getString("path");
				       data.getLong("callid");
				// The first start with a path records to that path and sets isOneCall; while it
				// stays set, later starts call StartRecord(null, false).
				Log.d(TAG,"CALL_REQUEST_STARTRECORD: "+isOneCall);
				if(path !=null){
					if(isOneCall){
				 		MediaMuxerRunnable.getInstance().StartRecord(null, false);
					} else {
			    		MediaMuxerRunnable.getInstance().StartRecord(path, true);	
				 		isOneCall = true;	
					}
				    }
				}	
					break;
				case GotaCallRequest.CALL_REQUEST_STOPRECORD:
					
					MediaMuxerRunnable.getInstance().stopRecord();
					break;
			    /**
			     * Call photo
			     */
				case GotaCallRequest.CALL_REQUEST_TAKEPICTURE:
				{
					Bundle data = msg.getData();
				       String path = data.getString("path");
				       long callid = data.getLong("callid");
                                       Log.d(TAG,"path=="+path+"callid=="+callid);
					if(path !=null){
				    	// The same path is passed as both savePicture arguments.
				    	LinphoneManager.getLc().savePicture(path, path);
				    }
				}
					break;
				/**
				 * control of camera switching
				 */
				case GotaCallRequest.CALL_REQUEST_SWITCHCAMERA:
				{
				    GotaCall gcall = (GotaCall)msg.obj;
					if (null != gcall) {
						doswitchCamera(gcall, msg.arg1);
					}
				}
					break;
				case GotaCallRequest.CALL_REQUEST_UPDATECONTACT:
				{   
		                Log.d("dxp", "updateSummary ="+String.valueOf(updateSummary));
				    Log.d(TAG,"---y33333333333--- requestContactList");
                    // Acts only when no update is marked in progress. In contacts mode 1 only the
                    // group (2) and dispatcher (4) lists are fetched; otherwise UE (1), group,
                    // camera (5) and dispatcher. The requests run asynchronously, and whichever
                    // response completes the set reports 303.
                    if (updateSummary == UpdateSummary.UpdateIdle) {
					if (1 == MDSSystem.getInstance().getContactsMode()) {
					contactlist.clearAllList();
					contactlist.start();
					Log.d(TAG,"requestContactListWithHttp-- GROUP PDS");
						requestContactListWithHttp(null, 2);
						requestContactListWithHttp(null, 4);
					}
					else {
						Log.d(TAG,"requestContactListWithHttp--UE All");
					contactlist.clearAllList();
					contactlist.start();
					Log.d(TAG,"requestContactListWithHttp--HTTP");
							requestContactListWithHttp(null, 1);
							requestContactListWithHttp(null, 2);
							requestContactListWithHttp(null, 5);
							requestContactListWithHttp(null, 4);
			    	}
					}
					break;
				 }

				case GotaCallRequest.CALL_REQUEST_UPDATEDETAIL:
				{    
					Bundle data1 = msg.getData();
				       String uid = data1.getString("uid");
				       int utype = data1.getInt("utype");
				       if ( utype == 1) {
                    			requestContactDetail(uid,utype);
				       }
					break;  
				}
				case GotaCallRequest.CALL_REQUEST_VIDEOTRANSFER:
				case GotaCallRequest.CALL_REQUEST_TERMINATE_VIDEOTRANSFER:
				{
					// Looks up the call, logs when none matches, and builds the forward or
					// terminate extension string, which is only logged.
					ZXTSCallParam param = (ZXTSCallParam)msg.obj;
					if ( param != null ) {
	                        GotaCall gtcall = callListGetByCallid(param.callid);
	                        if (gtcall == null) {
	                        	Log.d(TAG,"callid is not found!");
	                        }
	                        
	                        String cmd;
	                        if (msg.what == GotaCallRequest.CALL_REQUEST_VIDEOTRANSFER) {
	                        	cmd = "ptxforward";
	                        } else {
	                        	cmd = "ptxpushterminate";
	                        }
	                        
		        	String extension = cmd+";sourceuid="+userinfo.getId()
					+",sourceutype="+userinfo.getUtype()+";"+param.uid;
		                  Log.d(TAG,"--dxp-- videotransfer :"+extension);
					}
				}
					break;
					case GotaCallRequest.CALL_REQUEST_STARTAUDIO:
					{
						GotaCall gcall1 = (GotaCall)msg.obj;
						if(gcall1 != null){
						Log.d("wmb","--gotacallmanager--openinternalmic");
					    gcall1.linphonecall.openInternalMic();
						}
			        }
					break;
				case GotaCallRequest.CALL_REQUEST_STOPAUDIO:
				    {
					GotaCall gcall2 = (GotaCall)msg.obj;
					if(gcall2 != null){
					Log.d("wmb","UAC123 --gotacallmanager--closeinternalmic");
                    gcall2.linphonecall.closeInternalMic();
					}
			    }
					break;
				case GotaCallRequest.CALL_REQUEST_QUERYCONTACT:
				{
					Bundle data4 = msg.getData();
					String number = data4.getString("number");
					int ut = data4.getInt("utype");
					requestContactDetail(number, ut);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_NOACCEPTABLE:
					Toast.makeText(MDSSystem.getInstance().getContext(), R.string.no_capability_error, Toast.LENGTH_SHORT).show();
					break;
				case GotaCallRequest.CALL_REQUEST_BADREQUEST:
					MDSVideoCallUtils.showMessage(R.string.video_call_fail);
					break;
				case GotaCallRequest.CALL_REQUEST_NOTFOUND:
					Toast.makeText(MDSSystem.getInstance().getContext(), R.string.call_error_user_not_found, Toast.LENGTH_SHORT).show();
					break;
				case GotaCallRequest.CALL_REQUEST_RESOURCENOTEXIST:
				{
					// Both not-exist and not-online results reach listeners as 305 with code 1008,
					// the code onDisplayStatus uses for "UserOffline.".
					Message msg1 = new Message();
					msg1.what = 305;
					msg1.obj = new GotaCallErrCode(1008);
					handRegisterMsg(msg1);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_RESOURCENOTONLINE:
				{
					Message msg2 = new Message();
					msg2.what = 305;
					msg2.obj = new GotaCallErrCode(1008);
					handRegisterMsg(msg2);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_GROUPISNULL:
					MDSVideoCallUtils.showMessage(R.string.call_error_group_null);
					break;
                case GotaCallRequest.CALL_REQUEST_SERCHCONTACTINFO:
                {
               	    // Starts the HTTP lookup and arms a 3-second timeout carrying the same type
               	    // and uid; a non-empty reply cancels it, otherwise it triggers one retry.
               	    requestSingleContactInfoWithHttp(null,msg.arg1,(String)msg.obj);
               	    
               	    Message tempMsg = mHandler.obtainMessage();
               	    tempMsg.what = GotaCallRequest.CALL_REQUEST_SINGLE_CONTACT_TIME_OUT;
               	    tempMsg.arg1 = msg.arg1;
               	    tempMsg.obj = msg.obj;
               	    mHandler.sendMessageDelayed(tempMsg, 3 * 1000);
                }
					break;
				case GotaCallRequest.CALL_REQUEST_TEMPORARILY_UNAVAILABLE:
					MDSVideoCallUtils.showMessage(R.string.dms_too_frequent_operation);
					break;
				case GotaCallRequest.CALL_REQUEST_SET_USERINFO:
				{    UserInfo uinfo = (UserInfo)msg.obj;
				if(uinfo != null){
					if(uinfo.getFid() != null){
						userinfo.setFid(uinfo.getFid());
					}
					if(uinfo.getId() != null){
						userinfo.setId(uinfo.getId());
					}
					if(uinfo.getName() != null){
						userinfo.setName(uinfo.getName());
					}
					if(uinfo.getPWD() != null){
						userinfo.setPWD(uinfo.getPWD());
					}
					if(uinfo.getUtype() != 0){
						userinfo.setUtype(uinfo.getUtype());
					}
					if(uinfo.getIp() != null){
						userinfo.setIp(uinfo.getIp());
					}
					if(uinfo.getPort() != 0){
						userinfo.setPort(uinfo.getPort());
					}
					if(uinfo.getMMIp() != null){
						userinfo.setMMIp(uinfo.getMMIp());
					}
					if(uinfo.getMMPort() != 0){
						userinfo.setMMPort(uinfo.getMMPort());
					}
			    // Blocks doRegister, marks the state unregistered, logs out with the merged
			    // values, reports the final failure so listeners see the drop, calls reLogin, and
			    // then unblocks doRegister; after the first such request an extra login follows.
			    disableRegister(true);
						setSystemRegistState(100);
				LinphoneManager.getInstance().logout(userinfo.getId(),userinfo.getPWD(),
			    		userinfo.getIp(),userinfo.getPort());
			    reportFinalRegisterFailed();
			    LinphoneManager.getInstance().reLogin(userinfo.getId(),userinfo.getPWD(),
			    		userinfo.getIp(),userinfo.getPort());
			    disableRegister(false);
                 
						if (!mFirstSetUserInfo) {
			    LinphoneManager.getInstance().login(userinfo.getId(),userinfo.getPWD(),
				    		userinfo.getIp(),userinfo.getPort());
                    } else {
                        mFirstSetUserInfo = false;
                    }
                
				//重新连接libjingleIm
					Log.d(TAG, "--valvotor--login 0");
			// Unless built for eChat, the messaging login is restarted with the merged messaging
			// host, port and user id.
			if (!MDSApplication.isForEchat) {			    
				valvotorManager.getInstance().setLoginInfo(userinfo.getMMIp(), 
						String.valueOf(userinfo.getMMPort()), userinfo.getId(), "xmpp-password");

						Log.d(TAG, "--valvotor--release 0");
				valvotorManager.getInstance().starteJingleLogin();
			}
				}
			}
					break;
				case GotaCallRequest.CALL_REQUEST_SET_USERINFO_CHANGE_SERVER_IP:
				{
				// Same merge and SIP re-login as SET_USERINFO, without touching the messaging
				// login.
				UserInfo uinfoserverip = (UserInfo)msg.obj;
				if(uinfoserverip != null){
					if(uinfoserverip.getFid() != null){
						userinfo.setFid(uinfoserverip.getFid());
					}
					if(uinfoserverip.getId() != null){
						userinfo.setId(uinfoserverip.getId());
					}
					if(uinfoserverip.getName() != null){
						userinfo.setName(uinfoserverip.getName());
					}
					if(uinfoserverip.getPWD() != null){
						userinfo.setPWD(uinfoserverip.getPWD());
				}
					if(uinfoserverip.getUtype() != 0){
						userinfo.setUtype(uinfoserverip.getUtype());
					}
					if(uinfoserverip.getIp() != null){
						userinfo.setIp(uinfoserverip.getIp());
					}
					if(uinfoserverip.getPort() != 0){
						userinfo.setPort(uinfoserverip.getPort());
					}
					if(uinfoserverip.getMMIp() != null){
						userinfo.setMMIp(uinfoserverip.getMMIp());
					}
					if(uinfoserverip.getMMPort() != 0){
						userinfo.setMMPort(uinfoserverip.getMMPort());
					}
			    disableRegister(true);
						setSystemRegistState(100);
				LinphoneManager.getInstance().logout(userinfo.getId(),userinfo.getPWD(),
			    		userinfo.getIp(),userinfo.getPort());
			    reportFinalRegisterFailed();
			    LinphoneManager.getInstance().reLogin(userinfo.getId(),userinfo.getPWD(),
			    		userinfo.getIp(),userinfo.getPort());
			    disableRegister(false);
                 
						if (!mFirstSetUserInfo) {
			    LinphoneManager.getInstance().login(userinfo.getId(),userinfo.getPWD(),
				    		userinfo.getIp(),userinfo.getPort());	
			      } else {
                      mFirstSetUserInfo = false;
                    }
                }
				}
					break;
				case GotaCallRequest.CALL_REQUEST_SET_AUTOACCEPT:
				{
					Bundle data1 = msg.getData();
				       boolean aa = data1.getBoolean("autoaccept");
					GotaCallSetting.getInstance().setAutoAccept(aa);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_SET_VIDEOSIZE:
				{
					 GotaCallSetting.VideoSize vs = (GotaCallSetting.VideoSize)msg.obj;
						GotaCallSetting.getInstance().setVideoSize(vs);
						checkVideoSize(vs);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_SET_DEBUGPARAM:
				{
					// Applies the initial and maximum bitrate and the frame rate stored by
					// SetInitParam.
					GotaCallSetting.getInstance().getInitParamDynamicBitrate();
					int dfps = GotaCallSetting.getInstance().getInitParamFps();
					int dinitbit = GotaCallSetting.getInstance().getInitParamBitrate();
					int dmaxbit = GotaCallSetting.getInstance().getInitParamMaxBitrate();
					LinphoneManager.getLc().setCedarvBitrate(dinitbit,dmaxbit);
					LinphoneManager.getLc().setFps(dfps);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_SET_NETWORK:
				{
				    GotaCallSetting.VideoBandWidth vb = (GotaCallSetting.VideoBandWidth)msg.obj;
						GotaCallSetting.getInstance().setVideoBandWidth(vb);
						LinphoneManager.getLc().setDisplayLocalorRemote(vb.getIntBandWidth());
				}
					break;	
				case GotaCallRequest.CALL_REQUEST_SET_VIDEOQUALITY:
				{
					GotaCallSetting.VideoQuality vq = (GotaCallSetting.VideoQuality)msg.obj;
					GotaCallSetting.getInstance().setVideoQuality(vq);	
					// The core receives the enum's ordinal, so reordering the VideoQuality
					// constants changes the value sent.
					LinphoneManager.getLc().setVideoQuality(vq.ordinal());
				}
					break;
				case GotaCallRequest.CALL_REQUEST_SELECT_CAMERA:
				{
					Bundle data1 = msg.getData();
					int cid = data1.getInt("cameraid");
					Log.d("cameraID","call setVideoDevice cid="+cid);
					// The core's camera and the stored camera setting are updated together.
					LinphoneManager.getLc().setVideoDevice(cid);
					GotaCallSetting.getInstance().setVideoCamera(cid);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_SET_CAMERA_FOCUS_MODE:
					break;
				case GotaCallRequest.CALL_REQUEST_LOGIN:
					// Login is skipped once the core manager has been destroyed.
					if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
						doRegister();
					}
					break;
				case GotaCallRequest.CALL_REQUEST_LOGOUT:
					// Marks the state unregistered before logging out, so a queued login that
					// follows does a full login.
					setSystemRegistState(100);
					LinphoneManager.getInstance().logout(userinfo.getId(),userinfo.getPWD(),
							userinfo.getIp(),userinfo.getPort());
					break;
				case GotaCallRequest.CALL_REQUEST_SUBSCRIBE_USERSTATUS:
				{
					ZXTSCallParam param1 = (ZXTSCallParam)msg.obj;
					if(param1 == null){
                        Log.d(TAG, "--param1 is null ,return");
						return;
					}
					int userType = param1.utype;
					// Same quoted SIP form as NewCall; findFriendByAddress must see the identical
					// string to find an earlier subscription.
					String sipuri = "\"SIP:" + param1.uid + "\"<SIP:" + param1.uid + "@"
						+ userinfo.getIp() + ":" + userinfo.getPort() + ">";
					LinphoneFriend friend;
					friend = LinphoneManager.getLc().findFriendByAddress(sipuri);
					Log.d(TAG,"--userType:"+userType);
					if (friend != null) {
						Log.d(TAG, "--njh-- find friend by sip uri" + sipuri);
                        friend.enableSubscribes(true); 
                        friend.setIncSubscribePolicy(LinphoneFriend.SubscribePolicy.SPAccept);
						try {
                            LinphoneManager.getLc().refreshFriend(friend);
                            Log.d(TAG, "linphonecore add friend");
						} catch (LinphoneCoreException e) {
							e.printStackTrace();
							}
					} else {
						Log.d(TAG, "--njh-- con't find friend by sip uri" + sipuri);
						friend = LinphoneCoreFactory.instance().createLinphoneFriend(sipuri);
                        friend.enableSubscribes(true); 
                        friend.setIncSubscribePolicy(LinphoneFriend.SubscribePolicy.SPAccept);

						try {
							// New friends are added with the user type, while existing ones are
							// only refreshed.
							LinphoneManager.getLc().addFriend(friend,userType);
                            Log.d(TAG, "linphonecore add friend");
						} catch (LinphoneCoreException e) {
							e.printStackTrace(); 
						}
					}
				}
					break;
				case GotaCallRequest.CALL_REQUEST_CANCELSUBSCRIBE_USERSTATUS:
				{
					ZXTSCallParam param2 = (ZXTSCallParam)msg.obj;
					String sipuri1 = "\"SIP:" + param2.uid + "\"<SIP:" + param2.uid + "@"
						+ userinfo.getIp() + ":" + userinfo.getPort() + ">";
					LinphoneFriend friend1;
					// A friend with the identical address string has subscriptions turned off and
					// is removed; otherwise nothing happens.
					friend1 = LinphoneManager.getLc().findFriendByAddress(sipuri1);
					if (friend1 != null) {
                        friend1.enableSubscribes(false);
                        LinphoneManager.getLc().removeFriend(friend1);
					}
				}
					break;
				case GotaCallRequest.CALL_REQUEST_NOTIFY_GOTASTATUS:
				{
                    GotaStatus gs = (GotaStatus)msg.obj;
					doReportGotaStatus(gs);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_REPORT_MUTE:
				{
					Bundle data2 = msg.getData();
					boolean vmute = data2.getBoolean("mute");
					LinphoneCore lc = LinphoneManager.getLc();
					lc.muteMic(vmute);
				}
					break;
                case GotaCallRequest.CALL_REQUEST_DYNAMIC_BITRATE:
                {
                	Bundle data3 = msg.getData();
            		data3.getBoolean("dynamic");  
					break;
                }
				case GotaCallRequest.CALL_REQUEST_REPORT_GPSINFO:
				{
                    GpsInfo gi = (GpsInfo)msg.obj;
					doReportGpsInfo(gi);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_REPORT_DEVICEINFO:
				{
                    DeviceInfo di = (DeviceInfo)msg.obj;
					doReportDeviceInfo(di);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_LATEJOIN:
				{
					ZXTSCallParam param3 = (ZXTSCallParam)msg.obj;

					// The remote user type is set on the core before the late-join message goes
					// out.
					String to = "\"SIP:" +param3.uid +"\""+"<" +"SIP:"+param3.uid+"@"+userinfo.getIp()+":"+userinfo.getPort()+">";
					setRemoteUtype(param3.utype);
					requestLateJoin(to);	
				}
					break;
					case GotaCallRequest.CALL_REQUEST_SINGLE_CONTACT_TIME_OUT:
					{
						// Timeout for the single-contact lookup: posts one retry with the same
						// type and uid.
						reSearchSingleContact(null,msg.arg1,(String)msg.obj);
					}
				    break;
				case GotaCallRequest.CALL_REQUEST_SINGLE_CONTACT_AGAIN:
                 requestSingleContactInfoWithHttp(null,msg.arg1,(String)msg.obj);
				break;	
				case GotaCallRequest.CALL_REQUEST_AREA_RESOURCE:
				{
					MyLocationInfo info = (MyLocationInfo)msg.obj;
					doRequestAreaResources(info);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_PARSER_AREA_RESOURCE:
				{
					InputStream arIs = (InputStream)msg.obj;
					parserAreaResources(arIs);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_QUERY_RECORDS:
				{
					// msg.obj holds a boxed Integer set by requestQueryRecords.
					int type = (Integer)msg.obj;
					int pageIndex = msg.arg1;
					int numperpage = msg.arg2;
					doRequestQueryRecords(type, pageIndex, numperpage);
        		}
				break;
				case GotaCallRequest.CALL_REQUEST_PARSER_QUERY_RECORDS:
				{
					InputStream sfIs = (InputStream) msg.obj;
					parserServerFiles(sfIs);
				}
					break;
                case GotaCallRequest.CALL_REQUEST_IPC_CONTROL:
                {
                    IPCControlInfo ici = (IPCControlInfo)msg.obj;
					doControlIPCDevices(ici);
                }
					break;
				case GotaCallRequest.CALL_REQUEST_PARSERCONTACT:
				{
					Log.d(TAG,"---y66666666666--- CALL_REQUEST_PARSERCONTACT");
					InputStream is = (InputStream)msg.obj;
					parserContacts(is);
				}
					break;
				case GotaCallRequest.CALL_REQUEST_PARSE_CONTACT_DETAIL:
				{
					InputStream isd = (InputStream)msg.obj;
					parserContactDetail(isd);
				}
					break;
                case GotaCallRequest.CALL_REQUEST_SEND_IFRAME_INFO:
                case GotaCallRequest.CALL_REQUEST_SEND_IFRAME_FOR_VIDEO_RECORD:
                {
                    Log.d(TAG, "setSendIFrameCmd:");
                    // I-frame requests go to the video call tracked by MDSCallTracker, not to an
                    // entry of callList.
                    GotaCall gcall1 = MDSCallTracker.getInstance().getVideoCall();
                    if(gcall1 != null){
                                Log.d(TAG,"--setSendIFrameCmd--setSendIFrameCmd");
                   gcall1.linphonecall.setSendIFrameCmd();
                    }
                    break;
                }
                case GotaCallRequest.CALL_REQUEST_SET_WATERMARK_DESC:
                {
                    String desc = (String)msg.obj;
                    LinphoneManager.getInstance().setWatermarkDesc(desc);
                }
                	break;
                case GotaCallRequest.CALL_REQUEST_SET_WATERMARK_NAME_TIME_POS:
                    LinphoneManager.getInstance().setWatermarkPosition(msg.arg1, msg.arg2);
                	break;
					case GotaCallRequest.CALL_REQUEST_MIC_OPEN:
					{
						ZXTSCallParam param4 = (ZXTSCallParam)msg.obj;

						// The mic requests use the same address form and remote user type step as
						// late join.
						String to = "\"SIP:" +param4.uid +"\""+"<" +"SIP:"+param4.uid+"@"+userinfo.getIp()+":"+userinfo.getPort()+">";
						setRemoteUtype(param4.utype);
						requestAudioMic(to, true);
					}
						break;
					case GotaCallRequest.CALL_REQUEST_MIC_CLOSE:
					{
						ZXTSCallParam param5 = (ZXTSCallParam)msg.obj;

						String to = "\"SIP:" +param5.uid +"\""+"<" +"SIP:"+param5.uid+"@"+userinfo.getIp()+":"+userinfo.getPort()+">";
						setRemoteUtype(param5.utype);
						requestAudioMic(to,false);	
					}
						break;
				default:
					Log.d(TAG, "rxed error message:" + msg.what);
					break;
				}
			}
		}
    /**
     * Preference key for the user id that the constructor reads.
     */
    public static final String IMSI_KEY = "key_IMSI";
	/**
	 * Request codes handled by mHandler and mXmppHandler, all in the 1001–1323 range, so they
	 * never overlap the 100–408 listener ids that are passed straight to handRegisterMsg.
	 */
	private interface GotaCallRequest {
		public static final int CALL_REQUEST_NEWCALL = 1001;
		public static final int CALL_REQUEST_ACCEPTCALL = 1002;
		public final static int CALL_REQUEST_TERMINATECALL = 1003;
		public final static int CALL_REQUEST_STARTRECORD = 1004;
		public final static int CALL_REQUEST_STOPRECORD = 1005;
		public static final int CALL_REQUEST_TAKEPICTURE = 1006;
		public final static int CALL_REQUEST_SWITCHCAMERA = 1007;
		public final static int CALL_REQUEST_UPDATECONTACT = 1008;
		public final static int CALL_REQUEST_UPDATEDETAIL = 1009;
		public static final int CALL_REQUEST_VIDEOTRANSFER = 1010;
		public static final int CALL_REQUEST_TERMINATE_VIDEOTRANSFER = 1011;
		public final static int CALL_REQUEST_STARTAUDIO = 1012;
		public final static int CALL_REQUEST_STOPAUDIO = 1013;
		public static final int CALL_REQUEST_QUERYCONTACT = 1014;
		public static final int CALL_REQUEST_NOACCEPTABLE = 1015;
		public static final int CALL_REQUEST_BADREQUEST = 1016;
		public static final int CALL_REQUEST_NOTFOUND = 1017;
		public static final int CALL_REQUEST_RESOURCENOTEXIST = 1018;
		public static final int CALL_REQUEST_RESOURCENOTONLINE = 1019;
		public static final int CALL_REQUEST_GROUPISNULL = 1020;
		public static final int CALL_REQUEST_SERCHCONTACTINFO = 1021;
		public static final int CALL_REQUEST_TEMPORARILY_UNAVAILABLE = 1022;
		
		public static final int CALL_REQUEST_LOGIN = 1201;
		public static final int CALL_REQUEST_LOGOUT = 1202;

		// for Library set config
		public static final int CALL_REQUEST_SET_AUTOACCEPT = 1101;
		public static final int CALL_REQUEST_SET_VIDEOSIZE = 1102;
		public static final int CALL_REQUEST_SET_DEBUGPARAM = 1103;
		public static final int CALL_REQUEST_SET_NETWORK = 1104;
		public final static int CALL_REQUEST_SELECT_CAMERA = 1105;
		public final static int CALL_REQUEST_SET_USERINFO = 1106;
		public final static int CALL_REQUEST_SET_CAMERA_FOCUS_MODE = 1107;
		public static final int CALL_REQUEST_SET_VIDEOQUALITY = 1108;
		public static final int CALL_REQUEST_SET_USERINFO_CHANGE_SERVER_IP = 1109;
		public static final int CALL_REQUEST_SET_USERINFO_CHANGE_MM_IP = 1110;
		public static final int CALL_REQUEST_MM_RELOGIN= 1113;
		public static final int CALL_REQUEST_MM_RELEASE = 1111;
		public static final int CALL_REQUEST_MM_LOGIN = 1112;

		// for mobile subscribe user status
		public static final int CALL_REQUEST_SUBSCRIBE_USERSTATUS = 1302;
		public static final int CALL_REQUEST_CANCELSUBSCRIBE_USERSTATUS = 1303;

		public static final int CALL_REQUEST_NOTIFY_GOTASTATUS = 1304;
		public static final int CALL_REQUEST_REPORT_GPSINFO = 1305;
                public static final int CALL_REQUEST_REPORT_MUTE = 1306;
                public static final int CALL_REQUEST_DYNAMIC_BITRATE = 1307;
		public static final int CALL_REQUEST_LATEJOIN = 1308;
		public static final int CALL_REQUEST_AREA_RESOURCE = 1309;
		public static final int CALL_REQUEST_PARSER_AREA_RESOURCE = 1310;
		public static final int CALL_REQUEST_QUERY_RECORDS = 1311;
		public static final int CALL_REQUEST_PARSER_QUERY_RECORDS = 1312;
        public static final int CALL_REQUEST_REPORT_DEVICEINFO = 1313;
		public static final int CALL_REQUEST_PARSE_CONTACT_DETAIL = 1314;
        public static final int CALL_REQUEST_SEND_IFRAME_INFO = 1315;
        public static final int CALL_REQUEST_SET_WATERMARK_DESC = 1316;		
        public static final int CALL_REQUEST_SET_WATERMARK_NAME_TIME_POS = 1317;
		
        public static final int CALL_REQUEST_MIC_OPEN = 1318;
        public static final int CALL_REQUEST_MIC_CLOSE = 1319;
        public static final int CALL_REQUEST_IPC_CONTROL = 1320;
		public static final int CALL_REQUEST_PARSERCONTACT = 1301;
		public static final int CALL_REQUEST_SINGLE_CONTACT_TIME_OUT = 1321;
		public static final int CALL_REQUEST_SINGLE_CONTACT_AGAIN = 1322;
		public static final int CALL_REQUEST_SEND_IFRAME_FOR_VIDEO_RECORD = 1323;
	}
	/**
	 * Still true when no incoming call has consumed the flag since a late-join state was seen.
	 */
	public boolean isLateJoin() {
		return mIsLateJoin;
	}
}
