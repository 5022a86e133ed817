/*
 * Filters the grid adapter's users by name. It writes filteredUsers directly, and publishResults
 * only asks the grid to redraw.
 */
package com.selrelix.syamekon.adapters;

import android.widget.Filter;

import com.selrelix.syamekon.models.UserDetail;

class UserGridFilter extends Filter {

	final UserGridAdapter adapter;

	UserGridFilter(UserGridAdapter userGridAdapter) {
		adapter = userGridAdapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence keyWord) {
		FilterResults filterResult = new FilterResults();
		adapter.filteredUsers.clear();
		// An empty or all-blank keyword restores every user.
		if (keyWord.toString().trim().length() == 0) {
			adapter.filteredUsers.addAll(adapter.allUsers);
		} else {
			for (int i = 0; i < adapter.allUsers.size(); i++) {
				UserDetail eachUser = (UserDetail) adapter.allUsers.get(i);
				// Matching is a case-insensitive substring test on trimmed text: the keyword " ann
				// " matches the name "Joanna".
				if (eachUser.getName().toLowerCase().trim().contains(
						keyWord.toString().toLowerCase().trim()))
					adapter.filteredUsers.add(eachUser);
			}
		}
		filterResult.count = adapter.filteredUsers.size();
		filterResult.values = filterResult;

		return filterResult;
	}

	@Override
	protected void publishResults(CharSequence keyWord, FilterResults results) {
		adapter.notifyDataSetChanged();

	}

}
