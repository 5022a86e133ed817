/*
 * Reads, once at construction, which location providers are on and turns that into an enabled flag
 * and a mode. It can also show a non-cancelable dialog that points the user to location settings.
 * The flag and mode are snapshots and are not refreshed if the user later changes settings.
 */
package com.selrelix.syamekon.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;

public class LocationChecker {
    Boolean locationEnabled = false;
    // 1: network provider, 2: GPS provider only
    int locationMode = 0;
    LocationManager locationManager;
    AlertDialog dialog;

    public LocationChecker(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Network takes priority when both are on. GPS off with network on gives mode 1, GPS on
        // with network off gives mode 2, and both off leaves enabled false and mode 0.
        if(network && gps) {
            this.locationEnabled = true;
            this.locationMode = 1;
        } else if (!network && gps) {
            this.locationEnabled = true;
            this.locationMode = 2;
        } else if(network && !gps) {
            this.locationEnabled = true;
            this.locationMode = 1;
        }
    }

    public Boolean isLocationEnabled() {
        return this.locationEnabled;
    }

    public void showSettingsDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("You need to activate location service to use this feature. Please turn on network or GPS mode in location settings")
                .setTitle("GPS Settings")
                .setCancelable(false)
                .setPositiveButton("Settings", new GpsSettingsListener(this, activity))
                .setNegativeButton("Cancel", new GpsCancelListener(this));
        // Kept in a field so the two button listeners can dismiss it.
        this.dialog = builder.create();
        this.dialog.show();
    }

    public int getLocationMode() {
        return this.locationMode;
    }
}
