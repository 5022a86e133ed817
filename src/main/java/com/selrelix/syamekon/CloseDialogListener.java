package com.selrelix.syamekon;

import android.view.View;

/**
 * Closes the settings dialog. activity.popupDialog must already be set.
 */
class CloseDialogListener implements View.OnClickListener {
    final SettingActivity activity;

    CloseDialogListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupDialog.dismiss();
    }
}
