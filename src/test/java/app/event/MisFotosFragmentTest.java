/*
 * Tests the own-photos screen opened from the home menu. Rows are created through HomeCase.foto
 * and updated through the repository. Each check compares the fragment's fotos list with its grid
 * adapter. choose drives the long-press menu and confirm presses the SweetAlert confirm button.
 * Tests that reach the server poll the repository with waitFor until the background upload or
 * delete has been stored.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telnovo.activities.HomeActivity;
import com.telnovo.activities.ImagePagerActivity;
import com.telnovo.android.R;
import com.telnovo.api.model.Foto;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import repository.FotoRepository;
import requests.EventContentListRequest;

public class MisFotosFragmentTest extends HomeCase {

	/** The event's own photos, only-pending and only-uploaded filters; a tap views the photo. */
	@Test
	public void listsAndFilters() throws Exception {
		foto("boda01", "a.jpg");
		Foto b = foto("boda01", "b.jpg");
		// b becomes an uploaded photo with a remote URL, so the pending filter and the uploaded
		// filter each keep exactly one row.
		b.setPendiente(false);
		b.setSubida(true);
		b.setRemoteUrl(P + "content/b.jpg");
		repo().updateFoto(b);
		// c.jpg belongs to another event, so a listing of only a.jpg and b.jpg shows the screen
		// keeps to the current event.
		foto("ab12", "c.jpg");
		HomeActivity home = open(R.id.menuMisFotos);
		MisFotosFragment f = shown(home);
		assertEquals("a.jpg,b.jpg", ids(f));
		// The flags are set directly on the fragment's fields, and only refreshGrid applies them.
		// loadAll is cleared first, and then one flag at a time is turned on.
		f.loadAll = false;
		f.onlyPending = true;
		f.refreshGrid();
		assertEquals("a.jpg", ids(f));
		f.onlyPending = false;
		f.onlyUploaded = true;
		f.refreshGrid();
		assertEquals("b.jpg", ids(f));
		// Under onlyUploaded, position 0 is b, so the pager must receive b's photo first.
		f.gridView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(b.getUrl(), intent.<Foto>getParcelableArrayListExtra("IMAGES").get(0).getUrl());
	}

	/** Deleting a photo not uploaded removes its file and row at once. */
	@Test
	public void deletesLocal() throws Exception {
		foto("boda01", "a.jpg");
		MisFotosFragment f = shown(open(R.id.menuMisFotos));
		// Menu item 1 is the delete entry; item 2, used in the next test, publishes.
		choose(f, 1);
		confirm();
		assertFalse(new File(app.getFilesDir(), "a.jpg").exists());
		assertTrue(repo().findFotos("boda01").isEmpty());
		// With the only row gone, the empty view has to be shown.
		assertEquals(View.VISIBLE, f.emptyView.getVisibility());
	}

	/** "Publicar" retries a waiting photo now; deleting it once uploaded deletes it on the server, then the row. */
	@Test
	public void publishesThenDeletesRemote() throws Exception {
		Foto a = foto("boda01", "a.jpg");
		// A next retry at Long.MAX_VALUE keeps the photo waiting, so only the publish entry can
		// make it uploaded within the wait below.
		a.setNextRetry(Long.MAX_VALUE);
		repo().updateFoto(a);
		MisFotosFragment f = shown(open(R.id.menuMisFotos));
		choose(f, 2);
		waitFor(() -> repo().findByAndroidId("a.jpg").isSubida());
		// The remote URL is read after the upload so the server check at the end can find the same
		// content.
		String remote = repo().findByAndroidId("a.jpg").getRemoteUrl();
		// Reloads the grid so the row it holds is the uploaded one, and the delete that follows
		// takes the server path.
		f.refreshGrid();
		choose(f, 1);
		confirm();
		waitFor(() -> repo().findFotos("boda01").isEmpty());
		// The server is queried directly for the event's content, and the photo must still be
		// listed there with its deleted flag set.
		assertTrue(new EventContentListRequest("boda01", 0).loadDataFromNetwork().getContent().stream()
				.anyMatch(c -> c.getUrl().equals(remote) && c.isDeleted()));
	}

	private FotoRepository repo() {
		return app.appHelper.getFotoRepository();
	}

	private static void choose(MisFotosFragment f, int item) {
		// A long press at position 0 opens the item menu as an AlertDialog. clickOnItem picks an
		// entry, and idling runs its handler.
		f.gridView.getOnItemLongClickListener().onItemLongClick(f.gridView, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		// Presses the confirm button of the most recent dialog, which must be a SweetAlert dialog
		// for this id to be found.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String ids(MisFotosFragment f) {
		List<Foto> fotos = f.fotos;
		// A mismatch here means the grid was not told about a change to fotos.
		assertEquals(fotos.size(), f.gridView.getAdapter().getCount());
		return fotos.stream().map(Foto::getAndroidId).collect(Collectors.joining(","));
	}
}
