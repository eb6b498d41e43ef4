/*
 * Holds one contract summary row, built from a JSON object or set field by field through setters.
 * SignAdapter reads its name, creation time and state name. It has the same fields and accessors
 * as SignDetailItem except the contact list and the source file name, but it reads ContractId and
 * ContractNo with different casing.
 */
package com.tortalor.ebssign.view.sign.model;

import com.tortalor.ebssign.model.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Every field is a String or a primitive, so serializing an instance needs nothing further from
 * other classes.
 */
public class SignItem implements BaseItem, Serializable {

	private String recordId;
	private String contractId;
	private String contractNo;
	private String contractName;
	private String senderName;
	private String recieverName;
	private String sendTime;
	private String contractStateName;
	private String createTime;
	private String createUserId;
	private int contractState;
	private String lockFlag;
	private String lockUserId;
	private String isOk;
	private int isApply;
	private int signDeadline;
	private String expireTime;
	private String deadline;
	private int scheduleStatus;
	private int arbitrationStatus;
	private int signType;
	private boolean isProtocol;
	private String contractType;
	/**
	 * This constructor leaves every String null, every number 0 and isProtocol false. The JSON
	 * constructor instead gives empty strings for absent keys, so callers comparing to "" must
	 * allow for null after this one.
	 */
	public SignItem() {
		
	}
	/**
	 * Each opt call tolerates a missing key, so a partial JSON object still yields an item. A
	 * value of the wrong type is coerced where org.json can: "3" for ContractState gives 3, and
	 * "abc" gives 0.
	 */
	public SignItem(JSONObject json) {
		recordId = json.optString("RecordId");
		contractId = json.optString("ContractId");
		contractNo = json.optString("ContractNo");
		contractName = json.optString("ContractName");
		senderName = json.optString("SenderName");
		recieverName = json.optString("RecieverName");
		sendTime = json.optString("SendTime");
		contractStateName = json.optString("ContractStateName");
		createTime = json.optString("CreateTime");
		createUserId = json.optString("CreateUserId");
		// The numeric code and contractStateName come from separate keys, and the adapter shows
		// only the name.
		contractState = json.optInt("ContractState");
		lockFlag = json.optString("LockFlag");
		lockUserId = json.optString("LockUserId");
		isOk = json.optString("IsOk");
		isApply = json.optInt("IsApply");
		contractType = json.optString("ContractType");
		signDeadline = json.optInt("SignDeadline");
		expireTime = json.optString("ExpireTime");
		// This is the only key read in lowercase. A key named Deadline would be ignored, since
		// JSON keys are case-sensitive.
		deadline = json.optString("deadline");
		scheduleStatus = json.optInt("ScheduleStatus");
		arbitrationStatus = json.optInt("ArbitrationStatus");
		signType = json.optInt("SignType");
		// An IsProtocol given as the string "true" also reads as true. Any other missing or
		// non-boolean value gives false.
		isProtocol = json.optBoolean("IsProtocol");
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getContractId() {
		return contractId;
	}
	public void setContractId(String contractId) {
		this.contractId = contractId;
	}
	public String getContractNo() {
		return contractNo;
	}
	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}
	public String getContractName() {
		return contractName;
	}
	public void setContractName(String contractName) {
		this.contractName = contractName;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getRecieverName() {
		return recieverName;
	}
	public void setRecieverName(String recieverName) {
		this.recieverName = recieverName;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getContractStateName() {
		return contractStateName;
	}
	public void setContractStateName(String contractStateName) {
		this.contractStateName = contractStateName;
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
	public int getContractState() {
		return contractState;
	}
	public void setContractState(int contractState) {
		this.contractState = contractState;
	}
	public String getLockFlag() {
		return lockFlag;
	}
	public void setLockFlag(String lockFlag) {
		this.lockFlag = lockFlag;
	}
	public String getLockUserId() {
		return lockUserId;
	}
	public void setLockUserId(String lockUserId) {
		this.lockUserId = lockUserId;
	}
	public String getIsOk() {
		return isOk;
	}
	public void setIsOk(String isOk) {
		this.isOk = isOk;
	}
	public int getIsApply() {
		return isApply;
	}
	public void setIsApply(int isApply) {
		this.isApply = isApply;
	}
	public int getSignDeadline() {
		return signDeadline;
	}
	public void setSignDeadline(int signDeadline) {
		this.signDeadline = signDeadline;
	}
	public String getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public int getScheduleStatus() {
		return scheduleStatus;
	}
	public void setScheduleStatus(int scheduleStatus) {
		this.scheduleStatus = scheduleStatus;
	}
	public int getArbitrationStatus() {
		return arbitrationStatus;
	}
	public void setArbitrationStatus(int arbitrationStatus) {
		this.arbitrationStatus = arbitrationStatus;
	}
	public int getSignType() {
		return signType;
	}
	public void setSignType(int signType) {
		this.signType = signType;
	}
	/**
	 * Returns the field that setIsProtocol writes. Unlike SignDetailItem, there is no isProtocol()
	 * alias here.
	 */
	public boolean getIsProtocol() {
		return isProtocol;
	}
	public void setIsProtocol(boolean isProtocol) {
		this.isProtocol = isProtocol;
	}
	public String getContractType() {
		return contractType;
	}
	public void setContractType(String contractType) {
		this.contractType = contractType;
	}

}
