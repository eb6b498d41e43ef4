/*
 * Drives the account screens under Robolectric against the stub backend that AppTest starts: the
 * welcome carousel, registration, email verification, password login, the login "more" menu, and
 * resetting or changing the password. Server replies arrive on another thread, so every helper
 * clicks and then polls the main looper until a new toast, dialog or started activity shows up.
 * SMS codes are read back from the stub's outbox, and activation codes from the Store user, while
 * holding the db monitor. Each test checks both what the screen does and what ends up in Store and
 * UserPrefs.
 */
package com.tortalor.ebssign;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.server.StubServer;
import com.tortalor.ebssign.util.MD5;
import com.tortalor.ebssign.view.authen.AuthenProcessActivity;
import com.tortalor.ebssign.view.login.EmailVerificationActivity;
import com.tortalor.ebssign.view.login.LoginAccountActivity;
import com.tortalor.ebssign.view.login.LoginFingerprintActivity;
import com.tortalor.ebssign.view.login.MyWebViewActivity;
import com.tortalor.ebssign.view.login.RegisterActivity;
import com.tortalor.ebssign.view.login.ResetPasswordActivity;
import com.tortalor.ebssign.view.my.SecurityCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** 账户：欢迎页、注册、邮箱验证、密码登录、找回与修改密码（对着后端替身） */
public class AccountTest extends AppTest {

	/** 点击后等到出现新的 toast，返回其文字 */
	String toastOf(View v) throws Exception {
		// The count is taken before the click, so the wait ends only for a toast raised after it,
		// even if an earlier toast had the same text.
		int n = ShadowToast.shownToastCount();
		v.performClick();
		// waitFor idles the main looper on each pass, which lets the reply callback run once the
		// server thread has posted it.
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 点击后等到出现新的提示框（AlertDialog），返回它 */
	AlertDialog dialogOf(View v) throws Exception {
		// The dialog shown before the click is compared by identity, so an older dialog cannot
		// satisfy the wait; the instanceof check also skips any other Dialog type that becomes
		// latest in the meantime.
		Dialog before = ShadowDialog.getLatestDialog();
		v.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(Dialog d) {
		// AlertDialog puts its body text in the framework's android.R.id.message view.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** 点“获取验证码”，等发送成功，从服务端打印的短信里读出验证码 */
	String sendCode(Activity a, int btn, String phone) throws Exception {
		// The send must first report success; only then is the newest outbox entry the SMS for
		// this request.
		assertEquals(str(R.string.send_verification_code_success), toastOf(a.findViewById(btn)));
		// The stub's server thread appends to outbox, so the list is read under the same monitor.
		synchronized (db) {
			String sms = db.outbox.get(db.outbox.size() - 1);
			// The pattern anchors on the "SMS <phone>: " prefix, skips non-digits, and captures a
			// run of six digits followed by a space; a wrong phone makes find() fail, and the
			// assertion then prints the whole SMS.
			Matcher m = Pattern.compile("^SMS " + phone + ": \\D*(\\d{6}) ").matcher(sms);
			assertTrue(sms, m.find());
			return m.group(1);
		}
	}

	/** 以 isSwitch 打开密码登录，输入账号密码并点登录 */
	LoginAccountActivity loginScreen(String account, String pwd) {
		// The isSwitch extra is the same flag that loginMoreMenu sees the switch-account item
		// send; setup() runs the lifecycle through resume, so the fields exist before anything is
		// typed.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginAccountActivity.class).putExtra("isSwitch", true);
		LoginAccountActivity a = Robolectric.buildActivity(LoginAccountActivity.class, i).setup().get();
		type(a, R.id.phoneEdit, account);
		type(a, R.id.pwdEdit, pwd);
		return a;
	}

	@Test
	public void welcomeCarouselAdvancesAndButtonsLead() throws Exception {
		// The controller is kept so the activity can be paused at the end.
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		WelcomeActivity a = c.get();
		ViewPager pager = a.findViewById(R.id.img_vpager);
		assertEquals(0, pager.getCurrentItem());
		// The pager starts on page 0 and reaches page 1 only through main-looper idles, so the
		// carousel advances by itself; if it doesn't within about 10 s, waitFor fails.
		waitFor(() -> pager.getCurrentItem() == 1);
		a.findViewById(R.id.loginBtn).performClick();
		// started() takes the launch intent off the queue, so the next check sees only the
		// register button's intent.
		started(a, LoginAccountActivity.class);
		a.findViewById(R.id.registerBtn).performClick();
		started(a, RegisterActivity.class);
		c.pause();
	}

	@Test
	public void registerCreatesUserAndGoesToEmailVerification() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.phoneEdit, "13900000002");
		// A code must be requested and received before the form is filled, because the SMS text is
		// the only source of the code.
		String code = sendCode(a, R.id.clickSendBtn, "13900000002");
		type(a, R.id.emailEdit, "new@mail.example");
		type(a, R.id.pwdEdit, "abc123");
		type(a, R.id.verificationCodeEdit, code);
		// The agreement row is tapped once before Next; the refusal test does the same before its
		// validation checks.
		a.findViewById(R.id.protocolRtLayout).performClick();
		a.findViewById(R.id.nextBtn).performClick();
		// getBooleanExtra defaults to false, so a missing isRegister extra fails here.
		assertTrue(started(a, EmailVerificationActivity.class).getBooleanExtra("isRegister", false));
		Store.User u = db.userByMobile("13900000002");
		// The stored value is compared against the same MD5.EbsEncrypt helper, never a literal
		// hash, so the test follows whatever that helper produces.
		assertEquals(MD5.EbsEncrypt("abc123"), u.passwordHash);
		assertEquals("new@mail.example", u.email);
		// Registering also writes the new user's id into UserPrefs.
		assertEquals(u.id, UserPrefs.getUserId());
		// The new account has a pending activation code and an unconfirmed email, which is what
		// the verification screen then works on.
		assertTrue(u.activationCode != null && !u.emailConfirmed);
	}

	@Test
	public void registerRefusesBadInput() throws Exception {
		// This existing user makes both its phone and its email count as taken for the checks
		// below.
		addUser("13800000001", "used@mail.example", "abc123");
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.phoneEdit, "13800000001");
		// A registered phone makes the send button raise an alert dialog instead of a toast.
		AlertDialog d = dialogOf(a.findViewById(R.id.clickSendBtn));
		assertEquals(str(R.string.phone_occupied), message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 重试
		// A bad phone format is answered with a toast, not a dialog.
		type(a, R.id.phoneEdit, "12000000000");
		assertEquals(str(R.string.phone_format_info), toastOf(a.findViewById(R.id.clickSendBtn)));
		type(a, R.id.phoneEdit, "13900000002");
		String code = sendCode(a, R.id.clickSendBtn, "13900000002");
		type(a, R.id.emailEdit, "bad-mail");
		type(a, R.id.pwdEdit, "abc");
		// This picks a six-digit code that always differs from the real one: 222222 if the real
		// code is 111111, otherwise 111111.
		type(a, R.id.verificationCodeEdit, code.equals("111111") ? "222222" : "111111");
		a.findViewById(R.id.protocolRtLayout).performClick();
		View nextBtn = a.findViewById(R.id.nextBtn);
		// Each Next tap reports only the first failing field, in the order email format, password
		// rule, then code; fixing one field exposes the next.
		assertEquals(str(R.string.email_format_info), toastOf(nextBtn));
		type(a, R.id.emailEdit, "new@mail.example");
		assertEquals(str(R.string.pwd_verification_prompt), toastOf(nextBtn));
		type(a, R.id.pwdEdit, "abc123");
		assertEquals(str(R.string.verification_code_empty_info), toastOf(nextBtn));
		// None of the refused attempts created a user on the server.
		assertEquals(null, db.userByMobile("13900000002"));

		a.findViewById(R.id.userAgreementText).performClick();
		// The agreement links open the web view screen; the service link's uri ends with the
		// agreement page, and the confidentiality link passes its title.
		assertTrue(started(a, MyWebViewActivity.class).getStringExtra("uri").endsWith("/ServiceAgreement.html"));
		a.findViewById(R.id.confidentialityAgreementText).performClick();
		Intent web = started(a, MyWebViewActivity.class);
		assertEquals(str(R.string.title_confidentiality_agreement), web.getStringExtra("title"));

		// Now the email is the only field that repeats the existing user, and Next answers with
		// the email_occupied dialog.
		type(a, R.id.emailEdit, "used@mail.example");
		d = dialogOf(nextBtn);
		assertEquals(str(R.string.email_occupied), message(d));
		// The negative button finishes the registration screen; idle() runs the posted work before
		// isFinishing is checked.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 去登录
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void verifyEmailWithServerCode() throws Exception {
		Store.User u = addUser("13800000001", "a@mail.example", "abc123");
		// The email is left unconfirmed, and the id and email are put in UserPrefs as after a
		// login, because the screen reads the email shown at the top from there.
		u.emailConfirmed = false;
		UserPrefs.setUserId(u.id);
		UserPrefs.setEmail(u.email);
		// 从登录页进入：打开即请求服务端发激活码
		EmailVerificationActivity a = Robolectric.buildActivity(EmailVerificationActivity.class).setup().get();
		assertEquals("a@mail.example", text(a, R.id.emailText));
		// This toast means the server's reply to the activation request has been handled, so
		// activationCode is set by the time it is read below.
		waitFor(() -> str(R.string.send_verification_email).equals(ShadowToast.getTextOfLatestToast()));
		String code;
		// The server thread writes activationCode, so it is read under the db monitor.
		synchronized (db) {
			code = u.activationCode;
		}
		type(a, R.id.verificationCodeEdit, code.equals("111111") ? "222222" : "111111");
		// The server's error message for a wrong code is shown as the toast.
		assertEquals("验证码错误", toastOf(a.findViewById(R.id.completeBtn)));
		type(a, R.id.verificationCodeEdit, code);
		a.findViewById(R.id.completeBtn).performClick();
		// The right code confirms the email in Store and opens the authentication process screen
		// with isJump set.
		assertTrue(started(a, AuthenProcessActivity.class).getBooleanExtra("isJump", false));
		assertTrue(u.emailConfirmed);
	}

	@Test
	public void passwordLogin() throws Exception {
		Store.User u = addUser("13800000001", "a@mail.example", "abc123");
		LoginAccountActivity a = loginScreen("13800000001", "");
		// With an empty password the login button starts disabled; typing one enables it, which
		// the clicks below rely on.
		assertFalse(a.findViewById(R.id.loginBtn).isEnabled());
		type(a, R.id.pwdEdit, "wrong123");
		// The server's message for a bad password comes back as the toast.
		assertEquals("用户名或密码错误", toastOf(a.findViewById(R.id.loginBtn)));
		type(a, R.id.pwdEdit, "abc123");
		a.findViewById(R.id.loginBtn).performClick();
		started(a, MainActivity.class);
		// A successful login saves the account, the plain password, the id and the mobile in
		// UserPrefs.
		assertEquals("13800000001", UserPrefs.getUserAccount());
		assertEquals("abc123", UserPrefs.getUserPwd());
		assertEquals(u.id, UserPrefs.getUserId());
		assertEquals("13800000001", UserPrefs.getMobile());

		// An unconfirmed user logging in by email gets the email_not_verify_prompt dialog, whose
		// negative button opens verification.
		addUser("13800000002", "b@mail.example", "abc123").emailConfirmed = false;
		a = loginScreen("b@mail.example", "abc123");
		AlertDialog d = dialogOf(a.findViewById(R.id.loginBtn));
		assertEquals(str(R.string.email_not_verify_prompt), message(d));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 去验证
		started(a, EmailVerificationActivity.class);

		// 登录后查询用户失败且没有 Data：提示服务端的消息
		server.route("/AppApi/UserInfo/GetUsers", r -> new JSONObject().put("Code", 0).put("Message", "查询失败"));
		// The route override replies to GetUsers with Code 0 and no Data for the rest of the test,
		// so a correct password ends in a toast of the server's Message instead of the main
		// screen.
		a = loginScreen("13800000001", "abc123");
		assertEquals("查询失败", toastOf(a.findViewById(R.id.loginBtn)));
	}

	/** 点“获取验证码”，倒计时走了一秒后短信发送失败才到；再改 field 时仍可获取验证码 */
	void lateSmsFailure(Activity a, int field) throws Exception {
		View send = a.findViewById(R.id.clickSendBtn);
		// The send button turns disabled when the countdown starts, well before the delayed
		// failure arrives.
		send.performClick();
		waitFor(() -> !send.isEnabled());
		// Advancing the main looper clock by one second lets the countdown tick once, so the
		// failure lands mid-countdown.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitForToast("短信发送失败");
		// Clearing the toast record makes the next call's waitForToast wait for a new toast
		// instead of matching this one.
		ShadowToast.reset();
		type(a, field, "abc123");
		// The button must be enabled again even though the countdown had already started.
		assertTrue(send.isEnabled());
	}

	@Test
	public void codeCanBeSentAgainAfterALateSmsFailure() throws Exception {
		addUser("13800000001", "a@mail.example", "abc123");
		// Every SMS send now sleeps 300 ms of real time on the server thread and then fails.
		server.route("/AppApi/Service/SendSms", r -> {
			Thread.sleep(300);
			return StubServer.fail("短信发送失败");
		});
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.phoneEdit, "13900000002");
		lateSmsFailure(a, R.id.pwdEdit);
		// The reset screen is checked the same way, with a registered phone because that screen
		// refuses unknown numbers.
		ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(r, R.id.phoneEdText, "13800000001");
		lateSmsFailure(r, R.id.pwdEtText);
	}

	/** 点“更多”，选第 which 项 */
	LoginAccountActivity more(int which) {
		// Each call builds a fresh login screen without extras, where the forget-password text
		// opens a menu dialog; the item is clicked by position, and its id is passed equal to the
		// position.
		LoginAccountActivity a = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
		a.findViewById(R.id.forgetPwdText).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		list.performItemClick(null, which, which);
		return a;
	}

	@Test
	public void loginMoreMenu() throws Exception {
		UserPrefs.setUserAccount("13800000001");
		LoginAccountActivity a = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
		// The saved account is shown after the have_account prefix, and the forget-password text
		// is labelled as "more".
		assertEquals(str(R.string.have_account) + "13800000001",
				text(a, R.id.haveAccountText));
		assertEquals(str(R.string.more), text(a, R.id.forgetPwdText));
		started(more(0), ResetPasswordActivity.class);
		// Item 1 only shows a dialog while fingerprint login is off; once it is on, the same item
		// opens the fingerprint screen.
		more(1);
		assertEquals(str(R.string.no_open_fingerprint_login), message(ShadowDialog.getLatestDialog()));
		UserPrefs.setFingerprintLogin(true);
		started(more(1), LoginFingerprintActivity.class);
		a = more(2);
		// Item 2 switches account: it clears the saved account to an empty string, relaunches
		// login with isSwitch set, and finishes the current screen.
		assertTrue(started(a, LoginAccountActivity.class).getBooleanExtra("isSwitch", false));
		assertEquals("", UserPrefs.getUserAccount());
		assertTrue(a.isFinishing());
	}

	/** 在找回密码页收短信验证码并设新密码，返回完成后打开的登录页 Intent */
	Intent resetTo(ResetPasswordActivity r, String phone, String pwd) throws Exception {
		// sendCode asserts the success toast, so a refused phone fails here before the form is
		// submitted.
		String code = sendCode(r, R.id.clickSendBtn, phone);
		type(r, R.id.verificationCodeEdText, code);
		type(r, R.id.pwdEtText, pwd);
		r.findViewById(R.id.nextBtn).performClick();
		return started(r, LoginAccountActivity.class);
	}

	@Test
	public void resetAndChangePassword() throws Exception {
		Store.User u = addUser("13800000001", "a@mail.example", "abc123");
		LoginAccountActivity a = loginScreen("", "");
		// On a screen opened with isSwitch, the forget-password text starts the reset screen
		// directly instead of the menu used in more().
		a.findViewById(R.id.forgetPwdText).performClick();
		Intent i = started(a, ResetPasswordActivity.class);
		// The reset screen is built from the captured intent so that any extras the login screen
		// passed carry over.
		ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, i).setup().get();
		type(r, R.id.phoneEdText, "13900000009");
		// An unregistered phone gets an alert dialog on the send button.
		assertEquals(str(R.string.phone_not_register_input_correct_phone), message(dialogOf(r.findViewById(R.id.clickSendBtn))));
		type(r, R.id.phoneEdText, "13800000001");
		resetTo(r, "13800000001", "new456");
		// A reset clears the locally saved password to an empty string.
		assertEquals("", UserPrefs.getUserPwd());
		a = loginScreen("13800000001", "abc123");
		// The old password is now refused and the new one accepted.
		assertEquals("用户名或密码错误", toastOf(a.findViewById(R.id.loginBtn)));
		a = loginScreen("13800000001", "new456");
		a.findViewById(R.id.loginBtn).performClick();
		started(a, MainActivity.class);

		// 安全中心修改密码：手机号固定为当前用户
		SecurityCenterActivity s = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
		s.findViewById(R.id.modifyPwdRtLayout).performClick();
		// The screen is built from the security centre's own intent; in this path the phone comes
		// filled with the logged-in mobile and cannot be edited.
		r = Robolectric.buildActivity(ResetPasswordActivity.class, started(s, ResetPasswordActivity.class)).setup().get();
		EditText phone = r.findViewById(R.id.phoneEdText);
		assertEquals("13800000001", phone.getText().toString());
		assertFalse(phone.isEnabled());
		// Finishing this path sends from=resetPwd to the login screen.
		assertEquals("resetPwd", resetTo(r, "13800000001", "abc789").getStringExtra("from"));
		// The stored hash follows only the latest password.
		assertEquals(MD5.EbsEncrypt("abc789"), u.passwordHash);
		assertNotEquals(MD5.EbsEncrypt("new456"), u.passwordHash);
	}
}
