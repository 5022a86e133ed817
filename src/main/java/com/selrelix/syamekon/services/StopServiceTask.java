/*
 * Stops the sticker service, reached through the task, on the thread of the handler it is posted
 * to.
 */
package com.selrelix.syamekon.services;

class StopServiceTask implements Runnable{
	final StickerListTask task;

	StopServiceTask(StickerListTask task){
		this.task = task;
	}

	public void run(){
		task.service.stopSelf();
	}
}
