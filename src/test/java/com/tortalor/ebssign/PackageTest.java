/*
 * Drives the package screens end to end against the shared in-memory store db, which request
 * handling also uses, so each direct read or change of it here is wrapped in synchronized (db).
 * One test covers the my-packages page, whose header changes with authentication and claim state
 * and whose free package can be claimed only once. Another buys the free product at once and a
 * paid one through BillingClient.payment, then checks order and sign counts. The third pages
 * through purchase records with pull-up and pull-down gestures built by scrollTo and drag.
 */
package com.tortalor.ebssign;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tortalor.billing.BillingClient;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.view.authen.AuthenProcessActivity;
import com.tortalor.ebssign.view.custom.RefreshListView;
import com.tortalor.ebssign.view.my.BuyPackageActivity;
import com.tortalor.ebssign.view.my.BuyRecordActivity;
import com.tortalor.ebssign.view.my.MyPackageActivity;
import com.tortalor.ebssign.view.my.PayPackageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.tortalor.ebssign.MineTest.login;
import static com.tortalor.ebssign.MineTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的套餐、购买套餐与支付、购买记录 */
public class PackageTest extends AppTest {

	/**
	 * Counts orders under the db lock so the read never overlaps a request being handled.
	 */
	private int orders() {
		synchronized (db) {
			return db.orders.size();
		}
	}

	@Test
	public void myPackagesClaimTheFreeOneOnce() throws Exception {
		Store.User u = login(this, 0);
		// 未认证：头部“去认证”按认证状态去认证页
		MyPackageActivity a = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.packageListView);
		// Before authentication the list has one header row holding the certify button, so row 0
		// is that header.
		assertEquals("去认证", text(row(lv, 0), R.id.goCertifiedBtn));
		row(lv, 0).findViewById(R.id.goCertifiedBtn).performClick();
		started(a, AuthenProcessActivity.class);
		a.findViewById(R.id.buyBtn).performClick();
		started(a, BuyPackageActivity.class);
		a.findViewById(R.id.titleRightText).performClick();
		started(a, BuyRecordActivity.class);

		// 已认证、未领过：“免费领取”，领取后头部去掉，列出套餐
		UserPrefs.setAuthenticate(true);
		MyPackageActivity b = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
		ListView lb = (ListView) b.findViewById(R.id.packageListView);
		// The header appears only after the claim-state reply, so the test waits for it rather
		// than asserting right after setup.
		waitFor(() -> lb.getHeaderViewsCount() == 1);
		assertEquals("免费领取", text(row(lb, 0), R.id.goCertifiedBtn));
		// A second page, opened before the claim, keeps showing the free-claim header; it is used
		// below to try claiming again from an out-of-date screen.
		MyPackageActivity d = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
		ListView ld = (ListView) d.findViewById(R.id.packageListView);
		waitFor(() -> ld.getHeaderViewsCount() == 1);
		row(lb, 0).findViewById(R.id.goCertifiedBtn).performClick();
		// After a successful claim the page drops its header and lists the one claimed package, so
		// the count is 1 with no header.
		waitFor(() -> lb.getHeaderViewsCount() == 0 && lb.getCount() == 1);
		// 另一页仍显示“免费领取”：再领被拒，提示显示，加载框关闭
		row(ld, 0).findViewById(R.id.goCertifiedBtn).performClick();
		waitForToast("已领取过免费套餐");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 目录里已没有免费套餐：无可领取，加载框同样关闭
		synchronized (db) {
			// Removes the first catalog product, the one the buy test lists as the free package,
			// so the next claim finds nothing to claim; only the loading dialog closing is
			// checked.
			db.products.remove(0);
		}
		row(ld, 0).findViewById(R.id.goCertifiedBtn).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// lb still shows the package claimed earlier: 5 signs left and 0 signed, matching
		// db.signCount for the user.
		View r = row(lb, 0);
		assertTrue(text(r, R.id.packageNameText).startsWith("免费体验套餐"));
		assertEquals("剩余可签约合同数：5份", text(r, R.id.packageNumText));
		assertEquals("已签约：0份", text(r, R.id.alreadySignNumText));
		assertTrue(text(r, R.id.validityText).matches("\\d{4}-\\d\\d-\\d\\d 至 \\d{4}-\\d\\d-\\d\\d"));
		synchronized (db) {
			assertEquals(5, db.signCount(u.id));
		}

		// 领过之后不再提供
		ActivityController<MyPackageActivity> cc = Robolectric.buildActivity(MyPackageActivity.class).setup();
		MyPackageActivity c = cc.get();
		ListView lc = (ListView) c.findViewById(R.id.packageListView);
		waitFor(() -> lc.getCount() == 1);
		// The row alone proves little, because the claim-state reply may still add a header later;
		// pumping the main looper 20 times over about 400 ms lets that reply land before the
		// header is checked.
		for (int i = 0; i < 20; i++) { // 等“是否领过”的回复
			Thread.sleep(20);
			idle();
		}
		assertEquals(0, lc.getHeaderViewsCount());

		// 套餐在别处删去，回到本页：列表随之清空
		synchronized (db) {
			db.packages(u.id).clear();
		}
		// Pausing and resuming makes the page reload, so with the user's packages emptied in db
		// the list must drop to zero rows.
		cc.pause().resume();
		waitFor(() -> lc.getCount() == 0);
	}

	@Test
	public void buyFreeAtOnceAndPaidThroughBilling() throws Exception {
		Store.User u = login(this, 0);
		BuyPackageActivity a = Robolectric.buildActivity(BuyPackageActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.packageListView);
		// Three catalog products, no header rows.
		waitFor(() -> lv.getCount() == 3);
		assertEquals("免费体验套餐", text(row(lv, 0), R.id.instructionText));
		assertEquals("\uffe50.0", text(row(lv, 0), R.id.priceText));

		// 免费：立即下单，只能一次
		row(lv, 0).findViewById(R.id.buyText).performClick();
		waitForToast("购买成功");
		// The server refuses a second free purchase, so the order count stays at 1.
		row(lv, 0).findViewById(R.id.buyText).performClick();
		waitForToast("已领取过免费套餐");
		assertEquals(1, orders());

		// 付费：去支付页，支付替身答未支付，不生成订单
		row(lv, 1).findViewById(R.id.buyText).performClick();
		// The paid row starts the pay page; its intent is replayed into a real PayPackageActivity.
		Intent pay = shadowOf(a).getNextStartedActivity();
		PayPackageActivity p = Robolectric.buildActivity(PayPackageActivity.class, pay).setup().get();
		assertEquals("基础套餐", text(p, R.id.productNameText));
		assertEquals("签约 20 份", text(p, R.id.productDescText));
		assertEquals("\uffe510.0", text(p, R.id.amountText));
		p.findViewById(R.id.payBtn).performClick();
		// The toast is read straight after the click, so with the default payment the refusal
		// happens before any request; after idle the order count is still 1.
		assertEquals("支付未完成，未生成订单", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(1, orders());

		// 测试把支付替身设为已支付：下单并返回 RESULT_OK
		BillingClient.Payment unpaid = BillingClient.payment;
		// Installs a payment that always succeeds; the finally puts the previous one back so later
		// tests keep the default.
		BillingClient.payment = (activity, productId, amount) -> true;
		try {
			p.findViewById(R.id.payBtn).performClick();
			waitFor(p::isFinishing);
		} finally {
			BillingClient.payment = unpaid;
		}
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(2, orders());
		synchronized (db) {
			// 25 signs: 5 from the free package plus the 20 the basic package grants.
			assertEquals(25, db.signCount(u.id));
		}
		// Returning RESULT_OK to the buy page makes it reload the catalog; waiting for the dialog
		// to close as well ensures the reload has finished.
		shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
		waitFor(() -> lv.getCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());

		// 目录清空后再刷新：列表随之清空
		synchronized (db) {
			db.products.clear();
		}
		// The same result again reloads from the now empty catalog, so the list must empty.
		shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
		waitFor(() -> lv.getCount() == 0);
	}

	private static int rows(ListView lv) {
		// Data rows only; for example a count of 11 with one header and one footer gives 9.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 滚到顶（pos 0）或到底 */
	private static void scrollTo(ListView lv, int pos) {
		// pos only picks the direction: 0 scrolls up, any other value scrolls down, each of the 20
		// steps by one full list height.
		for (int i = 0; i < 20; i++) {
			lv.scrollListBy(pos == 0 ? -lv.getHeight() : lv.getHeight());
		}
	}

	private void drag(ListView lv, float fromY, float toY) {
		// One gesture: DOWN at fromY, ten MOVE events 20 ms apart on a straight line, UP at 300
		// ms, x fixed at 50; from 400 to 100 the moves land at 370, 340 and so on down to 100, an
		// upward drag.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/**
	 * Puts an order straight into db with price 10; state is the bill state the record list
	 * filters on.
	 */
	private void addOrder(Store.User u, String content, int state) {
		synchronized (db) {
			Store.Order o = new Store.Order();
			o.billId = db.newId();
			o.userId = u.id;
			o.content = content;
			o.price = 10;
			o.billState = state;
			o.createTime = Store.now(0);
			db.orders.add(o);
		}
	}

	@Test
	public void buyRecordsPagedWithPullToRefresh() throws Exception {
		Store.User u = login(this, 0);
		for (int i = 0; i < 12; i++) {
			// Order 11 gets state 0 and is hidden, leaving 11 visible orders.
			addOrder(u, "订单" + i, i == 11 ? 0 : 1); // 状态 0 的不显示
		}
		BuyRecordActivity a = Robolectric.buildActivity(BuyRecordActivity.class).setup().get();
		RefreshListView lv = (RefreshListView) a.findViewById(R.id.buyRecordListView);
		// The first page holds 9 rows, newest first, so order 10 leads because order 11 is hidden.
		waitFor(() -> rows(lv) == 9);
		View first = row(lv, lv.getHeaderViewsCount());
		assertEquals("订单10", text(first, R.id.billContentText));
		assertEquals("\uffe510.0", text(first, R.id.billPriceText));

		// 拉到底：下一页接在后面
		scrollTo(lv, lv.getCount() - 1);
		// Loading more only happens with the last item on screen, so that is checked before
		// dragging.
		assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
		drag(lv, 400, 100);
		// The next page appends the remaining 2 visible orders: 9 + 2 = 11.
		waitFor(() -> rows(lv) == 11);

		// 下拉刷新：回到第一页
		addOrder(u, "新订单", 1);
		scrollTo(lv, 0);
		// A pull-down refresh needs the list scrolled to its top.
		assertEquals(0, lv.getFirstVisiblePosition());
		drag(lv, 10, 800);
		// Refresh replaces the list with the first page again, 9 rows led by the order just added.
		waitFor(() -> rows(lv) == 9 && "新订单".equals(text(row(lv, lv.getHeaderViewsCount()), R.id.billContentText)));

		// 记录都没了：刷新后列表为空
		synchronized (db) {
			db.orders.clear();
		}
		drag(lv, 10, 800);
		// With no orders left, a refresh leaves no data rows.
		waitFor(() -> rows(lv) == 0);
	}
}
