/*
 * Click listener for a UserTimelineTask alert button; a click dismisses the dialog and does
 * nothing else.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;

class TimelineDismissListener implements DialogInterface.OnClickListener {
	final UserTimelineTask task;

	TimelineDismissListener(UserTimelineTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
