/*
 * Turns a click on a side menu row into a RecentChatList screen, using only the row's position.
 * The case numbers must therefore stay in step with the order of the menu entries.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selrelix.syamekon.models.UserDetail;

/**
 * Opens the screen of a side menu row, in the order of R.array.menus: profile, chat history,
 * favourites, settings, support, status, new group.
 */
class SlidingMenuItemListener implements AdapterView.OnItemClickListener {
	final RecentChatList chatList;
	private final UserDetail detail;

	SlidingMenuItemListener(RecentChatList chatList, UserDetail detail) {
		this.chatList = chatList;
		this.detail = detail;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position outside 0 to 6 matches no case, so the click does nothing.
		switch (position) {
		case 0:
			chatList.openProfile();
			break;
		case 1:
			chatList.openChatHistory();
			break;
		case 2:
			chatList.openFavourites();
			break;
		case 3:
			chatList.openSettings();
			break;
		case 4:
			// Support is started directly here instead of through a RecentChatList open method.
			chatList.startActivity(new Intent(chatList, Support.class));
			break;
		case 5:
			chatList.openStatus();
			break;
		case 6:
			chatList.openNewGroup();
			break;
		}
	}
}
