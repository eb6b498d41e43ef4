package com.tortalor.ebssign;

import android.content.Context;
import android.os.Looper;

import com.tortalor.ebssign.server.StubServer;
import com.tortalor.ebssign.server.Store;
import com.tortalor.ebssign.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：每个测试在本进程内启动后端替身，并让应用的请求都发往它
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;
	protected Store db;

	@Before
	public void startServer() throws Exception {
		// 外部存储固定在一处：ImageUtil.DIR_PATH 等静态路径与 FileProvider 的缓存跨测试保留
		File external = new File("target/external").getAbsoluteFile();
		external.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		server = new StubServer(0);
		db = server.db;
		System.setProperty("api.base", server.base());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("api.base");
		Context c = RuntimeEnvironment.getApplication();
		String[] names = new File(c.getApplicationInfo().dataDir, "shared_prefs").list();
		if (names != null) {
			for (String n : names) {
				c.getSharedPreferences(n.replaceAll("\\.xml$", ""), Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
	}

	/** 运行主线程上已到期的消息 */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 反复 idle，直到条件成立；最多约 10 秒 */
	protected void waitFor(Callable<Boolean> cond) throws Exception {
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
			Store.User u = db.addUser(mobile, email, MD5.EbsEncrypt(password), 0);
			u.emailConfirmed = true;
			return u;
		}
	}
}
