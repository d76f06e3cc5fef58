/*
 * Exposes two SQLite tables, one of messages and one of threads, through a content provider whose
 * static UriMatcher maps the paths "sms" and "thread" to those tables. Delete, insert, query and
 * update each resolve the table from the URI first and then run against the database helper that
 * onCreate stores, so onCreate must run before any of them. Successful writes notify observers on
 * the URI the caller used, and every query cursor watches the authority root. Inserting a message
 * that has no thread id but has a number first finds or creates a thread row for that number
 * through the content resolver.
 */
package com.valtanor.sms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class SmsProvider extends ContentProvider
{
  private static final String TAG = "SmsProvider";
  
  private static final String AUTHORITY = "zxts.gotasms";
  private static final String TABLE_SMS = "zxtssms";
  private static final String TABLE_THREAD = "zxtsthreads";
  
  private static final String VND_ANDROID_DIR_SMS = "vnd.android.cursor.dir/sms";
  private static final String VND_ANDROID_SMS = "vnd.android.cursor.item/sms";
  private static final String VND_ANDROID_SMSCHAT = "vnd.android.cursor.item/sms-chat";
  
  private static final Uri NOTIFICATION_URI = Uri.parse("content://zxts.gotasms");
  private static final int ACTION_SMS = 1;
  private static final int ACTION_THREAD = 2;
  /**
   * Built with -1 as the no-match code, so any path other than the two registered below makes
   * match return -1 and falls to each method's default branch.
   */
  private static final UriMatcher sURLMatcher = new UriMatcher(-1);
  
  private SQLiteOpenHelper mOpenHelper;
  
  public SmsProvider() {}
  
  static
  {
    sURLMatcher.addURI(AUTHORITY, "sms", ACTION_SMS);
    sURLMatcher.addURI(AUTHORITY, "thread", ACTION_THREAD);
  }
  
  public int delete(Uri url, String where, String[] whereArgs)
  {
    int count = 0;
    // Unknown URIs throw here, while insert and query log the request and return null instead.
    int match = sURLMatcher.match(url);
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    String table;
    switch (match)
    {
      case ACTION_SMS: 
        table = TABLE_SMS;
        break;
      case ACTION_THREAD: 
        table = TABLE_THREAD;
        break;
      default: 
        throw new IllegalArgumentException("Unknown URL" + url.toString());
    }
    // A null where deletes every row of the table, as SQLiteDatabase.delete does.
    count = db.delete(table, where, whereArgs);
    // Observers are told only when rows were actually removed, so a where that matches nothing
    // sends no notification.
    if (count > 0) {
      notifyChange(url);
    }
    return count;
  }
  
  public String getType(Uri url)
  {
    String result = null;
    switch (url.getPathSegments().size())
    {
      case 0: 
        result = VND_ANDROID_DIR_SMS;
        break;
      case 1: 
        result = VND_ANDROID_DIR_SMS;
        try
        {
          // The parsed value is discarded; parseInt serves only as a numeric test, and a
          // NumberFormatException leaves the directory type in place.
          Integer.parseInt(url.getPathSegments().get(0));
          result = VND_ANDROID_SMS;
        }
        catch (NumberFormatException e) {}
        break;
      case 2: 
        if (url.getPathSegments().get(0).equals("conversations")) {
          result = VND_ANDROID_SMSCHAT;
        } else {
          result = VND_ANDROID_SMS;
        }
        break;
    }
    return result;
  }
  
  public Uri insert(Uri url, ContentValues initialValues)
  {
    String table = null;
    int match = sURLMatcher.match(url);
    ContentValues values;
    switch (match)
    {
      case ACTION_SMS: 
        table = TABLE_SMS;break;
      case ACTION_THREAD: 
        table = TABLE_THREAD;break;
      // Unmatched URIs are logged and answered with null rather than an exception.
      default: 
        Log.e("SmsProvider", "Invalid insert request: " + url + "default" + match);
        return null;
    }
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    if (table.equals(TABLE_SMS)) {
      boolean addZero = false;
      boolean addType = false;
      if (initialValues == null)
      {
        values = new ContentValues(1);
        addZero = true;
        addType = true;
      }
      else
      {
        // Copied so that the date and thread id added below do not change the caller's object.
        values = new ContentValues(initialValues);
        // Only a missing date is filled with the current time in milliseconds; a date the caller
        // supplies, even 0, is kept.
        addZero = !initialValues.containsKey("date");
        addType = !initialValues.containsKey("type");
      }
      if (addZero) {
        values.put("date", Long.valueOf(System.currentTimeMillis()));
      }
      if ((addType) && (0 != 0)) {
        values.put("type", Integer.valueOf(0));
      }
      Long threadId = values.getAsLong("thread_id");
      String address = values.getAsString("number");
      // A thread is looked up only when thread_id is absent or 0 and number is non-empty. Example:
      // number "123" with no thread_id gets the _id of the thread row whose address is "123",
      // whether that row already existed or is new.
      if (((threadId == null) || (threadId.longValue() == 0L)) && (!TextUtils.isEmpty(address)))
      {
        long id = 0L;
        id = getOrCreateThreadId(getContext(), address);
        values.put("thread_id", Long.valueOf(id));
      }
    } else if (table.equals("threads")) {
      if (initialValues == null) {
        values = new ContentValues(1);
      } else {
        values = initialValues;
      }
    } else {
      if (initialValues == null) {
        values = new ContentValues(1);
      } else {
        values = initialValues;
      }
    }
    // "body" is the null-column hack, which lets an empty ContentValues still insert a row with
    // body NULL. db.insert returns -1 on failure, so only a positive id counts as success.
    long rowID = db.insert(table, "body", values);
    Uri uri;
    if (rowID > 0L)
    {
      notifyChange(url);
      uri = Uri.parse("content://" + table + "/" + rowID);
      Log.d("SmsProvider", "insert " + uri + " succeeded");
    }
    else
    {
      Log.e("SmsProvider", "insert: failed! " + values.toString() + "match" + match);
      uri = null;
    }
    return uri;
  }
  
  private void notifyChange(Uri uri)
  {
    getContext().getContentResolver().notifyChange(uri, null);
  }
  
  public boolean onCreate()
  {
    mOpenHelper = SmsDatabaseHelper.getInstance(getContext());
    return true;
  }
  
  public Cursor query(Uri uri, String[] projectionIn, String selection, String[] selectionArgs, String sort)
  {
    Cursor ret = null;
    
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    
    int match = sURLMatcher.match(uri);
    switch (match)
    {
      case ACTION_SMS: 
        qb.setTables(TABLE_SMS);
        break;
      case ACTION_THREAD: 
        qb.setTables(TABLE_THREAD);
        break;
      default: 
        Log.e("SmsProvider", "Invalid qurey request: " + uri + "match" + match);
        return ret;
    }
    // A non-empty sort from the caller wins; otherwise messages are ordered newest first and
    // threads get no ORDER BY.
    String orderBy = null;
    if (!TextUtils.isEmpty(sort)) {
      orderBy = sort;
    } else if (qb.getTables().equals(TABLE_SMS)) {
      orderBy = "date DESC";
    }
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    
    ret = qb.query(db, projectionIn, selection, selectionArgs, null, null, orderBy);
    
    // Registered on the authority root rather than on uri. setNotificationUri also watches
    // descendant URIs, so a notifyChange on .../sms or .../thread from any write reaches cursors
    // of either table.
    ret.setNotificationUri(getContext().getContentResolver(), NOTIFICATION_URI);
    
    return ret;
  }
  
  public int update(Uri url, ContentValues values, String where, String[] whereArgs)
  {
    // Left empty, so concatenateWhere below returns the caller's where unchanged; a non-empty
    // value would be ANDed onto it.
    String extraWhere = "";
    int count = 0;
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    String table = null;
    
    Log.d("SmsProvider", "update message uri:" + url + " where:" + where + " where args:" + whereArgs);
    // Unknown URIs throw UnsupportedOperationException, as they do in delete.
    switch (sURLMatcher.match(url))
    {
      case ACTION_SMS: 
        table = TABLE_SMS;
        
        break;
      case ACTION_THREAD: 
        table = TABLE_THREAD;
        
        break;
      default: 
        throw new UnsupportedOperationException("Update URI " + url + " not supported");
    }
    where = DatabaseUtils.concatenateWhere(where, extraWhere);
    Log.d("SmsProvider", "this values ----" + values + " uri" + url);
    count = db.update(table, values, where, whereArgs);
    if (count > 0)
    {
      Log.d("SmsProvider", "update " + url + " succeededvalues" + values.toString() + "where" + where);
      notifyChange(url);
    }
    return count;
  }
  
  /**
   * Queries the thread URI for a row whose address equals recipient and returns its _id. When
   * there is none, it inserts a row carrying only that address and takes the id from the URI the
   * insert returns. The id is read as an int and widened to long.
   */
  private long getOrCreateThreadId(Context context, String recipient)
  {
    long threadId = 0L;
    Cursor c = getContext().getContentResolver().query(SmsProviderHelp.CONTENT_URI_THREAD, new String[] { "_id" }, "address=?", new String[] { recipient }, null);
    // A null cursor and an empty cursor both lead to creating the thread.
    if ((c == null) || (!c.moveToFirst()))
    {
      ContentValues values = new ContentValues();
      values.put("address", recipient);
      Uri newUri = getContext().getContentResolver().insert(SmsProviderHelp.CONTENT_URI_THREAD, values);
      
      // The new id is read from path segment 0 of the URI that insert returned.
      threadId = Integer.valueOf(newUri.getPathSegments().get(0)).intValue();
    }
    else
    {
      c.moveToFirst();
      
      threadId = c.getInt(c.getColumnIndex("_id"));
    }
    return threadId;
  }
}
