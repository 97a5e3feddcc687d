/*
 * Holds the app's shared constants: server endpoints, file name and path pieces, input limits,
 * fragment tags, broadcast actions, and JSON and request keys. It also defines the issue category
 * scheme. Category codes 0 to 18 index CATEGORY_LOG_TITLES. CATEGORY_INDEX and CATEGORY_CODES give
 * the display order, and CATEGORY_ICONS and CATEGORY_BG follow that display order position by
 * position. Each shown category has a SUBCATEGORY_* array of its subcategory codes, always ending
 * with its *_OTHER code. Nothing here changes at runtime, but final fixes only the array
 * references, so every reader shares the same array instances.
 */
package com.ralsalia.endusertest.utils;

import com.ralsalia.endusertest.R;

/**
 * Every member is static, so no instance is needed. The int and String fields are compile-time
 * constants that javac copies into each class that reads them, so a changed value takes effect
 * there only after those classes are recompiled.
 */
public class Constants {

    /**
     * As a compile-time false constant, code under if (DEBUG) is left out of the compiled class,
     * so switching it on needs a rebuild rather than a runtime setting.
     */
    public static final boolean DEBUG = false;

    /**
     * These endpoints serve password reset, registration, login and fetching a validation code.
     * Each one spells out its host in full instead of sharing a base string, so moving servers
     * means editing every URL here, including the quick-vote one.
     */
    public static final String POST_URL = "http://203.0.113.10/webserviceCV/resetPassword";
    public static final String REGIST_POST_URL = "http://203.0.113.10/register_test.php";
    public static final String LOGIN_POST_URL = "http://203.0.113.10/login_test.php";
    public static final String POST_URL_GETVALIDATECODE = "http://203.0.113.10/webserviceCV/getValidateCode";

    public static final String REQUEST_URL_QUICK_VOTE = "http://203.0.113.10//quick_vote.php";

    /**
     * This URL is on a different host from the endpoints above, so it could not share a base
     * string with them.
     */
    public static final String REQUEST_URL_APP_INFORMATION = "http://apps.example/tas/api/v1/app";

    /**
     * String pieces for names, paths and intents. SEPARATER is a forward slash, Android's path
     * separator. STR_EMPTY holds one space, the same value as SPACE_STR and STR_SPACE. The
     * INTENT_* values only work if sender and receiver use exactly the same string, so both should
     * go through these constants.
     */
    public static final String COMMA_STR = ",", FILE_LOG = "_filelog",
            SEPARATER = "/", SPACE_STR = " ", LOG_FILE_PREFIX = "logcat",
            LOG_FILE_SUFFIX = ".txt",
            STR_LOG = "Log",
            STR_MTK_LOG = "MTK Log",
            STR_FULL_LOG = "Full_Log",
            STR_CONNECTIVITY_LOG = "Connectivity_Log", STR_TCT_FEEDBACK = "TCTFeedback",
            STR_DATABASE = "database",
            STR_SDCARD = "sdcard",
            MEDIA_LOG = "_medialog",
            STR_EMPTY = " ",
            INTENT_ACTION_START_QXDM = "Startmodemlog",
            INTENT_NEED_CONNECTIVITY = "NEED-CONNECTIVITY",
            INTENT_QXDM_CFG = "QXDM-CFG";
    /**
     * These intervals are plain ints with no unit attached here; the code that reads them decides
     * the unit, so a new value must be given in that same unit.
     */
    public static final int TIME_INTERVAL_COMMENT_SEND = 10;
    public static final int TIME_INTERVAL_CHECK_ISSUE_ID = 30;
    /**
     * Remote paths start and end with a slash, so base + "/attach/" + name needs no extra
     * separators. PATH_LOCAL_DUMP and PATH_BLUETOOTH_LOG are absolute device paths with a trailing
     * slash. The last five are bare segment names meant to be joined with SEPARATER. PATH_LOG
     * starts with a dot, which hides it from ordinary listings on Unix-like file systems.
     */
    public static final String PATH_REMOTE_FULL_LOG = "/full_log/",
            PATH_REMOTE_ATTACH = "/attach/",
            PATH_REMOTE_ISSUE = "/rd_test/",
            PATH_LOCAL_DUMP = "/storage/sdcard1/ram_dump/",
            PATH_BLUETOOTH_LOG = "/sdcard/BugReport/Bluetooth/",
            PATH_EXTRA = "extra",
            PATH_EXTRA_THUMBNAIL = "thumbnails",
            PATH_EXTRA_DATA = "data",
            PATH_ATTACH = "attach",
            PATH_LOG = ".logs";

    /**
     * Each suffix includes its leading dot, so a name is base + suffix and can be tested with
     * endsWith. LOG_ZIP_FILE_SUFFIX itself ends with ZIP_FILE_SUFFIX, so "a_log.zip" matches both.
     * To tell them apart, the log-zip test must run before the plain zip test.
     */
    public static final String APK_FILE_SUFFIX = ".apk", IMAGE_SUFFIX = ".jpg", IMAGE_PNG_SUFFIX = ".png",
            IMAGE_GIF_SUFFIX = ".gif",
            XML_FILE_SUFFIX = ".xml",
            ZIP_FILE_SUFFIX = ".zip",
            LOG_ZIP_FILE_SUFFIX = "_log.zip",
            VIDEO_MP4_SUFFIX = ".mp4",
            DRAFT_FILE_SUFFIX = ".draft",
            TMP_FILE_SUFFIX = ".tmp",
            VIDEO_3GP_SUFFIX = ".3gp";
    public static final String TAG_DUMP = "[Dump]";

    /**
     * Three distinct log states. DEFAULT is 0, so an int field that was never assigned already
     * reads as LOG_STATUS_DEFAULT before any start or stop.
     */
    public static final int LOG_STATUS_DEFAULT = 0, LOG_STATUS_START = 1, LOG_STATUS_STOP = 2;

    /**
     * Boot and shutdown timing values with no units here; the valid interval (5) is larger than
     * the base interval (2).
     */
    public static final int TIME_INTERVAL_BOOT_SHUTDOWN = 2;
    public static final int VALID_TIME_INTERVAL_BOOT_SHUTDOWN = 5;
    public static final int TIME_INTERVAL_CURRENT_BOOT = 20;

    // Log titles, indexed by category code
    public static final String[] CATEGORY_LOG_TITLES = new String[]{
            "System", "Power", "Network", "WIFI", "Bluetooth",
            "GPS", "App_error", "Camera", "Screen", "Storage",
            "Others", "Suggestion", "Performance", "Battery", "Charge", "Media", "Accessary", "Nfc", "Hardware"
    };

    /**
     * Category codes run from 0 to 18 with no gaps and double as indexes into CATEGORY_LOG_TITLES;
     * for example, CATEGORY_PERFORMANCE = 12 selects "Performance". A new category needs its title
     * at the matching index, because a code past the end of that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int CATEGORY_SYSTEM = 0;
    /**
     * POWER has a code and a title, but it appears in neither CATEGORY_INDEX nor CATEGORY_CODES
     * and has no subcategory array. Walking those arrays therefore never reaches it, and the icon
     * and background arrays hold 18 entries, one fewer than the titles.
     */
    public static final int CATEGORY_POWER = 1;
    public static final int CATEGORY_NETWORK = 2;
    public static final int CATEGORY_WIFI = 3;
    public static final int CATEGORY_BLUETOOTH = 4;
    public static final int CATEGORY_GPS = 5;
    public static final int CATEGORY_APPLICATION = 6;
    public static final int CATEGORY_CAMERA = 7;
    public static final int CATEGORY_SCREEN = 8;
    public static final int CATEGORY_STORAGE = 9;
    public static final int CATEGORY_OTHERS = 10;
    public static final int CATEGORY_SUGGESTION = 11;

    public static final int CATEGORY_PERFORMANCE = 12;
    public static final int CATEGORY_BATTERY = 13;
    public static final int CATEGORY_CHARGE = 14;
    public static final int CATEGORY_MEDIA = 15;
    public static final int CATEGORY_ACCESSARY = 16;
    public static final int CATEGORY_NFC = 17;
    public static final int CATEGORY_HARDWARE = 18;

    // Display order of the categories
    public static final int[] CATEGORY_INDEX = new int[]{
            CATEGORY_APPLICATION, CATEGORY_CAMERA, CATEGORY_SYSTEM,
            CATEGORY_PERFORMANCE, CATEGORY_BATTERY, CATEGORY_SCREEN,
            CATEGORY_CHARGE, CATEGORY_NETWORK, CATEGORY_WIFI,
            CATEGORY_BLUETOOTH, CATEGORY_STORAGE, CATEGORY_MEDIA,
            CATEGORY_ACCESSARY, CATEGORY_GPS, CATEGORY_NFC,
            CATEGORY_HARDWARE, CATEGORY_SUGGESTION, CATEGORY_OTHERS,
    };
    /**
     * Holds the same 18 codes in the same order as CATEGORY_INDEX, written as literals; for
     * example, position 0 is 6, CATEGORY_APPLICATION, in both. The two arrays must change
     * together.
     */
    public static final int[] CATEGORY_CODES = new int[]{
            6, 7, 0, 12, 13, 8, 14, 2, 3, 4, 9, 15, 16, 5, 17, 18, 11, 10
    };

    /**
     * Each header gives a block's base value. Performance uses 20 and 140 to 142, and battery uses
     * 31 to 34 and 150, so PHONE_SLOW = 20 sits just below the system codes 21 to 25. No two
     * subcategory constants share a value, so a code alone identifies one subcategory.
     */
    public static final int
            ///////////////
            // 20
            SUBCATEGORY_SYSTEM_SLOW_KPI_ISSUE = 25,
            SUBCATEGORY_SYSTEM_PHONE_FREEZE = 21,
            SUBCATEGORY_SYSTEM_RESET = 22,
            SUBCATEGORY_SYSTEM_CANNOT_UPGRANDE = 23,
            SUBCATEGORY_SYSTEM_OTHER = 24,
            ///////////////
            // 20,140
            SUBCATEGORY_PERFORMANCE_PHONE_SLOW = 20,
            SUBCATEGORY_PERFORMANCE_APK_RESPONSE = 140,
            SUBCATEGORY_PERFORMANCE_POWER_UP_SLOW = 141,
            SUBCATEGORY_PERFORMANCE_OTHER = 142,
            ///////////////
            // 30,150
            SUBCATEGORY_BATTERY_DRAINS_FAST = 31,
            SUBCATEGORY_BATTERY_PHONE_BECOME_HOT = 33,
            SUBCATEGORY_BATTERY_INDICATOR_INCORRECT = 34,
            SUBCATEGORY_BATTERY_OTHER = 150,
            ///////////////
            // 40
            SUBCATEGORY_NETWORK_SIM_NOT_RECOGNIZED = 40,
            SUBCATEGORY_NETWORK_CELLULAR_RECEPTION = 41,
            SUBCATEGORY_NETWORK_ATTACH_SLOW = 47,
            SUBCATEGORY_NETWORK_MOBILE_DATA_RECEPTION = 42,
            SUBCATEGORY_NETWORK_CALL_QUALITY_LOW = 43,
            SUBCATEGORY_NETWORK_OUTGOING_CALLS_FAIL = 44,
            SUBCATEGORY_NETWORK_OUTGOING_CALLS_DROP = 45,
            SUBCATEGORY_NETWORK_OTHER = 46,
            ///////////////
            // 50
            SUBCATEGORY_WIFI_CANNOT_CONNECT = 50,
            SUBCATEGORY_WIFI_NOTSHOW_FOUND = 51,
            SUBCATEGORY_WIFI_HOTSPOT_ISSUES = 52,
            SUBCATEGORY_WIFI_SLOW_CONNECT = 53,
            SUBCATEGORY_WIFI_USB_TEEHERING = 55,
            SUBCATEGORY_WIFI_OTHER = 54,
            ///////////////
            //60
            SUBCATEGORY_BLUETOOTH_AUDIO_QUALITY = 60,
            SUBCATEGORY_BLUETOOTH_CAR = 61,
            SUBCATEGORY_BLUETOOTH_HEADSET = 62,
            SUBCATEGORY_BLUETOOTH_FILE_SHARING = 63,
            SUBCATEGORY_BLUETOOTH_OTHER = 64,
            ///////////////
            //70
            SUBCATEGORY_APP_FORCE_CLOSE = 70,
            SUBCATEGORY_APP_STOP_RESPONDING = 71,
            SUBCATEGORY_APP_INSTALLATION = 72,
            SUBCATEGORY_APP_OTHER = 73,
            ///////////////
            //80
            SUBCATEGORY_CAMERA_BACK_QUALITY = 80,
            SUBCATEGORY_CAMERA_BACK_FUNCTION = 81,
            SUBCATEGORY_CAMERA_FRONT_QUALITY = 82,
            SUBCATEGORY_CAMERA_FRONT_FUNCTION = 83,
            SUBCATEGORY_CAMERA_OTHER = 84,
            ///////////////
            //90
            SUBCATEGORY_SCREEN_DISPLAY = 90,
            SUBCATEGORY_SCREEN_TOUCH_INPUT = 91,
            SUBCATEGORY_SCREEN_BACKLIGHT = 93,
            SUBCATEGORY_SCREEN_OTHER = 92,
            ///////////////
            //100

            SUBCATEGORY_STORAGE_SD_CARD = 100,
            SUBCATEGORY_STORAGE_INTERNAL = 101,
            SUBCATEGORY_STORAGE_CANNOT_CONNECT_EXTERNAL = 102,
            SUBCATEGORY_STORAGE_OTHER = 103,
            ///////////////
            //110
            SUBCATEGORY_GPS_NAVIGATION = 110,
            SUBCATEGORY_GPS_LOCATION = 111,
            SUBCATEGORY_GPS_OTHER = 112,
            ///////////////
            //120
            SUBCATEGORY_SUGGESTION_SOFTWARE = 120,
            SUBCATEGORY_SUGGESTION_HARDWARE_CONTENT = 121,
            SUBCATEGORY_SUGGESTION_HARDWARE_DESIGN = 122,
            SUBCATEGORY_SUGGESTION_OTHER = 123,
            ///////////////
            //130
            SUBCATEGORY_OTHERS_FINGERPRINT = 131,
            SUBCATEGORY_OTHERS_BOOM_KEY = 132,
            SUBCATEGORY_OTHERS_MECHANICAL = 135,
            SUBCATEGORY_OTHERS_VIRTUAL_REALITY = 133,
            SUBCATEGORY_OTHERS_OTHER = 134,
            ///////////////
            //160
            SUBCATEGORY_CHARGE_CANNOT_CHARGE = 160,
            SUBCATEGORY_CHARGE_SLOW = 161,
            SUBCATEGORY_CHARGE_OTHER = 162,
            ///////////////
            //170
            SUBCATEGORY_MEDIA_AUDIO = 170,
            SUBCATEGORY_MEDIA_VIDEO = 171,
            SUBCATEGORY_MEDIA_CANNOT_FIND_FILES = 172,
            SUBCATEGORY_MEDIA_OTHER = 173,
            ///////////////
            //180
            SUBCATEGORY_ACCESSORY_WATCH = 180,
            SUBCATEGORY_ACCESSORY_FLIP_COVER = 181,
            SUBCATEGORY_ACCESSORY_HEADSET = 182,
            SUBCATEGORY_ACCESSORY_SELFILE_STICK = 183,
            SUBCATEGORY_ACCESSORY_OTHER = 184,
            ///////////////
            //300
            SUBCATEGORY_NFC_NOT_WORKING = 300,
            SUBCATEGORY_NFC_CANNOT_ENABLED = 301,
            SUBCATEGORY_NFC_THIRD_PARTY_NOT_WORK = 302,
            SUBCATEGORY_NFC_FILE_TRANSFER_FAILED = 303,
            SUBCATEGORY_NFC_TAG_ISSUE = 304,
            SUBCATEGORY_NFC_PAYMENT_FAILED = 305,
            SUBCATEGORY_NFC_OTHER = 306,
            ///////////////
            //310
            SUBCATEGORY_HARDWARE_TOUCH_PANEL = 310,
            SUBCATEGORY_HARDWARE_LCD_FAILURE = 311,
            SUBCATEGORY_HARDWARE_DENTS_GAPS = 312,
            SUBCATEGORY_HARDWARE_BACK_COVER = 313,
            SUBCATEGORY_HARDWARE_CAMERA_LENS = 314,
            SUBCATEGORY_HARDWARE_BUTTONS = 315,
            SUBCATEGORY_HARDWARE_OTHER = 316;

    /**
     * Element order differs from numeric order: SLOW_KPI_ISSUE (25) comes fourth, after 21, 22 and
     * 23, which keeps OTHER (24) last as in every subcategory array.
     */
    public static final int[] SUBCATEGORY_SYSTEM = new int[]{
            SUBCATEGORY_SYSTEM_PHONE_FREEZE,
            SUBCATEGORY_SYSTEM_RESET,
            SUBCATEGORY_SYSTEM_CANNOT_UPGRANDE,
            SUBCATEGORY_SYSTEM_SLOW_KPI_ISSUE,
            SUBCATEGORY_SYSTEM_OTHER,
    };
    /**
     * Mixes ranges: three codes in the 30s, with 32 unused, then 150 for OTHER.
     */
    public static final int[] SUBCATEGORY_BATTERY = new int[]{
            SUBCATEGORY_BATTERY_DRAINS_FAST,
            SUBCATEGORY_BATTERY_PHONE_BECOME_HOT,
            SUBCATEGORY_BATTERY_INDICATOR_INCORRECT,
            SUBCATEGORY_BATTERY_OTHER
    };
    /**
     * ATTACH_SLOW (47) is placed third, between 41 and 42, so callers must not assume the elements
     * ascend or use a binary search on them.
     */
    public static final int[] SUBCATEGORY_NETWORK = new int[]{
            SUBCATEGORY_NETWORK_SIM_NOT_RECOGNIZED,
            SUBCATEGORY_NETWORK_CELLULAR_RECEPTION,
            SUBCATEGORY_NETWORK_ATTACH_SLOW,
            SUBCATEGORY_NETWORK_MOBILE_DATA_RECEPTION,
            SUBCATEGORY_NETWORK_CALL_QUALITY_LOW,
            SUBCATEGORY_NETWORK_OUTGOING_CALLS_FAIL,
            SUBCATEGORY_NETWORK_OUTGOING_CALLS_DROP,
            SUBCATEGORY_NETWORK_OTHER,
    };
    /**
     * USB_TEEHERING (55) comes before OTHER (54) so that OTHER stays last.
     */
    public static final int[] SUBCATEGORY_WIFI = new int[]{
            SUBCATEGORY_WIFI_CANNOT_CONNECT,
            SUBCATEGORY_WIFI_NOTSHOW_FOUND,
            SUBCATEGORY_WIFI_HOTSPOT_ISSUES,
            SUBCATEGORY_WIFI_SLOW_CONNECT,
            SUBCATEGORY_WIFI_USB_TEEHERING,
            SUBCATEGORY_WIFI_OTHER
    };
    /**
     * Codes 60 to 64, here in ascending order.
     */
    public static final int[] SUBCATEGORY_BLUETOOTH = new int[]{
            SUBCATEGORY_BLUETOOTH_AUDIO_QUALITY,
            SUBCATEGORY_BLUETOOTH_CAR,
            SUBCATEGORY_BLUETOOTH_HEADSET,
            SUBCATEGORY_BLUETOOTH_FILE_SHARING,
            SUBCATEGORY_BLUETOOTH_OTHER
    };
    /**
     * Codes 70 to 73, with OTHER last.
     */
    public static final int[] SUBCATEGORY_APP = new int[]{
            SUBCATEGORY_APP_FORCE_CLOSE,
            SUBCATEGORY_APP_STOP_RESPONDING,
            SUBCATEGORY_APP_INSTALLATION,
            SUBCATEGORY_APP_OTHER
    };
    /**
     * Back camera codes (80, 81) come before front camera codes (82, 83).
     */
    public static final int[] SUBCATEGORY_CAMERA = new int[]{
            SUBCATEGORY_CAMERA_BACK_QUALITY,
            SUBCATEGORY_CAMERA_BACK_FUNCTION,
            SUBCATEGORY_CAMERA_FRONT_QUALITY,
            SUBCATEGORY_CAMERA_FRONT_FUNCTION,
            SUBCATEGORY_CAMERA_OTHER
    };
    /**
     * BACKLIGHT (93) comes before OTHER (92), again keeping OTHER last.
     */
    public static final int[] SUBCATEGORY_SCREEN = new int[]{
            SUBCATEGORY_SCREEN_DISPLAY,
            SUBCATEGORY_SCREEN_TOUCH_INPUT,
            SUBCATEGORY_SCREEN_BACKLIGHT,
            SUBCATEGORY_SCREEN_OTHER
    };
    public static final int[] SUBCATEGORY_STORAGE = new int[]{
            SUBCATEGORY_STORAGE_SD_CARD,
            SUBCATEGORY_STORAGE_INTERNAL,
            SUBCATEGORY_STORAGE_CANNOT_CONNECT_EXTERNAL,
            SUBCATEGORY_STORAGE_OTHER
    };
    /**
     * Only three entries, 110 to 112.
     */
    public static final int[] SUBCATEGORY_GPS = new int[]{
            SUBCATEGORY_GPS_NAVIGATION,
            SUBCATEGORY_GPS_LOCATION,
            SUBCATEGORY_GPS_OTHER
    };
    public static final int[] SUBCATEGORY_SUGGESTION = new int[]{
            SUBCATEGORY_SUGGESTION_SOFTWARE,
            SUBCATEGORY_SUGGESTION_HARDWARE_CONTENT,
            SUBCATEGORY_SUGGESTION_HARDWARE_DESIGN,
            SUBCATEGORY_SUGGESTION_OTHER
    };
    /**
     * MECHANICAL (135) is placed third, ahead of VIRTUAL_REALITY (133) and OTHER (134); no
     * constant uses 130.
     */
    public static final int[] SUBCATEGORY_OTHERS = new int[]{
            SUBCATEGORY_OTHERS_FINGERPRINT,
            SUBCATEGORY_OTHERS_BOOM_KEY,
            SUBCATEGORY_OTHERS_MECHANICAL,
            SUBCATEGORY_OTHERS_VIRTUAL_REALITY,
            SUBCATEGORY_OTHERS_OTHER
    };

    public static final int[] SUBCATEGORY_CHARGE = new int[]{
            SUBCATEGORY_CHARGE_CANNOT_CHARGE,
            SUBCATEGORY_CHARGE_SLOW,
            SUBCATEGORY_CHARGE_OTHER
    };

    public static final int[] SUBCATEGORY_MEDIA = new int[]{
            SUBCATEGORY_MEDIA_AUDIO,
            SUBCATEGORY_MEDIA_VIDEO,
            SUBCATEGORY_MEDIA_CANNOT_FIND_FILES,
            SUBCATEGORY_MEDIA_OTHER
    };

    public static final int[] SUBCATEGORY_ACCESSORY = new int[]{
            SUBCATEGORY_ACCESSORY_WATCH,
            SUBCATEGORY_ACCESSORY_FLIP_COVER,
            SUBCATEGORY_ACCESSORY_HEADSET,
            SUBCATEGORY_ACCESSORY_SELFILE_STICK,
            SUBCATEGORY_ACCESSORY_OTHER
    };

    /**
     * Starts at 20, below the system block, then continues at 140 to 142.
     */
    public static final int[] SUBCATEGORY_PERFORMANCE = new int[]{
            SUBCATEGORY_PERFORMANCE_PHONE_SLOW,
            SUBCATEGORY_PERFORMANCE_APK_RESPONSE,
            SUBCATEGORY_PERFORMANCE_POWER_UP_SLOW,
            SUBCATEGORY_PERFORMANCE_OTHER
    };

    /**
     * Seven entries, 300 to 306, the largest array with HARDWARE.
     */
    public static final int[] SUBCATEGORY_NFC = new int[]{
            SUBCATEGORY_NFC_NOT_WORKING,
            SUBCATEGORY_NFC_CANNOT_ENABLED,
            SUBCATEGORY_NFC_THIRD_PARTY_NOT_WORK,
            SUBCATEGORY_NFC_FILE_TRANSFER_FAILED,
            SUBCATEGORY_NFC_TAG_ISSUE,
            SUBCATEGORY_NFC_PAYMENT_FAILED,
            SUBCATEGORY_NFC_OTHER
    };

    public static final int[] SUBCATEGORY_HARDWARE = new int[]{
            SUBCATEGORY_HARDWARE_TOUCH_PANEL,
            SUBCATEGORY_HARDWARE_LCD_FAILURE,
            SUBCATEGORY_HARDWARE_DENTS_GAPS,
            SUBCATEGORY_HARDWARE_BACK_COVER,
            SUBCATEGORY_HARDWARE_CAMERA_LENS,
            SUBCATEGORY_HARDWARE_BUTTONS,
            SUBCATEGORY_HARDWARE_OTHER
    };


    /**
     * Ordered by display position, not by category code: entry i belongs to CATEGORY_INDEX[i]. For
     * example, index 2 is CATEGORY_SYSTEM and ic_c_sys. The values are drawable IDs from the
     * generated R class. Reordering categories means reordering this array, CATEGORY_BG,
     * CATEGORY_INDEX and CATEGORY_CODES together.
     */
    public static final int[] CATEGORY_ICONS = new int[]{
            R.drawable.ic_c_app,//app
            R.drawable.ic_c_camera,//camera
            R.drawable.ic_c_sys,//system
            R.drawable.ic_c_perf,//performance
            R.drawable.ic_c_battery,//battery
            R.drawable.ic_c_screen,//screen
            R.drawable.ic_c_charge,//charge
            R.drawable.ic_c_network,//network
            R.drawable.ic_c_wifi,//wifi
            R.drawable.ic_c_bluetooth,//bluetooth
            R.drawable.ic_c_storage,//storage
            R.drawable.ic_c_media,//media
            R.drawable.ic_c_accessory,//accessory
            R.drawable.ic_c_gps,//gps
            R.drawable.ic_c_nfc,//nfc
            R.drawable.ic_c_hardware,//hardware
            R.drawable.ic_c_sugg,//suggestion
            R.drawable.ic_c_others//others
    };

    /**
     * Parallel to CATEGORY_ICONS position by position; for example, position 9 pairs
     * ic_c_bluetooth with bg_c_b, both for CATEGORY_BLUETOOTH.
     */
    public static final int[] CATEGORY_BG = new int[]{
            R.drawable.bg_c_app,//app
            R.drawable.bg_c_camera,//camera
            R.drawable.bg_c_sys,//system
            R.drawable.bg_c_perf,//performance
            R.drawable.bg_c_battery,//battery
            R.drawable.bg_c_screen,//screen
            R.drawable.bg_c_charge,//charge
            R.drawable.bg_c_net,//network
            R.drawable.bg_c_wifi,//wifi
            R.drawable.bg_c_b,//bluetooth
            R.drawable.bg_c_storage,//storage
            R.drawable.bg_c_media,//media
            R.drawable.bg_c_accessary,//accessary
            R.drawable.bg_c_gps,//gps
            R.drawable.bg_c_nfc,//nfc
            R.drawable.bg_c_hardware,//hardware
            R.drawable.bg_c_sugg,//suggestion
            R.drawable.bg_c_other//others
    };

    /**
     * Input size limits: 1000 for the feedback body, 200 for email and summary, and 500 for
     * comments. Units are set by the input code.
     */
    public static final int LIMIT_FEEDBACK_INPUT = 1000,
            LIMIT_EMAIL = 200,
            LIMIT_SUMMARY = 200,
            LIMIT_COMMENT = 500;

    /**
     * TAB_STR is two spaces, not a tab character. STR_COLON carries a trailing space, so "key" +
     * STR_COLON + "value" gives "key: value".
     */
    public static final String
            TAB_STR = "  ",
            STR_ENTER = "\n",
            STR_SPACE = " ",
            STR_COLON = ": ",
            QUOTATION_STR = "'",
            EMPTY_STR = "";

    /**
     * A wildcard MIME type that matches any image subtype.
     */
    public static final String MINE_TYPE_IMAGE = "image/*";

    public static final String STR_UNDERLINE = "_";

    /**
     * Lowercase with a leading dot; this array repeats IMAGE_SUFFIX, IMAGE_PNG_SUFFIX and
     * IMAGE_GIF_SUFFIX.
     */
    public static final String[] IMAGE_SUFFIXS = {".jpg", ".png", ".gif"};
    /**
     * Beyond VIDEO_MP4_SUFFIX and VIDEO_3GP_SUFFIX, this array also lists .avi and .mkv.
     */
    public static final String[] VIDEO_SUFFIXS = {".mp4", ".3gp", ".avi", ".mkv"};

    /**
     * Five at-signs. '@' has no special meaning in a regular expression, so String.split accepts
     * this delimiter unescaped.
     */
    public static final String STR_DELIMITER = "@@@@@";

    /**
     * All FRAGMENT_TAG_* values are distinct, so a lookup by one tag never matches another.
     */
    public static final String
            FRAGMENT_TAG_USER_LOGOUT = "USER-LOGOUT",
            FRAGMENT_TAG_DELETE_ISSUE = "DELETE-ISSUE",
            FRAGMENT_TAG_DELETE_SELECTED_ISSUE = "DELETE-SELECTED-ISSUE",
            FRAGMENT_TAG_SAVE_DRAFT = "SAVE-DRAFT",
            FRAGMENT_TAG_STOP_GENERAL = "STOP-GENERAL";

    public static final String
            FRAGMENT_TAG_SEND_EXTRA = "SEND-EXTRA",
            FRAGMENT_TAG_DENY_EXTRA = "DENY-EXTRA";

    public static final String
            FRAGMENT_TAG_NEED_QXDM = "NEED-QXDM",
            FRAGMENT_TAG_RESTART = "RESTART";
    /**
     * Compare through these constants: FRAGMENT_TAG_UPDATE_IN_MOBILE holds "UPDATE-NI-MOBILE", so
     * a tag retyped from the field name would not match.
     */
    public static final String
            FRAGMENT_TAG_UPDATE_NEW_APK = "UPDATE-NEW-APK",
            FRAGMENT_TAG_UPDATE_IN_MOBILE = "UPDATE-NI-MOBILE",
            FRAGMENT_TAG_UPDATE_NO_NETWORK = "UPDATE-NO-NETWORK",
            FRAGMENT_TAG_NO_NETWORK = "NO-NETWORK";

    /**
     * JSON member names are case-sensitive, so "versionName" and "appUrl" must match the parsed
     * text exactly.
     */
    public static final String
            JSON_KEY_APPS = "apps",
            JSON_KEY_APP_VERSION_NAME = "versionName",
            JSON_KEY_APP_DESCRIPTION = "description",
            JSON_KEY_APP_URL = "appUrl",
            JSON_KEY_APP_SIZE = "appSize";

    /**
     * A receiver's IntentFilter matches only the exact action string, so senders and receivers
     * should both reference these constants.
     */
    public static final String BROADCAST_ACTION_NO_NEW_DATA = "com.customer.BroadcastAction.nonewdata";
    public static final String BROADCAST_ACTION_DATACHANGE = "com.customer.BroadcastAction.datachage";
    public static final String FRAGMENT_TAG_SEND_IN_MOBILE = "SEND-IN-MOBILE";
    public static final String FRAGMENT_TAG_SEND_NO_NETWORK = "SEND-NO-NETWORK";
    public static final String FRAGMENT_TAG_START_CONNECTIVITY = "START-CONNECTIVITY";
    /**
     * Android's media scanner skips any directory that contains a file with this name.
     */
    public static final String DIR_NAME_NO_MEDIA = ".nomedia";

    public static final String FRAGMENT_TAG_IMAGE_ADD = "IMAGE-ADD";
    public static final String FRAGMENT_TAG_IMAGE_DELETE = "IMAGE-DELETE";
    public static final String FRAGMENT_TAG_IMAGE_EDIT_GIVE_UP = "IMAGE-EDIT-GIVE-UP";

    /**
     * Holds request parameter names. The string value is what gets sent, not the field name; for
     * example, ISSUE_ID sends "issus_id".
     */
    public static class REQUEST_PARAMS_KEY {
        public static final String
                EMAIL = "email", PASSWORD = "password", CU = "cu",
                NETWORK_OPERATOR = "network_operator", SIM_OPERATOR = "sim_operator",
                NETWORK_COUNTRY_ISO = "network_country_iso", SIM_COUNTRY_ISO = "sim_country_iso",
                MODELNAME = "modelname", IMEI = "imei",
                USERID = "userid",
                ISSUE_ID = "issus_id", CONTENT = "content",
                VK = "vk", SALT = "salt";
    }
}
