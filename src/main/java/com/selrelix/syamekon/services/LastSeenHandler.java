/*
 * On each message from LastSeenTask, whatever its code, reports last seen through sendLastSeen
 * with the service's current running flag.
 */
package com.selrelix.syamekon.services;

import android.os.Handler;
import android.os.Message;

class LastSeenHandler extends Handler{
	final UpdateLastSeenService service;
	LastSeenHandler(UpdateLastSeenService service){
		this.service  = service;
	}

	@Override
	public void handleMessage(Message message){
		service.sendLastSeen(service.running);
	}
}
