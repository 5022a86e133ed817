/*
 * Handles the accept button of a dialog shown over RecentChatList: it closes the dialog, then, if
 * a network is available, sends a notification to the friend whose id came in the screen's launch
 * intent; otherwise it shows a network error.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.util.AppUtils;

class AcceptViewDialogListener implements
		DialogInterface.OnClickListener {
	final RecentChatList chatList;
	private final UserDetail detail;

	AcceptViewDialogListener(
			RecentChatList chatList,
			UserDetail detail) {
		this.chatList = chatList;
		this.detail = detail;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (AppUtils.isNetworkAvailable(chatList
				.getApplicationContext())) {
			// The message is this user's name followed by the localized accept text. The launch
			// intent must carry extras holding friend_id.
			SendNotificationTask notificationTask = new SendNotificationTask(
					chatList,
					chatList.getIntent()
							.getExtras().getString("friend_id"),
					detail.getName()
							+ chatList
									.getResources()
									.getString(
											R.string.has_accepted_to_view_him_detail),
					"22");
			notificationTask.execute(new String[0]);
		} else
			AppUtils.showNetworkError(chatList
					.getApplicationContext());
	}

}
