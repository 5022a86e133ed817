/*
 * Fetches the groups of id on a worker thread and, on a successful reply, inserts each returned
 * UserDetail into BlockedUserStore as a group. Nothing is reported to the listener.
 */
package com.selrelix.syamekon.network;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.storage.BlockedUserStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class GroupListTask implements Runnable {
	final ApiClient client;
	private final String id;

	GroupListTask(ApiClient client, String id) {
		this.client = client;
		this.id = id;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		HttpClientHelper helper = new HttpClientHelper();
		try {
			String response = helper.post("https://api.messenger.example/grouplist.php", params);
			// response is not null-checked, so any failure in parsing or storing is caught below
			// and only printed.
			ServerResponse sresponse = new ServerResponse(response, true);
			// An unsuccessful reply leaves the store untouched.
			if (sresponse.success) {
				List<UserDetail> list = sresponse.getUserList();
				/* Storing data in DB */
				BlockedUserStore blockedUserStore = new BlockedUserStore(client.activity);
				blockedUserStore.open();
				for (int i = 0; i < list.size(); i++)
					blockedUserStore.insertGroup(list.get(i));
				blockedUserStore.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
