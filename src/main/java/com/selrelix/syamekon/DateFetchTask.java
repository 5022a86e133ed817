/*
 * Fetches the current user's points, date and gender on a background thread and stores them on
 * RecentChatList. fetchDate sends a GET request carrying the user's id and reads the body only on
 * a 200 reply. It then parses the first element of the returned JSON array and saves points above
 * 100 through CoinPrefs. It returns a status string: "0" after a full parse, "1" when parsing or a
 * field read fails, and "5" when the request throws an IOException.
 */
package com.selrelix.syamekon;

import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.syamekon.other.CoinPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class DateFetchTask extends AsyncTask {
	final RecentChatList chatList;

	DateFetchTask(RecentChatList chatList) {
		this.chatList = chatList;

	}

	protected String fetchDate(String... urls) {
		try {
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			String getDateURI;
			String responseFromGetDateAPI;
			params.add(new BasicNameValuePair("uid", Integer
					.toString(chatList.userDetail.getId())));
			getDateURI = "https://api.chatapp.example/getdate.php?"
					+ URLEncodedUtils.format(params, "UTF-8");
			Log.v("Get Date URI", "" + getDateURI);
			// Stays null unless a 200 reply is read, so any other status or a protocol error
			// leaves nothing for the parse below.
			responseFromGetDateAPI = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getrequest = new HttpGet(getDateURI);
			HttpResponse httpresponse;
			try {
				httpresponse = httpClient.execute(getrequest);
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpentity = httpresponse.getEntity();
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					// writeTo copies the whole entity into memory, and toString decodes it with
					// the platform default charset.
					httpentity.writeTo(arrayOutputStream);
					arrayOutputStream.close();
					responseFromGetDateAPI = arrayOutputStream.toString();
				} else
					httpresponse.getEntity().getContent().close();

			} catch (ClientProtocolException clientprotocolexception) {
				Log.v("Error:", "" + clientprotocolexception.toString());
			}

			try {
				Log.v("Get Date JSON", responseFromGetDateAPI);
				JSONArray jArray = new JSONArray(responseFromGetDateAPI);
				JSONObject json = jArray.getJSONObject(0);
				chatList.points = json.getString("points");
				chatList.date = json.getString("date");
				// gender is static on RecentChatList, so this value is shared by every instance
				// rather than held by this one.
				RecentChatList.gender = json.getString("gender");
				// Only totals strictly above 100 are saved: "150" is stored and "100" is not. A
				// non-numeric value throws here, so the method returns "1".
				if (Integer.parseInt(chatList.points) > Integer
						.parseInt("100"))
					CoinPrefs.saveCoin(
							chatList.getApplicationContext(),
							chatList.points);
				return "0";
			} catch (Exception e) {
				Log.v("Get Date", "Exception --->" + e.toString());
				return "1";
			}
		} catch (IOException ioException) {
			Log.v("Get Date 2", "Exception---->" + ioException.toString());
		}
		return "5";
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchDate((String[]) params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
