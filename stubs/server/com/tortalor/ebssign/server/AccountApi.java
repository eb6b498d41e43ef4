// Part of the backend stand-in (stands in for the app's *.example servers): account calls (register, login,
// user lookup, e-mail activation, password reset, SMS relay).
package com.tortalor.ebssign.server;

import java.util.Random;

import static com.tortalor.ebssign.server.StubServer.fail;
import static com.tortalor.ebssign.server.StubServer.ok;

public class AccountApi {

	static void register(StubServer s, final Store db) {
		s.route("/AppApi/User/Register", r -> {
			String mobile = r.param("telephone");
			String email = r.param("email");
			if (db.userByMobile(mobile) != null) {
				return fail("该手机号已注册");
			}
			if (db.userByEmail(email) != null) {
				return fail("该邮箱已注册");
			}
			Store.User u = db.addUser(mobile, email, r.param("password"), r.intParam("userType", 0));
			sendActivation(db, u);
			return ok("注册成功", u.id);
		});
		s.route("/AppApi/UserInfo/GetUsers", r -> {
			Store.User u = db.userByAccount(r.param("UserName"));
			return u == null ? fail("用户不存在") : ok(u.toJson());
		});
		s.route("/AppApi/User/Login", r -> {
			Store.User u = db.userByAccount(r.param("userName"));
			if (u == null || u.passwordHash == null || !u.passwordHash.equals(r.param("password"))) {
				return fail("用户名或密码错误");
			}
			return ok("登录成功", u.toJson());
		});
		s.route("/AppApi/User/SendActivationCode", r -> {
			Store.User u = db.user(r.param("UserId"));
			if (u == null) {
				return fail("用户不存在");
			}
			sendActivation(db, u);
			return ok("验证邮件已发送", null);
		});
		s.route("/AppApi/User/UserEmailAtivation", r -> {
			Store.User u = db.user(r.param("UserId"));
			String code = r.param("ActiveCode");
			if (u == null || u.activationCode == null || !u.activationCode.equals(code == null ? null : code.trim())) {
				return fail("验证码错误");
			}
			u.emailConfirmed = true;
			u.activationCode = null;
			return ok("邮箱验证成功", null);
		});
		s.route("/AppApi/User/ForgetPassword", r -> {
			Store.User u = db.userByMobile(r.param("Mobile"));
			if (u == null) {
				return fail("该手机号未注册");
			}
			u.passwordHash = r.param("Password");
			return ok("密码已重置", null);
		});
		s.route("/AppApi/Service/SendSms", r -> {
			db.send("SMS", r.param("To"), r.param("Body"));
			return ok("发送成功", null);
		});
	}

	/** 生成 6 位邮箱激活码并“发送”（打印） */
	private static void sendActivation(Store db, Store.User u) {
		u.activationCode = String.valueOf(100000 + new Random().nextInt(900000));
		db.send("MAIL", u.email, "邮箱激活码 " + u.activationCode);
	}
}
