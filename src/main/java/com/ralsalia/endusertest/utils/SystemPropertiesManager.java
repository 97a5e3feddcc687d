/*
 * Reads four read-only device identity properties and writes the atrace category mask. Every call
 * goes through Utils with MyApp.getApp() as the context, so the application object must exist
 * before any of them runs.
 */
package com.ralsalia.endusertest.utils;

import com.ralsalia.endusertest.MyApp;

/**
 * The device's identity properties, read through Utils.getSystemProperties; "" when unset.
 */
public class SystemPropertiesManager {

    /** Software (perso) version. */
    private static final String PROP_PTS = "ro.tct.pts";
    /** Commercial reference. */
    private static final String PROP_CU = "ro.tct.cu";
    /** Board serial number. */
    private static final String PROP_BSN = "ro.tct.bsn";
    /** Hardware version. */
    private static final String PROP_PTH = "ro.tct.pth";
    /** Hex mask of the atrace categories the platform traces. */
    private static final String PROP_TRACE_ENABLE_FLAGS = "debug.atrace.tags.enableflags";

    public static String getPTS() {
        // Because of the "" default, callers cannot tell an unset property from one set to an
        // empty value; the other three getters behave the same way.
        return Utils.getSystemProperties(MyApp.getApp(), PROP_PTS, "");
    }

    public static String getCU() {
        return Utils.getSystemProperties(MyApp.getApp(), PROP_CU, "");
    }

    public static String getBSN() {
        return Utils.getSystemProperties(MyApp.getApp(), PROP_BSN, "");
    }

    public static String getPTH() {
        return Utils.getSystemProperties(MyApp.getApp(), PROP_PTH, "");
    }

    /**
     * flags is a hex mask such as "0xb".
     */
    public static void setTracePerformEnableFlags(String flags) {
        // The flags string is passed on unchanged, and nothing here checks that it is hex.
        Utils.setSystemProperties(MyApp.getApp(), PROP_TRACE_ENABLE_FLAGS, flags);
    }
}
