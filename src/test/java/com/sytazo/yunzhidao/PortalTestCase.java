/*
 * Base for tests that need the portal. It starts a PortalServer over a temporary folder, points
 * Contant at its port and launches MainActivity through its full lifecycle. One server is made per
 * test and kept for any further startMain in that test, then stopped after it. waitFor lets tests
 * wait on network callbacks while main-thread messages keep running.
 */
package com.sytazo.yunzhidao;

import static org.junit.Assert.assertTrue;

import com.sytazo.yunzhidao.activity.MainActivity;
import com.sytazo.yunzhidao.constants.Contant;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** 起门户替身，把应用指向它，再像系统那样启动 MainActivity */
public abstract class PortalTestCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected PortalServer portal;
	protected String host;

	protected MainActivity startMain(int announcedVersion) throws Exception {
		if (portal == null) {
			// Port 0 is requested and getPort reads back the real port. The announced version of
			// the first call holds for the whole test; later arguments are ignored.
			portal = new PortalServer(0, folder.getRoot(), announcedVersion, "download/app.apk");
			// host carries the scheme and a trailing slash, while Contant is given only address
			// and port.
			host = "http://127.0.0.1:" + portal.getPort() + "/";
			Contant.setHost("127.0.0.1:" + portal.getPort());
		}
		return Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void stopPortal() {
		if (portal != null) {
			portal.stop();
		}
	}

	/** 一边跑主线程的消息一边等，网络回调在别的线程 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten-second limit. Each round sleeps 10 ms, then runs pending main-looper work so posted
		// callbacks can change the condition.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("超时", System.currentTimeMillis() < end);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}
}
