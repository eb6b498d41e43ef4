// Part of the backend stand-in (stands in for the app's *.example servers): the shared in-memory data.
// Each area adds its own data here.
package com.tortalor.ebssign.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	public static class User {
		public String id;
		public String userName;
		public String mobile;
		public String email;
		public String passwordHash; // MD5.EbsEncrypt 的结果，原样保存
		public int userType; // 0 个人 1 企业
		public boolean emailConfirmed;
		public boolean identified;
		public String activationCode;

		/** 与 data.User 及 GetUsers 的读取一致 */
		public JSONObject toJson() throws JSONException {
			return new JSONObject().put("UserId", id).put("UserName", userName).put("Mobile", mobile)
					.put("Email", email).put("UserType", userType).put("IsEmailConfirm", emailConfirmed)
					.put("IsIdentify", identified);
		}
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	/** 存储的文件：名称 -> 内容，由 GET /files/<名称> 取回 */
	public final Map<String, byte[]> files = new HashMap<>();
	/** 发出的短信与邮件，每条 "SMS 13800000000: 正文" */
	public final List<String> outbox = new ArrayList<>();

	public String newId() {
		return UUID.randomUUID().toString();
	}

	public User addUser(String mobile, String email, String passwordHash, int userType) {
		User u = new User();
		u.id = newId();
		u.userName = mobile;
		u.mobile = mobile;
		u.email = email;
		u.passwordHash = passwordHash;
		u.userType = userType;
		users.put(u.id, u);
		return u;
	}

	public User user(String id) {
		return id == null ? null : users.get(id);
	}

	public User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile != null && u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	public User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	/** 按手机号或邮箱查找 */
	public User userByAccount(String account) {
		if (account == null) {
			return null;
		}
		account = account.trim();
		User u = userByMobile(account);
		return u != null ? u : userByEmail(account);
	}

	/** 打印本应发出的短信或邮件，并记入 outbox */
	public void send(String channel, String to, String text) {
		String line = channel + " " + to + ": " + text;
		outbox.add(line);
		System.out.println("[StubServer] " + line);
	}
}
