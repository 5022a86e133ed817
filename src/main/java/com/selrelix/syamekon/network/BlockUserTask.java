/*
 * Posts id, block_user_id and status to the block-user endpoint on a worker thread and gives the
 * parsed reply to the listener on that thread.
 */
package com.selrelix.syamekon.network;

import com.selrelix.syamekon.util.AppLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class BlockUserTask implements Runnable {
	final ApiClient client;
	private final String id;
	private final String block_user_id;
	private final String status;

	BlockUserTask(ApiClient client, String id, String block_user_id, String status) {
		this.client = client;
		this.id = id;
		this.block_user_id = block_user_id;
		this.status = status;
	}

	@Override
	public void run() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("block_user_id", block_user_id));
		// status is passed through unchanged, and the same task handles every value of it.
		params.add(new BasicNameValuePair("status", status));
		HttpClientHelper helper = new HttpClientHelper();
		try {
			String response = helper.post("https://api.messenger.example/block_user.php", params);
			AppLog.log("BLOCK_UNBLOCK", "Response :: " + response);
			// The listener is called only when there is a reply and an activity. It runs on this
			// worker thread, so UI work inside it must be posted elsewhere.
			if (client.activity != null && response != null) {
				ServerResponse sresponse = new ServerResponse(response, true);
				if (client.listener != null) client.listener.onResult(sresponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
