/*
 * Wraps an Android ContentResolver around the contacts provider at
 * ContactDefine.Contact.ALL_CONTACTS_URI, held in mUri, to query, insert, update and delete
 * contact rows. The query methods build a selection string, ask the resolver with a null
 * projection and copy fixed column positions from each row into an MDSContactInfo. Writes go the
 * other way through MDSContactInfo.toContentValues(). Contact types are stored and filtered by the
 * enum ordinal. The ...ForCache methods hand back the open Cursor, and the observer methods share
 * the mObservers field, so unregistering only acts after a registration.
 */
package com.valtanor.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valtanor.common.PubFunction;
import com.valtanor.common.PubFunction.ContactStatus;
import com.valtanor.common.PubFunction.ContactType;
import com.valtanor.common.PubFunction.MDSStatus;
import com.valtanor.dataprovider.ContactDefine;
import com.valtanor.system.MDSSystem;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {
	private String TAG = "ContactHelper";
	/**
	 * Kept only so the resolver can be taken from it in the constructor.
	 */
	private Context mContext;
	/**
	 * Stays null when the constructor gets a null Context; the delete, add, count and observer
	 * methods check for that and return their default instead.
	 */
	private ContentResolver mContactResolver;

	/**
	 * The last observer passed to registContentObserver, remembered so unregistContentObserver can
	 * remove it.
	 */
	private ContentObserver mObservers = null;

	/**
	 * Every query, insert, update and delete in this class goes to this one URI.
	 */
	private Uri mUri = ContactDefine.Contact.ALL_CONTACTS_URI;

	public ContactHelper(Context context) {
		mContext = context;
		if (mContext == null) {
			Log.e(TAG, "Context is empty");
		}
		else{
			
		mContactResolver = mContext.getContentResolver();
		}
	}

	/**
	 * Appends matches to the caller's list without clearing it, sorted by namePinyin ascending.
	 * The type becomes a quoted ordinal, so a type whose ordinal is 2 gives the selection
	 * Type='2'. Any exception ends the method quietly, leaving rows already added in the list, and
	 * the finally block closes the cursor either way.
	 */
	public void GetOneTypeContacts(ContactType type, ArrayList<MDSContactInfo> list) {
		String order = "namePinyin asc";
		String where = "Type" + "='" + type.ordinal() + "'";
		Log.d(TAG, "GetOneTypeContacts");
		Cursor cur = null;
		try 
		{
			cur = mContactResolver.query(mUri, null, where, null, order);
			if (cur != null) {
				// With no rows, moveToFirst leaves the cursor after the last row, so the loop body
				// never runs and the list is unchanged.
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					MDSContactInfo Info = new MDSContactInfo();
					// The projection is null, so positions follow the provider's column order: 1
					// to 7 and 11 to 16 are copied, while 0 and 8 to 10 are not read. The same
					// mapping is repeated in every reader below, so a column change must be made
					// in each.
					Info.setFID(cur.getString(1));
					Info.setUID(cur.getString(2));
					Info.setName(cur.getString(3));
					Info.setNumber(cur.getString(4));
					// Stored integers are turned back into enums through fromInt, the reverse of
					// the ordinal used in the selection.
					Info.setType(ContactType.fromInt(cur.getInt(5)));
					int status = cur.getInt(6);
					Info.setStatus(ContactStatus.fromInt(status));
					Info.setShortNumber(cur.getString(7));

					Info.setIpaddr(cur.getString(11));

					Info.setLatitudeType(cur.getInt(12));
					Info.setLatitude(cur.getDouble(13));
					Info.setLongitudeType(cur.getInt(14));
					Info.setLongitude(cur.getDouble(15));
					Info.setSubType(cur.getInt(16));

					list.add(Info);
					cur.moveToNext();
				}
			} else {
				Log.d(TAG, "load contact cus is null");
			}
		} catch (Exception e) {
			return;
		} 
		finally 
		{
			if (cur != null)
				cur.close();
		}
	}
	/**
	 * Convenience form that starts a fresh list, so the result holds only this call's matches; it
	 * is empty when nothing matches or the query fails.
	 */
	public ArrayList<MDSContactInfo> GetOneTypeContacts(ContactType type) {
		ArrayList<MDSContactInfo> retContactList = new ArrayList<MDSContactInfo>();
		GetOneTypeContacts(type, retContactList);
		return retContactList;
	}	
	/**
	 * Same selection and order as GetOneTypeContacts, but the open cursor, which may be null, is
	 * returned and the caller must close it.
	 */
	public Cursor getOneTypeContactsForCache(ContactType type) {
		String order = "namePinyin asc";
		String where = "Type" + "='" + type.ordinal() + "'";
		Log.d(TAG, "GetOneTypeContacts");
		Cursor cur = null;

		cur = mContactResolver.query(mUri, null, where, null, order);

		return cur;

	}
	/**
	 * Adds Uid != ? to the type filter so the row whose Uid equals imsi is left out. The imsi is
	 * bound as an argument rather than placed in the text, and the caller owns and closes the
	 * returned cursor.
	 */
	public Cursor getOneTypeContactsForCacheExceptSelf(ContactType type,String imsi) {
		String order = "namePinyin asc";
		
		String where ="Type" + "='" + type.ordinal() + "'"  + 
					 " and "+" ( "+"Uid" + "!=?)";
		
		Log.d(TAG, "GetOneTypeContactsFa");
		Log.d(TAG, "where " +where);

		Cursor cur = null;

		cur = mContactResolver.query(mUri, null, where, new String[] { String.valueOf(imsi) }, order);

		return cur;
	}
	/**
	 * Reads every row, ordered by Type and then Uid. Unlike the type and fuzzy readers this one
	 * has no try block, so an exception while reading reaches the caller.
	 */
	public ArrayList<MDSContactInfo> GetAllContacts() {
		ArrayList<MDSContactInfo> retContactList = new ArrayList<MDSContactInfo>();
		Cursor cur = null;

		String order = "Type asc,Uid asc";
		String where = null;
		cur = mContactResolver.query(mUri, null, where, null, order);

		if (cur != null) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				Log.d(TAG, "GetAllContacts");
				MDSContactInfo Info = new MDSContactInfo();
				Info.setFID(cur.getString(1));
				Info.setUID(cur.getString(2));
				Info.setName(cur.getString(3));
				Info.setNumber(cur.getString(4));
				Info.setType(ContactType.fromInt(cur.getInt(5)));
				int status = cur.getInt(6);
				Info.setStatus(ContactStatus.fromInt(status));
				Info.setShortNumber(cur.getString(7));
				Info.setIpaddr(cur.getString(11));

				Info.setLatitudeType(cur.getInt(12));
				Info.setLatitude(cur.getDouble(13));
				Info.setLongitudeType(cur.getInt(14));
				Info.setLongitude(cur.getDouble(15));
				Info.setSubType(cur.getInt(16));
				
				retContactList.add(Info);
				cur.moveToNext();
			}
			cur.close();
		} else {
			Log.d(TAG, "load contact cus is null");
		}
		return retContactList;
	}

	/**
	 * Removes every row whose Number equals the argument and returns true only when at least one
	 * row was deleted; with no resolver it returns false.
	 */
	public boolean DeleteContactByNumber(String number) {
		boolean z = false;

		if (mContactResolver != null) {
			String where = "Number" + "=?";
			int count = mContactResolver.delete(mUri, where, new String[] { String.valueOf(number) });

			if (count > 0)
				z = true;
		}
		return z;
	}

	/**
	 * Same as DeleteContactByNumber but matched on Uid; several rows with the same Uid are all
	 * removed.
	 */
	public boolean DeleteContactByUid(String uid) {
		boolean z = false;

		if (mContactResolver != null) {
			String where = "Uid" + "=?";
			int count = mContactResolver.delete(mUri, where, new String[] { String.valueOf(uid) });

			if (count > 0)
				z = true;
		}
		return z;
	}
	/**
	 * Deletes every row whose Type is not the PERSONAL ordinal, keeping only personal contacts;
	 * true when at least one row went.
	 */
	public boolean DeleteContactNotPersonalType( ) {
		boolean z = false;

		if (mContactResolver != null) {
			String where = "Type" + "!='" + ContactType.PERSONAL.ordinal() + "'";
			int count = mContactResolver.delete(mUri, where, null);
			Log.e(TAG, "DeleteContactNotPersonalType count = "+count);
			if (count > 0)
				z = true;
		}
		return z;
	}
	/**
	 * Returns the new row id, which ContentUris.parseId takes from the last path segment of the
	 * Uri returned by insert. It returns -1 when Info or the resolver is null, when insert returns
	 * null, or when insert throws.
	 */
	public long AddOneContact(MDSContactInfo Info) {
		long retId = -1;

		long time = System.currentTimeMillis();
		if (Info != null && mContactResolver != null) {
			ContentValues values = Info.toContentValues();

			try {
				Uri uri = mContactResolver.insert(mUri, values);
				if (uri == null) {
					return retId;
				}

				retId = ContentUris.parseId(uri);
				Log.i(TAG, "insert id=" + retId);
			} catch (Exception e) {
				// The exception is logged and swallowed, so a failed insert looks to the caller
				// the same as the null-Uri case: a result of -1.
				Log.e(TAG, e.getMessage());
				return retId;
			}
			long time2 = System.currentTimeMillis();
			Log.d(TAG, "AddOneContact time =" + (time2 - time));
		}
		return retId;
	}

	/*
	 * @return the number of all person
	 */
	public int getAllPeopleCount() {
		if (mContactResolver == null) {
			return 0;
		}
		// No selection, so the count covers rows of every type.
		Cursor cur = mContactResolver.query(mUri, null, null, null, null);
		int allPeopleCount = cur.getCount();
		cur.close();
		return allPeopleCount;
	}

	/*
	 * @param UID
	 * 
	 * @return MDSContactInfo could return null
	 */
	public MDSContactInfo queryContactByUID(String UID) {
		MDSContactInfo Info = null;
		Log.d(TAG, "queryContactByUID uid" + UID);
		String where = "Uid" + "=?";

		Cursor cur = mContactResolver.query(mUri, null, where, new String[] { String.valueOf(UID) }, null);

		if (cur != null && cur.moveToFirst()) {
			Info = new MDSContactInfo();
			Log.d(TAG, "queryContactByNumber cur!=null");
			Info.setFID(cur.getString(1));
			Info.setUID(cur.getString(2));
			Info.setName(cur.getString(3));
			Info.setNumber(cur.getString(4));
			Info.setType(ContactType.fromInt(cur.getInt(5)));
			int status = cur.getInt(6);
			Info.setStatus(ContactStatus.fromInt(status));
			Info.setShortNumber(cur.getString(7));
			Info.setIpaddr(cur.getString(11));

			Info.setLatitudeType(cur.getInt(12));
			Info.setLatitude(cur.getDouble(13));
			Info.setLongitudeType(cur.getInt(14));
			Info.setLongitude(cur.getDouble(15));
			Info.setSubType(cur.getInt(16));

		}
		// The cursor is closed whether or not a row was found.
		if (cur != null)
			cur.close();
		return Info;
	}

	/**
	 * Answers USER_OFFLINE unless MDSSystem reports ONLINE and a row with this uid exists, in
	 * which case the stored status is returned. While offline the table is not queried at all.
	 */
	public ContactStatus getStatusByUID(String uid) {
		ContactStatus status = ContactStatus.USER_OFFLINE;

		if (MDSSystem.getInstance().getMDSStatus() == MDSStatus.ONLINE) {
			Log.d(TAG, "SystemState.REGISTER ");
			MDSContactInfo contactinfo = queryContactByUID(uid);

			if (contactinfo != null) {
				Log.d(TAG, "contactinfo!= null status =" + status);

				status = contactinfo.getStatus();
			}
		}

		Log.d(TAG, "getStatusByUID status=" + status);
		return status;

	}

	/**
	 * UeState is converted by PubFunction.UeStatus2ContactStatus and stored as that enum's ordinal
	 * in Status, for every row with this Uid. Zero matching rows is not reported.
	 */
	public void updateContactStatusByUID(String uid, int UeState) {
		ContentValues values = new ContentValues();
		values.put("Status", Integer.valueOf(PubFunction.UeStatus2ContactStatus(UeState).ordinal()));
		mContactResolver.update(mUri, values, "Uid" + " = ? ", new String[] { uid });
	}

	/*
	 * @param PhoneNumber
	 * 
	 * @return MDSContactInfo could return null
	 */
	public MDSContactInfo queryContactByNumber(String PhoneNumber) {
		MDSContactInfo Info = null;
		Log.d(TAG, "queryContactByNumber number" + PhoneNumber);
		String where = "Number" + "=?";

		Cursor cur = mContactResolver.query(mUri, null, where, new String[] { String.valueOf(PhoneNumber) }, null);

		if (cur != null && cur.moveToFirst()) {
			Info = new MDSContactInfo();
			Log.d(TAG, "queryContactByNumber cur!=null");
			Info.setFID(cur.getString(1));
			Info.setUID(cur.getString(2));
			Info.setName(cur.getString(3));
			Info.setNumber(cur.getString(4));
			Info.setType(ContactType.fromInt(cur.getInt(5)));
			int status = cur.getInt(6);
			Info.setStatus(ContactStatus.fromInt(status));
			Info.setShortNumber(cur.getString(7));
			Info.setIpaddr(cur.getString(11));

			Info.setLatitudeType(cur.getInt(12));
			Info.setLatitude(cur.getDouble(13));
			Info.setLongitudeType(cur.getInt(14));
			Info.setLongitude(cur.getDouble(15));
			Info.setSubType(cur.getInt(16));

		}
		if (cur != null)
			cur.close();
		return Info;
	}

	/*
	 * @param Number
	 * 
	 * @return MDSContactInfo could return null
	 */
	public MDSContactInfo queryContactByNumber(String Number, ContactType type) {
		MDSContactInfo Info = null;
		Log.d(TAG, "queryContactByNumber number" + Number + "type=" + type);
		String where = "Number" + "=?"
				+ " AND  "
				+ "Type"+ "='"+type.ordinal()+"'";
		Cursor cur = mContactResolver.query(mUri, null, where, new String[] { String.valueOf(Number) }, null);

		if (cur != null && cur.moveToFirst()) {
			Info = new MDSContactInfo();
			Log.d(TAG, "queryContactByNumber cur!=null");
			Info.setFID(cur.getString(1));
			Info.setUID(cur.getString(2));
			Info.setName(cur.getString(3));
			Info.setNumber(cur.getString(4));
			Info.setType(ContactType.fromInt(cur.getInt(5)));
			int status = cur.getInt(6);
			Info.setStatus(ContactStatus.fromInt(status));
			Info.setShortNumber(cur.getString(7));
			Info.setIpaddr(cur.getString(11));

			Info.setLatitudeType(cur.getInt(12));
			Info.setLatitude(cur.getDouble(13));
			Info.setLongitudeType(cur.getInt(14));
			Info.setLongitude(cur.getDouble(15));
			Info.setSubType(cur.getInt(16));
		}
		if (cur != null)
			cur.close();
		return Info;
	}
	/**
	 * Same as the two-argument number lookup, but matched on the shortNumber column.
	 */
	public MDSContactInfo queryContactByShortNumber(String Number, ContactType type) {
		MDSContactInfo Info = null;
		Log.d(TAG, "queryContactByShortNumber number" + Number + "type=" + type);
		String where = "shortNumber" + "=?"
				+ " AND  "
				+ "Type"+ "='"+type.ordinal()+"'";
		Cursor cur = mContactResolver.query(mUri, null, where, new String[] { String.valueOf(Number) }, null);

		if (cur != null && cur.moveToFirst()) {
			Info = new MDSContactInfo();
			Log.d(TAG, "queryContactByNumber cur!=null");
			Info.setFID(cur.getString(1));
			Info.setUID(cur.getString(2));
			Info.setName(cur.getString(3));
			Info.setNumber(cur.getString(4));
			Info.setType(ContactType.fromInt(cur.getInt(5)));
			int status = cur.getInt(6);
			Info.setStatus(ContactStatus.fromInt(status));
			Info.setShortNumber(cur.getString(7));
			Info.setIpaddr(cur.getString(11));

			Info.setLatitudeType(cur.getInt(12));
			Info.setLatitude(cur.getDouble(13));
			Info.setLongitudeType(cur.getInt(14));
			Info.setLongitude(cur.getDouble(15));
			Info.setSubType(cur.getInt(16));
		}
		if (cur != null)
			cur.close();
		return Info;
	}
	
	/**
	 * Matches shortNumber across all types and returns the first row, or null.
	 */
	public MDSContactInfo queryContactByShortNumber(String Number) {
		MDSContactInfo Info = null;
		Log.d(TAG, "queryContactByShortNumber number" + Number);
		String where = "shortNumber" + "=?";
		
		Cursor cur = mContactResolver.query(mUri, null, where, new String[] { String.valueOf(Number) }, null);

		if (cur != null && cur.moveToFirst()) {
			Info = new MDSContactInfo();
			Log.d(TAG, "queryContactByNumber cur!=null");
			Info.setFID(cur.getString(1));
			Info.setUID(cur.getString(2));
			Info.setName(cur.getString(3));
			Info.setNumber(cur.getString(4));
			Info.setType(ContactType.fromInt(cur.getInt(5)));
			int status = cur.getInt(6);
			Info.setStatus(ContactStatus.fromInt(status));
			Info.setShortNumber(cur.getString(7));
			Info.setIpaddr(cur.getString(11));

			Info.setLatitudeType(cur.getInt(12));
			Info.setLatitude(cur.getDouble(13));
			Info.setLongitudeType(cur.getInt(14));
			Info.setLongitude(cur.getDouble(15));
			Info.setSubType(cur.getInt(16));
		}
		if (cur != null)
			cur.close();
		return Info;
	}
	/**
	 * A null selection deletes every row of every type, and the row count is not returned.
	 */
	public void deleteAllContact() {
		Log.e(TAG, "deleteAllContact ******");
		mContactResolver.delete(mUri, null, null);
	}

	/**
	 * The same observer is registered on the all-contacts and one-contact URIs with
	 * notifyForDescendants true, so changes below either URI reach it. A null observer or missing
	 * resolver makes the call do nothing.
	 */
	public void registContentObserver(ContentObserver observer) {
		if (observer != null && mContactResolver != null) {
			mObservers = observer;
			mContactResolver.registerContentObserver(ContactDefine.Contact.ALL_CONTACTS_URI, true, observer);
			mContactResolver.registerContentObserver(ContactDefine.Contact.ONE_CONTACT_URI, true, observer);
		}
	}

	/**
	 * Removes the remembered observer from the resolver, including both URI registrations, since
	 * the same object was used for each. mObservers keeps its value afterwards.
	 */
	public void unregistContentObserver() {
		if (mContactResolver != null && mObservers != null) {
			mContactResolver.unregisterContentObserver(mObservers);
		}
	}

	/**
	 * Builds one ContentValues per contact, in list order, for bulkInsert; the list must not be
	 * null.
	 */
	private ContentValues[] ListMDSContactInfoToArrayContentValues(List<MDSContactInfo> mDSContactInfoList) {
		int count = mDSContactInfoList.size();
		ContentValues[] arrayOfValues = new ContentValues[count];
		for (int i = 0; i < count; i++) {
			arrayOfValues[i] = mDSContactInfoList.get(i).toContentValues();
		}
		return arrayOfValues;
	}

	/**
	 * Sends the whole list in one bulkInsert call, and the inserted count is only logged. A null
	 * or empty list skips the insert, and an exception is logged and ends the call.
	 */
	public long AddAllContact(List<MDSContactInfo> mDSContactInfoList) {
		long retId = -1;
		Log.d("ContactHelper", " add all contact into database(insert into)");
		long time = System.currentTimeMillis();
		if (mDSContactInfoList != null && mDSContactInfoList.size()!=0) {
			ContentValues[] aValues = ListMDSContactInfoToArrayContentValues(mDSContactInfoList);

			try {
				int uri = mContactResolver.bulkInsert(mUri, aValues);

				Log.d(TAG, "AddAllContact insertNum =" + uri);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return retId;
			}
			long time2 = System.currentTimeMillis();
			Log.d(TAG, "AddAllContact time " + (time2 - time));
		}
		return retId;
	}

	/**
	 * Packs the whole list into a single ContentValues that starts with a Count entry holding the
	 * list size. Each contact then writes into the same object through toContentValues with its
	 * index, and the returned object replaces Values on each step.
	 */
	private ContentValues DSContactInfoListToContentValues(List<MDSContactInfo> mDSContactInfoList) {
		ContentValues Values = new ContentValues();
		Values.put("Count", Integer.valueOf(mDSContactInfoList.size()));
		for (int i = 0; i < mDSContactInfoList.size(); i++) {
			Values = mDSContactInfoList.get(i).toContentValues(Values, i);
		}
		return Values;
	}
	/**
	 * Filters by type, then matches queryWord anywhere in Name, namePinyin or shortNumber. The
	 * caller must close the returned cursor.
	 */
	public Cursor getFuzzySearchContactsForCache(ContactType type,String queryWord){
		String order = "namePinyin asc";
		String where = "Type" + "='" + type.ordinal() + "'"+
				 " AND "+"("+"Name" + " like ?"+
				 " OR "+ "namePinyin" + " like ?"+
				 " OR "+ "shortNumber" + " like ?)";
		// Wrapping in percent signs makes LIKE match a substring, so "li" becomes "%li%". This one
		// value is bound to all three placeholders, so the argument array must hold it three
		// times.
		String like = "%" + queryWord + "%";
		Log.d(TAG, "getFuzzySearchContactsForCache");
		Cursor cur = null;

			cur = mContactResolver.query(mUri, null, where, new String[] { like, like, like }, order);

		
			return cur;

	}
	/**
	 * Same search as getFuzzySearchContactsForCache, but also excludes the row whose Uid equals
	 * imsi. The arguments must stay in placeholder order: the three like patterns first, then
	 * imsi.
	 */
	public Cursor getFuzzySearchContactsForCacheExceptSelf(ContactType type,String queryWord,String imsi){
	String order = "namePinyin asc";
	String where = "Type" + "='" + type.ordinal() + "'"+
				 " AND "+"("+"Name" + " like ?"+
				 " OR "+ "namePinyin" + " like ?"+
				 " OR "+ "shortNumber" + " like ?)"+
				 " and "+" ( "+"Uid" + "!=?)";
	String like = "%" + queryWord + "%";
		Log.d(TAG, "getFuzzySearchContactsForCache");
		Log.d(TAG, "where " +where);
		Cursor cur = null;
		
		cur = mContactResolver.query(mUri, null, where, new String[] { like, like, like, String.valueOf(imsi) }, order);
		
		
		return cur;
	}
	
	/**
	 * Appends fuzzy-search matches to the caller's list, sorted by namePinyin. Exceptions end the
	 * method without a report, and the finally block closes the cursor.
	 */
	public void GetFuzzySearchContacts(ContactType type, String queryWord, ArrayList<MDSContactInfo> list){
		String order = "namePinyin asc";
		String where = "Type" + "='" + type.ordinal() + "'"+
							 " AND "+"("+"Name" + " like ?"+ 
							 " OR "+ "namePinyin" + " like ?"+ 
							 " OR "+ "shortNumber" + " like ?)";
		String like = "%" + queryWord + "%";
		Cursor cur = null;
		try 
		{	
			Log.d(TAG, "GetFuzzySearchContacts");
			cur = mContactResolver.query(mUri, null, where, new String[] { like, like, like }, order);
			if (cur != null) 
			{
				cur.moveToFirst();
				while (!cur.isAfterLast()) 
				{
					MDSContactInfo Info = new MDSContactInfo();
					Info.setFID ((cur.getString(1)));
					Info.setUID (cur.getString(2));
					Info.setName(cur.getString(3));
					Info.setNumber(cur.getString(4));
					Info.setType(ContactType.fromInt(cur.getInt(5)));
					int status = cur.getInt(6);
					Info.setStatus(ContactStatus.fromInt(status));
					Info.setShortNumber(cur.getString(7));

					Info.setIpaddr(cur.getString(11));

					Info.setLatitudeType(cur.getInt(12));
					Info.setLatitude(cur.getDouble(13));
					Info.setLongitudeType(cur.getInt(14));
					Info.setLongitude(cur.getDouble(15));
					Info.setSubType(cur.getInt(16));

					list.add(Info);
					cur.moveToNext();
				}
				// The cursor is closed here and again in the finally block; Cursor.close may be
				// called more than once, so the second call is harmless.
				cur.close();
			} 
			else
			{
				Log.d(TAG, "load contact cus is null");
			}
		} 
		catch (Exception e)
		{
			return;
		} 
		finally 
		{
			if (cur != null)
				cur.close();
		}
	}	
	
	/**
	 * Starts a fresh list for the search, so the result is empty when nothing matches or the query
	 * throws.
	 */
	public ArrayList<MDSContactInfo> GetFuzzySearchContacts(ContactType type, String queryWord)
	{
		ArrayList<MDSContactInfo> retContactList = new ArrayList<MDSContactInfo>();
		GetFuzzySearchContacts(type, queryWord, retContactList);
		return retContactList;
	}

}
