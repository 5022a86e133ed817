/*
 * Filters the list adapter's users by name. The matches are collected into a new list and handed
 * over to the adapter in publishResults.
 */
package com.selrelix.syamekon.adapters;

import android.widget.Filter;

import com.selrelix.syamekon.models.UserDetail;

import java.util.ArrayList;
import java.util.List;

class UserListFilter extends Filter {

	final UserListAdapter adapter;

	UserListFilter(UserListAdapter userListAdapter) {
		adapter = userListAdapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence keyWord) {
		FilterResults filterResult = new FilterResults();
		// built on the filter's thread; the shown list takes it on the main thread
		List<UserDetail> found = new ArrayList<>();
		// An empty or all-blank keyword restores every user.
		if (keyWord.toString().trim().length() == 0) {
			found.addAll(adapter.allUsers);
		} else {
			for (int i = 0; i < adapter.allUsers.size(); i++) {
				UserDetail eachUser = (UserDetail) adapter.allUsers.get(i);
				// Matching is a case-insensitive substring test on trimmed text: the keyword " ann
				// " matches the name "Joanna".
				if (eachUser.getName().toLowerCase().trim().contains(
						keyWord.toString().toLowerCase().trim()))
					found.add(eachUser);
			}
		}
		filterResult.count = found.size();
		filterResult.values = found;

		return filterResult;
	}

	@Override
	protected void publishResults(CharSequence keyWord, FilterResults results) {
		// filteredUsers keeps the same list object and only its contents are replaced; then the
		// list is told to redraw.
		adapter.filteredUsers.clear();
		adapter.filteredUsers.addAll((List) results.values);
		adapter.notifyDataSetChanged();

	}

}
