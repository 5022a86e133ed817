/*
 * Posts id, report_user_id and report_text to the report endpoint on a worker thread. It then
 * hands the parsed reply to the listener on that thread.
 */
package com.selrelix.syamekon.network;

import com.selrelix.syamekon.util.AppLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ReportUserTask implements Runnable {
	final ApiClient client;
	private final String id;
	private final String report_user_id;
	private final String report_text;

	ReportUserTask(ApiClient client, String id, String report_user_id, String report_text) {
		this.client = client;
		this.id = id;
		this.report_user_id = report_user_id;
		this.report_text = report_text;
	}

	@Override
	public void run() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("report_user_id", report_user_id));
		params.add(new BasicNameValuePair("report_text", report_text));
		HttpClientHelper helper = new HttpClientHelper();
		try {
			String response = helper.post("https://api.messenger.example/report_users.php", params);
			AppLog.log("REPORT_USER", "Response :: " + response);
			// A null reply or a missing activity skips the callback, and any exception from the
			// post or the parsing is printed only.
			if (client.activity != null && response != null) {
				ServerResponse sresponse = new ServerResponse(response, true);
				if (client.listener != null) client.listener.onResult(sresponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
