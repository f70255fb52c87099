/*
 * Image loader downloader that points image URLs at the configured API server and adds the auth
 * token header.
 */
package imaging;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.telnovo.android.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import requests.ApiRequest;

/**
 * Loads images from the configured API server, sending the same x-auth header as the requests.
 */
public class AppImageDownloader extends BaseImageDownloader {

	public AppImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		String apiUrl = ApiRequest.baseUrl(context);
		// Swaps the built-in API URL inside the image URL for baseUrl; when no apiUrl setting is
		// saved both are equal and the URL stays as it is.
		HttpURLConnection connection = super.createConnection(url.replace(context.getString(R.string.api_url), apiUrl), extra);
		connection.setRequestProperty("x-auth", ApiRequest.authToken(context));
		return connection;
	}
}
