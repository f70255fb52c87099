/*
 * Queries and updates stored Foto rows of an event through an ORMLite DAO, public so callers can
 * use it directly.
 */
package repository;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telnovo.api.model.Foto;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import storage.DatabaseHelper;

/**
 * The user's own photos.
 */
public class FotoRepository {

	public final RuntimeExceptionDao<Foto, Integer> dao;

	public FotoRepository(DatabaseHelper helper) {
		dao = helper.getRuntimeExceptionDao(Foto.class);
	}

	public List<Foto> findFotos(String eventId) {
		return dao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("eventId", eventId));
	}

	/**
	 * With pendiente true the photos waiting to be uploaded, else the uploaded ones.
	 */
	public List<Foto> findFotos(String eventId, boolean pendiente) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("eventId", eventId);
		// Only one flag is tested: true asks pendiente = true, false asks subida = true, so a
		// photo with both flags false is returned by neither call.
		values.put(pendiente ? "pendiente" : "subida", true);
		return dao.queryForFieldValuesArgs(values);
	}

	public Foto findByAndroidId(String androidId) {
		List<Foto> fotos = dao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("androidId", androidId));
		// First row with this androidId, or null when there is none.
		return fotos.isEmpty() ? null : fotos.get(0);
	}

	public void updateFoto(Foto foto) {
		dao.update(foto);
	}
}
