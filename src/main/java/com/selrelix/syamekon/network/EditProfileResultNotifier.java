/*
 * Hands an edit-profile reply to the listener on the client's handler thread. It has no null
 * check, so it relies on EditProfileTask posting it only when a listener is set.
 */
package com.selrelix.syamekon.network;

class EditProfileResultNotifier implements Runnable {
	final EditProfileTask task;
	private final ServerResponse response;

	EditProfileResultNotifier(EditProfileTask task, ServerResponse response) {
		this.task = task;
		this.response = response;
	}

	@Override
	public void run() {
		task.client.listener.onResult(response);
	}
}
