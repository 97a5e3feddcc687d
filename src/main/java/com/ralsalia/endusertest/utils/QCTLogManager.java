/*
 * Drives on-device log capture by pairing persisted state flags with calls to SMCClient and
 * QXDMUtil. General logging pairs a logcat stream with kernel messages. Connectivity logging
 * starts or stops QXDM and then polls until its running state matches. Running state lives in
 * SharedPreferencesUtil rather than in fields, so the running checks read saved values and most
 * start methods skip the client when a flag is already set. After general logging starts or stops,
 * a delayed handler message asks the preferences to back themselves up.
 */
package com.ralsalia.endusertest.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.ralsalia.endusertest.model.CompressFile;
import com.ralsalia.feedback.activity.SMCBaseActivity;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;
import com.ralsalia.feedback.utils.qxdm.QXDMUtil;

import java.util.List;

public class QCTLogManager extends LogManager {
    private static final String TAG = "OTF_QCTLogManager";

    private static final String DIR_NAME_ASSETS_CFG = "cfg";

    /**
     * Rebuilt on each logcat start that gets past the running check; maps indexes 1 to 6 to logcat
     * command lines, with slot 6 holding the saved extra command or a single space when none was
     * saved.
     */
    private SparseArray<String> commandLogcatSparseArray;
    private static final int INDEX_COMMAND_ONE = 1;
    private static final int INDEX_COMMAND_TWO = 2;
    private static final int INDEX_COMMAND_THREE = 3;
    private static final int INDEX_COMMAND_FOUR = 4;
    private static final int INDEX_COMMAND_FIVE = 5;
    private static final int INDEX_COMMAND_MORE = 6;

    public static final String COMMAND_ONE = "logcat -v threadtime -b all";
    public static final String COMMAND_TWO = "logcat -v threadtime -b radio -b main -b system";
    public static final String COMMAND_THREE = "logcat -v threadtime -b main -b crash";
    public static final String COMMAND_FOUR = "logcat -v threadtime -b crash";
    public static final String COMMAND_FIVE = "logcat -v threadtime";

    public static final byte SMC_OTF_CMD = 0x41;
    public static final byte SMC_OTF_SUB_CMD = 0x61;

    /**
     * Indexes for startConnectivityLog; each is used as a position in the listing of the assets
     * cfg folder returned by getCFGFilePath.
     */
    public static final int QXDM_CFG_1_NETWORK_RELATED = 0;
    public static final int QXDM_CFG_2_AUDIO_RELATED = 1;
    public static final int QXDM_CFG_3_BT_WLAN_FM = 2;
    public static final int QXDM_CFG_4_GNSS_NEW = 3;
    public static final int QXDM_CFG_5_AUDIO_NETWORK = 4;
    public static final int QXDM_CFG_6_NW_UIM_DS_WMS = 5;

    private SharedPreferencesUtil mPreferences;

    /**
     * RETRY_TIMES polls spaced SLEEP_TIME ms apart give QXDM about 60 x 500 = 30 seconds to change
     * state; GENERAL_RETRY_TIMES is the number of attempts each socket call to SMCClient gets.
     */
    private static final int RETRY_TIMES = 60;
    private static final int GENERAL_RETRY_TIMES = 2;
    private static final int SLEEP_TIME = 500;
    private final int NOTIFICATION_ID = 100;

    /**
     * The no-argument Handler binds to the constructing thread's Looper and throws at construction
     * if that thread has none.
     */
    private MyHandler mHandler = new MyHandler();
    private static final int SMC_BACKUP = 1;

    // Backs up the preferences once the log state has been changed
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SMC_BACKUP:
                    mPreferences.doBackup();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * mPreferences must be set here because every running check and every start or stop reads or
     * writes it.
     */
    public QCTLogManager(Context ctx) {
        super(ctx);
        mPreferences = SharedPreferencesUtil.getInstance(ctx);
    }

    /**
     * Both starts are attempted even if logcat fails, and the backup is queued one second later
     * whatever the outcome; true only when both report started, which includes being already
     * running.
     */
    @Override
    public boolean startGeneralLog() {
        boolean isLogcatStart;
        boolean isKernelStart;

        Log.i(TAG, "start general ...");

        //start logcat & kmsg
        isLogcatStart = startLogcatLog();
        isKernelStart = startKernelLog();
        mHandler.sendEmptyMessageDelayed(SMC_BACKUP, 1000);
        if (isLogcatStart && isKernelStart) {
            return true;
        }
        Log.d(TAG, "startGeneralLog fail");
        return false;
    }

    /**
     * Mirrors startGeneralLog: both stops are attempted and a backup is queued either way.
     */
    @Override
    public boolean stopGeneralLog() {
        boolean isLogcatStop;
        boolean isKernelStop;

        //stop logcat & kmsg
        isLogcatStop = stopLogcatLog();
        isKernelStop = stopKernelLog();

        mHandler.sendEmptyMessageDelayed(SMC_BACKUP, 1000);

        if (isLogcatStop && isKernelStop) {
            return true;
        }
        Log.d(TAG, "stopGeneralLog fail");
        return false;
    }

    @Override
    public boolean startConnectivityLog() {
        // -1 keeps any existing QXDM config and only installs the first asset cfg when none exists
        // (see setQxdmConfig).
        return startConnectivityLog(-1);
    }

    /**
     * Sends the stop, then polls up to 60 times at 500 ms; only an observed stop clears the saved
     * QXDM status and cancels the notification, so a time-out leaves both unchanged.
     */
    @Override
    public boolean stopConnectivityLog() {
        int retry = RETRY_TIMES;
        try {
            QXDMUtil.stopQXDM();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "stopConnectivityLog, set sysProperties fail");
            return false;
        }
        while (retry-- > 0) {
            if (!QXDMUtil.QXDMisRunning()) {
                mPreferences.saveQXDMStatus(false);
                Log.d(TAG, "stopConnectivityLog success, stop auto start restart");
                NotifyManager.cancelConnectivity();
                return true;
            }
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (Exception e) {
            }
        }
        Log.d(TAG, "stopConnectivityLog time out");
        return false;
    }

    @Override
    public boolean isGeneralLogRunning() {
        // True only when both the logcat id and the kernel flag are set; the kernel flag is not
        // read when logcat is off.
        return isLogcatRunning() ? isKernelRunning() : false;
    }

    /**
     * The query also brings the connectivity notification in line with the live QXDM state.
     */
    @Override
    public boolean isConnectivityLogRunning() {
        boolean val = QXDMUtil.QXDMisRunning();
        if (val) {
            NotifyManager.notifyConnectivity();
        } else {
            NotifyManager.cancelConnectivity();
        }
        return val;
    }

    @Override
    public boolean goToDevelopMode() {
        Intent intent = new Intent(ctx, SMCBaseActivity.class);
        ctx.startActivity(intent);
        return false;
    }

    /**
     * Category codes pick which dumps to collect; network, GPS, screen, suggestion, accessory and
     * unknown codes do nothing. Only system, camera, performance and battery return the bug report
     * result; the rest return false even when work was done.
     */
    @Override
    public boolean autoTurnOnLog(int category) {
        boolean val = false;
        switch (category) {
            case Constants.CATEGORY_APPLICATION:
                copyLogs();
                break;
            case Constants.CATEGORY_PERFORMANCE:
                val = startBugReport();
                SMCClient.dumpMeminfo();
                copyLogs();
                break;
            case Constants.CATEGORY_SYSTEM:
                copyLogs();
                copyRecoveryLogs();
                val = startBugReport();
                break;
            case Constants.CATEGORY_CAMERA:
                val = startBugReport();
                break;
            case Constants.CATEGORY_BATTERY:
                val = startBugReport();
                SMCClient.catchBatteryStats();
                break;
            case Constants.CATEGORY_SCREEN:
                break;
            case Constants.CATEGORY_CHARGE:
                copyLogs();
                break;
            case Constants.CATEGORY_NETWORK:
                break;
            case Constants.CATEGORY_WIFI:
                startBugReport();
                SMCClient.copyWifiCfgFile();
                SMCClient.startTPLog();
                break;
            case Constants.CATEGORY_BLUETOOTH:
                copyBluetoothLogs();
                startBugReport();
                break;
            case Constants.CATEGORY_STORAGE:
                startBugReport();
                break;
            case Constants.CATEGORY_MEDIA:
                // Media raises kernel debug and firmware levels with a kernel log restart;
                // autoTurnOffLog reverses this through resetKernel.
                addKernelLogNode();
                break;
            case Constants.CATEGORY_ACCESSARY:
            case Constants.CATEGORY_GPS:
            case Constants.CATEGORY_SUGGESTION:
                break;
            case Constants.CATEGORY_OTHERS:
                startBugReport();
                break;
            default:
                break;
        }

        return val;
    }

    /**
     * Media restores default kernel levels, Bluetooth turns Bluetooth logging off and system stops
     * the temperature log.
     */
    public void autoTurnOffLog(int category) {
        switch (category) {
            case Constants.CATEGORY_SYSTEM:
                stopTemperatureLog();
                break;
            case Constants.CATEGORY_MEDIA:
                resetKernel();
                break;
            case Constants.CATEGORY_BLUETOOTH:
                disableBluetoothLog();
                break;
            default:
                break;
        }
    }

    /**
     * Running means a positive logcat id is saved; startLogcatLog stores 1 on success and
     * stopLogcatLog stores 0.
     */
    public boolean isLogcatRunning() {
        int commandSelected = mPreferences.readLogcatId();
        Log.i(TAG, "logcat comment id : " + commandSelected);
        return commandSelected > 0 ;
    }

    private boolean startLogcatLog() {
        int commandSelected;
        String currentLogcatCommand;
        boolean connectStatus;

        // When already running, returns true without touching the client or the camera properties.
        if(isLogcatRunning()) {
            return true;
        }

        int retry = GENERAL_RETRY_TIMES;
        String extendCommand;
        commandLogcatSparseArray = new SparseArray<String>();

        commandLogcatSparseArray.put(INDEX_COMMAND_ONE, COMMAND_ONE);
        commandLogcatSparseArray.put(INDEX_COMMAND_TWO, COMMAND_TWO);
        commandLogcatSparseArray.put(INDEX_COMMAND_THREE, COMMAND_THREE);
        commandLogcatSparseArray.put(INDEX_COMMAND_FOUR, COMMAND_FOUR);
        commandLogcatSparseArray.put(INDEX_COMMAND_FIVE, COMMAND_FIVE);

        extendCommand = mPreferences.readLogcatMoreCMD();
        Log.d(TAG, "extendCommand : " + extendCommand);

        if (!extendCommand.equals("")) {
            commandLogcatSparseArray.put(INDEX_COMMAND_MORE, extendCommand);
        } else {
            commandLogcatSparseArray.put(INDEX_COMMAND_MORE, " ");
        }

        commandSelected = mPreferences.readLogcatId();
        Log.d(TAG, "commandSelected : " + commandSelected);
        // Only a saved id of 0 goes on to start logging, and it is forced to index 1, so the
        // command started here is always COMMAND_ONE (all buffers); any nonzero id ends the call
        // with true.
        if (commandSelected == 0) {
            commandSelected = INDEX_COMMAND_ONE;
        } else {
            return true;
        }

        currentLogcatCommand = commandLogcatSparseArray.get(commandSelected);
        // Camera debug properties are changed before logcat starts and set back by stopLogcatLog,
        // where hal debug returns to 0.
        Utils.setSystemProperties(ctx, "persist.camera.hal.debug", "3");
        Utils.setSystemProperties(ctx, "persist.camera.mct.debug", "0");
        Utils.setSystemProperties(ctx, "persist.camera.pproc.debug.mask", "0");

        connectStatus = false;
        // Up to 2 attempts; for example, a first call returning false and a second returning true
        // ends the loop with connectStatus true.
        while(!connectStatus && retry-- > 0) {
            connectStatus = SMCClient.startLogcat(currentLogcatCommand);
        }
        // Id and command are saved only on success; isLogcatRunning and stopLogcatLog read them
        // later.
        if (connectStatus) {
            mPreferences.saveLogcatId(commandSelected);
            mPreferences.saveLogcatCMD(currentLogcatCommand);
        } else {
            Log.d(TAG, "startLogcatLog Fail, socket connect fail");
        }
        return connectStatus;
    }

    /**
     * Camera properties are reset before the null check, so they are reset even when nothing was
     * saved. The stop sends the exact command string saved at start, with a single attempt.
     */
    private boolean stopLogcatLog() {
        boolean connectStatus = false;
        String currentLogcatCommand;

        Utils.setSystemProperties(ctx, "persist.camera.hal.debug", "0");
        Utils.setSystemProperties(ctx, "persist.camera.mct.debug", "0");
        Utils.setSystemProperties(ctx, "persist.camera.pproc.debug.mask", "0");

        currentLogcatCommand = mPreferences.readLogcatCMD();

        if (currentLogcatCommand == null) {
            Log.d(TAG, "stopLogcatLog failed, cur-cmd is null");
            return false;
        }

        if (!connectStatus) {
            connectStatus = SMCClient.stopLogcat(currentLogcatCommand);
        }

        // Clearing the command and setting the id to 0 is what marks logcat as stopped.
        if (connectStatus) {
            mPreferences.saveLogcatCMD(null);
            mPreferences.saveLogcatId(0);
        } else {
            Log.d(TAG, "stopLogcatLog Fail, socket connect fail");
            return false;
        }
        return true;
    }

    /**
     * The saved kernel flag is the only record of kernel logging state; the client is not asked.
     */
    public boolean isKernelRunning() {
        return mPreferences.readKernelCMD();
    }

    private boolean startKernelLog() {
        if(isKernelRunning()) {
            Log.i(TAG, "kernel is running");
            return true;
        }
        int retry = GENERAL_RETRY_TIMES;
        boolean connectStatus = mPreferences.readKernelCMD();
        if(connectStatus) {
            return connectStatus;
        }
        // Up to 2 startKmsg attempts; the flag is saved as true only on success.
        while(!connectStatus && retry-- > 0) {
            connectStatus = SMCClient.startKmsg();
        }
        if (connectStatus) {
            mPreferences.saveKernelCMD(true);
        } else {
            Log.d(TAG, "startKernelLog Fail, socket connect fail");
        }

        return connectStatus;
    }

    /**
     * Unlike the start, the stop is sent even when the flag says the kernel log is off; the flag
     * is cleared only after a successful stop.
     */
    private boolean stopKernelLog() {
        int retry = GENERAL_RETRY_TIMES;
        boolean status = false;
        while (!status && retry-- > 0) {
            status = SMCClient.stopKmsg();
        }
        if (status) {
            mPreferences.saveKernelCMD(false);
        } else {
            Log.d(TAG, "stopKernelLog Fail, socket connect fail");
            return false;
        }
        return true;
    }

    /**
     * A negative index installs the first asset cfg only when QXDMUtil reports no config,
     * otherwise it leaves the existing one; a non-negative index always installs the cfg chosen by
     * getCFGFilePath. Returns false only when the copy fails.
     */
    private boolean setQxdmConfig(int index) {
        boolean status = true;
        if (index < 0) {
            if (!QXDMUtil.isConfigExists()) {
                Log.d(TAG, "setQxdmConfig, config file not exists, then use default cfg file");
                String configFilePath = getCFGFilePath(ctx, -1);
                Log.d(TAG, "setQxdmConfig, configFilePath : " + configFilePath);
                status = QXDMUtil.setCFGFile(ctx, configFilePath, "QXDM_INNEL");
                if (!status) {
                    Log.d(TAG, "setQxdmConfig copy config file failed");
                    return false;
                }
            } else {
                Log.d(TAG, "setQxdmConfig, config file exists");
            }
        } else {
            String configFilePath = getCFGFilePath(ctx, index);
            Log.d(TAG, "setQxdmConfig, configFilePath : " + configFilePath);
            status = QXDMUtil.setCFGFile(ctx, configFilePath, "QXDM_INNEL");
            if (!status) {
                Log.d(TAG, "setQxdmConfig copy config file failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns just the name from the assets cfg listing, not a full path. With three files, cfg 1
     * picks the second, while cfg 5 or -1 falls back to the first; null when the folder is empty
     * or listing throws.
     */
    private String getCFGFilePath(Context ctx, int cfg) {
        String filePath = null;
        try {
            String[] fileArray = ctx.getResources().getAssets().list(DIR_NAME_ASSETS_CFG);
            if (fileArray != null && fileArray.length > 0) {
                int index = 0;
                if (cfg >= 0 && fileArray.length > cfg) {
                    index = cfg;
                }
                filePath = fileArray[index];
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getCFGFilePath failed");
        }
        return filePath;
    }

    /**
     * If QXDM is already running, it refreshes the notification and returns true without touching
     * the config; an exception in that check falls through to starting. Otherwise the config
     * result is not checked, QXDM is started, and the same 30-second poll waits for it before
     * saving the status.
     */
    public boolean startConnectivityLog(int qxdm_cfg) {
        try {
            if (QXDMUtil.QXDMisRunning()) {
                NotifyManager.notifyConnectivity();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setQxdmConfig(qxdm_cfg);
        int retry = RETRY_TIMES;
        try {
            QXDMUtil.runQXDM();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "startConnectivityLog, set sysProperties fail");
            return false;
        }
        while (retry-- > 0) {
            if (QXDMUtil.QXDMisRunning()) {
                mPreferences.saveQXDMStatus(true);
                Log.d(TAG, "stopConnectivityLog success, start auto start restart");
                NotifyManager.notifyConnectivity();
                return true;
            }
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (Exception e) {
            }
        }
        Log.d(TAG, "startConnectivityLog time out");
        return false;
    }

    /**
     * ANR log copy, shared by several categories in autoTurnOnLog.
     */
    private boolean copyLogs() {
        Log.d(TAG, "start to copy logs ");
        return SMCClient.copyAnrLogs();
    }

    private boolean copyRecoveryLogs() {
        Log.d(TAG, "start to copy recovery logs ");
        return SMCClient.copyRecovery();
    }

    private boolean copyBluetoothLogs() {
        Log.d(TAG, "start to copy bluetooth logs ");
        return SMCClient.copyBluetoothLogs();
    }

    public boolean startBugReport() {
        return SMCClient.startBugreport();
    }

    private boolean catchBatteryState() {
        return SMCClient.catchBatteryStats();
    }

    /**
     * The interval is saved before the client call, so it is kept even if the start fails; the
     * string goes to the client unchanged.
     */
    public boolean startTemperatureLog(String timeInterval) {
        if (mPreferences != null) {
            mPreferences.saveTempSampleTime(timeInterval);
        }
        return SMCClient.startTempLog(timeInterval);
    }

    public boolean stopTemperatureLog() {
        return SMCClient.stopTempLog();
    }

    /**
     * Clears the debug property first, then writes 0 to the HCI log setting through ReflectUtil,
     * but only when the device has a Bluetooth adapter.
     */
    public void disableBluetoothLog() {
        Utils.setSystemProperties(ctx, "persist.tct.bluetooth.debug_mode", "false");
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null) {
            ReflectUtil.SetBTLogging(ctx, 0);
        }
    }

    /**
     * Stops the kernel log, sets debug and firmware levels with 500 ms pauses between client
     * calls, then restarts it. Only the restart result is returned; the level calls' results are
     * ignored.
     */
    public boolean addKernelLogNode() {
        stopKernelLog();

        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        SMCClient.setDebugLevel();

        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        SMCClient.setFWLevel();

        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return startKernelLog();
    }

    /**
     * Same stop, pause, set and restart sequence as addKernelLogNode, but with default levels.
     */
    public boolean resetKernel() {
        stopKernelLog();

        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        SMCClient.setDefaultDebugLevel();

        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        SMCClient.setDefaultFWLevel();

        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return startKernelLog();
    }

    /**
     * Reads only the saved flag, and each call also writes the value to the log file through
     * LogUtil.
     */
    public boolean isTZLogRunning() {
        boolean checkStatus = mPreferences.readTZLogStatus();
        Log.e("TctFeedback","OTF_QCTLogManager, isTZLogRunning : " + checkStatus);
        LogUtil.writeMessage(ctx, "OTF_QCTLogManager: isTZLogRunning : " + checkStatus);
        return checkStatus;
    }

    /**
     * Skips the client when the flag is set; otherwise makes up to 2 start attempts and saves true
     * only on success.
     */
    public boolean startTZLog() {
        int retry = GENERAL_RETRY_TIMES;
        boolean connectStatus = isTZLogRunning();
        if(connectStatus) {
            return true;
        }
        while(!connectStatus && retry-- > 0) {
            connectStatus = SMCClient.startTZLog();
        }
        if (connectStatus) {
            mPreferences.saveTZLogStatus(connectStatus);
        } else {
            Log.d("TctFeedback", "OTF_QCTLogManager: startTZLog Fail, socket connect fail");
        }

        return connectStatus;
    }

    public boolean stopTZLog() {
        int retry = GENERAL_RETRY_TIMES;
        // connectStatus starts as the inverse of the running flag, so a TZ log already off returns
        // true at once; after a successful stop the flag is saved as false.
        boolean connectStatus = isTZLogRunning() ? false : true;
        if(connectStatus) {
            return true;
        }
        while(!connectStatus && retry-- > 0) {
            connectStatus = SMCClient.stopTZLog();
        }
        if (connectStatus) {
            mPreferences.saveTZLogStatus(!connectStatus);
        } else {
            Log.d("TctFeedback", ": stopTZLog Fail, socket connect fail");
        }
        Log.e("TctFeedback","OTF_QCTLogManager, stopTZLog : " + connectStatus);
        return connectStatus;
    }

    /**
     * Rescans external storage through getTZLogFile on every call.
     */
    public long getTZLogSize() {
        return getTZLogFile().copySize;
    }

    /**
     * Gathers TZ log files from each external path into one CompressFile aimed at /attach with
     * available-size checks off; copySize starts at 0 and holds whatever the listTZLogFiles calls
     * leave in it. logHelper must be a QCTLogHelper or the cast throws ClassCastException.
     */
    public CompressFile getTZLogFile() {
        CompressFile compressFile= new CompressFile();
        compressFile.destPath = "/attach";
        compressFile.copySize = 0;
        compressFile.avlSize = 0;
        compressFile.needCheckAvlSize = false;
        List<String> pathList = StorageHelper.getExternalPathList(ctx);
        if (pathList != null && pathList.size() > 0) {
            for (String path : pathList) {
                ((QCTLogHelper)logHelper).listTZLogFiles(path, compressFile);
            }
        }

        return compressFile;
    }

    /**
     * Asks the client directly with up to 2 tries, ignoring the saved flag; unlike startTZLog it
     * does not update the flag.
     */
    public boolean checkTZLogStatus() {
        int retry = GENERAL_RETRY_TIMES;
        boolean connectStatus = false;
        while(!connectStatus && retry-- > 0) {
            connectStatus = SMCClient.getTZLogStatus();
        }
        Log.e("TctFeedback","OTF_QCTLogManager, checkTZLogStatus : " + connectStatus);
        return connectStatus;
    }

    /**
     * Changes only the saved flag read by isTZLogRunning; no client call is made.
     */
    public void setTZLogStatus(boolean status) {
        mPreferences.saveTZLogStatus(status);
    }
}
