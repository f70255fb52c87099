/*
 * Stores and looks up the passes of events through an ORMLite DAO from the shared DatabaseHelper.
 */
package dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telnovo.api.model.ApiEventPass;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import storage.DatabaseHelper;

public class EventPassDao {

	private final RuntimeExceptionDao<ApiEventPass, Integer> dao;

	public EventPassDao(DatabaseHelper helper) {
		dao = helper.getRuntimeExceptionDao(ApiEventPass.class);
	}

	public List<ApiEventPass> findByEventId(String eventId) {
		// Unlike findPass this returns every pass of the event, with no other condition.
		return dao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("eventId", eventId));
	}

	public ApiEventPass findPass(String eventId, String id) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("eventId", eventId);
		values.put("id", id);
		// Both event id and pass id have to match; an empty result gives null rather than an
		// exception.
		List<ApiEventPass> passes = dao.queryForFieldValuesArgs(values);
		return passes.isEmpty() ? null : passes.get(0);
	}

	public void insert(ApiEventPass pass) {
		dao.create(pass);
	}

	public void update(ApiEventPass pass) {
		dao.update(pass);
	}
}
