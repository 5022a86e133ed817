/*
 * Closing the selection screen is its only action, which returns the user to the screen that
 * started it.
 */
package com.selrelix.syamekon;

/**
 * The members were added: back to the group detail, which reloads its member list.
 */
class JsonResponseHandler implements Runnable {
	final SelectGroupUserList activity;

	JsonResponseHandler(SelectGroupUserList activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
