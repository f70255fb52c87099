/*
 * Reads and writes stored event contents through an ORMLite DAO taken from the shared
 * DatabaseHelper.
 */
package dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telnovo.api.model.EventContent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import storage.DatabaseHelper;

public class EventContentDao {

	private final RuntimeExceptionDao<EventContent, Integer> dao;

	public EventContentDao(DatabaseHelper helper) {
		dao = helper.getRuntimeExceptionDao(EventContent.class);
	}

	/**
	 * The event's contents that are not deleted.
	 */
	public List<EventContent> findByEventId(String eventId) {
		// The two field values are combined with AND, so only rows of this event whose deleted
		// flag is false come back.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("eventId", eventId);
		values.put("deleted", false);
		return dao.queryForFieldValuesArgs(values);
	}

	public EventContent findByUrl(String url) {
		List<EventContent> contents = dao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("url", url));
		// Matches on the URL alone, ignoring event and deleted flag; with several matches the
		// first returned row wins, with none the result is null.
		return contents.isEmpty() ? null : contents.get(0);
	}

	public void insert(EventContent content) {
		dao.create(content);
	}

	public void update(EventContent content) {
		dao.update(content);
	}
}
