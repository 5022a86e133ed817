/*
 * Applies the settings location switch both to local storage and to the server through
 * ApiClient.blockLocation, for the user in activity.userDetail.
 */
package com.selrelix.syamekon;

import android.widget.CompoundButton;

import com.selrelix.syamekon.network.ApiClient;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.util.AppUtils;

class LocationToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    LocationToggleListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
        // isChecked is true if the switch is in the On position
        ApiClient client = new ApiClient(activity);
        // On maps to "0" and Off maps to "1", and the same value is saved under "location_enable"
        // and sent to the server.
        if (isChecked) {
            // Save State

            if (AppUtils.isNetworkAvailable(activity.getApplicationContext())) {
                // Storage and server change only when the network check passes; offline, only an
                // error shows, and the switch keeps its new position with nothing saved.
                HitomeStorage.saveValue(activity.getApplicationContext(),
                        "location_enable", "0");
                client.blockLocation(activity.userDetail.getId() + "", "0");
            } else {
                AppUtils.showNetworkError(activity.getApplicationContext());
            }

        } else {

            if (AppUtils.isNetworkAvailable(activity.getApplicationContext())) {
                HitomeStorage.saveValue(activity.getApplicationContext(),
                        "location_enable", "1");
                client.blockLocation(activity.userDetail.getId() + "", "1");
            } else {
                AppUtils.showNetworkError(activity.getApplicationContext());
            }
        }
    }
}
