/*
 * Holds one contact, either parsed from a JSON object or built empty and filled through setters.
 * Nine fields come from JSON keys in the constructor; emailID, lastModiUserId and createUserId are
 * set only through setters, and isSelected holds list selection state. Implements Serializable so
 * instances can be written with Java serialization.
 */
package com.tortalor.ebssign.view.contact.model;

import com.tortalor.ebssign.model.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 联系人 item，GetContactList 的一个元素。也用作合同的接收人（SignDetailItem 的 EmailInfos）。
 */
public class ContactItem implements BaseItem, Serializable {

	private String recordId;
	private String userId;
	private String userName;
	private String userMobile;
	private String userEmail;
	private String groupId;
	private String groupName;
	private boolean isIdentify;
	// 姓名拼音首字母，由服务端给出
	private String firstC;
	/**
	 * Not read from JSON; stays null until setEmailID is called.
	 */
	private String emailID;
	private String lastModiUserId;
	private String createUserId;
	// 选择联系人时的勾选状态，不来自服务端
	private boolean isSelected;

	/**
	 * Leaves every field null or false; callers fill it through the setters.
	 */
	public ContactItem() {

	}

	/**
	 * opt* 不会抛异常，缺少的字符串为 ""，布尔为 false。
	 */
	public ContactItem(JSONObject json) {
		// Keys are case-sensitive; getters on a parsed item never return null for these string
		// fields, unlike the three setter-only ids.
		recordId = json.optString("RecordId");
		userId = json.optString("UserId");
		userName = json.optString("UserName");
		userMobile = json.optString("UserMobile");
		userEmail = json.optString("UserEmail");
		groupId = json.optString("GroupId");
		groupName = json.optString("GroupName");
		isIdentify = json.optBoolean("IsIdentify");
		firstC = json.optString("FirstC");
	}

	public String getRecordId() {
		return recordId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public boolean isIdentify() {
		return isIdentify;
	}

	public void setIdentify(boolean isIdentify) {
		this.isIdentify = isIdentify;
	}

	public String getFirstC() {
		return firstC;
	}

	public String getEmailID() {
		return emailID;
	}

	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}

	public String getLastModiUserId() {
		return lastModiUserId;
	}

	public void setLastModiUserId(String lastModiUserId) {
		this.lastModiUserId = lastModiUserId;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
