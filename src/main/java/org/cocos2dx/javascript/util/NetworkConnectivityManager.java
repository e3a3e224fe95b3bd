/*
 * Turns the device's active network into a small code. It asks the ConnectivityManager system
 * service for the active NetworkInfo, and only a connected network of Wi-Fi or mobile type gives a
 * nonzero result.
 */
package org.cocos2dx.javascript.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivityManager {

    /**
     * 1 for a connected Wi-Fi network, 2 for a connected mobile network, 0 otherwise.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null info means there is no active network. A connected network of any other type
        // falls through to 0.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
        }
        return 0;
    }
}
