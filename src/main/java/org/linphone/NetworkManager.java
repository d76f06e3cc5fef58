package org.linphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Connectivity receiver for devices below SDK 24 (registered by MDSSystem for CONNECTIVITY_ACTION):
 * tells LinphoneManager whether the network is available.
 */
public class NetworkManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (LinphoneManager.isInstanciated()) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            LinphoneManager.getInstance().connectivityChanged(cm, !noConnectivity);
        }
    }
}
