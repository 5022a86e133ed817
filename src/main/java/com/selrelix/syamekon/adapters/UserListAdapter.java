/*
 * Shows users as list rows with a rounded picture, name, age, distance, status and a relative
 * last-seen time, and filters them by name. filteredUsers drives the rows, and UserListFilter
 * replaces its contents. The extra per-user values come from extraData, matched to each user's
 * position in allUsers.
 */
package com.selrelix.syamekon.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selrelix.syamekon.R;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.widget.RelativeTimeTextView;
import com.selrelix.syamekon.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserListAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	List filteredUsers;
	List allUsers;
	private AQuery imageLoader;
	private DisplayMetrics metrics;
	private UserListFilter filter;
	Context context;
	ArrayList extraData;

	public UserListAdapter(LayoutInflater inflater, List users,
			Context context, ArrayList extraData) {
		// allUsers is the caller's list by reference. filteredUsers starts as a copy of it, so
		// filtering never changes the caller's list.
		this.allUsers = users;
		filteredUsers = new ArrayList();
		filteredUsers.addAll(users);
		this.inflater = inflater;
		imageLoader = new AQuery(context);
		this.extraData = extraData;
		this.context = context;
		metrics = new DisplayMetrics();

	}

	@Override
	public int getCount() {
		return filteredUsers.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			// Created lazily, then reused, so all filtering on this adapter shares one
			// UserListFilter.
			filter = new UserListFilter(this);
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return filteredUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserListHolder holder;
		// Views are built and their child views looked up only when there is no view to recycle;
		// otherwise the holder comes from the tag.
		if (convertView == null) {
			holder = new UserListHolder(this);

			convertView = inflater.inflate(R.layout.list_item_alluser_list,
					null);

			holder.picture = (RoundedImageView) convertView
					.findViewById(R.id.iv_user_image_ListAllUser);

			holder.age = (TextView) convertView
					.findViewById(R.id.tv_Age_ListAllUser);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance_ListAllUser);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_Name_ListAllUser);
			holder.status = (TextView) convertView
					.findViewById(R.id.tv_Status_ListAllUser);
			holder.lastSeen = (RelativeTimeTextView) convertView
					.findViewById(R.id.tv_LastSeen_ListAllUser);

			// Applied only when the row is first built, and the setting stays with the recycled
			// view.
			holder.picture.setBorderWidth(1);

			convertView.setTag(holder);
		} else {
			holder = (UserListHolder) convertView.getTag();
		}

		// The position indexes the filtered list, which is why the extraData index is looked up
		// separately below.
		UserDetail info = (UserDetail) filteredUsers.get(position);

		imageLoader.id(holder.picture).image(info.getImageUrl());

		holder.name.setText(info.getName());

		// extraData runs parallel to allUsers, so it is read at the user's place there, which a
		// filter may have moved. Each entry must be a HashMap. A failure at any step skips the
		// steps after it, so status and last seen are only set when the earlier lookups succeed.
		int index = allUsers.indexOf(info);
		try {
			holder.distance.setText((CharSequence) ((HashMap) extraData.get(index))
					.get("distance"));

			holder.age.setText((CharSequence) ((HashMap) extraData.get(index))
					.get("age"));
			holder.status.setText(info.getStatus());
			holder.lastSeen
					.setReferenceTime(Long
							.parseLong((String) ((HashMap) extraData
									.get(index)).get("last_seen")));
		} catch (Exception e) {

		}

		return convertView;
	}
}
