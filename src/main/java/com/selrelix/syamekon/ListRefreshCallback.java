/*
 * Loads the next page when RecentChatList's load-more list reaches its end. If the timeline button
 * is visible, it asks UserSearchTask for more users with the saved search parameters. If the
 * list-view button is visible, it starts a new TimelineTask for more timeline entries. When both
 * conditions hold, both requests start.
 */
package com.selrelix.syamekon;

import android.os.AsyncTask;
import android.view.View;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.util.AppUtils;
import com.costum.android.widget.LoadMoreListView;

class ListRefreshCallback implements LoadMoreListView.OnLoadMoreListener {
	private final UserDetail detail;
	final RecentChatList chatList;

	ListRefreshCallback(
			RecentChatList chatList,
			UserDetail detail) {
		this.chatList = chatList;
		this.detail = detail;

	}

	@Override
	public void onLoadMore() {
		if (chatList.timelineButton.getVisibility() == View.VISIBLE
				&& chatList.hasMoreUsers)
			new UserSearchTask(chatList,
					chatList.filteredSearch,
					(String) chatList.searchParams.get("age1"), (String) chatList.searchParams.get("age2"),
					(String) chatList.searchParams.get("gender"), false).execute(new String[0]);
		if (chatList.listViewButton.getVisibility() == View.VISIBLE
				&& chatList.hasMoreTimeline) {
			if (AppUtils
					.isNetworkAvailable(chatList
							.getApplicationContext())) {
				// An AsyncTask executes only once, so a fresh task replaces the old one. Skipping
				// while the old task is RUNNING avoids duplicate page requests. timelineTask must
				// already be set.
				if (chatList.timelineTask
						.getStatus() != AsyncTask.Status.RUNNING) {
					chatList.timelineTask = new TimelineTask(
							chatList,
							Integer.toString(detail.getId()),
							false);
					chatList.timelineTask
							.execute(new String[0]);
				}

			} else
				AppUtils
						.showNetworkError(chatList
								.getApplicationContext());
		}
	}
}
