/*
 * Fetches one pass of an event, both ids URL-encoded into the query.
 */
package requests;

import com.telnovo.api.model.ApiPassInfo;

public class UserPassRequest extends ApiRequest<ApiPassInfo> {

	public UserPassRequest(String eventId, String passId) {
		super(ApiPassInfo.class, "GET", "event/pass?eventId=" + encode(eventId) + "&passId=" + encode(passId), null);
	}
}
