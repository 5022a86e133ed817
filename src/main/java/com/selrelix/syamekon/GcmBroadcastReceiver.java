/*
 * Redirects the received intent itself, payload extras included, to GcmIntentService by setting
 * its component, so the service reads the GCM message unchanged.
 */
package com.selrelix.syamekon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.selrelix.syamekon.services.GcmIntentService;

/**
 * Receives GCM messages and hands them to GcmIntentService, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName component = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		// startWakefulService takes the wake lock before starting the service, so the device
		// cannot sleep between this receiver returning and the service starting.
		startWakefulService(context, intent.setComponent(component));
	}
}
