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
            parent.activity.lastSeenView.setText(Html.fromHtml(serverResponse
                    .getJson().getString("last_seen")));

            parent.activity.lastSeenThread = null;
            // Call function to run the thread after sometime(15sec)
            parent.activity.lastSeenThread = new Thread(new LastSeenDelayRunnable(this));
            parent.activity.lastSeenThread.start();
        } catch (
                JSONException e
                ) {
            e.printStackTrace();
        }
    }
}
