/*
 * Starts a fresh MessageSyncTask unless the current one is running.
 */
package com.selrelix.syamekon;

import android.os.AsyncTask;

class MessageUpdateRunnable implements Runnable {
    final MessageUpdateReceiver receiver;

    MessageUpdateRunnable(MessageUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // An AsyncTask can be executed only once, so a new instance replaces the old one.
        // messageSyncTask must already be non-null.
        if (receiver.activity.messageSyncTask
                .getStatus() != AsyncTask.Status.RUNNING) {
            receiver.activity.messageSyncTask = new MessageSyncTask(receiver.activity);
            receiver.activity.messageSyncTask.execute();
        }
    }
}
