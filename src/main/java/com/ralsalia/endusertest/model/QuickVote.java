/*
 * Quick-vote question together with the user's answer, used both as a fastjson bean and as a
 * database row. The question fields (id, text, options, type, modify time) are serialized. The
 * fields marked serialize = false, from the row id through the user id, are left out of JSON
 * output. Options come either from a set List or from optionStr, a JSON array parsed on first
 * access.
 */
package com.ralsalia.endusertest.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class QuickVote implements Serializable {


    /**
     * Values for type; the shown constants are 1, 2, 4, 5 and 6, with none for 3.
     */
    public static final int TYPE_TEMPLET_1 = 1;

    public static final int TYPE_TEMPLET_2 = 2;


    public static final int TYPE_TEMPLET_4 = 4;

    public static final int TYPE_TEMPLET_5 = 5;

    public static final int TYPE_TEMPLET_6 = 6;

    private int question_id;


    /**
     * Set by setOptions or parsed from optionStr in getOptions; null until one of those happens.
     */
    private List<Option> options;

    private String question;

    private String questions;


    private int type;

    /**
     * fastjson leaves this field out of JSON output, and the same holds for every field annotated
     * this way below.
     */
    @JSONField(serialize = false)
    private long _id;

    private long modifyTime;

    @JSONField(serialize = false)
    private String email;

    @JSONField(serialize = false)
    private int option_id = -1;

    @JSONField(serialize = false)
    private String vk;

    @JSONField(serialize = false)
    private String salt;

    @JSONField(serialize = false)
    private int status;

    @JSONField(serialize = false)
    private long sentTime;

    /**
     * JSON text of the options array, parsed by getOptions while options is still null.
     */
    @JSONField(serialize = false)
    private String optionStr;

    @JSONField(serialize = false)
    private String userId;



    public static final int STATUS_UNSENT = 0;

    public static final int STATUS_SENT = 1;

    public static final int STATUS_SENDING = 2;


    public static final String TABLE_NAME = "quickvote";

    /**
     * Form field names for the vote POST. USER_ID here is "userid" while the column is "user_id",
     * so the two sets of names cannot be swapped.
     */
    public static class REQUEST_PARAMS_KEY {

        public static final String EMAIL = "email";
        public static final String QUESTION_ID = "question_id";
        public static final String OPTION_ID = "option_id";
        public static final String VK = "vk";
        public static final String SALT = "salt";
        public static final String USER_ID = "userid";
    }

    /**
     * Column names of the table named by TABLE_NAME.
     */
    public static class Column {
        public static final String ID = "_id";
        public static final String QUESTION_ID = "question_id";
        public static final String OPTIONS = "options";
        public static final String QUESTION = "question";
        public static final String QUESTIONS = "questions";
        public static final String EMAIL = "email";
        public static final String OPTION_ID = "option_id";
        public static final String VK = "vk";
        public static final String SALT = "salt";
        public static final String STATUS = "status";
        public static final String SENT_TIME = "sent_time";
        public static final String TYPE = "type";
        public static final String MODIFY_TIME = "modify_time";
        public static final String USER_ID = "user_id";

    }

    public String getOptionStr() {
        return optionStr;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public void setOptionStr(String optionStr) {
        this.optionStr = optionStr;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }


    public List<Option> getOptions() {
        // Parses only when no list is set and optionStr has text, and the result is cached. Once
        // options is non-null, a later setOptionStr has no effect. With no list and a null or
        // empty optionStr, the method returns null.
        if (options == null && !TextUtils.isEmpty(optionStr)) {
            options = JSON.parseArray(optionStr, Option.class);
        }
        return options;
    }

    /**
     * A list set here is returned as is by getOptions, and optionStr is then never parsed.
     */
    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public int getOption_id() {
        return option_id;
    }

    public void setOption_id(int option_id) {
        this.option_id = option_id;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getVk() {
        return vk;
    }

    public void setVk(String vk) {
        this.vk = vk;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
