/*
 * Handles the button of a dialog shown by SplashDateFetchTask: it dismisses the dialog, opens
 * RecentChatList and finishes the splash activity held by the task.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;
import android.content.Intent;

import com.selrelix.syamekon.util.AppLog;

class RewardDialogListener implements DialogInterface.OnClickListener {
    final SplashDateFetchTask task;

    RewardDialogListener(SplashDateFetchTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppLog.log("SplashActivity", "");
        task.activity.startActivity(new Intent(task.activity,
                RecentChatList.class));
        task.activity.finish();
    }
}
