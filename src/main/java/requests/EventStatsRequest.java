/*
 * Fetches the statistics of one event by GET on event/stats.
 */
package requests;

import com.telnovo.api.model.ApiEventStats;

public class EventStatsRequest extends ApiRequest<ApiEventStats> {

	public EventStatsRequest(String eventId) {
		super(ApiEventStats.class, "GET", "event/stats?eventId=" + encode(eventId), null);
	}
}
