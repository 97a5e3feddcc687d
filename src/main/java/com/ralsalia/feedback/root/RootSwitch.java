/*
 * Writes the root_access global setting and returns what Settings.Global.putInt reports. Writing
 * global settings needs the WRITE_SECURE_SETTINGS permission; without it the call throws
 * SecurityException instead of returning false.
 */
package com.ralsalia.feedback.root;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

/**
 * Switches the device between user and root mode through the global setting that the system
 * reads for root access (0 off, 3 for apps and adb).
 */
public class RootSwitch {
    private static final String TAG = "TctFeedback";

    private static final String ROOT_ACCESS = "root_access";
    private static final int ROOT_ACCESS_DISABLED = 0;
    private static final int ROOT_ACCESS_APPS_AND_ADB = 3;

    public static boolean Root2User(ContentResolver resolver) {
        Log.i(TAG, "RootSwitch: switch to user mode");
        // The log line comes before the write, so it appears even when the write fails.
        return Settings.Global.putInt(resolver, ROOT_ACCESS, ROOT_ACCESS_DISABLED);
    }

    public static boolean User2Root(ContentResolver resolver) {
        Log.i(TAG, "RootSwitch: switch to root mode");
        return Settings.Global.putInt(resolver, ROOT_ACCESS, ROOT_ACCESS_APPS_AND_ADB);
    }
}
