/*
 * Exposes the contacts table through an Android content provider and routes each call by matching
 * its URI against two patterns: the whole table (contacts) and one row by id (contact/#). onCreate
 * opens the writable database once, and every later call uses that handle, so the other methods
 * rely on onCreate having run. Writes notify ContentObservers of the URI they touched. insert
 * accepts either a single row or an indexed batch packed into one ContentValues, while bulkInsert
 * writes an array inside one transaction.
 */
package com.valtanor.dataprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valtanor.dataprovider.ContactDefine.Contact;

public class ContactProvider extends ContentProvider{
	private static final String TAG = "ContentProvider";
	
	public static final int RET_CONTACTS = 1;//由每个URI关联的Integer常量
	public static final int RET_CONTACT_ID = 2;// 由每个URI关联的Integer常量
	/**
	 * Maps the two URI shapes to RET_CONTACTS and RET_CONTACT_ID. Any other URI matches NO_MATCH
	 * and falls to each method's default branch.
	 */
	private static final UriMatcher mUriMatcher;
	static {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);// 生成UriMatcher对象，参数表示uri与关联关系都不匹配时返回的代码
		mUriMatcher.addURI(ContactDefine.AUTHORITY, Contact.ALL_RECORD, RET_CONTACTS);// 建立URI与关联常量的联系
		mUriMatcher.addURI(ContactDefine.AUTHORITY, Contact.ONE_RECORD + "/#", RET_CONTACT_ID);
	}
	private MDSDBHelper mDBHelper;
	private SQLiteDatabase mMDSDB;
	@SuppressWarnings("unused")
	private Context mContenxt;
	
	@Override
	public boolean onCreate() {
		// Both fields are checked first, so a repeated call reuses the existing helper and
		// database instead of fetching them again.
		if(mDBHelper==null)
    		mDBHelper = MDSDBHelper.getInstance(getContext());
    	// 产生一个DBHelper对象
    	if(mMDSDB==null)
    		mMDSDB = mDBHelper.getWritableDatabase();
    	// 获取一个可写的数据库对象，允许ContentProvider操作数据库
    	return (null == mMDSDB) ? false : true;// 返回true表示创建成功。
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {// 删除数据操作
		int count = 0;
		switch (mUriMatcher.match(uri)) {
			case RET_CONTACTS:
			// 向表中删除数据
				count = mMDSDB.delete(Contact.TABLE_CONTACTS, where, whereArgs);
				// 删除一条或多条数据
			break;
			case RET_CONTACT_ID:
				String segment = uri.getPathSegments().get(1);// 获得操作表的记录id
				count = mMDSDB.delete(Contact.TABLE_CONTACTS, Contact._ID + "=" + segment + ((null == where || where.isEmpty()) ? "" : " AND (" + where + ")"), whereArgs);
				// 删除一条数据
			break;
			default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		// Runs even when no row was deleted, so observers of the URI are told on every matched
		// call.
		getContext().getContentResolver().notifyChange(uri, null);
		// 执行删除操作后通知监听该URI的ContentObserver对象
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;// 用于获取URI的类型
		switch (mUriMatcher.match(uri)) {
			case RET_CONTACTS:
				type = "vnd.android.cursor.dir/people";// 此处定义返回类型为多个
			break;
			case RET_CONTACT_ID:
				type = "vnd.android.cursor.item/people";// 本例中定义返回类型为一个
			break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return type;
	}
	
	/**
	 * The URI is not matched here; rows always go to the contacts table. If any insert returns a
	 * negative row id, the method returns 0 before setTransactionSuccessful, so endTransaction
	 * rolls back every row and no change is notified. Otherwise it returns the array length.
	 */
	@Override  
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        
        mMDSDB.beginTransaction();
        try {  
            for (int i = 0, count = valuesArray.length; i < count; i++)  
            {  
            	if (mMDSDB.insert(Contact.TABLE_CONTACTS, null, valuesArray[i]) < 0)
                {  
                    return 0;  
                }  
            }  
            mMDSDB.setTransactionSuccessful();  
        }  
        finally  
        {  
        	mMDSDB.endTransaction();  
        }  
        getContext().getContentResolver().notifyChange(uri, null);
        return valuesArray.length;
    } 

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {// 添加数据操作
		Uri uriRet = null;
		ContentValues values;// 表单数据值的映射
		// Copies the caller's values so that the defaults getValues adds land in this copy and not
		// in the caller's object.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
			// 使用默认数值映射来创建一个values对象
		} else {
			values = new ContentValues();
			// uri为null时,产生整个都为null的空ContentValues对象
		}
		// 获取映射值中需要的数据
		
		String tableName = Contact.TABLE_CONTACTS;
		long insertStartTime = System.currentTimeMillis();
		
		switch (mUriMatcher.match(uri)) {
			case RET_CONTACTS:
				{	
					// "Count" 表示批量插入，各字段以序号为前缀
					if(!values.containsKey("Count"))
					{
						// Single-row path: missing core columns get defaults, and observers are
						// notified with the new row's URI only when the insert succeeded.
						ContentValues values2 = getValues(values);
						uriRet = insertOne(tableName,values2,uri);
						if (uriRet != null)
						{
							getContext().getContentResolver().notifyChange(uriRet, null);
						}
					}
					else
					{
						// Batch path: Count rows are read from keys prefixed by their index, so
						// with Count 2 the names come from 0Name and 1Name. Fid and the Reserve
						// columns are not copied, so those rows take the table defaults. A failed
						// row is only logged and the loop goes on, and uriRet ends as the result
						// of the last row.
						int count=values.getAsInteger("Count");
						for(int i=0;i<count;i++)
						{
							ContentValues values2 = new ContentValues();
							values2.put(Contact.UID, values.getAsString(i + Contact.UID));
							values2.put(Contact.NAME, values.getAsString(i + Contact.NAME));
							values2.put(Contact.NUMBER, values.getAsString(i + Contact.NUMBER));
							values2.put(Contact.STATUS, values.getAsInteger(i + Contact.STATUS));
							values2.put(Contact.TYPE,values.getAsInteger(i + Contact.TYPE));
							values2.put(Contact.SHORTNUMBER,values.getAsString(i + Contact.SHORTNUMBER));
							values2.put(Contact.NAMEPINYIN,values.getAsString(i + Contact.NAMEPINYIN));
							values2.put(Contact.IPADDR,values.getAsString(i + Contact.IPADDR));
							values2.put(Contact.LATITUDETYPE,values.getAsInteger(i + Contact.LATITUDETYPE));
							values2.put(Contact.LATITUDE,values.getAsDouble(i + Contact.LATITUDE));
							values2.put(Contact.LONGITUDETYPE,values.getAsInteger(i + Contact.LONGITUDETYPE));
							values2.put(Contact.LONGITUDE,values.getAsDouble(i + Contact.LONGITUDE));
							values2.put(Contact.SUBTYPE,values.getAsInteger(i + Contact.SUBTYPE));
							
							uriRet = insertOne(tableName,values2,uri);
							if (uriRet == null)
							{
								Log.e(TAG, "insert Error i=" + i);
							}
							else
							{
								getContext().getContentResolver().notifyChange(uriRet, null);
							}
						}
						
					}
					
					// Logs the elapsed milliseconds for whichever path ran.
					long insertEndTime = System.currentTimeMillis();
					Log.e(TAG,"insert add all contacts" + (insertEndTime - insertStartTime));
				}
			break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return uriRet;
	}
	
	/**
	 * Fills missing keys in the object it is given and returns that same object. Uid defaults to
	 * 0, while Type and Status default to empty strings like the text columns.
	 */
	private ContentValues getValues(ContentValues values)
	{
		ContentValues values2 = values;
		if (!values.containsKey(Contact.UID))
		{
			values2.put(Contact.UID, 0);
		}
		if (!values.containsKey(Contact.NAME))
		{
			values2.put(Contact.NAME, "");
		}
		if (!values.containsKey(Contact.NUMBER))
		{
			values2.put(Contact.NUMBER, "");
		}
		if (!values.containsKey(Contact.TYPE))
		{
			values2.put(Contact.TYPE, "");
		}
		if (!values.containsKey(Contact.STATUS))
		{
			values2.put(Contact.STATUS, "");
		}
		if (!values.containsKey(Contact.SHORTNUMBER))
		{
			values2.put(Contact.SHORTNUMBER, "");
		}
		if (!values.containsKey(Contact.NAMEPINYIN))
		{
			values2.put(Contact.NAMEPINYIN, "");
		}
		
		return values2;
	}
	
	/**
	 * Returns the row's URI built on ONE_CONTACT_URI, so row id 12 gives .../contact/12. It
	 * returns null when insert reports a non-positive id or throws. Exceptions are logged and not
	 * rethrown.
	 */
	private Uri insertOne(String tableName,ContentValues values, Uri uri)
	{
		Uri uriRet = null;
		try 
		{
			long rowId = mMDSDB.insert(tableName, "", values);
			if (rowId > 0)
			{
				uriRet = ContentUris.withAppendedId(Contact.ONE_CONTACT_URI, rowId);
			}
		} 
		catch (SQLiteConstraintException e) 
		{
			Log.e("ContentProvider" + "insert", e.getMessage());
		}
		catch (Exception e)
		{
			Log.e("ContentProvider" + "insert", e.getMessage());
		}
		return uriRet;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {// 查询数据操作
		Cursor cursor = null;
		// Unlike the write methods, an unmatched URI here returns a null cursor instead of
		// throwing.
		switch (mUriMatcher.match(uri)) {
			case RET_CONTACTS:
			// 针对所有栏坐标的查询
				cursor = mMDSDB.query(false, Contact.TABLE_CONTACTS, projection, selection,
						selectionArgs, null, null, sortOrder, null);
			break;
			case RET_CONTACT_ID: {
			// 针对一条栏坐标的查询
				long contactId = ContentUris.parseId(uri);// 使用该方法获取记录id
				String where = Contact._ID + "=" + contactId;// 添加修饰id的查询语句
				if (null != selection && !"".equals(selection)) {
					where = where + " and " + selection;// 添加原来的查询语句
				}
				String orderBy = TextUtils.isEmpty(sortOrder) ? Contact._ID : sortOrder;// 确定排序方式
				cursor = mMDSDB.query(Contact.TABLE_CONTACTS, projection, where, selectionArgs, null,
						null, orderBy);// 进行查询操作
				break;
			}
			default:
			break;
		}
		return cursor;// 返回查询结果
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {// 更新数据操作
		int count = 0;
		switch (mUriMatcher.match(uri)) {
			case RET_CONTACTS:
				Log.e(TAG+"update", "1");
				count = mMDSDB.update(Contact.TABLE_CONTACTS, values, where, whereArgs);
			// 更新一条或多条数据
			break;
			// The id from the second path segment is compared as a quoted literal. A caller's
			// where clause is ANDed in parentheses, as in delete.
			case RET_CONTACT_ID:
				String groupID = uri.getPathSegments().get(1);
				count = mMDSDB.update(Contact.TABLE_CONTACTS, values, Contact._ID
								+ "= '" + groupID + "'"
						       + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
						whereArgs);
				// 更新一条数据
			break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Notifies the request URI even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		// 执行更新操作后通知监听该URI的ContentObserver对象
		return count;
	}

}
