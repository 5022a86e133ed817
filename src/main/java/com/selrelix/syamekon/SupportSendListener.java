/*
 * Sends the support text with SupportSendTask when it is not empty and the network is available;
 * empty text is ignored without feedback, and when offline only a network error shows.
 */
package com.selrelix.syamekon;

import android.view.View;

import com.selrelix.syamekon.util.AppUtils;

class SupportSendListener implements View.OnClickListener {
    final Support activity;

    SupportSendListener(Support activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (!activity.supportText.getText().toString().equals("")) {
            if (AppUtils.isNetworkAvailable(activity.getApplicationContext())) {
                new SupportSendTask(activity).execute(new String[0]);
            } else {
                AppUtils.showNetworkError(activity.getApplicationContext());
            }
        }

    }
}
