/*
 * Base for the Robolectric tests: before each test it starts a StubServer on port 0 and puts its
 * base() address in the api.base system property. After each test it stops the server, removes the
 * property and empties every shared-preferences file, so no login state leaks into the next test.
 * The helpers poll the main looper until a condition holds, look up views, and wait for the next
 * activity launch. db is the server's own Store, shared with the server thread, so subclasses lock
 * it when reading or writing.
 */
package com.tortalor.ebssign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortalor.ebssign.server.StubServer;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：每个测试在本进程内启动后端替身，并让应用的请求都发往它
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * One stub server per test; db refers to that server's Store.
	 */
	protected StubServer server;
	protected Store db;

	@Before
	public void startServer() throws Exception {
		// 外部存储固定在一处：ImageUtil.DIR_PATH 等静态路径与 FileProvider 的缓存跨测试保留
		File external = new File("target/external").getAbsoluteFile();
		external.mkdirs();
		// The external storage path stays the same in every test, matching the static paths the
		// comment above relies on.
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		server = new StubServer(0);
		db = server.db;
		// Set before any activity is built, since the tests only build activities after @Before.
		System.setProperty("api.base", server.base());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("api.base");
		Context c = RuntimeEnvironment.getApplication();
		// list() returns null when the shared_prefs directory doesn't exist yet, and the loop is
		// skipped.
		String[] names = new File(c.getApplicationInfo().dataDir, "shared_prefs").list();
		if (names != null) {
			for (String n : names) {
				// The preference name is the file name minus ".xml"; commit() writes
				// synchronously, so the next test starts with empty prefs.
				c.getSharedPreferences(n.replaceAll("\\.xml$", ""), Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
	}

	/** 运行主线程上已到期的消息 */
	protected void idle() {
		// This runs only messages due at the looper's current time and does not move its clock,
		// which is why waitFor sleeps in real time between passes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 反复 idle，直到条件成立；最多约 10 秒 */
	protected void waitFor(Callable<Boolean> cond) throws Exception {
		// Each pass idles, checks the condition, then sleeps 10 ms, until 10000 ms of wall time
		// have passed; the condition is checked after idling, so callbacks just posted count.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
			if (cond.call()) {
				return;
			}
		}
		throw new AssertionError("waitFor: timed out");
	}

	/** 在服务端直接建一个已验证邮箱的个人用户 */
	protected Store.User addUser(String mobile, String email, String password) {
		synchronized (db) {
			// The password is hashed with the same helper the app uses, with user type 0; the
			// confirmed email keeps login from stopping at the verification prompt.
			Store.User u = db.addUser(mobile, email, MD5.EbsEncrypt(password), 0);
			u.emailConfirmed = true;
			return u;
		}
	}

	/** 打开界面（intent 为 null 时按类名） */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create through resume, so the views can be used at once.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** 点击后运行主线程上已到期的消息 */
	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** 等到界面启动下一个应用的界面（略过向系统请求权限），确认是 expected，返回其 Intent */
	protected Intent started(Activity a, Class<?> expected) throws Exception {
		Intent[] i = new Intent[1];
		// The one-element array lets the lambda keep the intent; each poll takes an intent off the
		// queue, and one without a component, such as a permission request, is dropped before the
		// next poll.
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && i[0].getComponent() != null);
		// Only the class name of the first intent with a component is compared.
		assertEquals(expected.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** 等到最近的 toast 是 text */
	protected void waitForToast(String text) throws Exception {
		// Only the latest toast is compared, so a toast that was replaced before a poll is missed.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
