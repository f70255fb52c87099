/*
 * Tests the code entry screen against the per-test server. start waits for the app token that the
 * activity requests when it is created. enter types a code, presses validar and waits for the next
 * started intent. Later activities are built by hand from those intents. The codes pick server
 * responses for a guest ticket, a moderator code and an unknown code. The assertions then read the
 * DAOs, the preferences and the session to see what each path stored.
 */
package com.telnovo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.telnovo.AppTestCase;
import com.telnovo.android.R;
import com.telnovo.api.model.ApiEventInfo;
import com.telnovo.api.model.Event;

import data.EventInfoDao;
import fragments.CodeInputFragment;
import fragments.SecondaryCodeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import storage.DatabaseHelper;

public class CodigoActivityTest extends AppTestCase {

	private CodigoActivity start() {
		CodigoActivity a = Robolectric.buildActivity(CodigoActivity.class).setup().get();
		// Every test waits here, so no code is validated before the token request has completed.
		waitFor(() -> prefs().getString("appToken", null) != null);
		return a;
	}

	private static Intent enter(CodigoActivity a, String code) {
		((EditText) a.findViewById(R.id.codigo)).setText(code);
		a.findViewById(R.id.validar).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertStarts(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** The page that EventosActivity, started by the intent, opens on. */
	private static View openedPage(Intent intent) {
		// instantiateItem at the current index returns the fragment the pager already built for
		// that page, so its view is the page on screen.
		EventosActivity list = Robolectric.buildActivity(EventosActivity.class, intent).setup().get();
		ViewPager pager = list.findViewById(R.id.viewpager_default);
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/** First run stores the app token; an unknown guest ticket goes to TicketActivity, which stores the event and opens the list. */
	@Test
	public void guestTicket() {
		CodigoActivity a = start();
		// The primary code form is shown first; moderatorTicket switches to the secondary form.
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CodeInputFragment);
		Intent intent = enter(a, "MARTA20");
		assertStarts(TicketActivity.class, intent);

		TicketActivity t = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
		// The name stays empty until TicketActivity has the event info.
		waitFor(() -> ((TextView) t.findViewById(R.id.nombreEvento)).length() > 0);
		assertEquals("Cumpleaños de Marta", ((TextView) t.findViewById(R.id.nombreEvento)).getText().toString());
		t.findViewById(R.id.anadirEvento).performClick();
		Intent list = shadowOf(t).getNextStartedActivity();
		assertStarts(EventosActivity.class, list);
		// Here the list receives the event id as a plain String in API_EVENT_INFO.
		assertEquals("ab12", list.getStringExtra("API_EVENT_INFO"));
		assertEquals("tk-pedro", app.appHelper.getEventDao().findByEventId("ab12").getToken());
		assertNotNull(app.appHelper.getUserPassDao().getByEventId("ab12"));
		assertNotNull(app.appHelper.getEventInfoDao().findByEventId("ab12"));
		assertEquals("ab12", prefs().getString("currentEventId", null));
	}

	/** A ticket whose eventId without "/" matches a stored event opens the list on that event, without TicketActivity. */
	@Test
	public void storedEvent() throws Exception {
		storeGuestEvent("boda01", "tk-ana");
		ApiEventInfo first = app.appHelper.getEventInfoDao().findByEventId("boda01");
		// boda01's info gets a fixed date before ab12 is stored. The page that opens must
		// therefore come from the ticket's event id, which the name read from it confirms.
		first.setDate("2026-01-01 00:00:00");
		app.appHelper.getEventInfoDao().update(first);
		storeGuestEvent("ab12", "tk-pedro");
		// An unknown current id lets the assertion below show that the code itself switched
		// currentEventId to ab12.
		prefs().edit().putString("currentEventId", "otro").commit();
		CodigoActivity a = start();
		Intent list = enter(a, "MARTA20");
		assertStarts(EventosActivity.class, list);
		assertTrue(a.isFinishing());
		assertEquals("ab12", prefs().getString("currentEventId", null));
		// No third Event row is created; the stored one is reused.
		assertEquals(2, app.appHelper.getEventDao().getAll().size());
		assertEquals("Cumpleaños de Marta", ((TextView) openedPage(list).findViewById(R.id.nombreEvento)).getText().toString());
	}

	/** A moderator code (secondary form) stores Event "<id>MODERATOR", its UserPass and info, then opens the list. */
	@Test
	public void moderatorTicket() {
		CodigoActivity a = start();
		// otroCodigo swaps in the secondary form, and idling lets that fragment transaction
		// commit.
		a.findViewById(R.id.otroCodigo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SecondaryCodeFragment);
		assertStarts(EventosActivity.class, enter(a, "MOD2027"));
		assertTrue(a.isFinishing());

		String adminUrl = server.baseUrl() + "admin?eventId=boda01";
		// Moderator rows are stored under the event id with MODERATOR appended, so they can sit
		// beside a guest row of the same event.
		Event event = app.appHelper.getEventDao().findByEventId("boda01MODERATOR");
		assertTrue(event.isModerator());
		assertEquals("tk-mod-boda01", event.getToken());
		assertEquals(adminUrl, event.getModeratorUrl());
		// The info keeps the plain event id and carries the moderator flag instead.
		ApiEventInfo info = app.appHelper.getEventInfoDao().findByEventId("boda01");
		assertTrue(info.isModerator());
		assertNotNull(app.appHelper.getUserPassDao().getByEventId("boda01MODERATOR"));
		assertEquals("boda01MODERATOR", prefs().getString("currentEventId", null));
		// The session now holds the moderator token.
		assertEquals("tk-mod-boda01", DatabaseHelper.getInstance(app).currentSession.token);
	}

	/** A stored info of the event is updated and marked moderator; the list opens on the moderator page. */
	@Test
	public void moderatorUpdatesInfo() throws Exception {
		storeGuestEvent("boda01", "tk-ana");
		EventInfoDao dao = app.appHelper.getEventInfoDao();
		ApiEventInfo old = dao.findByEventId("boda01");
		old.setName("viejo");
		dao.update(old);
		// Clicking the opened page must start AdminWebviewActivity, which shows the list treats it
		// as a moderator page.
		View page = openedPage(enter(start(), "MOD2027"));
		page.performClick();
		assertStarts(AdminWebviewActivity.class, shadowOf((Activity) page.getContext()).getNextStartedActivity());
		ApiEventInfo info = dao.findByEventId("boda01");
		// The name set just above was replaced by the server's name, so the stored info was
		// updated rather than kept.
		assertEquals("Boda de Ana y Luis", info.getName());
		assertTrue(info.isModerator());
		// The guest Event row for boda01 is still there beside the moderator row.
		assertNotNull(app.appHelper.getEventDao().findByEventId("boda01"));
	}

	/** An empty code sends no request; an unknown one shows the error through ApiCallback. */
	@Test
	public void refusedCodes() {
		CodigoActivity a = start();
		EditText code = a.findViewById(R.id.codigo);
		// Blank input counts as empty. The field gets an error, and no dialog appears, which shows
		// no request was started.
		code.setText("  ");
		a.findViewById(R.id.validar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(code.getError());
		assertNull(ShadowDialog.getLatestDialog());

		code.setText("NOEXISTE");
		a.findViewById(R.id.validar).performClick();
		// Waits for an error-type SweetAlert. By then the first shown dialog must already be
		// dismissed, and no activity may have started.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
				&& ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.ERROR_TYPE);
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
