/*
 * Starts one ImageDownloadTask on its own thread per start command, passing it the "url" extra and
 * the ResultReceiver from the "receiver" extra. A null intent, as on a sticky restart, starts no
 * download.
 */
package com.selrelix.syamekon.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.selrelix.syamekon.util.AppLog;

public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ResultReceiver receiver;
		AppLog.log("DownloadService", "****Lets Start Download*****");
		if (intent != null) {
			final String url = intent.getStringExtra("url");
			receiver = intent.getParcelableExtra("receiver");
			new Thread(new ImageDownloadTask(this, url, receiver)).start();

		}
		return START_STICKY;
	}
}
