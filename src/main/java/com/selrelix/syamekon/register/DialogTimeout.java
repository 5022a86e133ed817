/*
 * A single static helper that schedules a delayed check on the main looper.
 */
package com.selrelix.syamekon.register;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Cancels a progress dialog that is still showing after the given time, so its cancel listener
 * (the timeout message) runs. A dialog already dismissed is left alone.
 */
public class DialogTimeout {

    public static void cancelAfter(final ProgressDialog dialog, long millis) {
        // Using the main looper runs the check on the UI thread, whichever thread calls
        // cancelAfter.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) dialog.cancel();
            }
        }, millis);
    }
}
