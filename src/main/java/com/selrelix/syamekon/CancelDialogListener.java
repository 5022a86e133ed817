/*
 * A dialog button handler that only dismisses the dialog, whichever button was pressed, and takes
 * no other action.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    CancelDialogListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
