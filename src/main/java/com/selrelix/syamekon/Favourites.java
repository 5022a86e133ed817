/*
 * Reuses ChatHistory's whole screen and overrides only its three hooks: its own title, the stored
 * friends instead of the chat users as rows, and UserDetailActivity as the tap target.
 */
package com.selrelix.syamekon;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.storage.BlockedUserStore;

import java.util.List;

/**
 * The friends found among the phone's contacts by the contact sync. A tap opens the friend's
 * details.
 */
public class Favourites extends ChatHistory {

	@Override
	int title() {
		return R.string.title_favourites;
	}

	@Override
	List<UserDetail> users(BlockedUserStore store) {
		return store.getFriends();
	}

	@Override
	Class<?> opens() {
		return UserDetailActivity.class;
	}
}
