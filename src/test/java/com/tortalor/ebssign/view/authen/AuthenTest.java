/*
 * Walks the personal and enterprise certification flows and several mine pages against StubServer
 * and the shared db. Helpers log a user in, make small solid-colour PNGs, answer the photo chooser
 * as camera or album, and read SMS codes from db.outbox. Each test types and clicks, then checks
 * toasts and what the server stored. Flow tests feed each started intent into the next page, while
 * others use server.route to make a call fail or arrive late.
 */
package com.tortalor.ebssign.view.authen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tortalor.ebssign.AppTest;
import com.tortalor.ebssign.MainActivity;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.User;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.server.StubServer;
import com.tortalor.ebssign.util.ImageUtil;
import com.tortalor.ebssign.view.authen.company.EnterpriseAuthenActivity;
import com.tortalor.ebssign.view.authen.company.EnterpriseLegalPersonInfoActivity;
import com.tortalor.ebssign.view.authen.company.EnterpriseTransferActivity;
import com.tortalor.ebssign.view.authen.company.EnterpriseWaitCensorActivity;
import com.tortalor.ebssign.view.authen.personal.PersonalAuthenActivity;
import com.tortalor.ebssign.view.authen.personal.PersonalInfoActivity;
import com.tortalor.ebssign.view.authen.personal.WaitCensorActivity;
import com.tortalor.ebssign.view.contact.CreateContactActivity;
import com.tortalor.ebssign.view.my.FeedbackActivity;
import com.tortalor.ebssign.view.my.MyQRCodeActivity;
import com.tortalor.ebssign.view.my.PayPackageActivity;
import com.tortalor.ebssign.view.scan.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 认证（个人、企业）、我的证书、意见反馈、我的二维码（指南 10–15） */
public class AuthenTest extends AppTest {

	private static final String ID = "11010519491231002X"; // 校验位正确
	private static final String BANK = "6222021234567890123";

	/** 已登录的用户，0 个人 1 企业 */
	private Store.User login(String mobile, int type) throws Exception {
		// Adds the user to the store and saves the same record, as JSON, in UserPrefs; userType is
		// set before toJson so the saved copy carries it.
		Store.User u = addUser(mobile, mobile + "@mail.example", "abc123");
		u.userType = type;
		UserPrefs.setUser(new User(u.toJson()));
		return u;
	}

	private static byte[] png(int color) {
		// A solid 40×30 PNG; different colours give different bytes, so a stored upload can be
		// matched byte for byte.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** 点图片，在选择框里选 拍照(0) 或 相册(1)；相机把照片写入 EXTRA_OUTPUT，相册交回图片 Uri */
	private void pickPhoto(Activity a, int imgId, int which, byte[] photo) throws Exception {
		click(a, imgId);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.menuListView);
		// Position and id are both which.
		list.performItemClick(null, which, which);
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		Intent data = null;
		if (which == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
			// Camera path: the result has no data, and the photo is only the file the app named in
			// EXTRA_OUTPUT.
			Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// 相机写入 EXTRA_OUTPUT 所指的文件：ImageUtil.DIR_PATH 下的该名称
			File f = new File(ImageUtil.DIR_PATH, out.getLastPathSegment());
			f.getParentFile().mkdirs();
			try (OutputStream os = new FileOutputStream(f)) {
				os.write(photo);
			}
		} else {
			assertEquals(Intent.ACTION_PICK, req.intent.getAction());
			// Album path: the photo is written to the cache dir and returned as a file Uri in the
			// result data.
			File f = File.createTempFile("album", ".png", a.getCacheDir());
			try (OutputStream os = new FileOutputStream(f)) {
				os.write(photo);
			}
			data = new Intent().setData(Uri.fromFile(f));
		}
		// Delivers RESULT_OK for the request the app actually made.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
	}

	/** 服务端发给该手机的最后一条短信中的 6 位验证码，等应用提示发送成功 */
	private String smsCode(String mobile) throws Exception {
		// A one-element array so the lambda can store the match.
		String[] code = new String[1];
		waitFor(() -> {
			for (String line : db.outbox) {
				// Each poll scans the whole outbox and keeps the last match, so the latest SMS to
				// that number wins; the code is the first six-digit run after "SMS <mobile>: ".
				Matcher m = Pattern.compile("^SMS " + mobile + ": .*?(\\d{6})").matcher(line);
				if (m.find()) {
					code[0] = m.group(1);
				}
			}
			return code[0] != null;
		});
		// 应用收到发送成功的回复后才算发完，免得它的 toast 晚于下一步的 toast
		waitForToast(str(R.string.send_verification_code_success));
		return code[0];
	}

	private void grantCameraStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@Test
	public void processGoesByUserTypeAndSkipLogsIn() throws Exception {
		login("13800000001", 1);
		grantCameraStorage();
		AuthenProcessActivity ent = start(AuthenProcessActivity.class, null);
		// A type-1 user sees only the enterprise steps and no skip button.
		assertEquals(View.VISIBLE, ent.findViewById(R.id.enterpriseLayout).getVisibility());
		assertEquals(View.GONE, ent.findViewById(R.id.personLayout).getVisibility());
		assertEquals(View.GONE, ent.findViewById(R.id.titleRightText).getVisibility());
		click(ent, R.id.nextBtn);
		started(ent, EnterpriseAuthenActivity.class);
		// Next opens the enterprise form and closes the process page.
		assertTrue(ent.isFinishing());

		// 刚注册：只存了手机号和密码，跳过时先登录
		Store.User u = addUser("13800000002", "p@mail.example", "abc123");
		// Clearing user id and type leaves only mobile and password, as right after registering.
		UserPrefs.setUserId(null);
		UserPrefs.setUserType(0);
		UserPrefs.setMobile(u.mobile);
		UserPrefs.setUserPwd("abc123");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AuthenProcessActivity.class)
				.putExtra("isRegister", true).putExtra("isJump", true);
		AuthenProcessActivity p = start(AuthenProcessActivity.class, i);
		assertEquals(View.VISIBLE, p.findViewById(R.id.personLayout).getVisibility());
		click(p, R.id.titleRightText);
		started(p, MainActivity.class);
		// Skipping logged in with the stored mobile and password, so prefs now hold this user's
		// id.
		assertEquals(u.id, UserPrefs.getUserId());
		assertTrue(p.isFinishing());
	}

	@Test
	public void personalDetailsPhotosThenWait() throws Exception {
		Store.User u = login("13800000001", 0);
		PersonalInfoActivity pi = start(PersonalInfoActivity.class, null);
		type(pi, R.id.actualNameEtText, "张三");
		type(pi, R.id.documentNumberEtText, "110105194912310021"); // 校验位错
		type(pi, R.id.bankNumberEtText, "6222");
		type(pi, R.id.phoneEtText, u.mobile);
		// A code typed before any was sent is rejected first.
		type(pi, R.id.verificationCodeEtText, "000000");
		click(pi, R.id.nextBtn);
		waitForToast(pi.getString(R.string.please_re_get_verification_code));
		click(pi, R.id.clickSendBtn);
		String code = smsCode(u.mobile);
		// Sending a code leaves the code field empty, so the next refusal is the empty-code one.
		click(pi, R.id.nextBtn);
		waitForToast(pi.getString(R.string.verification_code_empty_info));
		type(pi, R.id.verificationCodeEtText, code);
		click(pi, R.id.nextBtn);
		// Checks run in order: code, then ID format, then bank number, so each correction reveals
		// the next error.
		waitForToast(pi.getString(R.string.iccard_format_info));
		type(pi, R.id.documentNumberEtText, ID);
		click(pi, R.id.nextBtn);
		waitForToast(pi.getString(R.string.bank_format_info));
		type(pi, R.id.bankNumberEtText, BANK);
		click(pi, R.id.nextBtn);
		Intent next = started(pi, PersonalAuthenActivity.class);
		// The application is stored once the details pass, before the photo page.
		Store.Application app = db.applications.get(u.id);
		assertEquals("张三", app.name);
		assertEquals(ID, app.idCardNo);
		assertEquals(BANK, app.bankAccount);

		PersonalAuthenActivity pa = start(PersonalAuthenActivity.class, next);
		byte[] front = png(Color.RED), back = png(Color.BLUE);
		// Front by camera and back by album, so both paths feed one submission.
		pickPhoto(pa, R.id.idcardPositiveImg, 0, front);
		click(pa, R.id.nextBtn);
		// One photo alone is refused.
		waitForToast(pa.getString(R.string.please_upload_idcard_positive_negative));
		pickPhoto(pa, R.id.idcardInsteadImg, 1, back);
		click(pa, R.id.nextBtn);
		started(pa, WaitCensorActivity.class);
		assertEquals(1, app.checkState);
		// The stored front file equals the camera bytes exactly, while the back only has to be
		// non-empty.
		assertArrayEquals(front, server.fileAt(app.files.get("3")));
		assertTrue(server.fileAt(app.files.get("4")).length > 0);
	}

	@Test
	public void enterpriseLicenceLegalPersonThenWait() throws Exception {
		Store.User u = login("13800000001", 1);
		EnterpriseAuthenActivity ea = start(EnterpriseAuthenActivity.class, null);
		type(ea, R.id.institutionEdit, "示例科技有限公司");
		type(ea, R.id.accountEdit, "6222000011112222");
		type(ea, R.id.bankEdit, "示例银行");
		type(ea, R.id.creditCodeEdit, "91110000123456789X");
		click(ea, R.id.nextBtn);
		// The licence photo is required before moving on.
		waitForToast(ea.getString(R.string.please_upload_business_license_prompt));
		byte[] licence = png(Color.GREEN);
		pickPhoto(ea, R.id.idcardPositiveImg, 0, licence);
		click(ea, R.id.nextBtn);
		Intent next = started(ea, EnterpriseLegalPersonInfoActivity.class);
		// The enterprise name is passed on to the legal-person page.
		assertEquals("示例科技有限公司", next.getStringExtra("institutionName"));
		Store.Application app = db.applications.get(u.id);
		assertArrayEquals(licence, server.fileAt(app.files.get("6")));

		EnterpriseLegalPersonInfoActivity el = start(EnterpriseLegalPersonInfoActivity.class, next);
		type(el, R.id.actualNameEtText, "李四");
		type(el, R.id.documentNumberEtText, ID);
		type(el, R.id.phoneEtText, "13900000009");
		click(el, R.id.clickSendBtn);
		// smsCode also waits until the app reports the send succeeded.
		type(el, R.id.verificationCodeEtText, smsCode("13900000009"));
		click(el, R.id.nextBtn);
		waitForToast(el.getString(R.string.please_upload_idcard_positive_negative));
		// Here the front comes from the album and the back from the camera, the reverse of the
		// personal test.
		pickPhoto(el, R.id.idcardPositiveImg, 1, png(Color.RED));
		pickPhoto(el, R.id.idcardInsteadImg, 0, png(Color.BLUE));
		click(el, R.id.nextBtn);
		started(el, EnterpriseWaitCensorActivity.class);
		assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.checkState);
		assertTrue(app.enterprise);
		assertEquals("示例科技有限公司", app.entName);
		assertEquals("91110000123456789X", app.entRegNo);
		assertEquals("李四", app.name);
		assertEquals("6222000011112222", app.bankAccount);
	}

	@Test
	public void enterpriseTransferAmountIsChecked() throws Exception {
		Store.User u = login("13800000001", 1);
		Store.Application app;
		// Puts the application in state 3 with the amount the user must confirm.
		synchronized (db) {
			app = db.application(u.id);
			app.enterprise = true;
			app.name = "李四";
			app.entName = "示例科技有限公司";
			app.entRegNo = "91110000123456789X";
			app.bankAccount = "6222000011112222";
			app.transferAmount = "0.37"; // 审核通过后打入对公账户的金额
			app.checkState = 3;
		}

		Intent i = new Intent(RuntimeEnvironment.getApplication(), EnterpriseTransferActivity.class)
				.putExtra("requestId", app.applyFormId);
		EnterpriseTransferActivity et = start(EnterpriseTransferActivity.class, i);
		click(et, R.id.completeBtn);
		// An empty amount is refused first.
		waitForToast(et.getString(R.string.inputconfirmation_amount_prompt));
		type(et, R.id.amountEdit, "1.00");
		click(et, R.id.completeBtn);
		waitForToast("打款金额不正确");
		// A wrong amount leaves the state at 3.
		assertEquals(3, app.checkState);
		type(et, R.id.amountEdit, app.transferAmount);
		click(et, R.id.completeBtn);
		waitFor(et::isFinishing);
		assertEquals("金额确认成功，认证已通过", ShadowToast.getTextOfLatestToast());
		// The right amount marks the user identified and issues the certificate to the enterprise
		// name.
		assertTrue(u.identified);
		assertEquals("示例科技有限公司", app.cert.holder);
	}

	@Test
	public void certificateAfterApprovalAndRenew() throws Exception {
		Store.User u = login("13800000001", 0);
		Store.Application app;
		synchronized (db) {
			app = db.application(u.id);
			app.name = "张三";
			app.idCardNo = ID;
			// db.approve issues the certificate shown below.
			db.approve(app);
		}

		MyCertificateActivity mc = start(MyCertificateActivity.class, null);
		// The page fills after its reply, so the test waits on the serial number.
		waitFor(() -> app.cert.serialNo.equals(text(mc, R.id.serialNumValueText)));
		assertEquals("张三", text(mc, R.id.ssuedToValueText));
		assertEquals(ID, text(mc, R.id.licenseNumValueText));
		assertEquals(app.cert.validFrom + "-" + app.cert.validTo, text(mc, R.id.validValueText));
		assertEquals(View.VISIBLE, mc.findViewById(R.id.titleRightText).getVisibility());
		click(mc, R.id.titleRightText);
		// Renewal opens the pay page with the second catalog product and the certificate holder's
		// name.
		Intent pay = started(mc, PayPackageActivity.class);
		Store.Product p = db.products.get(1);
		assertEquals(p.id, pay.getStringExtra("orderNum"));
		assertEquals(p.name, pay.getStringExtra("productName"));
		assertEquals("张三", pay.getStringExtra("certName"));
		assertEquals(Double.parseDouble(pay.getStringExtra("money")), p.price, 0.001);
		assertTrue(pay.getBooleanExtra("isRenewalFee", false));
		PayPackageActivity pp = start(PayPackageActivity.class, pay);
		assertEquals("基础套餐", text(pp, R.id.productNameText));
		assertEquals("张三", text(pp, R.id.productDescText));
		assertEquals("\uffe510", text(pp, R.id.amountText));
		click(pp, R.id.payBtn);
		// With the default BillingClient.payment the payment is not completed and no order is
		// made.
		assertEquals("支付未完成，未生成订单", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.orders.size());
	}

	@Test
	public void feedbackIsStored() throws Exception {
		Store.User u = login("13800000001", 0);
		FeedbackActivity fb = start(FeedbackActivity.class, null);
		// Whitespace-only feedback counts as empty.
		type(fb, R.id.feedbackEtText, "   ");
		click(fb, R.id.submitBtn);
		waitForToast(fb.getString(R.string.feedback_verify_info));
		type(fb, R.id.feedbackEtText, "签署很方便");
		// The counter shows the 5 characters typed, followed by the limit suffix.
		assertEquals("5" + fb.getString(R.string.five_hundred_word_count), text(fb, R.id.wordCountText));
		type(fb, R.id.contactEtText, "qq 12345");
		click(fb, R.id.submitBtn);
		// Submitting closes the page once the feedback is stored.
		waitFor(fb::isFinishing);
		Store.Feedback f = db.feedbacks.get(0);
		assertEquals(Arrays.asList(u.id, "签署很方便", "qq 12345"), Arrays.asList(f.userId, f.content, f.contact));
	}

	@Test
	public void myQrCodeReadsBackAsMobile() throws Exception {
		Store.User u = login("13800000001", 0);
		MyQRCodeActivity qr = start(MyQRCodeActivity.class, null);
		ImageView img = (ImageView) qr.findViewById(R.id.qrCodeImg);
		// The QR image is set after a reply, so the test waits for a bitmap.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// ZXing decodes the ARGB pixels of the shown bitmap, and the content must be the mobile.
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals(u.mobile, text);

		// 另一台手机扫这张码：CaptureActivity 读出手机号，打开添加联系人
		CaptureActivity cap = start(CaptureActivity.class, null);
		// CaptureActivity asks for a picture at start; the test answers with the QR bitmap under
		// the "data" extra.
		ShadowActivity.IntentForResult shot = shadowOf(cap).getNextStartedActivityForResult();
		shadowOf(cap).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", b));
		// The decoded mobile becomes the phone extra of the new-contact page.
		assertEquals(u.mobile, started(cap, CreateContactActivity.class).getStringExtra("phone"));
	}

	@Test
	public void applicationCannotBeSentTwiceWhileWaiting() throws Exception {
		Store.User u = login("13800000001", 0);
		synchronized (db) {
			// State 1 is the state a submitted application has, as personalDetailsPhotosThenWait
			// shows.
			db.application(u.id).checkState = 1;
		}
		PersonalInfoActivity pi = start(PersonalInfoActivity.class, null);
		type(pi, R.id.actualNameEtText, "张三");
		type(pi, R.id.documentNumberEtText, ID);
		type(pi, R.id.bankNumberEtText, BANK);
		type(pi, R.id.phoneEtText, u.mobile);
		click(pi, R.id.clickSendBtn);
		type(pi, R.id.verificationCodeEtText, smsCode(u.mobile));
		click(pi, R.id.nextBtn);
		waitForToast("认证申请已提交，请等待审核");
		assertFalse(pi.isFinishing());
		// The refused submission keeps the page open and leaves the stored name untouched.
		assertEquals(null, db.applications.get(u.id).name);
	}

	/** 短信发送失败在倒计时开始后才到：个人与企业法人页都仍可再次获取验证码 */
	@Test
	public void codeCanBeSentAgainAfterALateSmsFailure() throws Exception {
		Store.User u = login("13800000001", 0);
		// Each send waits 300 ms and then fails, so the failure arrives after the app has started
		// its countdown.
		server.route("/AppApi/Service/SendSms", r -> {
			Thread.sleep(300);
			return StubServer.fail("短信发送失败");
		});
		for (Class<? extends Activity> c : Arrays.asList(PersonalInfoActivity.class, EnterpriseLegalPersonInfoActivity.class)) {
			Activity pi = start(c, null);
			type(pi, R.id.phoneEtText, u.mobile);
			click(pi, R.id.clickSendBtn);
			// Advancing one second starts the countdown before the failure is seen.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			waitForToast("短信发送失败");
			// Reset so the second page's waitForToast cannot match this page's toast.
			ShadowToast.reset();
			type(pi, R.id.actualNameEtText, "张三");
			// Even after more input, the send button must be enabled again once the failure has
			// arrived.
			assertTrue(pi.findViewById(R.id.clickSendBtn).isEnabled());
		}
	}

	/** 身份证照片上传被拒：提示服务端的消息，加载框关闭 */
	@Test
	public void idPhotoUploadRefusedClosesDialog() throws Exception {
		login("13800000001", 0);
		// Every qualification upload is refused with this message.
		server.route("/AppApi/UserInfo/UploadQualifications", r -> StubServer.fail("上传失败"));
		PersonalAuthenActivity pa = start(PersonalAuthenActivity.class, null);
		pickPhoto(pa, R.id.idcardPositiveImg, 1, png(Color.RED));
		pickPhoto(pa, R.id.idcardInsteadImg, 1, png(Color.BLUE));
		click(pa, R.id.nextBtn);
		waitForToast("上传失败");
		// The loading dialog must close as well as the toast appearing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
