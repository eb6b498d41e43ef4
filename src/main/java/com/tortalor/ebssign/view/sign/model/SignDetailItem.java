/*
 * Holds one contract's detail record, filled either through setters or from a JSON object whose
 * keys the constructor maps field by field. Alongside the summary fields it carries a source file
 * name and a list of ContactItem entries built from the EmailInfos array. The getters and setters
 * only read and write fields; nothing is checked or derived.
 */
package com.tortalor.ebssign.view.sign.model;

import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.view.contact.model.ContactItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignDetailItem implements BaseItem, Serializable {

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
	/**
	 * This numeric state code is stored apart from contractStateName. The constructor fills the
	 * two from different keys, and nothing keeps them in step.
	 */
	private int contractState;
	private String lockFlag;
	private String lockUserId;
	/**
	 * Kept as the raw string from the IsOk key rather than parsed to a boolean.
	 */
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
	 * This is null after the no-argument constructor. It is never null after the JSON one, which
	 * starts an empty ArrayList even when EmailInfos is absent. Serializing this object also
	 * writes this list, so its elements must be serializable for that to work.
	 */
	private List<ContactItem> contactList;
	
	private String fileSourceName;
	
	public SignDetailItem() {
		
	}
	/**
	 * Missing keys do not throw: optString yields an empty string, optInt gives 0 and optBoolean
	 * gives false. JSON keys are case-sensitive, and some differ from the ones SignItem reads:
	 * ContractID and ContractNO here, against ContractId and ContractNo there.
	 */
	public SignDetailItem(JSONObject json) {
		recordId = json.optString("RecordId");
		contractId = json.optString("ContractID");
		contractNo = json.optString("ContractNO");
		contractName = json.optString("ContractName");
		senderName = json.optString("SenderName");
		recieverName = json.optString("RecieverName");
		sendTime = json.optString("SendTime");
		contractStateName = json.optString("ContractStateName");
		createTime = json.optString("CreateTime");
		createUserId = json.optString("CreateUserId");
		contractState = json.optInt("ContractState");
		lockFlag = json.optString("LockFlag");
		lockUserId = json.optString("LockUserId");
		isOk = json.optString("IsOk");
		isApply = json.optInt("IsApply");
		contractType = json.optString("ContractType");
		// This is an int from SignDeadline, while deadline and expireTime are kept as strings. All
		// three are set from separate keys.
		signDeadline = json.optInt("SignDeadline");
		expireTime = json.optString("ExpireTime");
		deadline = json.optString("deadline");
		scheduleStatus = json.optInt("ScheduleStatus");
		arbitrationStatus = json.optInt("ArbitrationStatus");
		signType = json.optInt("SignType");
		isProtocol = json.optBoolean("IsProtocol");
		fileSourceName = json.optString("FileSourceName");
		contactList = new ArrayList<ContactItem>();
		
		// Each element of EmailInfos becomes one ContactItem, in array order. An absent or empty
		// array leaves contactList empty.
		JSONArray list = json.optJSONArray("EmailInfos");
		if (list != null && list.length() > 0) {
			for (int i = 0; i < list.length(); i++) {
				// Each element is expected to be a JSON object. optJSONObject returns null for
				// anything else, and the optString calls below would then throw
				// NullPointerException.
				JSONObject listJson = list.optJSONObject(i);
				ContactItem item = new ContactItem();
				item.setUserId(listJson.optString("ReceiveUserID"));
				item.setUserName(listJson.optString("ReceiveName"));
				item.setUserEmail(listJson.optString("ReceiveEmail"));
				item.setUserMobile(listJson.optString("ReceiveMobile"));
				// A missing or non-boolean IsIdentify gives false.
				item.setIdentify(listJson.optBoolean("IsIdentify"));
				item.setEmailID(listJson.optString("EmailID"));
				item.setLastModiUserId(listJson.optString("LastModiUserId"));
				item.setCreateUserId(listJson.optString("CreateUserId"));
				contactList.add(item);
			}
		}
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
	public List<ContactItem> getContactList() {
		return contactList;
	}
	public void setContactList(List<ContactItem> contactList) {
		this.contactList = contactList;
	}
	/**
	 * Reads the same isProtocol field as getIsProtocol, and setProtocol writes the field that
	 * setIsProtocol writes, so either pair sees the other's changes.
	 */
	public boolean isProtocol() {
		return isProtocol;
	}
	public void setProtocol(boolean isProtocol) {
		this.isProtocol = isProtocol;
	}
	public String getFileSourceName() {
		return fileSourceName;
	}
	public void setFileSourceName(String fileSourceName) {
		this.fileSourceName = fileSourceName;
	}
}
