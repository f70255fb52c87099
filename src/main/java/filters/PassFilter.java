/*
 * Removes the pass whose id equals the id of the event's stored UserPass from a list of event
 * passes.
 */
package filters;

import android.content.Context;

import com.telnovo.App;
import com.telnovo.api.model.ApiEventPass;
import com.telnovo.api.model.UserPass;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops the viewer's own pass (the stored UserPass of the event) from a pass list.
 */
public final class PassFilter {

	private final Context context;
	private final String eventId;

	public PassFilter(Context context, String eventId) {
		this.context = context;
		this.eventId = eventId;
	}

	public List<ApiEventPass> filter(List<ApiEventPass> passes) {
		UserPass userPass = ((App) context.getApplicationContext()).appHelper.getUserPassDao().getByEventId(eventId);
		// With no stored own pass, the input list itself is returned, not a copy.
		if (userPass == null) {
			return passes;
		}
		List<ApiEventPass> filtered = new ArrayList<ApiEventPass>();
		for (ApiEventPass pass : passes) {
			// Compares ids only; every other pass keeps its order in the new list.
			if (!userPass.getId().equals(pass.getId())) {
				filtered.add(pass);
			}
		}
		return filtered;
	}
}
