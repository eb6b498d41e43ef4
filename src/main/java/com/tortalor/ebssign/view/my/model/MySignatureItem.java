/*
 * Holds one signature image record parsed from JSON: its id, image address, source, creation time
 * and default flag. The values are read-only after construction.
 */
package com.tortalor.ebssign.view.my.model;

import com.tortalor.ebssign.model.BaseItem;

import org.json.JSONObject;

/**
 * 我的签章 item
 */
public class MySignatureItem implements BaseItem {
    private String fileId;//签章文件编号
    private String fileUrl;//签章图片地址
    private int fileSourceFrom;//来源 0 自定义 1 系统
    private String createTime;//创建时间
    private boolean isValidVersion;//是否默认签章

    /**
     * Absent keys fall back without an error. Text fields become empty strings, FileSourceFrom
     * becomes 0 (which reads as custom), and IsValidVersion becomes false.
     */
    public MySignatureItem(JSONObject object) {
        this.fileId = object.optString("FileID");
        this.fileUrl = object.optString("FileUrl");
        this.fileSourceFrom = object.optInt("FileSourceFrom");
        this.createTime = object.optString("CreateTime");
        this.isValidVersion = object.optBoolean("IsValidVersion");
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getFileSourceFrom() {
        return fileSourceFrom;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean getIsValidVersion() {
        return isValidVersion;
    }
}
