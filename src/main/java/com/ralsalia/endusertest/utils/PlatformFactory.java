/*
 * Builds the platform-specific DeviceInfo, LogHelper and LogManager. Each method picks the QCT
 * class when the hardware reports qcom and the MTK class otherwise.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.os.Build;

public class PlatformFactory {

    public static DeviceInfo createDeviceInfo(Context context) {
        if (isQCTPlatform()) {
            return new QCTDeviceInfo(context);
        } else {
            return new MTKDeviceInfo(context);
        }
    }

    /**
     * Exact, case-sensitive match on Build.HARDWARE, so any other value, including a variant name,
     * counts as non-QCT.
     */
    public static boolean isQCTPlatform() {
        if (Build.HARDWARE.equals("qcom")) {
            return true;
        }
        return false;
    }

    public static LogHelper createLogHelper(Context context) {
        if (isQCTPlatform()) {
            return new QCTLogHelper();
        } else {
            return new MTKLogHelper();
        }
    }

    public static LogManager createLogManager(Context context) {
        if (isQCTPlatform()) {
            return new QCTLogManager(context);
        } else {
            return new MTKLogManager(context);
        }
    }
}
