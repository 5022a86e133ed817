/*
 * Posts uid and flag to the block-location endpoint on a worker thread and hands the parsed reply
 * to the client's listener on that same thread, not through the handler.
 */
package com.selrelix.syamekon.network;

import com.selrelix.syamekon.util.AppLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class BlockLocationTask implements Runnable {
	final ApiClient client;
	private final String uid;
	private final String flag;

	BlockLocationTask(ApiClient client, String uid, String flag) {
		this.client = client;
		this.uid = uid;
		this.flag = flag;
	}

	@Override
	public void run() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("flag", flag));
		HttpClientHelper helper = new HttpClientHelper();
		try {
			String response = helper.post("https://api.messenger.example/block_location.php", params);
			AppLog.log("BLOCK_LOCATION", "Response :: " + response);
			// A null reply or a client without an activity ends the task silently, and any
			// exception from the post or the parsing is only printed.
			if (client.activity != null && response != null) {
				ServerResponse sresponse = new ServerResponse(response, true);
				if (client.listener != null) client.listener.onResult(sresponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
