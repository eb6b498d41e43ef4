/*
 * Holds one bill record as plain mutable fields. The JSON constructor copies each value from a
 * JSONObject under a capitalized key that matches the field, and the getter and setter pairs read
 * or replace single fields afterwards. No field is checked against or derived from another. For
 * example, the receipt and mailing fields are kept whatever the invoice flag says. The no-argument
 * constructor leaves every field at its Java default, so an item can also be filled entirely
 * through setters.
 */
package com.tortalor.ebssign.view.my.model;

import com.tortalor.ebssign.model.BaseItem;

import org.json.JSONObject;

public class BuyRecordItem implements BaseItem {
    /**
     * All identifiers and timestamps are kept as strings exactly as read, and nothing in this
     * class parses or compares them.
     */
    private String billId;
    private String userId;
    private int billType;
    private String billNo;
    private String billContent;
    private double billPrice;
    private int billState;
    private boolean isInvoice;
    private String productId;
    private int payType;
    private String payCallbackParam;
    private String remark;
    private String mailReceipt;
    private int receiptType;
    private String recepitToName;
    private String receptAdditionInfo;
    private String mailAddr;
    private String mailProvider;
    private int mailOrderNum;
    private boolean isDel;
    private String createTime;
    private String createUserId;
    private String lastModiTime;
    private String lastModiUserId;
    private String contractName;
    private String productInfo;

    /**
     * Leaves strings null, numbers 0 and booleans false, while the JSON constructor fills strings
     * through optString, so code reading an item built this way must allow for null strings.
     */
    public BuyRecordItem() {

    }

    /**
     * Reads every field with the opt getters, so a missing key or a value of the wrong type never
     * throws; each field falls back to that getter's default instead. A null object fails with a
     * NullPointerException on the first read. Keys are case-sensitive, so a payload sending billId
     * instead of BillId leaves the field at its default.
     */
    public BuyRecordItem(JSONObject object) {
        this.billId = object.optString("BillId");
        this.userId = object.optString("UserId");
        // optInt gives 0 when BillType is absent or not numeric, so a missing value cannot be told
        // apart from a real 0. The same holds for BillState, PayType and ReceiptType.
        this.billType = object.optInt("BillType");
        this.billNo = object.optString("BillNo");
        this.billContent = object.optString("BillContent");
        // optDouble gives NaN, not 0, when BillPrice is absent or not numeric, so a price shown or
        // summed without a check can print or spread NaN.
        this.billPrice = object.optDouble("BillPrice");
        this.billState = object.optInt("BillState");
        // optBoolean gives false when IsInvoice is absent, the same as an explicit false.
        this.isInvoice = object.optBoolean("IsInvoice");
        this.productId = object.optString("ProductId");
        this.payType = object.optInt("PayType");
        this.payCallbackParam = object.optString("PayCallbackParam");
        this.remark = object.optString("Remark");
        this.mailReceipt = object.optString("MailReceipt");
        this.receiptType = object.optInt("ReceiptType");
        this.recepitToName = object.optString("RecepitToName"); //抬头或姓名
        this.receptAdditionInfo = object.optString("ReceptAdditionInfo"); //增值税发票的收票人邮编、地址、电话
        this.mailAddr = object.optString("MailAddr"); //普通发票的邮寄地址
        this.mailProvider = object.optString("MailProvider");//物流商名
        // MailOrderNum is read as an int, so a value containing letters reads as 0, and a number
        // beyond the int range is narrowed.
        this.mailOrderNum = object.optInt("MailOrderNum"); //物流单号
        this.isDel = object.optBoolean("IsDel");
        // Creation and modification times stay as the raw strings from the payload, with no format
        // or time zone applied.
        this.createTime = object.optString("CreateTime");
        this.createUserId = object.optString("CreateUserId");
        this.lastModiTime = object.optString("LastModiTime");
        this.lastModiUserId = object.optString("LastModiUserId");
        this.contractName = object.optString("ContractName");
        this.productInfo = object.optString("ProductInfo");
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillContent() {
        return billContent;
    }

    public void setBillContent(String billContent) {
        this.billContent = billContent;
    }

    public double getBillPrice() {
        return billPrice;
    }

    public void setBillPrice(double billPrice) {
        this.billPrice = billPrice;
    }

    public int getBillState() {
        return billState;
    }

    public void setBillState(int billState) {
        this.billState = billState;
    }

    /**
     * The IsInvoice flag is exposed as isInvoice() with the setter setInvoice, so bean-style tools
     * see a property named invoice.
     */
    public boolean isInvoice() {
        return isInvoice;
    }

    public void setInvoice(boolean invoice) {
        isInvoice = invoice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayCallbackParam() {
        return payCallbackParam;
    }

    public void setPayCallbackParam(String payCallbackParam) {
        this.payCallbackParam = payCallbackParam;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMailReceipt() {
        return mailReceipt;
    }

    public void setMailReceipt(String mailReceipt) {
        this.mailReceipt = mailReceipt;
    }

    public int getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }

    public String getRecepitToName() {
        return recepitToName;
    }

    public void setRecepitToName(String recepitToName) {
        this.recepitToName = recepitToName;
    }

    public String getReceptAdditionInfo() {
        return receptAdditionInfo;
    }

    public void setReceptAdditionInfo(String receptAdditionInfo) {
        this.receptAdditionInfo = receptAdditionInfo;
    }

    public String getMailAddr() {
        return mailAddr;
    }

    public void setMailAddr(String mailAddr) {
        this.mailAddr = mailAddr;
    }

    public String getMailProvider() {
        return mailProvider;
    }

    public void setMailProvider(String mailProvider) {
        this.mailProvider = mailProvider;
    }

    public int getMailOrderNum() {
        return mailOrderNum;
    }

    public void setMailOrderNum(int mailOrderNum) {
        this.mailOrderNum = mailOrderNum;
    }

    /**
     * IsDel is only stored, and nothing in this class hides or filters an item whose flag is true.
     */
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

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }
}
