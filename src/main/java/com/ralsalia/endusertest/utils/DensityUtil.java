/*
 * Converts between density-independent pixels and physical pixels using the display density from a
 * Context's resources.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts a dp value to pixels, rounded to the nearest integer.
     */
    public static int dpToPx(float dpValue, final Context c) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for non-negative values; for example, 3 dp
        // at density 1.5 gives 4.5 + 0.5, cast to 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Converts a pixel value to dp, rounded to the nearest integer.
     */
    public static int pxToDp(float pxValue, final Context c) {
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
