/*
 * Runs chat image uploads one at a time. Each start command wraps its MessageModel extra in an
 * ImageUploadThread and queues it; if nothing is running, the head of the queue starts at once.
 * startNextUpload starts the next queued thread, or stops the service when the queue is empty, so
 * it must be called whenever an upload ends for the queue to drain. Both methods synchronize on
 * the service, so the queue and currentUpload change together.
 */
package com.selrelix.syamekon.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.util.AppLog;

import java.util.LinkedList;
import java.util.Queue;

public class ImageUploadingServices extends Service {
	/**
	 * Raw queue of ImageUploadThread, created lazily on the first valid start command;
	 * startNextUpload needs it to exist already.
	 */
	private Queue uploadQueue;
	/**
	 * Non-null while an upload has been started; onStartCommand uses it to choose between starting
	 * at once and only queueing.
	 */
	private ImageUploadThread currentUpload;

	public ImageUploadingServices() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	final synchronized void startNextUpload() {
		// Becomes null when the queue is empty, so the next start command starts its upload at
		// once.
		currentUpload = (ImageUploadThread) uploadQueue.poll();
		if (currentUpload != null) {
			currentUpload.start();
		} else {
			AppLog.log("ImageUploadingServices", "Queue size is empty ::"+uploadQueue.size());
			stopSelf();
		}
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart, or an intent without a "data" extra returns
		// START_NOT_STICKY and queues nothing.
		if (intent == null) {
			AppLog.log("ImageUploadingServices", "Getting Intent null");
			return START_NOT_STICKY;
		}
		
		if (intent.getParcelableExtra("data") == null) {
			AppLog.log("ImageUploadingServices", "Getting data null here");
			return START_NOT_STICKY;
		}
		
		MessageModel messageModel = intent.getParcelableExtra("data");
		AppLog.log("ImageUploadingServices", "onStartCommand ::"+messageModel.getMessage());
		if (uploadQueue == null)
			uploadQueue = new LinkedList();
		ImageUploadThread newUploadThread = new ImageUploadThread(
				ImageUploadingServices.this, messageModel);
		uploadQueue.add(newUploadThread);
		if (currentUpload == null) {
			currentUpload = (ImageUploadThread) uploadQueue.poll();
			currentUpload.start();
		}
		return START_STICKY;
	}

}
