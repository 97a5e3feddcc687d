/*
 * Looks up the ConnectivityManager system service from a Context and asks whether the active
 * network is metered.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class DataSaverUtils {
    public static void checkDataSaver(final Context context) {

        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connMgr.isActiveNetworkMetered();

    }
}
