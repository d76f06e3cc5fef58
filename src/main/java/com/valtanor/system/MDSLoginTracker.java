/*
 * Runs a small login state machine driven by registration results that GotaCallManager delivers as
 * Handler messages. The constructor builds the list of state objects, subscribes to the result
 * codes and enters the init state. handleMessage maps a success to the registered state and a
 * failure to the unregistered state, then forwards every message to the UI handler. Each switch
 * deactivates and activates state objects and notifies the status listeners. The tracker also
 * starts and stops MDSLoginServer, and refuses to start it after a kick-off until the next result
 * message clears the block.
 */
package com.valtanor.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class MDSLoginTracker extends Handler{
	private static String TAG = "MDSLoginTracker";
	private Context mContext = null;
	/**
	 * Static: holds the most recently constructed tracker, so getInstance returns null before any
	 * tracker is built.
	 */
	private static MDSLoginTracker mLoginTracker = null;
	/**
	 * Current and previous status ids are static, start at 0 and are shared by every instance.
	 */
	private static int mCurrentLoginStatus = 0;
	private static int mLastLoginStatus = 0;
	private Handler mUiHandler = null;
	private ArrayList<MDSLoginStatus> mLoginStatusList = new ArrayList<MDSLoginStatus>();
	private ArrayList<IMDSLoginStatusChangeListener> mStatusListeners = new ArrayList<IMDSLoginStatusChangeListener>();
	
	/**
	 * Set after the first successful registration, so contacts are updated only once per tracker.
	 */
	private boolean mFirstRegOK = false;
	/**
	 * True after a kick-off failure; while it is set, startLogService does nothing.
	 */
	private boolean mAccountForbidden = false;
	private static final String PTX_KICK_OFF = "ptxkickoff";
			
	public MDSLoginTracker(Context context,Handler uiHandler)
	{
		mContext = context;
		mUiHandler = uiHandler;
		mLoginTracker = this;
		mLoginStatusList.add(new MDSLoginInitStatus(this));
		mLoginStatusList.add(new MDSLoginUnregisteredStatus(this));
		mLoginStatusList.add(new MDSLoginRegisteredStatus(this));
		
		// Result listeners are registered before the init switch; switchToStatus needs the state
		// list filled just above.
		registerLoginResult();
		switchToInitStatus();
	}
	
	public void destroy()
	{
		unregisterLoginResult();
		stopLogService();
	}
	// 101: register failed, 100: register ok, 305: server kick off
	private void registerLoginResult() {
		GotaCallManager.getInstance().registerGotaCallListener(this, 101, null);
		GotaCallManager.getInstance().registerGotaCallListener(this, 100, null);
		GotaCallManager.getInstance().registerGotaCallListener(this, 305, null);
	}
	private void unregisterLoginResult() {
		GotaCallManager.getInstance().unregisterGotaCallListener(this, 101);
		GotaCallManager.getInstance().unregisterGotaCallListener(this, 100);
		GotaCallManager.getInstance().unregisterGotaCallListener(this, 305);
	}
	private void sendMsgToUI(int what,Object obj) {
		Message msg = mUiHandler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		mUiHandler.sendMessage(msg);
	}
	public static MDSLoginTracker getInstance() 
	{
		return mLoginTracker;
	}
	public void onGotaCallServiceComplete()
	{
		startLogService();
	}
	public int getLastLoginStatus() 
	{
		return mLastLoginStatus;
	}
	public int getCurrentLoginStatus() 
	{
		return mCurrentLoginStatus;
	}
	
	/**
	 * Runs on every success or failure message: if a kick-off had blocked the service, the flag is
	 * cleared first and then the service is started again.
	 */
	private void reStartLoginService() {
		if(mAccountForbidden ) {
			Log.d(TAG, "--we start log service--");
			mAccountForbidden = false;
			startLogService();
		}
		mAccountForbidden = false;
		
	}
	
	@SuppressLint("LongLogTag")
	@Override
	public void handleMessage(Message msg) 
	{
		AsyncResult ar = (AsyncResult) msg.obj;
		Log.d(TAG,
				"--handleMessage--msg.what:" + msg.what + "--mgs.obj:"+ msg.obj);
		
		// This runs before the switch, so on a repeated kick-off failure the flag is cleared here
		// and set again below.
		if((msg.what == 100) || (msg.what == 101)) {
			Log.d(TAG, "--receive register state--");
			reStartLoginService();
		}
		
		switch (msg.what) 
		{
			case 100: 
			{
				// A success message with a null obj is only forwarded to the UI; the status does
				// not change.
				if (ar != null) 
				{
					Log.d("MDSEventHandlerRegisterOk", "MDSEventHandlerRegisterOk =="+ msg.what);
					if (!mFirstRegOK) 
					{
						Log.d(TAG,
								"---y11111-RegiterOK-1111--- update contactList when register OK");
						MDSSystem.getInstance().updateContacts();
						mFirstRegOK = true;
					} 
					switchToRegisteredStatus();	
				}
				break;
			}
			case 101: 
			{
				
				// The switch runs before the kick-off check; the unregistered state's onActive
				// asks for the service to start, and the kick-off path below then stops it.
				swtichToUnregisteredStatus();
				AsyncResult ARresult = (AsyncResult) msg.obj;
				String register_failed_reason = "";
				if (ARresult != null) 
				{
					// The failure reason is read as a String from AsyncResult.result; a null
					// message object leaves it empty, which never equals the kick-off marker.
					register_failed_reason = (String) ARresult.result;
				} 
				
				if(PTX_KICK_OFF.equals(register_failed_reason)) 
				{
					Log.d(TAG, "--we have been kick off,dont registe again!!!");
					mAccountForbidden = true;
					stopLogService();
				}
				
				break;
			}
			
		}
		// Every message reaches the UI handler with its original what and obj, including the third
		// registered code, which has no case here.
		sendMsgToUI(msg.what, msg.obj);
	}
	
	public void switchToInitStatus() {
		switchToStatus(0);
	}
	
	public void swtichToUnregisteredStatus() {
		switchToStatus(1);
	}
	
	public void switchToRegisteredStatus() {
		switchToStatus(2);
	}
	
	public void addStatusChangeListener(IMDSLoginStatusChangeListener listener) {
		Log.d(TAG, "addStatusListener");
		// Null and duplicate listeners are ignored, so each listener is notified once per switch.
		if(!mStatusListeners.contains(listener) && (listener != null)) {
			mStatusListeners.add(listener);
		}
	}
	public void removeStatusChangeListener(IMDSLoginStatusChangeListener listener) {
		if(mStatusListeners.contains(listener)) {
			mStatusListeners.remove(listener);
		}
	}
	private void log(String str) {
		Log.d(TAG, str);
	}
	
	public void startLogService() {
		if(mContext != null && !mAccountForbidden) {
			mContext.startService(new Intent(mContext, MDSLoginServer.class));
		}
	}
	
	public void stopLogService() {
		if(mContext != null) {
			mContext.stopService(new Intent(mContext, MDSLoginServer.class));
		}

	}
	
	
	/**
	 * Searches from the end and returns the first state with a matching id, or null when none
	 * matches.
	 */
	private MDSLoginStatus LoginStatusListGetById(long statusId) {
		for(int i = mLoginStatusList.size()-1;i >= 0;i--) {
			MDSLoginStatus loginStatus = mLoginStatusList.get(i);
			if(loginStatus.getStatusID() == statusId) {
				return loginStatus;
			}
		}
		return null;
	}
	
	/**
	 * Example: with current 1 and last 0, switching to 2 deactivates the state found for the old
	 * last id (0), sets last to 1 and current to 2, activates state 2 and calls each listener with
	 * (2, 1).
	 */
	private void switchToStatus(int statusId) {
		log(" switchToStatus from:" + LoginStatusID.getLoginStatusNameForID(mCurrentLoginStatus) + " ,to:" + LoginStatusID.getLoginStatusNameForID(statusId));
		//get the last status and deactive the status, then current status active the status
		MDSLoginStatus lastStaus = LoginStatusListGetById(mLastLoginStatus);	
		lastStaus.onDeactive();
		mLastLoginStatus = mCurrentLoginStatus;
		mCurrentLoginStatus = statusId;
	
		lastStaus = LoginStatusListGetById(mCurrentLoginStatus);
		lastStaus.onActive();
		
		log("mStatusListeners mStatusListeners size =" + mStatusListeners.size());
		// Listeners are called in registration order after both ids are updated, so
		// getCurrentLoginStatus already returns the new id inside the callback.
		for(IMDSLoginStatusChangeListener listener : mStatusListeners) 
		{
			listener.onLoginStateChange(mCurrentLoginStatus, mLastLoginStatus);
		}
	}
}
