/*
 * Shows one group and keeps its member list current. onResume starts MemberLoadTask, which
 * replaces the group's stored members with the server's list and then swaps them into members
 * behind the ListView. The add button passes members on, so the selection screen gets the last
 * loaded list. Leaving goes through ApiClient with this activity as ResultCallback. A success
 * deletes the group locally and returns to RecentChatList.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selrelix.syamekon.adapters.SelectUserListAdapter;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.ApiClient;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.network.ResultCallback;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppUtils;
import com.selrelix.syamekon.util.UserDetailStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group ("friend_detail"): its picture, name and members. Members can be added through
 * SelectGroupUserList ("user_list" = the members, "friend_detail" = the group), and the user can
 * leave the group.
 */
public class GroupDetailActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

	UserDetail group;
	/**
	 * Filled only by a successful MemberLoadTask, so before the first load the add button passes
	 * an empty user_list.
	 */
	ArrayList<UserDetail> members = new ArrayList<UserDetail>();
	ListView memberList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		// Required extra: the name, picture and id used below and by both tasks all come from it.
		group = (UserDetail) getIntent().getParcelableExtra("friend_detail");
		setTitle(group.getName());
		((TextView) findViewById(R.id.tv_group_name_GroupDetail)).setText(group.getName());
		new AQuery(this).id((ImageView) findViewById(R.id.iv_group_image_GroupDetail))
				.image(group.getImageUrl(), true, true, 144, R.drawable.button_friend_list);
		memberList = (ListView) findViewById(R.id.lv_members_GroupDetail);
		findViewById(R.id.btn_add_member_GroupDetail).setOnClickListener(this);
		findViewById(R.id.btn_leave_GroupDetail).setOnClickListener(this);
	}

	/** Reloaded on every return, so members added meanwhile show up. */
	@Override
	protected void onResume() {
		super.onResume();
		// Without network the error is shown and the list keeps whatever was last loaded.
		if (AppUtils.isNetworkAvailable(this))
			new MemberLoadTask().execute();
		else
			AppUtils.showNetworkError(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_add_member_GroupDetail:
			Intent intent = new Intent(this, SelectGroupUserList.class);
			intent.putParcelableArrayListExtra("user_list", members);
			intent.putExtra("friend_detail", group);
			startActivity(intent);
			break;
		case R.id.btn_leave_GroupDetail:
			// The own id is taken from the stored UserDetail, and the answer arrives through
			// onResult.
			new ApiClient(this, this).exitGroup("" + new UserDetailStore(this).getUserDetail().getId(), "" + group.getId());
			break;
		}
	}

	/** The exit answer; the null the task also sends from its own thread is ignored. */
	@Override
	public void onResult(ServerResponse result) {
		if (result == null)
			return;
		if (result.success) {
			// Deleted locally only after the server confirmed, so a failed exit keeps the group on
			// this device.
			new BlockedUserStore(this).deleteGroup(group.getId());
			Intent intent = new Intent(this, RecentChatList.class);
			// CLEAR_TOP with SINGLE_TOP brings back the existing RecentChatList and closes every
			// screen above it, instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else
			AppUtils.showToast(getString(R.string.please_try_again), this);
	}

	/** Reads the members from group_member.php and keeps them in the local store too. */
	class MemberLoadTask extends AsyncTask<Void, Void, List<UserDetail>> {

		@Override
		protected List<UserDetail> doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id", "" + group.getId()));
			List<UserDetail> list = new ArrayList<UserDetail>();
			try {
				JSONObject response = new JSONObject(new HttpClientHelper().post(
						"https://api.messenger.example/group_member.php", nameValuePairs));
				// A false success returns null, which onPostExecute turns into the retry toast.
				if (!response.getBoolean("success"))
					return null;
				JSONArray jarray = response.getJSONArray("details");
				BlockedUserStore store = new BlockedUserStore(GroupDetailActivity.this);
				store.open();
				// The stored members are deleted before the loop, so the local list ends up
				// exactly matching the server's and members who left drop out.
				store.deleteGroupMembers(group.getId());
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject obj = jarray.getJSONObject(i);
					UserDetail detail = new UserDetail();
					detail.setId(obj.getInt("id"));
					detail.setGroupId(obj.getInt("group_id"));
					// is_admin comes as a number, and only 1 makes a member admin.
					detail.setAdmin(obj.getInt("is_admin") == 1);
					detail.setName(obj.getString("name"));
					detail.setPhoneCode(obj.getString("phone_code"));
					detail.setPhone(obj.getString("phone"));
					detail.setImage(obj.getString("image"));
					detail.setStatus(obj.getString("status"));
					store.insertGroupMember(detail);
					list.add(detail);
				}
				store.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<UserDetail> list) {
			if (list == null) {
				AppUtils.showToast(getString(R.string.please_try_again), GroupDetailActivity.this);
				return;
			}
			// The field is refilled in place and a new adapter is built, so the list on screen and
			// the add button use the same members.
			members.clear();
			members.addAll(list);
			memberList.setAdapter(new SelectUserListAdapter(getLayoutInflater(), members, GroupDetailActivity.this));
		}
	}
}
