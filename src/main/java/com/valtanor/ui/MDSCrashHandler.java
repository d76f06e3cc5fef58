package com.valtanor.ui;

import android.content.Context;
import android.util.Log;

/**
 * The app's handler of uncaught exceptions: it logs the crash with its thread and stack, then
 * hands it on to the handler that was in place before, which ends the process as usual.
 */
public class MDSCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "MDSCrashHandler";
	private static final MDSCrashHandler sInstance = new MDSCrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private MDSCrashHandler() {
	}

	public static MDSCrashHandler getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		// Kept only to name the package in the crash log.
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not record this as its own previous handler, or uncaughtException
		// would call itself endlessly.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName()
				+ (mContext != null ? " of " + mContext.getPackageName() : ""), ex);
		// With no previous handler, the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
