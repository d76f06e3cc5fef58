/*
 * Base for the states a video call moves through; each state tells the call screen what to show.
 * onActive makes a state active and stores the MDSVideoCall that getIconforUserType later reads,
 * and onDeactive is the hook for leaving it. Subclasses supply the card, view and touch details
 * through the abstract getters by filling the inner info classes. Those classes are not static, so
 * their instances need an enclosing state object.
 */
package com.valtanor.ui.traffic;

import android.util.Log;
import android.view.View;

import com.valtanor.R;
import com.valtanor.common.PubFunction;

public abstract class MDSVideoCallStatus {	
	
	public class MDSVideoCallCardInfo
	{
		/**
		 * Plain data for the call card. Defaults are zero, null or false, except mDatafloawRx,
		 * which starts true.
		 */
		public int mIconResId = 0;
		public String mName = null;
		public int mCallStatus = 0;
		public boolean mTime = false;
		public long mCallTime = 0;
		public boolean mDatafloaw = false;
		public boolean mDatafloawRx = true;
	}
	
	public  class MDSVideoCallImageInfo
	{
		
		public boolean mIsAcceptVisible = false;
		public boolean mIsEndVisible = false;
		public boolean mIsSwitchCameraVisible = false;
	}
	
	public class MDSButtonInfo
	{
		public boolean mIsVisible = false;
		public View.OnClickListener mClickListener = null;
		public int mResID = 0;
	}
	
	public class MDSVideoCallTouchInfo
	{
		/**
		 * Each button slot starts hidden, with no listener and resource 0, so a state only needs
		 * to set the buttons it shows.
		 */
		public MDSButtonInfo mEndButtonInfo = new MDSButtonInfo();
		public MDSButtonInfo mRecordButtonInfo = new MDSButtonInfo();
		public MDSButtonInfo mSwitchCameraButtonInfo = new MDSButtonInfo();
		public MDSButtonInfo mScreenshotButtonInfo = new MDSButtonInfo();
		public MDSButtonInfo mAcceptButtonInfo = new MDSButtonInfo();
		public MDSButtonInfo mRejectButtonInfo = new MDSButtonInfo();
		public MDSButtonInfo mMicButtonInfo = new MDSButtonInfo();
		public MDSButtonInfo mStopVideoInfo= new MDSButtonInfo();
		public MDSButtonInfo mVoiceButtonInfo = new MDSButtonInfo();
		public MDSButtonInfo mVideoControlButtonInfo = new MDSButtonInfo();
		public MDSButtonInfo mVideoDetailsButtonInfo = new MDSButtonInfo();
	}
	public class MDSVideoCallViewInfo
	{
		public int mAnimResId = 0;
		public boolean mVideoCall = false;
		public boolean mLocalVideoVisible = false;
		public boolean mRemoteVideoVisible = false;
	}
	
	
	public MDSVideoCall mMDSVideoCall = null;

	public MDSVideoCallStatus() {
		
		 log("constructor..." + this.getClass().getName());
	}
	
	/**
	 * Compares by fully qualified class name, so any two instances of the same state subclass
	 * count as equal, while a different subclass never does.
	 */
	public boolean isEquals(String otherStatusName)
	{
		return this.getClass().getName().equals(otherStatusName);
	}
	
	/**
	 * A null state gives false; otherwise its class name goes to the String overload.
	 */
	public boolean isEquals(MDSVideoCallStatus otherStatus)
	{
		boolean ret = false;
		
		ret = otherStatus != null ? true : false;
		
		if (ret == true)
		{
			ret = isEquals(otherStatus.getClass().getName());
		}
		
		return ret;
	}

	/**
	 * onActive Called when status change to this status
	 * **/
	public void onActive(MDSVideoCall videoCall) {
		mMDSVideoCall = videoCall;
	}

	/**
	 * onDeactive Called when the status change from this status to another
	 * **/
	public void onDeactive(MDSVideoCall videoCall) {

	}

	/**
	 * get call card info
	 * **/
	public abstract MDSVideoCallCardInfo getCallCardInfo();

	
	/**
	 * Default for states that do not override it: accept, end and switch-camera are all hidden.
	 */
	public MDSVideoCallImageInfo getCallImageInfo() {

		MDSVideoCallImageInfo retImageInfo = new MDSVideoCallImageInfo();

		retImageInfo.mIsAcceptVisible = false;
		retImageInfo.mIsEndVisible = false;
		retImageInfo.mIsSwitchCameraVisible = false;

		return retImageInfo;
	}

	/**
	 * get view info
	 * **/
	public abstract MDSVideoCallViewInfo getCallViewInfo();
	
	/**
	 * get touch ui info
	 * **/
	public abstract MDSVideoCallTouchInfo getTouchUiInfo();
	
	/**
	 * Resets the resource id to 0 and leaves mClickListener untouched. The three-argument form
	 * sets an explicit resource instead.
	 */
	protected void setMDSButtonInfo(MDSButtonInfo btnInfo, boolean isVisible) {
		btnInfo.mIsVisible = isVisible;
		btnInfo.mResID = 0;
	}
	
	protected void setMDSButtonInfo(MDSButtonInfo btnInfo, boolean isVisible, int resID) {
		btnInfo.mIsVisible = isVisible;
		btnInfo.mResID = resID;
	}

	protected void log(String str) 
	{
		Log.d(this.getClass().getName(),str);
	}
	
	/**
	 * Reads the remote user type from the stored call, so onActive must have run first. GROUP,
	 * PERSONAL, DISPATCHER and CAMERA each get their own contact icon, and any other contact type
	 * falls back to the personal icon.
	 */
	protected int getIconforUserType()
	{
		int resource = 0;
		
		int  usertype = mMDSVideoCall.getRemoteutype();
		Log.d("MDSVideoCallStatus", "usertype=" +usertype );
		PubFunction.ContactType type = PubFunction.UserType2ContactType(usertype);
		Log.d("MDSVideoCallStatus", "ContactTypeType =" +type );
	    switch (type)
		{
		    case GROUP:
		    {
			    resource = R.drawable.contact_group_icon;
			}
		    	break;
		    case PERSONAL:
		    {
		    	resource = R.drawable.contact_personal_icon;
		    }
		    	break;
			case DISPATCHER:
			{
				resource = R.drawable.contact_dispatcher_icon;
			}
				break;
			case CAMERA:
			{
				resource = R.drawable.contact_camera_icon;
			}
				break;
		    default:
		    {
		    	resource = R.drawable.contact_personal_icon;
		    }
		}
		
		
		return resource;
		
	}

}
