/*
 * Performs the app's server calls for RoboSpice. loadDataFromNetwork turns the body into UTF-8
 * JSON and passes it to the static call, which opens a connection to baseUrl plus path, sends the
 * x-auth token and any body, and parses the reply with Gson into the result type. baseUrl and
 * authToken read preferences and the helper's session on each call, so a changed setting or new
 * session applies to the next request.
 */
package requests;

import android.content.Context;

import com.google.gson.Gson;
import com.octo.android.robospice.request.SpiceRequest;
import com.telnovo.App;
import com.telnovo.android.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import storage.DatabaseHelper;

/**
 * A call to the API: plain HTTP, JSON through Gson, authenticated with x-auth.
 */
public abstract class ApiRequest<T> extends SpiceRequest<T> {

	private final String method;
	private final String path;
	private final Object body;

	protected ApiRequest(Class<T> type, String method, String path, Object body) {
		super(type);
		this.method = method;
		this.path = path;
		this.body = body;
	}

	@Override
	public T loadDataFromNetwork() throws Exception {
		Context context = App.getAppContext();
		// Requests built with a null body write nothing and set no Content-Type.
		InputStream json = body == null ? null : new ByteArrayInputStream(new Gson().toJson(body).getBytes("UTF-8"));
		return call(context, method, path, authToken(context), "application/json", json, getResultType());
	}

	/**
	 * Sends body (closed here, may be null) to path on the API server and reads the JSON reply.
	 */
	public static <R> R call(Context context, String method, String path, String token, String contentType,
			InputStream body, Class<R> type) throws IOException {
		// The path is appended with no separator, and every request path here starts without a
		// slash, so the base URL has to end with one.
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl(context) + path).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setRequestProperty("x-auth", token);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				try {
					byte[] buffer = new byte[8192];
					for (int read; (read = body.read(buffer)) > 0;) {
						out.write(buffer, 0, read);
					}
				} finally {
					// The body is closed even when writing fails.
					body.close();
					out.close();
				}
			}
			int status = connection.getResponseCode();
			// Any status of 300 or more, redirects included, fails with an IOException naming
			// status and path, e.g. HTTP 404 en ticket?code=x.
			if (status >= 300) {
				throw new IOException("HTTP " + status + " en " + path);
			}
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				return new Gson().fromJson(reader, type);
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The API base URL: the "apiUrl" setting, else the production one.
	 */
	public static String baseUrl(Context context) {
		return context.getSharedPreferences("telnovo", Context.MODE_PRIVATE).getString("apiUrl",
				context.getString(R.string.api_url));
	}

	/**
	 * The session's token, else the app token.
	 */
	public static String authToken(Context context) {
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		// The in-memory session token wins; the app token saved in preferences is the fallback.
		if (helper.currentSession != null) {
			return helper.currentSession.token;
		}
		return context.getSharedPreferences("telnovo", Context.MODE_PRIVATE).getString("appToken", "");
	}

	public static String encode(String value) {
		try {
			// UTF-8 must be supported by every Java platform, so this catch is not expected to
			// run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
