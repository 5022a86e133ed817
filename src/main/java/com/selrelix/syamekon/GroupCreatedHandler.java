/*
 * Must run after GroupCreateTask has stored the group in friendDetail. It opens that chat and
 * finishes, so Back from the new chat skips the selection screen.
 */
package com.selrelix.syamekon;

import android.content.Intent;

/**
 * Opens the chat of the group just created and closes the member selection.
 */
class GroupCreatedHandler implements Runnable {
	final SelectGroupUserList activity;

	GroupCreatedHandler(SelectGroupUserList activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("friend_detail", activity.friendDetail);
		activity.startActivity(intent);
		activity.finish();
	}
}
