/*
 * Shows an admin page in a JavaScript-enabled web view. The stored app token is sent as an x-auth
 * header on the first load and on later navigations that keep the same scheme, host and port.
 * Links containing actionBack close the activity, and pages with certificate errors are cancelled.
 */
package com.telnovo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telnovo.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that shows the moderator admin page in a web view
 *
 */
public class AdminWebviewActivity extends RoboSpiceActionBarActivity {

	private ProgressBar progressBar;
	private WebView webView;
	
	private String token;
	
	private Map<String,String> headers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lifeshow);
		
		this.progressBar = (ProgressBar) findViewById(R.id.lifeProgress);
		this.webView = (WebView) findViewById(R.id.lifeWebview);

		// Enable JavaScript
		WebSettings ws = this.webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		ws.setDomStorageEnabled(true);

		SharedPreferences prefs = getSharedPreferences("telnovo", Context.MODE_PRIVATE);
		
		// A missing token gives an empty string, so the header is still sent, with no value.
		this.token = prefs.getString("appToken", "");
		
		this.headers = new HashMap<String, String>();

		this.headers.put("x-auth", this.token);		
		
		Bundle extras = getIntent().getExtras();
		// Without a non-empty adminUrl extra, the activity closes at once.
		if (extras != null && !TextUtils.isEmpty(extras.getString("adminUrl")) ) {
			String url = extras.getString("adminUrl");
			final Uri adminUri = Uri.parse(url);
			
			this.webView.setWebViewClient(new WebViewClient() {
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    	// Returns false, so the web view handles the URL itself while the activity
			    	// finishes.
			    	if (url.contains("actionBack")) {
				    	finish(); return false;
				    } else if (isSameOrigin(adminUri, Uri.parse(url))) {
				    	view.loadUrl(url, AdminWebviewActivity.this.headers);
						return true;
				    } else {
				    	view.loadUrl(url);
						return true;
				    }
			    }
				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs after every page, so the bar hides after the first load and stays
					// hidden.
					progressBar.setVisibility(View.GONE);
				}
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			        handler.cancel(); // Do not load pages with certificate errors
				}
			});

			this.webView.loadUrl(url, this.headers);
		} else {
			finish();
		}

		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Hosts and schemes compare case-insensitively and ports compare exactly. A URI without an
	 * explicit port reports -1, so it matches only another URI with no port.
	 */
	private static boolean isSameOrigin(Uri base, Uri target) {
		if (base == null || target == null || base.getHost() == null || target.getHost() == null) {
			return false;
		}
		return base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getPort() == target.getPort();
	}
	

}
