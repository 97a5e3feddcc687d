/*
 * Reaches hidden Android settings APIs through reflection. One helper reads the BLUETOOTH_HCI_LOG
 * key name from Settings.Secure and writes an int under it; the other calls WifiManager's
 * enableVerboseLogging. Lookup failures are printed and swallowed, so callers get no result.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static void SetBTLogging(Context ctx, int value) {
        String result = null;
        try {
            Class<?> secureClass = Class.forName("android.provider.Settings$Secure");
            Object object = secureClass.newInstance();
            Field field = secureClass.getDeclaredField("BLUETOOTH_HCI_LOG");
            result = (String) field.get(object);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The setting is written only when the field lookup produced a key; otherwise nothing is
        // changed.
        if (result != null) {
           Settings.Secure.putInt(ctx.getContentResolver(), result, value);
        }
    }
    
    public static void SetWifiVerboseLogging(Context ctx, int value) {
        WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        try {
            Class<?> clazz = wifiManager.getClass();
            Method method = clazz.getDeclaredMethod("enableVerboseLogging", int.class);
            method.invoke(wifiManager, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
