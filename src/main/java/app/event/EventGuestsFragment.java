/*
 * Shows the guest passes of the current event in a grid. Passes cached in the database appear
 * first. A request for changes since the event's stored pass timestamp then merges new and changed
 * passes into the database, saves the new timestamp and refreshes the grid through the filter.
 * Tapping a pass opens its detail screen with that pass as an extra.
 */
package app.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.telnovo.activities.InvitadoActivity;
import com.telnovo.android.R;
import com.telnovo.api.ApiCallback;
import com.telnovo.api.model.ApiEventPass;
import com.telnovo.api.model.ApiPassList;
import com.telnovo.api.model.Event;

import java.util.ArrayList;
import java.util.List;

import adapters.PassGridAdapter;
import data.EventDao;
import dao.EventPassDao;
import data.PassStore;
import storage.DatabaseHelper;
import filters.PassFilter;
import requests.EventPassListRequest;
import roboguice.inject.InjectView;

/**
 * Displays the passes/guests grid for a single event
 * 
 */
public final class EventGuestsFragment extends BaseFragment {

	private PassGridAdapter passAdapter;
	private PassStore passStore;
	private PassFilter passFilter;

	@InjectView(R.id.galeriaGridView)
	GridView galleryGrid;
	/**
	 * Must stay the same list the adapter shows, because item clicks index into it by grid
	 * position.
	 */
	List<ApiEventPass> passes = new ArrayList<ApiEventPass>();
	String eventId;
	/**
	 * The request sends this timestamp so that only changes after it come back.
	 */
	private Double passUpdateTs = 0.0d;
	private DatabaseHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// TODO: conseguir datos del bundle
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"telnovo", Context.MODE_PRIVATE);
		eventId = prefs.getString("currentEventId", null);

		dbHelper = DatabaseHelper.getInstance(getActivity());

		passStore = new PassStore(getActivity());
		passFilter = new PassFilter(getActivity(), eventId);

		// Expects the event row to exist; its pass timestamp starts the incremental request.
		Event event = daoFactory.getEventDao().findByEventId(eventId);
		passUpdateTs = event.getPassUpdateTs();

		EventPassDao eventPassDao = daoFactory.getEventPassDao();
		passes = eventPassDao.findByEventId(eventId);

		EventPassListRequest request = new EventPassListRequest(
				eventId, passUpdateTs);
		apiClient.execute(request, new PassListCallback(getActivity()));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_evento_invitados,
				container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		passAdapter = new PassGridAdapter(getActivity(), passes);

		galleryGrid.setAdapter(passAdapter);
		galleryGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detallePassIntent = new Intent(getActivity(),
						InvitadoActivity.class);
				detallePassIntent.putExtra("INVITADO", passes.get(position));
				startActivity(detallePassIntent);
			}
		});
		// Returning true for ACTION_MOVE consumes drags before the grid sees them, so the grid
		// does not scroll by itself, while taps still reach it.
		galleryGrid.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				} else {
					return false;
				}
			}
		});

		refreshPasses();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Update passes and passAdapter
	 */
	public void refreshPasses() {
		// Replaces the list with the filtered one and binds a new adapter to it, keeping passes
		// and the adapter in step for clicks; it needs galleryGrid, so it only works once the view
		// exists.
		passes = passFilter.filter(passes);

		passAdapter = new PassGridAdapter(getActivity(), passes);
		galleryGrid.setAdapter(passAdapter);
	}

	private final class PassListCallback extends ApiCallback {

		@Override
		public void onSuccess(Object result) {
			final ApiPassList passList = (ApiPassList) result;
			Log.i("BaseFragment", "Event pass list recibido");
			List<ApiEventPass> newApiPassList = passList.getApiEventPassList();

			// An empty response changes nothing in the database or the grid; only the in-memory
			// timestamp moves.
			if (newApiPassList.size() > 0) {
				EventPassDao eventPassDao = daoFactory.getEventPassDao();

				for (ApiEventPass item : newApiPassList) {

					// Passes are matched by event id and pass id: known ones take the new values
					// through copiar, and unknown ones are tagged with this event and inserted.
					if (eventPassDao.findPass(eventId, item.getId()) != null) {

						ApiEventPass existingItem = eventPassDao.findPass(
								eventId, item.getId());
						existingItem.copiar(item);
						eventPassDao.update(existingItem);
					} else {
						item.setEventId(eventId);
						eventPassDao.insert(item);
					}
				}

				EventDao eventDao = daoFactory.getEventDao();
				Event eventDb = eventDao.findByEventId(eventId);
				// Stored so that the next onCreate asks only for later changes.
				eventDb.setPassUpdateTs(passList.getUpdateTs());
				eventDao.update(eventDb);

				passes.clear();
				// Reloaded from the database, not taken from the response, so the grid shows all
				// stored passes rather than only the changed ones.
				passes = daoFactory.getEventPassDao().findByEventId(eventId);
				refreshPasses();
			}
			passUpdateTs = passList.getUpdateTs();
		}

		public PassListCallback(Activity activity) {
			super(activity, true);
		}
	}
}
