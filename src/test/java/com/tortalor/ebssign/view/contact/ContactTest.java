/*
 * Robolectric tests for the contact screens: browsing, picking contract recipients, adding,
 * editing and deleting contacts, groups, and adding by scanning a QR code. Before each test, five
 * users are created in the stub server's store and the app is logged in as `me` through UserPrefs.
 * Contacts and groups are created by posting forms straight to the server's UserInfo API before a
 * screen opens. Each screen is then started and polled until its adapter or toast shows the
 * expected state. Results are passed between activities by hand with `receiveResult`, and the next
 * started intent is read from the activity's shadow.
 */
package com.tortalor.ebssign.view.contact;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.ebssign.AppTest;
import com.tortalor.ebssign.MainActivity;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.view.contact.model.ContactItem;
import com.tortalor.ebssign.view.contact.model.GroupItem;
import com.tortalor.ebssign.view.contractmanager.CreateContractActivity;
import com.tortalor.ebssign.view.custom.SideBar;
import com.tortalor.ebssign.view.scan.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 联系人：列表、选择接收人、添加/修改/删除与分组、扫码添加（指南 16–19） */
public class ContactTest extends AppTest {

	/**
	 * These users are recreated before every test. Their mobiles end in 1 to 5 in the order they
	 * are created. `me` is the one logged in unless a test switches users.
	 */
	private Store.User me, alice, bob, carl, zhang;

	@Before
	public void login() {
		// UserPrefs holds the id and mobile the activities send with their requests. Setting both
		// to `me` makes every screen act as that user.
		me = user("13800000001", "me");
		alice = user("13800000002", "Alice");
		bob = user("13800000003", "bob");
		carl = user("13800000004", "Carl");
		zhang = user("13800000005", "张三");
		UserPrefs.setUserId(me.id);
		UserPrefs.setMobile(me.mobile);
	}

	private Store.User user(String mobile, String name) {
		// Email and password come from the name and a fixed value. The user name is then set on
		// the returned store object, and `contact()` sends that name as UserName.
		Store.User u = addUser(mobile, name + "@mail.example", "abc123");
		u.userName = name;
		return u;
	}

	/** 直接向服务端提交（准备数据），返回 Data */
	private String post(String path, String... kv) throws Exception {
		// `kv` holds alternating keys and values, so its length must be even; an odd length makes
		// `kv[i + 1]` throw. For example, `("GroupName", "同事")` adds one field named GroupName.
		FormBody.Builder b = new FormBody.Builder();
		for (int i = 0; i < kv.length; i += 2) {
			b.add(kv[i], kv[i + 1]);
		}
		Request req = new Request.Builder().url(server.base() + "/AppApi/UserInfo/" + path).post(b.build()).build();
		try (Response r = new OkHttpClient().newCall(req).execute()) {
			// `optString` returns an empty string when the reply has no Data, so callers get ""
			// rather than an exception. The try-with-resources closes the response body.
			return new JSONObject(r.body().string()).optString("Data");
		}
	}

	private String group(Store.User owner, String name) throws Exception {
		// The Data returned for a new group is its id, which is passed to `contact()` as the group
		// id.
		return post("AddGroupName", "BelongUserId", owner.id, "GroupName", name);
	}

	private void contact(Store.User owner, Store.User u, String groupId) throws Exception {
		// Adds `u` to the owner's address book in the given group, using the name and mobile
		// stored on `u`.
		post("AddContact", "BelongUserId", owner.id, "UserName", u.userName, "UserMobile", u.mobile, "groupId", groupId);
	}

	/** 我的通讯录：同事 Alice、Carl；家人 bob、张三 */
	private void seed() throws Exception {
		// Contacts are added out of alphabetical order, so the order asserted later comes from the
		// list's own sorting.
		String work = group(me, "同事"), family = group(me, "家人");
		contact(me, carl, work);
		contact(me, zhang, family);
		contact(me, bob, family);
		contact(me, alice, work);
	}

	private ContactActivity contacts(Intent intent, int rows) throws Exception {
		final ContactActivity a = start(ContactActivity.class, intent);
		// The adapter holds a pull header and a load footer around the rows, so the count is rows
		// + 2. For example, 4 contacts give 6 items.
		waitFor(() -> listView(a).getAdapter().getCount() == rows + 2);
		return a;
	}

	private static ListView listView(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	/** 列表中的联系人姓名（position 0 为下拉头，最后为加载尾） */
	private static List<String> names(Activity a) {
		ListAdapter ad = listView(a).getAdapter();
		List<String> names = new ArrayList<>();
		// Starts at 1 and stops before `getCount() - 1`, which skips the header and the footer.
		for (int i = 1; i < ad.getCount() - 1; i++) {
			names.add(((ContactItem) ad.getItem(i)).getUserName());
		}
		return names;
	}

	/** 点选最近弹出的分组对话框中的一项（等分组列表取回） */
	private void pickGroup(String name) throws Exception {
		ListView groups = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.groupListView);
		// A one-element array lets the polling lambda record the match. If two groups share a
		// name, the last one wins.
		int[] at = {-1};
		waitFor(() -> {
			for (int i = 0; i < groups.getCount(); i++) {
				if (name.equals(((GroupItem) groups.getItemAtPosition(i)).getGroupName())) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		// Waiting first is needed because the group list is filled in after the server answers.
		// The position is also used as the id.
		groups.performItemClick(null, at[0], at[0]);
	}

	@Test
	public void job16ListSideBarAndGroupFilter() throws Exception {
		seed();
		String other = group(me, "其他");
		contact(me, user("13800000006", "Eve"), other);
		contact(me, user("13800000007", "dave"), other);
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.mineLayout);
		click(main, R.id.contactsRtlayout);
		ContactActivity a = contacts(shadowOf(main).getNextStartedActivity(), 6);
		// 张三 comes first, under "#". The Latin names follow, sorted without regard to case: bob
		// sits between Alice and Carl.
		assertEquals("[张三, Alice, bob, Carl, dave, Eve]", names(a).toString());
		ListView lv = listView(a);
		String[] headers = {"#", "A", "B", "C", "D", "E"};
		// Each of the six rows starts a new letter, so every row shows its letter header.
		for (int i = 0; i < 6; i++) {
			TextView alpha = (TextView) lv.getAdapter().getView(i + 1, null, lv).findViewById(R.id.alphaText);
			assertEquals(View.VISIBLE, alpha.getVisibility());
			assertEquals(headers[i], alpha.getText().toString());
		}

		// 侧边栏按下 "B"（27 个字母中的第 3 个），列表跳到 B 组的第一行
		SideBar bar = (SideBar) a.findViewById(R.id.sideBar);
		// The bar is split into 27 equal bands, and 2.5/27 of its height is the middle of the
		// third band. For example, a height of 270 gives y = 25, inside the 20–30 band.
		float y = bar.getHeight() * 2.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		idle();
		assertEquals("bob", ((ContactItem) lv.getItemAtPosition(lv.getFirstVisiblePosition())).getUserName());

		click(a, R.id.groupRtLayout);
		Dialog d = ShadowDialog.getLatestDialog();
		// Only three groups are created here. In another test, bob sees "共1个分组" with no groups of
		// his own, so this count includes one more entry than the groups created.
		assertEquals("共4个分组", text(d.getWindow().getDecorView(), R.id.groupNumText));
		pickGroup("家人");
		assertEquals("家人", text(a, R.id.groupNameText));
		assertEquals("[张三, bob]", names(a).toString());
	}

	@Test
	public void job17PickRecipientsForContract() throws Exception {
		seed();
		Intent create = new Intent().putExtra("operateType", 20);
		CreateContractActivity c = start(CreateContractActivity.class, create);
		click(c, R.id.selectAddresseeRtLayout);
		Intent pick = shadowOf(c).getNextStartedActivity();
		ContactActivity a = contacts(pick, 4);
		ListView lv = listView(a);
		// The sorted list is 张三, Alice, bob, Carl at positions 1 to 4, so positions 2 and 4 are
		// Alice and Carl.
		for (int pos : new int[]{2, 4}) { // Alice, Carl
			lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		}
		assertEquals("已选择2联系人", text(a, R.id.selectContactSumText));
		// 换到"家人"分组再勾选 bob：其他分组已选的人仍算在内
		click(a, R.id.groupRtLayout);
		pickGroup("家人");
		assertEquals("[张三, bob]", names(a).toString());
		// In the 家人 filter, the rows are 张三 and bob, so position 2 is bob.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		assertEquals("已选择3联系人", text(a, R.id.selectContactSumText));
		click(a, R.id.completeBtn);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The shadow does not deliver the result on its own. Forwarding ContactActivity's result
		// intent is what fills the recipient list.
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(a).getResultIntent());

		ListView recipients = (ListView) c.findViewById(R.id.addresseeListView);
		// The recipients come back as Alice, bob, Carl, not in the click order Alice, Carl, bob.
		assertEquals(3, recipients.getAdapter().getCount());
		assertEquals(alice.id, ((ContactItem) recipients.getAdapter().getItem(0)).getUserId());
		assertEquals("bob", ((ContactItem) recipients.getAdapter().getItem(1)).getUserName());
		assertEquals("Carl", ((ContactItem) recipients.getAdapter().getItem(2)).getUserName());

		// 再次选择时，已选的接收人带回并勾选
		click(c, R.id.selectAddresseeRtLayout);
		Intent again = shadowOf(c).getNextStartedActivity();
		// The picker is reopened with a JSON array of the chosen user ids under "personSelect".
		assertEquals(new JSONArray().put(alice.id).put(bob.id).put(carl.id).toString(), again.getStringExtra("personSelect"));
		assertEquals("已选择3联系人", text(contacts(again, 4), R.id.selectContactSumText));
	}

	@Test
	public void job18AddEditDeleteWithGroups() throws Exception {
		ContactActivity a = contacts(new Intent(), 0);
		click(a, R.id.createContactImg);
		Intent add = shadowOf(a).getNextStartedActivity();
		CreateContactActivity c = start(CreateContactActivity.class, add);

		// 未注册的号码与自己的号码都不能保存
		String[][] cases = {{"13900000009", "未注册", "未注册用户不能添加为联系人"}, {me.mobile, "未实名认证", "不能添加自己为联系人"}};
		for (String[] k : cases) {
			searchPhone(c, k[0]);
			assertEquals(k[1], text(c, R.id.verifiedText));
			click(c, R.id.saveBtn);
			assertEquals(k[2], ShadowToast.getTextOfLatestToast());
		}

		// Setting this flag on the store object changes what the server reports on the next
		// lookup.
		bob.identified = true;
		searchPhone(c, bob.mobile);
		assertEquals("bob", text(c, R.id.nameEtText));
		assertEquals("已实名认证", text(c, R.id.verifiedText));
		click(c, R.id.saveBtn);
		// A registered, identified number still cannot be saved until a group is chosen.
		assertEquals("请选择分组", ShadowToast.getTextOfLatestToast());

		click(c, R.id.addGroupRtLayout);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.groupNameEtText)).setText("朋友");
		ShadowDialog.getLatestDialog().findViewById(R.id.addGroupSaveText).performClick();
		waitForToast("添加分组成功");
		click(c, R.id.groupNameRtLayout);
		pickGroup("朋友");
		click(c, R.id.saveBtn);
		waitFor(c::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

		// The null result data still makes ContactActivity reload, which the wait on the names
		// checks.
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> names(a).toString().equals("[bob]"));

		// 打开联系人修改姓名
		ListView lv = listView(a);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent edit = shadowOf(a).getNextStartedActivity();
		CreateContactActivity e = start(CreateContactActivity.class, edit);
		assertEquals("朋友", text(e, R.id.groupText));
		type(e, R.id.nameEtText, "Bobby");
		click(e, R.id.saveBtn);
		waitFor(e::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
		waitFor(() -> names(a).toString().equals("[Bobby]"));
		click(a, R.id.groupRtLayout);
		// Two groups: 朋友 plus the extra entry described in the first test.
		assertEquals("共2个分组", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.groupNumText));
		ShadowDialog.getLatestDialog().findViewById(R.id.getGroupCancelText).performClick();

		// 删除：确认后列表为空
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent del = shadowOf(a).getNextStartedActivity();
		CreateContactActivity dc = start(CreateContactActivity.class, del);
		click(dc, R.id.titleRightImg);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(dc::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		shadowOf(a).receiveResult(del, Activity.RESULT_OK, null);
		// A count of 2 means only the header and the footer remain.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		idle();
		assertEquals(0, lv.getChildCount() - 2);
	}

	@Test
	public void leavingBeforeTheListArrivesDoesNotCrash() throws Exception {
		seed();
		// The lock on `db` is held while the activity is started and finished. The comment states
		// that the server's reply comes after this. The loop then gives about 400 ms of idling for
		// the late reply to reach the finished activity; the test passes if nothing throws.
		synchronized (db) { // 服务端在用户返回之后才回复
			start(ContactActivity.class, new Intent()).finish();
		}
		for (int i = 0; i < 20; i++) { // 等联系人列表的回复
			Thread.sleep(20);
			idle();
		}
	}

	@Test
	public void contactsAndGroupsAreTheUsersOwn() throws Exception {
		seed();
		// 另一个用户看不到我的联系人和分组
		UserPrefs.setUserId(bob.id);
		UserPrefs.setMobile(bob.mobile);
		// bob owns no contacts, so the list holds only its header and footer.
		ContactActivity other = contacts(new Intent(), 0);
		click(other, R.id.groupRtLayout);
		waitFor(() -> "共1个分组".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.groupNumText)));

		// 我：重复添加已有的联系人被拒绝；空白分组名不提交
		UserPrefs.setUserId(me.id);
		UserPrefs.setMobile(me.mobile);
		CreateContactActivity c = start(CreateContactActivity.class, new Intent());
		searchPhone(c, alice.mobile);
		click(c, R.id.addGroupRtLayout);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.groupNameEtText)).setText("  ");
		ShadowDialog.getLatestDialog().findViewById(R.id.addGroupSaveText).performClick();
		assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.addGroupCancelText).performClick();
		click(c, R.id.groupNameRtLayout);
		pickGroup("家人");
		click(c, R.id.saveBtn);
		// Alice is already in `me`'s book from `seed()`, so the save is refused and the screen
		// stays open.
		waitForToast("该联系人已存在");
		assertFalse(c.isFinishing());
	}

	private void searchPhone(CreateContactActivity c, String phone) throws Exception {
		click(c, R.id.phoneEtText);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.phoneText)).setText(phone);
		d.findViewById(R.id.confirmBtn).performClick();
		// Done once the phone field shows the number and the lookup has filled in the verification
		// label, which means the server has answered.
		waitFor(() -> phone.equals(text(c, R.id.phoneEtText)) && !text(c, R.id.verifiedText).isEmpty());
	}

	@Test
	public void job19ScanToAdd() throws Exception {
		String work = group(me, "同事");
		// Camera permission is granted before the scan button is clicked, so CaptureActivity
		// opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.scanImg);
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity cap = start(CaptureActivity.class, scan);

		// 白纸：没有二维码；陌生号码：查无此人。都只提示，不开新页面
		Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		// A blank white page and a QR code of an unregistered number. Each case should only raise
		// a toast.
		Object[][] cases = {{blank, "未识别到二维码"}, {QRCodeEncoder.syncEncodeQRCode("13900000009", 300), "该用户未注册"}};
		for (Object[] k : cases) {
			shoot(cap, (Bitmap) k[0]);
			waitFor(() -> k[1].equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(cap).getNextStartedActivity());
			// Clicking scan again starts a new camera intent, which the next `shoot()` needs to
			// read.
			click(cap, R.id.scanBtn);
		}

		shoot(cap, QRCodeEncoder.syncEncodeQRCode(alice.mobile, 300));
		waitFor(cap::isFinishing);
		Intent add = shadowOf(cap).getNextStartedActivity();
		assertEquals(alice.mobile, add.getStringExtra("phone"));
		assertEquals("Alice", add.getStringExtra("name"));
		assertEquals(alice.email, add.getStringExtra("email"));
		// The default is true, so reading false proves the extra was set to false.
		assertFalse(add.getBooleanExtra("isIdentify", true));

		CreateContactActivity c = start(CreateContactActivity.class, add);
		assertEquals("Alice", text(c, R.id.nameEtText));
		assertEquals("未实名认证", text(c, R.id.verifiedText));
		click(c, R.id.groupNameRtLayout);
		pickGroup("同事");
		click(c, R.id.saveBtn);
		waitFor(c::isFinishing);
		// Reads the saved contact back from the server. It is the only contact, so it is item 0,
		// with Alice's id and the 同事 group id.
		JSONObject item = new JSONArray(post("GetContactList", "BelongUserId", me.id, "PageIndex", "1", "PageSize", "999")).getJSONObject(0);
		assertEquals(alice.id, item.getString("UserId"));
		assertEquals(work, item.getString("GroupId"));
	}

	/** 相机拍完：把照片作为结果交回 CaptureActivity */
	private void shoot(CaptureActivity cap, Bitmap picture) {
		// The camera must be the next started intent, which `shoot()` consumes. The bitmap is
		// returned under "data", the thumbnail key of ACTION_IMAGE_CAPTURE.
		Intent camera = shadowOf(cap).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(cap).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}
}
