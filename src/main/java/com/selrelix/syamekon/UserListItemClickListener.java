/*
 * Opens UserDetailActivity for the tapped grid cell. It passes the UserDetail at that position in
 * gridAdapter as the friend_detail extra, the same key the list and map listeners use.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selrelix.syamekon.models.UserDetail;

class UserListItemClickListener implements AdapterView.OnItemClickListener {
	final RecentChatList chatList;

	UserListItemClickListener(RecentChatList chatList) {
		this.chatList = chatList;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Intent openUserDetailActivityIntent = new Intent(chatList,UserDetailActivity.class);
		openUserDetailActivityIntent.putExtra("friend_detail",(UserDetail) chatList.gridAdapter.getItem(position));
		chatList.startActivity(openUserDetailActivityIntent);
	}
}
