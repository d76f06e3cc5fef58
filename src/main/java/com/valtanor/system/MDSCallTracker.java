/*
 * Tracks the current calls and moves each one through a numbered status machine. Events from
 * GotaCallManager arrive in handleMessage on this Handler. For those events, the call is stored in
 * one of four static slots chosen by callAttr, its status is changed, and the same what and obj
 * are forwarded to the UI handler. Outgoing operations such as making, accepting, ending, camera
 * and recording pick a call from the slots by a fixed priority and pass its callid to
 * GotaCallManager. Every status change goes through switchToStatus, which indexes mCallStatusList
 * by status ID, so the add order in the constructor must match IDs 0 to 3.
 */
package com.valtanor.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.valtanor.common.GotaCall;
import com.valtanor.common.ZXTSCallParam;

import java.util.ArrayList;

/**
 * As a Handler built with the implicit no-argument super constructor, it processes messages on the
 * Looper of the thread that constructs it.
 */
public class MDSCallTracker extends Handler{
	private final static String TAG ="MDSCallTracker";
	
	private  Context mContext;
	/**
	 * Set by the constructor; stays null until the first instance is built, and a later
	 * construction replaces it.
	 */
	private static MDSCallTracker mcallTricker=null;
	/**
	 * Each slot holds at most one call of its kind, so saving a second call with the same callAttr
	 * overwrites the first.
	 */
	private static GotaCall mVideoPush =null;
	private static GotaCall mVideoPull =null;
	private static GotaCall mVideoPullUp =null;
	private static GotaCall mAudioCall =null;
	
	private static GotaCallManager gcManager = null;
	private Handler mUiHandler;
	/**
	 * Position is the status ID: 0 default, 1 waiting, 2 connecting, 3 disconnected, following the
	 * add order below.
	 */
	private ArrayList<MDSCallStatus> mCallStatusList = new ArrayList<MDSCallStatus>();
	private ArrayList<IMDSCallStatusListener> mCallStatusListeners = new ArrayList<IMDSCallStatusListener>();

	private ArrayList<GotaCall> mCallList = new ArrayList<GotaCall>();
	private MDSCallStatus mActiveCallStatus = null;
	private boolean mIsRecording = false;
	
	public MDSCallTracker(Context context, Handler handler) {
		mContext = context;
		mUiHandler = handler;
		mcallTricker = this;
		
		// Must keep this order, because switchToStatus uses the status ID directly as the list
		// index.
		mCallStatusList.add(new MDSCallDefaultStatus());
		mCallStatusList.add(new MDSCallWaitingStatus());
		mCallStatusList.add(new MDSCallConnectingStatus());
		mCallStatusList.add(new MDSCallDisconnectedStatus());
			
		registerIncomingRequest();
			
	}

	public static MDSCallTracker getInstance(){
		return mcallTricker;
	}
	
	/**
	 * Subscribes to six event codes. Only 200, 202 and 204 get special handling in handleMessage;
	 * the rest are just forwarded to the UI.
	 */
	private void registerIncomingRequest() {
		GotaCallManager.getInstance().registerGotaCallListener(this,
				200, null);
		GotaCallManager.getInstance().registerGotaCallListener(this,
				204, null);
		
		GotaCallManager.getInstance().registerGotaCallListener(this,
				202, null);
		GotaCallManager.getInstance().registerGotaCallListener(this,
				205, null);
		GotaCallManager.getInstance().registerGotaCallListener(this,
				308, null);
		GotaCallManager.getInstance().registerGotaCallListener(this,
				310, null);
	}
	
	/**
	 * The message is obtained from the UI handler, so it is delivered on that handler's thread.
	 */
	private void sendMsgToUI(int what, Object obj) {
		Message msg = mUiHandler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		mUiHandler.sendMessage(msg);
	}

	/**
	 * Null and already-registered listeners are ignored.
	 */
	public void addCallStatusListener(IMDSCallStatusListener listener) {
		if (!mCallStatusListeners.contains(listener) && listener != null) {
			mCallStatusListeners.add(listener);
		}
	}

	public void removeCallStatusListener(IMDSCallStatusListener listener) {
		if (mCallStatusListeners.contains(listener)) {
			mCallStatusListeners.remove(listener);
		}
	}

	/**
	 * callAttr 201, 202, 204 and 203 map to the push, pull, audio and pull-up slots; any other
	 * value is only logged.
	 */
	private void saveGotaCall(GotaCall call){
		Log.d(TAG, "saveGotaCall " + call.callAttr );
		if(call.callAttr == 201){
			mVideoPush = call;
		}else if(call.callAttr == 202) {
			mVideoPull = call;
		}else if(call.callAttr == 204) {
			mAudioCall = call;
		}else if(call.callAttr == 203) {
			mVideoPullUp = call;
		}
	}
	/**
	 * Clears the slot chosen by callAttr without checking that the slot holds this same call
	 * object.
	 */
	private void deleteGotaCall(GotaCall call){
		Log.d(TAG, "deleteGotaCall " + call.callAttr );
		if(call.callAttr == 201){
			mVideoPush = null;
		}else if(call.callAttr == 202) {
			mVideoPull = null;
		}else if(call.callAttr == 204) {
			mAudioCall = null;
		}else if(call.callAttr == 203) {
			mVideoPullUp = null;
		}
	}
	
	/**
	 * Priority is push, then pull, then pull-up; the audio slot is never returned. For example,
	 * with both push and pull set, the push call wins.
	 */
	public GotaCall getVideoCall(){
		GotaCall call =null;
		if(mVideoPush!=null){
			call =  mVideoPush;
		}else if(mVideoPull!=null) {
			call =  mVideoPull;
		}else if(mVideoPullUp!=null) {
			call =  mVideoPullUp;
		}
		return call;
	}
	
	/**
	 * Unlike getVideoCall, this includes audio and ranks it above pull-up, so with audio and
	 * pull-up both set, the audio call is returned.
	 */
	private GotaCall getActivityCall(){
		GotaCall call =null;
		if(mVideoPush!=null){
			call =  mVideoPush;
		}else if(mVideoPull!=null) {
			call =  mVideoPull;
		}else if(mAudioCall!=null) {
			call =  mAudioCall;
		}else if(mVideoPullUp != null){
			call = mVideoPullUp;
		}
		return call;
	}
	/**
	 * For codes 200, 202 and 204, msg.obj is cast to AsyncResult and its result is taken as the
	 * GotaCall.
	 */
	@Override
	public void handleMessage(Message msg) {
		AsyncResult ar;
		ar = (AsyncResult) msg.obj;	
		Log.d(TAG, "CallTracker " + "handleMessage what=" + msg.what);
		
		if (ar == null) {
			Log.d(TAG, "GOTA_CALL_INCOMING obj is null!");
		}
		
		GotaCall mGotaCall;
		switch (msg.what) {
		// A new call is stored in its slot and then moved to waiting.
		case 200:
			mGotaCall = (GotaCall) ar.result;
			mGotaCall = mGotaCall;
			saveGotaCall(mGotaCall);
			switchToWaitingStatus(mGotaCall);
		break;
		
		// Moves to connecting only if some call is already tracked; otherwise it returns early and
		// the UI is not notified. The call itself is not saved here.
		case 202:
			mGotaCall = (GotaCall) ar.result;
			mGotaCall = mGotaCall;
			if(getActivityCall()!= null){
				switchToConnectingStatus(mGotaCall);
			}else{
				return;
			}
		break;
		
		// Moves to default, which also clears the call's slot.
		case 204:
			mGotaCall = (GotaCall) ar.result;
			mGotaCall = mGotaCall;
			switchToDefaultStatus(mGotaCall);
			break;
			
		}
		// All other codes, including the registered but unhandled ones, reach the UI with the
		// original obj.
		sendMsgToUI(msg.what, msg.obj);
	}

	
	/**
	 * The slot is cleared after the transition, so the status handlers still see the call while it
	 * is tracked.
	 */
	public void switchToDefaultStatus(GotaCall call) {
		switchToStatus(call, 0);
		deleteGotaCall(call);
	}

	public void switchToWaitingStatus(GotaCall call) {
		switchToStatus(call, 1);
	}

	public void switchToConnectingStatus(GotaCall call) {
		switchToStatus(call, 2);
	}

	
	/**
	 * Two transitions in a row, so listeners are notified of both the disconnected and the default
	 * step.
	 */
	public void switchToDisconnectedStatus(GotaCall call) {
		switchToStatus(call, 3);
		switchToDefaultStatus(call);
	}

	/**
	 * Does nothing if the call is already in the target status. Otherwise it deactivates the old
	 * handler, activates the new one, then notifies listeners. Example: waiting(1) to
	 * connecting(2) calls list[1].onDeactiveCallStatus(call, 2), then
	 * list[2].onActiveCallStatus(call, 1). An ID outside 0 to 3 throws IndexOutOfBoundsException.
	 */
	private void switchToStatus(GotaCall call, int callStatus) {
		boolean sameActiveStatus;
		sameActiveStatus = (call.mStatus == callStatus);
		//check the callstatus is duplicate
		if (!sameActiveStatus) {
			int oldCallStatusID = call.mStatus;
			int newCallStatusID = callStatus;
			Log.d(TAG, "switchToStatus oldCallStatusID=" + CallStatusDefine.getCallStatusNameForID(oldCallStatusID)
			+ "  ---------->" + "newCallStatusID=" + CallStatusDefine.getCallStatusNameForID(newCallStatusID));
			//Deactive old status
			mActiveCallStatus = mCallStatusList.get(oldCallStatusID);
			if (mActiveCallStatus != null) {
				mActiveCallStatus.onDeactiveCallStatus(call, newCallStatusID);
			}
			CallStatusChangeInfo callstatuschangeInfo = createCallStatusChangeInfo(call, oldCallStatusID, newCallStatusID);
			new AsyncResult(null, callstatuschangeInfo, null);
			//Active new status
			mActiveCallStatus = mCallStatusList.get(newCallStatusID);
			if (mActiveCallStatus != null) {
				mActiveCallStatus.onActiveCallStatus(call, oldCallStatusID);
			}
			//notify listeners of the current status
			for (IMDSCallStatusListener listener : mCallStatusListeners) {
				// Listeners receive call.mStatus as it reads after onActiveCallStatus has run.
				listener.onActivedCallState(call, call.mStatus);
			}
		} else {
			// status no change
			Log.d(TAG, "Status no changed!>>active and target status are:" + CallStatusDefine.getCallStatusNameForID(call.mStatus));
		}
	}

	/**
	 * Protected so a subclass can supply its own change info.
	 */
	protected CallStatusChangeInfo createCallStatusChangeInfo(GotaCall call,
			int oldID, int newID) {
		CallStatusChangeInfo callstatuschangeInfo = new CallStatusChangeInfo(call, oldID, newID);
		return callstatuschangeInfo;
	}
	
	/**
	 * If the manager returns null, nothing is stored and null is returned. Otherwise the call is
	 * saved, then goes straight to connecting in multi-call mode or to waiting in single-call
	 * mode.
	 */
	public GotaCall makeCall(ZXTSCallParam callparam) {
		
		Log.d(TAG, " makeCall");
		GotaCall curGotaCall = getGotaCallManager().NewCall(callparam);
	    if (curGotaCall != null){
	    	saveGotaCall(curGotaCall);
	    	if (MDSSystem.getInstance().getIsMultiCall()) {
				switchToConnectingStatus(curGotaCall);
				}
			else {
					switchToWaitingStatus(curGotaCall);
				}
	    }
	    Log.d(TAG, "curGotaCall" + curGotaCall);
	    return curGotaCall;
	}
	
	public void sendLateJoinMessage(ZXTSCallParam callparam){
		getGotaCallManager().sendLateJoinMessage(callparam);
	}

	/**
	 * Returns 0 without contacting the manager when no call is tracked; otherwise returns the
	 * manager's result and moves the call to connecting.
	 */
	public  int acceptCall() {		
		int ret = 0;
		GotaCall call = getActivityCall();
		if(call == null){
			return ret;
		}
		long callid = call.callid;
		ret = getGotaCallManager().AcceptCall(callid);
		switchToConnectingStatus(call);
		return ret;
	}
	
	/**
	 * Only forwards the accept; unlike the no-argument version it changes neither status nor
	 * slots.
	 */
	public int acceptCall(GotaCall call){
		return getGotaCallManager().AcceptCall(call.callid);
	}
	
	/**
	 * The status is moved to disconnected before TerminateCall is sent for the call picked by
	 * getActivityCall.
	 */
	public void rejectCall() {
		GotaCall call = getActivityCall();
		if(call != null) {
			long callid = call.callid;
			switchToDisconnectedStatus(call);
			getGotaCallManager().TerminateCall(callid);
			switchToDefaultStatus(call);
		}
	}
	
	/**
	 * A null call is ignored, so the endXxx wrappers are no-ops when their slot is empty.
	 */
	public  void endCall(GotaCall call) {
		if(call != null) {
			Log.d(TAG, "end call callattr="+ call.callAttr + " callid="+call.callid);
			long callid = call.callid;
			switchToDisconnectedStatus(call);
			getGotaCallManager().TerminateCall(callid);
			switchToDefaultStatus(call);
			deleteGotaCall(call);
		}
	}

	public  void endVideoPush() {
		endCall(mVideoPush);
	}
	
	public void  endVideoPull(){
		endCall(mVideoPull);
	}
	
	public void  endVideoPullUp(){
		endCall(mVideoPullUp);
	}
	
	public  void endAudioCall() {
		endCall(mAudioCall);
	}
	
	/**
	 * Returns 0 when there is no video call; audio-only calls are not considered.
	 */
	public int switchCamera() {
		int ret=0;
		 GotaCall curGotaCall = getVideoCall();
		if(curGotaCall == null){
			return ret;
		}
		long callid = curGotaCall.callid;
		ret = getGotaCallManager().SwitchCamera(callid);
		return ret;
	}
	
	public void switchToSpecificCameraId(int cameraID){
		GotaCall curGotaCall = getVideoCall();
		if(curGotaCall != null){
			long callid = curGotaCall.callid;
			getGotaCallManager().switchToSpecificCameraId(callid,cameraID);
		}
	}
	
	public void takePicture(String path){
		 GotaCall curGotaCall = getVideoCall();
		if(curGotaCall != null){
			long callid = curGotaCall.callid;
			getGotaCallManager().TakePicture(callid,path);
		}	
	}
	
	/**
	 * Prefers the video call and falls back to audio; with neither, it returns without touching
	 * mIsRecording.
	 */
	public void startRecord(String path) {
		GotaCall curGotaCall = getVideoCall();
		if(curGotaCall == null ){
			curGotaCall = getAudioCall();
			if(curGotaCall == null) {
				return;
			}
		}
		mIsRecording = true;
		long callid = curGotaCall.callid;
		getGotaCallManager().RecordStart(callid,path);
	}
	
	public void stopRecord() {
		GotaCall curGotaCall = getVideoCall();
		if(curGotaCall == null ){
			curGotaCall = getAudioCall();
			if(curGotaCall == null) {
				return;
			}
		}
		mIsRecording = false;
		long callid = curGotaCall.callid;
		getGotaCallManager().RecordStop(callid);
	}
	public void muteMic( boolean isMute) {
		getGotaCallManager().muteMic(isMute);		
	}
	
	public void SetSurfaceView(SurfaceView CameraView,SurfaceView videoView){
		getGotaCallManager().SetSurfaceView(CameraView, videoView);
	}
	
	public void OpenInternalMic(){
		GotaCall call = getVideoCall();
		if(call != null){
			getGotaCallManager().openInternalMic(call.callid);
		}	
	}
	
	public void closeInternalMic(){
		GotaCall call = getVideoCall();
		if(call != null){
			getGotaCallManager().closeInternalMic(call.callid);
		}		
	}
	
	public void setResamplerRate(int sampleRate){
		GotaCall call = getVideoCall();
		if(call != null){
			getGotaCallManager().setResamplerRate(call.callid,sampleRate);
		}
	
	}
	/**
	 * Caches the first non-null manager in a static field. If none is available, it prints a stack
	 * trace and returns null instead of throwing.
	 */
	private GotaCallManager getGotaCallManager(){
		
		if (gcManager == null) {
			gcManager = GotaCallManager.getInstance();
		}
	    if ((gcManager == null)) {
	      try
	      {
	        throw new Exception("GotaCallManager.getInstance() return null!!");
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	    }
	    return gcManager;
	}
	  /**
	   * Returns 204 when an audio call is held, otherwise 206.
	   */
	  public int getAudioCallType(){
		  return  (mAudioCall != null )? 204 : 206;	  
	  }
	  /**
	   * Uses the same priority as getVideoCall, with 205 when no video slot is set.
	   */
	  public int getVideoCallType(){
		  if(mVideoPush != null){
			  return 201;
		  }else if(mVideoPull != null){
			  return 202;
		  }else if(mVideoPullUp != null){
			  return 203;
		  }else{
			  return 205;
		  }
	  }

	  public GotaCall getAudioCall(){
		  return  (mAudioCall != null )? mAudioCall : null;	  
	  }
	  /**
	   * True only when an audio call and at least one video call are held at once.
	   */
	  public boolean isMultiCall() {
		  return (getAudioCall()!=null && getVideoCall()!=null);
	  }

	  public boolean isInAnyCall() {
		  return (getAudioCall()!=null || getVideoCall()!=null);
	 }

	/**
	 * Goes to GotaCallManager.getInstance() directly rather than through the cached getter.
	 */
	public void requestQueryRecords(int type, int pageIndex, int numperpage) {
		GotaCallManager.getInstance().requestQueryRecords(type,pageIndex,numperpage);
	}

}
