/*
 * Checks where StartActivity goes once its splash delay ends, based on what UserPrefs holds. Each
 * check builds a new StartActivity, so prefs changed between checks take effect.
 */
package com.tortalor.ebssign;

import android.Manifest;
import android.content.Intent;

import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.view.login.LoginAccountActivity;
import com.tortalor.ebssign.view.login.LoginFingerprintActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 启动页：2 秒后按已存的账号去欢迎页或登录页 */
public class StartTest extends AppTest {

	private Intent nextAfterSplash() {
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		// 2100 ms is just past the 2-second splash, so the delayed start has run.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void nothingStoredAsksPermissionsAndGoesToWelcome() {
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		// With nothing stored, the start page asks for runtime permissions at once, contacts among
		// them.
		assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.READ_CONTACTS));
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals(WelcomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedAccountGoesToLogin() {
		UserPrefs.setMobile("13800000001");
		UserPrefs.setUserPwd("abc123");
		Intent next = nextAfterSplash();
		assertEquals(LoginAccountActivity.class.getName(), next.getComponent().getClassName());
		// A stored mobile and password open account login with isReturnWelcome set; adding the
		// fingerprint flag switches to fingerprint login.
		assertEquals(true, next.getBooleanExtra("isReturnWelcome", false));
		UserPrefs.setFingerprintLogin(true);
		assertEquals(LoginFingerprintActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
	}
}
