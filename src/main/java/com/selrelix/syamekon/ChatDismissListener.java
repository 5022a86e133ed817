/*
 * Click listener for a ChatActivity dialog button; a click dismisses the dialog and does nothing
 * else.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;

class ChatDismissListener implements android.content.DialogInterface.OnClickListener {
	final ChatActivity activity;

	ChatDismissListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
