/*
 * Wraps content resolver calls on the favorite-people table. It reads rows into FavoritePeople
 * objects, deletes rows by uid, by id or all at once, and adds entries. When it adds a single
 * entry it keeps the table capped at MAX_PEOPLE_COUNT rows by evicting the row with the smallest
 * LastTime. Adding also updates subscriptions through MDSSubscribeStatus and stores the added uid
 * as the main activity selection through MDSSettingUtils. Every operation uses the resolver taken
 * from the constructor's context.
 */
package com.valtanor.dataprovider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.PubFunction;
import com.valtanor.contactstatus.MDSSubscribeStatus;
import com.valtanor.system.MDSSettingUtils;

import java.util.ArrayList;

public class FavoritePeopleHelper {
	
	private String TAG  = "FavoritePeopleHelper";
	private Context mContext;
	private ContentResolver mFavoritePeopleResolver;
	/**
	 * Only AddOneFavoritePeople reads this cap: once the table holds this many rows, a uid that is
	 * not yet stored evicts the oldest row.
	 */
	private int MAX_PEOPLE_COUNT = 10;
	/**
	 * Every query, delete and insert in this class goes through this one URI.
	 */
	private Uri mUri =  FavoritePeopleDefine.FavoritePeople.DISTINCT_ALL_CONTENT_URI;
	
	/**
	 * With a null context the resolver stays null, and the methods that check it return -1, 0 or
	 * false instead.
	 */
	public FavoritePeopleHelper(Context context){
		mContext = context;
		if (mContext == null){
			Log.e(TAG, "Context is empty");
		}else{
			mFavoritePeopleResolver = mContext.getContentResolver();
		}
	}
	
	/**
	 * description:Method to get all favorite people 
	 * */
	public ArrayList<FavoritePeople> GetAllFavoritePeople(){

		ArrayList<FavoritePeople> retPeopleList = new ArrayList<FavoritePeople>();
		
		// Newest first: LastTime holds the insert time in milliseconds, so recently added or
		// re-added people sort ahead.
		String order = "LastTime desc";
		Cursor cur = mFavoritePeopleResolver.query(mUri, null, null, null, order);
		// A null cursor yields an empty list rather than null.
		if (cur != null) {
			while(cur.moveToNext()){
				FavoritePeople peopleInfo = new FavoritePeople();
				// Column positions 0 to 4 are assumed to be id, uid, number, name and type.
				// LastTime is read by its column name.
				peopleInfo.setID(cur.getInt(0));
				peopleInfo.setUID(cur.getString(1));
				peopleInfo.setPhoneNumber(cur.getString(2));
				peopleInfo.setName(cur.getString(3));
				peopleInfo.setPeopleType(PubFunction.PeopleType.fromInt(cur.getInt(4)));
				peopleInfo.setLastTime(cur.getLong(cur.getColumnIndex("LastTime")));
				retPeopleList.add(peopleInfo);
			}
			cur.close();
		}else {
			Log.d(TAG, "load  FavoritePeople cus is null");
		}
		
		return retPeopleList;
	}
	
	/**
	 * description:Method to get one favorite people by uid
	 * */
	public FavoritePeople getFavoritePeopleByUid(String uid){
		FavoritePeople peopleInfo = null;
		Cursor cur = null;
		String where = "uid=?" ; //筛选的条件
		
		try{
			// The uid is bound as a selection argument; String.valueOf turns a null uid into the
			// text "null".
			cur = mFavoritePeopleResolver.query(mUri, null, where, new String[]{String.valueOf(uid)}, null);
			// Only the first matching row is read; any further rows with the same uid are ignored.
			if (cur != null && cur.moveToNext()) {
				peopleInfo = new FavoritePeople();
				peopleInfo.setID(cur.getInt(0));
				peopleInfo.setUID(cur.getString(1));
				peopleInfo.setPhoneNumber(cur.getString(2));
				peopleInfo.setName(cur.getString(3));
				peopleInfo.setPeopleType(PubFunction.PeopleType.fromInt(cur.getInt(4)));
				peopleInfo.setLastTime(cur.getLong(cur.getColumnIndex("LastTime")));
			}
		}catch (SQLiteException e) {
			e.printStackTrace();
			peopleInfo = null;
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return peopleInfo;
	}
	
	/**
	 * description:Method to get the people with the oldest LastTime
	 * */
	private FavoritePeople getLastestFavoritePeople(){
		FavoritePeople peopleInfo = null;
		// The subquery names the favoritepeople table directly, so it picks the oldest row across
		// the whole table.
		String where = "_id IN (SELECT _id FROM favoritepeople ORDER BY LastTime ASC LIMIT 1)";
		Cursor cur = mFavoritePeopleResolver.query(mUri, null, where, null, null);
		if (cur != null) {
			if(cur.moveToNext()){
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
	 * description:Method to delete all people
	 * */
	public void deleteAllFavoritePeople(){
		mFavoritePeopleResolver.delete(mUri, null, null);
	}
	/**
	 * Clears the table, then asks MDSSubscribeStatus to cancel all subscriptions, passing
	 * completeMessage along.
	 */
	public void deleteAllFavoritePeople(Message completeMessage){
		mFavoritePeopleResolver.delete(mUri, null, null);
		MDSSubscribeStatus.getInstance().cancelAllSubscribeContact(completeMessage);
	}
	
	/**
	 * Returns how many rows held this uid (0 if none) or -1 without a resolver;
	 * AddOneFavoritePeople treats a positive count as "already a favorite".
	 */
	public int DeleteFavoritePeopleByUID(String uid ){

		if (mFavoritePeopleResolver == null)
			return -1;
		
		Log.d(TAG, "DeleteFavoritePeopleByUID.");
		String where = "uid=?" ; //筛选的条件
		int count = mFavoritePeopleResolver.delete(mUri, where, new String[]{String.valueOf(uid)});
		Log.d(TAG, "DeleteFavoritePeopleByUID  count" + count);
		return count;
	}
	/**
	 * True only when at least one row with this _id was removed.
	 */
	public boolean DeleteFavoritePeopleByID(long id ){

		if (mFavoritePeopleResolver == null)
			return false;
				
		String where = "_id=" + "'" + id + "'" ; //筛选的条件
		int count = mFavoritePeopleResolver.delete(mUri, where, null);
		if (count > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Stamps LastTime with the current time, so re-adding a stored uid moves it to the top of
	 * GetAllFavoritePeople. Returns the new row id, or -1 on null input, a missing resolver, a
	 * null insert result, or an exception raised before the id is parsed.
	 */
	public long AddOneFavoritePeople(FavoritePeople peopleInfo){
		
		Log.d(TAG , "AddOneFavoritePeople");
		if (peopleInfo == null || mFavoritePeopleResolver == null){
			return -1;
		}
		
		ContentValues values = new ContentValues();
		
		values.put("uid", peopleInfo.getUID());
		values.put("Number", peopleInfo.getPhoneNumber());
		values.put("PeopleName", peopleInfo.getName());
		values.put("PeopleType", peopleInfo.getPeopleType().ordinal());
		values.put("LastTime", System.currentTimeMillis());
		
		Uri uri;
		long retId = -1;
		try {				
			//判断联系人是否已经在FP列表中,如果在，则先删除该联系人
			String uid = peopleInfo.getUID();
			// Counted before the delete below, so the count still includes this uid's old row if
			// it has one.
			int totalNumber = getAllPeopleCount();
			int  isInFlag = DeleteFavoritePeopleByUID(uid);
			Log.d(TAG , "AddOneFavoritePeople isInFlag =" + isInFlag);
			
			// Eviction runs only for a new uid, because a stored uid was just deleted and the
			// count cannot grow. Example: with 10 rows and a new uid, totalNumber is 10 and 10 <=
			// 10, so the oldest row goes before the insert and the table stays at 10.
			if (isInFlag <= 0){
				if (MAX_PEOPLE_COUNT <= totalNumber){
					//判断完aftpeople列表中联系人是否在收藏列表中，如果部在则判断表中记录是否大于预设人数，大于则替换掉最下面一条记录，小于则添加
					FavoritePeople deleteFavoritePeople = getLastestFavoritePeople();
					Log.d(TAG , "AddOneFavoritePeople deleteFavoritePeople = " + deleteFavoritePeople);
					
					// Same subquery as getLastestFavoritePeople, so the row deleted is the one
					// just read, and that row's uid is then unsubscribed.
					String where = "_id IN (SELECT _id FROM favoritepeople ORDER BY LastTime ASC LIMIT 1)";
						
					mFavoritePeopleResolver.delete(mUri, where, null);
					
					Log.d(TAG , "AddOneFavoritePeople Delete the first record.");
					
					Log.d(TAG , "AddOneFavoritePeople deleteFavoritePeople  UID= "+deleteFavoritePeople.getUID());
					if(deleteFavoritePeople != null)
					{
						Log.d(TAG , "AddOneFavoritePeople cancelSubscribeContact.");
						MDSSubscribeStatus.getInstance().cancelSubscribeContact(deleteFavoritePeople.getUID());
					}
					
				}
			
			}
				
			uri = mFavoritePeopleResolver.insert(mUri, values);
			Log.d(TAG , "uri==" + uri);
			if(uri!=null)
			{
				// parseId reads the trailing id segment that the provider's insert appends.
				retId = ContentUris.parseId(uri);
				
				//设置当前选择的联系人UID
				MDSSettingUtils mdsSettingUtils = MDSSettingUtils.getInstance();
				mdsSettingUtils.setMainActivitySelectionFPUID(peopleInfo.getUID());
				Log.i(TAG, "insert id=" + retId);
			
				// Only a newly added uid gets a subscription; re-adding a stored uid does not
				// subscribe it again.
				if(retId != 0 && isInFlag <= 0) //返回的ID为0，表示插入不成功
				{
					Log.d(TAG , "AddOneFavoritePeople addSubscribeContact");
					MDSSubscribeStatus.getInstance().addSubscribeContact(peopleInfo.getUID(), peopleInfo.getPeopleType());
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return retId;
	}
	
	/**
	 * Adds each usable entry the way AddOneFavoritePeople does, but with no size cap and no
	 * eviction. Returns the id of the last row inserted, or stops at the first null insert or
	 * exception and returns the last id obtained so far (-1 if none).
	 */
	public long AddMoreFavoritePeople(ArrayList<FavoritePeople> peopleInfos){
		
		Log.d(TAG , "AddOneFavoritePeople");
		if (peopleInfos == null || mFavoritePeopleResolver == null){
			return -1;
		}
		
		long retId = -1;
		for (int i=0;i<peopleInfos.size();i++){

			FavoritePeople peopleInfo = peopleInfos.get(i);
			
			// Entries with an empty name or an UNDEFINE type are skipped and do not stop the loop.
			if(peopleInfo.getName().equals("") || peopleInfo.getPeopleType() == PubFunction.PeopleType.UNDEFINE){
				continue;
			}
							
			ContentValues values = new ContentValues();
			
			values.put("uid", peopleInfo.getUID());
			values.put("Number", peopleInfo.getPhoneNumber());
			values.put("PeopleName", peopleInfo.getName());
			values.put("PeopleType", peopleInfo.getPeopleType().ordinal());
			// Each entry reads the clock separately, so later entries in the list sort as newer or
			// tie with earlier ones within the same millisecond.
			values.put("LastTime", System.currentTimeMillis());
				
			
			Uri uri;
			try {
			
			//判断联系人是否已经在FP列表中,如果在，则先删除该联系人
			String uid = peopleInfo.getUID();		
			this.getAllPeopleCount();
			int  isInFlag = DeleteFavoritePeopleByUID(uid);
			Log.d(TAG , "AddOneFavoritePeople isInFlag =" + isInFlag);
				
			uri = mFavoritePeopleResolver.insert(mUri, values);
			Log.d(TAG , "uri==" + uri);
			if(uri==null)
			{
				return retId;
			}
			retId = ContentUris.parseId(uri);
			
			//设置当前选择的联系人UID
			MDSSettingUtils mdsSettingUtils = MDSSettingUtils.getInstance();
			// The selection is overwritten for every entry, so the last entry inserted wins.
			mdsSettingUtils.setMainActivitySelectionFPUID(peopleInfo.getUID());
			Log.i(TAG, "insert id=" + retId);
		
			if(retId != 0 && isInFlag <= 0) //返回的ID为0，表示插入不成功
			{
				Log.d(TAG , "AddOneFavoritePeople addSubscribeContact");
				MDSSubscribeStatus.getInstance().addSubscribeContact(peopleInfo.getUID(), peopleInfo.getPeopleType());
			}
			
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return retId;
			}
		}
		return retId;
	}
	
	/**
	 * description:Method to get all people count
	 * */	
	public int getAllPeopleCount(){
		if (mFavoritePeopleResolver == null)
			return 0;
		Cursor cur = this.mFavoritePeopleResolver.query(mUri, null, null, null, null);
		int len = cur.getCount();
		cur.close();
		return len;
	}
}
