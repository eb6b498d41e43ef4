/*
 * Robolectric tests that drive LookContractActivity against the in-memory server store `db`
 * inherited from AppTest, covering page turning, the detail link, the sign checks, SMS and
 * fingerprint signing, and the confirm, reject, withdraw and delete actions. Each test first
 * assigns `a` and `b` with `user`, then builds a contract with `contract`, which reads both
 * fields, and opens it as one party with `open` and extras that choose the list context. `sign`
 * and `drag` place the seal. The tests then check toasts, dialogs, party states in `db`, and the
 * image positions that `imagesY` reads from the signed PDF.
 */
package com.tortalor.ebssign.view.custom.contract;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.lorvatix.mobile.pdfreader.CFCAPDFViewWithSign;
import com.tortalor.ebssign.AppTest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.util.FileUtil;
import com.tortalor.ebssign.view.contractmanager.ContractDetailActivity;
import com.tortalor.ebssign.view.pdf.sealviews.SealView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 查看、签署合同（LookContractActivity）：翻页、签章（指纹或短信验证）、确认、拒绝、撤销、删除、详情 */
public class LookContractTest extends AppTest {

	/**
	 * `a` is always the contract creator and first party, and `b` the second party; both must be
	 * assigned before `contract` is called, since it reads their ids and mobiles.
	 */
	private Store.User a, b;

	/**
	 * Adds a user whose password is fixed. The user gets a blank 120x50 PNG, uploaded to the
	 * server, as its default signature picture, and one package holding `signsLeft` signatures.
	 * `identified` and `signsLeft` feed the refusals checked in
	 * signNeedsAuthenticationAndSignaturesLeft.
	 */
	private Store.User user(String mobile, boolean identified, int signsLeft) throws Exception {
		Store.User u = addUser(mobile, mobile + "@example.com", "abc123");
		BufferedImage img = new BufferedImage(120, 50, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		String url = server.saveFile("sign.png", png.toByteArray());
		// Changes to `db` are made while holding its monitor, like the other synchronized blocks
		// on `db` in this test.
		synchronized (db) {
			u.identified = identified;
			Store.SignPic pic = new Store.SignPic();
			pic.fileId = db.newId();
			pic.fileUrl = url;
			pic.isDefault = true;
			db.signPics(u.id).add(pic);
			Store.Package p = new Store.Package();
			p.signCountLeft = signsLeft;
			db.packages(u.id).add(p);
		}
		return u;
	}

	/** a 发给 b 的合同，asked 1 待确认、2 待签署；pages 页 A4 */
	private Store.Contract contract(int asked, int pages) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document(PageSize.A4);
		PdfWriter.getInstance(doc, out);
		doc.open();
		// iText ignores `newPage` while the current page is still empty, so the first call adds no
		// blank page and `pages` = 3 yields exactly three pages, which opensAndTurnsPages sees as
		// "1/3".
		for (int i = 1; i <= pages; i++) {
			doc.newPage();
			doc.add(new Paragraph("Page " + i));
		}
		doc.close();
		// The parties are added as `a` and then `b`, so `parties.get(0)` is the creator; the
		// withdraw case in confirmRejectWithdrawDelete relies on that order.
		Store.Contract c = new Store.Contract();
		c.id = db.newId();
		c.name = "租赁合同";
		c.creatorId = a.id;
		c.asked = asked;
		// The PDF bytes are stored on the server, and the contract keeps only the returned URL.
		c.fileUrl = server.saveFile("c.pdf", out.toByteArray());
		for (Store.User u : new Store.User[]{a, b}) {
			Store.Party p = new Store.Party();
			p.userId = u.id;
			p.mobile = u.mobile;
			c.parties.add(p);
		}
		synchronized (db) {
			db.contracts.add(c);
		}
		return c;
	}

	/** 以 u 登录，按调用方所传的参数打开合同，等 PDF 下载显示 */
	private LookContractActivity open(Store.User u, Store.Contract c, Intent extras) throws Exception {
		// Login is simulated by writing the user id and mobile into UserPrefs before the activity
		// is built.
		UserPrefs.setUserId(u.id);
		UserPrefs.setMobile(u.mobile);
		// The storage permission is granted before setup; signWithFingerprint later reads the
		// downloaded PDF from the path given by `FileUtil.getPDFFile`.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LookContractActivity.class).putExtras(extras);
		// `contractId` is put after the caller's extras, so it wins over any `contractId` that
		// `extras` might carry.
		final LookContractActivity la = Robolectric.buildActivity(LookContractActivity.class, i.putExtra("contractId", c.id)).setup().get();
		// The tests treat a page label starting with "1/" as the sign that the PDF was downloaded
		// and shown, so every test starts from page 1 with a known page count.
		waitFor(() -> text(la, R.id.pageText).startsWith("1/"));
		return la;
	}

	/**
	 * Builds extras that hold only `operateType`, the list context the activity opens in; callers
	 * chain further extras such as `signType` or `otherSignType` onto it.
	 */
	private Intent tab(int operateType) {
		return new Intent().putExtra("operateType", operateType);
	}

	/**
	 * Advances the main looper by 50 ms of fake time so that posted layout and drawing work runs;
	 * `sign` calls it so that `getSealRect` reports the laid-out seal.
	 */
	private void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** 按“签署”直到不再提示（认证与次数的查询已返回），等印章出现 */
	private SealView sign(final LookContractActivity la, final int button) throws Exception {
		// A toast after the click means the press was refused, for example while the
		// authentication or count query is still pending. So the toast is cleared and the button
		// pressed again until a press raises none.
		waitFor(() -> {
			ShadowToast.reset();
			la.findViewById(button).performClick();
			return ShadowToast.getTextOfLatestToast() == null;
		});
		final SealView seal = (SealView) la.findViewById(R.id.pdfsealview);
		waitFor(() -> seal.getVisibility() == View.VISIBLE);
		frame();
		return seal;
	}

	/**
	 * Reads the seal's current bounds, in view pixels, through `getSealRect`.
	 */
	private static Rect rect(SealView seal) {
		Rect r = new Rect();
		seal.getSealRect(r);
		return r;
	}

	/**
	 * Sends a down event at the seal's centre, a single move by (dx, dy) and an up event at the
	 * end point, 20 ms apart under one down time. For example, (-30, 40) shifts the rect 30 px
	 * left and 40 px down, as signWithFingerprint asserts.
	 */
	private static void drag(SealView seal, int dx, int dy) {
		Rect r = rect(seal);
		long t = SystemClock.uptimeMillis();
		seal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		seal.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, r.centerX() + dx, r.centerY() + dy, 0));
		seal.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, r.centerX() + dx, r.centerY() + dy, 0));
	}

	/** 存储的 PDF 第 page 页上各图片左下角的 y（PDF 点） */
	private List<Float> imagesY(byte[] pdf, int page) throws Exception {
		final List<Float> ys = new ArrayList<>();
		PdfReader reader = new PdfReader(pdf);
		new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
			public void renderImage(ImageRenderInfo info) {
				ys.add(info.getImageCTM().get(Matrix.I32));
			}

			public void beginTextBlock() {
			}

			public void renderText(TextRenderInfo info) {
			}

			public void endTextBlock() {
			}
		});
		reader.close();
		return ys;
	}

	private void finished(LookContractActivity la) throws Exception {
		waitFor(la::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());
	}

	@Test
	public void opensAndTurnsPages() throws Exception {
		// `tab(5)`, opened as the creator: the previous button clamps on the first page and the
		// next button clamps on the last.
		a = user("13800000001", true, 5);
		b = user("13800000002", true, 5);
		LookContractActivity la = open(a, contract(2, 3), tab(5));
		assertEquals("1/3", text(la, R.id.pageText));
		la.findViewById(R.id.lastPageText).performClick();
		assertEquals("1/3", text(la, R.id.pageText));
		// The third press of next stays on "3/3". The label is 1-based while `getCurrentPage` is
		// 0-based, so `page.charAt(0) - '1'` turns "2/3" into 1.
		for (String page : new String[]{"2/3", "3/3", "3/3"}) {
			la.findViewById(R.id.nextPageText).performClick();
			assertEquals(page, text(la, R.id.pageText));
			assertEquals(page.charAt(0) - '1', ((CFCAPDFViewWithSign) la.findViewById(R.id.pdfView)).getCurrentPage());
		}
		// After three presses of next, previous goes back one page from the last.
		la.findViewById(R.id.lastPageText).performClick();
		assertEquals("2/3", text(la, R.id.pageText));
	}

	@Test
	public void detailOpensContractDetail() throws Exception {
		a = user("13800000001", true, 5);
		b = user("13800000002", true, 5);
		Store.Contract c = contract(2, 1);
		LookContractActivity la = open(b, c, tab(4));
		// The title's right text starts ContractDetailActivity and passes along the same
		// `contractId`.
		la.findViewById(R.id.titleRightText).performClick();
		Intent next = shadowOf(la).getNextStartedActivity();
		assertEquals(ContractDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(c.id, next.getStringExtra("contractId"));
	}

	@Test
	public void signNeedsAuthenticationAndSignaturesLeft() throws Exception {
		// `a` is not identified and `b` is identified but has 0 signatures left, so each is
		// refused for a different reason.
		a = user("13800000001", false, 5);
		b = user("13800000002", true, 0);
		Store.Contract c = contract(2, 1);
		for (Store.User u : new Store.User[]{a, b}) {
			LookContractActivity la = open(u, c, new Intent().putExtra("operateType", 0).putExtra("signType", 1));
			if (u == b) {
				// For `b` the test waits until UserPrefs records authentication, so that the toast
				// it then checks comes from the count check rather than the identity check.
				waitFor(UserPrefs::isAuthenticate);
			}
			la.findViewById(R.id.leftText).performClick();
			assertEquals(la.getString(u == a ? R.string.no_auth_not_sign_prompt : R.string.no_signcount_not_sign_prompt),
					ShadowToast.getTextOfLatestToast());
			// A refused sign never shows the seal view.
			assertEquals(View.GONE, la.findViewById(R.id.pdfsealview).getVisibility());
		}
	}

	/** 收件人从“待我签署”签署，短信验证；印章先拖出页面，再拖到页面底部（800 点以下） */
	@Test
	@Config(qualifiers = "w320dp-h800dp")
	public void signWithSmsCode() throws Exception {
		a = user("13800000001", true, 5);
		b = user("13800000002", true, 2);
		Store.Contract c = contract(2, 2);
		// `tab(4)` with `otherSignType` 1 opens `b`'s to-sign case with SMS verification, as the
		// method comment states; `b` starts with 2 signatures left.
		final LookContractActivity la = open(b, c, tab(4).putExtra("otherSignType", 1));
		SealView seal = sign(la, R.id.rightText);
		Rect r = rect(seal);
		// Moving left by `r.left` + 10 puts the seal's left edge at -10, 10 px past the view's
		// left side, so confirming it gives `err_seal_position_invalid`.
		drag(seal, -r.left - 10, 0);
		assertEquals(-10, rect(seal).left);
		seal.findViewById(R.id.seal_confirm).performClick();
		assertEquals(la.getString(R.string.err_seal_position_invalid), ShadowToast.getTextOfLatestToast());
		// 第 1 页上 825 点处
		CFCAPDFViewWithSign pdf = (CFCAPDFViewWithSign) la.findViewById(R.id.pdfView);
		// A page fills the view width, so pixels per point = view width / 595 (the A4 width).
		// `bottom` is therefore the pixel y of 825 pt down page 1, 17 pt above its 842 pt bottom
		// edge, with page 1 still at the top of the view.
		int bottom = (int) (825 * pdf.getWidth() / PageSize.A4.getWidth());
		// Moves back right by the same `r.left` + 10 and down until the seal's bottom lands on
		// `bottom`; the next line checks that this point is still on page index 0.
		drag(seal, r.left + 10, bottom - rect(seal).bottom);
		assertEquals(0, pdf.toRealDocumentPoint(rect(seal).right, rect(seal).bottom).page);
		seal.findViewById(R.id.seal_confirm).performClick();
		// Once the seal is accepted, the seal view hides and the SMS dialog is expected.
		assertEquals(View.GONE, seal.getVisibility());

		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.sendBtn).performClick();
		waitFor(() -> db.outbox.size() > 0);
		// The code is taken as the first six-digit run after ": " in the first outbox message, and
		// that message must begin with "SMS " and `b`'s mobile.
		Matcher m = Pattern.compile(": .*?(\\d{6})").matcher(db.outbox.get(0));
		assertTrue(db.outbox.get(0), m.find() && db.outbox.get(0).startsWith("SMS " + b.mobile));
		EditText code = (EditText) d.findViewById(R.id.verifyCodeEdit);
		View confirm = d.findViewById(R.id.confirmBtn);
		code.setText("123456");
		// Deleting the last digit leaves five digits. The confirm button stays enabled, but
		// pressing it shows `verification_code_empty_info` instead of sending the request.
		code.getText().delete(5, 6);
		assertTrue(confirm.isEnabled());
		confirm.performClick();
		assertEquals(la.getString(R.string.verification_code_empty_info), ShadowToast.getTextOfLatestToast());
		code.setText(m.group(1));
		confirm.performClick();
		finished(la);
		assertEquals("签署成功", ShadowToast.getTextOfLatestToast());

		// After signing, `b`'s count reads 1, down from the 2 it started with. The signer's state
		// becomes 4 and the other party's 3; signWithFingerprint checks the same pair with the
		// roles swapped.
		assertEquals(1, db.signCount(b.id));
		assertEquals(4, c.stateFor(b.id));
		assertEquals(3, c.stateFor(a.id));
		List<Float> ys = imagesY(server.fileAt(c.signedFileUrl), 1);
		assertEquals(1, ys.size());
		// The seal's lower-left y falls below 100 pt, near the page bottom, which is where 825 pt
		// down an 842 pt page puts it.
		assertTrue("seal at " + ys, ys.get(0) >= 0 && ys.get(0) < 100);
	}

	/** 两页都在屏上，印章放在第 2 页，当前页仍是第 1 页：盖在第 2 页上 */
	@Test
	@Config(qualifiers = "w320dp-h800dp")
	public void signOnSealsPage() throws Exception {
		// On a 320x800 dp screen the two A4 pages, each about 453 dp tall, are both partly
		// visible, so the seal can reach page 2 while page 1 is still current.
		a = user("13800000001", true, 5);
		b = user("13800000002", true, 5);
		Store.Contract c = contract(2, 2);
		ShadowFingerprintManager fm = fingerprintSign();
		// `operateType` 20 is the creator's sign case without `signType`; fingerprint signing is
		// enabled first, so confirming the seal waits for a fingerprint.
		LookContractActivity la = open(a, c, new Intent().putExtra("operateType", 20));
		SealView seal = sign(la, R.id.leftText);
		CFCAPDFViewWithSign pdf = (CFCAPDFViewWithSign) la.findViewById(R.id.pdfView);
		// Drags the seal down until its bottom sits 10 px above the view's bottom, which is on
		// page index 1; current page 0 proves that the seal's own page, not the current page,
		// decides where it is stamped.
		drag(seal, 0, pdf.getHeight() - 10 - rect(seal).bottom);
		assertEquals(1, pdf.toRealDocumentPoint(rect(seal).left, rect(seal).top).page);
		assertEquals(0, pdf.getCurrentPage());
		seal.findViewById(R.id.seal_confirm).performClick();
		fm.authenticationSucceeds();
		finished(la);
		byte[] signed = server.fileAt(c.signedFileUrl);
		// The signed file has no image on page 1 and exactly one on page 2.
		assertEquals(0, imagesY(signed, 1).size());
		assertEquals(1, imagesY(signed, 2).size());
	}

	/** 开启指纹签署，设备有指纹、锁屏 */
	private ShadowFingerprintManager fingerprintSign() {
		// Turns on fingerprint signing in UserPrefs and fakes a device that reports the
		// fingerprint feature, detected hardware, one enrolled fingerprint and a secure keyguard.
		// It returns the fingerprint shadow so that a test can call `authenticationSucceeds` after
		// confirming the seal.
		Context app = RuntimeEnvironment.getApplication();
		UserPrefs.setFingerprintSign(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
		fm.setIsHardwareDetected(true);
		fm.setDefaultFingerprints(1);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		return fm;
	}

	/** 发起人建好合同后签署（指纹签署开启，Robolectric 的指纹设备），再打开时下载的是盖章后的文件 */
	@Test
	public void signWithFingerprint() throws Exception {
		a = user("13800000001", true, 5);
		b = user("13800000002", true, 5);
		Store.Contract c = contract(2, 1);
		ShadowFingerprintManager fm = fingerprintSign();
		LookContractActivity la = open(a, c, new Intent().putExtra("operateType", 20).putExtra("signType", 1));
		SealView seal = sign(la, R.id.leftText);
		Rect r = rect(seal);
		// The seal follows the drag exactly: 30 px left and 40 px down from where it first
		// appeared.
		drag(seal, -30, 40);
		assertEquals(r.left - 30, rect(seal).left);
		assertEquals(r.top + 40, rect(seal).top);
		seal.findViewById(R.id.seal_confirm).performClick();
		// Confirming the seal shows a dialog that waits for the fingerprint;
		// `authenticationSucceeds` then completes the signing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		fm.authenticationSucceeds();
		finished(la);
		assertEquals("签署成功", ShadowToast.getTextOfLatestToast());
		assertEquals(4, c.stateFor(a.id));
		assertEquals(3, c.stateFor(b.id));

		// Reopening as `b` downloads the signed file to `FileUtil.getPDFFile(c.id)`, so the check
		// reads what is shown rather than the server copy.
		open(b, c, tab(4));
		byte[] shown = Files.readAllBytes(new File(FileUtil.getPDFFile(c.id)).toPath());
		List<Float> ys = imagesY(shown, 1);
		assertEquals(1, ys.size());
		// The seal was moved only 40 px down from its starting spot, so its lower-left y stays
		// above 100 pt and within the 842 pt A4 height, unlike the bottom placement in
		// signWithSmsCode.
		assertTrue("seal at " + ys, ys.get(0) > 100 && ys.get(0) < 842);
	}

	/** 按钮 button，有对话框时按“是”；完成后回到列表 */
	private void act(Store.User u, Store.Contract c, Intent extras, int button, boolean dialog) throws Exception {
		LookContractActivity la = open(u, c, extras);
		la.findViewById(button).performClick();
		if (dialog) {
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		finished(la);
	}

	@Test
	public void confirmRejectWithdrawDelete() throws Exception {
		a = user("13800000001", true, 5);
		b = user("13800000002", true, 5);
		Store.Contract confirm = contract(1, 1);
		// `b` confirms an asked = 1 contract from `tab(2)` with the right text and no dialog; both
		// parties' states then become 5.
		act(b, confirm, tab(2), R.id.rightText, false);
		assertEquals(5, confirm.stateFor(a.id));
		assertEquals(5, confirm.stateFor(b.id));

		Store.Contract reject = contract(2, 1);
		// `b` rejects a to-sign contract from `tab(4)` with the left text after a confirmation
		// dialog; both states become 50.
		act(b, reject, tab(4), R.id.leftText, true);
		assertEquals(50, reject.stateFor(a.id));
		assertEquals(50, reject.stateFor(b.id));

		Store.Contract withdraw = contract(2, 1);
		// The creator's party is first marked as signed before the creator withdraws from
		// `tab(3)`; both states end at 50, the same as a rejection.
		withdraw.parties.get(0).signed = true;
		act(a, withdraw, tab(3), R.id.leftText, true);
		assertEquals(50, withdraw.stateFor(a.id));
		assertEquals(50, withdraw.stateFor(b.id));

		Store.Contract delete = contract(1, 1);
		// `b`'s state is first shown to be non-zero, so the 0 after the creator deletes from
		// `tab(1)` is a real change.
		assertNotEquals(0, delete.stateFor(b.id));
		act(a, delete, tab(1), R.id.leftText, true);
		assertEquals(0, delete.stateFor(a.id));
		assertEquals(0, delete.stateFor(b.id));
	}

	/** 合同不存在时提示服务端的消息；签署前合同已被撤销：提示、留在本页、不扣次数 */
	@Test
	public void serverRefusals() throws Exception {
		a = user("13800000001", true, 5);
		b = user("13800000002", true, 5);
		// Only the user id is set; the contract id "none" is absent from the store, and the test
		// expects the server's "合同文件不存在" message as a toast.
		UserPrefs.setUserId(a.id);
		Robolectric.buildActivity(LookContractActivity.class, new Intent().putExtra("contractId", "none").putExtra("operateType", 5)).setup();
		waitForToast("合同文件不存在");

		Store.Contract c = contract(2, 1);
		ShadowFingerprintManager fm = fingerprintSign();
		LookContractActivity la = open(a, c, new Intent().putExtra("operateType", 20));
		// The seal is confirmed first, and only then is the contract marked cancelled, under
		// `db`'s lock. The request sent after the fingerprint succeeds therefore meets a contract
		// that can no longer be signed.
		sign(la, R.id.leftText).findViewById(R.id.seal_confirm).performClick();
		synchronized (db) {
			c.cancelled = true;
		}
		fm.authenticationSucceeds();
		waitForToast("合同当前不可签署");
		// The refusal leaves the activity open, keeps `a`'s count at 5 and leaves `signedFileUrl`
		// null.
		assertFalse(la.isFinishing());
		assertEquals(5, db.signCount(a.id));
		assertEquals(null, c.signedFileUrl);
	}
}
