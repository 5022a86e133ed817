/*
 * Cancel listener for UserTimelineTask's progress dialog. A cancel shows the timeout toast and
 * finishes the task's activity.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;
import android.widget.Toast;

class TimelineCancelListener implements DialogInterface.OnCancelListener {
	final UserTimelineTask task;

	TimelineCancelListener(UserTimelineTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Toast.makeText(this.task.activity.getBaseContext(), this.task.activity.getString(R.string.timeout), Toast.LENGTH_SHORT).show();
		this.task.activity.finish();
	}
}
