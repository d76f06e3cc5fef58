/*
 * Reads and writes a single settings row held by a content provider, reached through a fixed
 * settings URI. The constructor queries the table once and keeps the resulting cursor in a field.
 * If the table does not hold exactly one row, it first inserts a row of defaults and queries
 * again. Each getter rewinds that shared cursor and reads one column as a string. Writes go
 * through putValues, which updates one column and then replaces the cached cursor with a fresh
 * query. A non-null context is needed, because the constructor queries through its resolver
 * straight away.
 */
package com.valtanor.dataprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valtanor.common.UserInfo;

public class MDSSettingsHelper {
	private static final String TAG = "MDSSettingsHelper";
	
	private Context mContext = null;
	private ContentResolver mResolver = null;
	/**
	 * Every query, insert and update in this class goes to this one provider URI.
	 */
	private Uri mUri = MDSSettings.MDSSettingsImpl.SETTING_CONTENT_URI;
	/**
	 * Cursor shared by all getters. The constructor sets it, and putValues replaces it after each
	 * update.
	 */
	private Cursor mCursor = null;

	/**
	 * initDB writes these defaults into a fresh row. Every setting is stored as a string,
	 * including numeric and on/off values.
	 */
	private static final String DEFAULT_SERVER_IP = "192.168.1.13";
	private static final String DEFAULT_SERVER_PORT = "5080";
	private static final String DEFAULT_DISPATCHER_ID = "dis01";
	private static final String DEFAULT_NETWORK_TYPE = "4";
	private static final String DEFAULT_VIDEO_QUALITY = "1";    
	private static final String DEFAULT_CAMERA = "0";
	private static final String DEFAULT_FOCUS = "1";
	private static final String DEFAULT_AUTOACCEPT = "1";
	private static final String DEFAULT_IMSI = "46001710065";
	private static final String DEFAULT_AUTOREPORT = "0";
	private static final String DEFAULT_INTERVAL_TIME_FOR_REPORT = "10";
	private static final String DEFAULT_PATH = "/sdcard";
	private static final String DEFAULT_MM_SERVER_IP = "192.168.1.13";
	private static final String DEFAULT_MM_SERVER_PORT = "5080";
	
	/**
	 * Keys passed to updateMDSSettings that choose which column putValues writes. RET_MDSSETTINGS
	 * has no case in putValues.
	 */
	public static final int RET_MDSSETTINGS = 0;
	public static final int RET_SERVER_IP = 1;
	public static final int RET_SERVER_PORT = 2;
	public static final int RET_DISPATCHER_ID = 3;
	public static final int RET_NETWORK_TYPE = 4;   
	public static final int RET_VIDEO_QUALITY = 5;
	public static final int RET_CAMERA_ID = 6;
	public static final int RET_FOCUS_MODE = 7;
	public static final int RET_AUTO_ACCEPT_CALL = 8;
	public static final int RET_IMSI = 9;
	public static final int RET_AUTO_REPORT_GPS = 10;
	public static final int RET_INTERVAL_TIME = 11;
	public static final int RET_STORAGE_PATH = 12;
	public static final int RET_MM_SERVER_IP = 13;
	public static final int RET_MM_SERVER_PORT = 14;
	
	/**
	 * Stores the context and fetches its resolver, then loads the settings cursor. A null context
	 * or resolver is only logged, and getMDSSettings still runs afterwards.
	 */
	public MDSSettingsHelper(Context context) {
		mContext = context;
		if(mContext == null) {
			Log.d(TAG,"context is empty!");
		} else {
			mResolver = mContext.getContentResolver();
			if(mResolver == null)
			{
				Log.d(TAG,"mResolver is null!");
			}
		}
		// The cursor comes back already positioned on its first row, so the getters can read from
		// it right away.
		mCursor = getMDSSettings();
	}
	
    /**
     * Inserts one row with every column set to its default. The column names must match the keys
     * the provider checks, or the provider adds them again as empty strings.
     */
    private void initDB() {
		Log.d(TAG, "init MDS Settings DB");
		
		ContentValues values = new ContentValues();
		values.put("server_ip", DEFAULT_SERVER_IP);
		values.put("server_port", DEFAULT_SERVER_PORT);
		values.put("dispatch_id", DEFAULT_DISPATCHER_ID);
		values.put("network_type", DEFAULT_NETWORK_TYPE);
		values.put("video_quality", DEFAULT_VIDEO_QUALITY);
		values.put("camera_id", DEFAULT_CAMERA);
		values.put("focus_mode", DEFAULT_FOCUS);
		values.put("auto_accept_call", DEFAULT_AUTOACCEPT);
		values.put("imsi", DEFAULT_IMSI);
		values.put("auto_report_gps", DEFAULT_AUTOREPORT);
		values.put("interval_time", DEFAULT_INTERVAL_TIME_FOR_REPORT);
		values.put("storage_path", DEFAULT_PATH);
		values.put("mm_server_ip", DEFAULT_MM_SERVER_IP);
		values.put("mm_server_port", DEFAULT_MM_SERVER_PORT);
		
		mResolver.insert(mUri, values);
	}
	
	/**
	 * Sorting by _id descending puts the row with the highest id first, and the getters only ever
	 * read that first row.
	 */
	private Cursor getMDSSettings() {
		Cursor cursor = mResolver.query(mUri, null, null, null, "_id desc"); 
				
		int count = cursor.getCount();
		// Any count other than one, including zero or several rows, adds another default row, and
		// the query then runs again so the returned cursor sees that insert.
		if (count != 1) {
			initDB();
			cursor.close();
			cursor = mResolver.query(mUri, null, null, null, "_id desc");
		}
		
		// With zero rows, moveToFirst returns false and the cursor stays before the first row.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Maps a key to its column and writes obj into it. The two on/off settings take a Boolean and
	 * store "1" or "0". The others are cast to String, so any other type throws
	 * ClassCastException. A null Boolean throws NullPointerException on unboxing. For example,
	 * (RET_AUTO_ACCEPT_CALL, true) writes auto_accept_call = "1".
	 */
	private void putValues(int key, Object obj) {
		ContentValues values = new ContentValues();
		boolean isSet;
		
		switch (key) {
		case RET_SERVER_IP:
			values.put("server_ip", (String)obj);
			break;
		case RET_SERVER_PORT:
			values.put("server_port", (String)obj);
			break;
		case RET_DISPATCHER_ID:
			values.put("dispatch_id", (String)obj);
			break;
		case RET_NETWORK_TYPE:
			values.put("network_type", (String)obj);
			break;
		case RET_VIDEO_QUALITY:
			values.put("video_quality", (String)obj);
			break;
		case RET_CAMERA_ID:
			values.put("camera_id", (String)obj);
			break;
		case RET_FOCUS_MODE:
			values.put("focus_mode", (String)obj);
			break;
		case RET_AUTO_ACCEPT_CALL:
			isSet = (Boolean)obj;
			if(isSet)
				values.put("auto_accept_call", "1");
			else
				values.put("auto_accept_call", "0");
			break;
		case RET_IMSI:
			values.put("imsi", (String)obj);
			break;
		case RET_AUTO_REPORT_GPS:
			isSet = (Boolean)obj;
			if(isSet)
				values.put("auto_report_gps", "1");
			else
				values.put("auto_report_gps", "0");
			break;
		case RET_INTERVAL_TIME:
			values.put("interval_time", (String)obj);
			break;
		case RET_STORAGE_PATH:
			values.put("storage_path", (String)obj);
			break;
		case RET_MM_SERVER_IP:
			values.put("mm_server_ip", (String)obj);
			break;
		case RET_MM_SERVER_PORT:
			values.put("mm_server_port", (String)obj);
			break;
		}
		// Unknown keys leave the values empty, and the update still runs.

		
		mResolver.update(mUri, values, null, null);
		// The update above passes no selection, so it changes every row. Querying again here lets
		// the getters see the new value.
		mCursor = mResolver.query(mUri, null, null, null, "_id desc"); 
	}
	
	/**
	 * Public entry point for writes; all the work is done in putValues.
	 */
	public void updateMDSSettings(int key, Object obj) {
		putValues(key, obj);
	}
	
	public void    updateUserInfo(UserInfo uinfo)
	{
		
	}
	
	/**
	 * Returns null only when no cursor was loaded. The other getters follow the same pattern, each
	 * reading its own column.
	 */
	public String getServerIP(){
		String res = null;
		
		if (mCursor != null)
		{
			// The cursor is shared and replaced after each write, so it is rewound before every
			// read.
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("server_ip"));
		}
		
		return res;
	}
	
	public String getServerPort(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("server_port"));
		}
		
		return res;
	}
	
	/**
	 * Reads mm_server_ip, which is written separately from server_ip.
	 */
	public String getMMServerIP(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("mm_server_ip"));
		}
		
		return res;
	}
	
	public String getMMServerPort(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("mm_server_port"));
		}
		
		return res;
	}
	
	public String getDispatcherID(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("dispatch_id"));
		}
		
		return res;
	}
	
	public String getNetworkType(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("network_type"));
		}
		
		return res;
	}
	
	public String getVideoQuality(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("video_quality"));
		}
		
		return res;
	}
	
	public String getCameraID(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("camera_id"));
		}
		
		return res;
	}
	
	public String getFocusMode(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("focus_mode"));
		}
		
		return res;
	}
	
	/**
	 * Returns the stored string "1" or "0", not a boolean, matching what putValues writes.
	 */
	public String getAutoAcceptCall(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("auto_accept_call"));
		}
		
		return res;
	}
	
	public String getIMSI(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("imsi"));
		}
		
		return res;
	}
	
	/**
	 * Like getAutoAcceptCall, this returns "1" or "0" as a string.
	 */
	public String getAutoReportGPS(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("auto_report_gps"));
		}
		
		return res;
	}
	
	/**
	 * The interval is kept as text, for example the default "10", so callers must parse it
	 * themselves.
	 */
	public String getIntervalTime(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("interval_time"));
		}
		
		return res;
	}
	
	/**
	 * Returns the stored path text; defaults to "/sdcard" when the row was created by initDB.
	 */
	public String getStoragePath(){
		String res = null;
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			res = mCursor.getString(mCursor.getColumnIndex("storage_path"));
		}
		
		return res;
	}
}
