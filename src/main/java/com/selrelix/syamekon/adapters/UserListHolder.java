/*
 * Caches the views of one user-list row so that UserListAdapter can fill recycled rows without
 * looking them up again.
 */
package com.selrelix.syamekon.adapters;

import android.widget.TextView;

import com.selrelix.syamekon.widget.RelativeTimeTextView;
import com.selrelix.syamekon.widget.RoundedImageView;

class UserListHolder {

    final UserListAdapter owner;

    UserListHolder(UserListAdapter userListAdapter) {
        this.owner = userListAdapter;
    }

    RoundedImageView picture;
    TextView age;
    TextView distance;
    TextView name;
    TextView status;
    /**
     * UserListAdapter sets its reference time from the parsed last_seen value.
     */
    RelativeTimeTextView lastSeen;
}
