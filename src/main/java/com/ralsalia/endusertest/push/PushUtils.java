/*
 * Reads manifest meta-data and stores the push binding flag in shared preferences. getMetaValue
 * queries the package manager on every call. setBind writes under the bind_flag key, which readers
 * of the flag must use as well.
 */
package com.ralsalia.endusertest.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ralsalia.endusertest.utils.SharedPreferenceUtil;

public class PushUtils {

    private static final String TAG = "OTF_PushUtils";

    private static final String KEY_BIND_FLAG = "bind_flag";

    /**
     * Reads a string meta-data of the application from the manifest (e.g. "api_key"); null when
     * it is missing.
     */
    public static String getMetaValue(Context context, String metaKey) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                // Bundle.getString returns null when the value is not a string, so meta-data
                // declared as a number also gives null here.
                value = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only logged, and the method returns null as it does for a
            // missing key.
            Log.e(TAG, "getMetaValue failed, key : " + metaKey, e);
        }
        return value;
    }

    /**
     * Records whether the device is bound to the push service.
     */
    public static void setBind(Context context, boolean flag) {
        SharedPreferenceUtil.saveBoolean(context, KEY_BIND_FLAG, flag);
    }
}
