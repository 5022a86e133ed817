/*
 * Runnables posted through this handler, as StickerListTask does, run directly and never reach
 * handleMessage.
 */
package com.selrelix.syamekon.services;

import android.os.Handler;
import android.os.Message;

class StickerHandler extends Handler{

	final StickerManageServices service;

	StickerHandler(StickerManageServices services){
		service  =services;
	}
	public void handleMessage(Message message){

	}
}
