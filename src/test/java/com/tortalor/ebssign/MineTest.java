/*
 * Covers the personal centre, the signature list and the handwritten-signature screen against the
 * stub server. login() creates the server user and writes UserPrefs as a login would, and pics()
 * reads the user's signatures from Store under the db monitor. row() builds a fresh row view from
 * the list's adapter each time, so checks see the adapter's current data. Tests alternate between
 * tapping the UI and checking Store.
 */
package com.tortalor.ebssign;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.view.authen.AuthenProcessActivity;
import com.tortalor.ebssign.view.authen.MyCertificateActivity;
import com.tortalor.ebssign.view.authen.personal.WaitCensorActivity;
import com.tortalor.ebssign.view.contact.ContactActivity;
import com.tortalor.ebssign.view.custom.SignView;
import com.tortalor.ebssign.view.my.AddSignatureActivity;
import com.tortalor.ebssign.view.my.FeedbackActivity;
import com.tortalor.ebssign.view.my.MyPackageActivity;
import com.tortalor.ebssign.view.my.MyQRCodeActivity;
import com.tortalor.ebssign.view.my.MySignatureActivity;
import com.tortalor.ebssign.view.my.NoticeActivity;
import com.tortalor.ebssign.view.my.SecurityCenterActivity;
import com.tortalor.ebssign.view.my.SystemSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 个人中心、我的签名、手写签名、通知与设置 */
public class MineTest extends AppTest {

	/** 在服务端建用户，并按登录后的样子写入 UserPrefs */
	static Store.User login(AppTest t, int userType) {
		// Every test here uses the same phone and email; userType is set on both the server user
		// and UserPrefs so the two agree.
		Store.User u = t.addUser("13800000010", "mine@example.com", "abc123");
		u.userType = userType;
		UserPrefs.setUserId(u.id);
		UserPrefs.setMobile(u.mobile);
		UserPrefs.setUserType(userType);
		UserPrefs.setFingerprintLogin(true); // 不弹开启指纹的提示
		return u;
	}

	static View row(ListView lv, int pos) {
		// Passing a null convertView makes the adapter build a new row for that position on every
		// call.
		return lv.getAdapter().getView(pos, null, lv);
	}

	static void confirmDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private List<Store.SignPic> pics(Store.User u) {
		// The server thread changes signature lists, so reads lock db.
		synchronized (db) {
			return db.signPics(u.id);
		}
	}

	@Test
	public void personalCentreShowsUserAndRoutes() throws Exception {
		Store.User u = login(this, 0);
		// The Store is changed under the lock before the activity asks for it: the user is
		// identified and has one package with 7 signings left.
		synchronized (db) {
			u.identified = true;
			Store.Package p = new Store.Package();
			p.signCountLeft = 7;
			db.packages(u.id).add(p);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mineLayout).performClick();
		idle();
		final TextView verified = (TextView) main.findViewById(R.id.verifiedText);
		final TextView count = (TextView) main.findViewById(R.id.signNumNameText);
		// Both texts come from server replies, so the wait holds until each has arrived.
		waitFor(() -> "已认证".equals(verified.getText().toString()) && count.getText().toString().equals("可签约7次"));
		assertEquals("13800000010", text(main, R.id.myNameText));

		// ids and screens are parallel arrays: clicking ids[i] must launch screens[i].
		int[] ids = {R.id.titleLeftImg, R.id.titleRightImg, R.id.signNumRtLayout, R.id.mySignatureRtlayout,
				R.id.contactsRtlayout, R.id.securityCenterRtlayout, R.id.feedbackRtlayout, R.id.settingRtlayout};
		Class<?>[] screens = {NoticeActivity.class, MyQRCodeActivity.class, MyPackageActivity.class, MySignatureActivity.class,
				ContactActivity.class, SecurityCenterActivity.class, FeedbackActivity.class, SystemSettingActivity.class};
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			started(main, screens[i]);
		}

		// 认证一行按 CheckState 去往对应页面
		int[] states = {0, 1, 5};
		Class<?>[] routes = {AuthenProcessActivity.class, WaitCensorActivity.class, MyCertificateActivity.class};
		for (int i = 0; i < states.length; i++) {
			synchronized (db) {
				// The application's checkState is changed under the lock before each click, since
				// the row picks its target from it.
				db.application(u.id).checkState = states[i];
			}
			main.findViewById(R.id.certificationRtLayout).performClick();
			started(main, routes[i]);
		}
	}

	@Test
	public void noticeAndSettingShowTheirTitles() {
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		assertEquals("消息通知", text(n, R.id.titleText));
		SystemSettingActivity s = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		assertEquals("系统设置", text(s, R.id.titleText));
	}

	/** 相册选回一张图片 */
	private void pickFromAlbum(MySignatureActivity a) throws Exception {
		// The upload must have started an ACTION_PICK intent; the reply is a 60×30 PNG written to
		// a temp file and returned as RESULT_OK with its file uri.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File f = File.createTempFile("album", ".png");
		ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_ARGB), "png", f);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	@Test
	public void mySignaturesUploadSetDefaultDelete() throws Exception {
		Store.User u = login(this, 0);
		// The storage permission is granted so the upload is not held up by a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MySignatureActivity a = Robolectric.buildActivity(MySignatureActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.signatureListView);
		// 个人：“上传图片”两次
		for (int i = 1; i <= 2; i++) {
			// Each upload goes through the title button, the menu's againText and an album pick;
			// the list must reach i rows before the next round.
			a.findViewById(R.id.titleRightText).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.againText).performClick();
			pickFromAlbum(a);
			// A final copy of i is needed for the lambda.
			final int n = i;
			waitFor(() -> lv.getCount() == n);
		}
		assertTrue(pics(u).get(0).isDefault); // 第一张为默认
		assertEquals("默认签名", text(row(lv, 0), R.id.defaultText));
		// The default row hides its delete button.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.delText).getVisibility());
		// The server stored the uploaded bytes under the second picture's url.
		assertTrue(server.fileAt(pics(u).get(1).fileUrl).length > 0);

		// 设第二张为默认（确认后）
		row(lv, 1).findViewById(R.id.defaultText).performClick();
		// The change applies only after the confirm dialog's positive button.
		confirmDialog();
		waitFor(() -> "默认签名".equals(text(row(lv, 1), R.id.defaultText)));
		// Only one picture stays default in Store.
		assertFalse(pics(u).get(0).isDefault);

		// 删除第一张（确认后）
		row(lv, 0).findViewById(R.id.delText).performClick();
		confirmDialog();
		waitFor(() -> lv.getCount() == 1);
		assertEquals(1, pics(u).size());
		// After the first is deleted, the remaining picture is the default.
		assertTrue(pics(u).get(0).isDefault);

		// 企业：只能上传照片
		UserPrefs.setUserType(1);
		a.findViewById(R.id.titleRightText).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("上传照片", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle() lets the pick intent be started before pickFromAlbum reads it.
		idle();
		pickFromAlbum(a);
		waitFor(() -> lv.getCount() == 2);
	}

	@Test
	public void deletingTheLastSignatureEmptiesTheList() throws Exception {
		Store.User u = login(this, 0);
		synchronized (db) {
			// Two pictures are seeded straight into Store, the first as default; saveFile returns
			// the url the app will fetch.
			for (int i = 0; i < 2; i++) {
				Store.SignPic p = new Store.SignPic();
				p.fileId = "F" + i;
				p.fileUrl = server.saveFile("s.png", new byte[]{1});
				p.isDefault = i == 0;
				db.signPics(u.id).add(p);
			}
		}
		MySignatureActivity a = Robolectric.buildActivity(MySignatureActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.signatureListView);
		waitFor(() -> lv.getCount() == 2);
		synchronized (db) {
			// Store now differs from what the list shows, so deleting row 1 hits a server that
			// answers with an empty list.
			db.signPics(u.id).remove(0); // 默认的一张已在别处删去
		}
		row(lv, 1).findViewById(R.id.delText).performClick();
		confirmDialog();
		// 空的回复也要刷新列表，否则删掉的一行仍显示
		waitFor(() -> lv.getCount() == 0);
		assertTrue(pics(u).isEmpty());
	}

	@Test
	public void handwrittenSignatureIsUploadedAndListed() throws Exception {
		Store.User u = login(this, 0);
		MySignatureActivity list = Robolectric.buildActivity(MySignatureActivity.class).setup().get();
		list.findViewById(R.id.titleRightText).performClick();
		// The menu's openText starts AddSignatureActivity, which is built from that very intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.openText).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		AddSignatureActivity a = Robolectric.buildActivity(AddSignatureActivity.class, add).setup().get();

		// 空白签名板：服务端拒绝，页面留下
		a.findViewById(R.id.saveBtn).performClick();
		waitForToast("签名为空，请先签名");
		assertFalse(a.isFinishing());

		SignView pad = (SignView) a.findViewById(R.id.signView);
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp; down, move and up make one stroke on the pad.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 140, 40, 0));
		// 清空后又是空白
		a.findViewById(R.id.clearBtn).performClick();
		a.findViewById(R.id.saveBtn).performClick();
		// The count is 2 because the empty-pad toast from the first save is the first; a cleared
		// pad is refused in the same way, and nothing is stored.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(pics(u).isEmpty());

		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 140, 40, 0));
		a.findViewById(R.id.saveBtn).performClick();
		// A non-empty stroke is saved: the screen finishes with RESULT_OK and Store holds one
		// picture.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, pics(u).size());
		// Handing the result back to the list screen makes it reload and show the new picture.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		ListView lv = (ListView) list.findViewById(R.id.signatureListView);
		waitFor(() -> lv.getCount() == 1);
	}
}
