/*
 * Keeps the app's small settings and records in one private preferences file. Generic typed
 * helpers each reopen that file and either commit an edit at once or read with a fallback value.
 * Named wrappers bind fixed keys to those helpers: boot and shutdown times, a reboot flag, log and
 * auto-update switches, login fields, issue sync times, a version code, IDs and a server address.
 * Because every method goes through the same file, a value saved by one wrapper is seen by any
 * reader of that key, and clear() wipes them all together. Defaults differ per key, so a missing
 * entry may read as 0, -1, false, true or an empty string.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    /**
     * Name of the single preferences file that every method opens; changing it would leave all
     * values saved earlier out of reach.
     */
    private static final String USERCARDSPFILE = "endusertest";
    /**
     * TIME_BOOT_01 holds what savePreviousBootTime stores and TIME_BOOT_02 what saveLastBootTime
     * stores; both read back as 0 when never written.
     */
    private static final String TIME_BOOT_01 = "TIME-BOOT-01";
    private static final String TIME_BOOT_02 = "TIME-BOOT-02";
    private static final String TIME_SHUTDOWN = "TIME-SHUTDOWN";
    private static final String REBOOT_FLAG = "REBOOT-FLAG";
    /**
     * Stored as an int rather than a boolean so that three states fit: VALUE_LOG_DEFAULT before
     * anything is saved, then VALUE_LOG_STARTED or VALUE_LOG_CLOSED once saveGeneralLog has run.
     */
    private static final String KEY_GENERAL_LOG = "is_general_log_started";
    private static final String KEY_AUTO_UPDATE = "is_auto_update_opened";
    private static final String KEY_AUTO_CATCH_QXDM_LOG = "is_auto_catch_log_opened";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASS_WORD = "user_password";
    private static final String KEY_REGION = "user_region";
    public static final String KEY_VAL_LOGIN = "key_val_login";
    private static final String KEY_FIRST_USER = "is_first_user";
    private static final String KEY_CONNECTIVITY_LOG_STARTED_BY_USER = "is_general_log_change_by_user";
    private static final String KEY_SHOW_DIALOG_RESTARTS = "show_dialog_restarts";
    private static final String KEY_CONNECTIVITY_AUTO_START_TIME = "general_auto_start_time";
    private static final String KEY_PRE_SIM_SIGNAL = "pre_sim_phone_signal";
    private static final String KEY_AUTO_CATCH_QXDM_STATUS = "auto_catch_qxdm";

    private static final String KEY_NETWORK_ISSUE_CLIENT_ID = "network_issue_client_id";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_PERSISTENT_NOTIFICATION = "persistent_notification";

    /**
     * readGeneralLog falls back to 0 for a missing key, which equals VALUE_LOG_DEFAULT, so a fresh
     * install reads as neither started nor closed.
     */
    public static final int VALUE_LOG_DEFAULT = 0;
    public static final int VALUE_LOG_STARTED = 1;
    public static final int VALUE_LOG_CLOSED = 2;

    private static final String KEY_RECENT_ISSUE_TIME = "issue_recent_update_time";
    private static final String KEY_OLD_ISSUE_TIME = "issue_old_update_time";
    private static final String USER_ID = "userid";
    private static final String KEY_SHOW_VOTE_VIEW_IN_CATEGORY = "VOTE_VIEW_IN_CATEGORY";
    private static final String CHANNEL_ID = "channelid";
    private static final String KEY_SERVER = "server_address";

    /**
     * Codes kept under KEY_AUTO_CATCH_QXDM_STATUS; readAutoCatchQXDMStatus falls back to
     * AUTO_CATCH_QXDM_DEFAULT_OFF, while saveAutoCatchQXDMStatus stores any int without checking
     * it against these three.
     */
    public static final int AUTO_CATCH_QXDM_DEFAULT_OFF = 0;
    public static final int AUTO_CATCH_QXDM_USER_ON = 1;//open QXDM through user
    public static final int AUTO_CATCH_QXDM_OFF = 2;

    /**
     * Writes with commit(), which blocks until the file is written and returns false when the
     * write fails; save and saveString behave the same way.
     */
    public static boolean save(Context context, String key, String value) {
        SharedPreferences spf = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences spf = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * A missing key reads as the empty string rather than null, so callers such as readServerHttp
     * call isEmpty on the result directly.
     */
    public static String readString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Unlike the other save helpers this drops the commit result, so callers of the time setters
     * cannot tell whether the write succeeded.
     */
    public static void saveLong(Context context, String key, long value) {
        SharedPreferences spf = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long readLong(Context context, String key, long defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultvalue);
    }

    public static boolean saveInt(Context context, String key, int value) {
        SharedPreferences spf = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences spf = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static void savePreviousBootTime(Context ctx, long time) {
        SharedPreferenceUtil.saveLong(ctx, TIME_BOOT_01, time);
    }

    public static void saveLastBootTime(Context ctx, long time) {
        SharedPreferenceUtil.saveLong(ctx, TIME_BOOT_02, time);
    }

    public static void saveShutdownTime(Context ctx, long time) {
        SharedPreferenceUtil.saveLong(ctx, TIME_SHUTDOWN, time);
    }

    public static void saveRebootFlag(Context ctx, boolean flag) {
        SharedPreferenceUtil.saveBoolean(ctx, REBOOT_FLAG, flag);
    }

    /**
     * A missing key reads as false; readBooleanDefault is used instead where an absent entry must
     * mean true, as with the first-user and auto-update flags.
     */
    public static boolean readBoolean(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static boolean readBooleanDefault(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * This form falls back to 0; readIntDefault and the three-argument readInt do the same lookup
     * with a fallback chosen by the caller.
     */
    public static int readInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static int readIntDefault(Context context, String key, int def) {
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return sp.getInt(key, def);
    }

    public static int readInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    /**
     * Removes every key in the file at once, login fields, times and switches alike, not just one
     * group.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor spf = context.getSharedPreferences(
                USERCARDSPFILE, Context.MODE_PRIVATE).edit();
        spf.clear();
        spf.commit();
    }

    public static long readPreviousBootTime(Context context) {
        return SharedPreferenceUtil.readLong(context, TIME_BOOT_01, 0);
    }

    public static long readLastBootTime(Context context) {
        return SharedPreferenceUtil.readLong(context, TIME_BOOT_02, 0);
    }

    public static long readShutdownTime(Context context) {
        return SharedPreferenceUtil.readLong(context, TIME_SHUTDOWN, 0);
    }

    public static boolean readRebootFlag(Context context) {
        return SharedPreferenceUtil.readBoolean(context, REBOOT_FLAG);
    }

    /**
     * Returns one of the VALUE_LOG_* codes, or 0 (VALUE_LOG_DEFAULT) when saveGeneralLog has never
     * run.
     */
    public static int readGeneralLog(Context ctx) {
        return SharedPreferenceUtil.readInt(ctx, KEY_GENERAL_LOG);
    }

    /**
     * Auto-update counts as on until false has been saved.
     */
    public static boolean isAutoUpdateOpened(Context context) {
        return SharedPreferenceUtil.readBooleanDefault(context, KEY_AUTO_UPDATE, true);
    }

    public static boolean isOpendPersistentNotification(Context context) {
        return SharedPreferenceUtil.readBooleanDefault(context, KEY_PERSISTENT_NOTIFICATION, true);
    }

    public static boolean setPersistentNotification(Context context, boolean isChecked) {
        return SharedPreferenceUtil.saveBoolean(context, KEY_PERSISTENT_NOTIFICATION, isChecked);
    }

    /**
     * true maps to VALUE_LOG_STARTED (1) and false to VALUE_LOG_CLOSED (2), so after any save the
     * value differs from the unset 0.
     */
    public static boolean saveGeneralLog(Context ctx, boolean isStart) {
        int status = isStart ? VALUE_LOG_STARTED : VALUE_LOG_CLOSED;
        return SharedPreferenceUtil.saveInt(ctx, KEY_GENERAL_LOG, status);
    }

    public static boolean saveAutoUpdate(Context ctx, boolean isOpened) {
        return SharedPreferenceUtil.saveBoolean(ctx, KEY_AUTO_UPDATE, isOpened);
    }

    public static void saveEmail(Context ctx, String email) {
        SharedPreferenceUtil.saveString(ctx, KEY_EMAIL, email);
    }

    public static String readEmail(Context ctx) {
        return SharedPreferenceUtil.readString(ctx, KEY_EMAIL);
    }

    public static String readUserName(Context ctx) {
        return SharedPreferenceUtil.readString(ctx, KEY_USER_NAME);
    }

    /**
     * -1 marks that no earlier signal value was saved, keeping it apart from a stored 0.
     */
    public static int readPreSimOrPhoneSignal(Context ctx) {
        return SharedPreferenceUtil.readIntDefault(ctx, KEY_PRE_SIM_SIGNAL, -1);
    }

    public static boolean savePreSimOrPhoneSignal(Context ctx, final int value) {
        return SharedPreferenceUtil.saveInt(ctx, KEY_PRE_SIM_SIGNAL, value);
    }

    /**
     * Reads true until saveFirstUser(false) has been stored.
     */
    public static boolean readFirstUser(Context ctx) {
        return SharedPreferenceUtil.readBooleanDefault(ctx, KEY_FIRST_USER, true);
    }

    public static boolean saveFirstUser(Context ctx, boolean value) {
        return SharedPreferenceUtil.saveBoolean(ctx, KEY_FIRST_USER, value);
    }

    public static boolean readShowDialogRestarts(Context ctx) {
        return SharedPreferenceUtil.readBooleanDefault(ctx, KEY_SHOW_DIALOG_RESTARTS, true);
    }

    public static boolean saveShowDialogRestarts(Context ctx, boolean value) {
        return SharedPreferenceUtil.saveBoolean(ctx, KEY_SHOW_DIALOG_RESTARTS, value);
    }

    public static boolean readIsConnectivityStartedByUser(Context ctx) {
        return SharedPreferenceUtil.readBooleanDefault(ctx, KEY_CONNECTIVITY_LOG_STARTED_BY_USER, false);
    }

    public static boolean saveIsConnectivityStartedByUser(Context ctx, boolean value) {
        return SharedPreferenceUtil.saveBoolean(ctx, KEY_CONNECTIVITY_LOG_STARTED_BY_USER, value);
    }

    /**
     * The email argument is stored under KEY_USER_NAME, so readUserName and readUser()[0] return
     * it, while readEmail reads a separate key filled only by saveEmail. The three commits run one
     * after another and their results are dropped, so a failed write can leave the fields out of
     * step.
     */
    public static void saveUser(Context ctx, String email, String pwd, String region) {
        SharedPreferenceUtil.saveString(ctx, KEY_USER_NAME, email);
        SharedPreferenceUtil.saveString(ctx, KEY_PASS_WORD, pwd);
        SharedPreferenceUtil.saveString(ctx, KEY_REGION, region);
    }

    /**
     * User name and region stay saved, so readUser then returns them with an empty password.
     */
    public static boolean clearPwd(Context ctx) {
        return SharedPreferenceUtil.saveString(ctx, KEY_PASS_WORD, "");
    }

    /**
     * Fixed order: index 0 is the user name, 1 the password, 2 the region; each is an empty string
     * when missing.
     */
    public static String[] readUser(Context ctx) {
        String user = SharedPreferenceUtil.readString(ctx, KEY_USER_NAME);
        String pwd = SharedPreferenceUtil.readString(ctx, KEY_PASS_WORD);
        String region = SharedPreferenceUtil.readString(ctx, KEY_REGION);
        String[] result = new String[]{user, pwd, region};
        return result;
    }

    /**
     * Only the password commit result is returned; the result of clearing the user name is
     * dropped, and the region is left in place.
     */
    public static boolean logOutUser(Context context) {
        SharedPreferenceUtil.saveString(context, KEY_USER_NAME, "");
        return SharedPreferenceUtil.saveString(context, KEY_PASS_WORD, "");
    }

    public static int readAutoCatchQXDMStatus(Context context) {
        return SharedPreferenceUtil.readIntDefault(context, KEY_AUTO_CATCH_QXDM_STATUS, AUTO_CATCH_QXDM_DEFAULT_OFF);
    }

    public static boolean saveAutoCatchQXDMStatus(Context ctx, int status) {
        return SharedPreferenceUtil.saveInt(ctx, KEY_AUTO_CATCH_QXDM_STATUS, status);
    }

    /**
     * Newest createTime saved by SyncIssueHelper after a FLAG_GET_NEW sync; 0 before any sync.
     */
    public static long getIssueUpdateTime(Context context) {
        return readLong(context, KEY_RECENT_ISSUE_TIME, 0);
    }

    public static void setIssueUpdateTime(Context context, long value) {
        saveLong(context, KEY_RECENT_ISSUE_TIME, value);
    }

    /**
     * Oldest createTime saved after a FLAG_GET_OLD sync; 0 before any.
     */
    public static long getIssueOldTime(Context context) {
        return readLong(context, KEY_OLD_ISSUE_TIME, 0);
    }

    public static void setIssueOldTime(Context context, long value) {
        saveLong(context, KEY_OLD_ISSUE_TIME, value);
    }

    public static void saveVersionCode(Context ctx, int code) {
        saveInt(ctx, KEY_VERSION_CODE, code);
    }

    /**
     * -1 when no code has been saved, so a first run can be told apart from any stored version
     * code.
     */
    public static int readVersionCode(Context ctx) {
        return readInt(ctx, KEY_VERSION_CODE, -1);
    }

    public static void setNeedQXDMLogIssueClientId(Context context, String value) {
        saveString(context, KEY_NETWORK_ISSUE_CLIENT_ID, value);
    }

    /**
     * Empty string when no client ID has been saved.
     */
    public static String getNeedQXDMLogIssueClientId(Context context) {
        return readString(context, KEY_NETWORK_ISSUE_CLIENT_ID);
    }

    public static void saveUserId(Context ctx, String value) {
        saveString(ctx, USER_ID, value);
    }

    public static String readUserId(Context ctx) {
        return readString(ctx, USER_ID);
    }

    public static void saveChannelId(Context ctx, String value) {
        saveString(ctx, CHANNEL_ID, value);
    }

    public static String readChannelId(Context ctx) {
        return readString(ctx, CHANNEL_ID);
    }

    /**
     * Reader overload: the vote view shows unless false was saved.
     */
    public static boolean showVoteInCategory(Context ctx) {
        return readBooleanDefault(ctx, KEY_SHOW_VOTE_VIEW_IN_CATEGORY, true);
    }

    /**
     * Writer overload with the same name as the reader, told apart only by the boolean argument.
     */
    public static void showVoteInCategory(Context ctx, boolean value) {
        saveBoolean(ctx, KEY_SHOW_VOTE_VIEW_IN_CATEGORY, value);
    }

    /**
     * Points every server address at "host:httpPort:ftpPort", e.g. "127.0.0.1:8080:2121"; an empty
     * value brings back the built-in addresses.
     */
    public static boolean saveServer(Context ctx, String value) {
        return saveString(ctx, KEY_SERVER, value);
    }

    /** "host:httpPort" of the saved server, or "" when none is saved. */
    public static String readServerHttp(Context ctx) {
        String server = readString(ctx, KEY_SERVER);
        return server.isEmpty() ? server : server.substring(0, server.lastIndexOf(':'));
    }

    /** "host:ftpPort" of the saved server, or def when none is saved. */
    public static String readServerFtp(Context ctx, String def) {
        String server = readString(ctx, KEY_SERVER);
        return server.isEmpty() ? def : server.substring(0, server.indexOf(':')) + server.substring(server.lastIndexOf(':'));
    }
}
