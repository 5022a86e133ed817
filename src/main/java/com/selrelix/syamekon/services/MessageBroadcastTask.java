/*
 * Announces a sent video message to in-process listeners as a local broadcast with action
 * send_message and the model under data. VideoUploadService posts it on its handler after the
 * server accepted the message and the local store was updated.
 */
package com.selrelix.syamekon.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selrelix.syamekon.models.MessageModel;

class MessageBroadcastTask implements Runnable{

	final VideoUploadService service;
	private final MessageModel message;

	MessageBroadcastTask(VideoUploadService service,MessageModel messageModel){
		this.service =service;
		this.message = messageModel;
	}

	@Override
	public void run(){
		Intent intent = new Intent("send_message");
		intent.putExtra("data",this.message);
		LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);
	}
}
