package com.selrelix.syamekon;

import android.app.ProgressDialog;
import android.view.View;

import com.selrelix.syamekon.network.ApiClient;
import com.selrelix.syamekon.register.DialogTimeout;

class BlockConfirmListener implements View.OnClickListener {

    final UserDetailActivity activity;

    BlockConfirmListener(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // requestType is a static field shared by all instances. It is set to 1 here and to 2 by
        // ReportSubmitListener.
        UserDetailActivity.requestType = 1;
        activity.progressDialog = ProgressDialog
                .show(activity, activity.getResources().getString(
                                R.string.saving),
                        activity.getResources().getString(
                                R.string.alert_please_wait));
        // cancelAfter is given 5000 ms.
        DialogTimeout.cancelAfter(activity.progressDialog, 5000);
        ApiClient client = new ApiClient(activity, activity);
        // The helper stays open only for the isBlocked lookup and is closed after the request is
        // issued.
        activity.blockHelper.open();

        // Toggle the block state of this user
        if (activity.blockHelper.isBlocked(activity.friend.getId())) {
            // An already blocked user gets "false", anyone else "true", so each tap flips the
            // state.
            client.blockUser(activity.currentUser.getId() + "",
                    activity.friend.getId() + "", "false");
        } else {
            client.blockUser(activity.currentUser.getId() + "",
                    activity.friend.getId() + "", "true");
        }

        activity.blockHelper.close();
        activity.menuDialog.dismiss();
    }
}
