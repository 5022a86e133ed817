/*
 * Closes the activity's map dialog when clicked, and mapDialog must already be set on
 * UserDetailActivity.
 */
package com.selrelix.syamekon;

import android.view.View;

class LocationDialogCloseListener implements View.OnClickListener {
    final UserDetailActivity activity;

    LocationDialogCloseListener(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mapDialog.dismiss();
    }
}
