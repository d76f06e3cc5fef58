/*
 * Drives the full-screen video call screen and keeps it in step with the call state held by the
 * MDSVideoCallStatusManager singleton. onCreate picks one of two layouts and view sets by device
 * type, and installviews registers those views plus mCallStatusListener as status listeners;
 * onDestroy removes the same set. Call-state changes switch the orientation, labels and touch
 * controls, and the screen finishes once a state ends with no state after it. Broadcasts,
 * GotaCallManager callbacks and delayed work all reach the UI through the weakly referencing
 * MyHandler. Wake locks, the keyguard, the power key and hardware keys are also handled, with
 * separate rules for GH65X devices.
 */
package com.valtanor.ui.traffic;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.DeviceInfo;
import com.valtanor.common.PubFunction;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.gh650.videotraffic.MDSTrafficMenu;
import com.valtanor.gh650.videotraffic.MDSUiVideoCallImageView;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.tools.CleanLeakUtils;
import com.valtanor.ui.MDSApplication;

import java.lang.ref.WeakReference;

import org.linphone.AudioModule;

/**
 * 说明：视频业务主界面
 * 文件名称： MDSVideoTrafficActivity.java
 */
public class MDSVideoTrafficActivity extends Activity implements View.OnClickListener
{
	/**
	 * Broadcast action watched by screenShotreceiver. When it arrives while the app is in the
	 * foreground, EVENT_SCREEN_SHOT is posted and getScreenShot runs on the handler thread.
	 */
	public static final String CAMERA_KEY_DOWN = "com.ztegota.common.CAMERA_KEY_DOWN";
	/**
	 * MyHandler maps this code to switchToFloat(true), which moves the screen into the float
	 * state.
	 */
	private static final int HIDE_FLOAT_WINDOW = 201;
	/**
	 * MyHandler maps this code to switchToFloat(false), which restores the full video window.
	 */
	private static final int SHOW_FLOAT_WINDOW = 202;
	private static final int EVENT_SCREEN_SHOT = 1;
	/**
	 * GH65X views. setupViews fills these only when isGH650Devices is true, so they stay null on
	 * other devices.
	 */
	private com.valtanor.gh650.videotraffic.MDSUiVideoCallCard mCallCard = null;
	private com.valtanor.gh650.videotraffic.MDSUiVideoCallView mCallView = null;
	private MDSUiVideoCallTouch mCallTouchUi = null;
	private MDSUiVideoCallImageView mCallImageView = null;
	private ImageView mRecording = null;
    /**
     * Plain handler created on the thread that builds the activity. onPause posts
     * mReaseLockRunnable on it with a delay and onResume removes it, and getActivityHandler hands
     * it to other code.
     */
    private Handler mHandler = new Handler();
    /**
     * Long-press marker for the D-pad down key. dispatchKeyEvent and onKeyLongPress set it, and
     * onKeyUp reads and clears it.
     */
    private boolean isLongPress = false;
    /**
     * Created only on GH65X devices. It stays null elsewhere, and the GH65X branches are the only
     * code that posts or removes it.
     */
    private Runnable mReaseLockRunnable = null;
    /**
     * Views for devices other than GH65X. setupViews fills them only on that path, and the float,
     * card and IPC methods below depend on them.
     */
    public MDSUiVideoCallCard mMDSCallCard = null;
	private MDSUiVideoCallView mMDSCallView = null;
	private MDSUiVideoCallTouch mMDSCallTouchUi = null;
	private MDSIPCControlView mMDSIPCControlView = null;
	private boolean mShow = true;
	/**
	 * Tap toggle for the touch controls. When true, the next tap on the call view hides the
	 * controls. It is reset whenever the controls are shown by a state change or hidden by
	 * switchToFloat.
	 */
	private boolean mClickHide = false;
	private AnimationDrawable mAnimationDrawable = null;
	private ImageView mAnimation = null;
	private TextView mLabel = null;
	// 0: full video window shown, 1: switched to float window
	private int mShowingWindow = 0;
	private KeyguardManager.KeyguardLock kl;
	private KeyguardManager km;	
	/**
	 * Screen size from the application's display point. It is read only on the non-GH65X path in
	 * initMdsView, and stays 0 on GH65X.
	 */
	public int widthScreen ;
	public int heightScreen;
	private static final String TAG = "MDSVideoTrafficActivity";
	private GotaOptionMenu mOptionMenu;
	private MDSTrafficMenu mMDSTrafficMenu;
	private GotaOptionMenu.ItemClickListener mMenuListener;
	/**
	 * Set once in onCreate, before any layout is chosen. adjustActivityFlags, setupViews,
	 * installviews and most lifecycle and key methods branch on it, so it must be assigned before
	 * initGH650View or initMdsView runs.
	 */
	public boolean isGH650Devices = false;	
	private static String MUXER_NOTIFICATION = "com.valtanor.muxer.notification";
	/**
	 * Delayed message sent by acquireScreenOn after 1000 ms. MyHandler then calls disableKeyguard,
	 * and reenableKeyguard removes any such message that is still pending.
	 */
	private static final int DELAY_RELEASE = 999;
	/**
	 * Wake lock that several methods share. acquireScreenOn replaces it, setupViews replaces it
	 * again on GH65X, onResume re-acquires it and releaseScreenOn and the release runnable release
	 * it.
	 */
	private PowerManager.WakeLock wl;
	private PowerManager mPM;
	/**
	 * Created on first use in disableKeyguard and kept, so reenableKeyguard works on the same lock
	 * object that was disabled.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private KeyguardManager mKeyguardManager;
	private WindowManager wm;
	/**
	 * Registered in onCreate and unregistered in onDestroy. Its onUserPresent callback re-applies
	 * landscape after the device is unlocked.
	 */
	private DeviceScreenListener mDeviceScreenListener = new DeviceScreenListener(MDSApplication.getContext());
	/**
	 * Set when the non-GH65X listener enters the connecting state and locks landscape.
	 * onUserPresent reads it to restore that orientation.
	 */
	private boolean isLandScape = false;
	/**
	 * True while the non-GH65X screen has been sent to the float state by onStop, and cleared in
	 * onResume. While it is true, onActivedCallState ignores every state change.
	 */
	private boolean isSwitchtofloat = false;	
	private boolean mScreenListenerReciverTag = false;
	
	/**
	 * Status listener that installviews registers and uninstallViews removes, on both device
	 * paths. It turns manager state changes into UI changes and finishes the screen when the call
	 * ends.
	 */
	private MDSVideoCallStatusManager.IMDSVideoCallStatusListener mCallStatusListener = new MDSVideoCallStatusManager.IMDSVideoCallStatusListener()
	{
		@Override
		public void onActivedCallState(MDSVideoCallStatus callState)
		{
			// Nothing below runs while the screen is floated in the background. A state that
			// changes meanwhile is then reflected only by switchToFloat in onResume.
			if(!isSwitchtofloat)
			{
				if(isGH650Devices)
				{
				    // On GH65X, when the disconnect state becomes active, the recording flag and
				    // icon are cleared and the option menu is closed.
				    if(MDSVideoCallStatusManager.getInstance().isDisConnectActiveStatus() 
				            && callState instanceof MDSVideoCallStatusDisConnect)
					{
						mMDSTrafficMenu.setVideoFlag(false);
						setRecordingIconVisiable(false);
						mOptionMenu.menuDismiss();	
					}	
                    // The microphone and audio route are set up once per menu, on the first
                    // connecting state seen. onStart makes the same check in case the state was
                    // already connecting.
                    if (MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus())
                    {
                        Log.d(TAG," 650 callState---"+callState);
                        if(mMDSTrafficMenu != null)	
                        {
                            if(!mMDSTrafficMenu.isMicStatusInit())                                
                                init650MicStatus();
                        }
                    }                                                                 
				}
				else
				{					
					if (mShowingWindow == 0)
					{			
					}
					Log.d(TAG,"callState---"+callState);
					Log.d(TAG,"isConnectingActiveStatus---"+MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus());
					Log.d(TAG,"MDSVideoCallStatusConnecting---"+(callState instanceof MDSVideoCallStatusConnecting));
					Log.d(TAG,"isWaitingActiveStatus---"+MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus());				
					// Connecting: the touch controls are hidden. The voice label and the animation
					// appear only when the audio call type is 204 and the video call type is 205,
					// and are hidden otherwise. Then landscape is locked and isLandScape is
					// recorded so onUserPresent can restore it.
					if(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()
							&& callState instanceof MDSVideoCallStatusConnecting)
					{
						mMDSCallTouchUi.setVisibility(View.GONE);
						if(MDSSystem.getInstance().getAudioCallType() == 204 &&
								MDSSystem.getInstance().getVideoCallType() == 205)
						{
							if (mAnimationDrawable != null)
							{
								mAnimationDrawable.start();
								Log.d(TAG,"mAnimationDrawable start" );	
								mAnimation.setVisibility(View.VISIBLE);
							}
							mLabel.setVisibility(View.VISIBLE);
							mLabel.setText(R.string.mds_voice_call);
						}
						else
						{
							mLabel.setVisibility(View.GONE);
							if (mAnimationDrawable != null)
							{
								mAnimationDrawable.stop();
								mAnimation.setVisibility(View.GONE);
							}
						}
						isLandScape =true;
						Log.d(TAG,"--isSwitchtofloat:"+isSwitchtofloat);
		    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		    			Log.d(TAG,"Configuration().orientation=="+getResources().getConfiguration().orientation);
					}
					else if (MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus()
							&& callState instanceof MDSVideoCallStatusWaiting)
					{
						mMDSCallTouchUi.setVisibility(View.VISIBLE);
	                    mClickHide = false;
	                    // A missing call gives type 0, which falls through to videotype 0. The
	                    // label is then neither set nor hidden, so it keeps its previous text and
	                    // visibility. For example, 202 and 203 both select the pull-video text,
	                    // while 201 selects push-video.
	                    int type = callState.mMDSVideoCall == null ? 0 : callState.mMDSVideoCall.getCallAttr();
	                    Log.d(TAG,"-----type---"+type);
	                    int videotype = 0;
		                switch(type)
		                {
		                    case 201:
		                        videotype = R.string.dms_main_button_push_video;
		                        break;
		                    case 202:
		                    case 203:
		                        videotype = R.string.dms_main_button_pull_video;
		                        break;
		                    case 204:
		                        videotype = R.string.mds_voice_call;
		                        break;
		                    default:
		                        videotype = 0;
		                        break;
		                }    
		                if(videotype != 0)
		                {
		                    mLabel.setText(videotype);
		                    mLabel.setVisibility(View.VISIBLE); 
		                }
	                    if (mAnimationDrawable != null)
						{
	                    	mAnimation.setVisibility(View.VISIBLE);	
							mAnimationDrawable.start();
							Log.d(TAG,"mAnimationDrawable start" );	
						}
						Log.d(TAG,"--isSwitchtofloat:"+isSwitchtofloat);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}			
			}
		}
		@Override
		public void onDeactivedCallState(MDSVideoCallStatus callState, boolean hasNextStatus)
		{
			Log.d(TAG,"--cpu_refine onDeactivedCallState--callState:"+callState+"--hasNextStatus:"+hasNextStatus);
			// The wake lock is released and the keyguard re-enabled before finish, so the device
			// can lock again once the call screen goes away.
			if(null != callState && !hasNextStatus)
			{
			    Log.d(TAG,"onDeactivedCallState");
			    releaseScreenOn();
                reenableKeyguard();
			    finish();
			}
		}
	};

	/**
	 * Static handler that holds the activity only weakly, so messages still queued do not keep a
	 * destroyed activity alive. Each message code maps to one activity method. Messages that
	 * arrive after the activity has been collected are logged and dropped.
	 */
	private static class MyHandler extends Handler
	{
		private final WeakReference<MDSVideoTrafficActivity> mActivity;

		MyHandler(MDSVideoTrafficActivity activity)
		{
			mActivity = new WeakReference<MDSVideoTrafficActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (mActivity.get() == null)
			{
				Log.e(TAG, "mActivity is null");
				return ;
			}
			// Every message goes through this cast, so msg.obj must be an AsyncResult or null.
			// Only code 312 reads it, and code 312 needs a non-null result.
			AsyncResult ar = (AsyncResult)msg.obj;
			switch(msg.what)
			{
			    case EVENT_SCREEN_SHOT:
	                mActivity.get().getScreenShot();
			        break;
			    case DELAY_RELEASE:
					Log.d(TAG, "--DELAY_RELEASE--disableKeyguard");
					mActivity.get().disableKeyguard();
					break;
			    case HIDE_FLOAT_WINDOW:
			    	mActivity.get().switchToFloat(true);
			    	break;
			    case SHOW_FLOAT_WINDOW:
			    	mActivity.get().switchToFloat(false);
			    	break;
			    // Code 312 comes from the GotaCallManager registration in registerPtzCmdRequest. A
			    // result of exactly "1" shows the IPC control entry and any other value hides it.
			    // The null check skips this on GH65X, where mMDSCallTouchUi is never set.
			    case 312:
			        Log.d(TAG,"GOTA_REQUEST_PTZ_CMD:"+ar.result);
			        if(mActivity.get().mMDSCallTouchUi == null)
			            break;
			        if(ar.result.equals("1"))
			            mActivity.get().mMDSCallTouchUi.ipcneedshow(true);
			        else
			            mActivity.get().mMDSCallTouchUi.ipcneedshow(false);
			    	break;
			    // Codes 501 to 503 call methods that use mMDSCallCard, mMDSCallTouchUi and
			    // mMDSIPCControlView, which are set only on the non-GH65X path.
			    case 501:
			        Log.d(TAG, "ShowIPCControlCard");
			        mActivity.get().ShowIPCControlCard();
			        break;	
			    case 502:
			        Log.d(TAG, "ShowDetailCard");
			        mActivity.get().ShowDetailCard();
			        break;
			    case 503:
			        Log.d(TAG, "HideDetailCard");
			        mActivity.get().HideDetailCard();
			        break;
			    // Code 504 is posted by muxerNotificationRecevier and resets the record button on
			    // the touch controls.
			    case 504:
			    	Log.d(TAG, "RESET_RECORD_BUTTON");
			    	if(mActivity.get().mMDSCallTouchUi == null)
			    	    break;
			    	mActivity.get().mMDSCallTouchUi.resetRecordImageButton();
			    	break;
				default:
			}
		}
	}

	private final int EVENT_UPDATE_UI = 0x00cb;
	/**
	 * Built at field initialisation with this activity. registerPtzCmdRequest can use it from the
	 * start of onCreate, and getActivityTrafficWindowHandler gives other code access to it.
	 */
	private Handler mTrafficWindowHandler = new  MyHandler(this);
	/**
	 * Registered in onCreate and unregistered in onDestroy. It only posts a message, so the
	 * screenshot work runs through MyHandler rather than inside the receiver.
	 */
	private BroadcastReceiver screenShotreceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if(CAMERA_KEY_DOWN.equals(intent.getAction()))
			{
				if (!MDSApplication.instance.isAppOnForeground())
				{
					Log.d(TAG, "not Foreground ");
				}
				else
				{
				    Message message = new Message();
				    message.what = EVENT_SCREEN_SHOT;
				    mTrafficWindowHandler.sendMessage(message);	
				}
			}
		}
	};
	/**
	 * Registered and unregistered through the helper methods at the end of the class. A null
	 * action is ignored, and the muxer action becomes message 504.
	 */
	private BroadcastReceiver muxerNotificationRecevier = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.d(TAG, "muxerNotificationRecevier: " + action);
            if (action != null)
            {
                if (action.equals(MUXER_NOTIFICATION))
                {
                    Message message = new Message();
                    message.what =  504;
                    mTrafficWindowHandler.sendMessage(message);
                }
            }
        }
    };
	/**
	 * Registers the PTZ listener, both receivers and the screen listener first. It then turns the
	 * screen on, decides the device type and builds the layout. The receivers registered here must
	 * stay paired with the unregister calls in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		log("cpu_refine i will be onCreate now!");
		super.onCreate(savedInstanceState);
		registerPtzCmdRequest();
		registerMuxerNotificationReciver();
		IntentFilter iIntentFilter = new IntentFilter();
		iIntentFilter.addAction(CAMERA_KEY_DOWN);
		registerReceiver(screenShotreceiver, iIntentFilter);
		// After the user unlocks the device, landscape is requested again if the call had switched
		// to landscape and the screen is not floated.
		mDeviceScreenListener.register(new DeviceScreenListener.ScreenStateListener()
        {
            @Override
            public void onUserPresent()
            {
            	Log.d(TAG,"--onUserPresent--isLandScape:"+isLandScape+"--isSwitchtofloat:"+isSwitchtofloat);      	
        	    if(isLandScape && !isSwitchtofloat)
        	    {
        	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	    	Log.d(TAG,"--onUserPresent--setRequestedOrientation --");
        	    }
            }

            @Override
            public void onScreenOn()
            {
            	Log.d(TAG,"--onScreenOn");
            }

            @Override
            public void onScreenOff()
            {
            	Log.d(TAG,"--onScreenOff");         	
            }
        });
		// Called before the device type is known, so it runs on both paths. It also schedules
		// DELAY_RELEASE, which disables the keyguard one second later.
		acquireScreenOn();
		isGH650Devices = DeviceInfo.isGH65XDevices();
		if(isGH650Devices)
		{
		    	
		    // onPause posts this one second ahead and onResume cancels it, so it runs only when
		    // the screen stays paused for at least that long. It then releases the wake lock and,
		    // if a recording path is set, stops the recording, saves it and clears the recording
		    // flag and icon.
		    mReaseLockRunnable = new Runnable()
            {
                public void run()
                {
                    log("i will be release lock in runnable: " + wl);
                    if (wl != null)
                    {
                        wl.release();
                    }
                    
                    String recordingPath = mMDSTrafficMenu.getRecordingPath();
                    log("i will stop recording in runnable if in recording, recordingPath = " + recordingPath);
                    if (recordingPath != null)
                    {
                        MDSVideoCallUtils.stopRecordVideo();                       
                        MDSVideoCallUtils.showMessage(R.string.record_notify_save);
                        mMDSTrafficMenu.setVideoFlag(false);
                        setRecordingIconVisiable(false);
                        MDSVideoCallUtils.saveRecording(recordingPath);                      
                    }
                }
            };
		    initGH650View();
		}
		else
		{
		    initMdsView();
		}

	}
	
	/**
	 * Locks portrait and sets the window flags before setContentView. initMenu runs before
	 * setupViews, so the menu exists before installviews registers the listener that reads it.
	 */
	private void initGH650View()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		adjustActivityFlags();
		setContentView(R.layout.mds_video_traffic_activity_gh650);
		mPM = (PowerManager) MDSApplication.getContext().getSystemService(Context.POWER_SERVICE); 
		initMenu();
		setupViews();
		MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
	}
	
	/**
	 * requestWindowFeature must run before setContentView, or the platform rejects the request.
	 * The screen size is cached before the views are set up.
	 */
	private void initMdsView()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		adjustActivityFlags();
		setContentView(R.layout.mds_video_traffic_activity_horizontal);
		widthScreen = MDSApplication.getInstance().getScreenDesity().x;
		heightScreen = MDSApplication.getInstance().getScreenDesity().y;
		setupViews();
	}
    /**
     * Looks up the views for the layout already chosen and then registers them with installviews.
     * On GH65X, the screen-on lock from acquireScreenOn is released and wl becomes a full,
     * non-counted wake lock that onResume acquires. On the other path, mAnimationDrawable is the
     * background of the connecting image, and taps on the call view and the control view go to
     * onClick.
     */
    private void setupViews()
	{
		if(isGH650Devices)
		{
			mCallCard = (com.valtanor.gh650.videotraffic.MDSUiVideoCallCard)findViewById(R.id.dms_video_call_card);
			mCallView = (com.valtanor.gh650.videotraffic.MDSUiVideoCallView)findViewById(R.id.dms_video_call_view);
			mCallTouchUi = (MDSUiVideoCallTouch)findViewById(R.id.dms_video_call_touch);
			mCallImageView = (MDSUiVideoCallImageView)findViewById(R.id.dms_video_call_image);
			mRecording = (ImageView)findViewById(R.id.mds_video_recording);
			releaseScreenOn();
			wl = ((PowerManager)(MDSApplication.getContext().getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.FULL_WAKE_LOCK, "MDSVideoTrafficActivity");
			wl.setReferenceCounted(false);
			installviews();
		}
		else
		{
        mMDSCallCard = (MDSUiVideoCallCard)findViewById(R.id.dms_video_call_card);
		mMDSCallView = (MDSUiVideoCallView)findViewById(R.id.dms_video_call_view);
		mMDSCallTouchUi = (MDSUiVideoCallTouch)findViewById(R.id.dms_video_call_touch);
		mMDSIPCControlView = (MDSIPCControlView)findViewById(R.id.dms_video_control_view);
		mAnimation = (ImageView)findViewById(R.id.videocall_connecting);
		mLabel = (TextView)findViewById(R.id.videocall_label);
		mAnimationDrawable =  (AnimationDrawable)mAnimation.getBackground();
		mMDSCallView.setOnClickListener(this);
		mMDSIPCControlView.setOnClickListener(this);
		installviews();
		}
	}
	
	/**
	 * Builds the GH65X option menu. Clicks are forwarded by resource id to MDSTrafficMenu, which
	 * decides what each item does.
	 */
	private void initMenu(){	
		mMDSTrafficMenu = new MDSTrafficMenu(this);
		mMenuListener = new GotaOptionMenu.ItemClickListener(){	
			@Override
			public void onItemClick(int resId){
				if(mMDSTrafficMenu != null)
				{
					mMDSTrafficMenu.menuOnclicker(resId);
				}
			}
		};
		
		mOptionMenu = new GotaOptionMenu(this, mMDSTrafficMenu.getCurMenuStrings(), mMenuListener);
	}
	/**
	 * Reloads the current menu strings on every opening, so state changes since the last opening
	 * show up. The custom popup is anchored at llContainer. Returning false stops the platform
	 * menu from being displayed.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu m) {
		log("onMenuOpened");	   			  
		mOptionMenu.setData(mMDSTrafficMenu.getCurMenuStrings(), mMenuListener);
		mOptionMenu.showMenu((View) findViewById(R.id.llContainer));
		return false;
	}
		
	/**
	 * ORs the chosen flags into the current window flags, so flags that are already set are kept.
	 * Only the non-GH65X path also keeps the screen on and goes fullscreen.
	 */
	private void adjustActivityFlags()
	{
		int flag = 0;
		if(isGH650Devices)
		{
			flag = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
	 			   WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	 			   WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		}
		else
		{
			flag = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
		               WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
		               WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
		               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
		               WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
       WindowManager.LayoutParams lp = getWindow().getAttributes();
       lp.flags |= flag;
       getWindow().setAttributes(lp);
   }
	/**
	 * Sets voice and audio route from the call's audio type. 0 turns voice on with the speaker, 1
	 * turns voice on with the headset, and 2 turns voice off with the speaker. Any other value
	 * changes nothing. The group-call check only logs.
	 */
	private void init650MicStatus()
	{
	    MDSVideoCall call = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
	    if((call != null) && (call.getRemoteutype() == 2))
	    {
	        //group call	        
	        Log.d(TAG,"Group call");
	    }
	    
	    if(call == null)
	    {
	        Log.e(TAG,"init650MicStatus error call null ");
	        return;
	    }
	    
	    int audiotype = call.mGotaCall.mediaType.audio_type;
	    
	    switch(audiotype)
	    {
	        case 0:
	            MDSVideoCallUtils.turnOnAndOffVoice(true);
	            MDSVideoCallUtils.turnOnSpeaker();	       
	            mMDSTrafficMenu.setMicStatusInitSendRecv();
	            break;
	        case 1:
	            MDSVideoCallUtils.turnOnAndOffVoice(true);
	            MDSVideoCallUtils.turnOnHeadset();
	            mMDSTrafficMenu.setMicStatusInitSendOnly();
	            break;
	        case 2:
	            MDSVideoCallUtils.turnOnAndOffVoice(false);
	            MDSVideoCallUtils.turnOnSpeaker();
	            mMDSTrafficMenu.setMicStatusInitRecvOnly();
	            break;
	        default:
	            break;
	    }	    
	}
	/**
	 * Registers each view of the current layout, and the activity listener, with the status
	 * manager. The call card also becomes the time-ticker listener. uninstallViews must remove the
	 * same set.
	 */
	private void installviews()
	{
		log("i will be installviews now!");
		if(isGH650Devices)
		{
			MDSVideoCallStatusManager.getInstance().addStatusListener(mCallCard);
			MDSVideoCallStatusManager.getInstance().addStatusListener(mCallView);
			MDSVideoCallStatusManager.getInstance().addStatusListener(mCallImageView);
			log("i will be installviews now  add mCallStatusListener!");
			MDSVideoCallStatusManager.getInstance().addStatusListener(mCallStatusListener);
			MDSVideoCallStatusManager.getInstance().setTimeTickerListener(mCallCard);
		}
		else
		{
		MDSVideoCallStatusManager.getInstance().addStatusListener(mMDSCallCard);
		MDSVideoCallStatusManager.getInstance().addStatusListener(mMDSCallView);
		MDSVideoCallStatusManager.getInstance().addStatusListener(mMDSCallTouchUi);
		MDSVideoCallStatusManager.getInstance().addStatusListener(mMDSIPCControlView);
		log("i will be installviews now  add mCallStatusListener!");
		MDSVideoCallStatusManager.getInstance().addStatusListener(mCallStatusListener);
		MDSVideoCallStatusManager.getInstance().setTimeTickerListener(mMDSCallCard);
		}
	}
	
	private void uninstallViews()
	{
		if(isGH650Devices)
		{
		    // On the GH65X path mCallStatusListener is removed here as well, because installviews
		    // added it.
		    MDSVideoCallStatusManager.getInstance().removeStatusListener(mCallStatusListener);
		    // Removes the GH65X views and clears the time-ticker listener, so the manager keeps no
		    // references to this activity's views.
		    MDSVideoCallStatusManager.getInstance().removeStatusListener(mCallCard);
		    MDSVideoCallStatusManager.getInstance().removeStatusListener(mCallView);
		    MDSVideoCallStatusManager.getInstance().removeStatusListener(mCallImageView);
		    MDSVideoCallStatusManager.getInstance().setTimeTickerListener(null);
		}
		else
		{
		// Mirror of the non-GH65X registration in installviews, including clearing the time-ticker
		// listener.
		MDSVideoCallStatusManager.getInstance().removeStatusListener(mMDSCallCard);
		MDSVideoCallStatusManager.getInstance().removeStatusListener(mMDSCallView);
		MDSVideoCallStatusManager.getInstance().removeStatusListener(mMDSCallTouchUi);
		MDSVideoCallStatusManager.getInstance().removeStatusListener(mMDSIPCControlView);
		MDSVideoCallStatusManager.getInstance().removeStatusListener(mCallStatusListener);
		MDSVideoCallStatusManager.getInstance().setTimeTickerListener(null);
		}
	}
	/**
	 * On GH65X the power key is disabled while the screen is visible, and onStop restores it. The
	 * getDisPowerKey check avoids repeating the call. The microphone setup is retried here if the
	 * connecting listener has not already done it.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		log("i will be onStart now!");
		if(isGH650Devices)
		{	
			if(!PubFunction.getDisPowerKey(mPM))
			{
				PubFunction.disablePowerKey(mPM, true);
			}
			
			if(mMDSTrafficMenu != null && !mMDSTrafficMenu.isMicStatusInit())
	        {
	            init650MicStatus();
	        }	
		}
		else
		{
			MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
		}	
	}
	/**
	 * On GH65X, the pending release runnable is cancelled and wl is acquired again, so a short
	 * pause neither drops the wake lock nor stops a recording. On the other path, the full window
	 * is restored, the keyguard re-enabled and the screen-on lock released. Both paths cancel the
	 * in-call notification that onPause may have shown.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
        log("i will be resumed now!");
		if(isGH650Devices)
		{
            mHandler.removeCallbacks(mReaseLockRunnable);
            if (wl != null)
            {
                log("onResume, acquire mWakeLock begin");
                wl.setReferenceCounted(false);
                wl.acquire();
            }
            log("onResume, acquire mWakeLock end");
		}
		else
		{
		
		if (DeviceInfo.isE700Devices() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Plain assignment, not OR. On E700 devices not in portrait this replaces every flag
			// set by adjustActivityFlags, including fullscreen and keep-screen-on, with
			// FLAG_SHOW_WHEN_LOCKED alone.
			lp.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			getWindow().setAttributes(lp);
		}
		// Cleared before switchToFloat so that onActivedCallState handles state changes again once
		// the full window is back.
		isSwitchtofloat = false;
		switchToFloat(false);		
		mMDSCallView.switchToFloat(false);
		reenableKeyguard();
		releaseScreenOn();
		}
		MDSVideoCallUtils.cancelIncallNotification();
		log("cpu_refine_1  onresume end now!");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
	}
	/**
	 * On GH65X, the power key that onStart disabled is enabled again. On the other path, the
	 * screen is marked floated and switched to the float state only when the application reports
	 * the traffic screen is no longer on top.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		log("is finish = " + isFinishing());
        log("i will be onStop now!");
		if(isGH650Devices)
		{
			if(PubFunction.getDisPowerKey(mPM))
			{
				PubFunction.disablePowerKey(mPM, false);
			}
		}
		else
		{
   	    boolean isTrafficInTopShow = MDSApplication.getInstance().isTrafficInTopShow();
   	    log("--onStop--isTrafficInTopShow:"+isTrafficInTopShow);
   	    if(!isTrafficInTopShow)
   	    {
   	        isSwitchtofloat = true;
   	    	log("i will be onStop    TrafficActivity background");
   	    	switchToFloat(true);
   	    	mMDSCallView.switchToFloat(true);
   	    }	
		}

	}
	/**
	 * On GH65X, the wake-lock release and recording stop are scheduled one second later. An
	 * in-call notification is shown while the call is connecting or waiting, and onResume or
	 * finish cancel it.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		log("i will be paused now!3333");
		if(isGH650Devices)
		{
            mHandler.postDelayed(mReaseLockRunnable, 1000);
		}
		if(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus() 
                || MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus())
		{
		    MDSVideoCallUtils.showIncallNotification();
		}

	}
	/**
	 * On GH65X the activity is not finished. The menu's microphone status is restored and the task
	 * moved to the back, so this instance and its registrations survive. Other devices finish
	 * normally. Both cancel the in-call notification.
	 */
	@Override
	public void finish()
	{
		log("finish()...");
		if(isGH650Devices)
		{		
			if(mMDSTrafficMenu != null)
			{
				mMDSTrafficMenu.setMicStatusBack();
		    }
			moveTaskToBack(true);
		}
		else
		{
		super.finish();
		}		
		MDSVideoCallUtils.cancelIncallNotification();
	}
	/**
	 * Undoes the onCreate registrations: the status listeners, the PTZ listener, both receivers
	 * and the screen listener. Each receiver is unregistered exactly once, which matters because
	 * unregisterReceiver throws for a receiver that is not registered.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
		GotaCallManager.getInstance().reSetIsLateJoin();
		log("is finish = " + isFinishing());
        log("i will be onDestroy now!");
		uninstallViews();
        unregisterPtzCmdRequest();
        unregisterReceiver(screenShotreceiver);
        unregisterMuxerNotificationReciver();
        mDeviceScreenListener.unregister();
        CleanLeakUtils.fixInputMethodManagerLeak(this);
	}
	
	// The back key is ignored on this screen
	@Override
  	public void onBackPressed()
  	{
    }
	
	/**
	 * On GH65X, the power, call, D-pad and menu keys can be consumed depending on the call state,
	 * then the back and volume keys are consumed. On other devices, only the back key and (while
	 * AudioModule is open) the volume keys are consumed. Every other key goes to the platform.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean bRet = true;
		Log.d(TAG,"dispatchKeyEvent event" + event);
		log("event.getRepeatCount() =" + event.getRepeatCount());
        log(" ACTION_DOWN keycode = " + event.getAction());
		Log.d(TAG,"dispatchKeyEvent event getKeyCode" + event.getKeyCode());
		if(isGH650Devices)
		{
		    // Only the first DOWN event of the D-pad down key is tracked for a long press. Any
		    // other key-down event, repeats included, sets isLongPress.
		    if ((event.getRepeatCount() == 0) && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
		            && event.getAction() == KeyEvent.ACTION_DOWN) 
	        {
	            // Tracking lets the platform report a long press of this key through
	            // onKeyLongPress.
	            event.startTracking();
	            log("isLongPress = false");
	            isLongPress = false;
	        }
	        else if (event.getAction() == KeyEvent.ACTION_DOWN)
	        {
	            log("isLongPress = true");
	            isLongPress = true;
	        }
	        // The power key is checked for every action, down and up alike. While waiting, call
	        // types 1 and 2 are rejected and the rest are ended. While connecting, or whenever a
	        // current call exists, the call is ended. With no call, the key falls through.
	        if(event.getKeyCode() == KeyEvent.KEYCODE_POWER)
	        {
	            log(" KEYCODE_POWER");
	            MDSVideoCall mMDSVideoCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();  
	            log("WaitingStatus--" + MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus() 
	                    + "Connecting--" + MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus());
	            if (MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus()) 
	            {
	                int videocalltype = mMDSVideoCall.getVideoCallType();
	                if(videocalltype == 1
	                        || videocalltype == 2)
	                    MDSVideoCallUtils.rejectVideoCall(mMDSVideoCall);
	                else
	                    MDSVideoCallUtils.endVideoCall(mMDSVideoCall);
	                return true;
	            }
	            if(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()) 
	            {
	                MDSVideoCallUtils.endVideoCall(mMDSVideoCall);
	                return true;
	            }
	            else if(mMDSVideoCall != null)
	            {
	                MDSVideoCallUtils.endVideoCall(mMDSVideoCall);
	                return true;
	            }
	        }
	        if(event.getAction() == KeyEvent.ACTION_DOWN)
	        {
	            // The call key is always consumed. It accepts the waiting call only for video call
	            // types 3 and 4.
	            if (event.getKeyCode() == KeyEvent.KEYCODE_CALL)
	            {
	                log(" KEYCODE_CALL");
	                if (MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus()) 
	                {
	                    log(" isWaitingActiveStatus");
	                    MDSVideoCall mMDSVideoCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
	                    int videocalltype = mMDSVideoCall.getVideoCallType();
	                    if((videocalltype == 3)
	                            || (videocalltype == 4))
	                        MDSVideoCallUtils.AcceptVideoCall(mMDSVideoCall);
	                }
	                return true;
	            }
	            else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN)
	            {
	            	// The D-pad up and down keys are always consumed. While connecting with call
	            	// type 1 or 4, they switch the camera and update its icon.
	            	if(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus())
	            	{
	            		MDSVideoCall mMDSVideoCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
	            		int videocalltype = mMDSVideoCall.getVideoCallType();
	            		if((videocalltype == 1)
	            			 || (videocalltype == 4))
	            		{
	            			MDSVideoCallUtils.SwitchCamera(mMDSVideoCall.getCallID());
	            			mCallImageView.updateSwitchCameraImage();
	            		}
	            		
	            	}
	            	return true;
	            }
	            else if(event.getKeyCode()==KeyEvent.KEYCODE_MENU)
				{
					if(MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus()) 
						return true;
				}
	        }
			// Back is consumed for every action, which makes this screen ignore it along with
			// onBackPressed. Volume keys are consumed as well and adjust the music stream on
			// key-down only, when voice traffic is allowed and output is not muted.
			bRet = event.getKeyCode() == KeyEvent.KEYCODE_BACK;
			if(!bRet)
	        {
	            bRet = isVolumeKey(event.getKeyCode());
	            Log.d(TAG,"isVolumeKey");
	            if(bRet && MDSApplication.getInstance().getCanVoiceTraffic() && !MDSVideoCallUtils.isOutputMuted()
	                    && event.getAction() == KeyEvent.ACTION_DOWN)
	            	handleVolumeKey(AudioManager.STREAM_MUSIC, event.getKeyCode());
	        }
	        if(!bRet)
			{
				bRet = super.dispatchKeyEvent(event);
			}
		}
		else
		{		
		// Example: a volume-up key-down with AudioModule open, voice traffic allowed and output
		// not muted is consumed and raises the voice-call stream. With AudioModule closed, the key
		// goes to super and the platform handles it.
		bRet = event.getKeyCode() == KeyEvent.KEYCODE_BACK;
        if(!bRet)
        {
            bRet = isVolumeKey(event.getKeyCode());
            if(!AudioModule.sOpen)
                bRet = false;
            Log.d(TAG,"isVolumeKey");
            if(bRet && MDSApplication.getInstance().getCanVoiceTraffic() && !MDSVideoCallUtils.isOutputMuted()
                    && event.getAction() == KeyEvent.ACTION_DOWN)
                handleVolumeKey(AudioManager.STREAM_VOICE_CALL, event.getKeyCode());
        }
        if(!bRet)
		{
			bRet = super.dispatchKeyEvent(event);
		}
		}
		return bRet;
	}

	/**
	 * Any key other than volume up lowers the volume. Callers pass only volume keys, so volume
	 * down lowers. FLAG_SHOW_UI shows the platform volume slider.
	 */
	private void handleVolumeKey(int pStramType, int keyCode)
   {
       Log.d(TAG,"handleVolumeKey");
       int nDirection = 0;
       AudioManager audioManager = (AudioManager) MDSApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
       if (audioManager != null){
       	nDirection =  keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
       	log("handleVolumeKey:" + keyCode);
       	audioManager.adjustStreamVolume(pStramType,nDirection, AudioManager.FLAG_SHOW_UI);
       }
   } 
   
   private boolean isVolumeKey(int keyCode) {
       return (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP);
   }
	/**
	 * Returns the Linux uid that the platform assigned to this application.
	 */
	public long getUID(){
		ApplicationInfo appinfo = getApplicationInfo();
		return appinfo.uid;
	}
	
	 @Override
	 public boolean onKeyLongPress(int keyCode, KeyEvent event)
	 {	
       log("onKeyLongPress");    	      
       // Only a long press of D-pad down is recorded, and onKeyUp acts on it when the key is
       // released.
       if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
	       {
	       	isLongPress = true; 
	       }	
	       return super.onKeyLongPress(keyCode, event);
	    }

	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event)
	    {
        boolean returnval = false;
        log("onKeyUp isLongPress =" + isLongPress +" kecode = " + keyCode);
		if(isGH650Devices)
		{
		    // On GH65X, releasing D-pad down while isLongPress is set clears the flag, asks for
		    // the status bar to open and consumes the key. Every other key-up goes to the
		    // platform.
		    if((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && isLongPress)
		    {
		        isLongPress = false;
		        pullStatusBar();
		        returnval = true;
		    }
		    else
		    {
		        returnval =  super.onKeyUp(keyCode, event);
		    }
		}
		else
		{
		returnval =  super.onKeyUp(keyCode, event);
		}
	        return returnval;
	}	

	    private void log(String msg)
	    {
	        Log.d(getClass().getName(), msg);
	    }
		/**
		 * Uses mRecording, which only the GH65X setup assigns. GONE rather than INVISIBLE lets the
		 * layout reclaim the icon's space.
		 */
		public void setRecordingIconVisiable(boolean isVisiable)
	    {
	    	if(isVisiable)
	    	{
	    		mRecording.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		mRecording.setVisibility(View.GONE);
	    	}
	    }
		public Handler getActivityHandler()
		{
			return mHandler;
		}
	    
	    /**
	     * Sends a broadcast with only the action string and no extras. The screen itself does not
	     * change.
	     */
	    private void pullStatusBar()
	    {
	        log("open status bar");
	        Intent intent = new Intent();
	        intent.setAction("systemui.statusbar.full.open");
	        sendBroadcast(intent);
	    }
    /**
     * Acts only while the call is connecting or waiting. mShowingWindow makes repeated calls with
     * the same target do nothing. Example: onStop sets 1 and hides the touch controls. onResume
     * then sets 0, locking landscape and hiding the label and animation if connecting, or
     * returning to portrait and showing the touch controls if waiting.
     */
    public void switchToFloat(boolean floatwindow)
    {
    	Log.d(TAG," switchToFloat "+floatwindow+"  mShowingWindow = "+mShowingWindow+"isConnectingActiveStatus()="+MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus());
    	if(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()
    	  || MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus())
    	{	
    	 Log.d(TAG,"---connect status--mShowingWindow:"+mShowingWindow);
	     if(floatwindow) 
	     {
	         if(mShowingWindow != 1)
	         {
	             mShowingWindow = 1;
	             mMDSCallTouchUi.setVisibility(View.GONE);
	             mClickHide = false;
	         }
	     } 
	     else 
	     {
	         if(mShowingWindow != 0)
	         {
	             if(MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus())
	            	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	             else if(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus())
	             {
	        	     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	     mLabel.setVisibility(View.GONE);
		             if(mAnimationDrawable != null)
		             {
		                 mAnimationDrawable.stop();
		                 mAnimation.setVisibility(View.GONE);
		             }
	            	
	             }
		         
		         mShowingWindow = 0;
	             if(MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus())
	            	 mMDSCallTouchUi.setVisibility(View.VISIBLE);
	         }
	     }
    	}
	    else
	    {
	    	Log.d(TAG," not connect status");
	    }
     }
    /**
     * These three methods are reached through MyHandler codes 502, 503 and 501. The last one also
     * hides the touch controls and the card, so the IPC control view has the screen to itself.
     */
    public void ShowDetailCard()
    {
        mMDSCallCard.setVisibility(View.VISIBLE);
    }
    public void HideDetailCard()
    {
        mMDSCallCard.setVisibility(View.GONE);    
    }
    public void ShowIPCControlCard()
    {
        mMDSCallTouchUi.setVisibility(View.GONE);  
        mMDSCallCard.setVisibility(View.GONE);  
        mMDSIPCControlView.setVisibility(View.VISIBLE);
    }
    public Handler getActivityTrafficWindowHandler(){
    	return mTrafficWindowHandler;
    }
    
    /**
     * Uses the current call's number to build a .jpg path and decides whether the remote stream is
     * captured from the call type. A null path shows a failure message. Without a current call,
     * nothing but a log happens.
     */
    private void getScreenShot()
    {
         
         MDSVideoCall mMDSVideoCall = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
         Log.d(TAG,"screenshot");
         if(mMDSVideoCall != null)
         {
             mMDSVideoCall.getCallID();
             String number = mMDSVideoCall.getNumber();
             boolean isRemote = false;
             int transType = mMDSVideoCall.getVideoCallType();       
             isRemote = isRemoteVideoCall(isRemote, transType);
                 
             String path = MDSVideoCallUtils.getSaveFilePath(number, ".jpg",
                                                 PubFunction.MDSFileType.JPEG);
             if(path == null) 
             {
                 Log.d("screenShotreceiver","---screenShot fail--path == null");
                 MDSVideoCallUtils.showMessage(R.string.video_camera_fail);
             } 
             else 
             {
                 MDSVideoCallUtils.screenShotForHardCode(path, isRemote);
             }
         }
         else
         {
             Log.d("screenShotreceiver","---screenShot fail--mMDSVideoCall ==null");
         }     
    }
    
    /**
     * Types 1 and 4 give false and types 2 and 3 give true. Any other type returns the passed-in
     * value, and the only caller passes false.
     */
    private boolean isRemoteVideoCall(boolean isRemote, int transType)
    {
        switch (transType) 
        {
            case 1:
            case 4:
                isRemote = false;
                break;
            case 2:
            case 3:
                isRemote = true;
                break;
            default:
                break;
        }
        return isRemote;
    }
    
    /**
     * Gets PowerManager on first use and acquires a bright, waking lock that is not
     * reference-counted, so a single release frees it. DELAY_RELEASE then disables the keyguard
     * one second later.
     */
    public void acquireScreenOn()
    {
    	if(mPM == null)
    	{
    		mPM = (PowerManager) MDSApplication.getContext().getSystemService(Context.POWER_SERVICE);
    	}
    	Log.d(TAG," acquireScreenOn screen is on "+mPM.isScreenOn());
		// This replaces any earlier lock held in wl without releasing it. On GH65X devices,
		// setupViews later releases this lock and replaces wl with a FULL_WAKE_LOCK.
		wl = mPM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "trafficActivity");
    	wl.setReferenceCounted(false);
    	wl.acquire();
    	mTrafficWindowHandler.sendEmptyMessageDelayed(DELAY_RELEASE,1000);
    }
    
    public void releaseScreenOn()
    {
    	Log.d(TAG," releaseScreenOn "+(wl!= null));
    	// isHeld guards against releasing a lock that is not held, for example after the release
    	// runnable or onDeactivedCallState has already released it.
    	if(wl != null && wl.isHeld())
    	{
    		Log.d(TAG," release begin");
    		wl.release();
    		Log.d(TAG," release end");
    	}
    }
    /**
     * Creates the keyguard manager and lock on first use and keeps them. Later disable and
     * reenable calls therefore act on one lock.
     */
    private void disableKeyguard()
    {
    	Log.d(TAG, "disableKeyguard()");
    	if (mKeyguardManager == null) 
    	{
    		mKeyguardManager = (KeyguardManager) MDSApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        }
        if (mKeyguardLock == null)
        {
            mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
        }
        mKeyguardLock.disableKeyguard();
        Log.d(TAG, "mKeyLock.disableKeyguard()");
    }
    private void reenableKeyguard() 
    {
        // The pending DELAY_RELEASE is removed first, so a disable still queued cannot run after
        // the keyguard is re-enabled. If the keyguard was never disabled, the lock is null and
        // nothing else happens.
        mTrafficWindowHandler.removeMessages(DELAY_RELEASE);
        if (mKeyguardLock != null) 
        {
        	mKeyguardLock.reenableKeyguard();
        }
    }
    @Override
    public void onClick(View v)
    {
    	switch(v.getId())
    	{
    		case R.id.dms_video_call_view:
	    		// Taps are ignored while floated. Otherwise, the first tap during connecting shows
	    		// the touch controls and sets mClickHide, and the next tap hides both the controls
	    		// and the card. Outside connecting, with mClickHide false, a tap does nothing.
	    		if (mShowingWindow == 1)
				{
					return;
				}
	    		if(mClickHide)
	    		{
	    			mMDSCallTouchUi.setVisibility(View.GONE);
	    			mMDSCallCard.setVisibility(View.GONE);
	    			mClickHide = false;
	    		}
	    		else if(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus())
	    		{
	    		      mMDSCallTouchUi.setVisibility(View.VISIBLE);
	    		      mClickHide = true;
	    		}
    		    break;
    		case R.id.dms_video_control_view:
    		    // A tap on the IPC control view during connecting hides that view and brings the
    		    // touch controls back.
    		    if(MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus())
    		    {
	    		    mMDSIPCControlView.setVisibility(View.GONE);
	    		    mMDSCallTouchUi.setVisibility(View.VISIBLE);
    		    }
    		    break;

    	}
    }
    private void registerPtzCmdRequest()
    {
        // The handler receives code 312 from GotaCallManager until onDestroy unregisters it. When
        // a current call's remote utype is 5, MDSSystem is asked to search that number's
        // information.
        GotaCallManager.getInstance().registerGotaCallListener(mTrafficWindowHandler, 312, null);
        MDSVideoCall call = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
        if((call != null) && (call.getRemoteutype() == 5))
        {
            Log.d(TAG, "registerPtzCmdRequest start  registerPtzCmdRequest");
            MDSSystem.getInstance().searchSingleInfo(null,5,call.getNumber());
        }
        else
        {
            Log.d(TAG, "registerPtzCmdRequest no call or not camera");
        }    
    }
    private void unregisterPtzCmdRequest()
    {
        // Uses the same handler and code as the registration, so it removes exactly that listener.
        GotaCallManager.getInstance().unregisterGotaCallListener(mTrafficWindowHandler, 312);
    }
    /**
     * Paired with unregisterMuxerNotificationReciver in onDestroy. The filter matches only
     * MUXER_NOTIFICATION.
     */
    private void registerMuxerNotificationReciver()
    {
        Log.d(TAG, "registerMuxerNotificationReciver: ");
        IntentFilter filter = new IntentFilter();
        filter.addAction(MUXER_NOTIFICATION);
        registerReceiver(muxerNotificationRecevier, filter);
    }
    private void unregisterMuxerNotificationReciver()
    {
        Log.d(TAG, "unregisterMuxerNotificationReciver: ");
        unregisterReceiver(muxerNotificationRecevier);
    }
}
