/*
 * Opens the detail screen of a user tapped in the timeline list, unless the tapped entry belongs
 * to the user already shown, in which case the click does nothing.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selrelix.syamekon.models.UserDetail;

class FriendItemClickListener implements AdapterView.OnItemClickListener {

    final UserDetailActivity activity;

    FriendItemClickListener(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The entry's "uid" string is parsed to an int, and a non-numeric value throws
        // NumberFormatException.
        if (Integer.parseInt(activity.timelineEntries.get(position).get(
                "uid")) != activity.friend.getId()) {
            // show the clicked user details
            Intent userIntent = new Intent(activity,
                    UserDetailActivity.class);
            // The position must point at the same entry in timelineEntries and in timelineAdapter.
            userIntent
                    .putExtra("friend_detail",
                            (UserDetail) activity.timelineAdapter
                                    .getItem(position));
            activity.startActivity(userIntent);
            // Finishing here replaces the current detail screen rather than stacking another one
            // on top of it.
            activity.finish();
        }
    }
}
