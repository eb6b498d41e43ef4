/*
 * Copies the login response's user fields out of a JSON object into read-only values.
 */
package com.tortalor.ebssign.data;

import org.json.JSONObject;

/**
 * 登录返回的用户信息（Login 的 Data）
 */
public class User {
	private String userId = "";
	private String mobile = "";
	private String email = "";
	private int userType; // 0 个人 1 企业

	/**
	 * A null object or a missing key leaves the strings as "" and userType as 0, which are the
	 * fallbacks of optString and optInt.
	 */
	public User(JSONObject data) {
		if (data != null) {
			userId = data.optString("UserId");
			mobile = data.optString("Mobile");
			email = data.optString("Email");
			userType = data.optInt("UserType");
		}
	}

	public String getUserId() {
		return userId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public int getUserType() {
		return userType;
	}
}
