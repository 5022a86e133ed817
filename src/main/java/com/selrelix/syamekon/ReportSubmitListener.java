/*
 * Submits a report about the shown friend using the text in the report dialog: empty text only
 * shows a toast, while any other text shows a progress dialog, calls ApiClient.reportUser and
 * closes the report dialog.
 */
package com.selrelix.syamekon;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.selrelix.syamekon.network.ApiClient;
import com.selrelix.syamekon.register.DialogTimeout;
import com.selrelix.syamekon.util.AppUtils;

class ReportSubmitListener implements View.OnClickListener {
    final UserDetailActivity activity;
    /**
     * The report dialog's text field, which is read again on every click.
     */
    private final EditText input;

    ReportSubmitListener(UserDetailActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        // Only the exact empty string is rejected, so text made only of spaces is sent; on
        // rejection the report dialog stays open.
        if (input.getText().toString().equals("")) {
            AppUtils.showToast(activity.getResources().getString(
                            R.string.please_enter_description),
                    activity.getApplicationContext());

        } else {
            // requestType is static and shared. It is set to 2 here and to 1 by BlockConfirmListener.
            UserDetailActivity.requestType = 2;
            activity.progressDialog = ProgressDialog
                    .show(activity, activity.getResources().getString(
                                    R.string.reporting),
                            activity.getResources().getString(
                                    R.string.alert_please_wait));
            // cancelAfter is given 5000 ms.
            DialogTimeout.cancelAfter(activity.progressDialog, 5000);
            ApiClient client = new ApiClient(activity, activity);
            client.reportUser(activity.currentUser.getId() + "",
                    activity.friend.getId() + "", input.getText()
                            .toString());
            // The report dialog closes only after the request has been issued, and the progress
            // dialog stays until its 5000 ms timeout or other code closes it.
            activity.reportDialog.dismiss();
        }
    }
}
