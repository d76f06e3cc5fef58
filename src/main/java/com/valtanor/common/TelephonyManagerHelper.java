/*
 * Lazily created singleton that finds an IMSI and, when preferences allow, stores it.
 * autoGetGotaIMSI reads two default-preference flags; with auto-fetch on it takes either the IMSI
 * passed in or the one from a settings content provider. Outside the first run it saves that value
 * under "key_IMSI" and calls MDSSettingUtils.saveUserInfo, and shows a toast when none is found.
 * recvierIMSIaction arms a one-shot flag that makes the next call use the passed value, and
 * getVPNIMSI keeps the last non-empty value it read.
 */
package com.valtanor.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.ui.MDSSettingUtils;

import org.linphone.mediastream.Log;

public class TelephonyManagerHelper {
	private static final String TAG = "TelephonyManagerHelper";
	private static volatile TelephonyManagerHelper instance = null;
	private String mVPNImsi = "";
    public static final String KEY_AUTOGETIMSI = "key_auto_getimsi";
    public static final String KEY_FIRSTIN = "key_firstIn";
	private boolean needUpdateIMSI = false;

	private TelephonyManagerHelper() {
		Log.d(TAG, "--" + "TelephonyManagerHelper");
	}

	/**
	 * Double-checked locking; the volatile field keeps other threads from seeing a partly built
	 * instance.
	 */
	public static TelephonyManagerHelper getInstance() {
		if (instance == null) {
			synchronized (TelephonyManagerHelper.class) {
				if (instance == null) {
					instance = new TelephonyManagerHelper();
				}
			}
		}
		return instance;
	}

    public void autoGetGotaIMSI(Context context, String newimsi) {
		Log.d(TAG, "--" + "autoGetGotaIMSI" + "--context:" + context + "---newimsi: " + newimsi);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Both flags default to true when the key is missing or no preferences are available.
        boolean isAutoGetImsi = true;
        boolean isFirstIn = true;
        if (sp != null) {
            isAutoGetImsi = sp.getBoolean(KEY_AUTOGETIMSI, true);
            isFirstIn = sp.getBoolean(KEY_FIRSTIN, true);
        }
		Log.d(TAG, "--" + "autoGetGotaIMSI" + "--isAutoGetImsi:" + isAutoGetImsi + "--isFirstIn:" + isFirstIn
                + "--needUpdateIMSI: " + needUpdateIMSI);
        if (isAutoGetImsi) {
            String imsi;
			// The flag is consumed here, so only one call uses newimsi and later calls go back to
			// the provider.
			if (needUpdateIMSI) {
                imsi = newimsi;
				needUpdateIMSI = false;
			} else {
				imsi = getVPNIMSI(context);
			}
			Log.d(TAG, "--getVPNIMSI" + "--imsi:" + imsi);
            if (!TextUtils.isEmpty(imsi)) {
                // On the first run a found IMSI is neither saved nor reported; only an empty one
                // produces the toast.
                if (!isFirstIn) {
                    if (sp != null) {
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("key_IMSI", imsi);
                        ed.commit();
                        MDSSettingUtils.getInstance().saveUserInfo();
                    }
					Log.d(TAG, "--auto save imsi" + "--");
                }
            } else {
				Toast.makeText(context, R.string.no_vpn_imsi, Toast.LENGTH_SHORT).show();
				Log.e(TAG, "--vpnimsi is empty , show toast");
            }
        }
    }

    public boolean getAutoGetImsi(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean AutoGetImsi = true;
        if (sp != null) {
            AutoGetImsi = sp.getBoolean(KEY_AUTOGETIMSI, true);
        }
		Log.d(TAG, "--" + "getImsiEditable" + "--AutoGetImsi:" + AutoGetImsi);
        return AutoGetImsi;
    }

	/**
	 * Reads lte_last_imsi from the provider's first row. A null cursor, no rows or an empty value
	 * leave mVPNImsi unchanged, so the previous value, or "" before any success, is returned.
	 */
	public String getVPNIMSI(Context context) {
        
		ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.ztegota.dataprovider.gotasettingsprovider//GotaSettings");
		String imsi_temp = null;

        Cursor cursor = resolver.query(uri, null, null, null, null);
        if ((cursor != null) && cursor.moveToFirst()) {
			imsi_temp = cursor.getString(cursor.getColumnIndex("lte_last_imsi"));
			cursor.close();
			Log.d(TAG, "imsi_temp:" + imsi_temp);
        } 
		if(!TextUtils.isEmpty(imsi_temp)) {
            mVPNImsi = imsi_temp;
		}
		Log.d(TAG, "--" + "getVPNIMSI" + ":" + mVPNImsi);
        return mVPNImsi;
    }

	/**
	 * Always returns true; it only arms the flag that autoGetGotaIMSI checks.
	 */
	public boolean recvierIMSIaction() {
		needUpdateIMSI = true;

		return true;
	}

}
