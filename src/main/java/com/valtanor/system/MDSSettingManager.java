/*
 * Exposes the MDS settings stored through MDSSettingsHelper behind one lazily created shared
 * instance. Each getter forwards to a helper read, and each setter calls updateMDSSettings with a
 * fixed integer selector from 1 to 12 that picks the field. init must run first: until it does,
 * setters do nothing, getters return null and getAutoAccept returns false. The MM server IP and
 * port accessors use the same selectors and helper reads as the plain server IP and port, so both
 * pairs address one stored value.
 */
package com.valtanor.system;

import android.content.Context;

import com.valtanor.common.UserInfo;
import com.valtanor.dataprovider.MDSSettingsHelper;

//MDS setting manager
public class MDSSettingManager {
	
	private static final String TAG = "MDSSettingManager";
	/**
	 * Created on the first getInstance call. Its helper stays null until init, and that null is
	 * what the guards in every accessor test.
	 */
	private static MDSSettingManager mInstance = null;
	private MDSSettingsHelper mSettingHelper = null;
	private Context mContext = null;
	
	private MDSSettingManager(){
		
	}
	
	public static MDSSettingManager getInstance(){
		if ( mInstance == null ){
			mInstance = new MDSSettingManager();
		}
		return mInstance;
	}
	
	/**
	 * Each call builds a new helper bound to the given context and replaces any earlier one.
	 */
	public void init(Context context){
		mContext = context;
		mSettingHelper = new MDSSettingsHelper( mContext );
	}
	
	public void setAutoAccept(boolean enable ){
		if ( mSettingHelper != null ){
			// Selector 8 is the auto-accept field. It is written as a boolean here, while
			// getAutoAccept reads it back as a string.
			mSettingHelper.updateMDSSettings( 8, enable );
		}
	}
	
	public boolean getAutoAccept(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getAutoAcceptCall();
		}
		// Only the exact string "1" counts as enabled. A null helper, a null result, or any other
		// text such as "0" or "true" gives false.
		return "1".equals( ret );
	}
	
	public String getServerIP(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getServerIP();
		}
		return ret;
	}
	
	public void setServerIP( String IP ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 1, IP );
		}
	}
	
	public String getServerPort(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getServerPort();
		}
		return ret;
	}
	
	/**
	 * Selector 2 is also used by setServerPort, so this overwrites the same stored port.
	 */
	public void setMMServerPort( String Port ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 2, Port );
		}
	}
	
	/**
	 * Reads the same helper value as getServerIP, so MM and plain server IP always match.
	 */
	public String getMMServerIP(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getServerIP();
		}
		return ret;
	}
	
	/**
	 * Selector 1 is shared with setServerIP.
	 */
	public void setMMServerIP( String IP ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 1, IP );
		}
	}
	
	/**
	 * Same helper read as getServerPort.
	 */
	public String getMMServerPort(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getServerPort();
		}
		return ret;
	}
	
	public void setServerPort( String port ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 2, port );
		}
	}
	
	public String getDispatcherID(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getDispatcherID();
		}
		return ret;
	}
	
	public void setDispatcherID( String dispatcher ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 3, dispatcher );
		}
	}
	
	public String getNetworkType(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getNetworkType();
		}
		return ret;
	}
	
	public void setNetworkType( String type ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 4, type );
		}
	}
	
	public String getVideoQuality(){
		String ret = null;
		if ( mSettingHelper!= null ){
			ret = mSettingHelper.getVideoQuality();
		}
		return ret;
	}
	
	public void setVideoQuality(String quality	){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 5, quality );
		}
	}
	
	public String getCameraID(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getCameraID();
		}
		return ret;
	}
	
	public void setCameraID( String camera ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 6, camera );
		}
	}
	
	public String getFocusMode(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getFocusMode();
		}
		return ret;
	}
	
	public void setFocusMode( String mode ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 7, mode );
		}
	}
	
	public String getIMSI(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getIMSI();
		}
		return ret;
	}
	
	public void setIMSI(String imsi){
		// A null IMSI is ignored here, so it can never clear the stored value. The other setters
		// pass null through to the helper.
		if ( mSettingHelper != null && imsi != null ){
			mSettingHelper.updateMDSSettings( 9 , imsi );
		}
	}
	
	public String getAutoReportGPS(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getAutoReportGPS();
		}
		return ret;
	}
	
	/**
	 * Selector 10 is written as a boolean, but getAutoReportGPS returns the stored value as a
	 * string.
	 */
	public void setAutoReportGPS( boolean report ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 10, report );
		}
	}
	
	public String getIntervalTime(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getIntervalTime();
		}
		return ret;
	}
	
	public void setIntervalTime( String time ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 11, time );
		}
	}
	
	public String getStoragePath(){
		String ret = null;
		if ( mSettingHelper != null ){
			ret = mSettingHelper.getStoragePath();
		}
		return ret;
	}
	
	public void setStoragePath( String path ){
		if ( mSettingHelper != null ){
			mSettingHelper.updateMDSSettings( 12, path );
		}
	}
	
	public void updateUserInfo(UserInfo uinfo){
		// Unlike the other methods this has no guard, so calling it before init throws
		// NullPointerException.
		mSettingHelper.updateUserInfo(uinfo);
	}
	
}
