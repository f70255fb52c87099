/*
 * Event rows, keyed by the event id string, through an ORMLite DAO that is also exposed as a
 * public field.
 */
package data;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telnovo.api.model.Event;

import java.util.List;

import storage.DatabaseHelper;

public class EventDao {

	public final RuntimeExceptionDao<Event, String> dao;

	public EventDao(DatabaseHelper helper) {
		dao = helper.getRuntimeExceptionDao(Event.class);
	}

	public List<Event> getAll() {
		return dao.queryForAll();
	}

	/**
	 * Inserts the event when its id is new, else overwrites the stored row.
	 */
	public void save(Event event) {
		dao.createOrUpdate(event);
	}

	public Event findByEventId(String eventId) {
		return dao.queryForId(eventId);
	}

	public void update(Event event) {
		dao.update(event);
	}
}
