/*
 * Fetches one user's photo and video posts in the background, then shows them in the profile's
 * photos grid or shows an alert. onPreExecute builds the progress dialog, and doInBackground runs
 * fetchPhotoVideos, which refills the fragment's shared mediaItems list and returns a result code.
 * onPostExecute passes that code to showPhotoVideos, which binds the grid and dismisses the
 * dialog. Only the code "0" counts as success; any other server code or any exception ends with
 * the alert.
 */
package com.selrelix.syamekon.register;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.syamekon.R;
import com.selrelix.syamekon.adapters.MediaListAdapter;
import com.selrelix.syamekon.network.HttpClientHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads uid's photo and video posts into mediaItems and binds them to the photos grid of the my
 * profile screen.
 */
class PhotoTask extends AsyncTask {
	ProgressDialog progressDialog;

	String uid;
	String code;
	final MyProfileFragment owner;

	public PhotoTask(MyProfileFragment owner, String uid) {
		this.owner = owner;
		this.uid = uid;
	}

	protected String fetchPhotoVideos() {
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			String buff = new HttpClientHelper().makeHttpRequest("https://api.service.example/get_photo_video.php", params);
			Log.v("Get Photo Video JSON", "" + buff);
			JSONArray jsonarray = new JSONArray(buff);
			// The first element's code decides the result; a non-zero code is returned as it is,
			// and mediaItems keeps its old entries.
			code = jsonarray.getJSONObject(0).getString("code");
			if (!code.equals("0")) {
				return code;
			}
			// The list is cleared only after a success code, so a failed reload leaves the
			// previous list. The loop reads every element, the first one included, and a missing
			// key drops to the catch with the list partly filled.
			owner.mediaItems.clear();
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject json = jsonarray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<>();
				map.put("id", json.getString("id"));
				map.put("uid", json.getString("uid"));
				map.put("text", json.getString("text"));
				map.put("type", json.getString("type"));
				map.put("time", json.getString("time"));
				map.put("url", json.getString("url"));
				owner.mediaItems.add(map);
			}
			return code;
		} catch (Exception e) {
			Log.v("Get Photo Video", "Exception --->" + e.toString());
		}
		// Reached only through the exception path; any value other than "0" makes showPhotoVideos
		// show the alert.
		return "1";
	}

	protected void showPhotoVideos(String result) {
		if (result.equals("0")) {
			// The adapter gets the shared mediaItems list, the screen width and the signed-in
			// user's id as a string.
			MediaListAdapter adapter = new MediaListAdapter(owner.getActivity().getLayoutInflater(), owner.getActivity().getApplicationContext(), owner.mediaItems, owner.getActivity().getWindowManager().getDefaultDisplay().getWidth(), Integer.toString(owner.user.getId()));
			owner.photosGridView.setAdapter(adapter);
			owner.photosGridView.setExpanded(true);
		} else {
			new AlertDialog.Builder(owner.getActivity()).setIcon(R.drawable.ic_launcher).setTitle(R.string.alert)
					.setMessage(R.string.no_data_found).setCancelable(false)
					.setNeutralButton(R.string.alert_ok, null).show();
		}
		// Dismissed on both branches; onPreExecute has always set progressDialog before this runs.
		progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchPhotoVideos();
	}

	@Override
	protected void onPostExecute(Object result) {
		showPhotoVideos((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(owner.getActivity());
		progressDialog.setTitle(R.string.loading);
		progressDialog.setMessage(owner.getString(R.string.alert_please_wait));
		progressDialog.setIndeterminate(true);
		// The dialog is shown only on the first load, when no media is held yet.
		if (owner.mediaItems.isEmpty()) {
			progressDialog.show();
		}
		DialogTimeout.cancelAfter(progressDialog, 5000);
	}
}
