/*
 * Loads one page of posts per run. onPreExecute prepares the progress dialog and its timeout,
 * doInBackground calls fetchTimeline, and onPostExecute passes the returned code to showTimeline.
 * fetchTimeline fills owner.timelineItems and owner.timelineUsers in step, so index i of both
 * lists describes the same post. On code "0", showTimeline builds a new TimelineAdapter over both
 * lists; any other code ends paging.
 */
package com.selrelix.syamekon.register;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.syamekon.R;
import com.selrelix.syamekon.adapters.TimelineAdapter;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.HttpClientHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a batch of uid's timeline for the my profile screen. Each post adds a raw map to
 * timelineItems (the rows' texts) and a UserDetail to timelineUsers (the adapter's items).
 */
class FriendSearchTask extends AsyncTask {
	ProgressDialog progressDialog;

	String uid;
	String code;
	final MyProfileFragment owner;
	boolean refresh;

	public FriendSearchTask(MyProfileFragment owner, String uid, boolean refresh) {
		this.owner = owner;
		this.uid = uid;
		this.refresh = refresh;
	}

	/**
	 * Returns the server's code, or "1" when the request, the parsing or any field read fails.
	 */
	protected String fetchTimeline() {
		// With 20 entries already held, start is "20", so the reply continues after them; a
		// refresh also sends the current count.
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", uid));
		// start is the number of entries already held.
		params.add(new BasicNameValuePair("start", "" + owner.timelineItems.size()));
		try {
			String buff = new HttpClientHelper().makeHttpRequest("https://api.service.example/get_timeline.php?", params);
			Log.v("Get Timeline JSON", "" + buff);
			JSONArray jsonarray = new JSONArray(buff);
			// The first array element carries the code, and every element, this one included, is
			// also read as a post below.
			code = jsonarray.getJSONObject(0).getString("code");
			// A non-zero code returns before the refresh clears anything, so a failed refresh
			// keeps what was already shown.
			if (!code.equals("0")) {
				return code;
			}
			if (refresh) {
				owner.timelineItems.clear();
				owner.timelineUsers.clear();
			}
			// A missing field throws and ends the loop; entries added before that stay in the
			// lists while "1" is returned.
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject json = jsonarray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<>();
				map.put("uid", json.getString("user_id"));
				map.put("time", json.getString("time"));
				map.put("text", json.getString("text"));
				owner.timelineItems.add(map);

				UserDetail u = new UserDetail();
				// user_id must be numeric, or parseInt throws and the load counts as failed.
				u.setId(Integer.parseInt(json.getString("user_id")));
				u.setName(json.getString("name"));
				u.setStatus(json.getString("status"));
				u.setLocation(json.getString("location"));
				u.setGender(json.getString("gender"));
				u.setDob(json.getString("dob"));
				u.setImage(json.getString("image"));
				u.setPhone(json.getString("phone"));
				u.setPhoneCode(json.getString("phone_code"));
				u.setEmail(json.getString("email"));
				owner.timelineUsers.add(u);
			}
			return code;
		} catch (Exception e) {
			Log.v("Get Timeline", "Exception --->" + e.toString());
		}
		return "1";
	}

	protected void showTimeline(String result) {
		owner.timelineListView.onRefreshComplete();
		if (result.equals("0")) {
			// A fresh adapter is set on every success, which rebinds the whole list.
			owner.adapter = new TimelineAdapter(owner.getActivity().getLayoutInflater(), owner.timelineUsers, owner.getActivity().getApplicationContext(), owner.timelineItems);
			owner.timelineListView.setAdapter(owner.adapter);
		} else {
			// Any failure ends the load-more paging. The alert appears only when nothing is loaded.
			MyProfileFragment.hasMoreTimeline = false;
			if (owner.timelineItems.isEmpty()) {
				new AlertDialog.Builder(owner.getActivity()).setIcon(R.drawable.ic_launcher).setTitle(R.string.alert)
						.setMessage(R.string.timeline_not_found).setCancelable(false)
						.setNeutralButton(R.string.alert_ok, null).show();
			}
		}
		// Called even when the dialog was never shown or was already cancelled by the timeout.
		progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchTimeline();
	}

	@Override
	protected void onPostExecute(Object result) {
		showTimeline((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(owner.getActivity());
		progressDialog.setTitle(R.string.loading);
		progressDialog.setMessage(owner.getString(R.string.alert_please_wait));
		progressDialog.setIndeterminate(true);
		// The dialog is shown only on the first load, when no entries exist yet.
		if (owner.timelineItems.isEmpty()) {
			progressDialog.show();
		}
		// Cancels the dialog after 5000 ms if it is still showing; the task itself keeps running.
		DialogTimeout.cancelAfter(progressDialog, 5000);
	}
}
