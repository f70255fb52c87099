/*
 * Shows a grid of an event's photos, first from contents stored in the local database and then
 * merged with changes fetched from the server. onCreate reads the event id from the "telnovo"
 * preferences and loads the stored EventContent rows into cachedContents. It builds photos from
 * them through applyFilters and sends a content request that starts from the event's stored update
 * timestamp. EventContentCallback writes the server changes to the database and reloads
 * cachedContents; when the count changed, it reruns applyFilters and then reloadGallery. The
 * pull-to-refresh handler repeats the request, and the flag fields decide which contents
 * applyFilters keeps.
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
import android.widget.TextView;

import adapters.FotoAdapter;

import com.octo.android.robospice.persistence.exception.SpiceException;

import com.telnovo.activities.ImagePagerActivity;
import com.telnovo.android.R;
import com.telnovo.api.ApiCallback;
import com.telnovo.api.model.ApiEventContent;
import com.telnovo.api.model.Event;
import com.telnovo.api.model.EventContent;
import com.telnovo.api.model.Foto;

import requests.EventContentListRequest;

import dao.EventContentDao;
import data.EventDao;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import storage.DatabaseHelper;

import roboguice.inject.InjectView;

public final class GalleryFragment extends BaseFragment {

	@InjectView(R.id.galeriaGridView)
	GridView galleryGrid;
	
	@InjectView(R.id.noFotos)
    TextView emptyView;
	
	/**
	 * Read from preferences in onCreate; it is null when no event is stored, and it is used as-is
	 * for every lookup and request.
	 */
	String eventId;

	private FotoAdapter adapter;

	private PtrClassicFrameLayout refreshLayout;

	private DatabaseHelper session;
	
	/**
	 * The filtered list the grid shows; applyFilters rebuilds it, each new FotoAdapter receives
	 * it, and a click passes it whole to the pager, so grid positions index into it.
	 */
	ArrayList<Foto> photos = new ArrayList<Foto>();
	
	/**
	 * All stored contents of the event, which applyFilters filters from; it is replaced with a
	 * fresh database read after each server response that carries contents.
	 */
	private List<EventContent> cachedContents;

	/**
	 * Server timestamp sent with each content request, so the request starts from the last known
	 * update.
	 */
	double updateTimestamp = 0;
	
	/**
	 * Number of stored contents seen in onCreate; the callback redraws only when the reloaded list
	 * has a different size.
	 */
	private int cachedCount = 0;
	
	/**
	 * When true, applyFilters keeps every content and ignores the other flags.
	 */
	boolean showAllPhotos = true;
	/**
	 * Limits the filter branches to contents not yet marked seen (isVista false).
	 */
	boolean onlyUnseen = false;
	boolean filterGroom = false;	//novio
	boolean filterBride = false;	//novia
	boolean filterBoy = false;		//chico
	boolean filterGirl = false;		//chica
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("GaleriaFragment", "onCreate()");
		
		cachedContents = new ArrayList<EventContent>();
		// The restored list and timestamp are overwritten below when the database holds contents
		// and when the event row is read.
		if (icicle != null) {
			if (icicle.containsKey("CONTENT_GALERIA")) photos = icicle.getParcelableArrayList("CONTENT_GALERIA");
			updateTimestamp = icicle.getDouble("TIMESTAMP", 0.0);
		}
		this.session = DatabaseHelper.getInstance(getActivity());
		SharedPreferences prefs = getActivity().getSharedPreferences("telnovo", Context.MODE_PRIVATE);
		eventId = prefs.getString("currentEventId", null);
		// buscar contenidos previamente cargados en DB
		EventContentDao contentDao = dataProvider.getEventContentDao();
		List<EventContent> contents = contentDao.findByEventId(eventId);
		// With no stored contents, photos keeps its restored or empty value until the server
		// answers.
		if (contents.size() > 0) {
			cachedContents = contents;
			cachedCount = contents.size();
			applyFilters();
		}
		// obtener contenidos actualizados desde servidor
		EventDao eventDao = dataProvider.getEventDao();
		Event event = eventDao.findByEventId(eventId);
		// findByEventId must return an event for this id, or this line throws.
		updateTimestamp = event.getUpdateTs();
		EventContentListRequest eventContentRequest = new EventContentListRequest(eventId, updateTimestamp);
		// The first request passes true as the blocking flag; pull-to-refresh passes false.
		apiClient.execute(eventContentRequest, new EventContentCallback(getActivity(), true));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_galeria, container, false);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new FotoAdapter(getActivity(), photos);
        galleryGrid.setAdapter(adapter);
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
				// Pass the clicked position and the photo list to the pager
				Bundle bundle = new Bundle();
				bundle.putInt("IMAGE_POSITION", position);
				bundle.putParcelableArrayList("IMAGES", photos);
				// Put together the bundle
				intent.putExtras(bundle);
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
                // Reads the timestamp from the event row, which onSuccess updates, instead of
                // using the field.
                updateTimestamp = dataProvider.getEventDao().findByEventId(eventId).getUpdateTs();
        		EventContentListRequest eventContentRequest = new EventContentListRequest(eventId, updateTimestamp);
        		apiClient.execute(eventContentRequest, new EventContentCallback(getActivity(), false));
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // A pull must reach 1.2 times the header height to trigger, the header takes 1000 ms to
        // close, and setPullToRefresh(false) starts the refresh on release rather than while
        // pulling.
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

        reloadGallery();
    }
	
	/**
	 * Builds a new adapter on the current photos list, so it must run after applyFilters to show a
	 * new filter result; the empty label is visible only when the list is empty.
	 */
	final void reloadGallery() {
        adapter = new FotoAdapter(getActivity(), photos);
        galleryGrid.setAdapter(adapter);
        
        if (photos.size() == 0) {
        	emptyView.setVisibility(View.VISIBLE);
        } else {
        	emptyView.setVisibility(View.GONE);
        }
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		// Saved so onCreate can restore them, although onCreate may overwrite them from the
		// database.
		outState.putParcelableArrayList("CONTENT_GALERIA", photos);
    	outState.putDouble("TIMESTAMP", updateTimestamp);
        super.onSaveInstanceState(outState);
    }
	
	/**
	 * Rebuilds photos from cachedContents according to the flags; when there are no cached
	 * contents, photos is left as it was.
	 */
	final void applyFilters() {
		Log.i("GaleriaFragment", "aplicando filtros...");
		if (cachedContents != null && cachedContents.size() > 0) {
			photos = new ArrayList<Foto>();
			for (EventContent content : cachedContents) {
				if (showAllPhotos) {
					photos.add(new Foto(content.getUrl(), content.isVista()));
				} else {
					// While any filter is active, contents without tags are dropped.
					List<String> tags = content.getTags();
					if (tags != null) {
						// Branches are tried in order and the first whose flags match wins, so
						// combined filters come before single ones and unseen ones before the
						// rest. Example: with onlyUnseen, filterGirl and filterBride set and the
						// rest false, the fourth branch runs and keeps only unseen contents tagged
						// both "chica" and "novia". With filterBoy, filterGirl and filterGroom all
						// set, only the boy-and-groom branch runs. With showAllPhotos false and no
						// flag set, no branch matches and photos ends empty.
						if (onlyUnseen && filterBoy && filterGroom) {
							if (!content.isVista()) {
								if (tags.contains("chico") && tags.contains("novio")) {
									photos.add(new Foto(content.getUrl(), content.isVista()));
								}
							}
						} else if (onlyUnseen && filterGirl && filterGroom) {
							if (!content.isVista()) {
								if (tags.contains("chica") && tags.contains("novio")) {
									photos.add(new Foto(content.getUrl(), content.isVista()));
								}
							}
						} else if (onlyUnseen && filterBoy && filterBride) {
							if (!content.isVista()) {
								if (tags.contains("chico") && tags.contains("novia")) {
									photos.add(new Foto(content.getUrl(), content.isVista()));
								}
							}
						} else if (onlyUnseen && filterGirl && filterBride) {
							if (!content.isVista()) {
								if (tags.contains("chica") && tags.contains("novia")) {
									photos.add(new Foto(content.getUrl(), content.isVista()));
								}
							}
						} else if (onlyUnseen && filterBoy) {
							if (!content.isVista()) {
								if (tags.contains("chico"))photos.add(new Foto(content.getUrl(), content.isVista()));
							}
						} else if (onlyUnseen && filterGirl) {
							if (!content.isVista()) {
								if (tags.contains("chica"))photos.add(new Foto(content.getUrl(), content.isVista()));
							}
						} else if (onlyUnseen && filterGroom) {
							if (!content.isVista()) {
								if (tags.contains("novio"))photos.add(new Foto(content.getUrl(), content.isVista()));
							}
						} else if (onlyUnseen && filterBride) {
							if (!content.isVista()) {
								if (tags.contains("novia"))photos.add(new Foto(content.getUrl(), content.isVista()));
							}
						} else if (filterBoy && filterGroom) {
							if (tags.contains("chico") && tags.contains("novio")) {
								photos.add(new Foto(content.getUrl(), content.isVista()));
							}
						} else if (filterGirl && filterGroom) {
							if (tags.contains("chica") && tags.contains("novio")) {
								photos.add(new Foto(content.getUrl(), content.isVista()));
							}
						} else if (filterBoy && filterBride) {
							if (tags.contains("chico") && tags.contains("novia")) {
								photos.add(new Foto(content.getUrl(), content.isVista()));
							}
						} else if (filterGirl && filterBride) {
							if (tags.contains("chica") && tags.contains("novia")) {
								photos.add(new Foto(content.getUrl(), content.isVista()));
							}
						} else if (onlyUnseen) {
							if (!content.isVista()) {
								photos.add(new Foto(content.getUrl(), content.isVista()));
							}
						} else if (filterBoy){
							if (tags.contains("chico"))photos.add(new Foto(content.getUrl(), content.isVista()));
						} else if (filterGirl){
							if (tags.contains("chica"))photos.add(new Foto(content.getUrl(), content.isVista()));
						} else if (filterGroom){
							if (tags.contains("novio"))photos.add(new Foto(content.getUrl(), content.isVista()));
						} else if (filterBride){
							if (tags.contains("novia"))photos.add(new Foto(content.getUrl(), content.isVista()));
						}
					}
				}
			}
		}
		Log.i("GaleriaFragment", "resultado filtro: " + photos.size());
	}
	
	final class EventContentCallback extends ApiCallback {

		public EventContentCallback(Activity activity, boolean blocking) {
			super(activity, blocking);
		}

		@Override
        public void onSuccess(Object response) {
			ApiEventContent apiResponse = (ApiEventContent) response;
			Log.i("GaleriaFragment", "Event content recibido");
			List<EventContent> contents = apiResponse.getContent();
			// An empty change list leaves the database, the event's stored timestamp and the grid
			// untouched.
			if (contents.size() > 0) {
				//setea el eventid a todo content
				EventContentDao contentDao = dataProvider.getEventContentDao();
				for (EventContent content : contents) {
					// Contents are matched by URL: a new URL is stored under this event, and an
					// already stored one is not updated.
					if (!content.isDeleted()) {
						EventContent contentExists = contentDao.findByUrl(content.getUrl());
						if (contentExists == null) {
							content.setEventId(eventId);
							contentDao.insert(content);	
						}
					} else {
						// A deleted content only flags the stored row with the same URL; a URL
						// that is not stored is ignored.
						EventContent contentExists = contentDao.findByUrl(content.getUrl());
						if (contentExists != null) {
							contentExists.setDeleted(true);
							contentDao.update(contentExists);
						}
					}
				}
				//actualiza update_ts del evento
				EventDao eventDao = dataProvider.getEventDao();
				Event event = eventDao.findByEventId(eventId);
				// Saving the server's timestamp on the event makes the next request, which reads
				// it from this row, start from that point.
				event.setUpdateTs(apiResponse.getUpdateTs());
				eventDao.update(event);
				Log.d("GaleriaFragment", "Galeria fragment - items: " + cachedContents.size());
				cachedContents = contentDao.findByEventId(eventId);
				Log.d("GaleriaFragment", "Galeria fragment - items after GET: " + cachedContents.size());
				try {
					// The comparison is against cachedCount, which only onCreate sets.
					if (cachedContents != null && cachedCount != cachedContents.size()) {
						Log.d("GaleriaFragment", "Galeria fragment - actualizarUI");
						applyFilters();
						reloadGallery();
					}
				} catch (Exception e) {
					// Any exception from refiltering or redrawing is logged and dropped, so the
					// refresh indicator still closes and the timestamp below is still updated.
					Log.e("GaleriaFragment", "Galeria fragment - ERROR - actualizarUI");
				}
			}
			refreshLayout.refreshComplete();
			// Set on every success, even an empty response, while the event row is updated only
			// when contents arrived.
			updateTimestamp = apiResponse.getUpdateTs();
		}

		@Override
		public void onFailure(SpiceException spiceException) {
			super.onFailure(spiceException);
			// Closes the pull-to-refresh indicator after the base class has handled the failure.
			refreshLayout.refreshComplete();
		}
	}
}
