/*
 * Closes RecentChatList's search dialog when the attached view is clicked.
 */
package com.selrelix.syamekon;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

	final RecentChatList chatList;

	DismissDialogClickListener(RecentChatList chatList) {
		this.chatList = chatList;

	}

	@Override
	public void onClick(View v) {
		chatList.searchDialog.dismiss();
	}

}
