/*
 * Serves one SQLite table, MDSSettings, through the content-provider interface. onCreate gets the
 * database helper singleton and opens a writable database, and insert, query and update all use
 * that database. A static block registers a single URI path under code 0. insert fills any missing
 * settings column with an empty string before writing. query passes its arguments straight to the
 * table, while update also sends a change notification. delete and getType do nothing.
 */
package com.valtanor.dataprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class MDSSettingsProvider extends ContentProvider{
	/**
	 * These codes mirror the helper's keys. Only RET_MDSSETTINGS is used here, as the matcher code
	 * for the settings path.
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
	
	/**
	 * Filled in by the static block at the end of the class.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private MDSDBHelper mDBHelper;
    /**
     * Writable database opened once in onCreate. The insert, query and update methods all use it.
     */
    private SQLiteDatabase mMDSDB;
    private static final String TAG = "MDSSettingsProvider";
    
	/**
	 * Returns 0 without touching the database.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		return 0;
	}

	/**
	 * Returns null for every URI.
	 */
	@Override
	public String getType(Uri uri) {
		
		return null;
	}

	/**
	 * Copies the caller's values, so filling in defaults never changes the caller's object.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues iniValues) {
		ContentValues values;
		if (iniValues != null) {
			values = new ContentValues(iniValues);	
		} else {
			values = new ContentValues();
		}
		
		String table = "";
		String nulColumnHack = "";
		
		switch(mUriMatcher.match(uri)){
		case RET_MDSSETTINGS:{
			table = "MDSSettings";
			// fill every missing column with an empty string
			if(values.containsKey("server_ip") == false) {
				values.put("server_ip","");
			}
			if(values.containsKey("server_port") == false) {
				values.put("server_port","");
			}
			if(values.containsKey("dispatch_id") == false) {
				values.put("dispatch_id","");
			}
			if(values.containsKey("mm_server_ip") == false) {
				values.put("mm_server_ip","");
			}
			if(values.containsKey("mm_server_port") == false) {
				values.put("mm_server_port","");
			}
			if(values.containsKey("network_type") == false) {
				values.put("network_type","");
			}
			if(values.containsKey("video_quality") == false) {
				values.put("video_quality","");
			}
			if(values.containsKey("camera_id") == false) {
				values.put("camera_id","");
			}
			if(values.containsKey("focus_mode") == false) {
				values.put("focus_mode","");
			}
			if(values.containsKey("auto_accept_call") == false) {
				values.put("auto_accept_call","");
			}
			if(values.containsKey("imsi") == false) {
				values.put("imsi","");
			}
			if(values.containsKey("auto_report_gps") == false) {
				values.put("auto_report_gps","");
			}
			if(values.containsKey("interval_time") == false) {
				values.put("interval_time","");
			}
			if(values.containsKey("storage_path") == false) {
				values.put("storage_path","");
			}
		}
			break;
		}		
		
		try {
	        long rowId = mMDSDB.insert(table, nulColumnHack, values);
	        // A row id above zero means the insert succeeded, and only then is the new row's URI
	        // announced to observers.
	        if(rowId > 0){
	        	Uri mdssettingsUri = ContentUris.withAppendedId(uri, rowId);
	        	getContext().getContentResolver().notifyChange(mdssettingsUri, null);
	        }
		} catch (SQLiteConstraintException e){
			Log.e(TAG + "insert", e.getMessage());
		} catch (Exception e) {
			Log.e(TAG + "insert", e.getMessage());
		}
		
		// Returns null even after a successful insert, so callers never get the row URI. Errors
		// show up only in the log.
		return null;
	}

	/**
	 * Reuses the shared helper and opens the database only once. It returns false when no database
	 * could be opened.
	 */
	@Override
	public boolean onCreate() {
		if(mDBHelper == null){
			mDBHelper = MDSDBHelper.getInstance(getContext());
		}
        
        if(mMDSDB == null){
        	mMDSDB = mDBHelper.getWritableDatabase();
        }
        
        return ((mMDSDB == null) ? false : true);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

        // For any URI other than the settings path, the cursor stays null.
        switch(mUriMatcher.match(uri)){

		case RET_MDSSETTINGS:
	        cursor = mMDSDB.query(false, 
	        		"MDSSettings",
	        		projection, selection, selectionArgs,
	        		null, null, sortOrder, null);
			break;
        }        
        
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String table = "";
		// Unlike insert and query, an unmatched URI here throws IllegalArgumentException.
		switch(mUriMatcher.match(uri)){
		case RET_MDSSETTINGS:
			table = "MDSSettings";
			break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		Log.d(TAG,"update");
		int count = mMDSDB.update(table, values, selection, selectionArgs);
        // Observers are notified on the URI that was passed in, even when zero rows changed.
        getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
	
	static {
		mUriMatcher.addURI("com.valtanor.dataprovider.mdssettingsprovider", "MDSSettings", RET_MDSSETTINGS);
	}

}
