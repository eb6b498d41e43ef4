// Part of the backend stand-in (stands in for the app's *.example servers): real-name authentication of a person or
// an enterprise (details, qualification files, review, transfer amount check), the certificate, feedback; and the
// reviewer's approval, which the real backend gives from its own back office.
package com.tortalor.ebssign.server;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Random;

import static com.tortalor.ebssign.server.StubServer.fail;
import static com.tortalor.ebssign.server.StubServer.ok;

public class AuthenApi {

	static void register(final StubServer s, final Store db) {
		s.route("/AppApi/UserInfo/UploadQualifications", r -> {
			Store.User u = db.user(r.param("UserId"));
			String type = r.param("FileType");
			Req.Upload f = r.file("File");
			if (u == null) {
				return fail("用户不存在");
			}
			if (f == null || f.bytes.length == 0) {
				return fail("请选择图片");
			}
			String url = s.saveFile(f.fileName, f.bytes);
			db.application(u.id).files.put(type, url);
			return ok("上传成功", new JSONObject().put("FileName", f.fileName).put("FileUrl", url));
		});
		s.route("/AppApi/UserInfo/PersonIdentify", r -> identify(db, r, false));
		s.route("/AppApi/UserInfo/EntIdentify", r -> identify(db, r, true));
		s.route("/AppApi/UserInfo/IdentifySecondStep", r -> {
			Store.Application a = db.applications.get(r.param("UserId"));
			if (a == null || a.name == null) {
				return fail("请先填写认证信息");
			}
			if (a.checkState != 0 && a.checkState != 6) {
				return fail("认证申请已提交");
			}
			if (!a.files.containsKey("3") || !a.files.containsKey("4") || (a.enterprise && !a.files.containsKey("6"))) {
				return fail("请先上传资质照片");
			}
			a.checkState = 1;
			return ok("提交成功，请等待审核", null);
		});
		// 审核人员通过申请（替身没有后台）：个人即通过并发证；企业则向对公账户打一笔随机小额，待企业确认金额
		s.route("/Review/Approve", r -> {
			Store.User u = r.param("UserId") != null ? db.user(r.param("UserId")) : db.userByMobile(r.param("Mobile"));
			Store.Application a = u == null ? null : db.applications.get(u.id);
			if (a == null || a.checkState != 1) {
				return fail("没有待审核的申请");
			}
			if (!a.enterprise) {
				db.approve(a);
				return ok("审核通过，已发证书", a.checkState);
			}
			a.transferAmount = new BigDecimal(1 + new Random().nextInt(99)).movePointLeft(2).toPlainString();
			a.checkState = 3;
			db.send("BANK", a.bankAccount, "向 " + a.entName + " 打款 " + a.transferAmount + " 元");
			return ok("资料审核通过，已打款，待企业确认金额", a.checkState);
		});
		s.route("/AppApi/UserInfo/TransferAmount", r -> {
			Store.Application a = db.applications.get(r.param("UserId"));
			if (a == null || a.checkState != 3 || (r.param("ApplyFormId") != null && !r.param("ApplyFormId").equals(a.applyFormId))) {
				return fail("没有待确认打款金额的申请");
			}
			try {
				if (new BigDecimal(r.param("TransferAmount")).compareTo(new BigDecimal(a.transferAmount)) != 0) {
					return fail("打款金额不正确");
				}
			} catch (Exception e) {
				return fail("打款金额不正确");
			}
			db.approve(a);
			return ok("金额确认成功，认证已通过", null);
		});
		s.route("/AppApi/UserInfo/GetIdentifyState", r -> state(db, r));
		s.route("/AppApi/UserInfo/CreateUserCert", r -> {
			Store.Application a = db.applications.get(r.param("UserId"));
			if (a != null && a.checkState == 4) {
				db.approve(a);
			}
			return state(db, r);
		});
		s.route("/AppApi/UserInfo/GetUserIdentify", r -> {
			Store.User u = db.user(r.param("UserId"));
			return u == null ? fail("用户不存在") : ok(u.identified);
		});
		s.route("/AppApi/UserInfo/GetMyCertificate", r -> {
			Store.Application a = db.applications.get(r.param("UserId"));
			if (a == null || a.cert == null) {
				return fail("暂无证书");
			}
			Store.Certificate c = a.cert;
			JSONObject d = new JSONObject().put("CertName", c.holder).put("IdentificationNum", c.number)
					.put("SerialNo", c.serialNo).put("ValidityStart", c.validFrom).put("ValidityEnd", c.validTo)
					.put("DN", c.dn).put("CertStatus", "1");
			// 续费用的套餐：目录里第一个付费套餐
			for (Store.Product p : db.products) {
				if (p.price > 0) {
					d.put("ProductId", p.id).put("ProductName", p.name).put("BillPrice", new BigDecimal(p.price).toPlainString());
					break;
				}
			}
			return ok(d);
		});
		s.route("/AppApi/UserInfo/AddUserFeedBack", r -> {
			String content = r.param("FeedbackContent");
			if (db.user(r.param("UserId")) == null) {
				return fail("用户不存在");
			}
			if (content == null || content.trim().isEmpty()) {
				return fail("请输入反馈内容");
			}
			Store.Feedback f = new Store.Feedback();
			f.userId = r.param("UserId");
			f.content = content.trim();
			f.contact = r.param("Contact");
			db.feedbacks.add(f);
			return ok("感谢您的反馈", null);
		});
	}

	/** 个人或企业的认证信息；再次提交时覆盖 */
	private static Object identify(Store db, Req r, boolean enterprise) {
		Store.User u = db.user(r.param("UserId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String[] need = enterprise ? new String[]{"Name", "IdCardNo", "UserBankMobile", "BankAccount", "BankName", "EntName", "EntRegNo"}
				: new String[]{"Name", "IdCardNo", "UserBankMobile", "BankAccount"};
		for (String k : need) {
			if (r.param(k) == null || r.param(k).trim().isEmpty()) {
				return fail("请填写完整的认证信息");
			}
		}
		Store.Application a = db.application(u.id);
		if (a.checkState != 0 && a.checkState != 6) {
			return fail(u.identified ? "您已通过认证" : "认证申请已提交，请等待审核");
		}
		a.enterprise = enterprise;
		a.name = r.param("Name");
		a.idCardNo = r.param("IdCardNo");
		a.bankAccount = r.param("BankAccount");
		a.entName = r.param("EntName");
		a.entRegNo = r.param("EntRegNo");
		return ok("提交成功", null);
	}

	/** CheckState 与 ApplyFormId，如个人中心所读 */
	private static Object state(Store db, Req r) throws Exception {
		Store.User u = db.user(r.param("UserId"));
		if (u == null) {
			return fail("用户不存在");
		}
		Store.Application a = db.applications.get(u.id);
		return ok(new JSONObject().put("CheckState", a == null ? 0 : a.checkState)
				.put("ApplyFormId", a == null ? "" : a.applyFormId));
	}
}
