/*
 * Static get/set pairs over one private SharedPreferences file that holds the signed-in user,
 * saved credentials and feature switches. Every call looks the file up through
 * MyApplication.getContext(), so nothing here may run before the application's onCreate has set
 * that context. Writes use apply(), which updates the in-memory values at once and saves to disk
 * in the background. Reads return "", 0 or false for keys never written.
 */
package com.tortalor.ebssign.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortalor.ebssign.system.MyApplication;

/**
 * 用户信息本地保存（SharedPreferences）
 */
public class UserPrefs {
	private static final String PREFS_NAME = "user_prefs";

	private static final String USER_ID = "userId";
	private static final String MOBILE = "mobile";
	private static final String EMAIL = "email";
	private static final String USER_TYPE = "userType";
	private static final String USER_ACCOUNT = "userAccount";
	private static final String USER_PWD = "userPwd";
	private static final String FINGERPRINT_LOGIN = "fingerprintLogin";
	private static final String FINGERPRINT_SIGN = "fingerprintSign";
	private static final String AUTHENTICATE = "authenticate";

	/**
	 * Fetched on each call rather than kept in a field; the platform returns the same instance for
	 * the same file name within the process.
	 */
	private static SharedPreferences prefs() {
		return MyApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		return prefs().getString(key, "");
	}

	private static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	private static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	/**
	 * 登录成功后保存用户信息
	 */
	public static void setUser(User user) {
		// One editor carries all four keys, so they are applied together; user must not be null.
		// Account and password are not touched here and are saved by their own setters.
		prefs().edit()
				.putString(USER_ID, user.getUserId())
				.putString(MOBILE, user.getMobile())
				.putString(EMAIL, user.getEmail())
				.putInt(USER_TYPE, user.getUserType())
				.apply();
	}

	public static String getUserId() {
		return getString(USER_ID);
	}

	public static void setUserId(String userId) {
		putString(USER_ID, userId);
	}

	public static String getMobile() {
		return getString(MOBILE);
	}

	public static void setMobile(String mobile) {
		putString(MOBILE, mobile);
	}

	public static String getEmail() {
		return getString(EMAIL);
	}

	public static void setEmail(String email) {
		putString(EMAIL, email);
	}

	/**
	 * 0 个人 1 企业
	 */
	public static int getUserType() {
		// Returns 0 when nothing was saved, which is the same value as a personal user.
		return prefs().getInt(USER_TYPE, 0);
	}

	public static void setUserType(int userType) {
		prefs().edit().putInt(USER_TYPE, userType).apply();
	}

	public static String getUserAccount() {
		return getString(USER_ACCOUNT);
	}

	public static void setUserAccount(String account) {
		putString(USER_ACCOUNT, account);
	}

	public static String getUserPwd() {
		return getString(USER_PWD);
	}

	public static void setUserPwd(String pwd) {
		putString(USER_PWD, pwd);
	}

	public static boolean isFingerprintLogin() {
		return prefs().getBoolean(FINGERPRINT_LOGIN, false);
	}

	public static void setFingerprintLogin(boolean open) {
		putBoolean(FINGERPRINT_LOGIN, open);
	}

	public static boolean isFingerprintSign() {
		return prefs().getBoolean(FINGERPRINT_SIGN, false);
	}

	public static void setFingerprintSign(boolean open) {
		putBoolean(FINGERPRINT_SIGN, open);
	}

	public static boolean isAuthenticate() {
		return prefs().getBoolean(AUTHENTICATE, false);
	}

	public static void setAuthenticate(boolean authenticate) {
		putBoolean(AUTHENTICATE, authenticate);
	}
}
