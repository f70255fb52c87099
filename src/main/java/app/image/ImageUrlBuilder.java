package app.image;

/**
 * URLs of the sized versions the server makes of an image.
 */
public final class ImageUrlBuilder {

	public enum ImageSize { t3 }

	public static String build(String url, ImageSize size) {
		if (url == null) {
			return null;
		}
		return url + (url.contains("?") ? "&" : "?") + "size=" + size;
	}
}
