/*
 * Sends id, status and the device's default locale to the last-seen endpoint on a worker thread.
 * The reply is only logged, and nothing reaches the listener.
 */
package com.selrelix.syamekon.network;

import android.util.Log;

import com.selrelix.syamekon.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class SetLastSeenTask implements Runnable {
	final ApiClient client;
	private final String status;
	private final String id;

	SetLastSeenTask(ApiClient client, String id, String status) {
		this.client = client;
		this.id = id;
		this.status = status;
	}

	@Override
	public void run() {
		HttpClientHelper helper = new HttpClientHelper();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Locale locale = Locale.getDefault();
		Log.v("ロケールは", locale.toString());
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("status", status));
		// The locale is sent as Locale.toString(), for example "en_US" for English in the United
		// States.
		params.add(new BasicNameValuePair("locale", locale.toString()));
		try {
			String response = helper.post("https://api.messenger.example/last_seen_set.php", params);
			AppLog.log("Last Seen Set response", response);

		} catch (Exception e) {
			// Failures are printed only; the caller is never told whether the update reached the
			// server.
			e.printStackTrace();
		}
	}
}
