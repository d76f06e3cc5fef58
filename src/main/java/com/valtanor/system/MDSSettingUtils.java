/*
 * Reads and writes settings in the app's default SharedPreferences and pushes some of them into
 * other singletons. The preferences are opened once, from MDSSystem's context, when the holder
 * class first builds the instance. The video test parameters are the bit rate mode, initial bit
 * rate, max bit rate and frame rate. Their defaults depend on the stored resolution: "1" picks the
 * VGA values, "2" the QVGA values, and anything else the 720p values. saveHideBitRateAndFrameRate
 * stores these parameters and forwards them as ints to MDSSystem. The GPS report switch and
 * interval are read back and applied to MDSGPSManager. The system report parameters are saved
 * together and read back one by one, each with its own default.
 */
package com.valtanor.system;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtanor.common.GotaCallSetting;
import com.valtanor.gps.MDSGPSManager;

public class MDSSettingUtils {
	
	public static final String TAG = "MDSStingUtils";
	/**
	 * Preference key for the UID written by setMainActivitySelectionFPUID and read by
	 * GetMainActivitySelectionFPUID.
	 */
	public static final String SELECTION_UID_KEY = "selection_uid_key";
	
	//===========Default value
	public static final String DEFAULT_QUALITY = "0";
	public static final String DEFAULT_PORT = "5080";
	public static final String DEFAULT_MM_PORT = "5222";
	public static final String DEFAULT_MM_IP = "192.168.13.20";
	public static final String DEFAULT_NETWORK = "4";
	public static final String DEFAULT_IP = "192.168.13.20";
	public static final String DEFAULT_DISPATCH_ID = "dis01";	
	public static final String DEFAULT_CAMERA = "1";
	public static final String DEFAULT_FOCUS = "1";
	public static final String DEFAULT_IMSI = "46001710065";
	public static final boolean DEFAULT_AUTOACCEPT = true;
	public static final String DEFAULT_RESOLUTION = "1";

	public static final String DEFAULT_FRAME_RATE = "30";
	/**
	 * A bit rate in bits per second. It is the default max bit rate for every resolution in
	 * getHideMaxBitRate and resetHideBitAndFrameRate.
	 */
	public static final String DEFAULT_MAXBIT_RATE_MAX = "4096000";
	public static final String DEFAULT_MAXBIT_RATE_MIN = "1024000";
	
	public static final String DEFAULT_FRAME_RATE_FOR_720P = "30";
	/**
	 * The 720p defaults also cover any resolution value other than "1" or "2".
	 */
	public static final String DEFAULT_BIT_RATE_FOR_720P = "2048000";

	public static final String DEFAULT_FRAME_RATE_FOR_VGA = "30";
	public static final String DEFAULT_BIT_RATE_FOR_VGA = "512000";	
	
	public static final String DEFAULT_FRAME_RATE_FOR_QVGA = "30";
	public static final String DEFAULT_BIT_RATE_FOR_QVGA = "384000";
	public static final boolean DEFAULT_BIT_RATE_DYNAMIC_MODE = true;
	
	public static final boolean DEFAULT_AUTOREPORT = false;
	public static final String DEFAULT_INTERVAL_TIME_FOR_REPORT = "10";
	
	/**
	 * The system report getters return these values until saveGPSReportSystemParam has stored real
	 * ones.
	 */
	public static final long DEFAULT_SYSTEM_INTERVAL_TIME_FOR_REPORT = 0;
	public static final long DEFAULT_SYSTEM_START_TIME_FOR_REPORT = 0;
	public static final long DEFAULT_SYSTEM_STOP_TIME_FOR_REPORT = 0;
	public static final String DEFAULT_SYSTEM_COMMAND_ID_FOR_REPORT = "0";
	public static final String DEFAULT_SYSTEM_DISPATCH_NAME_FOR_REPORT = "MDS";
	
	// ===========SharedPreferences Key
	public static final String MM_IP_KEY = "key_mm_ip" ;
	public static final String MM_PORT_KEY = "key_mm_port";
	public static final String VERSION_KEY = "key_version" ;
	public static final String IP_KEY = "key_ip" ;
	public static final String APK_VERSION = "key_apk_version";
	public static final String PORT_KEY = "key_port" ;
	public static final String DISPATCH_KEY = "key_dispatch_id" ;
	public static final String NETWORK_KEY = "key_network" ;
	public static final String QUALITY_KEY = "key_quality" ;
	public static final String CAMERA_KEY = "key_camera" ;
	public static final String FOCUS_KEY = "key_focus" ;	
	public static final String RESOLUTION_KEY = "key_resolution";
	public static final String AUTOACCEPT_KEY = "key_auto_accept" ;
	public static final String IMSI_KEY = "key_IMSI";
	public static final String APK_DOWNLOAD_SUCEESEE = "key_apk_download_sucess";
	public static final String SUPPORT_DEVICE_INFO = "key_support_device_info";
	public static final String FRAME_RATE_KEY = "key_frame_rate";
	public static final String HIDE_BIT_RATE_KEY = "key_bit_rate_hide";
	public static final String HIDE_MAXBIT_RATE_KEY = "key_maxbit_rate_hide";
	public static final String HIDE_FRAME_RATE_KEY = "key_frame_rate_hide";
	public static final String HIDE_BIT_RATE_MODE_KEY = "key_rate_mode_hide";
	
	public static final String AUTO_REPORT_LOCATION_KEY = "key_auto_report_location";
	public static final String REPORT_INTERVAL_TIME_KEY = "key_report_interval_time";
	public static final String REPORT_SYSTEM_REPORT_KEY = "key_system_report_isopen";
	public static final String REPORT_SYSTEM_INTERVAL_TIME_KEY = "key_system_report_interval_time";
	public static final String REPORT_SYSTEM_START_TIME_KEY = "key_system_report_start_time";
	public static final String REPORT_SYSTEM_STOP_TIME_KEY = "key_system_report_stop_time";
	public static final String REPORT_SYSTEM_COMMAND_ID_KEY = "key_system_report_command_id";
	public static final String REPORT_SYSTEM_COMMAND_DISPATCH_NAME_KEY = "key_system_report_dispatch_name";
	
	private GotaCallSetting mGotaCallSetting = null;
	private SharedPreferences mSharedPreferences = null;
	
	/**
	 * The JVM initializes InnerClass on its first access and runs that initialization once. So the
	 * instance, and its preferences, are created on the first call, which means MDSSystem must
	 * already hold a context by then.
	 */
	public static final MDSSettingUtils getInstance(){
		return InnerClass.mSetings;
		
	}
	
	
	static class InnerClass{
		private static MDSSettingUtils mSetings = new MDSSettingUtils();
	}
	
	private MDSSettingUtils(){
		// This context is fetched only once, so the instance keeps the preferences opened here for
		// the life of the process.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MDSSystem.getInstance().getContext() );
	}
	
	/**
	 * The body is empty, so the log calls in getHideMaxBitRate print nothing.
	 */
	private void log(final String msg){
	}
	
	public void setMainActivitySelectionFPUID(String UID){
		if ( mSharedPreferences != null ){
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so a read right after this call already sees the new UID.
			edit.putString(SELECTION_UID_KEY,UID);
			edit.apply();
		}
	}
	
	/**
	 * Returns null when no UID has been stored.
	 */
	public String GetMainActivitySelectionFPUID(){
		String SelectionUID = null;
		if ( mSharedPreferences != null ) {
			SelectionUID = mSharedPreferences.getString(SELECTION_UID_KEY, null);
		}
		return SelectionUID;
	}
	
	//====================MODE for test start=====================
	public boolean getHideBitrateMode(){
	 	// Returns true, the dynamic-mode default, until a value is saved.
	 	return mSharedPreferences.getBoolean(MDSSettingUtils.HIDE_BIT_RATE_MODE_KEY, MDSSettingUtils.DEFAULT_BIT_RATE_DYNAMIC_MODE);
	}

	public String  getHideBitRate(){
		String DefaultbitRateStr = null;
	 	// A saved HIDE_BIT_RATE_KEY value wins. Otherwise the default follows the resolution: for
	 	// example, resolution "2" with nothing saved returns "384000", and resolution "3" returns
	 	// "2048000".
	 	String videosize = mSharedPreferences.getString(MDSSettingUtils.RESOLUTION_KEY, MDSSettingUtils.DEFAULT_RESOLUTION);
		if ( videosize.equals("1") ){
			DefaultbitRateStr = MDSSettingUtils.DEFAULT_BIT_RATE_FOR_VGA;
		}else if( videosize.equals("2") ){
			DefaultbitRateStr = MDSSettingUtils.DEFAULT_BIT_RATE_FOR_QVGA;
		}else{
			DefaultbitRateStr = MDSSettingUtils.DEFAULT_BIT_RATE_FOR_720P;
		}
		String RetbitRateStr = mSharedPreferences.getString(MDSSettingUtils.HIDE_BIT_RATE_KEY, DefaultbitRateStr);
		return RetbitRateStr;
	}
	
	public String  getHideMaxBitRate(){
		String DefaultbitRateStr = null;
	 	String videosize = mSharedPreferences.getString(MDSSettingUtils.RESOLUTION_KEY, MDSSettingUtils.DEFAULT_RESOLUTION);
		// All three branches choose DEFAULT_MAXBIT_RATE_MAX, so with nothing saved the result is
		// "4096000" whatever the resolution.
		if ( videosize.equals("1") ){
			DefaultbitRateStr = MDSSettingUtils.DEFAULT_MAXBIT_RATE_MAX;
		}else if( videosize.equals("2") ){
			DefaultbitRateStr = MDSSettingUtils.DEFAULT_MAXBIT_RATE_MAX;
		}else{
			DefaultbitRateStr = MDSSettingUtils.DEFAULT_MAXBIT_RATE_MAX;;
		}
		
		String RetbitRateStr = mSharedPreferences.getString(MDSSettingUtils.HIDE_MAXBIT_RATE_KEY, DefaultbitRateStr);
		log("DefaultbitRateStr="+DefaultbitRateStr);
		log("RetbitRateStr="+RetbitRateStr);
		return RetbitRateStr;	
	}
	
	public String  getHideFrameRate(){
		String DefaultFrameRateStr = null;
	 	String videosize = mSharedPreferences.getString(MDSSettingUtils.RESOLUTION_KEY, MDSSettingUtils.DEFAULT_RESOLUTION);
		// All three per-resolution frame rate defaults are "30", so with nothing saved this
		// returns "30".
		if ( videosize.equals("1") ){
			DefaultFrameRateStr = MDSSettingUtils.DEFAULT_FRAME_RATE_FOR_VGA;
		}else if( videosize.equals("2") ){
			DefaultFrameRateStr = MDSSettingUtils.DEFAULT_FRAME_RATE_FOR_QVGA;
		}else{
			DefaultFrameRateStr = MDSSettingUtils.DEFAULT_FRAME_RATE_FOR_720P;
		}
		String RetFrameRateStr = mSharedPreferences.getString(MDSSettingUtils.HIDE_FRAME_RATE_KEY, DefaultFrameRateStr);
		return RetFrameRateStr;
	}
	
	public int  getHideFrameRateMAX(){
		// This starting value is replaced in every branch below. The method ignores any saved
		// frame rate and returns only the per-resolution default, which parses to 30.
		int MaxDefaultFrameRate = Integer.parseInt(MDSSettingUtils.DEFAULT_FRAME_RATE);
	 	String videosize = mSharedPreferences.getString(MDSSettingUtils.RESOLUTION_KEY, MDSSettingUtils.DEFAULT_RESOLUTION);
		if ( videosize.equals("1") ){
			MaxDefaultFrameRate = Integer.parseInt(MDSSettingUtils.DEFAULT_FRAME_RATE_FOR_VGA);
		}else if( videosize.equals("2") ){
			MaxDefaultFrameRate = Integer.parseInt(MDSSettingUtils.DEFAULT_FRAME_RATE_FOR_QVGA);			
		}else{
			MaxDefaultFrameRate = Integer.parseInt(MDSSettingUtils.DEFAULT_FRAME_RATE_FOR_720P);
		}
		return MaxDefaultFrameRate;
	}
	
	/**
	 * Rebuilds the defaults for the current resolution and saves them. For resolution "1" it
	 * stores dynamic mode true, initial bit rate 512000, max bit rate 4096000 and frame rate 30,
	 * and forwards them the same way.
	 */
	private void resetHideBitAndFrameRate(){
		String DefaultbitRateStr=null,DefaultFrameRateStr=null,MaxBitRateStr = null;
		MaxBitRateStr = MDSSettingUtils.DEFAULT_MAXBIT_RATE_MAX;
		boolean dynamic_bit = MDSSettingUtils.DEFAULT_BIT_RATE_DYNAMIC_MODE;;
	 	String videosize = mSharedPreferences.getString(MDSSettingUtils.RESOLUTION_KEY, MDSSettingUtils.DEFAULT_RESOLUTION);
		if ( videosize.equals("1") ){
			DefaultbitRateStr = MDSSettingUtils.DEFAULT_BIT_RATE_FOR_VGA;
			DefaultFrameRateStr = MDSSettingUtils.DEFAULT_FRAME_RATE_FOR_VGA;
		}else if( videosize.equals("2") ){
			DefaultbitRateStr = MDSSettingUtils.DEFAULT_BIT_RATE_FOR_QVGA;
			DefaultFrameRateStr = MDSSettingUtils.DEFAULT_FRAME_RATE_FOR_QVGA;
		}else{
			DefaultbitRateStr = MDSSettingUtils.DEFAULT_BIT_RATE_FOR_720P;
			DefaultFrameRateStr = MDSSettingUtils.DEFAULT_FRAME_RATE_FOR_720P;
		}
		saveHideBitRateAndFrameRate(dynamic_bit, DefaultbitRateStr, MaxBitRateStr, DefaultFrameRateStr);
	}
	
	public void saveHideBitRateAndFrameRate(boolean dynamic_bit,String initbit, String maxbit, String frame){
		// If any of the three strings is null, nothing is stored and nothing is forwarded to
		// MDSSystem.
		if( initbit!=null && maxbit!=null && frame!=null){
			if ( mSharedPreferences != null ){
				SharedPreferences.Editor edit = mSharedPreferences.edit();
				edit.putBoolean(MDSSettingUtils.HIDE_BIT_RATE_MODE_KEY, dynamic_bit);
				edit.putString(MDSSettingUtils.HIDE_FRAME_RATE_KEY, frame);
				edit.putString(MDSSettingUtils.HIDE_BIT_RATE_KEY, initbit);
				edit.putString(MDSSettingUtils.HIDE_MAXBIT_RATE_KEY, maxbit);
				edit.apply();
			}
			// The parsing runs after the values are stored. A non-numeric string is therefore
			// already saved in preferences when Integer.parseInt throws NumberFormatException and
			// skips the forwarding.
			int intbit = Integer.parseInt(initbit);
			int intmaxbit = Integer.parseInt(maxbit);
			int intframe = Integer.parseInt(frame);
			GotaCallSetting.InitParamForDebug bitAndframe = new GotaCallSetting.InitParamForDebug();
			bitAndframe.dynamic_bit = dynamic_bit;
			bitAndframe.dinit_fps= intframe;
			bitAndframe.dinit_bit= intbit;
			bitAndframe.dmax_bit= intmaxbit;
			Log.d(TAG,"intframe="+bitAndframe.dinit_fps+" ,intbit="+bitAndframe.dinit_bit+" ,maxbit="+bitAndframe.dmax_bit);
			// The parsed ints reach the encoder settings through MDSSystem, and the dynamic flag
			// is applied separately right after.
			MDSSystem.getInstance().setInitParam(bitAndframe); 
			MDSSystem.getInstance().useDynamicBitrate(dynamic_bit);
		}
	}
	
	//===================MODE for test end ============================	
	
	
	//===============get and set===========================
	public boolean getGPSReportSwitch(){
		// Stays false when preferences are unavailable or the switch was never saved.
		boolean reportswitch = MDSSettingUtils.DEFAULT_AUTOREPORT;
		
		if ( mSharedPreferences != null ){
			reportswitch = mSharedPreferences.getBoolean(MDSSettingUtils.AUTO_REPORT_LOCATION_KEY, MDSSettingUtils.DEFAULT_AUTOREPORT);
		}
			Log.d(TAG, "getGPSReportSwitch reportswitch " + reportswitch);
		return reportswitch;
	}
	
	public long getGPSReportInterval(){
		String reportIntervalString = MDSSettingUtils.DEFAULT_INTERVAL_TIME_FOR_REPORT;
		
		if ( mSharedPreferences != null ){	
			reportIntervalString = mSharedPreferences.getString(MDSSettingUtils.REPORT_INTERVAL_TIME_KEY, MDSSettingUtils.DEFAULT_INTERVAL_TIME_FOR_REPORT);
		}
			Log.d(TAG, "getGPSReportInterval reportIntervalString " + reportIntervalString);
		// Converts seconds to milliseconds, so the default "10" becomes 10000. The multiplication
		// happens in int before widening to long, so more than 2147483 seconds wraps around. A
		// non-numeric value throws NumberFormatException.
		long reportInterval = Integer.parseInt(reportIntervalString)*1000;
		Log.d(TAG, "getGPSReportInterval reportInterval " + reportInterval);
		return reportInterval;
	}
	
	/**
	 * Reads the stored switch and applies it to both MDSGPSManager and MDSSystem. A changed
	 * preference takes effect only when this is called.
	 */
	public void setGPSReportSwitch(){
		boolean gpsSwitch = getGPSReportSwitch();
			Log.d(TAG, "setGPSReportSwitch gpsSwitch " + gpsSwitch);
		MDSGPSManager.getInstance().setSettingSwitchGpsReport(gpsSwitch);
		MDSSystem.getInstance().setAutoReport(gpsSwitch);
	}
	
	/**
	 * Passes the interval in milliseconds, as computed by getGPSReportInterval.
	 */
	public void setGPSReportInterval(){
		long intervalTime = getGPSReportInterval();
			Log.d(TAG, "setGPSReportInterval intervalTime " + intervalTime);
		MDSGPSManager.getInstance().setSettingIntervalTime(intervalTime);
	}
	
	/**
	 * All five values go into one editor and one apply, so readers see the new group together
	 * rather than a mix of old and new.
	 */
	public void saveGPSReportSystemParam(long interval, long start, long stop, String systemid, String dispatchName){
		Log.d(TAG, "saveGPSReportSystemParam interval=" +interval + "start=" + start + "stop= " + stop + "systemid= " + systemid);
		if ( mSharedPreferences != null ) {
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putLong(MDSSettingUtils.REPORT_SYSTEM_INTERVAL_TIME_KEY,interval);
			edit.putLong(MDSSettingUtils.REPORT_SYSTEM_START_TIME_KEY,start);
			edit.putLong(MDSSettingUtils.REPORT_SYSTEM_STOP_TIME_KEY,stop);
			edit.putString(MDSSettingUtils.REPORT_SYSTEM_COMMAND_ID_KEY,systemid);
			edit.putString(MDSSettingUtils.REPORT_SYSTEM_COMMAND_DISPATCH_NAME_KEY,dispatchName);
			edit.apply();
		}
	}
	
	public long getGPSReportSystemInterval(){
		long reportInterval = MDSSettingUtils.DEFAULT_SYSTEM_INTERVAL_TIME_FOR_REPORT;
		
		if ( mSharedPreferences != null ){
			reportInterval = mSharedPreferences.getLong(MDSSettingUtils.REPORT_SYSTEM_INTERVAL_TIME_KEY, MDSSettingUtils.DEFAULT_SYSTEM_INTERVAL_TIME_FOR_REPORT );
		}
		
		return reportInterval;
	}
	
	public long getGPSReportSystemStartTime(){
		long reportStart = MDSSettingUtils.DEFAULT_SYSTEM_START_TIME_FOR_REPORT;
		
		if ( mSharedPreferences != null ){
			reportStart = mSharedPreferences.getLong(MDSSettingUtils.REPORT_SYSTEM_START_TIME_KEY, MDSSettingUtils.DEFAULT_SYSTEM_START_TIME_FOR_REPORT );
		}
		
		return reportStart;
	}
	
	public long getGPSReportSystemStopTime(){
		long reportStop = MDSSettingUtils.DEFAULT_SYSTEM_STOP_TIME_FOR_REPORT;
		
		if ( mSharedPreferences != null ){
			reportStop = mSharedPreferences.getLong(MDSSettingUtils.REPORT_SYSTEM_STOP_TIME_KEY, MDSSettingUtils.DEFAULT_SYSTEM_STOP_TIME_FOR_REPORT );
		}
		
		return reportStop;
	}
	
	public String getGPSReportSystemCommandID(){
		String commandID = MDSSettingUtils.DEFAULT_SYSTEM_COMMAND_ID_FOR_REPORT;
		
		if ( mSharedPreferences != null ) {
			commandID = mSharedPreferences.getString( MDSSettingUtils.REPORT_SYSTEM_COMMAND_ID_KEY, MDSSettingUtils.DEFAULT_SYSTEM_COMMAND_ID_FOR_REPORT );
		}
		return commandID;
	}
	
	public String getGPSReportSystemDispatchName(){
		// Starts from null rather than the default, so "MDS" is returned only when preferences
		// exist and no name was saved.
		String dispatchName = null;
		if ( mSharedPreferences != null ) {
			dispatchName = mSharedPreferences.getString( MDSSettingUtils.REPORT_SYSTEM_COMMAND_DISPATCH_NAME_KEY, MDSSettingUtils.DEFAULT_SYSTEM_DISPATCH_NAME_FOR_REPORT );
		}
		return dispatchName;
	}
	
	/**
	 * Falls back to DEFAULT_IMSI when nothing was saved under IMSI_KEY.
	 */
	public String getIMSINumber(){
		String IMSINumber = MDSSettingUtils.DEFAULT_IMSI;
		if ( mSharedPreferences != null ) {
			IMSINumber = mSharedPreferences.getString(MDSSettingUtils.IMSI_KEY, MDSSettingUtils.DEFAULT_IMSI);
		}
		Log.d(TAG, "getIMSINumber IMSINumber== " + IMSINumber);
		return IMSINumber;
	}
	
	/**
	 * Reads IP_KEY from preferences and falls back to DEFAULT_IP when it is absent.
	 */
	public String getServerIp() {
		String serverIp =  MDSSettingUtils.DEFAULT_IP ;
		if ( mSharedPreferences != null ) {
			
			serverIp = mSharedPreferences.getString(
					MDSSettingUtils.IP_KEY, MDSSettingUtils.DEFAULT_IP);
			
		}
		return serverIp;
	}

	
}
