/*
 * Routes clicks from another view through the chat activity's send button, so both paths share the
 * one send handler.
 */
package com.selrelix.syamekon;

import android.view.View;

class ChatSendListener implements View.OnClickListener {
	final ChatActivity	activity;

	ChatSendListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// performClick runs whatever listener is set on sendButton, so this stays correct if that
		// handler changes.
		activity.sendButton.performClick();
	}
}
