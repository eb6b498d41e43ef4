/*
 * Covers fingerprint login, the main tabs and the security centre, using Robolectric's shadow
 * fingerprint and keyguard managers as the device. @Before sets up hardware, one enrolled
 * fingerprint and a secure keyguard, plus a server user saved in UserPrefs with account and
 * password, as after a login. The tests then weaken the shadow state or call
 * authenticationSucceeds/Fails to choose a path. The assertions follow those calls without idling.
 */
package com.tortalor.ebssign;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.ebssign.data.User;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.view.contractmanager.ContractManagerFragment;
import com.tortalor.ebssign.view.login.LoginFingerprintActivity;
import com.tortalor.ebssign.view.my.PersonalCenterFragment;
import com.tortalor.ebssign.view.my.SecurityCenterActivity;
import com.tortalor.ebssign.view.sign.SignFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 指纹登录、首页、安全中心；指纹与锁屏由 Robolectric 的影子类充当设备 */
public class HomeTest extends AppTest {

	/**
	 * Shadows of the application's system services; changing them changes what the app sees on its
	 * next check.
	 */
	private ShadowFingerprintManager finger;
	private ShadowKeyguardManager keyguard;

	@Before
	public void fingerprintDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
		finger.setIsHardwareDetected(true);
		// One enrolled fingerprint.
		finger.setDefaultFingerprints(1);
		keyguard = Shadow.extract(app.getSystemService(KeyguardManager.class));
		keyguard.setIsKeyguardSecure(true);
		Store.User u = addUser("13800000001", "a@mail.example", "abc123");
		// The User is built from the Store user's JSON form.
		UserPrefs.setUser(new User(u.toJson()));
		UserPrefs.setUserAccount("13800000001");
		UserPrefs.setUserPwd("abc123");
	}

	/** 当前显示的指纹对话框（含 cancelText） */
	private static Dialog fingerDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns the latest dialog only if it is showing and has a cancelText view; null means no
		// fingerprint dialog is up.
		return d != null && d.isShowing() && d.findViewById(R.id.cancelText) != null ? d : null;
	}

	@Test
	public void fingerprintLogin() throws Exception {
		LoginFingerprintActivity a = Robolectric.buildActivity(LoginFingerprintActivity.class).setup().get();
		assertEquals(str(R.string.have_account) + "13800000001",
				text(a, R.id.haveAccountText));
		// Opening the screen starts fingerprint authentication right away.
		assertTrue(fingerDialog() != null);
		finger.authenticationFails();
		assertEquals("解锁失败", ShadowToast.getTextOfLatestToast());
		finger.authenticationSucceeds();
		// A success launches MainActivity and finishes the login screen.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// 更多：切换账号
		a = Robolectric.buildActivity(LoginFingerprintActivity.class).setup().get();
		// The fingerprint dialog is cancelled first so the "more" menu can be used.
		fingerDialog().findViewById(R.id.cancelText).performClick();
		// 连点两下“更多”弹出两个菜单：先取消上面的，再取消下面的，滑出的是它自己
		a.findViewById(R.id.moreLayout).performClick();
		// Both taps open a menu dialog; the first one is kept to check its own dismissal after the
		// second is cancelled.
		Dialog first = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.moreLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_cancel).performClick();
		// One second of looper time lets the second menu's cancel run its course before the first
		// is cancelled.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		first.findViewById(R.id.item_popupwindows_cancel).performClick();
		// The parent of the first menu's list carries an animation, so the first dialog plays its
		// own slide-out.
		assertNotNull(((View) first.findViewById(R.id.menuListView).getParent()).getAnimation());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// It closes once the animation time has passed.
		assertFalse(first.isShowing());
		a.findViewById(R.id.moreLayout).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuListView)).performItemClick(null, 1, 1);
		// On this screen, item 1 of the menu is account switching, which launches with isSwitch
		// set.
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("isSwitch", false));

		// 设备不满足时的提示
		finger.setDefaultFingerprints(0);
		a.findViewById(R.id.clickLayout).performClick();
		assertEquals("请到设置中设置指纹", ShadowToast.getTextOfLatestToast());
		keyguard.setIsKeyguardSecure(false);
		a.findViewById(R.id.clickLayout).performClick();
		assertEquals("当前设备未处于安全保护中", ShadowToast.getTextOfLatestToast());
		finger.setIsHardwareDetected(false);
		a.findViewById(R.id.clickLayout).performClick();
		assertEquals("当前设备不支持指纹", ShadowToast.getTextOfLatestToast());
	}

	private static boolean shown(MainActivity a, Class<?> type) {
		// Only the first fragment of the type is considered; added and not hidden means it is the
		// visible tab, and a type with no fragment gives false.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.isAdded() && !f.isHidden();
			}
		}
		return false;
	}

	@Test
	public void homeTabsOfferAndBack() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog offer = null;
		// The dialog with an openText view is found among those shown; it appears when
		// MainActivity opens, while fingerprint login is still off.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.openText) != null) {
				offer = d;
			}
		}
		assertTrue(offer.isShowing());
		// The sign tab is the one shown and selected at start.
		assertTrue(shown(a, SignFragment.class) && a.findViewById(R.id.signLayout).isSelected());
		a.findViewById(R.id.contractManagerLayout).performClick();
		idle();
		assertTrue(shown(a, ContractManagerFragment.class) && !shown(a, SignFragment.class));
		a.findViewById(R.id.mineLayout).performClick();
		idle();
		assertTrue(shown(a, PersonalCenterFragment.class) && !shown(a, ContractManagerFragment.class));
		assertTrue(a.findViewById(R.id.mineLayout).isSelected() && !a.findViewById(R.id.signLayout).isSelected());

		// Accepting the offer closes the dialog and opens the security centre.
		offer.findViewById(R.id.openText).performClick();
		assertFalse(offer.isShowing());
		assertEquals(SecurityCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The first back press only shows quit_prompt; the second finishes the activity.
		a.onBackPressed();
		assertEquals(str(R.string.quit_prompt), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void securityCenterSwitches() throws Exception {
		SecurityCenterActivity a = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
		// The phone is masked as the first three digits, four stars, then the last four.
		assertEquals("138****0001", text(a, R.id.phoneText));
		assertEquals("a@mail.example", text(a, R.id.emailText));
		android.view.View login = a.findViewById(R.id.fingerprintLoginRtCb);
		android.view.View sign = a.findViewById(R.id.fingerprintSignCb);

		// Turning fingerprint login on asks for a fingerprint; a failure leaves both the switch
		// and the pref off.
		login.performClick();
		assertEquals(str(R.string.please_verify_fingerprint),
				((TextView) fingerDialog().findViewById(R.id.verifyFingerprintsText)).getText().toString());
		finger.authenticationFails();
		assertFalse(login.isSelected() || UserPrefs.isFingerprintLogin());
		finger.authenticationSucceeds();
		assertTrue(login.isSelected() && UserPrefs.isFingerprintLogin());
		// A success also closes the fingerprint dialog.
		assertTrue(fingerDialog() == null);

		sign.performClick();
		// Cancelling the dialog leaves fingerprint signing off.
		fingerDialog().findViewById(R.id.cancelText).performClick();
		assertFalse(sign.isSelected() || UserPrefs.isFingerprintSign());
		sign.performClick();
		finger.authenticationSucceeds();
		assertTrue(sign.isSelected() && UserPrefs.isFingerprintSign());

		// Turning either switch off needs no fingerprint: both are off right after the taps.
		login.performClick();
		sign.performClick();
		assertFalse(login.isSelected() || UserPrefs.isFingerprintLogin());
		assertFalse(sign.isSelected() || UserPrefs.isFingerprintSign());
	}
}
