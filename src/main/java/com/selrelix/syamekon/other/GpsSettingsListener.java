/*
 * Handles the Settings button of LocationChecker's dialog. It opens the system location-source
 * settings screen from the given activity, then dismisses the dialog.
 */
package com.selrelix.syamekon.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class GpsSettingsListener implements DialogInterface.OnClickListener {
    final LocationChecker checker;
    private final Activity activity;

    GpsSettingsListener(LocationChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(gpsOptionsIntent);
        // checker.dialog is assigned in showSettingsDialog before the dialog is shown, so it is
        // set by the time this button can be pressed.
        this.checker.dialog.dismiss();
    }
}
