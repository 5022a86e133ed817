/*
 * Reacts to the message-update broadcast by reloading the activity's messages. It then queues
 * MessageUpdateRunnable on the UI thread, which starts a sync only when none is already running.
 */
package com.selrelix.syamekon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrelix.syamekon.util.AppLog;

class MessageUpdateReceiver extends BroadcastReceiver {
    final ChatActivity activity;

    MessageUpdateReceiver(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("ChatActivity",
                "LocaBroadCast Received::MESSAGE_UPDATE");
        activity.refreshMessages();

        activity.runOnUiThread(new MessageUpdateRunnable(this));
    }
}
