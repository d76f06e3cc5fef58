package com.valtanor.ui.common;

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

/**
 * Singleton that shows one custom toast at a time on the application context.
 */
public class MDSToast {
    private static MDSToast instance;
    /**
     * Tied to the main looper so the cancel runnable always runs on the UI thread, whatever thread
     * calls show.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private static Object synObj = new Object();
    
    public static int LONG = 2000;
    public static int SHORT = 500;	
    public static int NORMAL = 1000;
    
    
    private MDSToast() {
    }

    public static synchronized MDSToast make(){
        if (instance == null) {
            instance = new MDSToast();
        }
        return instance;
    }

    /**
     * show the view for a time
     * 
     * @param resId The string resource shown in the window.
     * @param durationMilliseconds The duration passed to the toast
     */
    public void show(final int resId, final int durationMilliseconds){
    	Context context = MDSApplication.getInstance().getApplicationContext();
    	if(context != null){
    		showText(context.getString(resId), durationMilliseconds);
    	}
    }
    
    /**
     * show the view for a time
     * 
     * @param text The text shown in the window.
     * @param durationMilliseconds The duration passed to the toast
     */
    public void show(final String text, final int durationMilliseconds){
    	showText(text, durationMilliseconds);
    }
    
    /**
     * show the view for a time
     * 
     * @param text The text shown in the window.
     * @param durationMilliseconds The duration passed to the toast
     */
    private void showText(final String text, final int durationMilliseconds) {
    	Context context = MDSApplication.getInstance().getApplicationContext();
    	if(context != null){
	        LayoutInflater inflater = LayoutInflater.from(context);
	        View layout = inflater.inflate(R.layout.mds_toast, null);
	        TextView tv = (TextView)layout.findViewById(R.id.toast_text);
	        tv.setText(text);
			// Drops a pending cancel so a new message restarts the hide timer.
			handler.removeCallbacks(cancelToast);
			// While a toast is still up, the old one is reused and keeps its first duration; the
			// new layout with the new text replaces its view.
			if(toast == null) {
				toast = new Toast(context);
				toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
				toast.setDuration(durationMilliseconds);
			}
			toast.setView(layout);
	        // Each toast is cancelled and cleared after NORMAL (1000 ms), whatever duration the
	        // caller passed.
	        handler.postDelayed(cancelToast, NORMAL);
	        if(toast!=null){
	        	toast.show();
	        }
        }
    }
    
	/**
	 * Clears the static reference so the next show builds a fresh toast with the new layout.
	 */
	private static Runnable cancelToast = new Runnable() {
 		public void run() {
 			toast.cancel();
			toast = null;
 		}
    };
}
