/*
 * Runs on the handler's thread and turns the codes sent by ContactSyncTask into service actions:
 * 101 stops the service and sends the success broadcast, 102 only stops it, and any other code is
 * ignored.
 */
package com.selrelix.syamekon.services;

import android.os.Handler;
import android.os.Message;

class ContactUpdateHandler extends Handler{
	final ContactUpdateServices service;

	ContactUpdateHandler(ContactUpdateServices service){
		this.service = service;
	}

	@Override
	public void handleMessage(Message message){
		switch (message.what) {
		case 101:
			service.stopSelf();
			service.sendSuccessBroadcast();
			break;
		case 102:
			service.stopSelf();
		}
	}
}
