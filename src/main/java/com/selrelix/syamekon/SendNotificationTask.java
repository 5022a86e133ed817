/*
 * Posts the answer to send_notification.php on a background thread, with the own id from
 * chatList.userDetail as id. The server's reply is logged and returned as the task's result, but
 * no onPostExecute reads it.
 */
package com.selrelix.syamekon;

import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.syamekon.network.HttpClientHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the answer to a request to see my details: the server pushes it to friendId with the
 * given type ("22" accepted, "33" rejected).
 */
class SendNotificationTask extends AsyncTask {
	final RecentChatList chatList;
	private final String friendId;
	private final String message;
	private final String type;

	SendNotificationTask(RecentChatList chatList, String friendId, String message, String type) {
		this.chatList = chatList;
		this.friendId = friendId;
		this.message = message;
		this.type = type;
	}

	@Override
	protected Object doInBackground(Object... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// id is the logged-in user who answers, and friend_id the user the push goes to.
		nameValuePairs.add(new BasicNameValuePair("id", "" + chatList.userDetail.getId()));
		nameValuePairs.add(new BasicNameValuePair("friend_id", friendId));
		nameValuePairs.add(new BasicNameValuePair("message", message));
		nameValuePairs.add(new BasicNameValuePair("type", type));
		try {
			String response = new HttpClientHelper().post("https://api.messenger.example/send_notification.php", nameValuePairs);
			Log.v("Send Notification", "" + response);
			// On an exception the method falls through to null instead.
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
