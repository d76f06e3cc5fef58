/*
 * Android service that sets up the call stack once per process life and then runs a background
 * handler thread that both watches USB video class cameras and serialises video call start
 * requests. onCreate starts GotaCallManager and the MDS services and builds the handler, and each
 * onStartCommand posts a delayed message that creates and registers a USBMonitor. The attach,
 * connect and detach callbacks keep the connection flags and the preferred camera setting in step,
 * and switch the camera of a live outgoing video call. Call requests arrive on the work handler as
 * messages 1007, 1011 and 1012 and end in placing a call, sending a late-join message or a
 * capability request. The static instance is set in onCreate and cleared in onDestroy, and the
 * static helpers reach the handler through it.
 */
package com.valtanor.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.GotaCall;
import com.valtanor.common.GotaCallSetting;
import com.valtanor.common.PubFunction;
import com.valtanor.common.ZXTSCallParam;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.traffic.MDSVideoCall;
import com.valtanor.ui.traffic.MDSVideoCallStatusManager;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.File;

import org.linphone.mediastream.video.capture.AndroidVideoApi9JniWrapper;
import org.elnovan.usb.USBMonitor;

public class GotaCallService extends Service {

	/**
	 * Message code that creates the USB monitor; the numbered call messages 1005 to 1013 share the
	 * same handler.
	 */
	private static final int MSG_CREATE_USB_MONITOR = 110;
	private static final String TAG = "GotaCallService";
	/**
	 * Set only after onCreate passes both start checks and cleared in onDestroy; getInstance,
	 * getContext and isReady all read it.
	 */
	public static GotaCallService instance;
	/**
	 * Preference key read by needStart; a missing value counts as true.
	 */
	private static String KEY_FIRSTIN = "key_firstIn";
	/**
	 * Static guard so a second onCreate in the same process skips setup; onDestroy resets it to
	 * true so the service can initialise again.
	 */
	private static boolean sFirstInit = true;
	/**
	 * Handler on the ThreadFromGotaCallService thread; it stays null when onCreate returns early.
	 */
	private Handler myHandler;
    private USBMonitor mUSBMonitor;
    
    /**
     * Control block from the last onConnect, cleared to null in onDisconnect.
     */
    private USBMonitor.UsbControlBlock mUsbCtrlBlock = null;
    private boolean mUVCConnected = false;
	/**
	 * Starts true, so a detach callback that arrives before any attach is ignored; onAttach clears
	 * it.
	 */
	public boolean mUVCDettached = true;
	/**
	 * Lets onConnect reapply the camera setting only on the first connect after start or after a
	 * detach, which sets it back to true.
	 */
	private boolean shouldNotifyUvcChange = true;
	
	/**
	 * True only when a current video call exists and reports isVideoOutputType; a missing manager
	 * or call gives false.
	 */
	public static boolean isInVideoOutGoingCall()
	{
    	MDSVideoCallStatusManager callStatus;
    	MDSVideoCall videoCall = null;
    	boolean videoOutputing = false;
    	callStatus = MDSVideoCallStatusManager.getInstance();
    	if(callStatus!=null){
    		videoCall = callStatus.GetCurrentMDSVideoCall();
    	}
    	if(videoCall!=null) {
			if(videoCall.isVideoOutputType())
			{
				videoOutputing = true;
			}
			else
			{
				videoOutputing = false;
			}
    	}
    	return videoOutputing;
	}
    /**
     * Listener registered on the monitor built for MSG_CREATE_USB_MONITOR; it keeps mUVCConnected,
     * mUVCDettached and shouldNotifyUvcChange in step with the device.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
        	Log.d(TAG, "sxjuvccn onAttach run 000");
        	Toast.makeText(GotaCallService.this, getString(R.string.str_uvc_attached), Toast.LENGTH_SHORT).show();
            // Permission is requested only when the monitor exists, but the attached flag is
            // cleared either way.
            if (mUSBMonitor != null) {
            	Log.d(TAG, "sxjuvccn onAttach run ,call requestPermission");
            	mUSBMonitor.requestPermission(device);
            }
            mUVCDettached = false;
        }

        @Override
		public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
			Log.d(TAG, "sxjuvccn sxjblack onConnect called ,instance="+instance +", ctrlblock="+ctrlBlock);
			mUVCConnected = true;
			mUsbCtrlBlock = ctrlBlock;
			
			
			// On the first connect after an attach cycle, the UVC camera becomes the default, a
			// camera preference refresh is broadcast, and a live outgoing video call switches to
			// the VIDEO_CAMERA_UVC ordinal.
			if (shouldNotifyUvcChange)
			{
				Log.d(TAG, "sxjuvccn sxjblackUAC123 onConnect shouldNotifyUvcChange");
				MDSSettingUtils.getInstance().setDefaultUvcCamera();
				GotaCallService.this.sendBroadcast(new Intent("action.zxts.refresh.camera.preference"));
				shouldNotifyUvcChange = false;
				
				if(isInVideoOutGoingCall())
				{
					Log.d(TAG, "sxjuvccn onConnect 11111111111 call switch camera ");
					MDSSystem.getInstance().switchToSpecificCameraId(GotaCallSetting.VideoCamera.VIDEO_CAMERA_UVC.ordinal());
				}
			}
			
        }

        @Override
		public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
        	Log.v(TAG, "sxjuvccn onDisconnect set mUsbCtrlBlock=null");
        	mUsbCtrlBlock = null;
        	mUVCConnected = false;
        }

        @Override
        public void onDettach(final UsbDevice device) {
        	Log.d(TAG, "sxjuvccn onDeAttach run ");
        	// Only the first detach after an attach acts; it sets mUVCDettached, so repeated
        	// detach callbacks do nothing until the next onAttach.
        	if (!mUVCDettached)
        	{
        		Toast.makeText(GotaCallService.this, getString(R.string.str_uvc_dettached), Toast.LENGTH_SHORT).show();
            	mUVCDettached = true;
            	mUVCConnected = false;
            	shouldNotifyUvcChange = true;
				// Three cases: an outgoing call on the UVC camera switches camera and then drops
				// the UVC default; an outgoing call not on UVC only drops the default; with no
				// such call the setting falls back through removeUvcAndSetLc, and e350 models in
				// eChat mode also broadcast uvc_dettach_to_exit_app.
				if(isInVideoOutGoingCall() && AndroidVideoApi9JniWrapper.inUvcCall())
				{
					Log.d(TAG, "sxjuvccn onDeAttach 11111111111 call switch camera ");
					MDSVideoCall call =  MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
					MDSVideoCallUtils.SwitchCamera(call.getCallID());
					MDSSettingUtils.getInstance().removeDefaultUvcCamera();
				}
				else if (isInVideoOutGoingCall())
				{
					MDSSettingUtils.getInstance().removeDefaultUvcCamera();
				}
				else
					{
	            	MDSSettingUtils.getInstance().removeUvcAndSetLc();
					if(Build.MODEL.startsWith("e350") && MDSApplication.isForEchat){
						Log.d("e350vibrate", " exitAppForE350 send broadcast UVC_DETTACH_TO_EXIT_APP");
						Context context = MDSApplication.getContext();
						context.sendBroadcast(new Intent("uvc_dettach_to_exit_app"));
					}
				}
        	}
        }

        @Override
        public void onCancel(final UsbDevice device) {
        	Log.d(TAG, "sxjuvccn oncancel");
        }
    };
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		// Extras go to MDSApplication.processBundle; returning null gives binding clients no
		// binder.
		Bundle bundle = intent.getExtras();
		MDSApplication.processBundle(bundle);
		return null;
	}
	
	/**
	 * Allows a start in eChat mode, or once key_firstIn has been stored as false. Example: not
	 * eChat with the key unset gives false || !true, which is false, so the service stays idle.
	 */
	private boolean needStart() {
		boolean mIsFirstIn = PreferenceManager
				.getDefaultSharedPreferences(MDSApplication.getContext())
				.getBoolean(KEY_FIRSTIN, true);
		return MDSApplication.isForEchat || (!mIsFirstIn);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, " onCreate");

		// needStart is checked before the sFirstInit guard, so an idle first run leaves sFirstInit
		// true and a later onCreate can still initialise.
		if(!needStart()) {//first in, return
			Log.i(TAG, "properly start from eChat");
			return;
		}
		
		if(!sFirstInit) {
			Log.e(TAG, " GotaCallService already init, this is not the first time");  
			return;
		}
		sFirstInit = false;
		instance =this;
		Log.i(TAG, "start service onCreate");
		GotaCallManager.createAndStart();
		MDSSystem.getInstance().startMDSServicesOrNot(true);
		// The work thread keeps call setup, capability handling and USB monitor creation off the
		// main thread, running one message at a time.
		HandlerThread myThread =new HandlerThread("ThreadFromGotaCallService");
		myThread.start();
		
		myHandler = new Handler(myThread.getLooper()){
			 @Override
			 public void handleMessage(Message msg){
		 		switch(msg.what)
		 		{
		 		case MSG_CREATE_USB_MONITOR:
                    // A stored key_camera of "2" while isUVCConneted is false is reset through
                    // removeUvcAndSetLc; the default "1" is left alone.
                    String camera_id = PreferenceManager.getDefaultSharedPreferences ( GotaCallService.this).getString("key_camera", "1");
                    if ("2".equals(camera_id) && !isUVCConneted()) {
                        MDSSettingUtils.getInstance().removeUvcAndSetLc();
                        Log.d(TAG, "sxjuvccam correct uvc setting");
                    }
                    // The monitor is created only once, so later posts of this message only repeat
                    // the camera check above.
                    if(mUSBMonitor == null) {
                        Log.i(TAG, "sxjuvccn gotacallservice onStart handler create monitor");
                        mUSBMonitor = new USBMonitor(GotaCallService.this, mOnDeviceConnectListener);
                        mUSBMonitor.register();
                   }
		 			break;
		 		// startVideoPushAndPull posts this with a 4000 ms delay for user type 1; it shows
		 		// the timeout text and calls cancelUncompleteProcess(true).
		 		case 1005: // capability query timed out
					Log.d("cpu_refine", "EVENT_QUERY_CAPABILITY_TIME_OUT will release activity");
					MDSVideoCallUtils.showMessage(
							R.string.no_capability_timeout);
					MDSVideoCallUtils.cancelUncompleteProcess(true);
		 			break;
		 		case 1006: // no capability
					Log.d("cpu_refine","NO_CAPABILITY_ERROR will release activity");
					MDSVideoCallUtils.showMessage(R.string.no_capability_error);
		 			break;
		 		// msg.obj holds the number, arg1 the call type, arg2 the user type, and the data
		 		// bundle the contact name. Type 1 places a call, type 2 sends a late-join message
		 		// if the number is non-empty, and any other type does nothing.
		 		case 1007:{ // start call
					Log.d("cpu_refine", "EVENT_START_CALL process begin ");
					String phoneNumber = (String)msg.obj;
					int callType = msg.arg1;
					String nickName = null;
					if(msg.getData() != null){	
						nickName = msg.getData().getString("contact");
					}
					if (1 == callType) {
						Log.d("cpu_refine", "FragmentEdit handler call MDSApplication.getInstance().startMdsCall");
						startMDSCallFinal(phoneNumber, callType, nickName, msg.arg2);
					}else if (2 == callType) {
						if (phoneNumber != null && !phoneNumber.isEmpty()) {
							sendLateJoinMessageFinal(phoneNumber, callType,
									nickName, msg.arg2);
						}
					}	
					
					// Drops any push, pull or start requests still queued, so duplicates posted
					// earlier do not start a second call.
					removeMessages(1011);
					removeMessages(1012);
					removeMessages(1007);
					Log.d("cpu_refine", "EVENT_START_CALL process end ");
 	
		 			break;
					
		 		}
		 		case 1011:{ // start push call
					// Push requests first wait for the camera; when waitCameraCanUse returns
					// false, a camera-busy toast is shown and nothing starts.
					if(PubFunction.waitCameraCanUse())
					{
						Log.d("cpu_refine", "EVENT_START_PUSH_CALL call startVideoPushAndPull");
						startVideoPushAndPull((String) msg.obj, msg.arg1, msg.getData().getString(
								"contact"),msg.arg2);
					}
					else
					{
						Log.d(TAG, " EVENT_START_PUSH_CALL error");
						PubFunction.ToastCameraBusy();
					}
					removeMessages(1011);
					removeMessages(1012);
					Log.d("cpu_refine", "EVENT_START_PUSH_CALL process end,has a "+  hasMessages(1011));	
				}
		 			break;
					
		 		// Pull requests skip the camera wait and go straight to startVideoPushAndPull.
		 		case 1012:{ // start pull call
		 			Log.d("cpu_refine", "EVENT_START_PULL_CALL call startVideoPushAndPull");
			
					startVideoPushAndPull((String) msg.obj, msg.arg1, msg.getData().getString(
							"contact"),msg.arg2);
					removeMessages(1011);
					removeMessages(1012);
					Log.d("cpu_refine", "EVENT_START_PULL_CALL process end");
		 			
				}
		 			break;	
		 		case 1013: // capability request failed
					MDSVideoCallUtils.showMessage(
							R.string.capability_request_failed);
		 			break;
		 		}
			 }
		};
	}
	
	public Handler getWorkHandler() {
		return myHandler;
	}	
	
	/**
	 * User type 1 arms the 1005 timeout 4000 ms ahead and requests the contact's capability over
	 * HTTP, handing over the work handler. Any other type wraps the request as a 1007 message, or
	 * shows the busy text when prepareMsgForPushAndPull returns null. Both paths need instance to
	 * be set.
	 */
	private static void startVideoPushAndPull(String mPhoneNumber, int callattr, String contactName,int userType) {
		Log.d(TAG, "cpu_refine --startVideoPushAndPull- --mPhoneNumber:"+mPhoneNumber+"--userType:"+userType+"--contactName:"+contactName);
		if(userType == 1)
		{
			 	GotaCallService.getInstance().getWorkHandler().sendEmptyMessageDelayed(1005, 4000);
				MDSVideoCallUtils.requestContactCapabilityWithHttp(mPhoneNumber,
					"1", GotaCallService.getInstance().getWorkHandler(),
						callattr, contactName);
		}
		else
		{
			Message msg;
			msg = MDSVideoCallUtils.prepareMsgForPushAndPull(1007, mPhoneNumber,
					callattr, contactName, userType);
			if (msg != null) {
				Log.d(TAG, "cpu_refine send EVENT_START_CALL in startVideoPushAndPull");
				GotaCallService.getInstance().getWorkHandler().sendMessage(
							msg);
			} else {
				MDSVideoCallUtils.showMessage(R.string.IN_video_can_not_placecall); 
			}
		}
	}

	/**
	 * The call is placed only when getSystemState returns 101; any other state shows
	 * server_unregister and returns false.
	 */
	private static boolean startMDSCallFinal(String phoneNumber, int callType,
			String contactName,int usetype) {
		boolean result = false;
		if(MDSSystem.getInstance().getSystemState() != 101) {
			MDSVideoCallUtils.showMessage(R.string.server_unregister);
			result = false;
		} else{
				result = placeVideoCall(phoneNumber, callType,contactName, usetype);//send call			
		}
		return result;
	}
	
	private static boolean placeVideoCall(String phoneNumber, int callType,
			String contactName, int usetype) {
		boolean result = false;
		Log.d(TAG, "cpu_refine --MDSVideoCallUtils::placeVideoCall");
		
		ZXTSCallParam callparam = new ZXTSCallParam();
		callparam.uid = phoneNumber;
		Log.d(TAG, "placeVideoCall  number ="+phoneNumber);
		callparam.callAttr = MDSVideoCallUtils.VideoCallAttr2GotaCallAttr(callType);
		callparam.userName =contactName;
		callparam.utype = usetype;
        Log.d(TAG, "placeVideoCall usetype"+usetype+"name:"+contactName);

		//mark the MDSVideoCall video call status
		if(MDSVideoCallStatusManager.getInstance().getActiveStatus()==null){
			// Placing the call and moving the manager to Init and then Waiting happen under the
			// manager's lock, as one step for other code that locks the same object.
			synchronized (MDSVideoCallStatusManager.getInstance()) {
				GotaCall videocall = MDSSystem.getInstance().placeVideoCall(callparam);

				Log.d(TAG, "placeVideoCall videocall = " + videocall);
				// On success the new call is recorded as Waiting and the video traffic screen is
				// shown; a null call shows video_call_fail and leaves result false.
				if (videocall != null) {
					MDSVideoCallStatusManager.getInstance()
							.switchVideoCallStatusToInit();
					Log.d(TAG,
							"placeVideoCall videocall localutype = "
									+ videocall.localutype);
					Log.d(TAG,
							"placeVideoCall videocall remoteutype = "
									+ videocall.remoteutype);
					MDSVideoCallStatusManager.getInstance()
							.NewMDSVideoCallAndSwitchWaiting(videocall);
					MDSApplication.getInstance().displayVideotrafficActivity();
					result = true;
				} else {
					MDSVideoCallUtils.showMessage(R.string.video_call_fail);
				}
			}
		}else{
			Log.d(TAG, "call in busy!! ");
			MDSVideoCallUtils.showMessage(R.string.IN_video_can_not_placecall);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Uses the same 101 state check as startMDSCallFinal, then returns the result of
	 * sendLateJoinMessage.
	 */
	private static boolean sendLateJoinMessageFinal(String phoneNumber, int callType,
	 String contactName, int usetype) {
		boolean result = false;
		if (MDSSystem.getInstance().getSystemState() != 101) {
			MDSVideoCallUtils.showMessage(R.string.server_unregister);
			result = false;
		} else {
			result = MDSVideoCallUtils.sendLateJoinMessage(phoneNumber, callType, contactName, usetype);
		}
		return result;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, " onStart");
		super.onStart(intent, startId);
	}
	public boolean isUVCConneted() {
		Log.d(TAG, "sxjuvccn isUVCConneted return "+mUVCConnected + " ,instance="+instance);
		return mUVCConnected;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, " onStartCommand");
		// A sticky restart after the process was killed delivers a null intent, so bundle
		// processing and the needStart check are skipped in that case.
		if(intent ==null) {//service have been killed
			Log.d(TAG, "service have been killed ??");
		} else {
			Bundle bundle = intent.getExtras();
			MDSApplication.processBundle(bundle);
			// When a start is not allowed, the service stops itself and asks not to be restarted.
			if(!needStart()) {//first in, return
				Log.i(TAG, "properly start from eChat");
				stopSelf();
				return START_NOT_STICKY;
			}
		}
			
		
		// Each start posts the USB monitor setup 500 ms later. START_STICKY lets the system
		// recreate the service after it is killed.
		myHandler.sendMessageDelayed(myHandler.obtainMessage(MSG_CREATE_USB_MONITOR), 500);
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
    	Log.i(TAG, " onUnbind");
		return super.onUnbind(intent);
	}



	@Override
	public void onRebind(Intent intent) {
    	Log.i(TAG, " onRebind");
    	
    }

	@Override
	public File getSharedPrefsFile(String name) {
		return null;
	}

	
	/**
	 * True from a successful onCreate until onDestroy.
	 */
	public static boolean isReady() {
		return instance != null;
	}

	public static Context getContext() {
		return instance;
	}

	public static GotaCallService getInstance() {
		return instance;
	}
	
	/**
	 * Turns the MDS services off through the same switch that onCreate turned on; the service
	 * itself keeps running.
	 */
	public void notifyStop() {
		MDSSystem.getInstance().startMDSServicesOrNot(false);
	}
	
	@Override
	public synchronized void onDestroy() {
    	Log.i(TAG, " GotaCallService onDestroy");
		// An idle service did no setup, so nothing is torn down.
		if(!needStart()) {//first in, return
			Log.i(TAG, "properly start from eChat");
			return;
		}
		if (null != mUSBMonitor) {
		       mUSBMonitor.destroy();
		       mUSBMonitor = null;
		    }
		// onDestroy resets instance and sFirstInit so that a new onCreate initialises again, then
		// drops pending messages and quits the handler thread's looper.
		GotaCallManager.getInstance().destroy();
		instance = null;//for restart service
		sFirstInit = true;
		myHandler.removeMessages(MSG_CREATE_USB_MONITOR);
		myHandler.removeMessages(1007);
		myHandler.removeMessages(1011);
		myHandler.getLooper().quit();
		super.onDestroy();
    }
	
	public USBMonitor getUSBMonitor() {
		return mUSBMonitor;
	}
	
	/**
	 * Holds the USBMonitor.UsbControlBlock from the last onConnect, returned as Object, or null
	 * before any connect or after a disconnect.
	 */
	public Object getUsbCtrlBlock() {
		Log.d(TAG, "sxjuvccn get mUsbCtrlBlock=" + mUsbCtrlBlock);
		return mUsbCtrlBlock;
	}
}
