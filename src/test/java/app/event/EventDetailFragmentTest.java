/*
 * Checks that opening an event's detail screen replaces stale stored data with the server's, and
 * that the header's expand, collapse and avatar controls behave.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.telnovo.activities.HomeActivity;
import com.telnovo.activities.PerfilActivity;
import com.telnovo.api.model.ApiEventInfo;
import com.telnovo.api.model.ApiEventStats;
import com.telnovo.api.model.ApiLocation;
import com.telnovo.api.model.UserPass;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.dao.UserPassDao;
import data.EventInfoDao;

public class EventDetailFragmentTest extends HomeCase {

	/** Info, stats and own pass come from the server into the DB and the header. */
	@Test
	public void refreshesFromServer() {
		EventInfoDao infos = app.appHelper.getEventInfoDao();
		ApiEventInfo info = infos.findByEventId("boda01");
		// Stale values are stored first, so the later asserts can only pass if the screen fetched
		// and saved the server's copy.
		info.setName("Antes");
		info.setLocation(json("{desc:Antes}", ApiLocation.class));
		// Null stats make the stats asserted below proof of the stats request too.
		info.setApiEventStats(null);
		infos.update(info);
		EventDetailFragment f = shown(open(0));
		info = infos.findByEventId("boda01");
		assertEquals("Boda de Ana y Luis", info.getName());
		ApiEventStats stats = info.getApiEventStats();
		// Photo, pass and unseen counts joined with spaces so one assert checks all three.
		assertEquals("4 5 3", stats.getPhotoCount() + " " + stats.getPassCount() + " " + stats.getUnseenCount());
		assertEquals("Finca El Olivar, Madrid", f.locationText.getText().toString());
		assertEquals("2027-06-12", f.dateText.getText().toString());
		assertEquals("18:00:00", f.timeText.getText().toString());
		UserPass pass = app.appHelper.getUserPassDao().getByEventId("boda01");
		assertEquals("Ana García", pass.getName());
		assertEquals("La novia", pass.getNickname());
		assertEquals(P + "images/pass-ana.png", pass.getPhoto());
	}

	/** Expand hides the menu bar and shows the details, collapse undoes it; the avatar's PerfilActivity result re-fetches the pass. */
	@Test
	public void expandAndAvatar() {
		HomeActivity home = open(0);
		EventDetailFragment f = shown(home);
		f.toggleButton.performClick();
		assertEquals(View.GONE, home.menuBar.getVisibility());
		assertEquals(View.VISIBLE, f.detailsLayout.getVisibility());
		// A tap on the background image collapses the details again.
		f.backgroundImage.performClick();
		assertEquals(View.VISIBLE, home.menuBar.getVisibility());
		assertEquals(View.GONE, f.detailsLayout.getVisibility());

		f.avatar.performClick();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(PerfilActivity.class.getName(), started.intent.getComponent().getClassName());
		// Request codes of activities started from a fragment carry the fragment index in the
		// upper 16 bits, so only the lower 16 are compared.
		assertEquals(230, started.requestCode & 0xffff);
		UserPassDao dao = app.appHelper.getUserPassDao();
		UserPass pass = dao.getByEventId("boda01");
		// The stored name is changed before the result arrives, so seeing the server name again
		// proves the pass was fetched anew.
		pass.setName("Otro");
		dao.update(pass);
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> "Ana García".equals(dao.getByEventId("boda01").getName()));
	}
}
