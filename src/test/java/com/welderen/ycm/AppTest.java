package com.welderen.ycm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.welderen.ycm.app.MjkdApplication;
import com.welderen.ycm.data.UserData;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ycmserver.BackendServer;

/**
 * Base of the app's tests: one backend replacement per JVM, the manifest's permissions granted as
 * the installer does, and helpers that wait for the backend's replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		// Runs before each test class's tests.
		BackendServer.start();
	}

	@Before
	public void grantPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		// Grants every permission the manifest requests, as install does.
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/** Runs the main looper until the condition holds (the backend's reply has been handled). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second limit for the condition.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs pending main-looper messages, which include the TaskHandler results posted from
			// network threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// Fails the test once the deadline passes.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * Takes the step with the network down (every connection goes through a proxy that is not
	 * there) and waits until the app has handled the failure.
	 */
	protected static void offline(Runnable step, Callable<Boolean> failed) throws Exception {
		ProxySelector network = ProxySelector.getDefault();
		// Binding then closing a free port gives an address where connections are refused.
		// Requests through a proxy there fail with an IOException, which the app sees as code -1.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
		try {
			step.run();
			waitFor(failed);
		} finally {
			// Restored even if the step or the wait fails, so later tests have the network.
			ProxySelector.setDefault(network);
		}
	}

	/** Runs the main looper until a new toast shows (the reply to what was just sent); its text. */
	protected static String waitForToast() throws Exception {
		// Counted before waiting, so an earlier toast cannot satisfy the wait.
		final int shown = ShadowToast.shownToastCount();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Signs the seed user in through the app's own silent re-login. */
	protected static UserData signIn() throws Exception {
		final UserData data = UserData.getInstance(RuntimeEnvironment.getApplication());
		// refreshUserData reads these keys. The backend must accept this seed account.
		data.save("LoginId", "ycm001");
		data.save("LoginPwd", "123456");
		MjkdApplication.getInstance().refreshUserData();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// id_user appears only after a login reply with ret 1 has been saved.
				return data.getString("id_user") != null;
			}
		});
		return data;
	}
}
