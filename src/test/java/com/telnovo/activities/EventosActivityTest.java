/*
 * Tests the event list. store writes an Event and an ApiEventInfo dated a number of days from now.
 * A moderator event is stored under its id plus MODERATOR, with an admin URL. open builds the list
 * with an optional API_EVENT_INFO extra. page moves the pager to a position, idles so the page is
 * built, and returns that page fragment's view for reading its name or clicking it.
 */
package com.telnovo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.telnovo.AppTestCase;
import com.telnovo.android.R;
import com.telnovo.api.model.ApiEventInfo;
import com.telnovo.api.model.ApiUser;
import com.telnovo.api.model.Event;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import storage.DatabaseHelper;

public class EventosActivityTest extends AppTestCase {

	private void store(String id, int days, boolean moderator) {
		Event event = new Event();
		event.setEventId(moderator ? id + "MODERATOR" : id);
		// The token t-<id> lets openEvent check which event's session was set.
		event.setToken("t-" + id);
		event.setModerator(moderator);
		event.setModeratorUrl(moderator ? "http://h/admin?eventId=" + id : null);
		app.appHelper.getEventDao().save(event);
		// The name equals the id, so the name shown on a page tells which event the page holds.
		ApiEventInfo info = new Gson().fromJson("{'eventId':'" + id + "','name':'" + id + "'}", ApiEventInfo.class);
		info.setModerator(moderator);
		// The date depends on now: a negative days value gives a past event and a positive one an
		// upcoming event, which drives both the sort and the default selection.
		info.setDate(new DateTime().plusDays(days).toString("yyyy-MM-dd HH:mm:ss"));
		app.appHelper.getEventInfoDao().create(info);
	}

	private static EventosActivity open(String extra) {
		Intent intent = new Intent().putExtra("API_EVENT_INFO", extra);
		return Robolectric.buildActivity(EventosActivity.class, intent).setup().get();
	}

	private static ViewPager pager(EventosActivity a) {
		return a.findViewById(R.id.viewpager_default);
	}

	private static View page(EventosActivity a, int i) {
		pager(a).setCurrentItem(i, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Called after setCurrentItem, instantiateItem returns the fragment already built for that
		// position.
		return ((Fragment) pager(a).getAdapter().instantiateItem(pager(a), i)).getView();
	}

	private static String name(EventosActivity a, int i) {
		return ((TextView) page(a, i).findViewById(R.id.nombreEvento)).getText().toString();
	}

	/** Stored events (moderator too, those without info skipped) sorted by date, nearest upcoming selected; + opens CodigoActivity. */
	@Test
	public void list() {
		store("lejos", 100, false);
		store("pasado", -30, false);
		store("cerca", 10, true);
		// This Event has no info row, so it gets no page: four Event rows give three pages.
		Event bare = new Event();
		bare.setEventId("sinInfo");
		app.appHelper.getEventDao().save(bare);

		EventosActivity a = open(null);
		assertEquals(3, pager(a).getAdapter().getCount());
		// Sorted by date, the order is pasado (-30), cerca (+10), lejos (+100). The nearest
		// upcoming event is cerca at index 1, and it is chosen even though it is a moderator
		// event.
		assertEquals(1, pager(a).getCurrentItem());
		assertEquals("pasado", name(a, 0));
		assertEquals("cerca", name(a, 1));
		assertEquals("lejos", name(a, 2));

		a.findViewById(R.id.actionBarPlusButton).performClick();
		assertEquals(CodigoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The extra chooses the event (case ignored); with no extra and all events past, the last is selected. */
	@Test
	public void selection() {
		store("b", -10, false);
		store("a", -20, false);
		// Sorted, a (-20) comes before b (-10). With nothing upcoming, the last event, b at index
		// 1, is chosen, and an empty extra behaves like no extra.
		assertEquals(1, pager(open(null)).getCurrentItem());
		assertEquals(1, pager(open("")).getCurrentItem());
		store("c", 5, false);
		// With c (+5) added, the nearest upcoming event would be c at index 2. Index 1 therefore
		// shows that the extra "B" picked b, with case ignored.
		assertEquals(1, pager(open("B")).getCurrentItem());
	}

	/** A guest's page opens HomeActivity with its session and token; a moderator's opens AdminWebviewActivity with the adminUrl. */
	@Test
	public void openEvent() {
		store("g", 10, false);
		store("m", 20, true);
		// A different session is set first, so the click must replace it with t-g.
		DatabaseHelper.getInstance(app).setSession("otro", new ApiUser());
		EventosActivity a = open(null);

		// Page 0 is g (+10) and page 1 is m (+20).
		page(a, 0).performClick();
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("g", ((ApiEventInfo) home.getSerializableExtra("API_EVENT_INFO")).getEventId());
		assertEquals("t-g", prefs().getString("PREF_EVENT_TOKEN", null));
		assertEquals("t-g", DatabaseHelper.getInstance(app).currentSession.token);
		assertEquals("g", prefs().getString("currentEventId", null));

		page(a, 1).performClick();
		Intent admin = shadowOf(a).getNextStartedActivity();
		assertEquals(AdminWebviewActivity.class.getName(), admin.getComponent().getClassName());
		// The URL stored with the moderator row is passed on unchanged.
		assertEquals("http://h/admin?eventId=m", admin.getStringExtra("adminUrl"));
		// currentEventId takes the moderator row's id, suffix included.
		assertEquals("mMODERATOR", prefs().getString("currentEventId", null));
	}

	/** A long press and the confirmation delete the pass; the list loses its page. */
	@Test
	public void deletePass() {
		store("x", 10, false);
		store("y", 20, false);
		EventosActivity a = open(null);
		// Long-pressing page 0, which is x at +10, asks for confirmation in a SweetAlert dialog.
		page(a, 0).performLongClick();
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(app.appHelper.getEventDao().findByEventId("x"));
		assertEquals(1, app.appHelper.getEventDao().getAll().size());
		// The same dialog instance switches to the success type after the delete.
		assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlerType());
		// The adapter drops the page at once, leaving y at position 0.
		assertEquals(1, pager(a).getAdapter().getCount());
		assertEquals("y", name(a, 0));
	}
}
