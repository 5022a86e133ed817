/*
 * Routes clicks on its view to ChatActivity.onClick, the same handler that ActionClickListener
 * calls.
 */
package com.selrelix.syamekon;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
    final ChatActivity activity;

    SecondActionClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onClick(v);
    }
}
