/*
 * Reads this device's software version from a text file and checks its first character, falling
 * back to "NA" when the content is empty, starts with something other than a letter or digit, or
 * is exactly two characters long. Otherwise it is capped at eight characters.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MTKDeviceInfo extends DeviceInfo{
    private static final String TAG = "OTF_MTKDeviceInfo";
    private static final int READ_BUFFER_SIZE = 256;
    private static final String SW_FILE_PATH = "/boot.ver";
    private static final String PERSO_FILE_PATH = "/system/system.ver";

    public MTKDeviceInfo(Context context) {
        super(context);
    }

    @Override
    public String getSWVersion() {
        String version = "NA";
        try {
            String content = readFile(PERSO_FILE_PATH);
            if (!TextUtils.isEmpty(content)) {
                // If the string start with 'alphabet' or 'number', it is valid
                Pattern p = Pattern.compile("^[a-zA-Z0-9]");
                Matcher m = p.matcher(content);
                if (m.find()) {
                    // Two-character content is treated as no version, so "A1" yields "NA".
                    if (content.length() == 2) {
                        version = "NA";
                    } else if(content.length() > 8){
                        // Content longer than eight characters is cut, so "ABCD1234XY" becomes
                        // "ABCD1234".
                        version = content.substring(0,8);
                    } else {
                        version = content;
                    }
                } else {
                    version = "NA";
                }
            } else {
                version = "NA";
            }
        } catch (Exception e) {
            Log.e(TAG, "Occur exception when read /system/system.ver", e);
        }
        return version;
    }
}
