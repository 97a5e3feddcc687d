/*
 * Mutable bean for one phone-status report: software and hardware strings, installed and running
 * app lists, radio and sensor states, log file paths and the user's issue fields. It also holds
 * the phonestatus table name and its column names. Every accessor only reads or writes one field,
 * with no checks or conversion, so values are kept exactly as the caller built them. Accessor
 * names are mixed: some keep the field's m prefix, some drop it, and boolean getters use is plus
 * the full field name.
 */
package com.ralsalia.endusertest.model;

import java.util.List;

public class PhoneStatus {
    /**
     * send date
     */
    private String mSendDate;

    private String mPhoneNumber;

    /**
     * Read and written through getmSw and setmSw, while the hardware field below uses getHw and
     * setHw.
     */
    private String mSw;

    private String mHw;

    private String mPerso;

    private String mFeedbackType;

    private String mCrashType;

    /**
     * Both app lists are kept by reference, so changes the caller makes to a list after setting it
     * show up here.
     */
    private List<String> mCompleteApkList;

    private List<String> mRunningApkList;

    /**
     * The wifi state is an int while the network state is a String. Int fields default to 0 and
     * boolean fields to false until set.
     */
    private int mWifiStatus;

    private String mCuRef;

    private String mNetworkStatus;

    private int mNetworkSignal;

    private boolean mBtStatus;

    private boolean mGpsStatus;

    private boolean mLightSensorStatus;

    private boolean mInfraredStatus;

    /**
     * The three log paths are plain strings; nothing here checks that the files exist.
     */
    private String mMobileLogPath;

    private String mNetworkLogPath;

    private String mModemLogPath;

    /**
     * Set through setClientId, whose parameter is named id, and matched by the client_id column.
     */
    private String clientId;

    private String issueTime;

    private String description;

    private String reproduce;

    private String frequency;

    private String category;


    /**
     * The fields from here on have plain names without the m prefix, and so do their accessors.
     */
    private String email;

    private String appName;

    private String appPackage;

    private String subCategory;

    private String btModel;

    private String sdModel;

    /**
     * Whole-number temperature exactly as the caller gives it; no unit or scaling is applied here.
     */
    private int batteryTemperature;

    /**
     * Named without the m prefix, unlike getmSw for the software field.
     */
    public String getHw() {
        return mHw;
    }

    public void setHw(String mHw) {
        this.mHw = mHw;
    }

    public String getmSendDate() {
        return mSendDate;
    }

    public void setmSendDate(String mSendDate) {
        this.mSendDate = mSendDate;
    }

    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    public void setmPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    /**
     * getFeedbackType and getCrashType drop the m prefix even though their fields keep it.
     */
    public String getFeedbackType() {
        return mFeedbackType;
    }

    public void setFeedbackType(String feedback_type) {
        this.mFeedbackType = feedback_type;
    }

    public String getCrashType() {
        return mCrashType;
    }

    public void setCrashType(String crash_type) {
        this.mCrashType = crash_type;
    }

    public List<String> getmCompleteApkList() {
        return mCompleteApkList;
    }

    public void setmCompleteApkList(List<String> mCompleteApkList) {
        this.mCompleteApkList = mCompleteApkList;
    }

    public List<String> getmRunningApkList() {
        return mRunningApkList;
    }

    public void setmRunningApkList(List<String> mRunningApkList) {
        this.mRunningApkList = mRunningApkList;
    }

    public int getmWifiStatus() {
        return mWifiStatus;
    }

    public void setmWifiStatus(int mWifiStatus) {
        this.mWifiStatus = mWifiStatus;
    }

    public String getmCuRef() {
        return mCuRef;
    }

    public void setmCuRef(String mCuRef) {
        this.mCuRef = mCuRef;
    }

    public String getmSw() {
        return mSw;
    }

    public void setmSw(String mSw) {
        this.mSw = mSw;
    }

    public String getmPerso() {
        return mPerso;
    }

    public void setmPerso(String mPerso) {
        this.mPerso = mPerso;
    }

    public String getmNetworkStatus() {
        return mNetworkStatus;
    }

    public void setmNetworkStatus(String mNetworkStatus) {
        this.mNetworkStatus = mNetworkStatus;
    }

    public int getmNetworkSignal() {
        return mNetworkSignal;
    }

    public void setmNetworkSignal(int mNetworkSignal) {
        this.mNetworkSignal = mNetworkSignal;
    }


    /**
     * Boolean getters are named is plus the full field name, giving ismBtStatus rather than
     * isBtStatus.
     */
    public boolean ismBtStatus() {
        return mBtStatus;
    }

    public void setmBtStatus(boolean mBtStatus) {
        this.mBtStatus = mBtStatus;
    }

    public boolean ismGpsStatus() {
        return mGpsStatus;
    }

    public void setmGpsStatus(boolean mGpsStatus) {
        this.mGpsStatus = mGpsStatus;
    }

    public boolean ismLightSensorStatus() {
        return mLightSensorStatus;
    }

    public void setmLightSensorStatus(boolean mLightSensorStatus) {
        this.mLightSensorStatus = mLightSensorStatus;
    }

    public boolean ismInfraredStatus() {
        return mInfraredStatus;
    }

    public void setmInfraredStatus(boolean mInfraredStatus) {
        this.mInfraredStatus = mInfraredStatus;
    }

    public String getmMobileLogPath() {
        return mMobileLogPath;
    }

    public void setmMobileLogPath(String mMobileLogPath) {
        this.mMobileLogPath = mMobileLogPath;
    }

    public String getmNetworkLogPath() {
        return mNetworkLogPath;
    }

    public void setmNetworkLogPath(String mNetworkLogPath) {
        this.mNetworkLogPath = mNetworkLogPath;
    }

    public String getmModemLogPath() {
        return mModemLogPath;
    }

    public void setmModemLogPath(String mModemLogPath) {
        this.mModemLogPath = mModemLogPath;
    }

    /**
     * Table name for these reports; it is declared among the accessors rather than next to Column.
     */
    public static final String TABLE_NAME = "phonestatus";

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String id) {
        this.clientId = id;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReproduce() {
        return reproduce;
    }

    public void setReproduce(String reproduce) {
        this.reproduce = reproduce;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public int getBatteryTemperature() {
        return batteryTemperature;
    }

    public void setBatteryTemperature(int batteryTemperature) {
        this.batteryTemperature = batteryTemperature;
    }

    public String getBtModel() {
        return btModel;
    }

    public void setBtModel(String btModel) {
        this.btModel = btModel;
    }

    public String getSdModel() {
        return sdModel;
    }

    public void setSdModel(String sdModel) {
        this.sdModel = sdModel;
    }

    /**
     * Column names of the phonestatus table. ID and CREATE_TIME have no matching field in this
     * class.
     */
    public static class Column {

        public static final String ID = "_id";
        public static final String CREATE_TIME = "create_time";
        public static final String SEND_DATE = "send_date";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String SW = "sw";
        public static final String HW = "hw";
        public static final String CU_REF = "cu_ref";
        public static final String PERSO = "perso";
        public static final String FEEDBACK_TYPE = "feedback_type";
        public static final String CRASH_TYPE = "crash_type";
        /**
         * Each app list maps to a single column, so a list has to become one value before it is
         * stored; this class does no such conversion.
         */
        public static final String COMPLETE_APK_LIST = "complete_apk_list";
        public static final String RUNNING_APK_LIST = "running_apk_list";
        public static final String WIFI_STATUS = "wifi_status";

        public static final String NETWORK_STATUS = "network_status";
        public static final String NETWORK_SIGNAL = "network_signal";
        public static final String BT_STATUS = "bt_status";
        public static final String GPS_STATUS = "gps_status";
        public static final String LIGHT_SENSOR_STATUS = "light_sensor_status";
        public static final String INFRARED_STATUS = "infrared_status";
        public static final String MOBILE_LOG_PATH = "mobile_log_path";
        public static final String NETWORK_LOG_PATH = "network_log_path";

        public static final String MODEM_LOG_PATH = "modem_log_path";

        /**
         * CLINET_ID holds "client_id", the column for the clientId field.
         */
        public static final String CLINET_ID = "client_id";
        public static final String ISSUE_TIME = "issue_time";
        public static final String DESCRIPTION = "description";
        public static final String REPRODUCE = "reproduce";

        public static final String FREQUENCY = "frequency";
        public static final String CATEGORY = "category";
        public static final String EMAIL = "email";
        public static final String APP_NAME = "app_name";
        public static final String APP_PACKAGE = "app_package";
        public static final String SUB_CATEGORY = "sub_category";
        public static final String BATTERY_TEMPERATURE = "battery_temperature";

        public static final String BT_MODEL = "bt_model";

        public static final String SD_MODEL = "sd_model";

    }
}
