/*
 * Stand-in for the logger app of an MTK device (a separate system app that captures the mobile,
 * modem and network logs). Like the real one it takes the start/stop broadcast that
 * MTKLogManager sends and publishes each log's state in the system property MTKLogManager reads
 * ("1" running, "0" stopped). It captures nothing.
 *
 * API (runner/tests, inside Robolectric): register(context) registers the receiver, e.g. with
 * RuntimeEnvironment.getApplication() (again, with the command list cleared, for each new
 * application); the broadcast is delivered when the main looper idles.
 * unregister(context) removes it. commands() lists the commands received, as "start 5".
 */
package com.ralsalia.stub.mtklogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;

import com.ralsalia.endusertest.utils.MTKLogManager;

import java.util.ArrayList;
import java.util.List;

public class MTKLoggerStub extends BroadcastReceiver {

    private static MTKLoggerStub sInstance;
    private static Context sContext;
    private static final List<String> sCommands = new ArrayList<String>();

    public static synchronized void register(Context context) {
        // Robolectric gives each test a new application, which needs the receiver again.
        if (sInstance == null || sContext != context) {
            synchronized (sCommands) {
                sCommands.clear();
            }
            sInstance = new MTKLoggerStub();
            sContext = context;
            context.registerReceiver(sInstance, new IntentFilter(MTKLogManager.ACTION_LOGGER_COMMAND));
        }
    }

    public static synchronized void unregister(Context context) {
        if (sInstance != null) {
            context.unregisterReceiver(sInstance);
            sInstance = null;
        }
        synchronized (sCommands) {
            sCommands.clear();
        }
    }

    public static List<String> commands() {
        synchronized (sCommands) {
            return new ArrayList<String>(sCommands);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra(MTKLogManager.EXTRA_COMMAND_NAME);
        int target = intent.getIntExtra(MTKLogManager.EXTRA_COMMAND_TARGET, 0);
        synchronized (sCommands) {
            sCommands.add(name + " " + target);
        }
        String state;
        if (MTKLogManager.COMMAND_START.equals(name)) {
            state = "1";
        } else if (MTKLogManager.COMMAND_STOP.equals(name)) {
            state = "0";
        } else {
            return;
        }
        if ((target & MTKLogManager.TARGET_MOBILE_LOG) != 0) {
            SystemProperties.set(MTKLogManager.PROP_MOBILE_LOG_RUNNING, state);
        }
        if ((target & MTKLogManager.TARGET_MODEM_LOG) != 0) {
            SystemProperties.set(MTKLogManager.PROP_MODEM_LOG_RUNNING, state);
        }
        if ((target & MTKLogManager.TARGET_NETWORK_LOG) != 0) {
            SystemProperties.set(MTKLogManager.PROP_NETWORK_LOG_RUNNING, state);
        }
    }
}
