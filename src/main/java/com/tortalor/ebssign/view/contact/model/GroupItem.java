/*
 * One contact group parsed from a JSON object: the GroupId and GroupName keys feed groupID and
 * groupName, and GroupAdapter shows the name.
 */
package com.tortalor.ebssign.view.contact.model;

import org.json.JSONObject;

/**
 * 联系人分组 item，GetGroupList 的一个元素。
 */
public class GroupItem {

	private String groupID;
	private String groupName;

	public GroupItem() {

	}

	public GroupItem(JSONObject json) {
		// Key is GroupId while the field is groupID.
		groupID = json.optString("GroupId");
		groupName = json.optString("GroupName");
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
