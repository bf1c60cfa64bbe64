/*
 * Reads the connected active network's ConnectivityManager type, names it, and reads the operator
 * name; a null context yields TYPE_NONE or null.
 */
package com.netease.nrtc.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the kind of network the device is on, and its operator. */
public class NetworkInfoUtils {
    public static final int TYPE_NONE = -1;

    /** ConnectivityManager's type of the active network, or TYPE_NONE. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
    }

    public static String getNetworkTypeName(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case TYPE_NONE:
                return "NONE";
            default:
                return "OTHER";
        }
    }

    public static String getOperatorName(Context context) {
        TelephonyManager manager = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getNetworkOperatorName();
    }
}
