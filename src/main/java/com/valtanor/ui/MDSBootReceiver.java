/*
 * Boot receiver whose onReceive is empty, so any broadcast it receives has no effect.
 */
package com.valtanor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MDSBootReceiver extends BroadcastReceiver {
    public MDSBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
