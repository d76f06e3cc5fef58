/*
 * Keeps a most-recently-used list of favourite contacts in a content provider, capped at ten rows,
 * and keeps contact status subscriptions in step through MDSSubscribeStatus. Adding an entry first
 * deletes any row with the same uid. A new uid on a full list also evicts the row with the oldest
 * LastTime and cancels that row's subscription before inserting. Reads return rows newest first,
 * mapped by column position into FavoritePeople, and every query, insert and delete uses
 * DISTINCT_ALL_CONTENT_URI.
 */
package com.valtanor.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.PubFunction;
import com.valtanor.contactstatus.MDSSubscribeStatus;
import com.valtanor.dataprovider.FavoritePeopleDefine;

import java.util.ArrayList;

public class FavoritePeopleHelper {

	private String TAG = "FavoritePeopleHelper";
	private ContentResolver mFavoritePeopleResolver;
	private Context mContext;
	private Uri mUri = FavoritePeopleDefine.FavoritePeople.DISTINCT_ALL_CONTENT_URI;
	private int MAX_PEOPLE_COUNT = 10;
	
	/**
	 * A null context leaves the resolver null; the methods that check for that then return -1,
	 * false or 0 without touching the provider.
	 */
	public FavoritePeopleHelper(Context context)
	{
		mContext = context;
		if (null == mContext) 
		{
			Log.e(TAG, "Context is empty");
		} 
		else 
		{
			mFavoritePeopleResolver = mContext.getContentResolver();
		}
	}
	
	/**
	 * Columns 0 to 4 are read by position as id, uid, number, name and type, so the provider's
	 * column order must match; LastTime is looked up by name. Returns an empty list when the query
	 * gives no cursor.
	 */
	public ArrayList<FavoritePeople> GetAllFavoritePeople()
	{
		ArrayList<FavoritePeople> retPeopleList = new ArrayList<FavoritePeople>();
		Cursor cur = null;
		String order = "LastTime desc";
		cur = mFavoritePeopleResolver.query(mUri, null, null, null, order);
		if (cur != null)
		{
			while(cur.moveToNext()) 
			{
				FavoritePeople peopleInfo = new FavoritePeople();
				peopleInfo.setID(cur.getInt(0));
				peopleInfo.setUID(cur.getString(1));
				peopleInfo.setPhoneNumber(cur.getString(2));
				peopleInfo.setName(cur.getString(3));
				peopleInfo.setPeopleType(PubFunction.PeopleType.fromInt(cur.getInt(4)));
				// Read from the LastTime column by name.
				peopleInfo.setLastTime(cur.getLong(cur.getColumnIndex("LastTime")));
				retPeopleList.add(peopleInfo);
			}
			
			cur.close();
		}
		else
		{
			Log.d(TAG, "load  FavoritePeople cus is null");
		}
		return retPeopleList;
	}
	
	public void deleteAllFavoritePeople()
	{
		mFavoritePeopleResolver.delete(mUri, null, null);
	}
	
	/**
	 * Also cancels every status subscription, handing completeMessage on to MDSSubscribeStatus.
	 */
	public void deleteAllFavoritePeople(Message completeMessage)
	{
		mFavoritePeopleResolver.delete(mUri, null, null);
		MDSSubscribeStatus.getInstance().cancelAllSubscribeContact(completeMessage);
	}
	
	/**
	 * True only when at least one row was deleted; String.valueOf turns a null uid into the string
	 * "null".
	 */
	public boolean DeleteFavoritePeopleByUID(String uid){
		int count = 0;
		boolean ret = false;
		if(mFavoritePeopleResolver!=null)
		{
			Log.d(TAG,"DeleteFavoritePeopleByUID.");  
			
			String where = "uid=?";
			count = mFavoritePeopleResolver.delete(mUri, where, new String[] { String.valueOf(uid) });
			Log.d(TAG,"DeleteFavoritePeopleByUID  count" + count);
			if(count > 0)
			{
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * The id is quoted inside the selection; returns true only when a row was deleted.
	 */
	public boolean DeleteFavoritePeopleByID(long id)
	{
		int count = 0;
		boolean ret = false;
		if(mFavoritePeopleResolver != null)
		{
			String where = "_id=" + "'" + id +"'";
			count = mFavoritePeopleResolver.delete(mUri, where, null);
			if(count > 0){
				ret = true;
			}
		}
		return ret;
	}
	
	public  long AddOneFavoritePeople(FavoritePeople peopleInfo)
	{
		long resultId = -1;
		Log.d(TAG, "AddOneFavoritePeople");
	
		if(peopleInfo!=null && mFavoritePeopleResolver != null)
		{
			ContentValues values = new ContentValues();
		
			values.put("uid",peopleInfo.getUID());
			values.put("Number",peopleInfo.getPhoneNumber());
			values.put("PeopleName", peopleInfo.getName());
			// The type is stored as its enum ordinal, and readers turn it back with
			// PeopleType.fromInt.
			values.put("PeopleType", peopleInfo.getPeopleType().ordinal());
			// Each insert stamps the current time, which orders the list and picks the row to
			// evict.
			values.put("LastTime", System.currentTimeMillis());
	
			try {
				String firstUID = peopleInfo.getUID();
				// The count is taken before the uid's own row is removed. Example: with ten rows
				// and a new uid, totalNumber is 10 and isInFlag is false, so the oldest row goes
				// and the table is back at ten after the insert. Re-adding a listed uid deletes
				// and reinserts it with a fresh LastTime and evicts nothing.
				int totalNumber = getAllPeopleCount();
				boolean isInFlag = DeleteFavoritePeopleByUID(firstUID);
				Log.d(TAG, "AddOneFavoritePeople isInFlag =" + isInFlag);
				// a new entry on a full list replaces the oldest one
				if ( !isInFlag && MAX_PEOPLE_COUNT <= totalNumber) {
					// Fetched before the delete so its uid is still known when cancelling its
					// subscription.
					FavoritePeople deleteFavoritePeople = getLastestFavoritePeople();
					Log.d(TAG, "AddOneFavoritePeople deleteFavoritePeople = " + deleteFavoritePeople);
					String where = "_id IN (SELECT _id FROM favoritepeople ORDER BY LastTime ASC LIMIT 1)";
					mFavoritePeopleResolver.delete(mUri, where, null);
					
					Log.d(TAG, "AddOneFavoritePeople Delete the first record.");
					if (null != deleteFavoritePeople)
					{
						Log.d(TAG, "AddOneFavoritePeople deleteFavoritePeople  UID= " + deleteFavoritePeople.getUID());
						Log.d(TAG, "AddOneFavoritePeople cancelSubscribeContact.");
						MDSSubscribeStatus.getInstance().cancelSubscribeContact(deleteFavoritePeople.getUID());
					}
				}
					
				Uri uri = mFavoritePeopleResolver.insert(mUri, values);
				Log.d(TAG, "uri==" + uri);
				if (uri != null) {
					resultId = ContentUris.parseId(uri);
					MDSSettingUtils setting = MDSSettingUtils.getInstance();
					// The inserted uid is recorded as the current selection through
					// MDSSettingUtils.
					setting.setMainActivitySelectionFPUID(peopleInfo.getUID());
					
					Log.i(TAG, "insert id=" + resultId);
					// Only a uid that was not already listed is subscribed; a re-added uid is not
					// subscribed again.
					if(resultId != 0 && !isInFlag)
					{
						Log.d(TAG, "AddOneFavoritePeople addSubscribeContact");
						MDSSubscribeStatus.getInstance().addSubscribeContact(peopleInfo.getUID(), peopleInfo.getPeopleType());
					}
				}
			} catch (Exception ex) {
				// The exception is logged and resultId is returned as it stood: -1 unless the
				// insert had already succeeded.
				Log.e(TAG, ex.getMessage());
			}
		}
		return resultId;			
	}
	
	/**
	 * Returns the row with the smallest LastTime, the same row the eviction delete removes, or
	 * null when there are no rows or no cursor.
	 */
	private FavoritePeople getLastestFavoritePeople() {
		FavoritePeople peopleInfo = null;
		Cursor cur = null;
		
		String where = "_id IN (SELECT _id FROM favoritepeople ORDER BY LastTime ASC LIMIT 1)";
		cur = mFavoritePeopleResolver.query(mUri, null, where, null, null);
		if (cur != null) {
			if(cur.moveToNext())
			{
				peopleInfo = new FavoritePeople();
				peopleInfo.setID(cur.getInt(0));
				peopleInfo.setUID(cur.getString(1));
				peopleInfo.setPhoneNumber(cur.getString(2));
				peopleInfo.setName(cur.getString(3));
				peopleInfo.setPeopleType(PubFunction.PeopleType.fromInt(cur.getInt(4)));
				peopleInfo.setLastTime(cur.getLong(cur.getColumnIndex("LastTime")));
			}
			cur.close();
		}
		return peopleInfo;
	}
	
	/**
	 * Counts by querying every row; returns 0 when there is no resolver.
	 */
	public int getAllPeopleCount(){
		Cursor cus = null;
		int resultSum = 0;
		if(null==mFavoritePeopleResolver)
		{
			return resultSum;
		}
		else
		{
			cus = mFavoritePeopleResolver.query(mUri, null, null, null, null);
			resultSum = cus.getCount();
			cus.close();
		}
		
		return resultSum;
	}
}
