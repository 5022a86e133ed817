/*
 * Runs on each check change of the gender group. The checked button is found inside the group by
 * checkedId, and its label replaces any earlier gender in the shared searchParams map.
 */
package com.selrelix.syamekon;

import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Keeps the label of the checked gender button (the same text the server stores) as the search's
 * "gender" parameter.
 */
class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {
	final RecentChatList chatList;

	GenderCheckListener(RecentChatList chatList) {
		this.chatList = chatList;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		chatList.searchParams.put("gender", ((RadioButton) group.findViewById(checkedId)).getText().toString());
	}
}
