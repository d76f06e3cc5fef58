package com.valtanor.common;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer that calls back on the main thread. Starting it again before it fires replaces
 * the pending callback, so a burst of starts gives a single callback after the last one.
 */
public class BaseTimer {

	public interface TimerCallBack {
		void callback();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TimerCallBack mCallBack;

	private final Runnable mFire = new Runnable() {
		@Override
		public void run() {
			// The callback is cleared before it is called, so a callback that starts the timer
			// again keeps its new callback instead of having it wiped here.
			TimerCallBack cb = mCallBack;
			mCallBack = null;
			if (cb != null) {
				cb.callback();
			}
		}
	};

	public void startTimer(int delayMillis, TimerCallBack cb) {
		mHandler.removeCallbacks(mFire);
		mCallBack = cb;
		mHandler.postDelayed(mFire, delayMillis);
	}
}
