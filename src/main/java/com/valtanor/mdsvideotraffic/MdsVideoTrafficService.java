/*
 * Bound service that hands every client the single MdsVideoTraffic binder built in onCreate, so
 * the binder's request handler runs on the service's main thread. Each bind turns voice and video
 * traffic on and, when MDSApplication.isForEchat is set, may copy server settings from the bind
 * intent's extras into default shared preferences.
 */
package com.valtanor.mdsvideotraffic;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtanor.ui.MDSApplication;

public class MdsVideoTrafficService extends Service {
	private static final String TAG = "MdsVideoTrafficService";

	private static final String IMSI_KEY = "key_IMSI";
	private static String KEY_FIRSTIN = "key_firstIn";

	MdsVideoTraffic mMdsVideoTraffic;
	
    @Override
    public void onCreate() {
        super.onCreate();
        // Built here rather than in onBind so all clients share one binder and its handler uses
        // the main looper.
        mMdsVideoTraffic = new MdsVideoTraffic();
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onbind");
		
		// 设置应用机语音视频功能
		MDSApplication.getInstance().setCanVoiceTraffic(true);
		MDSApplication.getInstance().setCanVideoTraffic(true);
		
		intent.getExtras();
		if (intent != null) {
			processBundle(intent.getExtras());
		}
		
		return mMdsVideoTraffic;
	}

	/**
	 * Does nothing unless isForEchat is set and the bundle is non-null; preferences are written
	 * only when "fromother" is true. A missing or zero "mdcsport" becomes "5080", e.g. 0 gives
	 * "5080" and 6000 gives "6000".
	 */
	private void processBundle(Bundle bundle) {
		if(!MDSApplication.isForEchat){
			Log.i(TAG, "processBundle not process");
			return;
		}
		if (bundle != null) {
			Log.i(TAG, "bundle= " + bundle.toString());
			String mdcsIP = bundle.getString("mdcsip");
			int mdcsPort = bundle.getInt("mdcsport");
			String valMdcsPort = mdcsPort != 0 ? Integer.toString(mdcsPort)
					: "5080";
			String imsi = bundle.getString("imsi");
			boolean isFromOther = bundle.getBoolean("fromother", false);
			Log.i(TAG, "mdcs ip= " + mdcsIP + " port=" + valMdcsPort + "imsi="
					+ imsi);
			Log.i(TAG, "isFromOther= " + isFromOther);

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(MDSApplication.getContext());
			if (isFromOther && preferences != null) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("key_ip", mdcsIP);
				edit.putString("key_port", valMdcsPort);
				edit.putString("key_IMSI", imsi);
				edit.putBoolean("key_auto_getimsi", false);
				edit.putBoolean(KEY_FIRSTIN, false);
				edit.putString("key_my_number", "");
				edit.putString("key_my_short_number", "");
				// commit() writes synchronously, so the settings are stored before onBind returns
				// the binder.
				edit.commit();
			}
		}
	}
}
