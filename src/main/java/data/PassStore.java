/*
 * Builds every DAO and the photo repository once, all over the single DatabaseHelper of the
 * application, and hands them out through getters so all callers work on the same helper.
 */
package data;

import android.content.Context;

import app.dao.UserPassDao;
import dao.EventContentDao;
import dao.EventPassDao;
import repository.FotoRepository;
import storage.DatabaseHelper;

/**
 * Hands out the DAOs of the app's database.
 */
public class PassStore {

	/**
	 * Final and set only in the constructor, so each getter always returns the same instance.
	 */
	private final EventDao eventDao;
	private final EventInfoDao eventInfoDao;
	private final UserPassDao userPassDao;
	private final EventPassDao eventPassDao;
	private final EventContentDao eventContentDao;
	private final FotoRepository fotoRepository;

	public PassStore(Context context) {
		// getInstance keys the helper on the application context, so each PassStore made in the
		// same app gets the same database.
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		eventDao = new EventDao(helper);
		eventInfoDao = new EventInfoDao(helper);
		userPassDao = new UserPassDao(helper);
		eventPassDao = new EventPassDao(helper);
		eventContentDao = new EventContentDao(helper);
		fotoRepository = new FotoRepository(helper);
	}

	public EventDao getEventDao() {
		return eventDao;
	}

	public EventInfoDao getEventInfoDao() {
		return eventInfoDao;
	}

	public UserPassDao getUserPassDao() {
		return userPassDao;
	}

	public EventPassDao getEventPassDao() {
		return eventPassDao;
	}

	public EventContentDao getEventContentDao() {
		return eventContentDao;
	}

	public FotoRepository getFotoRepository() {
		return fotoRepository;
	}
}
