/*
 * Resets the message count for activity.date and the coin count to "0", waits two seconds, and
 * then opens Desclaimer and finishes the splash screen.
 */
package com.selrelix.syamekon;

import android.content.Intent;

import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.other.PrefsHelper;

class SplashDelayRunnable implements Runnable {
    final SplashActivity activity;

    SplashDelayRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            PrefsHelper.saveMessage(
                    activity.getApplicationContext(), activity.date, "0");
            CoinPrefs.saveCoin(activity.getApplicationContext(), "0");
            // This sleeps whichever thread runs the runnable; if that thread is interrupted, the
            // next screen is never opened and the splash screen stays.
            Thread.sleep(2000);
            activity.startActivity(new Intent(activity, Desclaimer.class));

            activity.finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
