/*
 * Stores the settings of a logging and feedback tool in the preference file
 * "smc_sharedpreference", with a read and save pair per setting built on generic int, string and
 * boolean accessors. The constructor chooses which package's preference file to open and records
 * that file's path so doBackup can copy it to a fixed folder. When no preferences object is held,
 * reads return fallbacks and writes are skipped. The trace event list is kept as one
 * space-separated string.
 */
package com.ralsalia.feedback.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ralsalia.endusertest.utils.FileUtils;
import com.ralsalia.endusertest.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class SharedPreferencesUtil {
    /**
     * Every accessor checks this for null: reads then return their fallback and writes do nothing.
     */
    private SharedPreferences mPreferences;
    private final static String SMC_SHAREDPREFERENCE = "smc_sharedpreference";
    private final static String KEY_LOGCAT_ID = "cmd_id";
    /**
     * Keys are stored exactly as written, including the colons here and the trailing space in the
     * bugreport key. Changing any of them leaves values saved under the old key unread.
     */
    private final static String KEY_LOGCAT_CMD = "cmd:";
    private final static String KEY_KERNEL_CMD = "kmsg:";
    private final static String KEY_QXDM_STATUS = "QXDM";
    private final static String KEY_CRASH_WARING = "other_tab_warning";
    private final static String KEY_TEMP_SAMPLE_TIME = "temp_sample";
    private final static String KEY_DEBUG_STATUS = "enable_debug";
    private final static String KEY_LOGCAT_MORE_CMD = "more";
    private final static String KEY_MASK = "mask";
    private final static String KEY_AUTO_CATCH_BUGREPORT = "bugreport ";
    private final static String KEY_BUGREPORT_SAVE_PATH = "save_status";
    private final static String KEY_ENABLE_CHARGING_LOG = "charging_log";
    private final static String KEY_ENABLE_PSENSOR = "psensor_debug";
    private final static String KEY_TOTAL_SIZE = "total_size";
    private final static String KEY_BLOCK_SIZE = "block_size";
    private final static String KEY_SMCD_VERSION = "smcd_version";
    private final static String KEY_TZLOG_STATUS = "TZLOG";
    public final static String USE_LARGE_QXDM_LOG = "large_qxdm_log";

    private final static String KEY_USB_CONFIG = "usb_config";
    private final static String KEY_TRIM_MEMORY = "trim_memory_service_enable";

    private final static String TAG="OTF_Feedback_shared";

    private static final String KEY_TRACE_STATUS = "trace_status";
    private static final String KEY_TRACE_TIME = "trace_time";
    private static final String KEY_TRACE_DELAY = "trace_delay";
    private static final String KEY_TRACE_BUF_SIZE = "trace_buf_size";
    private static final String KEY_TRACE_RADIO_CUSTOM = "trace_radio_custom";
    private static final String KEY_TRACE_RADIO_CUSTOM_EVENTS = "trace_radio_custom_events";
    private static final String KEY_TRACE_CATGRY_PFRM = "trace_catgry_pfrm";

    private SharedPreferencesUtil(Context context) {
        // Stays null when the other package cannot be found, which selects the fallback branch
        // below.
        Context selfContext = null;

        try {
            // Reads and writes the preference file of the com.ralsalia.endusertest package when that
            // package context can be opened; otherwise this package's own file of the same name.
            selfContext = context.createPackageContext("com.ralsalia.endusertest", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (selfContext != null) {
            Log.d("Feedback_shared", "use share preference");
            this.mPreferences = selfContext.getSharedPreferences(SMC_SHAREDPREFERENCE, Context.MODE_PRIVATE);
            // The file path comes from the same context as the preferences, so doBackup copies the
            // file these accessors actually use.
            sharedPreFile = Utils.getSharedPrefsFile(selfContext, SMC_SHAREDPREFERENCE );
        } else {
            Log.d("Feedback_shared", "use private preference");
            // MODE_MULTI_PROCESS asks the framework to reread the file on later
            // getSharedPreferences calls if another process changed it on disk.
            this.mPreferences = context.getSharedPreferences(SMC_SHAREDPREFERENCE, Context.MODE_MULTI_PROCESS);
            sharedPreFile = Utils.getSharedPrefsFile(context, SMC_SHAREDPREFERENCE );
        }
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        // Each call builds a new wrapper. Within one process the framework hands out the same
        // SharedPreferences object per file name, so all wrappers see each other's writes.
        return new SharedPreferencesUtil(context);
    }

    public int getIntPreferences(String key, int defValue) {
        if (mPreferences != null) {
            return mPreferences.getInt(key, defValue);
        }
        return defValue;
    }

    public void setIntPreferences(String key, int value) {
        if (mPreferences != null) {
            SharedPreferences.Editor localEditor = this.mPreferences.edit();
            localEditor.putInt(key, value);
            // apply updates the in-memory values at once and writes the file in the background. A
            // following read sees the new value before the disk write finishes.
            localEditor.apply();
        }
    }

    public String getStringPreferences(String key) {
        if (mPreferences != null) {
            // An unset key and a key saved as "" both read as "".
            return mPreferences.getString(key, "");
        }
        return "";
    }

    public void setStringPreferences(String key, String value) {
        if (mPreferences != null) {
            SharedPreferences.Editor localEditor = mPreferences.edit();
            localEditor.putString(key, value);
            localEditor.apply();
        }
    }

    public boolean getBooleanPreferences(String key, Boolean bValue) {
        if (mPreferences != null) {
            return mPreferences.getBoolean(key, bValue);
        }
        // Returns false whatever bValue is when no preferences object exists. So
        // getTrimMemoryEnable gives false there, although its stored default is true.
        return false;
    }

    public void setBooleanPreferences(String key, boolean value) {
        if (mPreferences != null) {
            SharedPreferences.Editor localEditor = mPreferences.edit();
            localEditor.putBoolean(key, value);
            localEditor.apply();
        }
    }

    public int readLogcatId() {
        return getIntPreferences(KEY_LOGCAT_ID, 0);
    }

    public void saveLogcatId(int id) {
        setIntPreferences(KEY_LOGCAT_ID, id);
    }

    public String readLogcatCMD() {
        return getStringPreferences(KEY_LOGCAT_CMD);
    }

    public void saveLogcatCMD(String cmd) {
        setStringPreferences(KEY_LOGCAT_CMD, cmd);
    }

    public void saveUSBConfig(String config) {
        setStringPreferences(KEY_USB_CONFIG, config);
    }

    public String getUSBConfig() {
        return getStringPreferences(KEY_USB_CONFIG);
    }

    public boolean readKernelCMD() {
        return getBooleanPreferences(KEY_KERNEL_CMD, false);
    }

    public void saveKernelCMD(boolean kernelStatus) {
        setBooleanPreferences(KEY_KERNEL_CMD, kernelStatus);
    }

    public boolean getTrimMemoryEnable() {
        // Unlike the other flags, this one reads as true until a value is saved.
        return getBooleanPreferences(KEY_TRIM_MEMORY, true);
    }

    public void saveTrimMemoryEnable(boolean isTrimMemoryEnable) {
        setBooleanPreferences(KEY_TRIM_MEMORY, isTrimMemoryEnable);
    }

    public String readLogcatMoreCMD() {
        return getStringPreferences(KEY_LOGCAT_MORE_CMD);
    }

    public void saveLogcatMoreCMD(String moreCmd) {
        setStringPreferences(KEY_LOGCAT_MORE_CMD, moreCmd);
    }

    public boolean readQXDMStatus() {
        return getBooleanPreferences(KEY_QXDM_STATUS, false);
    }

    public void saveQXDMStatus(boolean pressStatus) {
        setBooleanPreferences(KEY_QXDM_STATUS, pressStatus);
    }

    public boolean readCrashWaring() {
        return getBooleanPreferences(KEY_CRASH_WARING, false);
    }

    public void saveCrashWaring(boolean pressStatus) {
        setBooleanPreferences(KEY_CRASH_WARING, pressStatus);
    }

    public String readTempSampleTime() {
        return getStringPreferences(KEY_TEMP_SAMPLE_TIME);
    }

    public void saveTempSampleTime(String sampleTime) {
        setStringPreferences(KEY_TEMP_SAMPLE_TIME, sampleTime);
    }

    public boolean readDebugStatus() {
        return getBooleanPreferences(KEY_DEBUG_STATUS, false);
    }

    public void saveDebugStatus(boolean pressStatus) {
        setBooleanPreferences(KEY_DEBUG_STATUS, pressStatus);
    }

    public String readMask() {
        return getStringPreferences(KEY_MASK);
    }

    public void saveMask(String mask) {
        setStringPreferences(KEY_MASK, mask);
    }

    public boolean readAutoCathcBugreport() {
        return getBooleanPreferences(KEY_AUTO_CATCH_BUGREPORT, false);
    }

    public void saveAutoCathcBugreport(boolean pressStatus) {
        setBooleanPreferences(KEY_AUTO_CATCH_BUGREPORT, pressStatus);
    }

    public String readBugreportSavePath() {
        return getStringPreferences(KEY_BUGREPORT_SAVE_PATH);
    }

    public void saveBugreportSavePath(String bugreportSavePath) {
        setStringPreferences(KEY_BUGREPORT_SAVE_PATH, bugreportSavePath);
    }

    public boolean readEnableChargingLog() {
        return getBooleanPreferences(KEY_ENABLE_CHARGING_LOG, false);
    }

    public void saveEnableChargingLog(boolean pressStatus) {
        setBooleanPreferences(KEY_ENABLE_CHARGING_LOG, pressStatus);
    }

    public boolean readEnablePsensor() {
        return getBooleanPreferences(KEY_ENABLE_PSENSOR, false);
    }

    public void saveEnablePsensor(boolean pressStatus) {
        setBooleanPreferences(KEY_ENABLE_PSENSOR, pressStatus);
    }

    public String readTotalSize() {
        return getStringPreferences(KEY_TOTAL_SIZE);
    }

    public void saveTotalSize(String totalSize) {
        setStringPreferences(KEY_TOTAL_SIZE, totalSize);
    }

    public String readBlockSize() {
        return getStringPreferences(KEY_BLOCK_SIZE);
    }

    public void saveBlockSize(String blockSize) {
        setStringPreferences(KEY_BLOCK_SIZE, blockSize);
    }

    public String readSmcdVersion() {
        return getStringPreferences(KEY_SMCD_VERSION);
    }

    public void saveSmcdVersion(String smcdVersion) {
        setStringPreferences(KEY_SMCD_VERSION, smcdVersion);
    }

    public boolean readTZLogStatus() {
        return getBooleanPreferences(KEY_TZLOG_STATUS, false);
    }

    public void saveTZLogStatus(boolean pressStatus) {
        setBooleanPreferences(KEY_TZLOG_STATUS, pressStatus);
    }

    /**
     * Set by the constructor from the context that supplied mPreferences, and read only by
     * doBackup.
     */
    private File sharedPreFile;
    /**
     * Copies the preference XML to /data/endusertest/smc_sharedpreference.xml, first creating that
     * folder readable and enterable by all users. Setters use apply, so values saved just before
     * this call may not be on disk yet when the copy runs. A missing source or a failed copy is
     * only logged.
     */
    public void doBackup() {
        String backupFile = "/data/endusertest/" +SMC_SHAREDPREFERENCE+".xml";
        File dstFile = new File(backupFile);
        if (sharedPreFile != null && sharedPreFile.exists()) {
            try {
                if(!dstFile.getParentFile().exists()) {
                    dstFile.getParentFile().mkdirs();
                    dstFile.getParentFile().setReadable(true, false);
                    dstFile.getParentFile().setExecutable(true,false);
                }
                FileUtils.copyFile(sharedPreFile,dstFile);
                Log.e(TAG, "Backup "+SMC_SHAREDPREFERENCE+" finish");
            } catch (IOException e) {
                Log.e(TAG, "Occur exception when backup "+SMC_SHAREDPREFERENCE+" file",e);
            }
        } else {
            Log.e(TAG, "Backup "+SMC_SHAREDPREFERENCE+" failed, src file is not exists");
        }
    }

    public void saveTraceStatus(boolean pressStatus) {
        setBooleanPreferences(KEY_TRACE_STATUS, pressStatus);
    }

    public boolean getTraceStatus() {
        return getBooleanPreferences(KEY_TRACE_STATUS, false);
    }

    public void saveTraceTime(int value) {
        setIntPreferences(KEY_TRACE_TIME, value);
    }

    /**
     * The trace time, delay and buffer size all read as 0 until saved.
     */
    public int getTraceTime() {
        return getIntPreferences(KEY_TRACE_TIME, 0);
    }

    public void saveTraceDelay(int startupDelay) {
        setIntPreferences(KEY_TRACE_DELAY, startupDelay);
    }

    public int getTraceDelay() {
        return getIntPreferences(KEY_TRACE_DELAY, 0);
    }

    public void saveTraceBufSize(int traceBufSize) {
        setIntPreferences(KEY_TRACE_BUF_SIZE, traceBufSize);
    }

    public int getTraceBufSize() {
        return getIntPreferences(KEY_TRACE_BUF_SIZE, 0);
    }

    public void saveTraceRadioCustom(String traceRadioCustom) {
        setStringPreferences(KEY_TRACE_RADIO_CUSTOM, traceRadioCustom);
    }

    public String getTraceRadioCustom() {
        return getStringPreferences(KEY_TRACE_RADIO_CUSTOM);
    }

    /**
     * Joins the events with single spaces: ["a", "b", "c"] becomes "a b c", and an empty list
     * stores "". An event that contains a space is read back as several events.
     */
    public void saveTraceRadioCustomEvents(ArrayList<String> traceRadioCustomEvents) {
        String traceRadioCustomEventsStr = "";
        for (String str : traceRadioCustomEvents) {
            if (traceRadioCustomEventsStr.isEmpty()) {
                traceRadioCustomEventsStr = str;
            } else {
                traceRadioCustomEventsStr += " " + str;
            }
        }
        setStringPreferences(KEY_TRACE_RADIO_CUSTOM_EVENTS, traceRadioCustomEventsStr);
    }

    public ArrayList<String> getTraceRadioCustomEvents() {
        ArrayList<String> traceRadioCustomEvents = new ArrayList<>();
        String traceRadioCustomEventsStr = getStringPreferences(KEY_TRACE_RADIO_CUSTOM_EVENTS);
        // Without this check an unset value would yield a list holding one empty string, since
        // "".split(" ") returns [""].
        if (!traceRadioCustomEventsStr.isEmpty()) {
            String[] tmp = traceRadioCustomEventsStr.split(" ");
            traceRadioCustomEvents.addAll(Arrays.asList(tmp));
        }
        return traceRadioCustomEvents;
    }

    public void saveTraceCatgryPfrm(int traceCatgryPfrm) {
        setIntPreferences(KEY_TRACE_CATGRY_PFRM, traceCatgryPfrm);
    }

    public int getTraceCatgryPfrm() {
        // Reads as Integer.MAX_VALUE, not 0, while unset.
        return getIntPreferences(KEY_TRACE_CATGRY_PFRM, Integer.MAX_VALUE);
    }
}
