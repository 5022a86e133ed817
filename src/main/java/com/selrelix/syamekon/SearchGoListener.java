/*
 * Reads both age fields, writes age1 and age2 to the shared searchParams and closes the dialog.
 * Only then, if online, it resets the static paging flags and starts UserSearchTask with the
 * filter values read back from that map.
 */
package com.selrelix.syamekon;

import android.view.View;
import android.widget.EditText;

import com.selrelix.syamekon.util.AppUtils;

/**
 * Starts a filtered search with the gender chosen by GenderCheckListener and the typed ages. An
 * empty age field uses the defaults 17 and 99. The search parameters stay in searchParams, so
 * paging asks for the same filter.
 */
class SearchGoListener implements View.OnClickListener {
	final RecentChatList chatList;
	private final EditText fromAge;
	private final EditText toAge;

	SearchGoListener(RecentChatList chatList, EditText fromAge, EditText toAge) {
		this.chatList = chatList;
		this.fromAge = fromAge;
		this.toAge = toAge;
	}

	@Override
	public void onClick(View v) {
		String ageMin = fromAge.getText().toString().trim();
		String ageMax = toAge.getText().toString().trim();
		// Example: from "25" with the to field left blank gives age1 "25" and age2
		// RecentChatList.maxAge.
		chatList.searchParams.put("age1", ageMin.length() == 0 ? RecentChatList.minAge : ageMin);
		chatList.searchParams.put("age2", ageMax.length() == 0 ? RecentChatList.maxAge : ageMax);
		chatList.searchDialog.dismiss();
		if (AppUtils.isNetworkAvailable(chatList.getApplicationContext())) {
			// Both flags are set before execute, so the task and its paging start from a fresh
			// filtered search.
			RecentChatList.filteredSearch = true;
			RecentChatList.hasMoreUsers = true;
			new UserSearchTask(chatList, true, (String) chatList.searchParams.get("age1"),
					(String) chatList.searchParams.get("age2"), (String) chatList.searchParams.get("gender"), true)
					.execute();
		} else {
			AppUtils.showNetworkError(chatList.getApplicationContext());
		}
	}
}
