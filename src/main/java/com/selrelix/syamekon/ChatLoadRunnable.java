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
        if (!activity.chatDb.isOpen()) // check if the database is open
            activity.chatDb.open();
        // The last argument is 2 for a group chat and 1 otherwise.
        Cursor cursor = activity.chatDb.getMessages(activity.currentUser.getUserId(),
                activity.friend.getUserId(), activity.friend.isGroup() ? 2 : 1);
        activity.chatAdapter = new ChatCursorAdapter(activity,
                cursor, activity.currentUser, activity.friend,
                activity.chatDb);
        // Sets the list adapter, so this must run on the UI thread.
        activity.chatList.setAdapter(activity.chatAdapter);
        activity.chatDb.close();
    }
}
