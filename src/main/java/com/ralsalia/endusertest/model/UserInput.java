package com.ralsalia.endusertest.model;

import android.content.Context;
import android.text.TextUtils;

import com.ralsalia.endusertest.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * A row of the userinput table. Until setId is called, id stays -1. The int status fields start at
 * 0, so a fresh object reads as STATUS_SENDING and ISSUE_STATUS_SUBMIT.
 */
public class UserInput {

    /**
     * table identification
     */
    public static final String TABLE_NAME = "userinput";
    public static final String INDEX_NAME_ISSUE_ID = "userinput_index_issue_id";
    public static final String INDEX_NAME_PHONESTATUS_ID = "userinput_index_phonestatus_id";

    /**
     * If user don't choose send log.
     */
    public static final int LOG_STATUS_NONE = 0;

    /**
     * Basic log.
     */
    public static final int LOG_STATUS_BASIC = 1;
    /**
     * Complete log.
     */
    public static final int LOG_STATUS_COMPLETE = 2;


    /**
     * The table's column names.
     */
    public static class Column {
        public static final String ID = "_id";
        public static final String DESCRIPTION = "description";
        public static final String EMAIL = "email";
        public static final String REPRODUCE = "reproduce";
        public static final String PHONE_STATUS_ID = "phone_status_id";
        /**
         * The column is stored under the exact string issus_fixed_version. Queries using any other
         * spelling address a different column.
         */
        public static final String ISSUS_FIXED_VERSION = "issus_fixed_version";
        public static final String CATEGORY = "category";
        public static final String ISSUE_STATUS = "issue_status";
        public static final String BUG_ID = "bug_id";
        public static final String CREATE_TIME = "create_time";
        public static final String SEND_LOG = "send_log";
        public static final String RECEIVED = "received";
        public static final String ISSUE_ID = "issue_id";
        public static final String STATUS = "status";
        public static final String APP_NAME = "app_name";
        public static final String APP_PACKAGE_NAME = "app_package_name";
        public static final String APP_VERSION_NAME = "app_version_name";
        public static final String MODIFY_TIME = "modify_time";
        public static final String CLIENT_ID = "client_id";
        public static final String SUB_CATEGORY = "sub_category";
        public static final String FREQUENCY = "frequency";
        public static final String BATTERY_TEMPERATURE = "battery_temperature";
        public static final String ROOT_DIR = "root_dir";
        //content string format : email+@@@@@+description+@@@@@+reproduce+@@@@@+issueTime
        public static final String CONTENT = "content";

        public static final String ZIP_FILE_SIZE = "zip_file_size";
        public static final String SD_MODEL = "sd_model";
        public static final String BT_MODEL = "bt_model";
        public static final String ISSUE_TIME = "issue_time";
        public static final String UPLOAD_SIZE = "upload_size";
        public static final String MEDIA_FILE_PATH = "media_file_path";
        public static final String TAG = "tag";
    }

    /**
     * The text input normal.
     */
    public static final int NORMAL = 0;

    /**
     * The text input received.
     */
    public static final int RECEIVED = 1;


    /**
     * The io transaction is success.
     */
    public static final int STATUS_SUCCESS = 1;

    /**
     * The io transaction is fail.
     */
    public static final int STATUS_FAIL = 2;


    /**
     * The io transaction is sending.
     */
    public static final int STATUS_SENDING = 0;

    /**
     * The io transaction is draft.
     */
    public static final int STATUS_DRAFT = 3;

    /**
     * The io transaction is pending.
     */
    public static final int STATUS_PENDING = 4;

    /**
     * The io transaction is partly failed.
     */
    public static final int STATUS_PARTLY_FAILED = 5;

    /**
     * IssueStatus
     */
    public final static int ISSUE_STATUS_SUBMIT = 0;
    /**
     * Issue states after ISSUE_STATUS_SUBMIT (0) run from 1 to 6. Because issueStatus is an int
     * that starts at 0, an object that was never updated reads as submitted.
     */
    public final static int ISSUE_STATUS_ISSUE_CREATED = 1;
    public final static int ISSUE_STATUS_BUG_CREATED = 2;
    public final static int ISSUE_STATUS_BUG_FIXED = 3;
    public final static int ISSUE_STATUS_ISSUE_CLOSED = 4;
    public final static int ISSUE_STATUS_ISSUE_MONITOR = 5;
    public final static int ISSUE_STATUS_BUG_MONITOR = 6;

    /**
     * the database id.
     */
    private long id = -1;

    /**
     * the time the user input was created, in milliseconds.
     */
    private long createTime;

    /**
     * description.
     */
    private String description;

    /**
     * email.
     */
    private String email;

    /**
     * reproducible step.
     */
    private String reproduce;

    /**
     * the media file path.
     */
    private String mediaFilePath;

    /**
     * category.
     */
    private int category;

    /**
     * The tag of the record.
     */
    private int tag;

    /**
     * send status.
     */
    private int status;

    /**
     * issue status.
     */
    private int issueStatus;

    /**
     * received flag.
     */
    private int received;

    /**
     * the time the user input was modified, in milliseconds.
     */
    private long modifyTime;

    /**
     * issue id.
     */
    private String issueId;

    /**
     * bugId.
     */
    private long bugId;

    /**
     * the package of the application.
     */
    private String appPackageName;

    /**
     * the name of the application.
     */
    private String appName;

    /**
     * the version name of the application.
     */
    private String appVersionName;

    /**
     * fixed version.
     */
    private String fixedVersion;

    /**
     * sub category.
     */
    private int subCategory;

    /**
     * send log.
     */
    private int sendLog = 1;

    /**
     * the battery temperature
     */
    private int batteryTemperature;

    /**
     * the root dir.
     */
    private String rootDir;


    /**
     * the client id.
     */
    private String clientId;

    /**
     * phone status id.
     */
    private int phonestatusID;


    /**
     * frequency.
     */
    private int frequency;

    /**
     * image path.
     */
    private List<String> imgPathList;

    /**
     * zip file size
     */
    private long zipFileSize;

    /**
     * the sd card model
     */
    private String sdModel;

    /**
     * the bluetooth model
     */
    private String btModel;

    /**
     * issue time.
     */
    private String issueTime;

    /**
     * upload size.
     */
    private long uploadSize;

    /**
     * A createTime of 0 means unset and formats the current date instead, so a record without a
     * creation time still shows a timestamp.
     */
    public String getCreateTimeStr() {
        if (createTime == 0) {
            return Utils.timeDateToString(new Date(), "yyyy-MM-dd HH:mm");
        }
        return Utils.timeLongToString(createTime, "yyyy-MM-dd HH:mm");
    }

    /**
     * Prefers the device's time pattern and falls back to yyyy-MM-dd HH:mm when it is null or
     * empty. A createTime of 0 again formats the current date.
     */
    public String getCreateTimeStr(Context context) {
        String pattern = Utils.getSystemSettingTimePattern(context);
        if (pattern == null || TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm";
        }
        if (createTime == 0) {
            return Utils.timeDateToString(new Date(), pattern);
        }
        return Utils.timeLongToString(createTime, pattern);
    }

    public static String[] parseInfoContent(String value) {
        if (value != null && !TextUtils.isEmpty(value)) {
            return value.split("@@@@@");
        }
        return null;
    }

    /**
     * Joins the fields in the order email, description, reproduce, issueTime, as given for the
     * content column. A null argument becomes the text "null". A value that itself contains @@@@@
     * shifts every later field when parsed.
     */
    public static String buildeInfoContent(final String email, final String description, final String reproduce, final String issueTime) {
        return email + "@@@@@" + description + "@@@@@" + reproduce + "@@@@@" + issueTime;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the sendLog
     */
    public int getSendLog() {
        // sendLog starts at 1 rather than 0 until setSendLog is called.
        return sendLog;
    }

    /**
     * @param sendLog the sendLog to set
     */
    public void setSendLog(int sendLog) {
        this.sendLog = sendLog;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        // Holds a STATUS_* code. STATUS_SENDING is 0, which is also the value before setStatus is
        // called.
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * get issue status.
     *
     * @return the issueStatus.
     */
    public int getIssueStatus() {
        return issueStatus;
    }

    /**
     * set issue status.
     *
     * @param issueStatus the issueStatus to set.
     */
    public void setIssueStatus(int issueStatus) {
        this.issueStatus = issueStatus;
    }

    /**
     * @return the category
     */
    public int getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * @return the phonestatusID
     */
    public int getPhonestatusID() {
        return phonestatusID;
    }

    /**
     * @param phonestatusID the phonestatusID to set
     */
    public void setPhonestatusID(int phonestatusID) {
        this.phonestatusID = phonestatusID;
    }

    /**
     * get bugid.
     *
     * @return the bugId.
     */
    public long getBugId() {
        return bugId;
    }

    /**
     * set bugId.
     *
     * @param bugId the bugId to set.
     */
    public void setBugId(long bugId) {
        this.bugId = bugId;
    }

    /**
     * get create time.
     *
     * @return the createTime.
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * set create time.
     *
     * @param createTime the createTime to set.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * @return the issueId
     */
    public String getIssueId() {
        return issueId;
    }

    /**
     * @param issueId the issueId to set
     */
    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the reproduce
     */
    public String getReproduce() {
        return reproduce;
    }

    /**
     * @param reproduce the reproduce to set
     */
    public void setReproduce(String reproduce) {
        this.reproduce = reproduce;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the clientId
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @param clientId the clientId to set
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * @return the fixedVersion
     */
    public String getFixedVersion() {
        return fixedVersion;
    }

    /**
     * @param fixedVersion the fixedVersion to set
     */
    public void setFixedVersion(String fixedVersion) {
        this.fixedVersion = fixedVersion;
    }

    /**
     * @return the rootDir
     */
    public String getRootDir() {
        return rootDir;
    }

    /**
     * @param rootDir the rootDir to set
     */
    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * @return the imgPathList
     */
    public List<String> getImgPathList() {
        // Returns the stored list itself, not a copy, and returns null if the setter was never
        // called. Changes made through the returned list alter this object.
        return imgPathList;

    }

    /**
     * @param imgPathList the imgPathList to set
     */
    public void setImgPathList(List<String> imgPathList) {
        // Keeps the caller's list reference, so later changes to that list show up here.
        this.imgPathList = imgPathList;
    }

    /**
     * @param frequency the frequency to set
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * @return the frequency
     */
    public int getFrequency() {
        return frequency;
    }

    /**
     * @return the appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param appName the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    public int getSubCategory() {
        return subCategory;
    }

    /**
     * @return the received
     */
    public int getReceived() {
        return received;
    }

    /**
     * @param received the received to set
     */
    public void setReceived(int received) {
        this.received = received;
    }

    /**
     * get the battery temperature.
     */
    public int getBatteryTemperature() {
        return batteryTemperature;
    }

    /**
     * set the battery temperature.
     */
    public void setBatteryTemperature(int temperature) {
        this.batteryTemperature = temperature;
    }

    /**
     * get the app version name.
     */
    public String getAppVersionName() {
        return appVersionName;
    }

    /**
     * set the app version name.
     */
    public void setAppVersionName(String versionName) {
        this.appVersionName = versionName;
    }

    /**
     * get the issue time.
     */
    public String getIssueTime() {
        return issueTime;
    }

    /**
     * set the issue time.
     */
    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getSdModel() {
        return sdModel;
    }

    public void setSdModel(String sdModel) {
        this.sdModel = sdModel;
    }

    public String getBtModel() {
        return btModel;
    }

    public void setBtModel(String btModel) {
        this.btModel = btModel;
    }

    public long getZipFileSize() {
        return zipFileSize;
    }

    public void setZipFileSize(long zipFileSize) {
        this.zipFileSize = zipFileSize;
    }

    public long getUploadSize() {
        return uploadSize;
    }

    public void setUploadSize(long uploadSize) {
        this.uploadSize = uploadSize;
    }

    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    /**
     * init or update a issue in UserInput table.
     *
     * @param data the UpdateData.
     */
    public void initOrUpdate(UpdateData data) {
        // Every field below is replaced with whatever data returns, including null strings. The
        // id, status, received, tag, sendLog, modifyTime, rootDir, phonestatusID, mediaFilePath,
        // appVersionName, batteryTemperature, imgPathList and size fields are left untouched.
        issueId = data.getIssueId();
        issueStatus = data.getIssueStatus();
        // positive categories from the server are shifted down by one
        if (data.getCategory() > 0) {
            // For example, 1 becomes 0 and 5 becomes 4, while 0 and negative values pass through
            // unchanged. As a result, both 0 and 1 from data end up stored as 0.
            category = data.getCategory() - 1;
        } else {
            category = data.getCategory();
        }
        frequency = data.getFrequency();
        bugId = data.getBugId();
        description = data.getDescription();
        reproduce = data.getReproduce();
        email = data.getEmail();
        clientId = data.getClientId();
        fixedVersion = data.getFixedVersion();
        appName = data.getAppName();
        appPackageName = data.getAppPackageName();
        subCategory = data.getSubCategory();
        // If data supplies 0 here, getCreateTimeStr shows the current date instead of a creation
        // time.
        createTime = data.getCreateTime();
        issueTime = data.getIssueTime();
        sdModel = data.getSdModel();
        btModel = data.getBtModel();
    }


}
