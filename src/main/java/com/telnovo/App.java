package com.telnovo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import bk.d_2;

import bs.d_2$1;
import bs.e_2;

import cg.m_2;
import cg.t_2;

import com.telnovo.api.images.AlarmReceiver;
import com.google.android.gms.analytics.c_2;

import data.PassStore;

import imaging.AppImageDownloader;

import java.io.File;

/**
 * Application subclass that, on every process start, sets up image loading, the PassStore helper,
 * the t_2 cache and a repeating broadcast alarm.
 */
public class App extends MultiDexApplication {
	
	private PendingIntent cronIntent;
	
	private c_2 analyticsTracker = null;
	
	/**
	 * Set in onCreate, so getAppContext returns null until onCreate has run.
	 */
	private static Context appContext;
	
	public PassStore appHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		
		cn.c_2.a(this, new o.a_2());
		cn.c_2.a(this, new p.a_2());
		
		// Stored before the setup below, which reads appContext.
		appContext = getApplicationContext();
		
	       // ImageLoader configuration
        bj.c_2.a_2 optionsBuilder = new bj.c_2.a_2();
        optionsBuilder.g = true;
        optionsBuilder.h = true;
        optionsBuilder.i = true;
        optionsBuilder.m = true;
        optionsBuilder.j = d_2.e;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            optionsBuilder.a(Bitmap.Config.RGB_565);
        }
        bj.c_2 displayOptions = optionsBuilder.a();
        
        File cacheDir = e_2.a(appContext, true);
        bj.e_2.a_2 builder = new bj.e_2.a_2(getApplicationContext());
        be.b_2 diskCache = new be.b_2(cacheDir);
        if (builder.l > 0L || builder.m > 0) {
            bs.c_2.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        if (builder.p != null) {
            bs.c_2.c("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        // Because o is set here, the fallback disk cache further down is never built.
        builder.o = diskCache;
        // Because q is set here, the fallback at the null check on builder.q never runs.
        builder.q = new AppImageDownloader(appContext);
        // Because s is set here, the fallback display options are never created.
        builder.s = displayOptions;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder.a(new bi.d_2())
                   .a(2);
        } else {
            builder.a(new bi.c_2())
                   .a(5);
        }
        
        // Fill in defaults for everything not configured above
        if (builder.c == null) {
            builder.c = bj.a_2.a(builder.g, builder.h, builder.j);
        } else {
            builder.e = true;
        }
        if (builder.d == null) {
            builder.d = bj.a_2.a(builder.g, builder.h, builder.j);
        } else {
            builder.f = true;
        }
        if (builder.o == null) {
            if (builder.p == null) {
                builder.p = new bg.b_2();
            }
            builder.o = bj.a_2.a(builder.b, builder.p, builder.l, builder.m);
        }
        if (builder.n == null) {
            int configuredSize = builder.k;
            // A k of 0 means one eighth of the maximum heap in bytes. For example, a 256 MB max
            // heap gives 33554432 bytes.
            int memoryCacheSize = configuredSize == 0 ? (int) (Runtime.getRuntime().maxMemory() / 8L) : configuredSize;
            builder.n = new bi.b_2(memoryCacheSize);
        }
        if (builder.i) {
            builder.n = new bi.a_2(builder.n, new d_2$1());
        }
        if (builder.q == null) {
            Context builderContext = builder.b;
            builder.q = new bo.a_2(builderContext);
        }
        if (builder.r == null) {
            boolean decoderFlag = builder.t;
            builder.r = new bm.a_2(decoderFlag);
        }
        if (builder.s == null) {
            builder.s = new bj.c_2.a_2().a();
        }
        
        // Built only after every null field above has received a value.
        bj.e_2 config = new bj.e_2(builder, (byte) 0);
        
        bj.d_2.a().a(config);
		
        this.appHelper = new PassStore(this);

        t_2.a_2 cacheBuilder = new t_2.a_2(appContext);
        // Size argument is 1024 * 100 = 102400.
        m_2 memoryCache = new m_2(1024 * 100);
        
        // Throws rather than replacing a memory cache that is already set.
        if (cacheBuilder.a != null) {
            throw new IllegalStateException("Memory cache already set.");
        }
        cacheBuilder.a = memoryCache;
        t_2 instance = cacheBuilder.a();
		t_2.a(instance);
        t_2.a(appContext).m = false;
		
		// Schedule the repeating cron alarm
		Intent alarmIntent = new Intent(this, AlarmReceiver.class);
		// Request code 0 and flags 0. onTerminate cancels through the same cronIntent object.
		cronIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
		AlarmManager mAlarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
		// First broadcast about 10000 ms after start, then every 180000 ms. The alarm is inexact,
		// so the system may shift or batch deliveries. RTC_WAKEUP wakes the device.
		mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (10 * 1000), 180 * 1000, cronIntent);
	    Log.i("TelnoVoApplication", "startCronJob - Cron cada " + "180" +" segundos iniciado");
	}
	
	/**
	 * Returns null before onCreate.
	 */
	public static Context getAppContext() {
	    return appContext;
	}

	
	@Override
	public void onTerminate() {
		// Cancels the repeating alarm scheduled in onCreate, using the stored cronIntent.
		AlarmManager mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(cronIntent);
		
	    Log.i("TelnoVoApplication", "stopCronJob - Cron finalizado");
		super.onTerminate();
	}

}
