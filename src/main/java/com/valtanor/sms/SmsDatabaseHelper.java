package com.valtanor.sms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The database behind SmsProvider: the message table zxtssms and the thread table zxtsthreads,
 * with the columns of SmsUtil.Sms and SmsUtil.Threads. _id is the first column of both tables,
 * because MessageCache and ThreadCache read the id at index 0. One helper per process, made on
 * first use.
 */
public class SmsDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "SmsDatabaseHelper";
	private static final String DATABASE_NAME = "gotasms.db";
	/**
	 * Raising this runs onUpgrade, which drops both tables and every stored message and thread.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_SMS = "zxtssms";
	public static final String TABLE_THREADS = "zxtsthreads";

	private static SmsDatabaseHelper sInstance = null;

	public static synchronized SmsDatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			// The application context keeps the singleton from holding an Activity alive.
			sInstance = new SmsDatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private SmsDatabaseHelper(Context appContext) {
		super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id must stay the first column (see class comment).
		db.execSQL("CREATE TABLE " + TABLE_SMS + " ("
				+ SmsUtil.Sms.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SmsUtil.Sms.THREAD_ID + " INTEGER,"
				+ SmsUtil.Sms.NUMBER + " TEXT,"
				+ SmsUtil.Sms.PERSON + " TEXT,"
				+ SmsUtil.Sms.BODY + " TEXT,"
				+ SmsUtil.Sms.DATE + " INTEGER,"
				+ SmsUtil.Sms.TYPE + " INTEGER,"
				+ SmsUtil.Sms.BODY_TYPE + " INTEGER,"
				+ SmsUtil.Sms.STATUS + " INTEGER,"
				+ SmsUtil.Sms.READ + " INTEGER,"
				+ SmsUtil.Sms.SERVICE + " TEXT,"
				+ SmsUtil.Sms.FILEID + " TEXT,"
				+ SmsUtil.Sms.SEEN + " INTEGER,"
				+ SmsUtil.Sms.ERROR_CODE + " INTEGER,"
				+ SmsUtil.Sms.LOCKED + " INTEGER);");
		// address is what SmsProvider looks a thread up by when a message comes without one.
		db.execSQL("CREATE TABLE " + TABLE_THREADS + " ("
				+ SmsUtil.Threads.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SmsUtil.Threads.NUMBER + " TEXT,"
				+ SmsUtil.Threads.PERSON + " TEXT,"
				+ SmsUtil.Threads.SNIPPET + " TEXT,"
				+ SmsUtil.Threads.SNIPPET_CHARSET + " INTEGER,"
				+ SmsUtil.Threads.DATE + " INTEGER,"
				+ SmsUtil.Threads.BODY_TYPE + " INTEGER,"
				+ SmsUtil.Threads.READ + " INTEGER,"
				+ SmsUtil.Threads.COUNT + " INTEGER,"
				+ SmsUtil.Threads.ERROR + " INTEGER,"
				+ SmsUtil.Threads.UTYPE + " INTEGER,"
				+ "address TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade version " + oldVersion + " -> " + newVersion);
		// No migration: every message and thread is lost on any version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_THREADS);
		onCreate(db);
	}
}
