/*
 * Follows the app from StartActivity to the screen it opens after the splash and saves both as
 * images. The second screen's class is read from the intent StartActivity started and built with
 * that same intent, so its extras reach it. NATIVE graphics mode lets drawing produce real pixels,
 * and the qualifiers fix the screen size.
 */
package com.tortalor.ebssign;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tortalor.ebssign.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动示例（不是测试，mvn test 不运行它；README 的启动命令运行它）：启动后端替身，授予运行时权限，
 * 打开启动页，等 2 秒闪屏，跟到下一个界面，打印各界面名称并把每个界面画成 target/screens/ 下的 PNG。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

	/**
	 * Counter that prefixes file names so the images sort in capture order.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(0);
		// Set before any activity is built.
		System.setProperty("api.base", server.base());
		System.out.println("backend stand-in at " + server.base());
		// 用户在系统设置里允许了应用的运行时权限
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);

		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shot(start);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(start).getNextStartedActivity();
		// The target comes from the intent, so whichever screen the start page picks gets opened.
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		shot(Robolectric.buildActivity(type, next).setup().get());
		server.stop();
	}

	/** 打印界面名称，把它的 decor view 画成 PNG */
	private void shot(Activity a) throws Exception {
		View v = a.getWindow().getDecorView();
		// The bitmap matches the decor view; a 360×640 dp screen at xhdpi, 2 px per dp, is
		// 720×1280 px.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// ++shots runs before use, so files are numbered from 1, as in 1-StartActivity.png.
		File f = new File("target/screens", ++shots + "-" + a.getClass().getSimpleName() + ".png");
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + shots + ": " + a.getClass().getName() + " -> " + f.getPath());
	}
}
