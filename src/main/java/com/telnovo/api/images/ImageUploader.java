package com.telnovo.api.images;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telnovo.App;
import com.telnovo.api.model.Event;
import com.telnovo.api.model.Foto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

	private final Context context;

	public ImageUploader(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Starts sending every photo that is pending, not uploaded and due.
	 */
	public Thread upload() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				PassStore store = ((App) context).appHelper;
				FotoRepository repository = store.getFotoRepository();
				try {
					List<Foto> fotos = repository.dao.queryBuilder().where().eq("pendiente", true).and()
							.eq("subida", false).and().le("nextRetry", System.currentTimeMillis()).query();
					for (Foto foto : fotos) {
						try {
							Event event = store.getEventDao().findByEventId(foto.getEventId());
							foto.setRemoteUrl(send(foto, event.getToken()));
							foto.setSubida(true);
							foto.setPendiente(false);
						} catch (Exception e) {
							Log.e("ImageUploader", "Error al subir la foto " + foto.getUrl(), e);
							foto.setNextRetry(System.currentTimeMillis() + RETRY_DELAY);
						}
						repository.updateFoto(foto);
					}
				} catch (Exception e) {
					Log.e("ImageUploader", "Error al buscar fotos pendientes", e);
				}
			}
		});
		thread.start();
		return thread;
	}

	private String send(Foto foto, String token) throws IOException {
		URL url = new URL(ApiRequest.baseUrl(context) + "event/photo?eventId=" + URLEncoder.encode(foto.getEventId(), "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("x-auth", token);
			connection.setRequestProperty("Content-Type", "image/jpeg");
			InputStream in = new FileInputStream(new File(foto.getUrl().replace("file://", "")));
			OutputStream out = connection.getOutputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) > 0;) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
			if (connection.getResponseCode() >= 300) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				return new Gson().fromJson(reader, JsonObject.class).get("url").getAsString();
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
