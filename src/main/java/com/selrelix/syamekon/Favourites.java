package com.selrelix.syamekon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrelix.syamekon.adapters.UserListAdapter2;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.storage.BlockedUserStore;

/**
 * The friends found among the phone's contacts by the contact sync. A tap opens the friend's
 * details.
 */
public class Favourites extends BaseActivity implements AdapterView.OnItemClickListener {

	UserListAdapter2 adapter;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list_screen);
		setTitle(R.string.title_favourites);
		listView = (ListView) findViewById(R.id.lv_users_UserListScreen);
		listView.setEmptyView(findViewById(R.id.tv_empty_UserListScreen));
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BlockedUserStore store = new BlockedUserStore(this);
		store.open();
		adapter = new UserListAdapter2(getLayoutInflater(), store.getFriends(), this);
		store.close();
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, UserDetailActivity.class);
		intent.putExtra("friend_detail", (UserDetail) adapter.getItem(position));
		startActivity(intent);
	}
}
