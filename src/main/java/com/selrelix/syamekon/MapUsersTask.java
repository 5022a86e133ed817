package com.selrelix.syamekon;

/**
 * Reloads all users for the map. The "view" preference is "3" when this runs, so the search task
 * shows the map layout and places the users within 20 km on it.
 */
class MapUsersTask extends UserSearchTask {

	MapUsersTask(RecentChatList chatList) {
		super(chatList, false, true);
		RecentChatList.searchInProgress = false;
	}
}
