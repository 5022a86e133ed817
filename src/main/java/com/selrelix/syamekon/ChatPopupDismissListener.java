/*
 * Hides the chat activity's emoticon footer whenever the emoticons popup is dismissed, so the
 * footer and popup stay in step however the popup closes.
 */
package com.selrelix.syamekon;

import android.view.View;
import android.widget.PopupWindow;

class ChatPopupDismissListener implements PopupWindow.OnDismissListener {
	final ChatActivity	activity;

	ChatPopupDismissListener(ChatActivity activity) {
		this.activity = activity;
	}

	// On dismiss popup window hide the overlay
	@Override
	public void onDismiss() {
		activity.emoticonFooter.setVisibility(View.GONE);
	}
}
