/*
 * Handles the chat screen's back button by finishing the chat activity, first returning to the
 * recent chat list when the opening intent carried a "screen" extra.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.view.View;

class ChatBackListener implements View.OnClickListener {
	final ChatActivity	activity;

	ChatBackListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.getIntent().hasExtra("screen")) {
			Intent intent = new Intent(activity, RecentChatList.class);
			// SINGLE_TOP with CLEAR_TOP brings an existing RecentChatList to the front and closes
			// the activities above it instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
		} else {
			activity.finish();
		}
	}
}
