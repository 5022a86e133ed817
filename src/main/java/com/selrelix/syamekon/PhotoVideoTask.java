/*
 * Loads a user's photos and videos and shows them in UserDetailActivity's grid. The worker thread
 * posts uid and checks the code on the first reply element. On "0" it copies id, uid, text, type,
 * time and url of every element into string maps held in loaded. The main thread then swaps those
 * maps into photoEntries and builds a MediaListAdapter for the grid. Any other code or a parse
 * failure shows a no-data alert.
 */
package com.selrelix.syamekon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.syamekon.adapters.MediaListAdapter;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.register.DialogTimeout;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class PhotoVideoTask extends AsyncTask {
	ProgressDialog progressDialog;

	String uid;
	String code;
	final UserDetailActivity activity;
	// filled on the task's thread; the grid's list takes them on the main thread
	final ArrayList<HashMap<String, String>> loaded = new ArrayList<>();

	public PhotoVideoTask(UserDetailActivity activity, String uid) {
		this.activity = activity;
		this.uid = uid;
	}

	protected String fetchPhotoVideos(String... urls) {
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", this.uid));

		HttpClientHelper jsonParser = new HttpClientHelper();

		String buff = null;
		try {
			buff = jsonParser.makeHttpRequest("https://api.service.example/get_photo_video.php?", params);
			Log.v("Response String", "" + buff);

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Log.v("Get Photo Video JSON", buff);
			JSONArray jsonarray = new JSONArray(buff);
			// The code is read from the first element, which the loop below also reads as the
			// first item, so element 0 must carry all six fields as well.
			JSONObject json = jsonarray.getJSONObject(0);
			this.code = json.getString("code");
			if (!this.code.equals("0")) {
				return code;
			}
			// The old list is replaced only after a "0" code, so a failed reply, or a field
			// missing partway through, keeps it.
			for (int i = 0; i < jsonarray.length(); i++) {
				json = jsonarray.getJSONObject(i);

				HashMap<String, String> map = new HashMap<>();

				map.put("id", json.getString("id"));
				map.put("uid", json.getString("uid"));
				map.put("text", json.getString("text"));
				map.put("type", json.getString("type"));
				map.put("time", json.getString("time"));
				map.put("url", json.getString("url"));
				// Maps collect in loaded before later elements are checked; if a later one throws,
				// they stay there unshown because the result becomes "1".
				this.loaded.add(map);
			}
			return this.code;
		} catch (Exception e) {
			Log.v("Get Timeline", "Exception --->" + e.toString());
		}
		return "1";
	}

	protected void showPhotoVideos(String result) {
		if (result.equals("0")) {
			this.activity.photoEntries.clear();
			this.activity.photoEntries.addAll(this.loaded);
			// The adapter gets the display width and the current user's id as a string; a new
			// adapter is built on each successful load.
			MediaListAdapter adapter = new MediaListAdapter(this.activity.getLayoutInflater(), this.activity.getApplicationContext(), this.activity.photoEntries, this.activity.getWindowManager().getDefaultDisplay().getWidth(), Integer.toString(this.activity.currentUser.getId()));
			this.activity.photoGrid.setAdapter(adapter);
			this.activity.photoGrid.setExpanded(true);
		} else {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this.activity);
			dlgAlert.setIcon(R.drawable.ic_launcher);
			dlgAlert.setTitle(R.string.alert);
			dlgAlert.setMessage(this.activity.getResources().getString(R.string.no_data_found));
			dlgAlert.setCancelable(false);
			dlgAlert.setIcon(R.drawable.ic_launcher);
			// The alert can't be cancelled with the back key, so its OK button is the way to close
			// it.
			dlgAlert.setNeutralButton(R.string.alert_ok, new PhotoVideoDismissListener(this));
			dlgAlert.show();
		}
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	protected Object doInBackground(Object... urls) {
		return fetchPhotoVideos((String[]) urls);
	}

	@Override
	protected void onPostExecute(Object result) {
		showPhotoVideos((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = new ProgressDialog(this.activity);
		this.progressDialog.setIcon(R.drawable.ic_launcher);
		this.progressDialog.setTitle(this.activity.getResources().getString(R.string.loading));
		this.progressDialog.setMessage(this.activity.getResources().getString(R.string.alert_please_wait));
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setOnCancelListener(new PhotoVideoCancelListener(this));
		// Unlike the like tasks, whether the dialog shows depends on photoEntries being empty, so
		// the first load shows a dialog and reloads over loaded content do not.
		if (this.activity.photoEntries.isEmpty()) {
			this.progressDialog.show();
		}
		DialogTimeout.cancelAfter(this.progressDialog, 5000);
	}

}
