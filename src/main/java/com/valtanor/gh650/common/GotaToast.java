/*
 * Shows a text message as a toast using a custom layout stretched across the bottom of the screen.
 * Callers get one shared instance from make(), and all calls share a single static Toast that each
 * call fills with a newly inflated view. A hide task posted on the main looper cancels the toast a
 * fixed time after the latest call and clears it, so the next call builds a new Toast.
 */
package com.valtanor.gh650.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.ui.MDSApplication;

public class GotaToast {
	private static GotaToast instance = null;

	private static Handler handler = new Handler(Looper.getMainLooper());

	private static Toast toast = null;

	private static Object SynObj = new Object();

	public static int LONG = 2000;
	public static int SHORT = 500;
	public static int NORMAL = 1000;

	private GotaToast() {
	}

	public synchronized static GotaToast make() {

		if (instance == null) {
			instance = new GotaToast();
		}
		return instance;
	}

	/**
	 * Resolves the string through the application context; with no context nothing is shown.
	 */
	public void show(int resId, int duration) {
		Context context = MDSApplication.getInstance().getContext();
		if (context != null) {
			showText(context.getString(resId), duration);
		}
	}

	public void show(String text, int duration) {
		showText(text, duration);
	}

	private void showText(String text, int duration) {
		Context context = MDSApplication.getInstance().getContext();
		if (context != null) {
			final View view = LayoutInflater.from(context).inflate(
					R.layout.gotatoast, null);
			TextView textview = (TextView) view.findViewById(R.id.toast_text);
			textview.setText(text);
			
			// Dropping the pending hide lets rapid calls extend the display; otherwise an earlier
			// timer could cancel the new text early.
			handler.removeCallbacks(hideToastTask);
			
			// The toast is reused while it exists, so duration is set only on first creation; each
			// call puts its fresh view with the new text into it.
			if (toast == null) {
				toast = new Toast(context);
				toast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
				toast.setDuration(duration);
			}
			toast.setView(view);
			
			// The hide fires NORMAL (1000) ms after this call, whatever duration was passed.
			handler.postDelayed(hideToastTask, NORMAL);
			
			if(toast != null){
				toast.show();
			}
		}
	}
	
	private static Runnable hideToastTask = new Runnable () {
		public void run() {
			toast.cancel();
			toast = null;
		}
	};
}
