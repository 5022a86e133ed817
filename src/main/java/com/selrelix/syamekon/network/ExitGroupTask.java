/*
 * Posts id and membe_ids to the group join/unjoin endpoint on a worker thread. A non-null reply is
 * parsed and delivered through the handler. A null reply or any exception falls through to a
 * direct callback with null.
 */
package com.selrelix.syamekon.network;

import com.selrelix.syamekon.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ExitGroupTask implements Runnable {
	final ApiClient client;
	private final String id;
	private final String membe_ids;

	ExitGroupTask(ApiClient client, String id, String membe_ids) {
		this.client = client;
		this.id = id;
		this.membe_ids = membe_ids;
	}

	@Override
	public void run() {
		HttpClientHelper helper = new HttpClientHelper();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("membe_ids", membe_ids));
		try {
			String response = helper.post("https://api.messenger.example/join_unjoin_group_2.php", params);
			if (response != null) {
				// If parsing throws here, the catch runs and the listener still receives null from
				// the fallback below.
				ServerResponse sresponse = new ServerResponse(response, true);
				AppLog.log("removeAndExitGroup", response);
				client.handler.post(new ExitGroupResultNotifier(this, sresponse));
				// Returning here stops the null fallback from firing as well after a delivered
				// reply.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when no response came back, on this worker thread, passing null. A listener
		// must therefore accept a null response.
		if (client.listener != null) client.listener.onResult(null);
	}
}
