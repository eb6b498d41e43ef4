/*
 * Keeps static references to the application and its context for code that has no Context of its
 * own. It also tracks every live activity so quitApp can finish them all. Both statics stay null
 * until onCreate runs.
 */
package com.tortalor.ebssign.system;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局 Context，记录打开的 Activity，quitApp() 全部关闭
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private static Context context;

	/**
	 * Filled by the lifecycle callbacks below: an activity is added when created and removed when
	 * destroyed, so the list holds activities that exist and are not yet destroyed.
	 */
	private final List<Activity> activities = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * 关闭所有打开的界面，退出应用
	 */
	public void quitApp() {
		// The loop runs over a copy, so it stays valid if the list changes while activities are
		// being finished; activities already finishing are skipped.
		for (Activity activity : new ArrayList<>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
