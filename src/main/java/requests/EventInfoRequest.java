/*
 * Fetches one event's details by GET on event, with the id URL-encoded.
 */
package requests;

import com.telnovo.api.model.ApiEventInfo;

public class EventInfoRequest extends ApiRequest<ApiEventInfo> {

	public EventInfoRequest(String eventId) {
		super(ApiEventInfo.class, "GET", "event?eventId=" + encode(eventId), null);
	}
}
