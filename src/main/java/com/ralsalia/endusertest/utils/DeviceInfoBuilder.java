/*
 * Writes device and feedback details as a flat XML document: one root element holding one text
 * element per tag. buildIssueInfoXml gathers forty strings into an array indexed by the INDEX_
 * constants. It draws them from a PhoneStatus, stored preferences, DeviceInfo helpers and the
 * coordinates passed in. It then hands that array with ISSUE_TAGS to generateDeviceInfoXml, which
 * pairs tags[i] with values[i]. The two generateXml overloads write the same layout without a
 * per-value fallback. The writers catch exceptions and report success as a boolean.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.model.PhoneStatus;

import java.io.File;
import java.io.FileOutputStream;

import org.xmlpull.v1.XmlSerializer;

public class DeviceInfoBuilder {

    private static final String TAG = "OTF_DeviceInfoBuilder";
    public static final String ROOT_TAG = "phone_info";
    public static final String VALUE_FEEDBACK_TYPE = "50";
    public static final String TAG_FEEDBACK_TYEP = "feedback_type";
    public static final String TAG_ISSUE_ID = "issus_id";
    public static final String TAG_CLIENT_ID = "client_id";
    /**
     * Element names for the issue document. Position i must match the INDEX_ constant of the same
     * field, because buildIssueInfoXml fills its value array by those constants and
     * generateDeviceInfoXml pairs tags[i] with values[i].
     */
    private final String[] ISSUE_TAGS = { "swts", "perso", "com_ref", "network_type",
            "signal_status", "bluetooth", "wifi", "gps", "light_sensor", "infrared", "hwts", "date",
            "phone_nb", "problem_des", "feedback_type", "crash_type", "userid", "channelid",
            "heavryapp", "installapp", "systemapp", "client_id", "issus_title", "email",
            "model", "version_name", "category", "frequency", "app_name" ,
            "sim_operator","longitude","latitude","imei","app_package","sub_category", "battery_tempreature",
            "issue_time", "user_identity", "sd_model", "bt_model" };

    /**
     * Slots in the value array built by buildIssueInfoXml, running 0 to 39 in the same order as
     * ISSUE_TAGS. Inserting a tag means renumbering every constant after it and raising ITEM_SIZE.
     */
    public static final int INDEX_SWTS = 0;
    public static final int INDEX_PERSO = 1;
    public static final int INDEX_COM_REF = 2;
    public static final int INDEX_NETWORK_TYPE = 3;
    public static final int INDEX_SIGNAL_STATUS = 4;
    public static final int INDEX_BLUETOOTH = 5;
    public static final int INDEX_WIFI = 6;
    public static final int INDEX_GPS = 7;
    public static final int INDEX_LIGHT_SENSOR = 8;
    public static final int INDEX_INFRARED = 9;
    public static final int INDEX_HWTS = 10;
    public static final int INDEX_DATE = 11;
    public static final int INDEX_PHONE_NB = 12;
    public static final int INDEX_PROBLEMS_DES = 13;
    public static final int INDEX_FEEDBACK_TYPE = 14;
    public static final int INDEX_CRASH_TYPE = 15;
    public static final int INDEX_USER_ID = 16;
    public static final int INDEX_CHANNEL_ID = 17;
    public static final int INDEX_HEAVRY_APP = 18;
    public static final int INDEX_INSTALL_APP = 19;
    public static final int INDEX_SYSTEM_APP = 20;
    public static final int INDEX_CLIENT_ID = 21;
    public static final int INDEX_ISSUS_TITLE = 22;
    public static final int INDEX_EMAIL = 23;
    public static final int INDEX_MODEL = 24;
    public static final int INDEX_VERSION_NAME = 25;
    public static final int INDEX_CATEGOR = 26;
    public static final int INDEX_FREQUENCY = 27;
    public static final int INDEX_APP_NAME = 28;
    public static final int INDEX_SIM_OPERATOR = 29;
    public static final int INDEX_LONGITUDE = 30;
    public static final int INDEX_LATITUDE = 31;
    public static final int INDEX_IMEI = 32;
    public static final int INDEX_APP_PACKAGE_NAME = 33;
    public static final int INDEX_SUB_CATEGORY = 34;
    public static final int INDEX_BATTERY_TEMPREATURE = 35;
    public static final int INDEX_ISSUE_TIME = 36;
    public static final int INDEX_USER_IDENTITY = 37;
    public static final int INDEX_SD_MODEL = 38;
    public static final int INDEX_BT_MODEL = 39;
    /**
     * Length of that value array; it equals the 40 entries of ISSUE_TAGS, so every tag gets a
     * slot.
     */
    public static final int ITEM_SIZE = 40;

    /**
     * Used by buildIssueInfoXml to read preferences, app lists, app version, SIM operator and
     * IMEI.
     */
    private Context ctx;

    public DeviceInfoBuilder(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * TODO need to provide the content for the different item, this method need ui invoke for the
     * comment and expect
     */
    public String[] generateDeviceInfo(String com_ref, String type, String comment, int feedacktype, String appName) {

        return null;
    }

    /**
     * generate xml config file; a value that cannot be written is replaced with "NA"
     *
     * @param filePath
     * @param rootTag
     * @param tags
     * @param values
     * @return true if the file was written
     */
    public boolean generateDeviceInfoXml(String filePath, String rootTag, String[] tags,
            String[] values) {
        FileOutputStream os = null;
        XmlSerializer serizalizer = Xml.newSerializer();
        try {
            // A null or empty path is rejected before any file or directory is touched.
            if (TextUtils.isEmpty(filePath)) {
                Log.e(TAG, "xml file build failed , file path is null");
                return false;
            }
            File f = new File(filePath);
            File parent = f.getParentFile();
            // The parent directory is created when absent, and the mkdirs result is only logged.
            // If it still does not exist, opening the stream below throws and the method returns
            // false.
            if (!parent.exists()) {
                boolean val = parent.mkdirs();
                Log.i(TAG, "mkdirs \uff1a " + val);
            }
            os = new FileOutputStream(filePath);
            serizalizer.setOutput(os, "UTF-8");
            serizalizer.startDocument(null, true);
            serizalizer.startTag(null, rootTag);
            // The tags array drives the loop, so values longer than tags are ignored.
            for (int i = 0; i < tags.length; i++) {
                serizalizer.startTag(null, tags[i]);
                // A failure writing one value does not abort the document. For example, with 40
                // tags and a 38-entry values array, indexes 38 and 39 throw
                // ArrayIndexOutOfBoundsException here, and those elements get the text NA instead.
                try {
                    serizalizer.text(values[i]);
                } catch (Exception e) {
                    serizalizer.text("NA");
                    Log.e(TAG, tags[i] + " build fail");
                }

                serizalizer.endTag(null, tags[i]);
            }
            serizalizer.endTag(null, rootTag);
            serizalizer.endDocument();
            serizalizer.flush();
            os.close();
            return true;
        } catch (Exception e) {
            Log.i(TAG, "xml file build exception", e);
            e.printStackTrace();
        }
        return false;
    }

    /*
     * generate xml config file
     */
    public boolean generateXml(String fileDir, String fileName, String rootTag, String[] tags,
            String[] info) {
        FileOutputStream os = null;
        XmlSerializer serizalizer = Xml.newSerializer();
        File f = null;
        try {
            // Same layout as generateDeviceInfoXml, but the target is fileDir/fileName and the
            // directory itself is created if missing. No NA fallback exists, so a value that fails
            // to write makes the whole call return false.
            f = new File(fileDir);
            if (!f.exists()) {
                f.mkdirs();
            }
            os = new FileOutputStream(fileDir + "/" + fileName);
            serizalizer.setOutput(os, "UTF-8");
            serizalizer.startDocument(null, true);
            serizalizer.startTag(null, rootTag);
            for (int i = 0; i < tags.length; i++) {
                serizalizer.startTag(null, tags[i]);
                serizalizer.text(info[i]);
                serizalizer.endTag(null, tags[i]);
            }
            serizalizer.endTag(null, rootTag);
            serizalizer.endDocument();
            serizalizer.flush();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes straight to filePath without creating directories. A missing directory or an info
     * array shorter than tags makes it return false.
     */
    public boolean generateXml(String filePath, String rootTag, String[] tags, String[] info) {
        FileOutputStream os = null;
        XmlSerializer serizalizer = Xml.newSerializer();
        try {
            os = new FileOutputStream(filePath);
            serizalizer.setOutput(os, "UTF-8");
            serizalizer.startDocument(null, true);
            serizalizer.startTag(null, rootTag);
            for (int i = 0; i < tags.length; i++) {
                serizalizer.startTag(null, tags[i]);
                serizalizer.text(info[i]);
                serizalizer.endTag(null, tags[i]);
            }
            serizalizer.endTag(null, rootTag);
            serizalizer.endDocument();
            serizalizer.flush();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param filePath
     * @param p
     * @return true if the issue xml was written
     */
    public boolean buildIssueInfoXml(String filePath, PhoneStatus p, double mLongitude,
            double mLatitude) {

        Log.d(TAG, "buildIssueInfoXml start...");

        // Each slot is assigned through its INDEX_ constant. Getters not guarded below pass their
        // value through unchanged, null included.
        String[] s = new String[ITEM_SIZE];
        // Software, perso and reference values fall back to the text Unknow when null or empty.
        s[INDEX_SWTS] = (p.getmSw() != null && !TextUtils.isEmpty(p.getmSw()) ? p.getmSw() : "Unknow");
        s[INDEX_PERSO] = (p.getmPerso() != null && !TextUtils.isEmpty(p.getmPerso())) ? p
                .getmPerso() : "Unknow";
        s[INDEX_COM_REF] = (p.getmCuRef() != null && !TextUtils.isEmpty(p.getmCuRef())) ? p
                .getmCuRef() : "Unknow";
        s[INDEX_NETWORK_TYPE] = p.getmNetworkStatus();

        s[INDEX_SIGNAL_STATUS] = p.getmNetworkSignal() + "";

        // Bluetooth, GPS, light sensor and infrared flags become 1 or 0. Signal and wifi states
        // become text through string concatenation.
        s[INDEX_BLUETOOTH] = p.ismBtStatus() ? "1" : "0";

        s[INDEX_WIFI] = p.getmWifiStatus() + "";

        s[INDEX_GPS] = p.ismGpsStatus() ? "1" : "0";

        s[INDEX_LIGHT_SENSOR] = p.ismLightSensorStatus() ? "1" : "0";

        s[INDEX_INFRARED] = p.ismInfraredStatus() ? "1" : "0";

        s[INDEX_HWTS] = p.getHw();

        s[INDEX_DATE] = p.getmSendDate();

        s[INDEX_PHONE_NB] = p.getmPhoneNumber();

        s[INDEX_EMAIL] = p.getEmail();
        s[INDEX_ISSUS_TITLE] = p.getDescription();

        // The problem description is the issue time in brackets followed by the reproduce steps,
        // each part added only when non-empty. Issue time t and steps r give [t]r, steps alone
        // give r, and neither gives an empty string.
        StringBuilder prob_des = new StringBuilder();
        if (!TextUtils.isEmpty(p.getIssueTime())) {
            prob_des.append("[")
            .append(p.getIssueTime()).append("]");
        }

        if (!TextUtils.isEmpty(p.getReproduce())) {
            prob_des.append(p.getReproduce());
        }

        s[INDEX_PROBLEMS_DES] = prob_des.length() > 0 ? prob_des.toString() : "";

        s[INDEX_FEEDBACK_TYPE] = p.getFeedbackType();

        s[INDEX_CRASH_TYPE] = p.getCrashType();

        String userId = SharedPreferenceUtil.readUserId(ctx);
        // A missing push user ID makes the method call startPushReceiver on the application and
        // return false before any file is written.
        if (userId == null || TextUtils.isEmpty(userId)) {
            Log.d(TAG, "buildIssueInfoXml failed, baidu user id is null");
            MyApp.getApp().startPushReceiver();
            return false;
        }
        s[INDEX_USER_ID] = userId;

        String channelId = SharedPreferenceUtil.readChannelId(ctx);
        // A missing channel ID also returns false, but without starting the receiver.
        if (channelId == null || TextUtils.isEmpty(channelId)) {
            Log.d(TAG, "buildIssueInfoXml failed, baidu channel id is null");
            return false;
        }
        s[INDEX_CHANNEL_ID] = channelId;

        // App lists, model, version and SIM operator come from DeviceInfo using the stored
        // context.
        s[INDEX_HEAVRY_APP] = DeviceInfo.getHeavryAPPName(ctx);

        s[INDEX_INSTALL_APP] = DeviceInfo.getInstallAPPName(ctx);

        s[INDEX_SYSTEM_APP] = DeviceInfo.getSystemAPPName(ctx);

        s[INDEX_CLIENT_ID] = p.getClientId();

        s[INDEX_MODEL] = DeviceInfo.getModel();

        s[INDEX_VERSION_NAME] = DeviceInfo.getAppVersionName(ctx);

        s[INDEX_CATEGOR] = p.getCategory();

        s[INDEX_FREQUENCY] = p.getFrequency();

        // App name, SIM operator, IMEI, package, issue time and the SD and BT models are written
        // as empty strings rather than null.
        s[INDEX_APP_NAME] = p.getAppName()==null?"":p.getAppName();

        String simOperatoString = DeviceInfo.getSimOperator(ctx);
        s[INDEX_SIM_OPERATOR] = simOperatoString==null?"":simOperatoString;

        // Coordinates are always written through String.valueOf, so 0.0 appears as the text 0.0
        // rather than being left out.
        s[INDEX_LONGITUDE] = String.valueOf(mLongitude);
        s[INDEX_LATITUDE] = String.valueOf(mLatitude);
        Log.d("devlog"," longrtude = "+s[INDEX_LONGITUDE] +" LATITUDE = "+s[INDEX_LATITUDE]);
        String imeiString = Utils.getIMEI(ctx);
        s[INDEX_IMEI] = imeiString==null?"":imeiString;

        s[INDEX_APP_PACKAGE_NAME] = p.getAppPackage()==null?"":p.getAppPackage();

        s[INDEX_SUB_CATEGORY] = p.getSubCategory();

        s[INDEX_BATTERY_TEMPREATURE] = String.valueOf(p.getBatteryTemperature());

        s[INDEX_ISSUE_TIME] = p.getIssueTime()==null?"":p.getIssueTime();

        // The int stored under key_val_login is written as decimal text.
        s[INDEX_USER_IDENTITY] = String.valueOf(SharedPreferenceUtil.readInt(ctx,"key_val_login"));

        s[INDEX_SD_MODEL] = p.getSdModel()==null?"":p.getSdModel();

        s[INDEX_BT_MODEL] = p.getBtModel()==null?"":p.getBtModel();

        // The result is true only if generateDeviceInfoXml reached the end of the document and
        // closed the file.
        return generateDeviceInfoXml(filePath, ROOT_TAG, ISSUE_TAGS, s);
    }

}
