/*
 * Closes the chat activity's emoticons popup when the attached view is clicked, doing nothing if
 * it is already hidden.
 */
package com.selrelix.syamekon;

import android.view.View;

class ChatPopupCloseListener implements View.OnClickListener {
	final ChatActivity	activity;

	ChatPopupCloseListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The visibility check keeps a click from calling dismiss on a popup that is not on
		// screen.
		if (activity.emoticonsPopup.isShowing()) {
			activity.emoticonsPopup.dismiss();
		}
	}
}
