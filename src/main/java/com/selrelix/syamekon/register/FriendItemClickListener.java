package com.selrelix.syamekon.register;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selrelix.syamekon.UserDetailActivity;
import com.selrelix.syamekon.models.UserDetail;

/**
 * Opens details for a tapped user other than the current one. uid must parse as an int, and
 * timelineItems must match adapter positions.
 */
class FriendItemClickListener implements AdapterView.OnItemClickListener{
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new friend item click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	FriendItemClickListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Open the details only for other users
		if(Integer.parseInt(owner.timelineItems.get(position).get("uid")) != owner.user.getId()){
			Intent intent = new Intent(owner.getActivity(),UserDetailActivity.class);
			// The adapter item at this position must be a UserDetail, or the cast throws.
			intent.putExtra("friend_detail",(UserDetail)owner.adapter.getItem(position));
			owner.startActivity(intent);
		}
	}
}
