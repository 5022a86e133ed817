/*
 * Sends a points change for the current user and chat friend to a server on a background thread,
 * then hands a short result code back on the UI thread. doInBackground builds a GET with uid, fid
 * and point query parameters and reads the body only on HTTP 200. It parses the body as a JSON
 * array and keeps the first element's "code" in the code field. onPostExecute passes "0" (parsed),
 * "1" (no body or bad JSON) or "5" (I/O failure) to onResult, which does nothing here and is meant
 * to be overridden.
 */
package com.selrelix.syamekon;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

class PointDeductTask extends AsyncTask {
	final ChatActivity	activity;

	/**
	 * Sent as given in the "point" query parameter. The caller decides its sign and format.
	 */
	String				point;
	/**
	 * Set only when the response parses, so it is meaningful only after onResult received "0".
	 */
	String				code;

	public PointDeductTask(ChatActivity activity, String point) {
		this.activity = activity;

		this.point = point;
	}

	// Sends the point change for the chat pair and stores the returned code.
	protected String deductPoints(String... params) {

		try {
			List pairs = new LinkedList();
			// uid and fid are read from the activity on the worker thread, so both users must be
			// set before execute.
			pairs.add(new BasicNameValuePair("uid", Integer.toString(activity.currentUser.getId())));
			pairs.add(new BasicNameValuePair("fid", Integer.toString(activity.friend.getId())));
			pairs.add(new BasicNameValuePair("point", point));

			// URLEncodedUtils.format escapes each name and value as UTF-8 and joins them with '&',
			// e.g. uid=3&fid=7&point=10.
			String uri = "https://points.example/add_sub_point.php?" + URLEncodedUtils.format(pairs, "utf-8");

			Log.v("Coin Deduct URI", "" + uri);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			HttpEntity responseEntity = null;

			HttpGet request = new HttpGet(uri);
			String responseString = null;

			try {
				response = httpClient.execute(request);
				// Only a 200 response yields a body. Any other status leaves responseString null,
				// and the parse step below turns that into "1".
				if (response.getStatusLine().getStatusCode() == 200) {

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					responseEntity = response.getEntity();

					responseEntity.writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();

				}

			} catch (ClientProtocolException e2) {
				Log.v("Error:", e2.toString());
				responseString = null;
			} finally {
				// Runs on every path, so the client's connections are released even when execute
				// throws.
				httpClient.getConnectionManager().shutdown();
			}

			// Any failure in this block, including a null response string, is reported as "1"
			// without setting code.
			try {
				Log.v("Coin Deduct JSON", responseString);

				JSONArray jsonArray = new JSONArray(responseString);
				// Only the first array element is read. An empty array throws and gives "1".
				code = jsonArray.getJSONObject(0).getString("code");
			} catch (Exception E) {
				Log.v("Point Deduct", "Exception --->" + E.toString());
				return "1";
			}

			return "0";
		} catch (final IOException e) {

			Log.v("Point Deduct 2", "Exception---->" + e.toString());

			return "5";
		}
	}

	/**
	 * Runs on the UI thread with "0", "1" or "5". Override it to act on the outcome.
	 */
	protected void onResult(String res) {}

	@Override
	protected Object doInBackground(Object... params) {
		return deductPoints();
	}

	@Override
	protected void onPostExecute(Object result) {
		// onPostExecute runs on the UI thread, so an onResult override may touch views.
		onResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
