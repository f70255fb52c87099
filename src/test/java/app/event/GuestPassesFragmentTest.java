package app.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telnovo.activities.HomeActivity;
import com.telnovo.activities.InvitadoActivity;
import com.telnovo.android.R;
import com.telnovo.api.model.ApiEventPass;

import java.util.stream.Collectors;

import org.junit.Test;

import dao.EventPassDao;

public class GuestPassesFragmentTest extends HomeCase {

	/** A stored pass updated through copiar, new ones added, own pass left out; a tap opens InvitadoActivity. */
	@Test
	public void mergesAndOpens() {
		EventPassDao dao = app.appHelper.getEventPassDao();
		dao.insert(json("{eventId:boda01,id:p-luis,name:Viejo,tags:[]}", ApiEventPass.class));
		HomeActivity home = open(R.id.menuInvitados);
		GuestPassesFragment f = shown(home);
		assertEquals(5, dao.findByEventId("boda01").size());
		assertEquals("Luis Martín", dao.findPass("boda01", "p-luis").getName());
		assertEquals(1.0, event().getPassUpdateTs(), 0);
		assertEquals("p-luis,p-carlos,p-lucia,p-javier", ids(f));
		f.galleryGrid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(InvitadoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("p-carlos", intent.<ApiEventPass>getParcelableExtra("INVITADO").getId());
	}

	/** Tag filters (pairs, chico over chica, none chosen), and the own pass dropped after them. */
	@Test
	public void tagFilters() {
		GuestPassesFragment f = shown(open(R.id.menuInvitados));
		f.showAllPasses = false;
		assertEquals("p-lucia", filter(f, "a"));
		assertEquals("p-luis", filter(f, "cn"));
		assertEquals("p-luis,p-carlos,p-javier", filter(f, "ca"));
		assertEquals("", filter(f, "v"));
		assertEquals("", filter(f, ""));
	}

	/** A failed pull to refresh ends the pull. */
	@Test
	public void failedRefreshEnds() {
		refreshFails(shown(open(R.id.menuInvitados)));
	}

	/** Flags: c chico, a chica, n novio, v novia. */
	private static String filter(GuestPassesFragment f, String flags) {
		f.filterBoy = flags.contains("c");
		f.filterGirl = flags.contains("a");
		f.filterGroom = flags.contains("n");
		f.filterBride = flags.contains("v");
		f.applyFilters();
		f.reloadPasses();
		return ids(f);
	}

	private static String ids(GuestPassesFragment f) {
		assertEquals(f.passes.size(), f.galleryGrid.getAdapter().getCount());
		return f.passes.stream().map(ApiEventPass::getId).collect(Collectors.joining(","));
	}
}
