// Part of the backend stand-in (stands in for the app's *.example servers): contacts and contact groups
// (UserInfo/GetContactList, GetGroupList, AddGroupName, AddContact, UpdateContact). Each user's own.
package com.tortalor.ebssign.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.tortalor.ebssign.server.StubServer.fail;
import static com.tortalor.ebssign.server.StubServer.ok;

public class ContactApi {

	/** 一个分组，属于 belongUserId */
	static class Group {
		String id, belongUserId, name;
	}

	/** 一条联系人记录：belongUserId 的联系人 userId */
	static class Contact {
		String recordId, belongUserId, userId, userName, email, groupId;
	}

	static void register(StubServer s, final Store db) {
		final List<Group> groups = new ArrayList<>();
		final List<Contact> contacts = new ArrayList<>();

		s.route("/AppApi/UserInfo/GetGroupList", r -> {
			JSONArray a = new JSONArray();
			for (Group g : groups) {
				if (g.belongUserId.equals(r.param("BelongUserId"))) {
					a.put(new JSONObject().put("GroupId", g.id).put("GroupName", g.name));
				}
			}
			return ok(a);
		});
		s.route("/AppApi/UserInfo/AddGroupName", r -> {
			String owner = r.param("BelongUserId");
			String name = r.param("GroupName") == null ? "" : r.param("GroupName").trim();
			if (db.user(owner) == null || name.isEmpty()) {
				return fail("分组名称不能为空");
			}
			for (Group g : groups) {
				if (g.belongUserId.equals(owner) && g.name.equals(name)) {
					return fail("该分组已存在");
				}
			}
			Group g = new Group();
			g.id = db.newId();
			g.belongUserId = owner;
			g.name = name;
			groups.add(g);
			return ok("添加分组成功", g.id);
		});
		s.route("/AppApi/UserInfo/AddContact", r -> {
			String owner = r.param("BelongUserId");
			Store.User u = db.userByMobile(r.param("UserMobile"));
			Group g = group(groups, owner, r.param("groupId"));
			if (u == null) {
				return fail("该手机号未注册");
			}
			if (u.id.equals(owner)) {
				return fail("不能添加自己为联系人");
			}
			if (g == null) {
				return fail("请选择分组");
			}
			for (Contact c : contacts) {
				if (c.belongUserId.equals(owner) && c.userId.equals(u.id)) {
					return fail("该联系人已存在");
				}
			}
			Contact c = new Contact();
			c.recordId = db.newId();
			c.belongUserId = owner;
			c.userId = u.id;
			c.userName = r.param("UserName");
			c.email = r.param("UserEmail");
			c.groupId = g.id;
			contacts.add(c);
			return ok("添加成功", c.recordId);
		});
		s.route("/AppApi/UserInfo/UpdateContact", r -> {
			String owner = r.param("BelongUserId");
			Contact c = null;
			for (Contact x : contacts) {
				if (x.belongUserId.equals(owner) && x.recordId.equals(r.param("RecordId"))) {
					c = x;
				}
			}
			if (c == null) {
				return fail("联系人不存在");
			}
			if ("true".equalsIgnoreCase(r.param("IsDel"))) {
				contacts.remove(c);
				return ok("删除成功", null);
			}
			Group g = group(groups, owner, r.param("GroupId"));
			if (g == null) {
				return fail("请选择分组");
			}
			c.userName = r.param("UserName");
			c.email = r.param("UserEmail");
			c.groupId = g.id;
			return ok("修改成功", null);
		});
		s.route("/AppApi/UserInfo/GetContactList", r -> {
			String owner = r.param("BelongUserId");
			int size = Math.max(1, r.intParam("PageSize", 10));
			int skip = (Math.max(1, r.intParam("PageIndex", 1)) - 1) * size;
			JSONArray a = new JSONArray();
			for (Iterator<Contact> it = contacts.iterator(); it.hasNext() && a.length() < size; ) {
				Contact c = it.next();
				Store.User u = db.user(c.userId);
				if (!c.belongUserId.equals(owner) || u == null || skip-- > 0) {
					continue;
				}
				Group g = group(groups, owner, c.groupId);
				String name = c.userName == null || c.userName.trim().isEmpty() ? u.userName : c.userName.trim();
				a.put(new JSONObject().put("RecordId", c.recordId).put("UserId", u.id).put("UserName", name)
						.put("UserMobile", u.mobile).put("UserEmail", c.email == null || c.email.isEmpty() ? u.email : c.email)
						.put("GroupId", c.groupId).put("GroupName", g == null ? "" : g.name)
						.put("IsIdentify", u.identified).put("FirstC", firstC(name)));
			}
			return ok(a);
		});
	}

	private static Group group(List<Group> groups, String owner, String id) {
		for (Group g : groups) {
			if (g.belongUserId.equals(owner) && g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** 姓名首字母（大写）；非拉丁字母开头（含中文，无拼音库）为 "#" */
	static String firstC(String name) {
		char c = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
