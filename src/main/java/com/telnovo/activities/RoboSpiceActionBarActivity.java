package com.telnovo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.inject.Key;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;
import com.telnovo.App;

import java.util.HashMap;
import java.util.Map;

import data.PassStore;
import roboguice.util.RoboContext;

/**
 * Base of every activity: the RoboSpice request manager, running from onCreate to onDestroy,
 * and the application's PassStore.
 */
public class RoboSpiceActionBarActivity extends AppCompatActivity implements RoboContext {

	public final SpiceManager requestManager = new SpiceManager(UncachedSpiceService.class);

	protected PassStore activityHelper;

	private final Map<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which creates restored fragments that use both.
		activityHelper = ((App) getApplication()).appHelper;
		requestManager.start(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		requestManager.shouldStop();
		super.onDestroy();
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}
}
