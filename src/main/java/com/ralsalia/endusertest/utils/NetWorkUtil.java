/*
 * Answers connectivity questions from ConnectivityManager's NetworkInfo and opens the Wi-Fi
 * settings. Every method fetches the manager anew and keeps no state, so results reflect the
 * moment of the call.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Connectivity checks. The is... forms look at the active network, the check... forms at the
 * network of that type whether it is the active one or not.
 */
public class NetWorkUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active, which every caller treats as not connected.
        return cm.getActiveNetworkInfo();
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null on a device with no network of that type, e.g. without a mobile radio.
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    public static boolean checkNetworkIsAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is mobile data.
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // With Wi-Fi active and mobile data also up, this returns false while
        // checkMobileConnection can return true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * True when the active network is Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean checkMobileConnection(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean checkWifiConnection(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * True when Data Saver blocks this app's background data on the current metered network.
     */
    public static boolean isDataUsageBlocked(Context context) {
        // Only the ENABLED status counts; any other status returned, such as disabled or
        // whitelisted, gives false.
        return Utils.checkDataSaverState(context) == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static void openWIFISettingsActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK lets a non-activity Context open the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
