/*
 * Shows the please_try_again text as a toast on the activity it holds and touches nothing else.
 */
package com.selrelix.syamekon;

import com.selrelix.syamekon.util.AppUtils;

class GroupErrorHandler implements Runnable {
	final SelectGroupUserList activity;

	GroupErrorHandler(SelectGroupUserList activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AppUtils.showToast(activity.getString(R.string.please_try_again), activity);
	}
}
