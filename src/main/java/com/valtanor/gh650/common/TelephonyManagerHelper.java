/*
 * Reads the most recently stored LTE IMSI from a settings content provider and returns a fixed
 * default when none is stored. One instance is shared through a double-checked lazy getter.
 */
package com.valtanor.gh650.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.linphone.mediastream.Log;

public class TelephonyManagerHelper {

	private static final String TAG = "TelephonyManagerHelper";

	private static volatile TelephonyManagerHelper instance = null;

	/**
	 * volatile plus the second null check inside the lock ensure only one instance is created
	 * across threads, while later calls skip locking.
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

	private TelephonyManagerHelper() {
	}

	public String getGotaIMSI(Context context) {

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri
                .parse("content://com.ztegota.dataprovider.gotasettingsprovider//GotaSettings");
        Cursor cr_private = cr.query(uri, null, null, null, null);
        String imsi_temp = "";
        // fallback when the settings provider has no stored IMSI
        String IMSI = "460030956060010";
        // Only the first row is read; a null cursor, no rows or an empty value all leave the
        // default, and the cursor is closed on each non-null path.
        if (null != cr_private && cr_private.moveToFirst()) {

            imsi_temp = cr_private.getString(cr_private
                    .getColumnIndex("lte_last_imsi"));
            cr_private.close();
            Log.d(TAG, "imsi_temp:" + imsi_temp);
            if (!TextUtils.isEmpty(imsi_temp)) {
                IMSI = imsi_temp;
            }
        } else if (null != cr_private) {
            cr_private.close();
        }
        Log.d(TAG, "--getGotaIMSI:"+IMSI);
        return IMSI;
	}

}
