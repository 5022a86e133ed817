/*
 * Runs on the client's handler thread and hands an edit-profile reply to the listener. It has no
 * null check, so it relies on EditProfileExtendedTask posting it only when a listener is set.
 */
package com.selrelix.syamekon.network;

class EditProfileExtendedResultNotifier implements Runnable {
	final EditProfileExtendedTask task;
	private final ServerResponse response;

	EditProfileExtendedResultNotifier(EditProfileExtendedTask task, ServerResponse response) {
		this.task = task;
		this.response = response;
	}

	@Override
	public void run() {
		task.client.listener.onResult(response);
	}
}
