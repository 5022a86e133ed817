/*
 * Starts SplashDateFetchTask when the network is available and otherwise only shows a network
 * error, leaving the splash screen as it is.
 */
package com.selrelix.syamekon;

import com.selrelix.syamekon.util.AppUtils;

class DateCheckRunnable implements Runnable {
    final SplashActivity activity;

    DateCheckRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if (AppUtils.isNetworkAvailable(activity.getApplicationContext())) {
            new SplashDateFetchTask(activity).execute(new String[0]);
        } else {
            AppUtils.showNetworkError(activity.getApplicationContext());
        }

    }
}
