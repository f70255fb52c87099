/*
 * Shows the current event's photos in a staggered grid and keeps the list in sync with the server.
 * The list comes from the saved state or, failing that, from every stored content item. A request
 * for content since the event's stored timestamp then merges additions and deletions into the
 * database. When the stored count differs from photoCount, the list is rebuilt from at most the
 * first ten stored items and the grid is notified. EventDetailFragment reads photos and eventId
 * directly and may rebuild the list itself before calling updateUi.
 */
package app.event;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovo.activities.HomeActivity;
import com.telnovo.android.R;
import com.telnovo.api.ApiCallback;
import com.telnovo.api.model.ApiEventContent;
import com.telnovo.api.model.Event;
import com.telnovo.api.model.EventContent;
import com.telnovo.api.model.Foto;
import com.telnovo.ui.staggeredgridview.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import adapters.PhotoGridAdapter;
import dao.EventContentDao;
import data.EventDao;
import storage.DatabaseHelper;
import app.image.ImageUrlBuilder;
import requests.EventContentListRequest;
import roboguice.inject.InjectView;

/**
 * Displays the photo grid for a single event
 * 
 */
public final class EventPhotosFragment extends BaseFragment {

	private PhotoGridAdapter photoAdapter;
	/**
	 * Package visible. The adapter holds this same list, so syncs clear and refill it in place
	 * rather than replacing it.
	 */
	ArrayList<Foto> photos = new ArrayList<Foto>();

	String eventId;
	/**
	 * Content timestamp taken from the event row and sent with the request so only later changes
	 * come back.
	 */
	private Double updateTs = 0.0d;
	/**
	 * Stored item count from the last check; a different count after a sync triggers a rebuild.
	 */
	private int photoCount = 0;
	private DatabaseHelper dbHelper;

	@InjectView(R.id.staggeredGridView1)
	StaggeredGridView gridView;

	@InjectView(R.id.noFotos)
	TextView emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BaseFragment", "EventoFotosFragment - onCreate");

		if (savedInstanceState != null) {
			// Restores the list saved under CONTENT_GALERIA, so a recreation skips the database
			// read.
			photos = savedInstanceState.getParcelableArrayList("CONTENT_GALERIA");
		}

		dbHelper = DatabaseHelper.getInstance(getActivity());

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"telnovo", Context.MODE_PRIVATE);
		eventId = prefs.getString("currentEventId", null);

		Event event = daoFactory.getEventDao().findByEventId(eventId);
		// Expects the stored event row to exist for this id.
		updateTs = event.getUpdateTs();

		EventContentListRequest request = new EventContentListRequest(
				eventId, updateTs);
		apiClient.execute(request, new ContentCallback(getActivity()));

		// When no cache, populate arraylist
		if (photos.size() == 0) {
			List<EventContent> eventContent = daoFactory.getEventContentDao().findByEventId(eventId);

			if (eventContent.size() > 0) {
				// This fill takes every stored item, while the sync callback keeps at most ten.
				for (EventContent eventContentMap : eventContent) {
					photos.add(new Foto("", eventContentMap.getUrl()));
				}
			}
		}

		photoCount = photos.size();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_evento_fotos,
				container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d("BaseFragment", "EventoFotosFragment - onViewCreated");

		photoAdapter = new PhotoGridAdapter(getActivity(), photos);
		gridView.setAdapter(photoAdapter);
		// Consumes drag moves so the grid does not scroll by itself; taps are left to the item
		// click listener.
		gridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				} else {
					return false;
				}
			}
		});
		gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Only a HomeActivity host can show the full photo; in any other host, taps do
				// nothing.
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity())
							.showPhoto(ImageUrlBuilder
									.build(photos.get(
											position)
											.getUrl(),
											ImageUrlBuilder.ImageSize.t3));
				}
			}
		});

		updateUi();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("CONTENT_GALERIA", photos);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the empty-state text for an empty list and refreshes the adapter. photoAdapter exists
	 * only after onViewCreated, so callers must wait until then.
	 */
	final void updateUi() {
		Log.d("BaseFragment", "EventoFotosFragment - actualizarUi");
		if (photos.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
		photoAdapter.notifyDataSetChanged();
	}

	private final class ContentCallback extends ApiCallback {

		@Override
		public void onSuccess(
				Object result) {
			final ApiEventContent contentList = (ApiEventContent) result;
			Log.i("BaseFragment", "Event content recibido");
			List<EventContent> newEventContent = contentList.getContent();

			// An empty response leaves the database, the timestamp and the list untouched.
			if (newEventContent.size() > 0) {
				EventContentDao eventContentDao = daoFactory.getEventContentDao();

				for (EventContent newEv : newEventContent) {

					// A new item is inserted only when its URL is not stored yet, so existing rows
					// are never overwritten. A deleted item only flags the stored row, and a
					// deletion for an unknown URL is ignored.
					if (!newEv.isDeleted()) {
						EventContent evTemp = eventContentDao.findByUrl(newEv
								.getUrl());

						if (evTemp == null) {
							newEv.setEventId(eventId);
							eventContentDao.insert(newEv);
						}

					} else {
						EventContent evTemp = eventContentDao.findByUrl(newEv
								.getUrl());
						if (evTemp != null) {
							evTemp.setDeleted(true);
							eventContentDao.update(evTemp);
						}
					}
				}

				EventDao eventDao = daoFactory.getEventDao();
				Event eventDb = eventDao.findByEventId(eventId);
				// al bajar del api rellenamos el update_ts
				eventDb.setUpdateTs(contentList.getUpdateTs());
				eventDao.update(eventDb);

				List<EventContent> ev = eventContentDao
						.findByEventId(eventId);
				// With photoCount 5 and 14 stored items, photoCount becomes 14 and the list is
				// rebuilt from the first 10; a later sync that still finds 14 leaves the list
				// alone.
				if (ev.size() != photoCount) {
					photoCount = ev.size();
					Log.d("BaseFragment", "EventoFotosFragment - el total de fotos ha variado, actualizarUI");
					photos.clear();
					int i = 0;
					while (i < 10) {
						if (ev.size() > i) {
							photos.add(new Foto("", ev.get(i)
									.getUrl()));
						}
						i++;
					}
					updateUi();
				} else {
					Log.d("BaseFragment", "EventoFotosFragment - el total de fotos NO ha variado");
				}
			}
		}

		public ContentCallback(Activity activity) {
			super(activity, true);
		}
	}
}
