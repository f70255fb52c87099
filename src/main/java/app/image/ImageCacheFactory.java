package app.image;

import android.content.Context;
import android.util.TypedValue;

/**
 * Corner radius, in pixels, of the rounded avatar.
 */
public final class ImageCacheFactory {

	public static int get(Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());
	}
}
