// Part of the backend stand-in (stands in for the app's *.example servers): contract calls (upload the PDF, save,
// send to confirm, delete, the lists by state and one contract's details). The data is Store.Contract.
package com.tortalor.ebssign.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.tortalor.ebssign.server.StubServer.fail;
import static com.tortalor.ebssign.server.StubServer.ok;

public class ContractApi {

	static void register(final StubServer s, final Store db) {
		s.route("/AppApi/Contract/UploadContractFile", r -> {
			Req.Upload f = r.file("file");
			if (db.user(r.param("UserId")) == null || f == null) {
				return fail("上传失败");
			}
			String id = r.param("ContractId");
			return ok("上传成功", new JSONObject().put("FileUrl", s.saveFile(f.fileName, f.bytes))
					.put("ContractId", id == null || id.isEmpty() ? db.newId() : id));
		});
		s.route("/AppApi/Contract/SaveContract", r -> save(db, r, true));
		// 发起确认：先保存，再由 SaveEmailInfo 发出
		s.route("/AppApi/Contract/SaveContract2", r -> save(db, r, false));
		s.route("/AppApi/Contract/SaveEmailInfo", r -> {
			Store.Contract c = db.contract(r.param("ContractId"));
			if (c == null || c.asked != 0 || !c.creatorId.equals(r.param("OperUserId"))) {
				return fail("合同不存在或已发出");
			}
			setRecipients(db, c, r.param("EmailInfos"));
			if ("1".equals(r.param("OperCode"))) {
				if (c.parties.size() < 2) {
					return fail("请选择收件人");
				}
				c.signType = 0;
				send(db, c, 1);
			}
			return ok("发起确认成功", null);
		});
		s.route("/AppApi/Contract/DeleteContractById", r -> {
			Store.Contract c = db.contract(r.param("ContractId"));
			String userId = r.param("UserId");
			if (c == null || c.stateFor(userId) == 0) {
				return fail("合同不存在");
			}
			if (c.creatorId.equals(userId)) {
				c.deleted = true;
			} else {
				c.party(userId).deleted = true;
			}
			return ok("删除成功", null);
		});
		s.route("/AppApi/MyContract/GetContract", r -> {
			String userId = r.param("UserId");
			int state = r.intParam("State", 0);
			String name = r.param("ContractName");
			int size = r.intParam("PageSize", 10);
			int skip = (r.intParam("PageIndex", 1) - 1) * size;
			JSONArray list = new JSONArray();
			// 新建的在前
			for (int i = db.contracts.size() - 1; i >= 0 && list.length() < size; i--) {
				Store.Contract c = db.contracts.get(i);
				int st = c.stateFor(userId);
				if (st != 0 && (state == 0 || st == state) && (name == null || c.name.contains(name.trim())) && skip-- <= 0) {
					list.put(listItem(db, c, st));
				}
			}
			return ok(list);
		});
		s.route("/AppApi/Contract/GetContractInfo", r -> {
			Store.Contract c = db.contract(r.param("ContractId"));
			return c == null || c.deleted ? fail("合同不存在") : ok(info(db, c));
		});
	}

	/** SaveContract（OperCode 1 时发起签署）与 SaveContract2（只保存） */
	private static Object save(Store db, Req r, boolean sendOnOper) throws JSONException {
		String userId = r.param("CreateUserId");
		Store.User u = db.user(userId);
		String id = r.param("ContractId");
		Store.Contract c = db.contract(id);
		if (u == null || id == null || id.isEmpty() || (c != null && (c.asked != 0 || !c.creatorId.equals(userId)))) {
			return fail("合同不能保存");
		}
		if (c == null) {
			c = new Store.Contract();
			c.id = id;
			c.creatorId = userId;
			Store.Party me = new Store.Party();
			me.userId = userId;
			me.name = u.userName;
			me.mobile = u.mobile;
			me.email = u.email;
			c.parties.add(me);
			db.contracts.add(c);
		}
		c.name = r.param("ContractName");
		c.number = r.param("ContractNo");
		c.protocol = Boolean.parseBoolean(r.param("IsProtocol"));
		c.signDeadline = r.intParam("SignDeadline", 0);
		c.expireTime = r.param("ExpireTime");
		c.signType = r.intParam("SignType", 0);
		if (r.param("FileUrl") != null && !r.param("FileUrl").isEmpty()) {
			c.fileUrl = r.param("FileUrl");
		}
		setRecipients(db, c, r.param("EmailInfos"));
		if (sendOnOper && "1".equals(r.param("OperCode"))) {
			if (c.parties.size() < 2) {
				return fail("请选择收件人");
			}
			send(db, c, 2);
		}
		return ok("保存成功", null);
	}

	/** 收件人换为 EmailInfos 中的（创建人自己除外），已有的一方保留其 EmailID */
	private static void setRecipients(Store db, Store.Contract c, String emailInfos) throws JSONException {
		if (emailInfos == null) {
			return;
		}
		JSONArray a = new JSONArray(emailInfos);
		Store.Party creator = c.parties.get(0);
		java.util.List<Store.Party> old = new java.util.ArrayList<>(c.parties);
		c.parties.clear();
		c.parties.add(creator);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Store.User u = db.user(o.optString("ReceiveUserID"));
			if (u == null) {
				u = db.userByAccount(o.optString("ReceiveMobile"));
			}
			if (u == null || u.id.equals(c.creatorId) || c.party(u.id) != null) {
				continue;
			}
			Store.Party p = new Store.Party();
			p.userId = u.id;
			p.name = o.optString("ReceiveName", u.userName);
			p.mobile = o.optString("ReceiveMobile");
			p.email = o.optString("ReceiveEmail");
			p.emailId = o.optString("EmailID", db.newId());
			for (Store.Party q : old) {
				if (q != creator && q.userId.equals(p.userId)) {
					p.emailId = q.emailId;
				}
			}
			c.parties.add(p);
		}
	}

	/** 发出：asked 1 确认，2 签署；通知各收件人 */
	private static void send(Store db, Store.Contract c, int asked) {
		c.asked = asked;
		c.sendTime = System.currentTimeMillis();
		for (Store.Party p : c.parties.subList(1, c.parties.size())) {
			db.send("MAIL", p.email, "合同《" + c.name + "》待您" + (asked == 1 ? "确认" : "签署"));
		}
	}

	private static JSONObject listItem(Store db, Store.Contract c, int state) throws JSONException {
		StringBuilder names = new StringBuilder();
		for (Store.Party p : c.parties.subList(1, c.parties.size())) {
			names.append(names.length() > 0 ? "," : "").append(p.name);
		}
		return new JSONObject().put("ContractId", c.id).put("ContractNo", c.number).put("ContractName", c.name)
				.put("ContractState", state).put("ContractStateName", stateName(state))
				.put("CreateTime", time(c.createTime, "yyyy-MM-dd'T'HH:mm:ss"))
				.put("SendTime", c.sendTime == 0 ? "" : time(c.sendTime, "yyyy-MM-dd'T'HH:mm:ss"))
				.put("CreateUserId", c.creatorId).put("SenderName", c.parties.get(0).name)
				.put("RecieverName", names.toString()).put("SignType", c.signType)
				.put("SignDeadline", c.signDeadline).put("ExpireTime", c.expireTime).put("IsProtocol", c.protocol);
	}

	/** GetContractInfo 的 Data：详情页与编辑页所读的键 */
	private static JSONObject info(Store db, Store.Contract c) throws JSONException {
		JSONArray emails = new JSONArray();
		JSONArray states = new JSONArray();
		for (Store.Party p : c.parties) {
			if (p != c.parties.get(0)) {
				Store.User u = db.user(p.userId);
				emails.put(new JSONObject().put("ReceiveUserID", p.userId).put("ReceiveName", p.name)
						.put("ReceiveEmail", p.email).put("ReceiveMobile", p.mobile)
						.put("IsIdentify", u != null && u.identified).put("EmailID", p.emailId)
						.put("LastModiUserId", c.creatorId).put("CreateUserId", c.creatorId));
			}
			// 确认记录只有收件人的；签署记录各方都有
			if (c.asked == 2 || (c.asked == 1 && p != c.parties.get(0))) {
				boolean done = c.asked == 1 ? p.confirmed : p.signed;
				long t = c.asked == 1 ? p.confirmTime : p.signTime;
				states.put(new JSONObject().put("StateType", c.asked - 1).put("IsOk", done).put("UserName", p.name)
						.put("CreateTime", done ? time(t, "yyyy-MM-dd HH:mm:ss") : ""));
			}
		}
		return new JSONObject().put("ContractID", c.id).put("ContractNO", c.number).put("ContractName", c.name)
				.put("SignDeadline", c.signDeadline).put("ExpireTime", c.expireTime).put("IsProtocol", c.protocol)
				.put("SignType", c.signType).put("FileSourceName", c.fileUrl).put("CreateUserId", c.creatorId)
				.put("CreateTime", time(c.createTime, "yyyy-MM-dd'T'HH:mm:ss"))
				.put("EmailInfos", emails).put("ContractStateInfos", states);
	}

	static String stateName(int state) {
		switch (state) {
			case 1:
				return "草稿";
			case 21:
				return "待他人确认";
			case 20:
				return "待我确认";
			case 4:
				return "待他人签署";
			case 3:
				return "待我签署";
			case 5:
				return "已完成";
			default:
				return "其他";
		}
	}

	private static String time(long t, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
	}
}
