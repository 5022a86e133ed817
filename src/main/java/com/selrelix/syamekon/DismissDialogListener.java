package com.selrelix.syamekon;

import android.view.View;

/**
 * Closes the settings dialog. activity.popupDialog must already be set.
 */
class DismissDialogListener implements View.OnClickListener {
    final SettingActivity activity;

    DismissDialogListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupDialog.dismiss();
    }
}
