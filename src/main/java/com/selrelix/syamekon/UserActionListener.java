/*
 * Opens the report dialog and then dismisses the menu dialog, so the report dialog is shown before
 * the menu closes.
 */
package com.selrelix.syamekon;

import android.view.View;

class UserActionListener implements View.OnClickListener {

    final UserDetailActivity activity;

    UserActionListener(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showReportDialog();
        activity.menuDialog.dismiss();
    }
}
