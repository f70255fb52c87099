/*
 * Keeps the app's SQLite database through ORMLite, one helper per application context. On first
 * open it creates each table in TABLES; on a version change it drops and recreates them all. It
 * also holds the signed-in session in memory, which ApiRequest reads for its token.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telnovo.AuthSession;
import com.telnovo.api.model.ApiEventInfo;
import com.telnovo.api.model.ApiEventPass;
import com.telnovo.api.model.ApiUser;
import com.telnovo.api.model.Event;
import com.telnovo.api.model.EventContent;
import com.telnovo.api.model.Foto;
import com.telnovo.api.model.UserPass;

import java.sql.SQLException;

import exceptions.DatabaseException;

/**
 * The app's database, one per application, and the session of the event in use.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * The one list both onCreate and onUpgrade walk, so a new table only needs adding here.
	 */
	private static final Class<?>[] TABLES = { Event.class, ApiEventInfo.class, UserPass.class,
			ApiEventPass.class, EventContent.class, Foto.class };

	private static DatabaseHelper instance;

	private final Context context;

	public AuthSession currentSession;

	private DatabaseHelper(Context context) {
		super(context, "telnovo.db", null, 1);
		this.context = context;
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context replaces the helper, and with it any session held in
		// currentSession.
		if (instance == null || instance.context != appContext) {
			instance = new DatabaseHelper(appContext);
		}
		return instance;
	}

	public void setSession(String token, ApiUser user) {
		this.currentSession = new AuthSession(token, user);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new DatabaseException("No se pudo crear la base de datos", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// Passing true ignores errors for tables that do not exist; all stored rows are
				// lost before onCreate builds empty tables.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new DatabaseException("No se pudo actualizar la base de datos", e);
		}
		onCreate(database, connectionSource);
	}
}
