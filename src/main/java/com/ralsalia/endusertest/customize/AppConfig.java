/*
 * Reads feature switches from boolean resources and from a stored auto-capture status in shared
 * preferences. Each resource read falls back to false when the lookup throws.
 */
package com.ralsalia.endusertest.customize;

import android.content.Context;
import android.util.Log;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;

public class AppConfig {

    private static final String TAG = "OTF_AppConfig";

    /**
     * whether dm auto catch dmlog, as configured by the def_auto_grap_log resource
     */
    public static boolean isAutoGrapLog(Context ctx) {
        // A missing or unreadable def_auto_grap_log resource lands in the catch block and gives
        // false.
        try {
            if (ctx.getResources().getBoolean(R.bool.def_auto_grap_log)) {
                return true;
            }
        }  catch (Exception e){
            e.printStackTrace();
            Log.d(TAG,"get boolean res fail : def_auto_grap_log");
            return false;
        }
        return false;
    }

    /**
     * Only the stored default and off statuses mean off. Any other value, including one this code
     * does not know, means on.
     */
    public static boolean isTravelModeOn(Context ctx) {

        int travelStatus =  SharedPreferenceUtil.readAutoCatchQXDMStatus(ctx);
        boolean isdmAutoGrapLog = isAutoGrapLog(ctx);
        Log.d(TAG, "travelStatus : "+travelStatus+"  isdmAutoGrapLog"+isdmAutoGrapLog);
        // Both off statuses are checked first; every other stored value falls through to true.
        if (travelStatus == SharedPreferenceUtil.AUTO_CATCH_QXDM_DEFAULT_OFF){
            return false;
        }
        return travelStatus != SharedPreferenceUtil.AUTO_CATCH_QXDM_OFF;
    }

    /**
     * Reads def_show_fingerprint_log in the same way as isAutoGrapLog, falling back to false.
     */
    public static boolean showFingerprintLog(Context ctx) {

        try {
            if (ctx.getResources().getBoolean(R.bool.def_show_fingerprint_log)) {
                return true;
            }
        }  catch (Exception e){
            e.printStackTrace();
            Log.d(TAG,"get boolean res fail : def_show_fingerprint_log");
            return false;
        }
        return false;
    }
}
