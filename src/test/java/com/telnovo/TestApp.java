package com.telnovo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.UncachedSpiceService;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric: the image loaders' singletons from an earlier test are cleared, and
 * RoboSpice's service binder is registered, since Robolectric creates no service on bindService.
 */
public class TestApp extends App {

	@Override
	public void onCreate() {
		try {
			Field singleton = Picasso.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		super.onCreate();
		UncachedSpiceService service = Robolectric.setupService(UncachedSpiceService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, UncachedSpiceService.class),
				service.onBind(new Intent(this, UncachedSpiceService.class)));
	}
}
