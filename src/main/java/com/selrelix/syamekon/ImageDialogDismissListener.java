/*
 * Dialog button listener that dismisses the dialog whichever button was pressed and does nothing
 * else.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;

class ImageDialogDismissListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    ImageDialogDismissListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
