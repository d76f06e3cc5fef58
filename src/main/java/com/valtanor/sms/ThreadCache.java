/*
 * Holds one thread row as plain fields for display. It is filled either from a cursor row of the
 * thread table or, for a placeholder, from the dispatch id in the default shared preferences. The
 * cursor path formats the row date into mTimestamp through SmsUtil.formatTimeStampString and uses
 * the current time when that date is 0.
 */
package com.valtanor.sms;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.valtanor.ui.MDSApplication;

public class ThreadCache extends BaseCache {
    public String mRecipient;
    public final int mThreadId;
    final Context mContext;
    public String mSnippet;
    int mSnippetCharset;
    public int mType;
    public int mRead;
    public int mUtype;//发送状态
    public String mTimestamp;
    long mDate;
    int mError;//重发次数记录
    public String mAddress;  //服务号码

    /**
     * The cursor must sit on a row whose projection includes every Threads column read here. mID
     * takes column 0 by position while mThreadId takes _id by name, so the two agree only when _id
     * is the first column.
     */
    public ThreadCache(Context context, Cursor cursor) {
        this.mContext = context;

        this.mID = cursor.getInt(0);
        this.mThreadId = cursor.getInt(cursor.getColumnIndex(SmsUtil.Threads.ID));
        this.mDate = cursor.getLong(cursor.getColumnIndex(SmsUtil.Threads.DATE));
        this.mRecipient = cursor.getString(cursor.getColumnIndex(SmsUtil.Threads.PERSON));
        this.mAddress = cursor.getString(cursor.getColumnIndex(SmsUtil.Threads.NUMBER));
        this.mSnippet = cursor.getString(cursor.getColumnIndex(SmsUtil.Threads.SNIPPET));
        this.mSnippetCharset = cursor.getInt(cursor.getColumnIndex(SmsUtil.Threads.SNIPPET_CHARSET));
        this.mRead = cursor.getInt(cursor.getColumnIndex(SmsUtil.Threads.READ));
        this.mType = cursor.getInt(cursor.getColumnIndex(SmsUtil.Threads.BODY_TYPE));
        this.mError = cursor.getInt(cursor.getColumnIndex(SmsUtil.Threads.ERROR));
        this.mUtype = cursor.getInt(cursor.getColumnIndex(SmsUtil.Threads.UTYPE));
        // Must run last, because getStringData reads mContext and mDate, both set above.
        this.mTimestamp = getStringData();
    }


    /**
     * Builds a placeholder whose thread id is 0 and whose address and recipient are both the
     * trimmed key_dispatch_id preference, or "000" when that preference is unset. Preferences come
     * from the application context, not from the context parameter. mDate, mTimestamp and mSnippet
     * keep their defaults.
     */
    public ThreadCache(Context context) {
        this.mContext = context;
        this.mThreadId = SmsUtil.BASE;
        this.mAddress = (PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000").trim());
        this.mRecipient = (PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000").trim());
    }


    private String getStringData() {
        // A date of 0 is replaced by the current time and written back into mDate, so toString
        // then shows that time too.
        if (SmsUtil.BASE == this.mDate) {
            this.mDate = System.currentTimeMillis();
        }
        return String.format("%s", SmsUtil.formatTimeStampString(this.mContext, this.mDate));
    }

    @Override
    public String toString() {
        return "ThreadItem " + this.mThreadId + "recipient " + this.mRecipient + "mdate " + this.mDate + "time" + this.mTimestamp + "..is read " + this.mRead + "utype" + this.mUtype;
    }
}
