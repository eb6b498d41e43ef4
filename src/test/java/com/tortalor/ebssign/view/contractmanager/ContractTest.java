/*
 * Robolectric tests for contract management: the status tabs and paging, search, the detail
 * screen, drafts, and contracts made from a PDF or from photos. Contracts are written straight
 * into the stub server's store under its lock. The screens are then driven and their lists read
 * back. `openManager` logs in a user and opens the manager fragment of a new MainActivity; `tab`
 * switches tabs, and `settle` waits until the latest progress dialog has closed. Uploaded files
 * are fetched from the server to check their bytes or their PDF content.
 */
package com.tortalor.ebssign.view.contractmanager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.tortalor.ebssign.AppTest;
import com.tortalor.ebssign.MainActivity;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.model.ImageItem;
import com.tortalor.ebssign.savedata.SavePicture;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.server.StubServer;
import com.tortalor.ebssign.view.contact.ContactActivity;
import com.tortalor.ebssign.view.contact.model.ContactItem;
import com.tortalor.ebssign.view.custom.RefreshListView;
import com.tortalor.ebssign.view.custom.contract.LookContractActivity;
import com.tortalor.ebssign.view.custom.timepick.WheelView;
import com.tortalor.ebssign.view.photo.ablum.ui.GalleryActivity;
import com.tortalor.ebssign.view.sign.model.SignItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 合同管理：各状态的列表、搜索、详情、从文件或草稿建合同、从照片建合同 */
public class ContractTest extends AppTest {

	/**
	 * Tab indexes used by `tab()`: 0 drafts, 1 waiting on others to confirm, 2 waiting on me to
	 * confirm, 3 waiting on others to sign, 4 waiting on me to sign, 5 complete, 6 other.
	 */
	private static final int[] TABS = {R.id.draftText, R.id.otherConfirmText, R.id.myConfirmText, R.id.otherSignText,
			R.id.mySignText, R.id.completeText, R.id.otherText};

	private Store.User a, b, c;
	/**
	 * Replaced by each `openManager` call. `tab()` and the started-intent checks use the latest
	 * instance.
	 */
	private MainActivity main;

	@Before
	public void users() {
		a = addUser("13800000001", "a@ebs.cn", "abc123");
		b = addUser("13800000002", "b@ebs.cn", "abc123");
		c = addUser("13800000003", "c@ebs.cn", "abc123");
		login(a);
		// Storage permission is granted for every test, before any screen is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private void login(Store.User u) {
		UserPrefs.setUserId(u.id);
		UserPrefs.setMobile(u.mobile);
		UserPrefs.setFingerprintLogin(true);
	}

	/** a 建的合同，asked 0 草稿，1 已发起确认，2 已发起签署 */
	private Store.Contract contract(String name, int asked, Store.User... to) {
		// Holds the store's lock while it is changed, so the server thread does not see a
		// half-built contract.
		synchronized (db) {
			Store.Contract k = new Store.Contract();
			k.id = db.newId();
			k.name = name;
			k.number = "NO-" + name;
			k.creatorId = a.id;
			k.asked = asked;
			// A contract out for confirmation gets sign type 0. Drafts and contracts out for
			// signing get 2. For example, asked 2 gives 2.
			k.signType = asked == 1 ? 0 : 2;
			k.sendTime = System.currentTimeMillis();
			List<Store.User> all = new ArrayList<>(Arrays.asList(to));
			// The creator `a` is inserted first, so `parties.get(0)` is always `a`. The recipients
			// follow in argument order, and each party gets a new email id.
			all.add(0, a);
			for (Store.User u : all) {
				Store.Party p = new Store.Party();
				p.userId = u.id;
				p.name = u.userName;
				p.mobile = u.mobile;
				p.email = u.email;
				p.emailId = db.newId();
				k.parties.add(p);
			}
			db.contracts.add(k);
			return k;
		}
	}

	/** 等到最近的进度框关上（请求已答复） */
	private void settle() throws Exception {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Also done when no dialog was ever shown.
			return d == null || !d.isShowing();
		});
	}

	/** 以 u 登录，从首页进入合同管理，返回其列表 */
	private RefreshListView openManager(Store.User u) throws Exception {
		login(u);
		// `setup()` creates, starts and resumes the activity, so the click can open the manager
		// fragment.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.contractManagerLayout).performClick();
		idle();
		settle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ContractManagerFragment) {
				return (RefreshListView) f.getView().findViewById(R.id.listView);
			}
		}
		// Fails the test if the fragment never appears.
		throw new AssertionError("no ContractManagerFragment");
	}

	private static List<String> names(ListView lv) {
		List<String> n = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Items that are not contracts are skipped, so only contract names are returned.
			if (o instanceof SignItem) {
				n.add(((SignItem) o).getContractName());
			}
		}
		return n;
	}

	private List<String> tab(RefreshListView lv, int tab) throws Exception {
		main.findViewById(TABS[tab]).performClick();
		settle();
		return names(lv);
	}

	/** 手指从 y1 拖到 y2 */
	private void drag(RefreshListView lv, float y1, float y2) throws Exception {
		// Measuring and laying out the list gives it a size, so the touch events land on it.
		// Moving from a larger y to a smaller one is an upward drag.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y2, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y2, 0));
		settle();
	}

	private static List<String> list(String... s) {
		return Arrays.asList(s);
	}

	/** 联系人选择页交回的收件人 */
	private static Intent picked(Store.User... users) {
		ArrayList<ContactItem> items = new ArrayList<>();
		for (Store.User u : users) {
			ContactItem i = new ContactItem();
			i.setUserId(u.id);
			i.setUserName(u.userName);
			i.setUserMobile(u.mobile);
			i.setUserEmail(u.email);
			items.add(i);
		}
		// Builds the result the contact picker returns: an ArrayList of ContactItem stored under
		// "personList" as a Serializable.
		return new Intent().putExtra("personList", (Serializable) items);
	}

	private void pickRecipients(Activity act, Store.User... users) throws Exception {
		act.findViewById(R.id.selectAddresseeRtLayout).performClick();
		Intent pick = started(act, ContactActivity.class);
		// The recipient button must open the contact picker in select mode before the chosen users
		// are returned.
		assertTrue(pick.getBooleanExtra("isSelect", false));
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, picked(users));
	}

	// 20
	@Test
	public void tabsListWhatTheyNameAndPage() throws Exception {
		// Creates drafts 草稿0 to 草稿10, which is one more than a full page.
		for (int i = 0; i < 11; i++) {
			contract("草稿" + i, 0, b);
		}
		// c has confirmed and b has not. `a` sees it in tab 1, b in tab 2 and c in tab 1.
		contract("确认合同", 1, b, c).party(c.id).confirmed = true;
		// Only `a` (party 0) has signed, so it is in tab 3 for `a` and tab 4 for b.
		contract("签署合同", 2, b).parties.get(0).signed = true;
		Store.Contract done = contract("完成合同", 2, b);
		done.parties.get(0).signed = done.party(b.id).signed = true;
		contract("拒绝合同", 2, b).party(b.id).rejected = true;

		RefreshListView lv = openManager(a);
		// The first page holds 10 drafts, newest first, so 草稿10 leads.
		assertEquals(10, names(lv).size());
		assertEquals("草稿10", names(lv).get(0));
		drag(lv, 600, 100); // 上拉：下一页
		assertEquals(11, names(lv).size());
		contract("新草稿", 0);
		drag(lv, 100, 700); // 下拉：重新取第一页
		// A refresh replaces the list with page one again, so the count drops back to 10 and the
		// newest draft leads.
		assertEquals(10, names(lv).size());
		assertEquals("新草稿", names(lv).get(0));
		// Position 1 is the first contract row. Opening it edits the last contract added, 新草稿.
		lv.performItemClick(null, 1, 0);
		Intent edit = started(main, CreateContractActivity.class);
		assertEquals(db.contracts.get(db.contracts.size() - 1).id, edit.getStringExtra("contactId"));

		assertEquals(list("确认合同"), tab(lv, 1));
		assertEquals(list(), tab(lv, 2));
		assertEquals(list("签署合同"), tab(lv, 3));
		lv.performItemClick(null, 1, 0);
		Intent look = started(main, LookContractActivity.class);
		// The operate type matches tab index 3, and the other sign type is the contract's sign
		// type, 2.
		assertEquals(3, look.getIntExtra("operateType", -1));
		assertEquals(2, look.getIntExtra("otherSignType", -1));
		assertEquals(list(), tab(lv, 4));
		assertEquals(list("完成合同"), tab(lv, 5));
		assertEquals(list("拒绝合同"), tab(lv, 6));

		// 收件人看到的
		lv = openManager(b);
		// b has no drafts of his own, so his default tab is empty.
		assertEquals(list(), names(lv));
		assertEquals(list("确认合同"), tab(lv, 2));
		assertEquals(list("签署合同"), tab(lv, 4));
		assertEquals(list(), tab(lv, 3));
		assertEquals(list("完成合同"), tab(lv, 5));
		assertEquals(list("拒绝合同"), tab(lv, 6));
		lv = openManager(c);
		assertEquals(list("确认合同"), tab(lv, 1));
		assertEquals(list(), tab(lv, 2));
	}

	// 已删除的草稿打不开
	@Test
	public void deletedDraftCannotBeOpened() throws Exception {
		Store.Contract draft = contract("旧草稿", 0);
		draft.deleted = true;
		// The draft is marked deleted in the store before the editor asks the server for it.
		Robolectric.buildActivity(CreateContractActivity.class, new Intent().putExtra("contactId", draft.id)).setup();
		settle();
		assertEquals("合同不存在", ShadowToast.getTextOfLatestToast());
	}

	// 21
	@Test
	public void searchListsMatchesWithStateAndOpensThem() throws Exception {
		Store.Contract sign = contract("租房合同", 2, b);
		contract("租车合同", 0, b);
		contract("借款合同", 1, b);
		ContractSearchActivity s = Robolectric.buildActivity(ContractSearchActivity.class).setup().get();
		s.findViewById(R.id.searchBtn).performClick();
		// Searching with an empty box only raises a toast.
		assertEquals(s.getString(R.string.contract_search_input), ShadowToast.getTextOfLatestToast());

		type(s, R.id.searchEdit, "租");
		s.findViewById(R.id.searchBtn).performClick();
		settle();
		ListView lv = (ListView) s.findViewById(R.id.listView);
		// "租" matches two of the three contracts. They are listed in reverse creation order.
		assertEquals(list("租车合同", "租房合同"), names(lv));
		assertEquals(s.getString(R.string.found) + 2 + s.getString(R.string.row_records),
				text(s, R.id.searchNumText));
		assertEquals("草稿", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.stateText)).getText());
		// `a` has not signed the signing contract, so it shows as waiting on the current user.
		assertEquals("待我签署", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.stateText)).getText());

		lv.performItemClick(null, 0, 0);
		Intent draft = started(s, CreateContractActivity.class);
		assertEquals(0, draft.getIntExtra("operateType", -1));
		// 待我签署：与列表一样给出页签号与合同的 SignType
		lv.performItemClick(null, 1, 0);
		Intent look = started(s, LookContractActivity.class);
		assertEquals(sign.id, look.getStringExtra("contractId"));
		assertEquals(ContractType.MY_SIGN, look.getIntExtra("operateType", -1));
		assertEquals(2, look.getIntExtra("otherSignType", -1));

		// 没有匹配：列表清空
		type(s, R.id.searchEdit, "没有这个");
		s.findViewById(R.id.searchBtn).performClick();
		settle();
		// A search with no match empties the list the earlier search filled.
		assertEquals(0, lv.getCount());
	}

	// 22
	@Test
	public void detailShowsNameValidityAndHistory() throws Exception {
		Store.Contract k = contract("服务合同", 2, b, c);
		// A deadline of 1 is shown as seven days.
		k.signDeadline = 1;
		k.party(b.id).signed = true;
		k.party(b.id).signTime = System.currentTimeMillis();
		ContractDetailActivity d = Robolectric.buildActivity(ContractDetailActivity.class,
				new Intent().putExtra("contractId", k.id)).setup().get();
		settle();
		assertEquals(d.getString(R.string.contract_detail_name) + "服务合同",
				text(d, R.id.contractNameText));
		assertEquals(d.getString(R.string.contract_validity_period) + d.getString(R.string.seven_days),
				text(d, R.id.validityPeriodText));
		ListView lv = (ListView) d.findViewById(R.id.detailListView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.stateText)).getText() + " "
					+ ((TextView) row.findViewById(R.id.nameText)).getText() + " "
					+ !text(row, R.id.dateText).isEmpty());
		}
		// One row per party, in party order. The name column shows the mobile, and only b, who
		// signed, has a date.
		assertEquals(list("未签署 13800000001 false", "已签署 13800000002 true", "未签署 13800000003 false"), rows);
	}

	// 服务端答成功却没有 Data：提示获取失败，不崩溃
	@Test
	public void detailWithoutDataShowsFailure() throws Exception {
		// This route is replaced so the server answers success with a null Data.
		server.route("/AppApi/Contract/GetContractInfo", r -> StubServer.ok(null));
		Robolectric.buildActivity(ContractDetailActivity.class, new Intent().putExtra("contractId", "x")).setup();
		waitForToast(str(R.string.get_data_fail));
	}

	private static File pdf(String text) throws Exception {
		// Writes a one-page PDF to a temp file. Closing the document finishes writing it.
		File f = File.createTempFile("contract", ".pdf");
		Document doc = new Document();
		PdfWriter.getInstance(doc, new FileOutputStream(f));
		doc.open();
		doc.add(new Paragraph(text));
		doc.close();
		return f;
	}

	// 23：从选好的 PDF 新建，上传后保存并去签署；缺项各有提示
	@Test
	public void createFromPdfUploadsThenSaves() throws Exception {
		File file = pdf("contract body");
		// The screen reads the PDF path from this static field, so it is set before the activity
		// is built.
		SavePicture.pdfPath = file.getPath();
		CreateContractActivity act = Robolectric.buildActivity(CreateContractActivity.class,
				new Intent().putExtra("operateType", 20)).setup().get();
		TextView next = (TextView) act.findViewById(R.id.leftText);
		assertEquals(act.getString(R.string.next_step), next.getText().toString());
		// Each click reports the first missing field: name, then number, then recipients.
		next.performClick();
		waitForToast(str(R.string.please_input_contract_name));
		type(act, R.id.contractNameEtText, "采购合同");
		next.performClick();
		waitForToast(str(R.string.please_input_contract_number));
		type(act, R.id.contractNumEtText, "CG-001");
		next.performClick();
		waitForToast(str(R.string.please_select_person));
		pickRecipients(act, b);
		next.performClick();
		Intent look = started(act, LookContractActivity.class);
		assertEquals(20, look.getIntExtra("operateType", -1));
		Store.Contract k = db.contract(look.getStringExtra("contractId"));
		assertEquals("CG-001", k.number);
		// The bytes the server stored must equal the local file.
		assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(file.toPath()), server.fileAt(k.fileUrl)));
		assertTrue(act.isFinishing());
		// The new contract waits on b's signature, tab 4.
		assertEquals(list("采购合同"), tab(openManager(b), 4));
	}

	// 23：编辑草稿（期限、有效期、收件人），保存，再发起确认
	@Test
	public void editDraftSaveThenSendToConfirm() throws Exception {
		Store.Contract k = contract("劳务合同", 0, b);
		k.signDeadline = 1;
		k.signType = 0;
		k.expireTime = "2030-01-01";
		ActivityController<CreateContractActivity> ctl = Robolectric.buildActivity(CreateContractActivity.class,
				new Intent().putExtra("contactId", k.id)).setup();
		CreateContractActivity act = ctl.get();
		settle();
		assertEquals("劳务合同", ((EditText) act.findViewById(R.id.contractNameEtText)).getText().toString());
		// 七天的草稿仍显示七天
		assertEquals(act.getString(R.string.seven_days),
				text(act, R.id.closingDeadlineValueText));
		act.findViewById(R.id.validPeriodRtLayout).performClick();
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) pick.findViewById(R.id.yearWheel)).setCurrentItem(
				((WheelView) pick.findViewById(R.id.yearWheel)).getCurrentItem() + 1);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2031-01-01", text(act, R.id.validPeriodValueText));
		pickRecipients(act, b, c);
		act.findViewById(R.id.titleRightImg).performClick();
		// Save is reached through the popup from the title's right icon.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.saveText).performClick();
		waitFor(act::isFinishing);
		assertEquals(1, k.signDeadline);
		assertEquals("2031-01-01", k.expireTime);
		// Three parties: `a` plus b and c.
		assertEquals(3, k.parties.size());

		act = Robolectric.buildActivity(CreateContractActivity.class, new Intent().putExtra("contactId", k.id)).setup().get();
		settle();
		act.findViewById(R.id.closingDeadlineRtLayout).performClick();
		// Choosing the permanent deadline changes the stored deadline from 1 to 0 once the draft
		// is sent for confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.permanentText).performClick();
		TextView affirm = (TextView) act.findViewById(R.id.leftText);
		assertEquals(act.getString(R.string.initiate_affirm), affirm.getText().toString());
		affirm.performClick();
		waitForToast(str(R.string.affirm_success));
		assertEquals(0, k.signDeadline);
		assertEquals(list("劳务合同"), tab(openManager(a), 1));
		// After confirmation is sent, `a` sees it in tab 1 and c in tab 2.
		assertEquals(list("劳务合同"), tab(openManager(c), 2));
	}

	// 23：草稿发起签署；删除草稿
	@Test
	public void draftSendToSignAndDelete() throws Exception {
		Store.Contract k = contract("合作协议", 0, b);
		Store.Contract gone = contract("作废草稿", 0);
		CreateContractActivity act = Robolectric.buildActivity(CreateContractActivity.class,
				new Intent().putExtra("contactId", k.id)).setup().get();
		settle();
		act.findViewById(R.id.rightText).performClick();
		Intent look = started(act, LookContractActivity.class);
		// Sending a draft to sign opens the viewer with operate type 0 and the draft's id.
		assertEquals(0, look.getIntExtra("operateType", -1));
		assertEquals(k.id, look.getStringExtra("contractId"));

		act = Robolectric.buildActivity(CreateContractActivity.class, new Intent().putExtra("contactId", gone.id)).setup().get();
		settle();
		act.findViewById(R.id.titleRightImg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.delText).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(act::isFinishing);

		RefreshListView lv = openManager(a);
		// 作废草稿 was deleted, and 合作协议 now sits in tab 4 for both `a` and b.
		assertEquals(list(), names(lv));
		assertEquals(list("合作协议"), tab(lv, 4));
		assertEquals(list("合作协议"), tab(openManager(b), 4));
	}

	private static ImageItem photo(int w, int h) throws Exception {
		File f = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		ImageItem i = new ImageItem();
		i.setImgURL("file://" + f.getPath());
		return i;
	}

	// 24
	@Test
	public void photosBecomeOnePdfContract() throws Exception {
		ActivityController<CreatePhotoContractActivity> ctl = Robolectric.buildActivity(CreatePhotoContractActivity.class).setup();
		CreatePhotoContractActivity act = ctl.get();
		GridView grid = (GridView) act.findViewById(R.id.photoGrid);
		grid.performItemClick(null, 0, 0);
		started(act, GalleryActivity.class);
		// The gallery's choice goes through the static SavePicture.imgList. Pausing and resuming
		// the screen makes it read the list again.
		SavePicture.imgList.addAll(Arrays.asList(photo(800, 600), photo(600, 800), photo(400, 400)));
		ctl.pause().resume();
		// Four cells for three photos: the grid has one cell more than the photos.
		assertEquals(4, grid.getAdapter().getCount());
		idle();
		assertEquals(grid.getLayoutParams().width, grid.getWidth());
		assertEquals(4, grid.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertTrue(grid.getChildAt(i).getRight() <= grid.getWidth() && grid.getChildAt(i).getWidth() > 0);
		}
		// Removing one photo leaves two photos, and three cells.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.delImg).performClick();
		assertEquals(3, grid.getAdapter().getCount());

		pickRecipients(act, b);
		act.findViewById(R.id.nextBtn).performClick();
		assertEquals(act.getString(R.string.please_input_contract_name), ShadowToast.getTextOfLatestToast());
		type(act, R.id.contractNameEtText, "照片合同");
		type(act, R.id.contractNumEtText, "ZP-1");
		// 几千像素宽的相机照片
		SavePicture.imgList.add(photo(4000, 300));
		ctl.pause().resume();
		act.findViewById(R.id.nextBtn).performClick();
		// 生成 PDF 时进度框显示着
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent look = started(act, LookContractActivity.class);
		assertEquals(20, look.getIntExtra("operateType", -1));
		Store.Contract k = db.contract(look.getStringExtra("contractId"));
		PdfReader pdf = new PdfReader(server.fileAt(k.fileUrl));
		int images = 0;
		for (int p = 1; p <= pdf.getNumberOfPages(); p++) {
			// Counts the XObjects in each page's resources. The three photos must give three in
			// total.
			images += pdf.getPageResources(p).getAsDict(com.itextpdf.text.pdf.PdfName.XOBJECT).size();
			// 每张图都在 A4 宽度之内
			new PdfReaderContentParser(pdf).processContent(p, new RenderListener() {
				public void renderImage(ImageRenderInfo info) {
					// For an image, I11 of its transform is its drawn width in points. The check
					// requires that width to be at most the A4 page width.
					assertTrue(info.getImageCTM().get(Matrix.I11) <= PageSize.A4.getWidth());
				}

				public void beginTextBlock() {
				}

				public void renderText(TextRenderInfo info) {
				}

				public void endTextBlock() {
				}
			});
		}
		assertEquals(3, images);
		assertEquals(list("照片合同"), tab(openManager(b), 4));
	}
}
