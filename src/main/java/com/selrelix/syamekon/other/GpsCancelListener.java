/*
 * Handles the Cancel button of LocationChecker's settings dialog by dismissing the stored dialog
 * without opening settings.
 */
package com.selrelix.syamekon.other;

import android.content.DialogInterface;

class GpsCancelListener implements DialogInterface.OnClickListener {
    final LocationChecker checker;

    GpsCancelListener(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.checker.dialog.dismiss();
    }
}
