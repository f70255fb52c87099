/*
 * Checks the gallery screen: what it shows and opens, how a sync merges server contents into
 * stored rows, the pull to refresh, and which photos each combination of filter flags leaves, with
 * ids shortening photo URLs to their c-number for compact asserts.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.telnovo.activities.HomeActivity;
import com.telnovo.activities.ImagePagerActivity;
import com.telnovo.android.R;
import com.telnovo.api.model.Event;
import com.telnovo.api.model.EventContent;
import com.telnovo.api.model.Foto;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import dao.EventContentDao;
import requests.RemoteDeleteRequest;

public class GalleryFragmentTest extends HomeCase {

	private static final String C1 = P + "content/boda01-c1.jpg";

	/** Stored and synced contents shown; a tap opens ImagePagerActivity at that photo. */
	@Test
	public void showsAndOpens() {
		HomeActivity home = open(R.id.menuGaleria);
		GalleryFragment f = shown(home);
		assertEquals(4, f.galleryGrid.getAdapter().getCount());
		f.galleryGrid.performItemClick(null, 2, 2);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		// The tapped position and the full list go to the pager, which starts at that position.
		assertEquals(2, intent.getIntExtra("IMAGE_POSITION", -1));
		List<Foto> images = intent.getParcelableArrayListExtra("IMAGES");
		assertEquals("c1,c2,c3,c5", ids(images));
	}

	/** Sync: new rows in, a stored URL kept once, deleted flags the row; pull to refresh; an empty reply keeps the stored time. */
	@Test
	public void syncMerges() throws Exception {
		EventContentDao dao = app.appHelper.getEventContentDao();
		dao.insert(json("{eventId:boda01,url:'" + C1 + "',tags:[x]}", EventContent.class));
		HomeActivity home = open(R.id.menuGaleria);
		GalleryFragment f = shown(home);
		assertEquals("c1,c2,c3,c5", ids(f.photos));
		// The tag kept on the stored row shows the synced copy of this URL did not replace it.
		assertEquals(List.of("x"), dao.findByUrl(C1).getTags());
		assertNull(dao.findByUrl(P + "content/boda01-c4.jpg"));
		assertEquals(1.0, event().getUpdateTs(), 0);

		// Deletes c2 on the server directly, so only the next sync can learn of it.
		new RemoteDeleteRequest("content/boda01-c2.jpg").loadDataFromNetwork();
		PtrFrameLayout pull = f.getView().findViewById(R.id.rotate_header_grid_view_frame);
		// Zero durations let the pull finish without waiting on header animations.
		pull.setDurationToCloseHeader(0);
		pull.autoRefresh(true, 0);
		// The sync time moving from 1.0 to 2.0 marks the refresh done.
		waitFor(() -> event().getUpdateTs() == 2.0);
		assertTrue(dao.findByUrl(P + "content/boda01-c2.jpg").isDeleted());
		assertEquals("c1,c3,c5", ids(f.photos));

		Event event = event();
		// A later stored time; opening the gallery again syncs with nothing new, and the time must
		// stay 7.0.
		event.setUpdateTs(7.0);
		app.appHelper.getEventDao().update(event);
		home.findViewById(R.id.menuGaleria).performClick();
		settle();
		assertEquals(7.0, event().getUpdateTs(), 0);
	}

	/** A failed pull to refresh ends the pull. */
	@Test
	public void failedRefreshEnds() {
		refreshFails(shown(open(R.id.menuGaleria)));
	}

	/** Filters: unseen, one tag, tag pairs, chico over chica, none chosen. */
	@Test
	public void filters() {
		GalleryFragment f = shown(open(R.id.menuGaleria));
		// Turned off so the flags set in filter take effect.
		f.showAllPhotos = false;
		assertEquals("c2,c3,c5", filter(f, "u"));
		assertEquals("c1,c3", filter(f, "a"));
		assertEquals("c3", filter(f, "ua"));
		assertEquals("c2", filter(f, "cn"));
		assertEquals("c5", filter(f, "uv"));
		assertEquals("c2,c3", filter(f, "ca"));
		// With no flag chosen no photo is left, and the empty view is shown.
		assertEquals("", filter(f, ""));
		assertEquals(View.VISIBLE, f.emptyView.getVisibility());
	}

	/** Flags: u unseen, c chico, a chica, n novio, v novia. */
	private static String filter(GalleryFragment f, String flags) {
		f.onlyUnseen = flags.contains("u");
		f.filterBoy = flags.contains("c");
		f.filterGirl = flags.contains("a");
		f.filterGroom = flags.contains("n");
		f.filterBride = flags.contains("v");
		f.applyFilters();
		// The filtered list is applied before the gallery reloads, and the adapter count must
		// match it.
		f.reloadGallery();
		assertEquals(f.photos.size(), f.galleryGrid.getAdapter().getCount());
		return ids(f.photos);
	}

	private static String ids(List<Foto> photos) {
		// Keeps the part after the last dash before .jpg, e.g. content/boda01-c3.jpg gives c3.
		return photos.stream().map(p -> p.getUrl().replaceAll(".*-(c\\d)\\.jpg", "$1")).collect(Collectors.joining(","));
	}
}
