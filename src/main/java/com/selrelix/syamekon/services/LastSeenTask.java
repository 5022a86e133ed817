/*
 * Drives the last-seen reports: while the service's running flag is 1, it posts a message every 60
 * seconds, and an interrupt clears the flag. After the loop it sets running to 0 and posts once
 * more, so the final report carries 0.
 */
package com.selrelix.syamekon.services;

class LastSeenTask implements Runnable{
	final UpdateLastSeenService service;

	LastSeenTask(UpdateLastSeenService service){
		this.service = service;
	}

	@Override
	public void run(){
		do {
			this.service.handler.sendEmptyMessage(0);
			try {
				Thread.sleep(60000L);
			} catch (InterruptedException e) {
				this.service.running=0;
				e.printStackTrace();
			}
		}while (this.service.running == 1);
		service.running=0;
		this.service.handler.sendEmptyMessage(0);
	}
}
