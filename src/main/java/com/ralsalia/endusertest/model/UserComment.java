/*
 * Holds one feedback comment in memory and gathers the constants that describe how such comments
 * are stored and sent: send-state codes, request parameter keys, a post URL, a table name with its
 * column names, and log, status and append-type codes. The class is a plain mutable bean. Boxed
 * and String fields stay null until set, while progress and visibility start at 0. The two
 * getTimeStr methods are its only logic: they format the stored time through Utils with either a
 * fixed pattern or the device's time pattern, and they fall back to the current time when no time
 * is stored.
 */
package com.ralsalia.endusertest.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralsalia.endusertest.utils.Utils;

public class UserComment {

    /**
     * user comment send status
     */
    public static final int SEND_STATUS_SENDING = 0;
    /**
     * user comment send status
     */
    public static final int SEND_STATUS_FAIL = 1;
    /**
     * user comment send status
     */
    public static final int SEND_STATUS_SUCCESS = 2;
    /**
     * user comment send status
     */
    public static final int SEND_STATUS_PENDING = 3;


    /**
     * identification of request parameter
     */
    public static class REQUEST_PARAMS_KEY {
        /**
         * The request key is spelled "issus_id" while Column.ISSUE_ID is "issue_id", so the two
         * constants cannot stand in for each other when mapping values between a request and the
         * table.
         */
        public static final String ISSUE_ID = "issus_id";

        public static final String USERID = "userid";

        public static final String EMAIL = "email";

        public static final String PASSWORD = "password";

        public static final String MODELNAME = "modelname";

        public static final String IMEI = "imei";

        public static final String SIM_OPERATOR = "sim_operator";

        public static final String SIM_COUNTRY_ISO = "sim_country_iso";

        public static final String NETWORK_OPERATOR = "network_operator";

        public static final String NETWORK_COUNTRY_ISO = "network_country_iso";

        public static final String VK = "vk";

        public static final String SALT = "salt";

        /**
         * USER COMMENT
         */
        public static final String CONTENT = "content";

        public static final String CU = "cu";
    }

    /**
     * post url
     */
    public static final String POST_URL = "http://feedback.example/rd_feedback_test.php";

    /**
     * table identification
     */
    public static final String TABLE_NAME = "usercomment";

    /**
     * table field
     */
    public static class Column {
        /**
         * the id of the comment.
         */
        public static final String ID = "_id";

        public static final String ISSUE_ID = "issue_id";
        /**
         * the status of the comment.
         */
        public static final String STATUS = "status";

        /**
         * text comment.
         */
        public static final String CONTENT = "content";

        /**
         * time in milliseconds.
         */
        public static final String TIME = "time";

        public static final String SEND_STATUS = "send_status";

        /**
         * input ID
         */
        public static final String INPUT_ID = "input_id";
        /**
         * user name
         */
        public static final String USER_NAME = "user_name";
        /**
         * log status
         */
        public static final String LOG_STATUS = "log_status";
        /**
         * append log type: full log, database, none
         */
        public static final String APPEND_TYPE = "append_type";

        /**
         * extra id
         */
        public static final String EXTRA_ID = "extra_id";
        /**
         * extra id as string
         */
        public static final String EXTRA_ID_STR = "extra_id_str";
        /**
         * extra path
         */
        public static final String EXTRA_PATH = "file_path";

        /**
         * extra name
         */
        public static final String EXTRA_NAME = "extra_name";
        /**
         * extra thumbnails
         */
        public static final String EXTRA_THUMBNAILS = "extra_thumbnail";

        /**
         * extra size
         */
        public static final String EXTRA_SIZE = "extra_size";

        /**
         * The stored column name is "upload_process", which differs from the constant's name, so
         * queries must use this constant rather than a typed-out name.
         */
        public static final String UPLOAD_PROGRESS = "upload_process";

        public static final String SRC_FILE = "src_file";

        public static final String SRC_FILE_PATH = "src_file_path";

        public static final String ZIP_FILE = "zip_file";

        public static final String CLIENT_ID = "client_id";

        public static final String UPDATE_TIME = "update_time";

        public static final String VISIBILITY = "visibility";
    }

    /**
     * Boxed so that null can mean the record has no id yet; callers that unbox it into a long must
     * check for null first.
     */
    private Long id;

    private String issueId;

    private Integer status;

    private String content;

    /**
     * A value in milliseconds; when it is null, both getTimeStr methods show the current time
     * instead.
     */
    private Long time;

    private Integer sendStatus;

    private Long inputId;

    private String userName;

    private Long extraId;

    private String extraPath;

    private String extraName;

    /**
     * Column declares no name for the bitmap, unlike the other extra fields, so nothing here ties
     * it to a table column.
     */
    private Bitmap extraBitmap;

    private Long extraSize;

    /**
     * Primitive, so it reads 0 before any setProgress call; the setter stores whatever value it is
     * given, with no clamping.
     */
    private int progress;

    private String zipFile;

    private String extraIdStr;

    private String clientId;

    private Long updateTime;

    private Integer logStatus;

    private Integer appendType;

    private String extraThumbnail;

    /**
     * Primitive like progress, so a record whose visibility was never set has visibility 0.
     */
    private int visibility;

    private String srcFilePath;

    /**
     * Values 0 to 2 match UserInput's LOG_STATUS_* codes; the value 3 exists only in this class.
     */
    public static final int LOG_STATUS_NONE = 0;
    public static final int LOG_STATUS_BASIC = 1;
    public static final int LOG_STATUS_COMPLETE = 2;
    public static final int LOG_STATUS_CONNECTIVITY = 3;

    /**
     * Together with STATUS_USER below, these form the contiguous range 0x1001 to 0x1007, which is
     * 4097 to 4103 in decimal.
     */
    public static final int STATUS_SERVER = 0x1002;
    public static final int STATUS_IMAGE = 0x1003;
    public static final int STATUS_VIDEO = 0x1004;
    public static final int STATUS_LOG = 0x1005;
    public static final int STATUS_DATABASE = 0x1006;
    public static final int STATUS_MEDIA = 0x1007;

    public static final int STATUS_USER = 0x1001;

    /**
     * Codes for the three append choices named on Column.APPEND_TYPE: none, full log and database.
     */
    public static final int APPEND_TYPE_NONE = 0;
    public static final int APPEND_TYPE_FULL_LOG = 1;
    public static final int APPEND_TYPE_DATABASE = 2;


    /**
     * Returns null for a record whose id was never set.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Formats with the fixed pattern yyyy-MM-dd HH:mm. Only null counts as missing here, so a
     * stored 0 is formatted as it is, unlike UserInput.getCreateTimeStr, which treats 0 as unset
     * and uses the current date.
     */
    public String getTimeStr() {
        if (time == null) {
            return Utils.timeLongToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        }
        return Utils.timeLongToString(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * Reads the device's time pattern through Utils, and a null or empty result falls back to
     * yyyy-MM-dd HH:mm, so the output is always built from some pattern. When time is null it
     * falls back to the current clock, just as getTimeStr() does.
     */
    public String getTimeStr(Context context) {
        String pattern = Utils.getSystemSettingTimePattern(context);
        if (pattern == null || TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm";
        }
        if (time == null) {
            return Utils.timeLongToString(System.currentTimeMillis(), pattern);
        }
        return Utils.timeLongToString(time, pattern);
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * Returns null until set, and comparing the result against the SEND_STATUS_* ints unboxes it,
     * which throws NullPointerException when the value is null.
     */
    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Long getInputId() {
        return inputId;
    }

    public void setInputId(Long inputId) {
        this.inputId = inputId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getExtraId() {
        return extraId;
    }

    public void setExtraId(Long extraId) {
        this.extraId = extraId;
    }

    public String getExtraPath() {
        return extraPath;
    }

    public void setExtraPath(String extraPath) {
        this.extraPath = extraPath;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public String getExtraThumbnail() {
        return extraThumbnail;
    }

    public void setExtraThumbnail(String extraThumbnail) {
        this.extraThumbnail = extraThumbnail;
    }

    public Long getExtraSize() {
        return extraSize;
    }

    public void setExtraSize(Long extraSize) {
        this.extraSize = extraSize;
    }

    public Bitmap getExtraBitmap() {
        return extraBitmap;
    }

    public void setExtraBitmap(Bitmap extraBitmap) {
        this.extraBitmap = extraBitmap;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getZipFile() {
        return zipFile;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }

    public String getExtraIdStr() {
        return extraIdStr;
    }

    public void setExtraIdStr(String extraIdStr) {
        this.extraIdStr = extraIdStr;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getLogStatus() {
        return logStatus;
    }

    public void setLogStatus(Integer logStatus) {
        this.logStatus = logStatus;
    }

    public Integer getAppendType() {
        return appendType;
    }

    public void setAppendType(Integer appendType) {
        this.appendType = appendType;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Returns null until set, as do all the boxed and String fields of this class.
     */
    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }
}
