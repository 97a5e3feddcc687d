/*
 * Reads the current battery temperature from the sticky battery-changed broadcast.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryHelper {

    private static String TEMPERATURE = "temperature";

    public static int getBatteryTemperature(Context context) {
        // A null receiver only returns the last sticky intent without registering anything.
        Intent battertyIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battertyIntent != null) {
            int temperatureValue = battertyIntent.getIntExtra(TEMPERATURE, 0);
            // The extra is in tenths of a degree Celsius; integer division truncates, e.g. 357
            // gives 35.
            return temperatureValue / 10;
        }
        return 0;
    }
}
