/*
 * Reports whether the mobile or the Wi-Fi network known to the given ConnectivityManager is
 * connected. Other network types, such as Ethernet, are not checked.
 */
package com.mellario.theme3d.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkAvailable(ConnectivityManager cm) {
        NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Devices without a mobile or wifi radio return null here
        boolean mobileNetConnected = mobileNetInfo != null && mobileNetInfo.isConnected();
        boolean wifiNetConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
        // True if either is connected. False when both are null or disconnected.
        if (wifiNetConnected || mobileNetConnected) {
            return true;
        } else {
            return false;
        }
    }
}
