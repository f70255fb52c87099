package data;

import com.telnovo.App;

import repository.FotoRepository;

/**
 * Static access to the application's PassStore.
 */
public final class DataProvider {

	private DataProvider() {
	}

	public static FotoRepository getFotoRepository() {
		return ((App) App.getAppContext()).appHelper.getFotoRepository();
	}
}
