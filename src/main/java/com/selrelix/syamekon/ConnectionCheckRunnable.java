/*
 * When a network is available, starts a DateFetchTask that loads this user's points, date and
 * gender into RecentChatList; otherwise it only shows a network error.
 */
package com.selrelix.syamekon;

import com.selrelix.syamekon.util.AppUtils;

class ConnectionCheckRunnable implements Runnable {
	final RecentChatList chatList;

	ConnectionCheckRunnable(RecentChatList chatList)

	{

		this.chatList = chatList;

	}

	@Override
	public void run() {

		if (AppUtils.isNetworkAvailable(chatList.getApplicationContext()))

			new DateFetchTask(chatList).execute(new String[0]);

		else

			AppUtils.showNetworkError(chatList
					.getApplicationContext());

	}
}
