package app.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapters.PhotoGridAdapter;

import com.telnovo.activities.HomeActivity;
import com.telnovo.android.R;
import com.telnovo.api.model.Foto;
import com.telnovo.ui.staggeredgridview.StaggeredGridView;

import repository.FotoRepository;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Shows the stored photos of the event whose id is kept under "currentEventId" in the "telnovo"
 * preferences.
 */
public final class EventPhotosFragment2 extends BaseFragment {
	
	@InjectView(R.id.staggeredGridView1)
	StaggeredGridView photoGrid;
	
	@InjectView(R.id.noFotos)
    TextView emptyView;
	
	private PhotoGridAdapter adapter;
	private FotoRepository photoRepository;
	private String eventId;
	List<Foto> photos = new ArrayList<Foto>();
	/**
	 * Starts at 0, so a first load that returns no photos sets no adapter and only the empty view
	 * is shown.
	 */
	private int photoCount = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("BaseFragment", "EventoMisFotosFragment - onCreate");
		SharedPreferences preferences = getActivity().getSharedPreferences("telnovo", Context.MODE_PRIVATE);
		// Null when no event is stored; it is passed unchanged to findFotos.
		eventId = preferences.getString("currentEventId", null);
		photoRepository = dataProvider.getFotoRepository();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_evento_fotos, container, false);
	}
	
	@Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("BaseFragment", "EventoMisFotosFragment - onViewCreated");
        
        Log.d("BaseFragment", "EventoMisFotosFragment - onViewCreated");
        
        // consume move events so the grid itself does not scroll
        photoGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
        photoGrid.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Taps open a photo only when the host is HomeActivity; in any other activity a
				// tap does nothing.
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).showPhoto(photos.get(position).getUrl());
				}
			}
		});
        
        reloadData();
    }
	
	public void reloadData() {
        Log.d("BaseFragment", "EventoMisFotosFragment - reloadData");
        
        photos = photoRepository.findFotos(eventId);
        
        // The adapter is rebuilt when the count changes, and on every reload once one is set, since
        // the same number of photos may be other photos.
        if (photoCount != photos.size() || adapter != null) {
        	photoCount = photos.size();
        	adapter = new PhotoGridAdapter(getActivity(), photos);
        	photoGrid.setAdapter(adapter);
        }
        
        // Exactly one of the empty text and the grid ends up visible.
        if (emptyView != null && photoGrid !=null) {
            if (photos.size() == 0) {
            	emptyView.setVisibility(View.VISIBLE);
            	photoGrid.setVisibility(View.GONE);
            } else {
            	emptyView.setVisibility(View.GONE);
            	photoGrid.setVisibility(View.VISIBLE);
            }
        }
    }
}
