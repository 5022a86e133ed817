/*
 * Forwards every click on its view to the activity's own onClick, so the click handling for these
 * views stays in ChatActivity.
 */
package com.selrelix.syamekon;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ChatActivity activity;

    ActionClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onClick(v);

    }
}
