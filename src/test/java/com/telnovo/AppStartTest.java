/*
 * Checks what application start-up leaves in place, using the App that the test runner creates for
 * each test. It checks the DAO helper, an initialised image loader that can load an API image
 * synchronously, and the Picasso singleton, read by reflection. It also checks that exactly one
 * repeating wake-up alarm is scheduled, broadcasting to AlarmReceiver every 180 s.
 */
package com.telnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.telnovo.api.images.AlarmReceiver;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AppStartTest extends AppTestCase {

	/** Image loader (with the API downloader) and Picasso ready, DAO helper made, 180 s upload alarm set. */
	@Test
	public void onCreateSetsUp() throws Exception {
		assertNotNull(app.appHelper.getEventDao());
		assertTrue(ImageLoader.getInstance().isInited());
		// The synchronous load returns a bitmap only when the loader's configured downloader can
		// fetch this URL.
		assertNotNull(ImageLoader.getInstance().loadImageSync("http://api.photo-service.example/images/boda01-1.png"));
		// Reflection is used because the singleton field is private; TestApp clears the same field
		// before each start.
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		assertNotNull(singleton.get(null));

		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		ScheduledAlarm alarm = alarms.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 180 * 1000 = 180000 ms, the 180 s interval.
		assertEquals(180 * 1000, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(alarm.operation).isBroadcast());
	}
}
