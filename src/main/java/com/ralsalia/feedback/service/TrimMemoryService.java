/*
 * A started, unbound service whose only work is in onTrimMemory: every trim level except UI_HIDDEN
 * sends one meminfo dump request through SMCClient.
 */
package com.ralsalia.feedback.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralsalia.feedback.client.SMCClient;

/**
 * Kept running while the "dump meminfo" switch is on: each time the system trims memory it asks
 * the daemon to dump meminfo.
 */
public class TrimMemoryService extends Service {
    private static final String TAG = "TctFeedback";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, so the trigger
        // stays active; the intent itself is ignored.
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // UI_HIDDEN only means the app left the screen, not that memory is short.
        if (level != TRIM_MEMORY_UI_HIDDEN) {
            Log.i(TAG, "TrimMemoryService onTrimMemory level " + level + ", dump meminfo");
            // onTrimMemory runs on the main thread, and this blocks it until the request is
            // written, for up to SMCClient's connect timeout.
            SMCClient.dumpMeminfo();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is only started.
        return null;
    }
}
