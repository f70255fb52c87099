/*
 * Tests photo upload against the local API server. Each test creates pending photos for event
 * boda01 and triggers an upload, either through the alarm receiver or directly through
 * ImageUploader. It then reads the result back from the photo repository and from the event's
 * content list on the server.
 */
package com.telnovo.api.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telnovo.api.model.EventContent;
import com.telnovo.api.model.Foto;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.junit.Test;

import app.event.HomeCase;
import repository.FotoRepository;
import requests.EventContentListRequest;

public class ImageUploaderTest extends HomeCase {

	/** The alarm sends a due pending photo; it is marked uploaded with its URL and is in the event's content. */
	@Test
	public void alarmUploads() throws Exception {
		foto("boda01", "a.jpg");
		new AlarmReceiver().onReceive(app, new Intent());
		waitFor(() -> repo().findByAndroidId("a.jpg").isSubida());
		Foto sent = repo().findByAndroidId("a.jpg");
		assertFalse(sent.isPendiente());
		// The remote URL starts with the prefix P, so removing it leaves the path that is then
		// fetched from the local server.
		String path = sent.getRemoteUrl().substring(P.length());
		assertTrue(content().stream().anyMatch(c -> c.getUrl().equals(sent.getRemoteUrl())));
		try (var in = new URL(server.baseUrl() + path).openStream()) {
			assertArrayEquals("a.jpg".getBytes(), in.readAllBytes());
		}
	}

	/** A photo not yet due is not sent; a failed one (missing file) stays pending with a later retry. */
	@Test
	public void waitsAndRetriesLater() throws Exception {
		Foto later = foto("boda01", "b.jpg");
		// The retry is set a minute ahead, so b is not yet due and must be skipped unchanged.
		later.setNextRetry(System.currentTimeMillis() + 60000);
		repo().updateFoto(later);
		foto("boda01", "c.jpg");
		// Deleting c's file makes its upload fail, which exercises the retry path.
		assertTrue(new File(app.getFilesDir(), "c.jpg").delete());
		long start = System.currentTimeMillis();
		new ImageUploader(app).upload().join();
		Foto b = repo().findByAndroidId("b.jpg");
		assertEquals(later.getNextRetry(), b.getNextRetry());
		assertTrue(b.isPendiente() && !b.isSubida());
		Foto c = repo().findByAndroidId("c.jpg");
		assertTrue(c.isPendiente() && !c.isSubida());
		// start is taken before the upload, so this lower bound holds whenever the retry time was
		// computed.
		assertTrue(c.getNextRetry() >= start + ImageUploader.RETRY_DELAY);
		// The count stays at 5, showing that neither b nor c reached the server.
		assertEquals(5, content().size());
	}

	private FotoRepository repo() {
		return app.appHelper.getFotoRepository();
	}

	private static List<EventContent> content() throws Exception {
		return new EventContentListRequest("boda01", 0).loadDataFromNetwork().getContent();
	}
}
