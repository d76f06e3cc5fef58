/*
 * Serves the favoritepeople SQLite table to content resolvers under three URI patterns. The
 * patterns are the whole table, one row by numeric id, and a number form where the caller supplies
 * the whole selection. The database comes from the MDSDBHelper singleton: onCreate opens it
 * writable, and query reopens it readable on every call, replacing the shared DMSDB field that
 * delete, insert and update also use. Successful writes notify observers on the affected URI.
 * Insert accepts only the whole-table URI and fills in defaults for missing columns before
 * writing.
 */
package com.valtanor.dataprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valtanor.common.PubFunction;

public class FavoritePeopleProvider extends ContentProvider {
	private static final String TAG = "FavoritePeopleProvider";
	private SQLiteDatabase DMSDB;
	private MDSDBHelper dbHelper;
	/**
	 * Codes returned by uriMatcher; ONE_PEOPLE_ID matches people_id/ followed by digits.
	 */
	public static final int ALL_PEOPLE = 1;
	  
	public static final int ONE_PEOPLE_ID = 2;

	public static final int ONE_PEOPLE_BY_NUMBER = 3;
	  
	private static final UriMatcher uriMatcher; 
	private Context mContenxt;
	static {  
        // Because of NO_MATCH, an unregistered URI falls to each switch's default branch, which
        // throws IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("com.valtanor.dataprovider.favoritepeopleprovider", "all_people", ALL_PEOPLE);
        uriMatcher.addURI("com.valtanor.dataprovider.favoritepeopleprovider","people_id/#",ONE_PEOPLE_ID);
        uriMatcher.addURI("com.valtanor.dataprovider.favoritepeopleprovider", "people_by_number",ONE_PEOPLE_BY_NUMBER);
	}  
	   
	@Override
	public boolean onCreate() {
		mContenxt = getContext();
		dbHelper = MDSDBHelper.getInstance(getContext());
		DMSDB = dbHelper.getWritableDatabase();
		// Reports failure to the platform when no database could be opened.
		return (DMSDB ==null)?false:true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count=0;
		
		if(DMSDB == null)
			return count;
		
		switch (uriMatcher.match(uri)) {
		case ALL_PEOPLE:
			count = DMSDB.delete("favoritepeople", selection, selectionArgs); //删除用户的所有收藏联系人
			break;
		case ONE_PEOPLE_ID: {
			// Path segment 1 is the digits after people_id/, so people_id/7 gives "7", which is
			// then ANDed with any caller selection.
			String noteId = uri.getPathSegments().get(1);
			count = DMSDB.delete("favoritepeople","_id="+noteId
					+(!TextUtils.isEmpty(selection)?" AND ("+selection+')':""),selectionArgs); //删除该用户的某一收藏联系人
			break;
		}
		// Behaves exactly like ALL_PEOPLE: rows are chosen only by the caller's selection.
		case ONE_PEOPLE_BY_NUMBER:
			count = DMSDB.delete("favoritepeople", selection, selectionArgs); //根据号码删除该用户的某一收藏联系人
			break;
		default:
	        throw new IllegalArgumentException("Unsupported URI: " + uri); 
		}
		this.mContenxt.getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String mt;
		switch (uriMatcher.match(uri)) {
		case ALL_PEOPLE:
			 mt = "vnd.android.cursor.dir/people";
			break;
		case ONE_PEOPLE_ID:	
		case ONE_PEOPLE_BY_NUMBER:
			mt = "vnd.android.cursor.item/people"; //某一收藏联系人
			break;
		default:
	        throw new IllegalArgumentException("Unsupported URI: " + uri); 
		}
		return mt;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Any other URI is rejected before the database is touched.
		if (uriMatcher.match(uri) != ALL_PEOPLE) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		Uri u = null;
		if(DMSDB == null)
			return u;
			
		ContentValues values;
		if (initialValues != null) {
			// Copies the caller's values so the defaults added below do not change the caller's
			// object.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
					
		ContentValues contentTable=values;
		nullColumnHack = "";
		String sql="";
		switch (uriMatcher.match(uri)) {
		case ALL_PEOPLE:
			// Fills in missing columns and returns the table name used as the insert target.
			sql=DefaultFavoritePeopleValue(contentTable);
			break;
		default:
			break;
		}
		
		try {
			long rowId = DMSDB.insert(sql, nullColumnHack, values);
			// SQLiteDatabase.insert returns -1 on failure, and then no URI or notification is
			// produced; on success, row 5 yields the incoming URI with /5 appended.
			if (rowId > 0) {
				u = ContentUris.withAppendedId(uri, rowId);
				this.mContenxt.getContentResolver().notifyChange(u, null);
			}
		} catch (Exception e) {
			Log.e("FavoritePeopleProviderinsert", e.getMessage());
		}
		
		return u;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String orderBy = null;
		Cursor c = null;
		
		// Fetches the helper and a readable database on every query and stores them in DMSDB, the
		// same field the write methods use.
		dbHelper = MDSDBHelper.getInstance(this.getContext());
	    DMSDB = dbHelper.getReadableDatabase();
		if(DMSDB == null)
			return c;
		
		switch (uriMatcher.match(uri)) {
		case ALL_PEOPLE:
			c = DMSDB.query(false, "favoritepeople".toLowerCase() , projection, selection, selectionArgs, null, null, sortOrder, null);
			break;
		case ONE_PEOPLE_ID: {
			long id=ContentUris.parseId(uri);
			String where="_id=" + id;
			// A non-empty selection is appended after "and" without parentheses, for example
			// "_id=7 and uid=?".
			if(selection!=null && !"".equals(selection)){
				where += " and " + selection;
			}
			// For this pattern orderBy is null, so rows come back in the database's own order.
			c = DMSDB.query("favoritepeople".toLowerCase(), projection, where, selectionArgs, null, null, orderBy);
			break;
		}
		case ONE_PEOPLE_BY_NUMBER: {
			c = DMSDB.query("favoritepeople".toLowerCase(), projection, selection, selectionArgs, null, null, sortOrder);
			break;
		}
		default: {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		}
		return c;
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
	
		int affectRows=0;
		
		if(DMSDB == null)
			return affectRows;
		
		switch (uriMatcher.match(uri)) {
		case ALL_PEOPLE:
			affectRows = DMSDB.update("favoritepeople", values, selection,
					selectionArgs);
			break;
			
		case ONE_PEOPLE_ID: {
			String noteId = uri.getPathSegments().get(1);
			affectRows = DMSDB.update("favoritepeople", values,
					 "_id="+noteId +(TextUtils.isEmpty(selection)?"":" AND ("+selection+')'),
					selectionArgs);
			break;
		}
		
		case ONE_PEOPLE_BY_NUMBER: {
			affectRows = DMSDB.update("favoritepeople", values, selection, selectionArgs);
				
			break;
		}

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		mContenxt.getContentResolver().notifyChange(uri, null);
		return affectRows;

	}
	
	/**
	 * Passed to SQLiteDatabase.insert; both insert and DefaultFavoritePeopleValue set it to an
	 * empty string.
	 */
	private String nullColumnHack;
	/**
	 * Adds defaults only for absent keys: empty strings for Number, PeopleName, Reserve1 and
	 * Reserve2, PERSONAL's ordinal for PeopleType, and 0 for LastTime. uid gets no default. The
	 * given values are changed in place.
	 */
	private String DefaultFavoritePeopleValue(ContentValues values){
		nullColumnHack="";
		String s="favoritepeople";
		if(!values.containsKey("Number"))
		{
			values.put("Number", "");
		}
		if(!values.containsKey("PeopleName"))
		{
			values.put("PeopleName", "");
		}
		if(!values.containsKey("PeopleType"))
		{
			values.put("PeopleType", PubFunction.PeopleType.PERSONAL.ordinal());
		}
		if(!values.containsKey("LastTime"))
		{
			values.put("LastTime", 0);
		}
		if(!values.containsKey("LastTime"))
		{
			values.put("LastTime", 0);
		}
		if(!values.containsKey("Reserve1"))
		{
			values.put("Reserve1","");
		}
		if(!values.containsKey("Reserve2"))
		{
			values.put("Reserve2", "");
		}
		return s;
	}

}
