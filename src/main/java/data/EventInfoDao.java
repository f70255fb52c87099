/*
 * Event details stored one row per event, with the event id as primary key.
 */
package data;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telnovo.api.model.ApiEventInfo;

import storage.DatabaseHelper;

public class EventInfoDao {

	private final RuntimeExceptionDao<ApiEventInfo, String> dao;

	public EventInfoDao(DatabaseHelper helper) {
		dao = helper.getRuntimeExceptionDao(ApiEventInfo.class);
	}

	public ApiEventInfo findByEventId(String eventId) {
		// A lookup by primary key; null when no row has this id.
		return dao.queryForId(eventId);
	}

	public void create(ApiEventInfo eventInfo) {
		dao.create(eventInfo);
	}

	public void update(ApiEventInfo eventInfo) {
		dao.update(eventInfo);
	}
}
