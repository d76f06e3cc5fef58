/*
 * Exposes a Binder interface through which other processes start video push or pull calls, end the
 * current video call, switch voice and video traffic on or off, and query the active call. Each
 * public binder method goes through sendRequest, which posts a MainThreadRequest to
 * MainThreadHandler and blocks the calling thread until the handler stores a result, sets endflag
 * and notifies. The handler runs on the looper of the thread that constructed this object, so all
 * call control and status lookups run there one at a time. Number prefixes and suffixes ("#",
 * "##") are parsed into contact types before placeVideoPushAndPull places the call.
 */
package com.valtanor.mdsvideotraffic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.common.PubFunction.ContactType;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.tools.PubFunctions;
import com.valtanor.ui.traffic.MDSVideoCall;
import com.valtanor.ui.traffic.MDSVideoCallStatus;
import com.valtanor.ui.traffic.MDSVideoCallStatusManager;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class MdsVideoTraffic extends IMdsVideoTraffic.Stub {

	/**
	 * Command codes carried in Message.what; each selects one case in MainThreadHandler and
	 * decides the type of request.result that callers cast.
	 */
	private static final int EVENT_VIDEO_PULL = 1;
	private static final int EVENT_VIDEO_PUSH = 2;
	private static final int EVENT_END_VIDEO = 3;
	private static final int EVENT_SET_VIDEO_FLAG = 4;
	private static final int EVENT_GET_CURRENT_NUMBER = 5;
	private static final int EVENT_GET_IS_IN_VODIE_TRAFFIC = 6;
	private static final int EVENT_SET_VOICE_FLAG = 7;
	
    private static final String TAG = "MdsVideoTraffic";
    public MdsVideoTraffic(){
        Log.d(TAG, "MdsVideoTraffic ");
        // Handler() binds to the current thread's looper, so the thread that builds this object is
        // the one that later runs every request.
        mMainThreadHandler = new MainThreadHandler();
    }
	
    private Object sendRequest(
            int command,
            Object argument
    ){
        // Blocking the handler's own thread would stop it from ever handling the message this call
        // then waits for.
        if(Looper.myLooper()== mMainThreadHandler.getLooper()){
            throw new RuntimeException(
                    "This method will deadlock if called from the main thread.");
        }
        MainThreadRequest request = new MainThreadRequest(argument);
        Message msg = mMainThreadHandler.obtainMessage(command, request);
        msg.sendToTarget();
        // Wait for the request to complete
        synchronized (request) {
            Log.d(TAG, "request1=" + request);
            // The loop re-checks endflag after every wakeup and leaves only once the handler has
            // set it under the same monitor; interrupts are swallowed so waiting continues.
            while (!request.endflag) {
            	 Log.d(TAG, "request2=" + request);
                try {
                    request.wait();
                } catch (InterruptedException ex) {
                }
            }
            Log.d(TAG, "exit");
        }
        // Boolean for push, pull, end, flag and status commands; String or null for the
        // current-number query.
        return request.result;
    }
    
    class NumberResult{
    	String mNumber;
    	Boolean mResult;
    }

    /**
     * Shared by the waiting binder thread and the handler: argument goes in, result comes out, and
     * endflag is set and signalled while holding this object's monitor.
     */
    private static final class MainThreadRequest {
    	public Object argument;
        public Object result;
        public Boolean endflag;

        public MainThreadRequest(Object argument){
            this.argument = argument;
            this.endflag = false;
           
        }
    }
    private MainThreadHandler mMainThreadHandler;
    
    /**
     * Resolves number to a contact, then sends a late-join message when CallAttr is 2 and starts a
     * call otherwise. Returns false only for a null or empty number, after showing an input error;
     * every other path returns true. Lookup searches by full number when longer than
     * SHORT_NUMBER_MAX_LENGTH and by short number otherwise, then falls back to a UID lookup.
     */
    private boolean placeVideoPushAndPull(String number,int CallAttr,ContactType type){
    	boolean ret = true;
    	Log.d(TAG, "placeVideoPushAndPull number =" + number);
    	
        // With a given type, the caller's number and type are sent unchanged; the contact only
        // supplies the display name, and the number itself is the name when no contact is found.
        if(type != null)
        {
        	 Log.d(TAG, "placeVideoPushAndPull type =" + type);
        	
	        if (number == null || number.isEmpty()) {
	        	MDSVideoCallUtils.showMessage(R.string.input_number_error);
	        	ret = false;
	        }
	        else{
	        	MDSContactInfo lMDSContactinfo = null;
	        	if(number.length() > SHORT_NUMBER_MAX_LENGTH){
	        		lMDSContactinfo = MDSVideoCallUtils.queryNameBynumber(number);
	        	}
	        	else{
	        		lMDSContactinfo = MDSVideoCallUtils.queryNameByShortNumber(number);
	        	}
	        	if(lMDSContactinfo == null){
	        		lMDSContactinfo = MDSVideoCallUtils.queryNumberByUID(number);
	        	}
				if (CallAttr == 2) {
					if (lMDSContactinfo != null) {
						MDSApplication
								.getInstance()
								.sendLateJoinMessage(
										number,
										CallAttr,
										lMDSContactinfo.getName(),
										PubFunction.ContactType2UserType(type));
					}
					else{
						MDSApplication
								.getInstance()
								.sendLateJoinMessage(
										number,
										CallAttr,
										number,
										PubFunction.ContactType2UserType(type));
					}
				} else {
					if (lMDSContactinfo != null) {
						MDSApplication
								.getInstance()
								.startMdsCall(
										number,
										CallAttr,
										lMDSContactinfo.getName(),
										PubFunction.ContactType2UserType(type));
					}
					else{
						MDSApplication
								.getInstance()
								.startMdsCall(
										number,
										CallAttr,
										number,
										PubFunction.ContactType2UserType(type));
					}

				}
	        }
        }
        else
        {
        	if (number == null || number.isEmpty()) {
	        	MDSVideoCallUtils.showMessage(R.string.input_number_error);
	        	ret = false;
	        }
	        else{
	        	MDSContactInfo lMDSContactinfo = null;
	        	if(number.length() > SHORT_NUMBER_MAX_LENGTH){
	        		lMDSContactinfo = MDSVideoCallUtils.queryNameBynumber(number);
	        	}
	        	else{
	        		lMDSContactinfo = MDSVideoCallUtils.queryNameByShortNumber(number);
	        	}
	        	if(lMDSContactinfo == null){
	        		 lMDSContactinfo = MDSVideoCallUtils.queryNumberByUID(number);
	        	}
	        	// Without a given type, a resolved contact's UID and its own type replace the raw
	        	// number and type.
	        	if(lMDSContactinfo != null){
	        		ContactType contactType = lMDSContactinfo.getType();
	        		if (CallAttr == 2) {
	        			MDSApplication
	    						.getInstance()
	    						.sendLateJoinMessage(
	    								lMDSContactinfo.getUID(),
	    								CallAttr,
	    								lMDSContactinfo.getName(),
	    								PubFunction.ContactType2UserType(contactType));
	    				} else {
	    					MDSApplication
	    						.getInstance()
	    						.startMdsCall(
	    								lMDSContactinfo.getUID(),
	    								CallAttr,
	    								lMDSContactinfo.getName(),
	    								PubFunction.ContactType2UserType(contactType));
	    				}
        		}
        		else{
        			// No contact found: the raw number is used as both target and name, with the
        			// null type passed to ContactType2UserType.
        			if (CallAttr == 2) {
    						MDSApplication
    								.getInstance()
    								.sendLateJoinMessage(
    										number,
    										CallAttr,
    										number,
    										PubFunction.ContactType2UserType(type));
    				} else {
    						MDSApplication
    								.getInstance()
    								.startMdsCall(
    										number,
    										CallAttr,
    										number,
    										PubFunction.ContactType2UserType(type));
    				}
        		}
	        }
        }
        return ret;	
    }
    /**
     * Numbers of up to 6 characters are looked up as short numbers, e.g. "123456" is short and
     * "1234567" is not.
     */
    private static final int SHORT_NUMBER_MAX_LENGTH = 6;
    /**
     * True only when the number starts with '#' and contains exactly one '#': "#100" is a group,
     * "#100#" and "1#00" are not.
     */
    private boolean isGroupNumber(String number){
		boolean ret = false;
		if(!TextUtils.isEmpty(number)){
			int index = number.indexOf("#");
			int lastIndex = number.lastIndexOf("#");
			if(index == lastIndex && number.charAt(0) == '#'){
				ret = true;
			}
		}
		Log.d(TAG, "isGroupNumber ret=" + ret);
		return ret;
	}
	
	private boolean isDispatcher (String number){
		boolean ret = false;
		// Any non-empty number ending in "##" counts, e.g. "8001##".
		if (!TextUtils.isEmpty (number) && number.endsWith ("##")){
			ret = true;
		}
		Log.d (TAG, "isDispatcher ret=" + ret);
		return ret;
	}

    private boolean isCameraNumber(String number){
		boolean ret = false;
		if(TextUtils.isEmpty(number)){
			return ret;
		}
		// Pull targets starting with "##" are camera numbers, e.g. "##55".
		if(number.startsWith("##")){
			ret = true;
		}
		return ret;
	}
	
    /**
     * True only when a non-empty dispatcher ID is stored in settings and equals number.
     */
    private boolean hasConfigDispatcher (String number)
    {
    	boolean ret = false;
    	String dbDispatch = MDSSettingUtils.getInstance().getDispatcherID();
    	Log.d (TAG, "hasConfigDispatcher number=" + dbDispatch);
		if (!TextUtils.isEmpty (dbDispatch) && dbDispatch.equals (number)){
			ret = true;
		}
		return ret;
    }
	@Override
	/**
	 * 使用语音视频对讲功能
	 * @param number  对端号码
	 */
	public boolean placeVideopush(String number) throws RemoteException {
		Log.d(TAG, "placeVideopush number =" + number);
		// The number is trimmed before it is parsed; the reply is the Boolean set by the
		// EVENT_VIDEO_PUSH case.
		return (Boolean)sendRequest(EVENT_VIDEO_PUSH, number.trim());
	}

	@Override
	/**
	 * 使用语音视频拉取功能
	 * @param number  对端号码
	 */
	public boolean placeVideopull(String number) throws RemoteException {
		Log.d(TAG, "placeVideopull number =" + number);
		return (Boolean)sendRequest(EVENT_VIDEO_PULL, number.trim());
	}
    
	/**
	 * Returns true whenever an active status exists, even if no current MDSVideoCall is found to
	 * end; the end-call message is shown first.
	 */
	private boolean endVideo(){
		boolean ret = false;
		MDSVideoCallStatus status = MDSVideoCallStatusManager.getInstance()
				.getActiveStatus();
		if (status != null) {
			MDSVideoCallUtils
					.showMessage(R.string.status_end_call_video);
			MDSVideoCall videoCall = MDSVideoCallStatusManager.getInstance()
					.GetCurrentMDSVideoCall();
			if(videoCall != null){
				MDSVideoCallUtils
				.endVideoCall(videoCall);
			}
			ret = true;
		}
		return ret;
	}
	@Override
	public boolean endCurrentVideo(){
		Log.d(TAG, "endCurrentVideo");
		return (Boolean)sendRequest(EVENT_END_VIDEO,null);
	}
	
	@Override
	/**
	 * 打开语音视频功能，打开应用机视频功能
	 */
	public void TurnOnVideoTraffic(boolean flag) throws RemoteException{
		Log.d(TAG, "TurnOnVideoTraffic");
		sendRequest(EVENT_SET_VIDEO_FLAG, flag);
	}
	
	/**
	 * Returns null when no call is active, "not support" when no usable remote number exists, and
	 * otherwise the number marked by remote user type: "#" prefix for GROUP, "##" suffix for
	 * DISPATCHER, the same formats the push handler parses. A group contact numbered 100 yields
	 * "#100".
	 */
	private String getVideoTrafficNumber(){
		String retNumber = null;
		MDSVideoCallStatus status =  MDSVideoCallStatusManager.getInstance().getActiveStatus();
		if(status != null){
			MDSVideoCall videocall =  MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
			if(videocall == null){
				return "not support";
			}
			String uid =  videocall.getNumber();
			MDSContactInfo info = MDSVideoCallUtils.queryNumberByUID(uid);
			Log.d(TAG, "uid=" + uid);
			if(info != null){
				String number =  info.getNumber();
				Log.d(TAG, "number=" + number);
				// The strings "null" and "0" count as no number.
				if(number == null || "null".equals(number) || "0".equals(number)){
					return "not support";
				}
				int usertype = videocall.getRemoteutype();
		        ContactType contactType = PubFunction.UserType2ContactType(usertype);
				switch (contactType) {
				case PERSONAL:
					retNumber = number;
					Log.d(TAG, "PERSONAL");
					break;
				case GROUP:
					retNumber = "#" + number;
					Log.d(TAG, "GROUP");
					break;
				case DISPATCHER:
					retNumber = number + "##";
					Log.d(TAG, "DISPATCHER");
					break;
				default:
					retNumber = number;
					break;
				}
			}
			else{
				// 联系人未找到时，仅用户类型3、4使用调度台号码
				int utype = videocall.getRemoteutype();
				if (utype != 3 && utype != 4){
					MDSVideoCallUtils.showMessage(R.string.input_number_error);
					return "not support";
				}
				String number = MDSSystem.getInstance().getDispatchNumber();
				if(number == null || "null".equals(number) || "0".equals(number)){
					return "not support";
				}
				// The dispatch number gets the same "##" suffix as a DISPATCHER contact.
				retNumber = number + "##";
			}
		}
		Log.d(TAG, "retNumber" + retNumber);
		return retNumber;
	}
	
	
	/**
	 * 获得当前视频流的号码
	 */
	@Override
	public String getCurrentVideoTrafficNumber() throws RemoteException{
		Log.d(TAG, "getCurrentVideoTrafficNumber");
		return (String)sendRequest(EVENT_GET_CURRENT_NUMBER,null);
	}

	private final class MainThreadHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
			MainThreadRequest request = (MainThreadRequest)(msg.obj);
			//包含传递的参数，以及返回的结果
			Log.d(TAG, "MainThreadHandler handleMessage msg.what=" + msg.what);
			// With no MDSSystem instance, the waiter is still released: null for the string query
			// and false for the other commands, so each caller's cast gets a value.
			if(MDSSystem.getInstance() == null){
				Log.d(TAG, "Uninitialized MDSSystem.");
				MDSVideoCallUtils.showMessage(R.string.system_uninitialized);
				synchronized (request) {
					request.result = (msg.what == EVENT_GET_CURRENT_NUMBER) ? null : false;
					request.endflag = true;
					request.notifyAll();
				}
				return;
			}
				
			switch (msg.what) {
			case EVENT_VIDEO_PUSH:
			{
				Log.d(TAG, "MainThreadHandler 11111");
				synchronized (request) {
					Log.d(TAG, "MainThreadHandler 22222");
					// When PubFunctions.CanClickNext() returns true, the request reports true
					// without placing a call.
					if(PubFunctions.CanClickNext()){
						request.result = true;
						Log.d(TAG, "MainThreadHandler 33333");
					}
					else{
						Log.d(TAG, "MainThreadHandler 4444");
						String number = (String)request.argument;
						ContactType type = ContactType.PERSONAL;
						// "#100" becomes "100" as GROUP, "8001##" becomes "8001" as DISPATCHER,
						// anything else stays as given with PERSONAL.
						if(isGroupNumber(number)){
							number = number.substring(1);
							type =ContactType.GROUP ;
						}
						else if (isDispatcher (number)){
							int index = number.indexOf("##");
							// index > 0 leaves a bare "##" (index 0) unchanged, still typed
							// DISPATCHER.
							if (index > 0){
								number = number.substring(0,index);
							}
							type = ContactType.DISPATCHER;
						}
						
						// CallAttr 1 starts a call; pull uses 2, which takes the late-join path in
						// placeVideoPushAndPull.
						int CallAttrPush = 1;
						request.result = placeVideoPushAndPull(number,CallAttrPush,type);
					}
					
					request.endflag = true;
					request.notifyAll();
					break;
				}
			}	
			case EVENT_VIDEO_PULL:
			{
				synchronized (request) {
					if(PubFunctions.CanClickNext()){
						request.result = true;
					}
					else{
						String number = (String)request.argument;
						ContactType type =ContactType.PERSONAL ;
						// "##55" becomes "55" with type CAMERA; all other numbers are pulled as
						// PERSONAL.
						if(isCameraNumber(number)){
							number = number.substring(2);
							Log.d(TAG, "number: " + number);
							type =ContactType.CAMERA ;
						}
						
						int CallAttrPull = 2;
						request.result = placeVideoPushAndPull(number,CallAttrPull,type);
					}

					request.endflag = true;
					request.notifyAll();
					break;
				}
			}
				
			case EVENT_END_VIDEO:
			{
				synchronized (request) {
					request.result = endVideo();
					request.endflag = true;
					request.notifyAll();
					break;
				}
			}
				
			case EVENT_SET_VIDEO_FLAG:
			{
				synchronized (request) {
					if(request != null){
						// The argument is the boolean autoboxed by TurnOnVideoTraffic; the
						// setter's return value becomes the result.
						boolean flag = (Boolean)request.argument;
						Log.d(TAG, "flag=" + flag);
						request.result = MDSApplication.getInstance().setCanVideoTraffic(flag);
						request.endflag = true;
					}
					request.notifyAll();
					break;
				}
			}
				
			case EVENT_GET_CURRENT_NUMBER:
			{
				synchronized (request) {
					request.result = getVideoTrafficNumber();
					request.endflag = true;
					request.notifyAll();
					break;
				}
			}
			case EVENT_GET_IS_IN_VODIE_TRAFFIC:
			{
				synchronized (request) {
					request.result = isVideoStatusNotNull();
					request.endflag = true;
					request.notifyAll();
					break;
				}
			}
			case EVENT_SET_VOICE_FLAG:
			{
				synchronized (request) {
					if(request != null){
						boolean flag = (Boolean)request.argument;
						Log.d("MdsVoiceTraffic", "flag=" + flag);
						request.result = MDSApplication.getInstance().setCanVoiceTraffic(flag);
						request.endflag = true;
						// Audio is switched by the same flag after it is stored.
						MDSVideoCallUtils.SwitchAudioForGota (flag);
					}
					request.notifyAll();
					break;
				}
			}
			default:
				break;
			}
		}
    }
	
	/**
	 * True while the status manager reports an active call status.
	 */
	private boolean isVideoStatusNotNull(){
		boolean ret = false;
		MDSVideoCallStatus status =  MDSVideoCallStatusManager.getInstance().getActiveStatus();
		if(status != null){
			ret = true;
		}
		return ret;
	}
	@Override
	public boolean isInVideoTraffic() throws RemoteException {
		Log.d(TAG, "isInVideoTraffic ");
		return (Boolean)sendRequest(EVENT_GET_IS_IN_VODIE_TRAFFIC, null);
	}
	@Override
	public boolean TurnOnVoiceTraffic(boolean flag) throws RemoteException {
		Log.d("MdsVideoTraffic", "TurnOnVoiceTraffic ");
		return (Boolean)sendRequest(EVENT_SET_VOICE_FLAG, flag);
	}
	@Override
	public boolean isVideoTrafficInTopShow() {
		Log.d(TAG, "isVideoTrafficInTopShow" + MDSApplication.getInstance().isTrafficInTopShow());
		if(MDSApplication.getInstance() != null){
			// Delegates to the application's top-show state; without an application instance the
			// answer is false.
			return MDSApplication.getInstance().isTrafficInTopShow();
		}
		return false;
	}
}
