/*
 * A dialog button handler that closes the dialog and does nothing else, so the press leaves the
 * activity's state unchanged.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    ConfirmDismissListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
