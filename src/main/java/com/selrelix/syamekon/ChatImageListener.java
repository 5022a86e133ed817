/*
 * Turns an image result into a chat message: on flag 1 it builds a type-5 message from the current
 * user to the friend, with the returned id as its text, then sends it and refreshes the list.
 */
package com.selrelix.syamekon;

import android.util.Log;

import com.selrelix.syamekon.listeners.ResultListener;
import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.util.AppUtils;

class ChatImageListener implements ResultListener {
	final ChatActivity activity;

	ChatImageListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String id, int flag) {
		Log.e("ChatActivity", "activity : image id : " + id);
		// Any other flag does nothing, not even a refresh.
		if (flag == 1) {
			MessageModel msgmodel = new MessageModel();
			msgmodel.setUserId(this.activity.currentUser.getId());
			msgmodel.setFriendId(this.activity.friend.getId());
			msgmodel.setMessage(id);
			msgmodel.setMessageType(5);
			// Status is 2 if the friend is online when the message is built, 1 otherwise.
			msgmodel.setStatus(this.activity.friend.isOnline() ? 2 : 1);
			msgmodel.setDate(AppUtils.getCurrentTime());

			// The sent message is stored when the server returns it.
			this.activity.sendMessage(msgmodel);

			this.activity.refreshMessages();
		}
	}
}
