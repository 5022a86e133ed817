/*
 * Delivers an exit-group reply to the listener on the client's handler thread. It checks for a
 * missing listener itself, because ExitGroupTask posts it without checking.
 */
package com.selrelix.syamekon.network;

class ExitGroupResultNotifier implements Runnable {
	final ExitGroupTask task;
	private final ServerResponse response;

	ExitGroupResultNotifier(ExitGroupTask task, ServerResponse response) {
		this.task = task;
		this.response = response;
	}

	@Override
	public void run() {
		if (task.client.listener != null) task.client.listener.onResult(response);
	}
}
