package com.telnovo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.telnovo.api.model.ApiUser;
import com.telnovo.api.model.Event;
import com.telnovo.api.model.UserPass;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import requests.EventInfoRequest;
import storage.DatabaseHelper;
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
	 * Stores a guest's event as TicketActivity does (event, own pass, info from the server) and
	 * makes it the current one with its session, as EventosActivity does on opening it.
	 */
	protected void storeGuestEvent(String eventId, String token) throws Exception {
		Event event = new Event();
		event.setEventId(eventId);
		event.setToken(token);
		app.appHelper.getEventDao().save(event);
		UserPass userPass = new UserPass();
		userPass.setId(token);
		userPass.setEventId(eventId);
		app.appHelper.getUserPassDao().save(userPass);
		DatabaseHelper.getInstance(app).setSession(token, new ApiUser());
		prefs().edit().putString("currentEventId", eventId).commit();
		app.appHelper.getEventInfoDao().create(new EventInfoRequest(eventId).loadDataFromNetwork());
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
