/*
 * Fetches event contents newer than since; the double goes into the query as Java prints it, e.g.
 * 1.0 gives since=1.0.
 */
package requests;

import com.telnovo.api.model.ApiEventContent;

public class EventContentListRequest extends ApiRequest<ApiEventContent> {

	public EventContentListRequest(String eventId, double since) {
		super(ApiEventContent.class, "GET", "event/content?eventId=" + encode(eventId) + "&since=" + since, null);
	}
}
