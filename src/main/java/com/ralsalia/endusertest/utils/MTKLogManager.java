/*
 * Maps the LogManager start, stop and running calls onto logger broadcasts and property checks.
 * Start and stop only send a command and return true at once. Whether the logger acted is learnt
 * later by calling the is... methods, which read the properties afresh each time.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsalia.feedback.activity.SMCBaseActivity;

/**
 * On MTK devices the logs are captured by the device's own logger app, which writes them under
 * the mtklog folder that MTKLogHelper lists. It takes start/stop commands as a broadcast and
 * publishes the state of each log in a system property ("1" while it runs).
 * General log = mobile log + network log; connectivity log = modem log.
 */
public class MTKLogManager extends LogManager {
    private static final String TAG = "OTF_MTKLogManager";

    public static final String ACTION_LOGGER_COMMAND = "com.mediatek.mtklogger.ADB_CMD";
    public static final String EXTRA_COMMAND_NAME = "cmd_name";
    public static final String EXTRA_COMMAND_TARGET = "cmd_target";
    public static final String COMMAND_START = "start";
    public static final String COMMAND_STOP = "stop";

    /* cmd_target bits */
    public static final int TARGET_MOBILE_LOG = 1;
    public static final int TARGET_MODEM_LOG = 2;
    public static final int TARGET_NETWORK_LOG = 4;

    public static final String PROP_MOBILE_LOG_RUNNING = "debug.MB.running";
    public static final String PROP_MODEM_LOG_RUNNING = "debug.mdlogger.Running";
    public static final String PROP_NETWORK_LOG_RUNNING = "debug.mtklog.netlog.Running";

    /**
     * 1 | 4 = 5, so one broadcast starts or stops both logs.
     */
    private static final int TARGET_GENERAL_LOG = TARGET_MOBILE_LOG | TARGET_NETWORK_LOG;

    public MTKLogManager(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean goToDevelopMode() {
        Intent intent = new Intent(ctx, SMCBaseActivity.class);
        ctx.startActivity(intent);
        return false;
    }

    /**
     * The logger keeps its own exception and bug report folders, so no category needs an extra
     * capture here.
     */
    @Override
    public boolean autoTurnOnLog(int currentSubCategory) {
        return false;
    }

    @Override
    public boolean isGeneralLogRunning() {
        // Both properties must read "1". With only the mobile log up this reports false, and
        // startGeneralLog then sends the start command again.
        return isRunning(PROP_MOBILE_LOG_RUNNING) && isRunning(PROP_NETWORK_LOG_RUNNING);
    }

    /**
     * Returns once the command is sent; isGeneralLogRunning tells when the logger has started.
     */
    @Override
    public boolean startGeneralLog() {
        // When both logs already run, nothing is sent.
        if (isGeneralLogRunning()) {
            return true;
        }
        sendLoggerCommand(COMMAND_START, TARGET_GENERAL_LOG);
        return true;
    }

    @Override
    public boolean stopGeneralLog() {
        // Sent unconditionally, even when neither log is running.
        sendLoggerCommand(COMMAND_STOP, TARGET_GENERAL_LOG);
        return true;
    }

    /**
     * Like QCTLogManager, each check also shows or removes the connectivity notification.
     */
    @Override
    public boolean isConnectivityLogRunning() {
        boolean val = isRunning(PROP_MODEM_LOG_RUNNING);
        if (val) {
            NotifyManager.notifyConnectivity();
        } else {
            NotifyManager.cancelConnectivity();
        }
        return val;
    }

    @Override
    public boolean startConnectivityLog() {
        // A modem log that is already running gets no second start, but the notification is posted
        // either way.
        if (!isRunning(PROP_MODEM_LOG_RUNNING)) {
            sendLoggerCommand(COMMAND_START, TARGET_MODEM_LOG);
        }
        NotifyManager.notifyConnectivity();
        return true;
    }

    @Override
    public boolean stopConnectivityLog() {
        sendLoggerCommand(COMMAND_STOP, TARGET_MODEM_LOG);
        NotifyManager.cancelConnectivity();
        return true;
    }

    private boolean isRunning(String property) {
        // Any value other than "1", including the "0" fallback passed in, counts as stopped.
        return "1".equals(Utils.getSystemProperties(ctx, property, "0"));
    }

    private void sendLoggerCommand(String command, int target) {
        Log.i(TAG, "logger command " + command + ", target " + target);
        // The action and both extras form the command the logger listens for; target carries the
        // bit mask, e.g. 5 for the general log.
        Intent intent = new Intent(ACTION_LOGGER_COMMAND);
        intent.putExtra(EXTRA_COMMAND_NAME, command);
        intent.putExtra(EXTRA_COMMAND_TARGET, target);
        ctx.sendBroadcast(intent);
    }
}
