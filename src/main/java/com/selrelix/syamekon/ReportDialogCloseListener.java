/*
 * Dismisses the activity's menuDialog on click, and that dialog must already be set on
 * UserDetailActivity.
 */
package com.selrelix.syamekon;

import android.view.View;

class ReportDialogCloseListener implements View.OnClickListener {
    final UserDetailActivity activity;

    ReportDialogCloseListener(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.menuDialog.dismiss();
    }
}
