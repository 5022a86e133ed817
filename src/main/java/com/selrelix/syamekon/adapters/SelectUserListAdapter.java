/*
 * Shows a searchable list of users. getCount, getItem and getView all read filteredUsers, which
 * starts as a copy of the given list and is rebuilt by filter. The selected state lives on each
 * UserDetail, so the mark changes after isSelected changes and the list is redrawn.
 */
package com.selrelix.syamekon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selrelix.syamekon.R;
import com.selrelix.syamekon.models.UserDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Users with a mark on the selected ones. filteredUsers is shown, allUsers is the full set it is rebuilt
 * from by filter().
 */
public class SelectUserListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	List<UserDetail> filteredUsers;
	List<UserDetail> allUsers;
	private AQuery imageLoader;

	public SelectUserListAdapter(LayoutInflater inflater, List<UserDetail> users, Context context) {
		this.inflater = inflater;
		// Held by reference, not copied, so later changes to the caller's list change what filter
		// can find.
		this.allUsers = users;
		this.filteredUsers = new ArrayList<UserDetail>(users);
		imageLoader = new AQuery(context);
	}

	/** Keeps the users whose name contains the text, ignoring case. */
	public void filter(String keyWord) {
		// The shown list is cleared in place, so positions handed out earlier no longer point to
		// the same users.
		filteredUsers.clear();
		// Only the keyword is trimmed. "ann" matches "Joanna", an empty keyword matches every user
		// with a name, and a user whose name is null never appears.
		for (UserDetail user : allUsers)
			if (user.getName() != null && user.getName().toLowerCase().contains(keyWord.toLowerCase().trim()))
				filteredUsers.add(user);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_select_user, null);
		UserDetail info = filteredUsers.get(position);
		imageLoader.id((ImageView) convertView.findViewById(R.id.iv_user_image_SelectUser))
				.image(info.getImageUrl(), true, true, 144, R.drawable.button_friend_list);
		((TextView) convertView.findViewById(R.id.tv_Name_SelectUser)).setText(info.getName());
		((TextView) convertView.findViewById(R.id.tv_Status_SelectUser)).setText(info.getStatus());
		// GONE hides the mark without keeping its space in the row.
		convertView.findViewById(R.id.iv_selected_SelectUser).setVisibility(info.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
