/*
 * Holds the contract for the settings table: its content authority, column names, content URI and
 * the CREATE TABLE statement that MDSDBHelper runs. Every setting column is text that defaults to
 * an empty string, so values such as ports and the interval time are stored as text.
 * MDSSettingsImpl only holds constants and cannot be instantiated, and BaseColumns supplies its
 * _ID key.
 */
package com.valtanor.dataprovider;

import android.net.Uri;
import android.provider.BaseColumns;

public class MDSSettings {

	private static final String TAG = "MDSSettings";
	
	public static final String AUTHORITY
	="com.valtanor.dataprovider.mdssettingsprovider";
	
	public static final class MDSSettingsImpl  implements BaseColumns {
		/**
		 * The table name and SETTING hold the same string.
		 */
		public static final String TABLE_SETTINGS = "MDSSettings"; 
		public static final String SETTING = "MDSSettings"; 
		public static final String SERVER_IP = "server_ip";
		public static final String SERVER_PORT = "server_port";
		public static final String DISPATCHER_ID = "dispatch_id";
		public static final String MM_SERVER_IP = "mm_server_ip";
		public static final String MM_SERVER_PORT = "mm_server_port";
		public static final String NETWORK_TYPE = "network_type";
		public static final String VIDEO_QUALITY = "video_quality";
		public static final String CAMERA_ID = "camera_id";
		public static final String FOCUS_MODE = "focus_mode";
		public static final String AUTO_ACCEPT_CALL = "auto_accept_call";
		public static final String IMSI = "imsi";
		public static final String AUTO_REPORT_GPS = "auto_report_gps";
		public static final String INTERVAL_TIME="interval_time";
		
		public static final String STORAGE_PATH = "storage_path";
		
		
		public static final Uri SETTING_CONTENT_URI ;
		
		static {SETTING_CONTENT_URI =
		 Uri.parse("content://" + AUTHORITY + "/" + TABLE_SETTINGS);
		}
		
		/**
		 * Orders rows newest first by descending _ID.
		 */
		public static final String DEFAULT_SORT_ORDER = _ID + " desc";

		/**
		 * IF NOT EXISTS lets this statement run repeatedly; MDSDBHelper.onCreate has no DROP for
		 * this table, while onUpgrade drops it first through mTableList.
		 */
		public static final String TABLE_MDSSETTINGS_CREATE = 
	    		"CREATE TABLE IF NOT EXISTS " + MDSSettings.MDSSettingsImpl.TABLE_SETTINGS + " (" +
	    		MDSSettings.MDSSettingsImpl._ID + " integer primary key autoincrement, " +
	    		MDSSettings.MDSSettingsImpl.SERVER_IP + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.SERVER_PORT + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.DISPATCHER_ID+ " text default '',"+
	    		MDSSettings.MDSSettingsImpl.MM_SERVER_IP + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.MM_SERVER_PORT + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.NETWORK_TYPE+ " text default '',"+
	    		MDSSettings.MDSSettingsImpl.VIDEO_QUALITY + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.CAMERA_ID + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.FOCUS_MODE + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.AUTO_ACCEPT_CALL + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.IMSI + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.AUTO_REPORT_GPS + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.INTERVAL_TIME + " text default '',"+
	    		MDSSettings.MDSSettingsImpl.STORAGE_PATH + " text default ''" + ");";
		
		/**
		 * The private constructor blocks instantiation.
		 */
		private MDSSettingsImpl() {}
	}
}
