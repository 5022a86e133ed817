/*
 * Background task that checks connectivity, then posts the message id and receiver id as form
 * fields through HttpClientHelper and returns the reply body. It returns null when offline, when
 * the request throws, or when the status is not 200.
 */
package com.selrelix.syamekon.network;

import android.content.Context;
import android.os.AsyncTask;

import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the server that a pushed message reached this device (delivery receipt). Params: unused,
 * the server message id, the receiver's id.
 */
public class AliveDeviceTask extends AsyncTask<String, Void, String> {
	private final Context context;

	public AliveDeviceTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		// Without a network the request is skipped entirely, so no receipt is sent.
		if (!AppUtils.isNetworkAvailable(context)) {
			return null;
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// params must hold at least three entries; index 0 is never read.
		pairs.add(new BasicNameValuePair("message_id", params[1]));
		pairs.add(new BasicNameValuePair("id", params[2]));
		try {
			String response = new HttpClientHelper().post("https://api.messenger.example/alive_device.php", pairs);
			AppLog.log("AliveDeviceTask", "Response :: " + response);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
