/*
 * Base for the tests of the screens reached from HomeActivity. Before each test it stores boda01
 * through storeGuestEvent. open then builds HomeActivity, can click a menu item, and calls settle,
 * which idles the main looper and waits until no shown dialog is still showing. shown returns
 * whatever fragment sits in the container, cast to the caller's type. The other helpers read the
 * stored event, parse JSON with Gson and create pending photo rows that point at real files.
 */
package app.event;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.telnovo.AppTestCase;
import com.telnovo.activities.HomeActivity;
import com.telnovo.android.R;
import com.telnovo.api.model.Event;
import com.telnovo.api.model.Foto;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * boda01 stored as tk-ana's current event; opens HomeActivity and waits out its requests.
 */
public abstract class HomeCase extends AppTestCase {

	/**
	 * Prefix the subclasses use when they set remote URLs on photo rows, as in P +
	 * "content/b.jpg".
	 */
	public static final String P = "http://api.photo-service.example/";

	@Before
	public void storeEvent() throws Exception {
		storeGuestEvent("boda01", "tk-ana");
	}

	/**
	 * A menu of 0 leaves the activity on the screen it opens on. Any other id is clicked, and the
	 * looper is settled again so the new fragment's loads finish before the test reads it.
	 */
	protected HomeActivity open(int menu) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		if (menu != 0) {
			home.findViewById(menu).performClick();
			settle();
		}
		return home;
	}

	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		// A single idle can return while work off the main thread is still running. Polling until
		// every shown dialog is dismissed covers that, up to waitFor's 20 s limit.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** A pull to refresh whose request fails must end. */
	protected void refreshFails(Fragment f) {
		// Requests made after this go to another base path under the same server, and the test
		// expects the refresh request to fail there.
		prefs().edit().putString("apiUrl", server.baseUrl() + "nada/").commit();
		PtrFrameLayout pull = f.getView().findViewById(R.id.rotate_header_grid_view_frame);
		pull.autoRefresh(true, 0);
		waitFor(() -> !pull.isRefreshing());
	}

	@SuppressWarnings("unchecked")
	protected static <T> T shown(HomeActivity home) {
		// Generics are erased, so a wrong target type fails with ClassCastException at the
		// caller's assignment rather than here.
		return (T) home.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected static <T> T json(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	protected Event event() {
		return app.appHelper.getEventDao().findByEventId("boda01");
	}

	protected Foto foto(String eventId, String name) throws Exception {
		File file = new File(app.getFilesDir(), name);
		Files.write(file.toPath(), name.getBytes());
		Foto foto = new Foto(name, "file://" + file);
		foto.setEventId(eventId);
		foto.setPendiente(true);
		app.appHelper.getFotoRepository().dao.create(foto);
		return foto;
	}
}
