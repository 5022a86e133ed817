/*
 * Sends one POST with the chat partner's id on a background thread. Back on the main thread, it
 * copies the returned online state and name onto activity.friend and the name text. doInBackground
 * returns either a UserDetail or null, and null leaves everything as it was, whether it comes from
 * a group, a failed reply or an exception.
 */
package com.selrelix.syamekon;

import android.os.AsyncTask;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Refreshes the chat partner from get_user_detail.php, including the online state. Groups have no
 * user detail, so they are left as they are.
 */
class UserSyncTask extends AsyncTask {
	final ChatActivity activity;

	UserSyncTask(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (activity.friend.isGroup()) {
			return null;
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("id", activity.friend.getId() + ""));
		try {
			String response = new HttpClientHelper().post("https://api.messenger.example/get_user_detail.php", pairs);
			AppLog.log("UserSyncTask", "User :: " + response);
			ServerResponse serverResponse = new ServerResponse(response, true);
			// The user detail is returned only when serverResponse.success is set; otherwise the
			// method falls through to null.
			if (serverResponse.success) {
				return serverResponse.getUserDetail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null) {
			UserDetail user = (UserDetail) result;
			// The boolean online state is stored on the friend as 1 or 0.
			activity.friend.setOnline(user.isOnline() ? 1 : 0);
			activity.friend.setName(user.getName());
			activity.nameText.setText(user.getName());
		}
	}
}
