/*
 * Feeds the map view from UserSearchTask's unfiltered, paged fetch, and only the first page's
 * answer reaches the rest of the task.
 */
package com.selrelix.syamekon;

/**
 * Reloads all users for the map. The "view" preference is "3" when this runs, so the search task
 * shows the map layout and places the users within 20 km on it. get_user.php answers one page at a
 * time, so the next page is asked for until the server has no more, and the map is shown once.
 */
class MapUsersTask extends UserSearchTask {

	MapUsersTask(RecentChatList chatList) {
		super(chatList, false, true);
		// This static flag is cleared here, before execute, so the paging that follows is
		// unfiltered.
		RecentChatList.filteredSearch = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String result = fetchUsers();
		String page = result;
		while (page.equals("0"))
			page = fetchUsers();
		return result;
	}
}
