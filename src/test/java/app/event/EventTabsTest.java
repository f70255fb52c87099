/*
 * Checks the event detail tabs, namely the event photos, the user's own photos, the guests and how
 * previews reach the tabs after the activity is recreated, with tab finding a child fragment by
 * class and shownPhoto reading the photo a tap opened.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.telnovo.activities.HomeActivity;
import com.telnovo.activities.ImagePagerActivity;
import com.telnovo.activities.InvitadoActivity;
import com.telnovo.android.R;
import com.telnovo.api.model.ApiEventPass;
import com.telnovo.api.model.EventContent;
import com.telnovo.api.model.Foto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dao.EventContentDao;
import dao.EventPassDao;

public class EventTabsTest extends HomeCase {

	/** Stored contents plus the synced ones, at most 10 shown; a tap shows the photo. */
	@Test
	public void eventPhotos() {
		EventContentDao dao = app.appHelper.getEventContentDao();
		dao.insert(json("{eventId:boda01,url:'" + P + "content/boda01-c1.jpg'}", EventContent.class));
		for (int i = 0; i < 8; i++) {
			dao.insert(json("{eventId:boda01,url:'" + P + "content/old" + i + ".jpg'}", EventContent.class));
		}
		HomeActivity home = open(0);
		EventPhotosFragment f = tab(home, EventPhotosFragment.class);
		// Nine rows were inserted, so 12 means the sync added three more.
		assertEquals(12, dao.findByEventId("boda01").size());
		// Of the 12 rows the grid shows only 10.
		assertEquals(10, f.gridView.getAdapter().getCount());
		assertEquals(1.0, event().getUpdateTs(), 0);
		f.gridView.performItemClick(null, 0, 0);
		// Position 0 shows the stored c1 URL with the t3 size added.
		assertEquals(P + "content/boda01-c1.jpg?size=t3", shownPhoto(home));
	}

	/** The event's own photos, not another event's; a tap shows the photo; a reload with as many photos shows the new ones. */
	@Test
	public void myPhotos() throws Exception {
		Foto a = foto("boda01", "a.jpg");
		foto("boda01", "b.jpg");
		// A photo of another event, which the tab must not count.
		foto("ab12", "c.jpg");
		HomeActivity home = open(0);
		EventPhotosFragment2 f = tab(home, EventPhotosFragment2.class);
		assertEquals(2, f.photoGrid.getAdapter().getCount());
		f.photoGrid.performItemClick(null, 0, 0);
		assertEquals(a.getUrl(), shownPhoto(home));

		app.appHelper.getFotoRepository().dao.delete(a);
		Foto d = foto("boda01", "d.jpg");
		// With a deleted and d added the count stays 2, so only the item check proves the reload
		// replaced the data.
		f.reloadData();
		assertEquals(d.getUrl(), ((Foto) f.photoGrid.getAdapter().getItem(1)).getUrl());
	}

	/** After a rotation, the previews reach the restored tabs. */
	@Test
	public void previewsAfterRotation() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		settle();
		// Recreating the activity rebuilds the fragments as after a rotation.
		home.recreate();
		settle();
		EventPhotosFragment f = tab(home.get(), EventPhotosFragment.class);
		int shown = f.gridView.getAdapter().getCount();
		app.appHelper.getEventContentDao().insert(json("{eventId:boda01,url:'" + P + "content/new.jpg'}", EventContent.class));
		((EventDetailFragment) shown(home.get())).refreshPreviews();
		// One more item than before shows the new row reached the restored tab instance.
		assertEquals(shown + 1, f.gridView.getAdapter().getCount());
	}

	/** Stored passes merged with the synced ones, own pass left out; a tap opens InvitadoActivity. */
	@Test
	public void guests() {
		EventPassDao dao = app.appHelper.getEventPassDao();
		// Stored with an old name so the later assert shows the sync overwrote it.
		dao.insert(json("{eventId:boda01,id:p-luis,name:Viejo}", ApiEventPass.class));
		HomeActivity home = open(0);
		EventDetailFragment detail = shown(home);
		// Selecting page 2 and settling makes sure the guests tab exists when looked up.
		detail.pager.setCurrentItem(2);
		settle();
		EventGuestsFragment f = tab(home, EventGuestsFragment.class);
		assertEquals(5, dao.findByEventId("boda01").size());
		assertEquals("Luis Martín", dao.findPass("boda01", "p-luis").getName());
		// Five stored passes minus the own pass give the four shown.
		assertEquals(4, f.galleryGrid.getAdapter().getCount());
		assertTrue(f.passes.stream().noneMatch(p -> p.getId().equals("tk-ana")));
		assertEquals(1.0, event().getPassUpdateTs(), 0);
		f.galleryGrid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		InvitadoActivity guest = Robolectric.buildActivity(InvitadoActivity.class, intent).setup().get();
		assertEquals("Luis Martín", ((TextView) guest.findViewById(R.id.nombre)).getText().toString());
	}

	private static <T> T tab(HomeActivity home, Class<T> type) {
		// Searches only the child fragments of the shown EventDetailFragment; a missing tab fails
		// with its simple class name.
		for (Fragment f : ((EventDetailFragment) shown(home)).getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	private static String shownPhoto(HomeActivity home) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		// Returns the first image of the list passed, not necessarily the tapped one.
		return intent.<Foto>getParcelableArrayListExtra("IMAGES").get(0).getUrl();
	}
}
