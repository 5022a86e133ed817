/*
 * Loads the stored conversation between the current user and a friend into the chat list by
 * opening the activity's store, building a ChatCursorAdapter over the returned cursor and then
 * closing the store.
 */
package com.selrelix.syamekon;

import android.database.Cursor;

import com.selrelix.syamekon.adapters.ChatCursorAdapter;

class ChatLoadRunnable implements Runnable {
    final ChatActivity activity;

    ChatLoadRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.blockedUserStore.isOpen()) // check if the database is open
            activity.blockedUserStore.open();
        Cursor cursor = activity.blockedUserStore.getMessages(activity.currentUser.getId(),
                activity.friend.getId(), activity.friend.isGroup() ? 2 : 1);
        activity.chatAdapter = new ChatCursorAdapter(activity,
                cursor, activity.currentUser, activity.friend,
                activity.blockedUserStore);
        // setAdapter touches a view, so run must execute on the UI thread.
        activity.chatList.setAdapter(activity.chatAdapter);
        activity.blockedUserStore.close();
    }
}
