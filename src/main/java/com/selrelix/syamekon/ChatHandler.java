/*
 * Handler for the chat screen: message 0 calls loadLastSeen on the activity it was built with, and
 * any other what value is dropped.
 */
package com.selrelix.syamekon;

import android.os.Handler;
import android.os.Message;

/**
 * Receives what=0 from LastSeenDelayRunnable every 15 seconds and asks for the partner's last
 * seen again.
 */
class ChatHandler extends Handler {
	final ChatActivity activity;

	ChatHandler(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 0) {
			activity.loadLastSeen();
		}
	}
}
