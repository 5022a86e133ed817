/*
 * Downloads one chat's messages into the local store in the background and then calls
 * refreshMessages on the main thread, whether or not anything was stored. A cancelled task skips
 * onPostExecute, so no refresh happens then.
 */
package com.selrelix.syamekon;

import android.os.AsyncTask;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the messages of this chat from get_message.php and stores those the partner sent (own
 * messages are stored when they are sent), then reloads the list.
 */
class MessageSyncTask extends AsyncTask {
	final ChatActivity activity;

	MessageSyncTask(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("id", activity.currentUser.getId() + ""));
		pairs.add(new BasicNameValuePair("friend_id", activity.friend.getId() + ""));
		// Type 2 for a group chat, 1 for a one-to-one chat.
		pairs.add(new BasicNameValuePair("chat_type", activity.friend.isGroup() ? "2" : "1"));
		try {
			String response = new HttpClientHelper().post("https://api.messenger.example/get_message.php", pairs);
			AppLog.log("MessageSyncTask", "Messages :: " + response);
			JSONObject json = new JSONObject(response);
			// A false success stores nothing, yet the list is still refreshed afterwards.
			if (!json.getBoolean("success")) {
				return null;
			}
			JSONArray details = json.getJSONArray("details");
			BlockedUserStore store = new BlockedUserStore(activity);
			store.open();
			// isCancelled is checked before each entry, so cancelling stops the storing between
			// messages.
			for (int i = 0; i < details.length() && !isCancelled(); i++) {
				// Each entry is read the same way as the "details" of a single message reply.
				MessageModel message = new ServerResponse(new JSONObject().put("details",
						details.getJSONObject(i)).toString(), true).getMessageModel();
				// Example: with currentUser id 5, an entry whose user id is 5 is skipped.
				if (message.getUserId() != activity.currentUser.getId()) {
					store.insertMessage(message);
				}
			}
			store.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The task's result is always null, and onPostExecute ignores it.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.refreshMessages();
	}
}
