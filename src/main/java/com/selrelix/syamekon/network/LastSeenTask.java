/*
 * Reads the last-seen reply for id on a worker thread and passes it to the listener directly from
 * that thread.
 */
package com.selrelix.syamekon.network;

import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class LastSeenTask implements Runnable {
	final ApiClient client;
	private final String id;

	LastSeenTask(ApiClient client, String id) {
		this.client = client;
		this.id = id;
	}

	@Override
	public void run() {
		// Connectivity is checked here on the worker thread. When offline, the task returns
		// without calling the listener, so the caller gets no result at all.
		if (!AppUtils.isNetworkAvailable(client.activity)) {
			AppLog.log("No Internet Connections", "No Internet Connection");
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		try {
			HttpClientHelper helper = new HttpClientHelper();
			String response = helper.post("https://api.messenger.example/last_seen_get.php", params);
			ServerResponse sResponse = new ServerResponse(response, true);
			AppLog.log("getLastSeen", response);
			// onResult runs on this worker thread rather than through handler. It is skipped when
			// the client has no activity or no listener.
			if (client.activity != null && client.listener != null) client.listener.onResult(sResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
