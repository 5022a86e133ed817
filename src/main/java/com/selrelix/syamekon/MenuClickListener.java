/*
 * A click handler that opens the activity's attachment menu for whatever view it is attached to.
 */
package com.selrelix.syamekon;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final ChatActivity activity;

    MenuClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAttachmentMenu();
    }
}
