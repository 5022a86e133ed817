/*
 * Shows the selection_fail string as a toast, using the activity of the ContactImportRunnable that
 * posted this runnable.
 */
package com.selrelix.syamekon;

import com.selrelix.syamekon.util.AppUtils;

class SelectionFailRunnable implements Runnable {
    final ContactImportRunnable contactTask;

    SelectionFailRunnable(ContactImportRunnable contactImportRunnable) {
        this.contactTask = contactImportRunnable;
    }

    @Override
    public void run() {
        AppUtils.showToast(contactTask.activity.getResources().getString(R.string.selection_fail), contactTask.activity);
    }
}
