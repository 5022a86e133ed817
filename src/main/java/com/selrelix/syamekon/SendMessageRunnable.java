/*
 * Sends one chat message through ApiClient, passing user id, friend id and message type as strings
 * along with whether the friend is a group. The activity is passed as both ApiClient constructor
 * arguments.
 */
package com.selrelix.syamekon;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.network.ApiClient;

class SendMessageRunnable implements Runnable {

    final ChatActivity activity;
    private final MessageModel model;

    SendMessageRunnable(final ChatActivity activity, final MessageModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void run() {
        final ApiClient client = new ApiClient(activity, activity);
        client.sendMessage(model.getUserId() + "", model.getFriendId() + "", model.getMessage(), model.getMessageType() + "", activity.friend.isGroup());
    }

}
