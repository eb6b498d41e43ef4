/*
 * Tests the first tab of MainActivity and the screens it opens: contract counts and drafts, header
 * shortcuts, picking a local file, turning a web template into a PDF and picking album photos.
 * Each test starts logged in as me through login() and builds contracts straight into the shared
 * db under its lock. File and image lists come from MediaStoreStub registered as the MediaStore
 * provider, so rows inserted through it are what the app's queries return. Most tests grant camera
 * and storage first; shortcutsAskForPermissionFirst leaves them ungranted to see the requests.
 */
package com.tortalor.ebssign;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.model.ImageItem;
import com.tortalor.ebssign.savedata.SavePicture;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.view.contractmanager.CreateContractActivity;
import com.tortalor.ebssign.view.contractmanager.CreatePhotoContractActivity;
import com.tortalor.ebssign.view.custom.PdfWebView;
import com.tortalor.ebssign.view.photo.ablum.ui.GalleryActivity;
import com.tortalor.ebssign.view.photo.ablum.ui.GalleryPhotoActivity;
import com.tortalor.ebssign.view.scan.CaptureActivity;
import com.tortalor.ebssign.view.sign.SelectLocalFileActivity;
import com.tortalor.ebssign.view.sign.SelectTempletActivity;
import com.tortalor.ebssign.view.sign.model.LocalFileItem;
import com.tortalor.ebssign.view.sign.model.SignItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 签写首页（第一个标签）：数目与草稿、快捷入口、本地文件、网页模板、相册（工作 26–29） */
public class SignTabTest extends AppTest {

	/**
	 * The logged-in user, created fresh before each test.
	 */
	private Store.User me;
	private Application app;

	@Before
	public void login() {
		me = addUser("13800000001", "me@sign.example", "abc123");
		// Marks me as the logged-in user in UserPrefs.
		UserPrefs.setUserId(me.id);
		UserPrefs.setFingerprintLogin(true);
		app = RuntimeEnvironment.getApplication();
	}

	private void grant() {
		// The scan shortcut asks for the camera and the local-file shortcut for storage write, as
		// shortcutsAskForPermissionFirst shows; granting both lets them open their pages directly.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** 服务端的一份合同；asked：0 草稿，1 已发起确认，2 已发起签署 */
	private Store.Contract contract(String name, int asked, Store.User... parties) {
		// parties[0] becomes the creator, so at least one party is required and an empty array
		// throws; each party keeps the user's id and name in the order given, and sendTime is now.
		synchronized (db) {
			Store.Contract c = new Store.Contract();
			c.id = db.newId();
			c.name = name;
			c.creatorId = parties[0].id;
			c.asked = asked;
			c.sendTime = System.currentTimeMillis();
			for (Store.User u : parties) {
				Store.Party p = new Store.Party();
				p.userId = u.id;
				p.name = u.userName;
				c.parties.add(p);
			}
			db.contracts.add(c);
			return c;
		}
	}

	@Test
	public void signTabShowsCountsDraftsAndOpensItsScreens() throws Exception {
		Store.User other = addUser("13800000002", "other@sign.example", "abc123");
		Store.Contract draft = contract("租房合同", 0, me);
		// A draft created by another user stays out of my draft count, which the checks below
		// expect to be 1.
		contract("对方的草稿", 0, other, me);
		contract("采购合同", 1, other, me);
		contract("劳务合同", 2, other, me);
		grant();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.list_view);
		// The header is taken as adapter position 1; the test relies on getting the view the list
		// shows, since it waits for that view's counts to change.
		final View head = list.getAdapter().getView(1, null, list);
		// Count 3 is two fixed rows plus my one draft at position 2; the sign and confirm counts
		// each come from one contract.
		waitFor(() -> list.getCount() == 3 && "1".equals(text(head, R.id.waitSignSumText)));
		assertEquals("1", text(head, R.id.waitConfirmSumText));
		assertEquals(main.getString(R.string.my_draft) + main.getString(R.string.left_bracket) + 1
				+ main.getString(R.string.right_bracket), text(head, R.id.myDraftText));
		assertEquals("租房合同", ((SignItem) list.getItemAtPosition(2)).getContractName());

		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateContractActivity.class.getName(), open.getComponent().getClassName());
		// Clicking the draft opens the contract editor with the draft's id under the extra key
		// "contactId".
		assertEquals(draft.id, open.getStringExtra("contactId"));

		// Each pair holds a header shortcut and the sub-tab of the contract-manager tab that must
		// be selected after clicking it.
		int[][] shortcuts = {{R.id.waitConfirmRtLayout, R.id.myConfirmText}, {R.id.waitSignRtLayout, R.id.mySignText},
				{R.id.myDraftRtLayout, R.id.draftText}};
		for (int[] s : shortcuts) {
			head.findViewById(s[0]).performClick();
			idle();
			assertTrue(main.findViewById(R.id.contractManagerLayout).isSelected());
			assertTrue(main.findViewById(s[1]).isSelected());
		}
		head.findViewById(R.id.localFileRtLayout).performClick();
		started(main, SelectLocalFileActivity.class);
		head.findViewById(R.id.uploadPhotoRtLayout).performClick();
		started(main, CreatePhotoContractActivity.class);
		head.findViewById(R.id.contractTemplateRtLayout).performClick();
		started(main, SelectTempletActivity.class);
		main.findViewById(R.id.scanImg).performClick();
		started(main, CaptureActivity.class);
	}

	@Test
	public void leavingBeforeTheRepliesArriveDoesNotCrash() throws Exception {
		contract("租房合同", 0, me);
		Store.Package p = new Store.Package();
		p.signCountLeft = 7;
		ListView list;
		View head;
		TextView mine;
		// The server cannot answer while the test holds the db lock, so every reply for this page
		// arrives after it has been finished and destroyed.
		synchronized (db) { // 服务端在用户退出之后才回复
			db.packages(me.id).add(p);
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			list = (ListView) c.get().findViewById(R.id.list_view);
			head = list.getAdapter().getView(1, null, list);
			// Opens the mine tab so its sign-count view is also waiting on a reply.
			click(c.get(), R.id.mineLayout);
			mine = (TextView) c.get().findViewById(R.id.signNumNameText);
			c.get().finish();
			c.pause().stop().destroy();
		}
		// Once the lock is released the late replies must fill the detached views without
		// throwing: the draft list, the draft count and the 7 signs left on the package added
		// above.
		waitFor(() -> list.getAdapter().getCount() == 3 && text(head, R.id.myDraftText).endsWith("(1)")
				&& "可签约7次".equals(mine.getText().toString()));
	}

	@Test
	public void shortcutsAskForPermissionFirst() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.list_view);
		View head = list.getAdapter().getView(1, null, list);
		// Waits for the first counts so the header is ready before clicking.
		waitFor(() -> "0".equals(text(head, R.id.waitConfirmSumText)));
		head.findViewById(R.id.localFileRtLayout).performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		main.findViewById(R.id.scanImg).performClick();
		assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(17, shadowOf(main).getLastRequestedPermission().requestCode);
		// 只有向系统请求权限的界面，没有打开应用自己的页面
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
			// Every intent the activity started has no component, so no page of the app itself was
			// opened.
			assertNull(i.getComponent());
		}
	}

	private MediaStoreStub mediaStore() {
		// Registers MediaStoreStub under the MediaStore authority, so the app's MediaStore queries
		// in this test read the rows inserted here.
		return Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
	}

	private static ContentValues row(Object... kv) {
		// Builds ContentValues from alternating key and value arguments, storing each value as its
		// String.valueOf text; keys must be Strings and the count even, or a cast or index error
		// is thrown. For example row("title", "x", "date_added", 100) stores date_added as "100".
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			v.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return v;
	}

	@Test
	public void localFileTabsListMediaStoreFilesAndPickOne() {
		// Five files, one per mime type; the png is no document and appears under no tab.
		String[][] files = {{"application/pdf", "租房合同"}, {"application/msword", "采购合同"},
				{"application/vnd.ms-works", "劳务合同"}, {"application/vnd.ms-excel", "报价单"}, {"image/png", "照片"}};
		MediaStoreStub media = mediaStore();
		for (String[] f : files) {
			media.insert(MediaStore.Files.getContentUri("external"), row("title", f[1], "_data", "/sdcard/Download/" + f[1], "mime_type", f[0]));
		}
		SelectLocalFileActivity a = Robolectric.buildActivity(SelectLocalFileActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.contractListView);
		// The PDF tab is selected on entry; the list has one extra row besides the files, hence
		// getCount() - 1.
		assertTrue(a.findViewById(R.id.pdfText).isSelected());
		assertEquals(1, list.getCount() - 1);
		int[] tabs = {R.id.allText, R.id.docText, R.id.wpsText, R.id.xlsText};
		// All shows the 4 document types, while doc, wps and xls each match one file.
		int[] counts = {4, 1, 1, 1};
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			assertEquals(counts[i], list.getCount() - 1);
		}
		a.findViewById(R.id.allText).performClick();
		// Under All, position 4 is the fourth file inserted, the spreadsheet, so files keep
		// insertion order after the extra row at position 0.
		assertEquals("报价单", ((LocalFileItem) list.getItemAtPosition(4)).getFileName());

		a.findViewById(R.id.pdfText).performClick();
		// Position 1 is the only PDF.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateContractActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(20, open.getIntExtra("operateType", 0));
		// Picking a file stores its path in SavePicture.pdfPath, opens the contract editor with
		// operateType 20 and closes the picker.
		assertEquals("/sdcard/Download/租房合同", SavePicture.pdfPath);
		assertTrue(a.isFinishing());
	}

	@Test
	public void templatePageIsCapturedIntoPdf() throws Exception {
		grant();
		SelectTempletActivity a = Robolectric.buildActivity(SelectTempletActivity.class).setup().get();
		PdfWebView web = (PdfWebView) a.findViewById(R.id.myWebView);
		ShadowWebView shadow = shadowOf(web);
		String list = "https://fileapi.sample.example:801/ContractTemplete/index.html";
		assertEquals(list, shadow.getLastLoadedUrl());
		View create = a.findViewById(R.id.titleRightText);
		// onPageFinished is called by hand since no page really loads; on the list page the create
		// button stays hidden.
		shadow.getWebViewClient().onPageFinished(web, list);
		assertEquals(View.GONE, create.getVisibility());
		String lease = "https://fileapi.sample.example:801/ContractTemplete/lease.html";
		// Links inside the template site are taken over and loaded in the same view, shown by the
		// true return and the last loaded URL.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, lease));
		assertEquals(lease, shadow.getLastLoadedUrl());
		shadow.getWebViewClient().onPageFinished(web, lease);
		assertEquals(View.VISIBLE, create.getVisibility());

		// Clearing the path makes the checks below prove this run wrote a new PDF.
		SavePicture.pdfPath = null;
		create.performClick();
		// The create button asks the page to save through a javascript: URL.
		assertEquals("javascript:contractSave()", shadow.getLastLoadedUrl());
		// Advances the main looper clock by one second so the delayed capture and the start of the
		// editor run.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateContractActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(20, open.getIntExtra("operateType", 0));
		PdfReader pdf = new PdfReader(SavePicture.pdfPath);
		assertEquals(1, pdf.getNumberOfPages());
		assertEquals(840f, pdf.getPageSize(1).getHeight(), 0.1f);
		pdf.close();
	}

	@Test
	public void albumPicksUpToNinePhotosForPhotoContract() throws Exception {
		grant();
		MediaStoreStub media = mediaStore();
		// Photos go under DCIM on external storage; each is a real 20×30 PNG so it can be decoded.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < 12; i++) {
			File f = new File(dir, "IMG_" + i + ".png");
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(20, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// IMG_0 to IMG_9 go to bucket 1, Camera, and IMG_10 and IMG_11 to bucket 2,
			// Screenshots; date_added falls from 100 to 89, so IMG_0 is the newest.
			boolean camera = i < 10;
			media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row("bucket_id", camera ? 1 : 2,
					"bucket_display_name", camera ? "Camera" : "Screenshots", "_data", f.getPath(), "date_added", 100 - i));
		}
		ActivityController<CreatePhotoContractActivity> create = Robolectric.buildActivity(CreatePhotoContractActivity.class).setup();
		GridView photos = (GridView) create.get().findViewById(R.id.photoGrid);
		// The last grid cell opens the album picker.
		photos.performItemClick(null, photos.getCount() - 1, 0);
		Intent intent = shadowOf(create.get()).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		GridView albums = (GridView) gallery.findViewById(R.id.albumGrid);
		// Two buckets give two albums, the second holding the 2 screenshots.
		assertEquals(2, albums.getCount());
		View cell = albums.getAdapter().getView(1, null, albums);
		assertEquals("Screenshots", text(cell, R.id.galleryName));
		assertEquals(gallery.getString(R.string.left_parenthesis) + 2 + gallery.getString(R.string.right_parenthesis),
				text(cell, R.id.galleryCount));
		// Nothing is picked yet, so the shared selection list starts empty.
		assertTrue(SavePicture.picImgList.isEmpty());
		albums.performItemClick(null, 0, 0);
		intent = shadowOf(gallery).getNextStartedActivityForResult().intent;
		// Album 0, Camera, is passed on as gallerySubscript.
		assertEquals(0, intent.getIntExtra("gallerySubscript", -1));

		GalleryPhotoActivity pick = Robolectric.buildActivity(GalleryPhotoActivity.class, intent).setup().get();
		GridView grid = (GridView) pick.findViewById(R.id.photoGrid);
		// All 10 Camera photos are shown.
		assertEquals(10, grid.getCount());
		for (int i = 0; i < 10; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.photoImg).performClick();
		}
		idle();
		// The tenth click is refused with the up-to-nine toast, leaving 9 selected.
		assertEquals(pick.getString(R.string.up_to_nine), ShadowToast.getTextOfLatestToast());
		assertEquals(pick.getString(R.string.already_select_photo) + 9, text(pick, R.id.selectNumText));
		((Button) pick.findViewById(R.id.completeBtn)).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// Handing the picker's OK to the gallery closes the gallery too.
		shadowOf(gallery).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(gallery.isFinishing());

		// Resuming the create page reloads its grid from the selection: 9 photos plus one more
		// cell make 10.
		create.pause().resume();
		assertEquals(10, photos.getCount());
		String first = ((ImageItem) photos.getAdapter().getItem(0)).getImgURL();
		assertTrue(first, first.startsWith("file://" + dir.getPath()));
		assertFalse(photos.getAdapter().getItem(9) == null);
	}
}
