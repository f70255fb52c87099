/*
 * Shows the current event's photos from the local repository in a pull-to-refresh grid, opens them
 * in a pager, and offers a long-press menu to view, delete or re-upload a photo. The grid's list
 * is reloaded by loadFotos and rebound by refreshGrid. Deletion runs through the shared fields
 * progressDialog and selectedPosition. Photos with a remote URL are first deleted on the server
 * through DeleteRequestListener, and only on success are they removed locally. Photos without one
 * go straight to deleteFoto, and the same confirmation dialog is then turned into the result
 * message.
 */
package app.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.TextView;

import data.DataProvider;
import adapters.FotoAdapter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import requests.RemoteDeleteRequest;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.telnovo.activities.ImagePagerActivity;
import com.telnovo.android.R;
import com.telnovo.api.ApiCallback;
import com.telnovo.api.images.ImageUploader;
import com.telnovo.api.model.Foto;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import exceptions.DatabaseException;
import repository.FotoRepository;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public final class MisFotosFragment extends BaseFragment {
	
	@InjectView(R.id.galeriaGridView)
	GridView gridView;
	@InjectView(R.id.noFotos)
	TextView emptyView;

	PtrClassicFrameLayout refreshLayout;	

	/**
	 * Backing list for the grid; loadFotos replaces it with a new list rather than filling it, so
	 * any adapter built on the old list must be rebuilt.
	 */
	List<Foto> fotos = new ArrayList<Foto>();
	FotoRepository fotoRepository;
	private List<Foto> cachedFotos = new ArrayList<Foto>();
	private String eventId;
	private FotoAdapter adapter;
	/**
	 * Load filters read by loadFotos: loadAll wins over the other two; if loadAll is false and
	 * both others are false, the list is left as it was.
	 */
	boolean loadAll = true;
	boolean onlyPending = false;
	boolean onlyUploaded = false;
	/**
	 * The confirmation dialog, kept after the user confirms so it can be switched to progress and
	 * then to a success or error state.
	 */
	SweetAlertDialog progressDialog;
	/**
	 * Position of the photo being deleted, set on confirm and read later by deleteFoto and the
	 * server callback.
	 */
	Integer selectedPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getActivity().getSharedPreferences("telnovo",Context.MODE_PRIVATE);
	    // The event id comes from private preferences and is null if none was stored; it scopes
	    // every repository query.
	    eventId = prefs.getString("currentEventId", null);
	    
		fotoRepository = DataProvider.getFotoRepository();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_galeria_mis_fotos, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


	    // Set the adapter
		
		adapter = new FotoAdapter(getActivity(), fotos);
	    gridView.setAdapter(adapter);
	    // Set OnItemClickListener so we can be notified on item clicks
	    gridView.setOnItemClickListener(new OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
				Bundle conf = new Bundle();
				conf.putInt("IMAGE_POSITION", position);

				// The list is copied into an ArrayList because the bundle's parcelable-list method
				// needs that type; the pager receives the whole list plus the tapped index.
				ArrayList<Foto> fotosList = new ArrayList<Foto>(fotos);

				conf.putParcelableArrayList("IMAGES", fotosList);
				intent.putExtras(conf);
				startActivity(intent);
			}
	        
	    });
	    gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			
	    	@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {
	    		
	    		CharSequence[] items;
	    		Foto foto = fotos.get(position);
	    		// Only pending photos get the "Publicar" option, so case 2 below can only be
	    		// reached for a pending photo.
	    		if(foto.isPendiente()){
	    			items = new CharSequence[]{
	    					"Ver", "Borrar", "Publicar"};
	    		}
	    		else{
	    			items = new CharSequence[]{
	    					"Ver", "Borrar"};
	    		}
	    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		builder.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items: 0 view, 1 delete, 2 publish.
						switch (which) {
						case 0:
							Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
							Bundle conf = new Bundle();
							conf.putInt("IMAGE_POSITION", position);

							ArrayList<Foto> fotosList = new ArrayList<Foto>(fotos);

							conf.putParcelableArrayList("IMAGES", fotosList);
							intent.putExtras(conf);
							startActivity(intent);
							break;

						case 1:

							new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
									.setTitleText("Borrar foto")
									.setContentText("¿Estás seguro de querer borrar?")
									.setConfirmText("Borrar")
									.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											progressDialog = sDialog;
											progressDialog.changeAlertType(
													SweetAlertDialog.PROGRESS_TYPE);
											progressDialog.setContentText("Borrando foto...");
											selectedPosition = position;

											Foto foto = fotos.get(position);
											// A photo with a remote URL must be deleted on the
											// server first; the request path is the URL with the
											// service's base prefix removed, and local deletion
											// waits for DeleteRequestListener.onSuccess.
											if(StringUtils.isNoneEmpty(foto.getRemoteUrl())){
												String remoteUrlPath = foto.getRemoteUrl().replace("http://api.photo-service.example/", "");
												RemoteDeleteRequest request = new RemoteDeleteRequest(remoteUrlPath);
												apiClient.execute(request, new DeleteRequestListener(getActivity()));
											}
											else{
												// Purely local photos are deleted at once, and the
												// dialog switches straight to the success state.
												deleteFoto(foto);
												showDeletedDialog();
											}
										}
									}).setCancelText("Cancelar")
									.showCancelButton(true)
									.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											sDialog.cancel();
										}
									}).show();

							break;
						case 2:
							Log.i("BaseFragment", "Reintentando resubida llamada por usuario");
							Foto currentFoto = fotos.get(position);
							// The stored record is re-read so that the upload is only retried if
							// the database still says it has not been uploaded.
							Foto dbFoto = fotoRepository.findByAndroidId(currentFoto.getAndroidId());
							if(dbFoto != null && !dbFoto.isSubida()){
								// Resets the next-retry time to 0 and saves it before the uploader
								// runs, so the uploader sees the cleared value.
								currentFoto.setNextRetry(0L);
								fotoRepository.updateFoto(currentFoto);
								ImageUploader imageUploader = new ImageUploader(getActivity());
								imageUploader.upload();
							}

							break;
						default:
							break;
						}
					}
				});
				builder.show();
				return true;
			}
		});
	    
	    gridView.setVerticalScrollBarEnabled(false);

		refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.rotate_header_grid_view_frame);

		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The reload is synchronous, so the header can be closed right after it returns.
				refreshGrid();
				refreshLayout.refreshComplete();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, view, header);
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
		refreshGrid();


	}

	void loadFotos(){
		// With loadAll true, every photo of the event is loaded without paging; otherwise the
		// boolean passed to findFotos selects pending (true) or uploaded (false) photos.
		if(loadAll){
			// sin paginacion
			fotos = DataProvider.getFotoRepository().findFotos(eventId);
		}
		else{
			if(onlyPending)
				fotos = DataProvider.getFotoRepository().findFotos(eventId, true);
			if(onlyUploaded)
				fotos = DataProvider.getFotoRepository().findFotos(eventId, false);
		}
	}
	
	/**
	 * A new adapter is needed because loadFotos swapped in a new list. An empty result hides the
	 * grid and shows the "no photos" text instead.
	 */
	public void refreshGrid(){
		loadFotos();
		adapter = new FotoAdapter(getActivity(), fotos);
	    gridView.setAdapter(adapter);
		if(fotos.size() > 0){
			emptyView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Completes a server delete. It relies on selectedPosition still pointing at the photo the
	 * request was made for.
	 */
	private final class DeleteRequestListener extends ApiCallback {

		public DeleteRequestListener(Activity activity) {
			super(activity, true);
		}

		@Override
		public void onSuccess(Object t) {
			Log.i("BaseFragment", "Foto borrada");
			deleteFoto(fotos.get(selectedPosition));
			showDeletedDialog();
		}

		@Override
		public void onFailure(SpiceException spiceException) {
			super.onFailure(spiceException);
			// On failure, the local file and record are kept, and the progress dialog, if any,
			// becomes an error dialog.
			if(progressDialog != null) {
				progressDialog.setTitleText("Error al borrar foto")
						.setContentText("La foto no se ha podido borrar")
						.setConfirmText("Aceptar")
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										progressDialog.dismissWithAnimation();
									}
								})
						.showCancelButton(false)
						.changeAlertType(SweetAlertDialog.ERROR_TYPE);
			}
		}
	}
	
	/**
	 * Removes the local image file, drops the list entry at selectedPosition, deletes the database
	 * record and reloads the grid. The list entry is removed by index, so selectedPosition must
	 * match foto.
	 */
	void deleteFoto(Foto foto){
		// delete local file
    	File file = new File(foto.getUrl().replace("file://", ""));
    	if(file.exists()){
    		file.delete();
    	}
    	
    	fotos.remove(selectedPosition.intValue());
		// A database failure is logged and rethrown as DatabaseException, after the file and list
		// entry are already gone.
		try {
			fotoRepository.dao.createOrUpdate(foto);
			fotoRepository.dao.delete(foto);
		} catch (Exception e) {
			Log.e("FotoManager", "Error al eliminar una foto.", e);
			throw new DatabaseException("Database exception: " + ExceptionUtils.getMessage(e), e);
		}
		if(fotos.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
		}
		// Reloads from the repository, so the grid reflects the database rather than only the
		// in-memory removal.
		refreshGrid();
	}

	/**
	 * Turns the retained progress dialog into a success message whose button dismisses it; nothing
	 * happens if no dialog was kept.
	 */
	void showDeletedDialog(){
		if(progressDialog != null) {
			progressDialog.setTitleText("Foto borrada")
					.setContentText("La foto se ha borrado correctamente")
					.setConfirmText("Aceptar")
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									progressDialog.dismissWithAnimation();
								}
							})
					.showCancelButton(false)
					.changeAlertType(
							SweetAlertDialog.SUCCESS_TYPE);
		}
	}
	
}
