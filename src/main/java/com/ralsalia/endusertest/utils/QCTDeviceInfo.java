/*
 * Supplies the QCT software version from the PTS system property, cut to at most eight characters,
 * or NA when the value is unusable.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QCTDeviceInfo extends DeviceInfo {

    public QCTDeviceInfo(Context context) {
        super(context);
    }

    /**
     * The pattern checks only the first character, which must be a letter or digit. A
     * two-character value becomes NA, and a value over eight characters is cut, so AB12345678
     * becomes AB123456. An empty value or any exception also gives NA.
     */
    @Override
    public String getSWVersion() {
        String pts = "";
        try {
            pts = SystemPropertiesManager.getPTS();
            if (!TextUtils.isEmpty(pts)) {
                Pattern pattern = Pattern.compile("^[a-zA-Z0-9]");
                Matcher matcher = pattern.matcher(pts);
                if (matcher.find()) {
                    if (pts.length() == 2) {
                        pts = "NA";
                    } else if (pts.length() > 8) {
                        pts = pts.substring(0, 8);
                    }
                } else {
                    pts = "NA";
                }
            } else {
                pts = "NA";
            }
        } catch (Exception e) {
            pts = "NA";
        }
        return pts;
    }
}
