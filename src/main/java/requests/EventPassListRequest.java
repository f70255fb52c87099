/*
 * Fetches the passes of an event changed after since, parsed as an ApiPassList.
 */
package requests;

import com.telnovo.api.model.ApiPassList;

public class EventPassListRequest extends ApiRequest<ApiPassList> {

	public EventPassListRequest(String eventId, double since) {
		super(ApiPassList.class, "GET", "event/passes?eventId=" + encode(eventId) + "&since=" + since, null);
	}
}
