package com.selrelix.syamekon;

import com.paging.gridview.h;

	class LoadMoreListener implements h {
	final RecentChatList chatList;

	LoadMoreListener(RecentChatList chatList) 	{
		this.chatList = chatList;
	}

	@Override
	public void a() {
		if (chatList.isFirstLoad
				&& chatList.gridData.size() > 16)
			new UserSearchTask(chatList,chatList.searchInProgress,	false).execute(new String[0]);
		else {
			chatList.gridView.setHasMoreItems(false);
			chatList.gridView.a(false, null);
		}
	}
}
