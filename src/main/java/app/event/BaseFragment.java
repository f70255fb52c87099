/*
 * Gives each fragment the application's PassStore, under two names, and the host activity's
 * request manager.
 */
package app.event;

import android.os.Bundle;

import com.octo.android.robospice.SpiceManager;
import com.telnovo.App;
import com.telnovo.activities.RoboSpiceActionBarActivity;

import data.PassStore;
import roboguice.fragment.RoboFragment;

/**
 * Base of the fragments: the application's PassStore and the host activity's request manager.
 */
public abstract class BaseFragment extends RoboFragment {

	protected PassStore daoFactory;
	protected PassStore dataProvider;
	protected SpiceManager apiClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both fields refer to the same PassStore object.
		daoFactory = ((App) getActivity().getApplication()).appHelper;
		dataProvider = daoFactory;
		// The host activity must be a RoboSpiceActionBarActivity, or this cast throws.
		apiClient = ((RoboSpiceActionBarActivity) getActivity()).requestManager;
		super.onCreate(savedInstanceState);
	}
}
