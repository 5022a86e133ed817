/*
 * Fetches the blocked users of id on a worker thread. When the first entry reports code "0", it
 * inserts every entry's block_id into BlockedUserStore, and it makes no callback to the listener.
 */
package com.selrelix.syamekon.network;

import android.util.Log;

import com.selrelix.syamekon.storage.BlockedUserStore;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

class BlockedUsersTask implements Runnable {
	final ApiClient client;
	private final String id;

	BlockedUsersTask(ApiClient client, String id) {
		this.client = client;
		this.id = id;
	}

	@Override
	public void run() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		HttpClientHelper helper = new HttpClientHelper();
		try {
			String response = helper.post("https://api.messenger.example/get_block_user.php", params);
			Log.v("GET_BLOCKED_USER", "Response :: " + response);
			if (client.activity != null && response != null) {
				ServerResponse sresponse = new ServerResponse(response, true);
				try {
					JSONArray j_array = new JSONArray(response);
					// An empty array makes getJSONObject(0) throw JSONException, which is caught
					// below, so nothing is stored. Only the first code is checked:
					// [{code:"0",block_id:4},{code:"0",block_id:9}] stores 4 and 9.
					if (j_array.getJSONObject(0).getString("code").equals("0")) {
						BlockedUserStore blockedUserStore = new BlockedUserStore(client.activity);
						blockedUserStore.open();
						try {
							for (int i = 0; i < j_array.length(); i++) {
								blockedUserStore.insertBlockedUser(j_array.getJSONObject(i).getInt("block_id"));
							}
						} finally {
							// Closing in finally releases the store even when an entry lacks
							// block_id and the loop throws; rows inserted before that stay.
							blockedUserStore.close();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
