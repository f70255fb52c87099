package com.telnovo.api.images;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives App's repeating alarm and sends the pending photos.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new ImageUploader(context).upload();
	}
}
