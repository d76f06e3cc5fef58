/*
 * Tracks the one active video-call state (waiting, connecting or disconnect) and the list of
 * calls, and tells registered listeners about each state change. The switch methods look up the
 * matching prebuilt state object by class name and post it to a main-looper Handler. That Handler
 * deactivates the old state, activates the new one on the current MDSVideoCall and notifies
 * listeners, so these transitions run on the main thread after the caller returns. A message-list
 * entry is inserted when waiting begins; connecting marks that entry's id as connected, and
 * disconnect updates the entry with the duration and connected flag, then resets the id to -1.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.GotaCall;
import com.valtanor.sms.MessageHelp;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.system.ZimeCommonStatistics;
import com.valtanor.ui.MDSApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zime.media.MediaMuxerRunnable;

public class MDSVideoCallStatusManager {
    private static String TAG = "MDSVideoCallStatusManager";

    /**
     * Singleton, created on the first getInstance call.
     */
    private static MDSVideoCallStatusManager s_Me = null;

    /**
     * Null before the first switch and after the null target posted by endVideoCallandExit;
     * switchVideoCallStatusToInit sets an Init object that is not in mStatusArrayList.
     */
    private MDSVideoCallStatus mCurrentVideoCallStatus = null;
    /**
     * One reusable state object per class; switchVideoCallStatusTo(String) picks from here by
     * class name, so a name not listed here posts nothing.
     */
    private ArrayList<MDSVideoCallStatus> mStatusArrayList = new ArrayList<MDSVideoCallStatus>();

    private ArrayList<IMDSVideoCallStatusListener> mStatusListeners = new ArrayList<MDSVideoCallStatusManager.IMDSVideoCallStatusListener>();

    private MDSVideoCallTimer.ITimeTickerListener mTickerListener = null;
    private MDSVideoCall mMDSVideoCall;
    /**
     * Filled by addCall; removeCall takes the next current call from its head, and the
     * disconnect-cancel message clears it.
     */
    private List<MDSVideoCall> mCallList = new ArrayList<MDSVideoCall>();
    
    /**
     * Id returned by MessageHelp.insertMessage for the current call's entry; -1 means there is no
     * entry to update.
     */
    private int mCallVideoMessageId = -1;
    
    /**
     * Keys are message ids; a key is present (true) once that call reached connecting, and
     * disconnect reads its presence as "was connected".
     */
    private HashMap<Integer, Boolean> mCallStatus = new HashMap<Integer, Boolean>();
    
    /**
     * Called from the main-thread handler: onActivedCallState after the new state's onActive,
     * onDeactivedCallState with hasActiveNextState false when the next state is null.
     */
    public interface IMDSVideoCallStatusListener {
        void onActivedCallState(MDSVideoCallStatus actived);

        void onDeactivedCallState(MDSVideoCallStatus deactived,
                boolean hasActiveNextState);
    }

    private MDSVideoCallStatusManager() {
        mStatusArrayList.add(new MDSVideoCallStatusWaiting());
        mStatusArrayList.add(new MDSVideoCallStatusConnecting());
        mStatusArrayList.add(new MDSVideoCallStatusDisConnect());
    }

    public static MDSVideoCallStatusManager getInstance() {
        if (s_Me == null) {
            s_Me = new MDSVideoCallStatusManager();
        }
        return s_Me;
    }

    /**
     * Adds the listener once and at once replays the current state to it, except Init; when no
     * state is active, every listener instead gets a pseudo disconnect deactivation.
     */
    public void addStatusListener(IMDSVideoCallStatusListener l) {
        log("addStatusListener");
        if (!mStatusListeners.contains(l) && l != null) {
            mStatusListeners.add(l);
        }
        log("addStatusListener mCurrentVideoCallStatus " + mCurrentVideoCallStatus);
        if (mCurrentVideoCallStatus != null){
            if(!(mCurrentVideoCallStatus instanceof MDSVideoCallStatusInit)) {
                l.onActivedCallState(mCurrentVideoCallStatus);
            }
        }
        else {
            releaseTrafficActivityWithoutStatueChange();
        }
    }

    public void removeStatusListener(IMDSVideoCallStatusListener l) {
        if (mStatusListeners.contains(l)) {
            mStatusListeners.remove(l);
        }
    }

    /**
     * Creating the timer here, on first use, also starts its ticking.
     */
    public void setTimeTickerListener(MDSVideoCallTimer.ITimeTickerListener tl) {
        mTickerListener = tl;
        MDSVideoCallTimer.getMdsVideoCallTimer().setTickerListener(mTickerListener);
}

    /**
     * Only shows a message when video traffic is not allowed; otherwise replaces the current call
     * with a wrapper of call, and a null call leaves it null with no switch.
     */
    public void NewMDSVideoCallAndSwitchWaiting(GotaCall call) {
        if(!MDSApplication.getInstance().getCanVideoTraffic()){
            MDSVideoCallUtils.showMessage(R.string.mds_not_user_in_video_call);
            return;
        }
        if (mMDSVideoCall !=null){
            mMDSVideoCall = null;
        }
        if (call != null){
            log("there is a new call arrived");
            mMDSVideoCall = new MDSVideoCall(call);
        }
        if(mMDSVideoCall != null){
            log("mMDSVideoCall != null");
            switchVideoCallStatusToWaiting();
        }
    }
    
    /**
     * Same replacement as above, but the call is handed to MDSVideoCallUtils.AcceptVideoCall
     * instead of switching state here; the result is ignored.
     */
    public void NewMDSVideoCallAndSwitchConnecting(GotaCall call) {
        if(!MDSApplication.getInstance().getCanVideoTraffic()){
            MDSVideoCallUtils.showMessage(R.string.mds_not_user_in_video_call);
            return;
        }
        if (mMDSVideoCall !=null){
            mMDSVideoCall = null;
        }
        if (call != null){
            log("there is a new call arrived");
            mMDSVideoCall = new MDSVideoCall(call);
        }
        if(mMDSVideoCall != null){
            if (MDSVideoCallUtils.AcceptVideoCall(mMDSVideoCall)){
            }
        }
    }
    
    /**
     * Posts a null target state (deactivation with hasNextStatus false), then the cancel notify
     * that stops the timer and clears calls; the handler runs them in that order, so deactivation
     * still sees mMDSVideoCall.
     */
    public void endVideoCallandExit(){
    	log("endVideoCallandExit");
    	
    	Message msg = mHandler.obtainMessage(STATUSMANAGER_SET_TARGET_STATUS);
        msg.obj = null;
        mHandler.sendMessage(msg);
        mHandler.sendMessage(mHandler.obtainMessage(STATUSMANAGER_DISCONNECT_CANCEL_NOTIFY));
    }

    
    /**
     * Init and null count as none of these three states.
     */
    public boolean isWaitingActiveStatus(){
    	   
    	return mCurrentVideoCallStatus instanceof MDSVideoCallStatusWaiting ;
    }
    
    public boolean isConnectingActiveStatus(){
    	   
    	return mCurrentVideoCallStatus instanceof MDSVideoCallStatusConnecting ;
    }
    
    public boolean isDisConnectActiveStatus(){
    	   
    	return mCurrentVideoCallStatus instanceof MDSVideoCallStatusDisConnect ;
    }
    
    /**
     * Switches first, then inserts the message, so mCallVideoMessageId still holds -1, set at the
     * previous call's end, when the switch is queued.
     */
    public void switchVideoCallStatusToWaiting(){
        log("switchVideoCallStatusToWaiting");
        Log.d(TAG, "this message is " + mCallVideoMessageId );
            switchVideoCallStatusTo(MDSVideoCallStatusWaiting.class.getName());
        insertMessage(mMDSVideoCall);
    }
    
    /**
     * Expects a non-null call. Example: video 3, audio 0 gives msg_type 1 and bodyType 7; video 1
     * gives msg_type 4 and bodyType 7; video 0, audio 0 gives msg_type 1 and bodyType 9. A
     * remoteutype of 2 makes it group chat.
     */
    public void insertMessage(MDSVideoCall mds_video_call) {
        //Save the video call to local database
        Log.d(TAG,"switch to video waiting state so we need insert to message list");
        Log.d(TAG , "mds Video call " + mds_video_call.toString());
        Log.d(TAG, "mds audio type " + mds_video_call.getAudioCallType());
        Log.d(TAG, "mds video type " + mds_video_call.getVideoCallType());
        String address = mds_video_call.getNumber();
        Map.Entry entry;
        if("000".equals(address)){
            //this number is dispatcher
            Log.d(TAG, "--000 is dispatcher ,do not insert message");
            return;
        }
        String body = null;
        int msg_type = 1;
        String subject = null;
        String chat_type = null;
        
        int video = mds_video_call.getVideoCallType();
        int audioCallType = mds_video_call.getAudioCallType();
        int remoteutype = mds_video_call.getRemoteutype();
        // msg_type becomes 4 only for video type 1 or 2 or audio type 1; incoming video 3 or 4
        // with audio type other than 1 stays 1.
        if (video != 2 && video != 1 && audioCallType != 1) {
            //this is audio type
            msg_type = 1;
        }else{
            msg_type = 4;
        }
        int bodyType;
        // The label is chosen by video type alone: 2 or 4 pull, 1 or 3 push, anything else audio.
        if (video == 2 || video == 4) {
            bodyType = 6;
            body = "["
                    + MDSApplication
                            .getInstance()
                            .getResources()
                            .getString(R.string.body_type_video_call_pull)
                    + "]";
        } else if (video == 3 || video == 1) {
            // video call push
            bodyType = 7;
            body = "["
                    + MDSApplication
                            .getInstance()
                            .getResources()
                            .getString(R.string.body_type_video_call_push)
                    + "]";
        }else {
            bodyType = 9;
            body = "["
                    +MDSApplication.getInstance().getResources().getString(R.string.body_type_audio_call)
                    +"]";
        }        

        chat_type = "chat";
        if (remoteutype == 2) {
            chat_type = "groupchat";
        }
        HashMap<Integer, Integer> result = MessageHelp.insertMessage(address, body, bodyType, msg_type, subject,
                chat_type , remoteutype);
        // Only the first entry's value is kept as the message id, so the map must hold at least
        // one entry.
        entry = (Map.Entry) result.entrySet().iterator().next();
        mCallVideoMessageId = (Integer) entry.getValue();
    }

    
    
    /**
     * Sets Init directly, with no handler post, no deactivation and no listener calls.
     */
    public void switchVideoCallStatusToInit(){
    	mCurrentVideoCallStatus = new MDSVideoCallStatusInit();
    }
    
    /**
     * The entry is marked connected before the switch is queued, so a later disconnect reports it
     * connected; with no entry inserted, key -1 is marked. Statistics start unless isGH650Devices
     * reports true.
     */
    public void switchVideoCallStatusToConnecting(){
        log("switchVideoCallStatusToConnecting");
        mCallStatus.put(mCallVideoMessageId, true);
        Log.d(TAG,"switch video call status connecting");
        switchVideoCallStatusTo(MDSVideoCallStatusConnecting.class.getName());

        if (!MDSApplication.instance.isGH650Devices()) {
            //call connected, start statistics
            ZimeCommonStatistics.startStatistics();
        }		
		
    }

	/**
	 * Matches by GotaCall reference and removes only the first match. If calls remain, the current
	 * call becomes a new wrapper of the head's GotaCall, otherwise null; no match changes nothing.
	 */
	public void removeCall(GotaCall gotaCall){
    	
		for(int i=0;i<mCallList.size();i++){
			log("before remove, call size we tmpCall.mGotaCall" + mCallList.get(i).mGotaCall);
		}
		
		for (int i = 0; i < mCallList.size();i++){
    		MDSVideoCall tmpCall;
    		tmpCall = mCallList.get(i);
    		if(tmpCall.mGotaCall == gotaCall){
    			log("i am sorry buddy,we mGotaCall");
            	mCallList.remove(tmpCall);
            	if (mCallList.size() > 0){
            		mMDSVideoCall = new MDSVideoCall(mCallList.get(0).mGotaCall);
            	}
            	else{
            		mMDSVideoCall = null;
            		
            	}
            	break;
            }
    	}

		for(int i=0;i<mCallList.size();i++){
			log("after remove, call size we tmpCall.mGotaCall" + mCallList.get(i).mGotaCall);
		}
		log(" removeCall, call size " + mCallList.size());
    }
    
    /**
     * Duplicates are not checked, so adding the same GotaCall twice gives two entries.
     */
    public void addCall(GotaCall gotaCall){
    	MDSVideoCall vCall = new MDSVideoCall(gotaCall);
        mCallList.add(vCall);
        for(int i=0;i<mCallList.size();i++){
        	log("addCall call size " + mCallList.size() + " " + mCallList.get(i).mGotaCall);
        }
    }
    
    /**
     * Order: update the entry (only with a call and an id), reset the id, terminate all calls,
     * queue disconnect, stop statistics, queue the end-and-exit posts, then stop a running
     * recording. Both posts share the handler, so disconnect activates before the null target
     * deactivates it.
     */
    public synchronized void switchVideoCallStatusToDisConnect(){
        
        boolean isConnected = false;
        if (mCallStatus.get(mCallVideoMessageId) != null){
            isConnected = true;
        }
        if (mMDSVideoCall != null && mCallVideoMessageId != -1){
            long duration = MDSUiVideoCallCard.getVideoCallTime();
            Log.d (TAG,"switch to disconnect + duration" + duration + "have connect " + isConnected);
            MessageHelp.updateVideoCallMessage(isConnected, duration, mCallVideoMessageId);
        }
        mCallVideoMessageId = -1;
        GotaCallManager.getInstance().TerminateAllCall();
    	switchVideoCallStatusTo(MDSVideoCallStatusDisConnect.class.getName());
	        //call disconnected stop Statistics
	        ZimeCommonStatistics.stopStatistics();
        endVideoCallandExit();
        if (MediaMuxerRunnable.getInstance().isMuxStart()) {
	        MediaMuxerRunnable.getInstance().stopRecord();
	        MDSVideoCallUtils.showMessage(R.string.record_notify_save);
        }
    }
    

    /**
     * Drops the switch when the active state already has this name, unless a call is in progress;
     * for example active Waiting to Waiting is dropped with no call but re-posted and reactivated
     * during one.
     */
    private void switchVideoCallStatusTo(String statusClassName) {
        log("switchVideoCallStatusTo statusClassName =" + statusClassName);
        boolean condition = getActiveStatus() != null;
        if(condition){
            condition &= getActiveStatus().isEquals(statusClassName);
        }
        if (!condition || MDSSystem.getInstance().getIsInAnyCall()) {

            Iterator<MDSVideoCallStatus> it = mStatusArrayList.iterator();
            MDSVideoCallStatus targetStatus;
            while (it.hasNext()) {
                targetStatus = it.next();
                if (targetStatus.getClass().getName()
                        .equals(statusClassName)) {
                    Message msg = mHandler.obtainMessage(STATUSMANAGER_SET_TARGET_STATUS);
                    msg.obj = targetStatus;
                    mHandler.sendMessage(msg);
                    break;//end the loop
                }
            }
        } else {
            log("Status no changed!>>active and target status are:"
                    + statusClassName);
        }
    }

    /**
     * After onDeactive and listener calls, the call is detached from the state; state objects are
     * reused, so this clears what the last activation left.
     */
    private void deactiveCurrentStatus(boolean hasNextStatus) {
        log("deactiveCurrentStatus " + hasNextStatus);
        if (mCurrentVideoCallStatus != null) {
        	log("mCurrentVideoCallStatus != null deactiveCurrentStatus");
            mCurrentVideoCallStatus.onDeactive(mMDSVideoCall);
            Iterator<IMDSVideoCallStatusListener> it = mStatusListeners.iterator();
            while (it.hasNext()) {
                it.next().onDeactivedCallState(mCurrentVideoCallStatus,
                        hasNextStatus);
            }
            mCurrentVideoCallStatus.mMDSVideoCall = null;
        }
        else {
            log("current null status couldn't be deactived!");
        }
    }

    /**
     * Sends a throwaway disconnect state to listeners without touching mCurrentVideoCallStatus or
     * calling onDeactive.
     */
    private void releaseTrafficActivityWithoutStatueChange() {
        MDSVideoCallStatus pseudoDeactiveStatus = new MDSVideoCallStatusDisConnect();
        Iterator<IMDSVideoCallStatusListener> it = mStatusListeners.iterator();
        while (it.hasNext()) {
            it.next().onDeactivedCallState(pseudoDeactiveStatus,
                    false);
        }
    }

    /**
     * Deactivation must come before the assignment so listeners get the outgoing state; a null
     * target leaves no active state and notifies no activation.
     */
    private void switchVideoCallStatusTo(final MDSVideoCallStatus callStatus) {
        if (callStatus != null) {
            log("target callstatus=" + callStatus.getClass().getName());
        }
        else {
            log("target call status is null");
        }
        deactiveCurrentStatus(callStatus != null);
        mCurrentVideoCallStatus = callStatus;
        if (mCurrentVideoCallStatus != null) {
        	log("mMDSVideoCall" + mMDSVideoCall);
            mCurrentVideoCallStatus.onActive(mMDSVideoCall);
            log("mStatusListeners mStatusListeners size =" + mStatusListeners.size());
            Iterator<IMDSVideoCallStatusListener> it = mStatusListeners.iterator();
            while (it.hasNext()) {
                IMDSVideoCallStatusListener listener = it.next();
            	log("mStatusListeners listener =" + listener);
                listener.onActivedCallState(mCurrentVideoCallStatus);
            }
        }
    }

    public MDSVideoCallStatus getActiveStatus() {
    	Log.d(TAG,"getActiveStatus==" + mCurrentVideoCallStatus);
        return mCurrentVideoCallStatus;
    }
    
    public MDSVideoCall GetCurrentMDSVideoCall(){
    	
    	return mMDSVideoCall;
    }
    
    /**
     * Returns the first listed call whose video type is not 0, or null.
     */
    public MDSVideoCall getFirstVideoCall() {
    	MDSVideoCall call;
		for (int i = 0; i < mCallList.size(); i++) {
			if (mCallList.get(i).getVideoCallType() != 0) {
				call = mCallList.get(i);
				return call;
			}
		}
		return null;
    }
    
    /**
     * True for two or more listed calls.
     */
    public boolean isMultiCall(){
    	return mCallList.size() >= 2 ? true : false;
    }
    
    private void log(String msg) {
        Log.d(getClass().getName(), msg);
    }
    
    private final static int STATUSMANAGER_SET_TARGET_STATUS = 1;
	private final static int STATUSMANAGER_DISCONNECT_CANCEL_NOTIFY = 2;		

    /**
     * Bound to the main looper, so posted state changes and list clearing run on the UI thread in
     * post order; the two what values differ, so one message runs one branch.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STATUSMANAGER_SET_TARGET_STATUS){
            	switchVideoCallStatusTo((MDSVideoCallStatus) msg.obj);
			}			
            if (msg.what == STATUSMANAGER_DISCONNECT_CANCEL_NOTIFY) {
                if(mMDSVideoCall != null){
                    mMDSVideoCall.cancelCallTimer();
                }		
                mCallList.clear();
                mMDSVideoCall = null;
            }
		}
    };
    
}
