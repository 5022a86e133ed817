/*
 * Handles taps in RecentChatList's list, which shows either users or timeline entries. When
 * listViewButton is gone, the list is showing users, so the tapped UserDetail from listAdapter
 * opens in UserDetailActivity. Otherwise the row is a timeline entry.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selrelix.syamekon.models.UserDetail;

class UserItemClickListener implements AdapterView.OnItemClickListener {
	private final UserDetail detail;
	final RecentChatList chatList;

	UserItemClickListener(
			RecentChatList chatList,
			UserDetail detail) {
		this.chatList = chatList;
		this.detail = detail;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (chatList.listViewButton.getVisibility() == View.GONE) {
			Intent openUserDetailActivityIntent = new Intent(
					chatList,
					UserDetailActivity.class);
			openUserDetailActivityIntent
					.putExtra(
							"friend_detail",
							(UserDetail) chatList.listAdapter
									.getItem(position));
			chatList.startActivity(openUserDetailActivityIntent);
		} else {
			// A timeline entry posted by the signed-in user, whose uid equals detail's id, opens
			// that user's own profile instead of the detail screen. position must index
			// timelineItems and timelineAdapter alike.
			if (Integer
					.parseInt(chatList.timelineItems
							.get(position).get("uid")) == detail
					.getId())
				chatList.openProfile();
			else {
				Intent openUserDetailActivityIntent = new Intent(
						chatList,
						UserDetailActivity.class);
				openUserDetailActivityIntent
						.putExtra(
								"friend_detail",
								(UserDetail) chatList.timelineAdapter
										.getItem(position));
				chatList.startActivity(openUserDetailActivityIntent);
			}

		}
	}
}
