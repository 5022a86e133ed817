/*
 * Runs on the UI thread to show the server's last_seen value in statusText, rendered as HTML. It
 * then starts a new thread that waits 15 seconds before signalling the activity's handler.
 */
package com.selrelix.syamekon;

import android.text.Html;

import com.selrelix.syamekon.network.ServerResponse;

import org.json.JSONException;

class LastSeenUpdateRunnable implements Runnable {
    final LastSeenListener parent;
    private final ServerResponse serverResponse;

    LastSeenUpdateRunnable(LastSeenListener parent,ServerResponse serverResponse) {
        this.parent = parent;
        this.serverResponse = serverResponse;
    }

    @Override
    public void run() {
        try {
            parent.activity.statusText.setText(Html.fromHtml(serverResponse
                    .getJson().getString("last_seen")));

            // Setting the field to null only drops the reference to the previous thread and does
            // not stop it. A JSON error skips both the text update and the new thread.
            parent.activity.workerThread = null;
            // Call function to run the thread after sometime(15sec)
            parent.activity.workerThread = new Thread(new LastSeenDelayRunnable(this));
            parent.activity.workerThread.start();
        } catch (
                JSONException e
                ) {
            e.printStackTrace();
        }
    }
}
