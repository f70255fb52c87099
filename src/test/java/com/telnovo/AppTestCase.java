package com.telnovo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;

/**
 * Each test gets a fresh stand-in API server, with the app's apiUrl setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ApiServer server;
	protected App app;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		app = (App) RuntimeEnvironment.getApplication();
		prefs().edit().putString("apiUrl", server.baseUrl()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("telnovo", Context.MODE_PRIVATE);
	}

	/**
	 * Runs the main looper until the condition holds, for at most 20 s.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("condición no cumplida a tiempo", condition.getAsBoolean());
	}
}
