/*
 * Hosts the event screens in one container and swaps them from a four-button menu bar. Gallery,
 * guests and own-photos screens are built fresh on every tap. The event detail fragment is created
 * once and reused, refreshing its previews each time it returns. showPhoto opens a single url in
 * the full-screen pager.
 */
package com.telnovo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import app.event.EventDetailFragment;
import app.event.GalleryFragment;
import app.event.GuestPassesFragment;
import app.event.MisFotosFragment;

import com.telnovo.android.R;
import com.telnovo.api.model.Foto;

import java.util.ArrayList;

/**
 * Event home: the event detail, gallery, guests and own photos screens, switched by the menu bar.
 */
public class HomeActivity extends RoboSpiceActionBarActivity {

	/**
	 * Public so code outside this activity can reach the bar.
	 */
	public View menuBar;

	private EventDetailFragment eventDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		menuBar = findViewById(R.id.menuBar);

		// One listener serves all four buttons and switches on the id of the tapped view.
		View.OnClickListener menuListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menuGaleria:
					showFragment(new GalleryFragment());
					break;
				case R.id.menuInvitados:
					showFragment(new GuestPassesFragment());
					break;
				case R.id.menuMisFotos:
					showFragment(new MisFotosFragment());
					break;
				// Covers menuEvento, and any other view the listener is attached to.
				default:
					showEventDetail();
					break;
				}
			}
		};
		findViewById(R.id.menuEvento).setOnClickListener(menuListener);
		findViewById(R.id.menuGaleria).setOnClickListener(menuListener);
		findViewById(R.id.menuInvitados).setOnClickListener(menuListener);
		findViewById(R.id.menuMisFotos).setOnClickListener(menuListener);

		// Only on a first start. After recreation the fragment manager restores the container's
		// fragment, so adding another here would replace it.
		if (savedInstanceState == null) {
			showEventDetail();
		}
	}

	/**
	 * A kept EventDetailFragment refreshes its photo previews from the database before it is shown
	 * again.
	 */
	private void showEventDetail() {
		// Built lazily on first use and kept, so later taps show the same instance.
		if (eventDetailFragment == null) {
			eventDetailFragment = EventDetailFragment.newInstance();
		} else {
			eventDetailFragment.refreshPreviews();
		}
		showFragment(eventDetailFragment);
	}

	private void showFragment(Fragment fragment) {
		// replace removes whatever fragment is in the container before adding this one, so only
		// one screen is ever shown there.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment)
				.commit();
	}

	/**
	 * Wraps a single url in a one-item list with an empty androidId and opens the pager at
	 * position 0, the only page.
	 */
	public void showPhoto(String url) {
		ArrayList<Foto> fotos = new ArrayList<Foto>();
		fotos.add(new Foto("", url));
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putParcelableArrayListExtra("IMAGES", fotos);
		intent.putExtra("IMAGE_POSITION", 0);
		startActivity(intent);
	}
}
