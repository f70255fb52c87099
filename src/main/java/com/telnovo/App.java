/*
 * Sets up process-wide services at start. It registers two objects through cn.c_2.a, initialises
 * the Universal Image Loader singleton with an unlimited disk cache and default display options,
 * builds the PassStore helper, installs a Picasso singleton, and schedules a repeating broadcast
 * to AlarmReceiver. The context is kept in a static field for getAppContext, and onTerminate
 * cancels the alarm through the PendingIntent that onCreate stored.
 */
package com.telnovo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.telnovo.api.images.AlarmReceiver;
import com.google.android.gms.analytics.c_2;

import data.PassStore;

import imaging.AppImageDownloader;

import java.io.File;

/**
 * Application subclass that, on every process start, sets up image loading, the PassStore helper,
 * the Picasso cache and a repeating broadcast alarm.
 */
public class App extends MultiDexApplication {
	
	private PendingIntent cronIntent;
	
	private c_2 analyticsTracker = null;
	
	/**
	 * Null until onCreate runs, so getAppContext returns null before that.
	 */
	private static Context appContext;
	
	public PassStore appHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		
		cn.c_2.a(this, new o.a_2());
		cn.c_2.a(this, new p.a_2());
		
		appContext = getApplicationContext();
		
	       // ImageLoader configuration
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        // RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory on devices
        // older than Ice Cream Sandwich.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        }
        DisplayImageOptions displayOptions = optionsBuilder.build();
        
        // The true argument lets StorageUtils prefer external storage. The disk cache built on
        // this directory has no size limit, so it grows until cleared.
        File cacheDir = StorageUtils.getCacheDirectory(appContext, true);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        UnlimitedDiskCache diskCache = new UnlimitedDiskCache(cacheDir);
        builder.diskCache(diskCache);
        builder.imageDownloader(new AppImageDownloader(appContext));
        builder.defaultDisplayImageOptions(displayOptions);

        // Both branches use a WeakMemoryCache. Only the download thread count differs: 2 on older
        // devices and 5 otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder.memoryCache(new WeakMemoryCache())
                   .threadPoolSize(2);
        } else {
            builder.memoryCache(new WeakMemoryCache())
                   .threadPoolSize(5);
        }
        
        ImageLoaderConfiguration config = builder.build();
        
        // ImageLoader display calls need this init first, which is why it runs in
        // Application.onCreate.
        ImageLoader.getInstance().init(config);
		
        this.appHelper = new PassStore(this);

        Picasso.Builder cacheBuilder = new Picasso.Builder(appContext);
        // Maximum size is 1024 * 100 = 102,400 bytes, about 100 KB of decoded bitmaps.
        LruCache memoryCache = new LruCache(1024 * 100);
        cacheBuilder.memoryCache(memoryCache);
        Picasso instance = cacheBuilder.build();
		// setSingletonInstance must come before the first Picasso.with call, so Picasso.with below
		// returns this configured instance.
		Picasso.setSingletonInstance(instance);
        Picasso.with(appContext).setIndicatorsEnabled(false);
		
		// Schedule the repeating cron alarm
		Intent alarmIntent = new Intent(this, AlarmReceiver.class);
		cronIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
		AlarmManager mAlarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
		// The first broadcast comes about 10,000 ms from now, then roughly every 180,000 ms (3
		// minutes). Inexact timing lets the system batch it, and RTC_WAKEUP wakes the device.
		mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (10 * 1000), 180 * 1000, cronIntent);
	    Log.i("TelnoVoApplication", "startCronJob - Cron cada " + "180" +" segundos iniciado");
	}
	
	public static Context getAppContext() {
	    return appContext;
	}

	
	@Override
	public void onTerminate() {
		AlarmManager mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(cronIntent);
		
	    Log.i("TelnoVoApplication", "stopCronJob - Cron finalizado");
		super.onTerminate();
	}

}
