/*
 * Tests AdminWebviewActivity through Robolectric's WebView shadow, which records the last URL
 * loaded and its extra headers. Before each test the app token is stored and the page URL is built
 * as an admin path on the per-test server. Navigations are simulated by calling the activity's
 * WebViewClient.shouldOverrideUrlLoading directly, and the test then reads what the shadow
 * recorded.
 */
package com.telnovo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnovo.AppTestCase;
import com.telnovo.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class AdminWebviewActivityTest extends AppTestCase {

	private String url;

	@Before
	public void token() {
		// The activity sends this stored token as the x-auth header.
		prefs().edit().putString("appToken", "app-tok").commit();
		url = server.baseUrl() + "admin?eventId=boda01";
	}

	private static AdminWebviewActivity open(Intent intent) {
		return Robolectric.buildActivity(AdminWebviewActivity.class, intent).setup().get();
	}

	private static WebView web(AdminWebviewActivity a) {
		return a.findViewById(R.id.lifeWebview);
	}

	/** The admin page loads with the app token as x-auth; a URL with actionBack finishes. */
	@Test
	public void adminPage() {
		AdminWebviewActivity a = open(new Intent().putExtra("adminUrl", url));
		ShadowWebView s = shadowOf(web(a));
		assertEquals(url, s.getLastLoadedUrl());
		assertEquals("app-tok", s.getLastAdditionalHttpHeaders().get("x-auth"));
		assertFalse(a.isFinishing());
		// A link that carries actionBack finishes the activity.
		s.getWebViewClient().shouldOverrideUrlLoading(web(a), url + "&actionBack=1");
		assertTrue(a.isFinishing());
	}

	/** x-auth goes on same-origin navigations only. */
	@Test
	public void headerSameOriginOnly() {
		AdminWebviewActivity a = open(new Intent().putExtra("adminUrl", url));
		WebView w = web(a);
		WebViewClient client = shadowOf(w).getWebViewClient();
		String same = server.baseUrl() + "images/boda01-1.png";
		// A return of true means the client handled the navigation by loading the URL itself,
		// which is how it can attach x-auth to same-origin loads.
		assertTrue(client.shouldOverrideUrlLoading(w, same));
		assertEquals(same, shadowOf(w).getLastLoadedUrl());
		assertEquals("app-tok", shadowOf(w).getLastAdditionalHttpHeaders().get("x-auth"));
		// Replaces the server's port with 1, giving a URL with the same scheme and host but
		// another origin.
		String port = url.replaceFirst(":\\d+/", ":1/");
		// The three URLs differ from the page by host, scheme and port in turn. Each is loaded
		// with no extra headers at all, so the recorded header map is null rather than merely
		// missing x-auth.
		for (String other : new String[] { "http://example.org/admin", url.replace("http:", "https:"), port }) {
			assertTrue(client.shouldOverrideUrlLoading(w, other));
			assertEquals(other, shadowOf(w).getLastLoadedUrl());
			assertNull(shadowOf(w).getLastAdditionalHttpHeaders());
		}
		assertFalse(a.isFinishing());
	}

	/** Without an adminUrl, or with an empty one, the activity finishes unloaded. */
	@Test
	public void noUrl() {
		// Both a missing and an empty extra must finish the activity without any loadUrl call.
		for (Intent intent : new Intent[] { new Intent(), new Intent().putExtra("adminUrl", "") }) {
			AdminWebviewActivity a = open(intent);
			assertTrue(a.isFinishing());
			assertNull(shadowOf(web(a)).getLastLoadedUrl());
		}
	}
}
