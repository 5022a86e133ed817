/*
 * Forwards a local broadcast to the dashboard by redrawing its list and grid adapters from the
 * data they already hold. Either adapter may still be null when a broadcast arrives, so each is
 * checked on its own.
 */
package com.selrelix.syamekon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrelix.syamekon.util.AppLog;

/**
 * Redraws the dashboard's rows when the contact sync has stored new friends or a push has stored
 * a message. The users themselves are not fetched again: a second load running beside the first
 * would add every user twice.
 */
class ContactBroadcastReceiver extends BroadcastReceiver {
	final RecentChatList chatList;

	ContactBroadcastReceiver(RecentChatList chatList) {
		this.chatList = chatList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.log("RecentChatList", "LocalBroadcast Received :: " + intent.getAction());
		if (chatList.listAdapter != null)
			chatList.listAdapter.notifyDataSetChanged();
		if (chatList.gridAdapter != null)
			chatList.gridAdapter.notifyDataSetChanged();
	}
}
