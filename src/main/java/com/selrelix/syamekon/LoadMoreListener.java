/*
 * Pages the grid view. It fetches the next UserSearchTask page, without reset, only while more
 * users exist and the grid holds more than 16 entries. Otherwise, for example at exactly 16
 * entries, it tells the grid that loading ended with nothing new.
 */
package com.selrelix.syamekon;

import com.paging.gridview.PagingGridView;

	class LoadMoreListener implements PagingGridView.Pagingable {
	final RecentChatList chatList;

	LoadMoreListener(RecentChatList chatList) 	{
		this.chatList = chatList;
	}

	@Override
	public void onLoadMoreItems() {
		if (chatList.hasMoreUsers
				&& chatList.gridData.size() > 16)
			new UserSearchTask(chatList,chatList.filteredSearch,	(String) chatList.searchParams.get("age1"),
					(String) chatList.searchParams.get("age2"), (String) chatList.searchParams.get("gender"), false).execute(new String[0]);
		else {
			chatList.gridView.setHasMoreItems(false);
			chatList.gridView.onFinishLoading(false, null);
		}
	}
}
