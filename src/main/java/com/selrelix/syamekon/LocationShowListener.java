/*
 * Shows the map dialog when a location is known, and otherwise shows a long toast saying none was
 * found.
 */
package com.selrelix.syamekon;

import android.view.View;
import android.widget.Toast;

class LocationShowListener implements View.OnClickListener {
    final UserDetailActivity activity;

    LocationShowListener(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The null test runs first, so equals is never called on a null static locationString.
        if (UserDetailActivity.locationString == null || UserDetailActivity.locationString.equals("")) {
            Toast.makeText(
                    activity.getApplicationContext(),
                    activity.getResources().getString(R.string.error_no_location_found),
                    Toast.LENGTH_LONG).show();
        } else {
            activity.mapDialog.show();
        }
    }
}
