/*
 * Runs one queued VideoUploadService upload on its own thread by calling uploadVideo with its
 * message; the service starts the next thread from within that call.
 */
package com.selrelix.syamekon.services;

import com.selrelix.syamekon.models.MessageModel;

class VideoUploadThread extends Thread {
	private MessageModel message;
	final VideoUploadService service;

	public VideoUploadThread(VideoUploadService service,MessageModel messageModel) {
		this.service =service;
		this.message = messageModel;
	}

	public void run() {
		service.uploadVideo(this.message);
	}
}
