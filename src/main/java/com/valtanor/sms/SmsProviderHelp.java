/*
 * Stores messages and their conversation threads in a content provider, with one table for
 * messages and one for threads, and reads contact names from a second provider. New messages go
 * through insertMessage. It finds or creates the thread row for the number, inserts the message
 * row, and refreshes the thread's date and snippet from the newest message. For received picture
 * or video messages it also starts a download, and it sends new-message broadcasts. Queries,
 * deletes and updates come in two forms: synchronous calls on a ContentResolver, and asynchronous
 * calls on a caller's AsyncQueryHandler, tagged with the token constants below. The "read" column
 * works as an unread flag: received rows are stored with 1, and the unread count sums that column.
 */
package com.valtanor.sms;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.valtanor.R;
import com.valtanor.common.DeviceInfo;
import com.valtanor.common.PubFunction;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.sms.http.HttpDownloadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * All fields are static and hold no per-call state. The few instance methods are reached through
 * getInstance; most of the work is done in static methods.
 */
public class SmsProviderHelp {
	/**
	 * Sent by insertMessage only on devices where DeviceInfo.isGH65XDevices() is true. It carries
	 * the thread id, number and chat type.
	 */
	public static final String NEW_MSG_ACTION = "action.zxts.gh650.gotasms.newmsg";
	/**
	 * Sent by insertMessage for every message stored with dispatch state 1, carrying only the
	 * sender number.
	 */
	public static final String NEW_MSG_ACTION_RECEIVE = "action.zxts.gotasms.newmsg.receive";

	/**
	 * The token values come back in the AsyncQueryHandler callbacks so callers can tell
	 * completions apart. THREAD_LIST_DELETE_TOKEN and SMS_LIST_DELETE_TOKEN also choose the branch
	 * inside startDelete and deleteMessage.
	 */
	public static final int THREAD_LIST_QUREY_TOKEN = 1;
	public static final int MESSAGES_ONETHREAD_LIST_QUREY_TOKEN = 2;
	public static final int THREAD_LIST_DELETE_TOKEN = 3;
	public static final int ALL_SMS_LIST_DELETE_TOKEN = 4;
	public static final int ONE_SUCCES_SMS_UPDATE_TOKEN = 5;
	public static final int UPDATE_LATELY_SMS_TOKEN = 6;
	public static final int UNREAD_SMS_COUNT_TOKEN = 7;
	public static final int CONVERSATION_LIST_UPDATE_TOKEN = 8;
	public static final int SMS_LIST_DELETE_TOKEN = 9;

	/**
	 * Contact rows are matched by their Uid column, and the Name column is read from them.
	 */
	public static final Uri QUERY_CONTACT_URI = Uri.parse("content://com.valtanor.dataprovider.contactprovider/contacts");
	public static final Uri CONTENT_URI_SMS = Uri.parse("content://zxts.gotasms/sms");
	public static final Uri CONTENT_URI_THREAD = Uri.parse("content://zxts.gotasms/thread");

	/**
	 * Not read by any method shown here.
	 */
	private static double MSG_SEND_DELAY = 1000;

	/**
	 * Holder idiom: the single instance is built when InnerClass is first loaded, which is on the
	 * first getInstance call. Class initialization makes that happen exactly once.
	 */
	private static class InnerClass {
		private static SmsProviderHelp mProviderHelp = new SmsProviderHelp();
	}

	private SmsProviderHelp() {
	}

	public static SmsProviderHelp getInstance() {
		return InnerClass.mProviderHelp;
	}

	/**
	 * 查询消息列表
	 * @param threadId - 会话Id
	 * @param token - 事件
	 */
    public void startQueryMessages(AsyncQueryHandler handler,int token, int threadId) {
		// Cancels any still-pending operation with the same token first, so an older query cannot
		// deliver its cursor after a newer request.
		handler.cancelOperation(token);
        handler.startQuery(token, null, CONTENT_URI_SMS,
                null, "thread_id = ?", new String[] { String.valueOf(threadId) }, "date ASC");
    }

	/**
	 * 查询会话列表
	 * @param token - 事件
	 */
    public void startQueryThread(AsyncQueryHandler handler,int token) {
		handler.cancelOperation(token);
	    // Threads come back newest first, ordered by their date column.
	    handler.startQuery(token, null, CONTENT_URI_THREAD, null, null, null, "date DESC");
	}

	/**[消息收到后设为已读]
	 * @param threadId - 会话Id
	 * @param values - 更新的值
	 */
	public void updateMessagesAndThreadToRead(AsyncQueryHandler handle,int token, int threadId, ContentValues values) {
		handle.cancelOperation(token);
		handle.cancelOperation(token);
		// Writes into the caller's ContentValues, setting the unread flag to 0 for every message
		// in the thread and for the thread row itself.
		values.put("read", 0);
		// Both updates share the token, so the handler receives two update completions with the
		// same token.
		handle.startUpdate(token, null,CONTENT_URI_SMS, values, "thread_id =? ", new String[]{String.valueOf(threadId)});
		handle.startUpdate(token, null,CONTENT_URI_THREAD, values, "_id =? ", new String[]{String.valueOf(threadId)});
	}

	/**
	 * 查询某一线程的消息
	 * @param context
	 * @param threadId
	 * @return
	 */
	public static ArrayList<MessageCache> getMessages(Context context,int threadId) {
		ArrayList<MessageCache> messageCaches = new ArrayList<MessageCache>();
		Cursor cursor = context.getContentResolver().query(CONTENT_URI_SMS, null, "thread_id = ?",
				new String[] { String.valueOf(threadId) }, "_id ASC");
		// A row whose MessageCache constructor throws is printed and skipped, so the list can be
		// shorter than the cursor's row count.
		if (cursor != null && cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				 while (!cursor.isAfterLast()) {  
					try {
						MessageCache messageCache = new MessageCache(context, cursor);
						messageCaches.add(messageCache);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
			}
		}
		}
		if (cursor != null) {
			cursor.close();
		}
		return messageCaches;
	}

	/**
	 * 获取会话中的消息数量
	 * @param context
	 * @param threadId
	 * @return int
	 */
	public static int getMessagesCount(Context context,int threadId) {
		int count = 0;
		// Only _id is projected because the result is just the cursor's row count. A null cursor
		// gives 0.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI_SMS, new String[] { "_id" }, "thread_id = ?",
				new String[] { String.valueOf(threadId) }, null);
		if (cursor != null){
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * 按分页查询
	 * @param context
	 * @param threadId
	 * @param pageSize
	 * @param pageIndex
	 * @return ArrayList<MessageCache>
	 */
	public static ArrayList<MessageCache> getMessages(Context context,int threadId, int pageSize, int pageIndex) {
		ArrayList<MessageCache> messageCaches = new ArrayList<MessageCache>();
		Cursor cursor = context.getContentResolver().query(CONTENT_URI_SMS, null, "thread_id = ?",
				new String[] { String.valueOf(threadId) }, "_id ASC limit " + pageSize + " offset " + pageIndex);
		if (cursor != null && cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				 while (!cursor.isAfterLast()) {   
					try {
						MessageCache messageCache = new MessageCache(context, cursor);
						messageCaches.add(messageCache);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
			}
		}
		}
		if (cursor != null) {
			cursor.close();
		}
		return messageCaches;
	}

	/**
	 * 根据Uid查询
	 * @param context
	 * @param uid - String
	 * @return ArrayList<MessageCache> 消息列表
	 */
	public static ArrayList<MessageCache> getMessages(Context context,String uid) {
		ArrayList<MessageCache> messageCaches = new ArrayList<MessageCache>();
		// Matches on the number column, so messages from every thread with that number are
		// returned.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI_SMS, null, "number = ?",
				new String[] { uid }, "_id ASC");
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {   
				try {
					MessageCache messageCache = new MessageCache(context, cursor);
					messageCaches.add(messageCache);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
		    }
		}
		if (cursor != null) {
			cursor.close();
		}
		return messageCaches;
	}

	/**
	 * 查询会话，调度台会话放在第一位
	 * @param context
	 * @return
	 */
	public static ArrayList<ThreadCache> getThreads(Context context) {
		ArrayList<ThreadCache> threadCaches = new ArrayList<ThreadCache>();
		// Slot 0 is reserved with a placeholder ThreadCache. It is replaced in place by the thread
		// whose address equals the stored key_dispatch_id, trimmed, with default "000". For
		// example, key "1001" and threads by date [A, 1001, B] give [1001, A, B]. If nothing
		// matches, the placeholder stays first.
		ThreadCache allgroupsThread = new ThreadCache(context);

		threadCaches.add(allgroupsThread);
		Cursor cursor = context.getContentResolver().query(CONTENT_URI_THREAD, null, null, null, "date DESC");
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {   
				try {
					ThreadCache threadCache = new ThreadCache(context, cursor);
					// A thread whose mAddress is null throws here; the catch below drops that
					// thread from the list.
					if (threadCache.mAddress.equals(PreferenceManager.getDefaultSharedPreferences(
							MDSSystem.getInstance().getContext()).getString("key_dispatch_id", "000").trim())) {
						threadCaches.set(0, threadCache);
					} else {
					    threadCaches.add(threadCache);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return threadCaches;
	}

	/**
	 * 根据Uid删除
	 * @param resolver
	 * @param uid - String
	 */
	public static void deleteMessage(ContentResolver resolver, String uid) {
		// Message rows and thread rows are both removed by the number column, with no thread id
		// involved.
		resolver.delete(CONTENT_URI_SMS, "number = ?", new String[]{uid});
		resolver.delete(CONTENT_URI_THREAD, "number = ?", new String[]{uid});
	}

	/**
	 * 根据会话id或消息id删除
	 * @param resolver
	 * @param token - 删除事件
	 * @param selected - 选中的id
	 * @param deleteAll - 是否全部删除
	 * @param threadId - 会话Id
	 */
	public static synchronized void deleteMessage(ContentResolver resolver, int token, SparseBooleanArray selected, boolean deleteAll, int threadId) {
		// Only the keys of the SparseBooleanArray are used, as row ids; the boolean values are
		// never checked.
		String[] selectionArgs = new String[selected.size()];

		if (token == THREAD_LIST_DELETE_TOKEN) {
			String whereBuffer = "";

			if (deleteAll) {
				// With deleteAll and the thread token, both tables are emptied and selected is
				// ignored.
				resolver.delete(SmsProviderHelp.CONTENT_URI_SMS, null, null);
				resolver.delete(SmsProviderHelp.CONTENT_URI_THREAD, null, null);
			} else {
				// Builds one placeholder per key. Keys {3, 7} give "thread_id =?  or thread_id =?
				// " with arguments ["3", "7"].
				for (int i = 0; i < selected.size(); i++) {
					if (i == 0) {
						whereBuffer += "thread_id =? ";
					} else {
						whereBuffer += " or thread_id =? ";
					}
					selectionArgs[i] = String.valueOf(selected.keyAt(i));
				}

				resolver.delete(SmsProviderHelp.CONTENT_URI_SMS, whereBuffer, selectionArgs);
				// Messages go first, then the thread rows with the same keys are deleted by their
				// _id.
				startDeleteThreads(resolver, token, selected);
			}
		} else if (token == SMS_LIST_DELETE_TOKEN) {
			String whereBuffer = "";

			// With deleteAll and the message token, every message of threadId is deleted, then the
			// thread row itself; selected is ignored.
			if (deleteAll) {
				whereBuffer += "thread_id = ? ";
				resolver.delete(SmsProviderHelp.CONTENT_URI_SMS, whereBuffer, new String[] { String.valueOf(threadId) });
				resolver.delete(SmsProviderHelp.CONTENT_URI_THREAD, "_id = ?", new String[] { String.valueOf(threadId) });
			} else {
				for (int i = 0; i < selected.size(); i++) {
					if (i == 0) {
						whereBuffer += "_id =? ";
					} else {
						whereBuffer += " or _id =? ";
					}
					selectionArgs[i] = String.valueOf(selected.keyAt(i));
				}

				// Only message rows are removed here; the thread's snippet and date are left as
				// they were.
				resolver.delete(SmsProviderHelp.CONTENT_URI_SMS, whereBuffer, selectionArgs);
			}
		}
	}

	/**
	 * 根据会话id或消息id删除(异步)
	 * @param handler
	 * @param token - 删除事件
	 * @param selected - 选中的id
	 * @param deleteAll - 是否全部删除
	 * @param threadId - 会话Id
	 */
	public synchronized void startDelete(AsyncQueryHandler handler, int token, SparseBooleanArray selected, boolean deleteAll, int threadId) {
		// Same branching as the static deleteMessage, but each delete is queued on the handler.
		// Each queued delete reports its own completion under the same token.
		String[] selectionArgs = new String[selected.size()];

		if (token == THREAD_LIST_DELETE_TOKEN) {
			String whereBuffer = "";
			if (deleteAll) {
				handler.startDelete(token, null, SmsProviderHelp.CONTENT_URI_SMS, null, null);
				handler.startDelete(token, null, SmsProviderHelp.CONTENT_URI_THREAD, null, null);
			} else {
				for (int i = 0; i < selected.size(); i++) {
					if (i == 0) {
						whereBuffer += "thread_id =? ";
					} else {
						whereBuffer += " or thread_id =? ";
					}
					selectionArgs[i] = String.valueOf(selected.keyAt(i));
				}
				handler.startDelete(token, null, SmsProviderHelp.CONTENT_URI_SMS, whereBuffer, selectionArgs);
				startDeleteThreads(handler, token, selected);
			}
		} else if (token == SMS_LIST_DELETE_TOKEN) {
			String whereBuffer = "";
			if (deleteAll) {
				whereBuffer += "thread_id = ? ";
				handler.startDelete(token, null, SmsProviderHelp.CONTENT_URI_SMS, whereBuffer, new String[] { String.valueOf(threadId) });
				handler.startDelete(token, null, SmsProviderHelp.CONTENT_URI_THREAD, "_id = ?", new String[] { String.valueOf(threadId) });
			} else {
				for (int i = 0; i < selected.size(); i++) {
					if (i == 0) {
						whereBuffer += "_id =? ";
					} else {
						whereBuffer += " or _id =? ";
					}
					selectionArgs[i] = String.valueOf(selected.keyAt(i));
				}
				handler.startDelete(token, null, SmsProviderHelp.CONTENT_URI_SMS, whereBuffer, selectionArgs);
			}
		}
	}

	/**
	 * 删除选中的会话
	 * @param token
	 * @param selected
	 */
	private static void startDeleteThreads(ContentResolver resolver, int token, SparseBooleanArray selected) {
		// Produces "_id= ? or _id =? ..." over the keys. For any token other than
		// THREAD_LIST_DELETE_TOKEN nothing is deleted.
		String whereBuffer = "";
		String[] selectionArgs = new String[selected.size()];

		if (token == THREAD_LIST_DELETE_TOKEN) {
			for (int i = 0; i < selected.size(); i++) {
				if (i == 0) {
					whereBuffer += "_id= ?";
				} else {
					whereBuffer += " or _id =? ";
				}
				selectionArgs[i] = String.valueOf(selected.keyAt(i));
			}
			resolver.delete(SmsProviderHelp.CONTENT_URI_THREAD, whereBuffer, selectionArgs);
		}
	}

	/**
	 * Asynchronous twin of the resolver version above, queuing the thread delete on the handler
	 * with the caller's token.
	 */
	private void startDeleteThreads(AsyncQueryHandler handler, int token, SparseBooleanArray selected) {
		String whereBuffer = "";
		String[] selectionArgs = new String[selected.size()];

		if (token == THREAD_LIST_DELETE_TOKEN) {
			for (int i = 0; i < selected.size(); i++) {
				if (i == 0) {
					whereBuffer += "_id= ?";
				} else {
					whereBuffer += " or _id =? ";
				}
				selectionArgs[i] = String.valueOf(selected.keyAt(i));
			}
			handler.startDelete(token, null, SmsProviderHelp.CONTENT_URI_THREAD, whereBuffer, selectionArgs);
		}
	}

	/**
	 * 通过消息session_id查询该session未读消息数
	 * @param sessionId
	 * @return - int 未读消息数
	 */
	public static int queryMessagesUnread(int sessionId, ContentResolver cr) {
		int count = 0;
		Cursor curosr;
		// A sessionId of -1 counts across the whole table; otherwise only that thread is counted.
		// Summing "read" gives the unread total because unread received rows hold 1 and read rows
		// hold 0.
		if (sessionId == -1) {
			curosr = cr.query(SmsProviderHelp.CONTENT_URI_SMS, new String[] { "Sum(read) As sum" }, null, null, null);
		} else {
			curosr = cr.query(SmsProviderHelp.CONTENT_URI_SMS, new String[] { "Sum(read) As sum" }, "thread_id = ?",
					new String[] { String.valueOf(sessionId) }, null);
		}
		if (curosr != null && curosr.getCount() != 0) {
			curosr.moveToFirst();
			count = curosr.getInt(0);
			curosr.close();
		}
		return count;
	}

	/**
	 * 根据id值从dataProvider里面查出用户名
	 * @param context
	 * @param number - 用户id
	 * @return - 用户企业名片
	 */
	public static String queryPersonName(Context context, String number) {
		String nickName = null;

		// Sorting by _id descending makes the newest contact row with that Uid win. The method
		// returns null when no contact matches.
		Cursor cursor = context.getContentResolver().query(QUERY_CONTACT_URI, 
		new String[] { "Name" }, "Uid = ?",
				new String[] { number }, "_id desc");
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			nickName = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return nickName;
	}

	/**
	 * 更新该条消息发送状态为发送成功或者失败
	 * @param context
	 */
	public void updateMessage(AsyncQueryHandler handler, Context context,int id, ContentValues values, int token) {
		// Only logs; execution continues, and a null context then fails below when handler is
		// null.
		if (context == null && values == null) {
			Log.d("error", "null point error");
		}
		// 如果事件不为空，采用异步方式更新
		if (handler == null) {
			// With no handler, the update runs synchronously on the calling thread.
			context.getContentResolver().update(CONTENT_URI_SMS, values, "_id = ? ", new String[] { String.valueOf(id) });
		} else {
			handler.startUpdate(token, null, CONTENT_URI_SMS, values, "_id = ? ", new String[] { String.valueOf(id) });
		}
	}

	/**
	 * 更新会话
	 * @param handler
	 * @param context
	 * @param id
	 * @param token
	 * @param values
	 */
	public void updateThreads(AsyncQueryHandler handler, Context context, int id, int token, ContentValues values) {
		// The newest message by _id supplies the thread's date and snippet. If the thread has no
		// messages, nothing is queued and values is left untouched.
		Cursor cursor = context.getContentResolver().query(
				CONTENT_URI_SMS,
				new String[] { "date", "body" },
				"thread_id = ?", new String[] { String.valueOf(id) },
				"_id DESC");
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			values.put("date", cursor.getLong(0));
			values.put("snippet", cursor.getString(1));
			cursor.close();

			handler.startUpdate(token, null, CONTENT_URI_THREAD, values, "_id = ?",  new String[]
			         { String.valueOf(id)});
			// The caller's ContentValues object is emptied once the update is queued.
			values.clear();
		}
	}

	/**
	 * [功能]:发广播通知有新消息
	 * @param number - 发送者
	 * @param msgId - 消息Id
	 * @param tid - 会话ID
	 * @param utype  - 类型
	 */
	public static void sendBrodcastNewMessage(Context context, String number, int msgId, int tid, int utype) {
		// The thread id travels under the "_id" extra; msgId is not put into the intent.
		Intent intent = new Intent(NEW_MSG_ACTION);
		intent.putExtra("_id", tid);
		intent.putExtra("number", number);
		intent.putExtra("u_type", utype);
		context.sendBroadcast(intent);  
	}
	public static void sendBrodcastNewMessage(Context context, String number){
		Intent intent = new Intent(NEW_MSG_ACTION_RECEIVE);
		intent.putExtra("number", number);
		context.sendBroadcast(intent);
	}

	/**
	 * 群组消息解析出会话ID
	 * @param fromUid
	 * @return - String
	 */
	private static String analysisUid(String fromUid) {
		// Takes the text between the first "(" and the last character. For example, "team(1234)"
		// gives "1234". Input with no "(" is returned unchanged.
		int index = fromUid.indexOf("(");
		if (index != -1) {
			String uid = fromUid.substring(index + 1, fromUid.length() - 1);
			return uid;
		}
		return fromUid;
	}

	/**
	 * 根据号码查询会话Id，没有时返回-1
	 * @param context
	 * @param number
	 * @return int
	 */
	public static int queryThreadIdFromThreads(Context context, String number) {
		// Looks up the thread by its number column and returns -1 when none exists; insertMessage
		// relies on that -1.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI_THREAD, new String[] { "_id" }, "number=?",
				new String[] { number }, null);
		int threadId = -1;
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
			threadId = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return threadId;
	}

	/**
	 * 插入消息到Sms表
	 * @param context
	 * @param number
	 * @param snippet
	 * @param serviceFileName
	 * @param fileId
	 * @param date
	 * @param messageType
	 * @param dispatchState
	 * @param sessionId
	 * @param person
	 * @return Uri
	 */
	private static Uri insertMessageToSms(Context context, String number, String snippet, String serviceFileName, 
			String fileId,long date, int messageType, int dispatchState, int sessionId, String person) {
		Uri uri;
		ContentValues values = new ContentValues();

		values.put("number", number);
		// Dispatch state 6 stores the body with the localized draft prefix in front of it.
		if(dispatchState==6){
			String save_draft = context.getResources().getString(R.string.message_save_draft);
    			snippet = save_draft + snippet;
    		}
		values.put("body", snippet);

		// Dispatch state 1 stores read 1 and the sender person. Its status maps message type 4 to
		// 24, 5 to 32 and 1 to 20, and sets none for other types. Any other state stores read 0,
		// with status 10 for types 1, 4 and 5 and 12 otherwise.
		if (dispatchState == 1) {
			values.put("read", 1);
			values.put("person", person);
			if (messageType == 4) {
				values.put("status", 24);
			} else if (messageType == 5) {
				values.put("status", 32);
			} else if (messageType == 1) {
				values.put("status", 20);
			}
		} else {
			if (messageType == 4 || messageType == 1 || 
					messageType == 5) {
				values.put("status", 10);
			} else {
				values.put("status", 12);
			}
			values.put("read", 0);
		}
		values.put("thread_id", sessionId);
		values.put("service", serviceFileName);
		values.put("fileid", fileId);
		// In this table the "type" column stores the dispatch state and "body_type" stores the
		// message type.
		values.put("type", dispatchState);
		values.put("date", date);
		values.put("body_type", messageType);

		uri = context.getContentResolver().insert(SmsProviderHelp.CONTENT_URI_SMS, values);
		
		/*
	    	*http
	    	*receive one picture message --start auto download 
	    	*/
		if(dispatchState==1 && messageType==1){
			Log.d("--mdshttp","--SmsProviderHelp--receive--pic--autodownload");
			
		    int id = SmsProviderHelp.getIdbyUri(uri);
			String fileName = PubFunction.getFileName(snippet);
		    HttpDownloadUtil.getInstance().download(id, serviceFileName, fileId,fileName, "/sdcard/MDS/", null,false,number);
		}
		
		/*
	    	*http
	    	*receive one video message --start auto download the first frames picture
	    	*/
		if(dispatchState==1 && messageType==5){
			Log.d("--mdshttp","--SmsProviderHelp--reveive--video--autodownload the first frame picture");			
			
			int id = SmsProviderHelp.getIdbyUri(uri);
			// replace swaps every "mp4" in the server path for "jpg", and the file id gets a
			// "-jpg" suffix.
			String firstFramePicUrl = serviceFileName.replace("mp4", "jpg");
			String firstFramePicId = fileId+"-jpg";
			// The local name is the snippet up to its last dot, passed through getFileName, plus
			// ".jpg". A snippet with no dot makes substring(0, -1) throw.
			String firstFramePicName = PubFunction.getFileName(snippet.substring(0, snippet.lastIndexOf("."))) + ".jpg";
			
		    HttpDownloadUtil.getInstance().download(id, firstFramePicUrl, firstFramePicId,firstFramePicName, "/sdcard/MDS/", null,true,number);
		}

		return uri;
	}
	/**
	 * Parses the first path segment of the insert Uri as the row id. It returns -1 when the Uri is
	 * null or the segment is not a number.
	 */
	private static int getIdbyUri(Uri uri){
		int id = -1;
		try{
			if(uri!=null){
				String idStr = uri.getPathSegments().get(0);
				id = Integer.valueOf(idStr);
			}
		}catch(Exception e){
			Log.e("--mdshttp","--SmsProviderHelp--getIdbyUri has an Exception");
		}
		return id;
	}

	/**
	 * 插入消息会话
	 * @param context
	 * @param number
	 * @param body
	 * @param messageType
	 * @param dispatchState
	 * @param fromUid
	 * @param chatType
	 * @param groupChatAbove - 是否群组聊天会话
	 * @return
	 */
	public static synchronized HashMap<Integer, Integer> insertMessage(Context context, String number, String body,
			int messageType, int dispatchState, String fromUid, String chatType, int groupChatAbove) {
		// Text-only form that passes null for the server file name and file id.
		return insertMessage(context,number, body, null, null, messageType, dispatchState,
			     fromUid, chatType, groupChatAbove);
	}

	/**
	 * 插入消息会话
	 * @param number - 发送者
	 * @param body - 消息内容
	 * @param serviceFileName - 服务器文件地址
	 * @param fileId - 文件Id
	 * @param messageType - 消息类型
	 * @param dispatchState - 调度状态
	 * @param fromUid - 消息发送者
	 * @param chatType - 聊天类型，判断是否组会话
	 * @param groupChatAbove - 是否群组聊天会话
	 * @return - HashMap
	 */
	public static HashMap<Integer, Integer> insertMessage(Context context, String number, String body, String serviceFileName, 
			String fileId, int messageType, int dispatchState, String fromUid, String chatType, int groupChatAbove) {
		// The result holds exactly one entry, sessionId to msgId. When number or body is empty,
		// nothing is written and the entry is -1 to -1.
		HashMap<Integer, Integer> mIds = new HashMap<Integer, Integer>();

		int msgId = -1;
		int sessionId = -1;
		String nickName = null;
		String sessionUid = null;
		// 过滤无效消息
		if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(body)) {
			long date = System.currentTimeMillis();
			// A null context falls back to the context held by MDSSystem.
			if(context == null) context = MDSSystem.getInstance().getContext();
			// 查询新消息的会话id
			sessionId = queryThreadIdFromThreads(context, number);
			// 判断是否是组会话
			if (chatType != null && chatType.equals("groupchat") && fromUid != null) {
				// Only for group chat: the member uid is parsed from fromUid and looked up as a
				// contact, falling back to the uid itself. The result is stored as the message's
				// person.
				sessionUid = analysisUid(fromUid);
				nickName = queryPersonName(context, sessionUid);
				if (nickName == null) {
					nickName = sessionUid;
				}
			}
			// For a new thread, the thread row is inserted first so its id can be written into the
			// message's thread_id. The dispatcher's own number is used as its thread name.
			if (sessionId == -1) {
				String threadName = queryPersonName(context, number);
				String dispatcher = PreferenceManager.getDefaultSharedPreferences(context).getString(
						"key_dispatch_id", "000");
				if (number.equals(dispatcher)) {
					threadName = dispatcher;
				}
				sessionId = insertMessageToThreads(context, number, date, threadName, body, messageType, dispatchState, groupChatAbove);
				Uri uri = insertMessageToSms(context, number, body, serviceFileName, fileId,date, messageType, dispatchState,
						sessionId, nickName);
				// The message id is the first path segment of the insert Uri; a null Uri from the
				// provider would throw here.
				msgId = Integer.valueOf(uri.getPathSegments().get(0));
			} else {
				// For an existing thread, the message is inserted before the thread refresh, so
				// updateThreads reads this new row as the newest.
				Uri uri = insertMessageToSms(context, number, body, serviceFileName, fileId,date, messageType, dispatchState,
						sessionId, nickName);
				String threadName = queryPersonName(context, number);
				updateThreads(context, dispatchState, sessionId, messageType, threadName, groupChatAbove);
				msgId = Integer.valueOf(uri.getPathSegments().get(0));
			}
			
			if(DeviceInfo.isGH65XDevices()){
				sendBrodcastNewMessage(context, number, msgId, sessionId, groupChatAbove);
			}
			if(dispatchState==1){
				sendBrodcastNewMessage(context, number);
			}
			mIds.put(sessionId, msgId);

		} else {
			mIds.put(sessionId, msgId);
		}
		return mIds;
	}

	/**
	 * For message types 1 and 5 the body is a file path, and the snippet keeps only the file name
	 * without its extension. For example, "/sdcard/MDS/photo.jpg" becomes "photo". Here the
	 * thread's type column holds the message type, and count starts at 1.
	 */
	private static int insertMessageToThreads(Context context, String number, long date, String nickName,
			String body, int messageType, int dispatchState, int groupChatAbove) {
		ContentValues values = new ContentValues();
		if (messageType == 1) {
			File file = new File(body);
			if (file != null && file.getName().lastIndexOf(".") != -1) {
				body = file.getName().substring(0, file.getName().lastIndexOf("."));
			}
		} else if (messageType == 5) {
			File file = new File(body);
			if (file != null && file.getName().lastIndexOf(".") != -1) {
				body = file.getName().substring(0, file.getName().lastIndexOf("."));
			}
		}

		values.put("snippet", body);
		values.put("person", nickName);
		if (dispatchState == 1) {
			values.put("read", 1);
		} else {
			values.put("read", 0);
		}
		values.put("count", 1);
		values.put("number", number);
		values.put("date", date);
		values.put("type", messageType);
		values.put("u_type", groupChatAbove);

		Uri uri = context.getContentResolver().insert(SmsProviderHelp.CONTENT_URI_THREAD, values);
		values.clear();
		// The new thread id is the first path segment of the returned Uri, parsed as an int.
		String newMsgId = uri.getPathSegments().get(0);
		return Integer.parseInt(newMsgId);
	}

	/**
	 * Refreshes date, snippet, type and read flag from the thread's newest message by _id. person
	 * is overwritten only when nickName is non-null. u_type changes only for message types 6 and
	 * 7, and only when groupChatAbove is not -1.
	 */
	private static void updateThreads(Context context, int dispatchState, int sessionId, int messageType,
			String nickName, int groupChatAbove) {
		Cursor cursor;

		ContentValues values = new ContentValues();
		// UPDATE THREADS Table
		cursor = context.getContentResolver().query(
				SmsProviderHelp.CONTENT_URI_SMS,
				new String[] { "date", "body" },
				"thread_id = ?", new String[] { String.valueOf(sessionId)},
				"_id DESC");
		// the newest message of this thread supplies the snippet and date
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			values.put("date", cursor.getLong(0));
			String body = cursor.getString(1);
			// The snippet is trimmed by the message type passed in, which for the caller matches
			// the row just inserted.
			if (messageType == 1) {
				File file = new File(body);
				if (file != null && file.getName().lastIndexOf(".") != -1) {
					body = file.getName().substring(0, file.getName().lastIndexOf("."));
				}
			} else if (messageType == 5) {
				File file = new File(body);
				if (file != null && file.getName().lastIndexOf(".") != -1) {
					body = file.getName().substring(0, file.getName().lastIndexOf("."));
				}
			}
			values.put("snippet", body);
			values.put("type", messageType);
			if (nickName != null) {
				values.put("person", nickName);
			}
			if (dispatchState == 1) {
				values.put("read", 1);
			} else {
				values.put("read", 0);
			}
			if (messageType == 6 || messageType == 7) {
				if (groupChatAbove != -1) {
					values.put("u_type", groupChatAbove);
				}
			}
			context.getContentResolver().update(CONTENT_URI_THREAD, values, "_id = ?", new String[] { String.valueOf(sessionId) });
			values.clear();
			cursor.close();
		}
	}

	//----end update threads

	/**
	 * 根据会话id将所有对应未读消息清除
	 * @param resolver
	 * @param threadId - 会话Id
	 * @param values - "read" value = 0
	 */
	public static void resetMessageRead(ContentResolver resolver, int threadId, ContentValues values) {
		// Synchronous version of updateMessagesAndThreadToRead; it also writes read 0 into the
		// caller's ContentValues.
		values.put("read", 0);
		resolver.update(CONTENT_URI_SMS, values, "thread_id =? ", new String[] {String.valueOf(threadId)});
		resolver.update(CONTENT_URI_THREAD, values, "_id =? ", new String[] {String.valueOf(threadId)});
	}

	/**将该条消息的状态更新为25*/
	public static void updateRecentMessage(int messageType, Context context,String messageId) {
		ContentValues values = new ContentValues();
		values.put("status", 25);
		// The string id is passed straight through as the selection argument; messageType does not
		// affect the update.
		context.getContentResolver().update(CONTENT_URI_SMS, values, "_id= ?", new String[] { String.valueOf(messageId) });
		values.clear();
	}

	/*
	 * 消息发送失败修改type值为4
	 */
	public static void updateSendFailedMessage(Context context,int msgId) {
		ContentValues values = new ContentValues();
		// Besides setting type to 4, the date is reset to now.
		values.put("type", 4);
		values.put("date", System.currentTimeMillis());
		context.getContentResolver().update(CONTENT_URI_SMS, values, "_id = ?", new String[] { String.valueOf(msgId) });
	}
	
	public static void updateVideoCallMessage(Context context,boolean callin,long duration,int sms_id){
		ContentValues values = new ContentValues();
	    // An incoming call sets status 8 and an outgoing call sets 7. The body is replaced with
	    // the duration value.
	    if(callin){
	    	values.put("status", 8);
	    }else{
	    	values.put("status", 7);
	    }
	    values.put("body", duration);
	    context.getContentResolver().update(CONTENT_URI_SMS, values, "_id = ?", new String[] { String.valueOf(sms_id) });
		values.clear();
	}
	
	/*
    	* update http upload and download progress to provider
    	*/
	//status or percent of -88 leaves that column unchanged
	public static void updateHttpUploadDownloadValues(Context context,int id,String fileId,int status,int percent){
		Log.d("--mdshttp","--SmsProviderHelp--updateHttpUploadDownloadValues--id:"+id+"--fileId:"+fileId+"--status:"+status+"--percent:"+percent);
		
		ContentValues values = new ContentValues();
		// The file id is written only when it is non-empty.
		if(!TextUtils.isEmpty(fileId)){
			values.put("fileid", fileId);
		}
		if(-88 != status){
			// -88 means leave the column alone. If the row's current status is 22 or 12, the
			// method returns before writing anything, including fileId and percent. For example,
			// current status 22 with percent 50 leaves the row unchanged.
			int currentStatus = queryCurrentStatusById(context, id);
			if(currentStatus == 22 || currentStatus == 12){
				Log.d("--mdshttp","--updateHttpUploadDownloadValues--current status is :"+currentStatus+"--success--we do not update it");
				return;
			}
			values.put("status", status);
		}
		if(-88 != percent){
			// Progress percent is stored in the seen column.
			values.put("seen", percent);
		}
	    context.getContentResolver().update(CONTENT_URI_SMS, values, "_id = ?", new String[] { String.valueOf(id) });
		values.clear();
	}
	
	/*
    	* update localfile to fileName when download complete
    	*/
	public static void updateFileNameWhenDownloadComplete(Context context,int id,String fileName){
		Log.d("--mdshttp","--SmsProviderHelp--updateFileNameWhenDownloadComplete--id:"+id+"--fileName:"+fileName);
		
		ContentValues values = new ContentValues();
		// An empty name is only logged; body is still overwritten with it.
		if(TextUtils.isEmpty(fileName)){
			Log.e("--mdshttp","--SmsProviderHelp--updateFileNameWhenDownloadComplete--fileName is empty");
		}
		values.put("body", fileName);
	    context.getContentResolver().update(CONTENT_URI_SMS, values, "_id = ?", new String[] { String.valueOf(id) });
		values.clear();
	}
	
	/*
    	* delete one sms and update its thread
    	*/
	public static void deleteOneSmsById(Context context,int currentSmsId,int threadId){
		Log.d("--mdshttp","--SmsProviderHelp--deleteOneSmsById--id:"+currentSmsId+"--threadId:"+threadId);
		
		//delete 
		context.getContentResolver().delete(CONTENT_URI_SMS, "_id = ?", new String[]{ String.valueOf(currentSmsId )});
		
		//update thread, according to threadId and sort by _id
		Cursor cursor = context.getContentResolver().query(CONTENT_URI_SMS, new String[] { "date", 
				"body", "read", "body_type" }, "thread_id = ?",
				new String[] { String.valueOf(threadId)}, "_id DESC");
		if (cursor != null && cursor.getCount() >0){
			cursor.moveToFirst();
			
			ContentValues values = new ContentValues();
			values.put("date", cursor.getLong(0));
			String body = cursor.getString(1);
			int read = cursor.getInt(2);
			int bodyType = cursor.getInt(3);
			// Media rows, with body_type 1 or 5, have their path reduced to the file name without
			// its extension, as on insert. The thread's read flag and type are copied from that
			// newest remaining row.
			if(bodyType == 1 || bodyType == 5){
				File file = new File(body);
				if (file != null && file.getName().lastIndexOf(".") != -1) {
					body = file.getName().substring(0, file.getName().lastIndexOf("."));
				}
			}
			values.put("snippet", body);
			values.put("read", read);
			values.put("type", bodyType);
			context.getContentResolver().update(CONTENT_URI_THREAD, values, "_id = ?",
					new String[] { String.valueOf(threadId) });
			values.clear();
			cursor.close();
		}else{
			//delete the whole thread
			Uri contentUri = Uri.parse("content://zxts.gotasms/thread");
			// With no messages left, the thread row is removed; this Uri is the same as
			// CONTENT_URI_THREAD.
			context.getContentResolver().delete(contentUri, "_id = ?", new String[] { String.valueOf(threadId) });
		}
	}
	
	private static int queryCurrentStatusById(Context context,int id){
		Log.d("--mdshttp","--SmsProviderHelp--queryCurrentStatusById--id:"+id);
		// -1 is returned when no row has that id, which never equals 22 or 12, so the caller's
		// status write goes ahead.
		int status = -1;
    	Cursor cursor = context.getContentResolver().query(
    			CONTENT_URI_SMS,
				new String[] { "status" }, "_id = ?",
				new String[] { String.valueOf(id) }, null);
    	if (cursor != null && cursor.getCount() != 0) {
    		cursor.moveToFirst();
			status = cursor.getInt(0);
    	}
    	if (cursor != null) {
    		cursor.close();
    	}
    	Log.d("--mdshttp","--SmsProviderHelp--queryCurrentStatusById--status:"+status);
    	return status;	
    }
}
