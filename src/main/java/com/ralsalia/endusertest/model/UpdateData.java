/*
 * Maps one synced issue onto Java fields with fastjson. Each @JSONField name is the JSON key the
 * field is read from and written to. Renaming a field is therefore harmless, but changing a name
 * string breaks the match with the server's keys. Keys missing from the answer leave a field at
 * its default, 0 or null.
 */
package com.ralsalia.endusertest.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One issue of the data_sync.php answer (an item of its "issue" array). The keys follow the issue
 * xml sent on upload; category is 1-based, create_time is in ms.
 */
public class UpdateData {

    /**
     * The key is spelled "issus_id", like the other issus_ keys; each name string must match the
     * server's spelling exactly.
     */
    @JSONField(name = "issus_id")
    private String issueId;

    @JSONField(name = "issus_status")
    private int issueStatus;

    @JSONField(name = "category")
    private int category;

    @JSONField(name = "frequency")
    private int frequency;

    /**
     * A long, so large bug ids fit without overflow.
     */
    @JSONField(name = "bug_id")
    private long bugId;

    /**
     * description holds the issus_title key; there is no key named description.
     */
    @JSONField(name = "issus_title")
    private String description;

    /**
     * reproduce holds the problem_des key.
     */
    @JSONField(name = "problem_des")
    private String reproduce;

    @JSONField(name = "email")
    private String email;

    @JSONField(name = "client_id")
    private String clientId;

    /**
     * fixedVersion is read from issus_fixed_version.
     */
    @JSONField(name = "issus_fixed_version")
    private String fixedVersion;

    @JSONField(name = "app_name")
    private String appName;

    /**
     * appPackageName is read from app_package.
     */
    @JSONField(name = "app_package")
    private String appPackageName;

    @JSONField(name = "sub_category")
    private int subCategory;

    /**
     * A number of ms, whereas issueTime below stays a string as sent.
     */
    @JSONField(name = "create_time")
    private long createTime;

    @JSONField(name = "issue_time")
    private String issueTime;

    @JSONField(name = "sd_model")
    private String sdModel;

    @JSONField(name = "bt_model")
    private String btModel;

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public int getIssueStatus() {
        return issueStatus;
    }

    public void setIssueStatus(int issueStatus) {
        this.issueStatus = issueStatus;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public long getBugId() {
        return bugId;
    }

    public void setBugId(long bugId) {
        this.bugId = bugId;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getFixedVersion() {
        return fixedVersion;
    }

    public void setFixedVersion(String fixedVersion) {
        this.fixedVersion = fixedVersion;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public int getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getIssueTime() {
        return issueTime;
    }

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
}
