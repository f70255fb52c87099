/*
 * Shows an event's guest passes in a grid, first from passes stored in the local database and then
 * after merging changes from the server. onCreate reads the event id from preferences, copies the
 * stored passes into cachedPasses, filters them by tag into passes, and requests the changes since
 * the event's pass timestamp. PassListCallback inserts or updates the returned passes, reloads
 * cachedPasses, and then runs applyFilters and reloadPasses. reloadPasses passes the result
 * through PassFilter before it builds the adapter. Pull-to-refresh sends the same request with the
 * timestamp of the last successful response.
 */
package app.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import adapters.PassGridAdapter;

import requests.EventPassListRequest;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.telnovo.activities.InvitadoActivity;
import com.telnovo.android.R;
import com.telnovo.api.ApiCallback;
import com.telnovo.api.model.ApiEventPass;
import com.telnovo.api.model.ApiPassList;
import com.telnovo.api.model.Event;

import data.EventDao;
import dao.EventPassDao;
import data.PassStore;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import filters.PassFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storage.DatabaseHelper;

import roboguice.inject.InjectView;

public final class GuestPassesFragment extends BaseFragment {
	
	@InjectView(R.id.galeriaGridView)
	GridView galleryGrid;
	
	private PassGridAdapter adapter;
	private PtrClassicFrameLayout refreshLayout;
	private PassStore passRepository;
	private PassFilter passFilter;
	/**
	 * The list the grid shows and the click handler indexes; applyFilters clears and refills it in
	 * place, and reloadPasses replaces it with the PassFilter result.
	 */
	List<ApiEventPass> passes = new ArrayList<ApiEventPass>();
	String eventId;
	/**
	 * Taken from the event's pass timestamp in onCreate and from each successful response after
	 * that; pull-to-refresh sends it as it stands.
	 */
	double updateTimestamp = 0;
	private DatabaseHelper session;
	
	boolean showAllPasses = true;
	boolean filterGroom = false;	//novio
	boolean filterBride = false;	//novia
	boolean filterBoy = false;		//chico
	boolean filterGirl = false; 	//chica
	
	/**
	 * Source list for applyFilters; it is kept separate from passes so that clearing passes does
	 * not empty it.
	 */
	private List<ApiEventPass> cachedPasses = new ArrayList<ApiEventPass>();

	@Override
    public void onSaveInstanceState(Bundle outState) {
		// Only the timestamp is saved; onCreate replaces the restored value with the event row's
		// pass timestamp.
		outState.putDouble("TIMESTAMP", updateTimestamp);
		super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (icicle != null) {
			if (icicle.containsKey("EVENT_PASSES")) passes = icicle.getParcelableArrayList("EVENT_PASSES");
			updateTimestamp = icicle.getDouble("TIMESTAMP", 0.0);
		}
		SharedPreferences prefs = getActivity().getSharedPreferences("telnovo", Context.MODE_PRIVATE);
		eventId = prefs.getString("currentEventId", null);
		passRepository = new PassStore(getActivity());
		passFilter = new PassFilter(getActivity(), eventId);
		session = DatabaseHelper.getInstance(getActivity());
		// buscar contenidos previamente cargados en DB
		EventPassDao passDao = dataProvider.getEventPassDao();
		// Replaces any restored list with the stored passes of this event.
		passes = passDao.findByEventId(eventId);
		if (passes.size() > 0) {
			// Copied instead of shared, because applyFilters clears passes before refilling it
			// from cachedPasses.
			cachedPasses.addAll(passes);
			applyFilters();
		}
		//obtener contenidos actualizados de servidor
		EventDao eventDao = dataProvider.getEventDao();
		Event event = eventDao.findByEventId(eventId);
		updateTimestamp = event.getPassUpdateTs();
		EventPassListRequest eventPassRequest = new EventPassListRequest(eventId, updateTimestamp);
		// The first request passes true as the blocking flag; pull-to-refresh passes false.
		apiClient.execute(eventPassRequest, new PassListCallback(getActivity(), true));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_galeria, container, false);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), InvitadoActivity.class);
				// The position indexes passes, which matches the grid because reloadPasses builds
				// the adapter from that same list.
				intent.putExtra("INVITADO", passes.get(position));
				
				// Start the Intent
				startActivity(intent);
			}
		});
        galleryGrid.setVerticalScrollBarEnabled(false);
        
        refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.rotate_header_grid_view_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// Uses the field, which each successful response sets, so the request starts from
            	// the last server answer.
            	EventPassListRequest request = new EventPassListRequest(eventId, updateTimestamp);
            	apiClient.execute(request, new PassListCallback(getActivity(), false));
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);

        reloadPasses();
    }
	
	/**
	 * Runs PassFilter on the tag-filtered list and gives the result both to the new adapter and
	 * back to passes.
	 */
	final void reloadPasses() {
		passes = passFilter.filter(passes);
		adapter = new PassGridAdapter(getActivity(), passes);
        galleryGrid.setAdapter(adapter);
    }
	
	/**
	 * Branches are tried in order and the first match wins, so tag pairs come before single tags.
	 * For example, filterGirl with filterGroom keeps only passes tagged both "chica" and "novio".
	 * When there are no cached passes, passes is left as it is. With showAllPasses false and no
	 * flag set, passes ends empty.
	 */
	final void applyFilters() {
		if (cachedPasses != null && cachedPasses.size() > 0) {
			passes.clear();
			for (ApiEventPass content : cachedPasses) {
				if (showAllPasses) {
					passes.add(content);
				} else {
					String[] tagsArray = content.getTags();
					if (tagsArray != null) {
						// Wraps the array so contains can be used; while a filter is active,
						// passes without tags are dropped.
						List<String> tags = Arrays.asList(tagsArray);
						if (filterBoy && filterGroom) {
							if (tags.contains("chico") && tags.contains("novio")) {
								passes.add(content);
							}
						} else if (filterGirl && filterGroom) {
							if (tags.contains("chica") && tags.contains("novio")) {
								passes.add(content);
							}
						} else if (filterBoy && filterBride) {
							if (tags.contains("chico") && tags.contains("novia")) {
								passes.add(content);
							}
						} else if (filterGirl && filterBride) {
							if (tags.contains("chica") && tags.contains("novia")) {
								passes.add(content);
							}
						} else if (filterBoy){
							if (tags.contains("chico"))passes.add(content);
						} else if (filterGirl){
							if (tags.contains("chica"))passes.add(content);
						} else if (filterGroom){
							if (tags.contains("novio"))passes.add(content);
						} else if (filterBride){
							if (tags.contains("novia"))passes.add(content);
						}
					}
				}
			}
		}
	}
	
	final class PassListCallback extends ApiCallback {
		
		public PassListCallback(Activity activity, boolean blocking) {
			super(activity, blocking);
		}
		
		@Override
        public void onSuccess(Object response) {
			ApiPassList apiResponse = (ApiPassList) response;
			Log.i("BaseFragment", "Event pass list recibido");
			// This local list shadows the passes field; applyFilters and reloadPasses below work
			// on the field.
			List<ApiEventPass> passes = apiResponse.getApiEventPassList();
			if (passes.size() > 0) {
				//setea el eventid a todo content
				EventPassDao passDao = dataProvider.getEventPassDao();
				for (ApiEventPass pass : passes) {
					// Passes are matched by event id and pass id: a stored one gets the server's
					// fields copied onto it and is updated, and a new one is stored under this
					// event.
					ApiEventPass passExists = passDao.findPass(eventId, pass.getId());
					if (passExists != null) {
						passExists = passDao.findPass(eventId, pass.getId());
						passExists.copiar(pass);
						passDao.update(passExists);
					} else {
						pass.setEventId(eventId);
						passDao.insert(pass);
					}
				}
				//actualiza update_ts del evento
				EventDao eventDao = dataProvider.getEventDao();
				Event event = eventDao.findByEventId(eventId);
				// The stored pass timestamp is what onCreate sends the next time the fragment is
				// created.
				event.setPassUpdateTs(apiResponse.getUpdateTs());
				eventDao.update(event);
				cachedPasses = passDao.findByEventId(eventId);
				// Every non-empty response refilters and redraws, whatever the count.
				applyFilters();
				
				reloadPasses();
			}
			refreshLayout.refreshComplete();
			// Set even for an empty response, while in that case the event row keeps its old
			// value.
			updateTimestamp = apiResponse.getUpdateTs();
		}

		@Override
		public void onFailure(SpiceException spiceException) {
			super.onFailure(spiceException);
			refreshLayout.refreshComplete();
		}
	}
}
