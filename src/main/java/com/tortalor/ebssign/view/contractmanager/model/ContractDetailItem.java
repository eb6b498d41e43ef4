/*
 * One history entry of a contract parsed from JSON: state type, outcome flag, user name and time
 * text, read only through getters because no setters exist.
 */
package com.tortalor.ebssign.view.contractmanager.model;

import com.tortalor.ebssign.model.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 合同详情的一条历史记录（ContractStateInfos 的一个元素）。
 */
public class ContractDetailItem implements BaseItem, Serializable {

	// 0 确认，1 签署
	private int stateType;
	private boolean isOk;
	private String userName;
	// 原样显示
	private String createTime;

	public ContractDetailItem(JSONObject json) {
		// A missing key gives 0, the same value as a confirm entry.
		stateType = json.optInt("StateType");
		isOk = json.optBoolean("IsOk");
		userName = json.optString("UserName");
		createTime = json.optString("CreateTime");
	}

	public int getStateType() {
		return stateType;
	}

	public boolean isOk() {
		return isOk;
	}

	public String getUserName() {
		return userName;
	}

	public String getCreateTime() {
		return createTime;
	}
}
