/*
 * Reads and writes UserPass rows through ORMLite's runtime-exception DAO, so database errors
 * surface as unchecked exceptions.
 */
package app.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telnovo.api.model.UserPass;

import java.util.Collections;
import java.util.List;

import storage.DatabaseHelper;

public class UserPassDao {

	private final RuntimeExceptionDao<UserPass, String> dao;

	public UserPassDao(DatabaseHelper helper) {
		dao = helper.getRuntimeExceptionDao(UserPass.class);
	}

	public UserPass getByEventId(String eventId) {
		// Matches rows whose eventId column equals the argument. Only the first match is returned,
		// and null when there is none.
		List<UserPass> passes = dao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("eventId", eventId));
		return passes.isEmpty() ? null : passes.get(0);
	}

	public void save(UserPass userPass) {
		// Inserts the pass, or replaces the row with the same id if one exists.
		dao.createOrUpdate(userPass);
	}

	public void update(UserPass userPass) {
		dao.update(userPass);
	}
}
