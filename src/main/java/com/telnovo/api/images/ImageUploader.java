/*
 * Sends the user's stored photos that are marked pending, not yet uploaded and due for a try. It
 * runs on a new thread each time. Each photo is posted with its event's token. Success stores the
 * server url and flips the flags; failure pushes the next try RETRY_DELAY ahead. The row is saved
 * in either case.
 */
package com.telnovo.api.images;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.telnovo.App;
import com.telnovo.api.model.Event;
import com.telnovo.api.model.Foto;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import data.PassStore;
import repository.FotoRepository;
import requests.ApiRequest;

/**
 * Sends the user's pending photos to the server in the background.
 */
public class ImageUploader {

	/**
	 * Wait before a failed photo is tried again.
	 */
	static final long RETRY_DELAY = 10 * 60 * 1000L;

	/**
	 * The application context, since run casts it to App.
	 */
	private final Context context;

	public ImageUploader(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Starts sending every photo that is pending, not uploaded and due.
	 */
	public Thread upload() {
		// Each call starts its own thread, and nothing here stops two calls from working on the
		// same rows at once.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				PassStore store = ((App) context).appHelper;
				FotoRepository repository = store.getFotoRepository();
				try {
					// Due means nextRetry is at or before now. New rows start at 0, so they are
					// due at once.
					List<Foto> fotos = repository.dao.queryBuilder().where().eq("pendiente", true).and()
							.eq("subida", false).and().le("nextRetry", System.currentTimeMillis()).query();
					for (Foto foto : fotos) {
						try {
							// With no stored event for the photo, event is null and getToken
							// throws. That counts as a failed try like any other.
							Event event = store.getEventDao().findByEventId(foto.getEventId());
							foto.setRemoteUrl(send(foto, event.getToken()));
							foto.setSubida(true);
							foto.setPendiente(false);
						} catch (Exception e) {
							Log.e("ImageUploader", "Error al subir la foto " + foto.getUrl(), e);
							// For example, a failure at time t makes the photo due again at t +
							// 600000 ms.
							foto.setNextRetry(System.currentTimeMillis() + RETRY_DELAY);
						}
						// Saved whether the send worked or not, so the flags or the new retry time
						// persist.
						repository.updateFoto(foto);
					}
				} catch (Exception e) {
					// Only the query itself lands here. Failures for single photos are caught
					// inside the loop.
					Log.e("ImageUploader", "Error al buscar fotos pendientes", e);
				}
			}
		});
		thread.start();
		return thread;
	}

	private String send(Foto foto, String token) throws IOException {
		return ApiRequest.call(context, "POST", "event/photo?eventId=" + ApiRequest.encode(foto.getEventId()), token,
				"image/jpeg", new FileInputStream(foto.getUrl().replace("file://", "")), JsonObject.class)
				.get("url").getAsString();
	}
}
