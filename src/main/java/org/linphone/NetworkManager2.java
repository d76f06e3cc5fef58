/*
 * Watches network connectivity and passes changes to the Linphone core. getInstance returns one
 * lazily created shared instance; startMoniterNetWork asks the system for a network with internet
 * capability over Wi-Fi or cellular and registers a callback for it. When a matching network
 * becomes available or is lost, the callback passes the ConnectivityManager with true or false to
 * LinphoneManager.connectivityChanged, but only if LinphoneManager already exists. The other
 * callbacks only log.
 */
package org.linphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import org.linphone.mediastream.Log;

/**
 *@ClassName: NetworkManager2
 *@Description: 网络状态监听
 **/
@SuppressLint("NewApi")
public class NetworkManager2 {
    private static final String TAG = "NetworkManager2";
    boolean hasWifiCon = false;

    private static NetworkManager2 mInstance;

    private NetworkManager2() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NetworkManager2 getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkManager2();
        }
        return mInstance;
    }


    /**
     * Needs the Context only to fetch the ConnectivityManager, which the callback captures and
     * forwards. Each call registers a new request with its own callback.
     */
    public void startMoniterNetWork(Context context) {
        Log.i(TAG, "startMoniterNetWork");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Transport types in one request are alternatives, so either Wi-Fi or cellular can satisfy
        // it.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        cm.requestNetwork(request, new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.i(TAG, "network available");
                // An availability event that arrives before LinphoneManager exists is not passed
                // on.
                if (LinphoneManager.isInstanciated()) {
                    LinphoneManager.getInstance().connectivityChanged(cm, true);
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                Log.i(TAG, "network onCapabilitiesChanged");
                super.onCapabilitiesChanged(network, networkCapabilities);

            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                Log.i(TAG, "network onLinkPropertiesChanged");
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                Log.i(TAG, "network onLosing");
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.i(TAG, "network onLost");
                // As in onAvailable, a loss is passed on only when LinphoneManager already exists.
                if (LinphoneManager.isInstanciated()) {
                    LinphoneManager.getInstance().connectivityChanged(cm, false);
                }
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                Log.i(TAG, "network onUnavailable");
            }
        });

    }
}
