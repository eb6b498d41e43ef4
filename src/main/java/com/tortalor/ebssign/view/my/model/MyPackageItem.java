/*
 * Holds one package record. It copies its fields from a JSONObject by capitalized keys, or leaves
 * them at Java defaults through the empty constructor, and then exposes each field through a
 * getter and setter. SignCount and SignCountLeft are stored side by side, but the class never
 * compares, decrements or bounds them, so any consistency between the two rests with whoever sets
 * them.
 */
package com.tortalor.ebssign.view.my.model;

import com.tortalor.ebssign.model.BaseItem;

import org.json.JSONObject;

/**
 * 我的套餐 item
 *
 */

public class MyPackageItem implements BaseItem {
    private String recordId;
    private String userId;
    private String billId;
    /**
     * Both counts come from optInt, so an absent key reads as 0, and a package with 0 left looks
     * the same here as one whose payload left the value out.
     */
    private int signCount;
    private int signCountLeft;
    /**
     * Authorization start and expiry are raw strings, and no method here parses them or checks
     * whether a time falls between them.
     */
    private String authStartTime;
    private String authExpireTime;
    private int state;
    private boolean isDel;
    private String createTime;
    private String createUserId;
    private int productType;
    private String lastModiTime;
    private String lastModiUserId;
    private String billContent;

    /**
     * Strings stay null here, while the JSON constructor fills them through optString.
     */
    public MyPackageItem() {

    }

    /**
     * Every read uses an opt getter, so absent or mistyped values fall back to defaults without
     * throwing. Only a null object throws, on the first read.
     */
    public MyPackageItem(JSONObject object) {
        this.recordId = object.optString("RecordId");
        this.userId = object.optString("UserId");
        this.billId = object.optString("BillId");
        this.signCount = object.optInt("SignCount");
        this.signCountLeft = object.optInt("SignCountLeft");
        this.authStartTime = object.optString("AuthStartTime");
        this.authExpireTime = object.optString("AuthExpireTime");
        // State and ProductType read as 0 when absent, the same as an explicit 0.
        this.state = object.optInt("State");
        this.isDel = object.optBoolean("IsDel");
        this.createTime = object.optString("CreateTime");
        this.createUserId = object.optString("CreateUserId");
        this.productType = object.optInt("ProductType");
        this.lastModiTime = object.optString("LastModiTime");
        this.lastModiUserId = object.optString("LastModiUserId");
        this.billContent = object.optString("BillContent");
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public int getSignCountLeft() {
        return signCountLeft;
    }

    public void setSignCountLeft(int signCountLeft) {
        this.signCountLeft = signCountLeft;
    }

    public String getAuthStartTime() {
        return authStartTime;
    }

    public void setAuthStartTime(String authStartTime) {
        this.authStartTime = authStartTime;
    }

    public String getAuthExpireTime() {
        return authExpireTime;
    }

    public void setAuthExpireTime(String authExpireTime) {
        this.authExpireTime = authExpireTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean del) {
        isDel = del;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getLastModiTime() {
        return lastModiTime;
    }

    public void setLastModiTime(String lastModiTime) {
        this.lastModiTime = lastModiTime;
    }

    public String getLastModiUserId() {
        return lastModiUserId;
    }

    public void setLastModiUserId(String lastModiUserId) {
        this.lastModiUserId = lastModiUserId;
    }

    public String getBillContent() {
        return billContent;
    }

    public void setBillContent(String billContent) {
        this.billContent = billContent;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }
}
