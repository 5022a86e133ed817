/*
 * Click listener for the no-data alert of PhotoVideoTask; a click dismisses the dialog and does
 * nothing else.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;

class PhotoVideoDismissListener implements DialogInterface.OnClickListener {
	final PhotoVideoTask task;

	PhotoVideoDismissListener(PhotoVideoTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
