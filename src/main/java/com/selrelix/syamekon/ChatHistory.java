/*
 * Lists users from the local BlockedUserStore and opens a screen for the tapped one, passing it as
 * extra "friend_detail". Three hooks fix the details: title for the heading, users for the rows
 * and opens for the target. Subclasses such as Favourites override these hooks and reuse the rest.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrelix.syamekon.adapters.SelectUserListAdapter;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.storage.BlockedUserStore;

import java.util.List;

/**
 * The chats kept on this device (users and groups with a last message), newest first. A tap opens
 * the chat.
 */
public class ChatHistory extends BaseActivity implements AdapterView.OnItemClickListener {

	SelectUserListAdapter adapter;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list_screen);
		setTitle(title());
		listView = (ListView) findViewById(R.id.lv_users_UserListScreen);
		// With zero rows the list hides itself and tv_empty_UserListScreen is shown instead.
		listView.setEmptyView(findViewById(R.id.tv_empty_UserListScreen));
		listView.setOnItemClickListener(this);
	}

	/** Reloaded on every return, so chats written meanwhile show up. */
	@Override
	protected void onResume() {
		super.onResume();
		BlockedUserStore store = new BlockedUserStore(this);
		store.open();
		// users is called between open and close because it reads from the store.
		adapter = new SelectUserListAdapter(getLayoutInflater(), users(store), this);
		store.close();
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, opens());
		// position indexes the adapter built in the latest onResume, so the tapped row and the
		// passed user match.
		intent.putExtra("friend_detail", (UserDetail) adapter.getItem(position));
		startActivity(intent);
	}

	int title() {
		return R.string.title_chat_history;
	}

	List<UserDetail> users(BlockedUserStore store) {
		return store.getChatUsers();
	}

	Class<?> opens() {
		return ChatActivity.class;
	}
}
