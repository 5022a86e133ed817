/*
 * Fetches one page of the public timeline off the main thread, then, on the main thread, merges it
 * into RecentChatList and switches the screen to the timeline list. fetchTimeline fills the task's
 * own items and users lists in step, one entry each per post, and returns the server code.
 * showTimeline appends those lists to chatList's lists only on "0", rebuilds the TimelineAdapter
 * and sets the static hasMoreTimeline flag that controls paging. A refresh replaces the list and
 * shows a progress dialog, while a paging call appends the next page.
 */
package com.selrelix.syamekon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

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
 * Loads a batch of the dashboard timeline. Each post adds a raw map to timelineItems and a
 * UserDetail to timelineUsers, and the list is shown in timeline mode: the timeline button hidden
 * and the list button shown, which UserItemClickListener and ListRefreshCallback read as such.
 */
class TimelineTask extends AsyncTask {
	/**
	 * Created only for a refresh, so it stays null while paging, which is why showTimeline checks
	 * it before dismissing.
	 */
	ProgressDialog progressDialog;

	/**
	 * The code field of the reply's first element. It stays null if the request or parsing fails
	 * before it is read.
	 */
	String code;
	final RecentChatList chatList;
	boolean refresh;
	// filled on the task's thread; the list's data takes them on the main thread
	final ArrayList<HashMap<String, String>> items = new ArrayList<>();
	final ArrayList<UserDetail> users = new ArrayList<>();

	/**
	 * The dashboard shows everyone's posts, so the given uid (the current user) is not sent: the
	 * timeline script reads a uid as "this user's posts only".
	 */
	public TimelineTask(RecentChatList chatList, String uid, boolean refresh) {
		this.chatList = chatList;
		this.refresh = refresh;
	}

	protected String fetchTimeline() {
		ArrayList<NameValuePair> params = new ArrayList<>();
		// On a refresh the list starts again from the first post.
		params.add(new BasicNameValuePair("start", "" + (this.refresh ? 0 : this.chatList.timelineItems.size())));
		String buff = null;
		try {
			buff = new HttpClientHelper().makeHttpRequest("https://api.service.example/get_timeline.php?", params);
			JSONArray jsonarray = new JSONArray(buff);
			this.code = jsonarray.getJSONObject(0).getString("code");
			if (!this.code.equals("0")) {
				return this.code;
			}
			// The loop starts at 0, so the first element both carries the code and is read as a
			// post.
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject json = jsonarray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<>();
				map.put("id", json.getString("user_id"));
				map.put("uid", json.getString("user_id"));
				map.put("text", json.getString("text"));
				map.put("time", json.getString("time"));
				this.items.add(map);

				UserDetail u = new UserDetail();
				// A non-numeric user_id or any missing key throws, and the method returns "1".
				// Posts already added stay in the task's lists, but showTimeline never copies
				// them.
				u.setId(Integer.parseInt(json.getString("user_id")));
				u.setName(json.getString("name"));
				u.setStatus(json.getString("status"));
				u.setImage(json.getString("image"));
				u.setPhone(json.getString("phone"));
				u.setPhoneCode(json.getString("phone_code"));
				u.setEmail(json.getString("email"));
				u.setGender(json.getString("gender"));
				u.setLocation(json.getString("location"));
				u.setDob(json.getString("dob"));
				u.setWork(json.getString("work"));
				u.setBloodType(json.getString("blood_type"));
				this.users.add(u);
			}
			return this.code;
		} catch (Exception e) {
			Log.v("Get Timeline", "Exception --->" + e.toString() + " " + buff);
		}
		return "1";
	}

	protected void showTimeline(String result) {
		// The load-more state is ended on every result, before any branch runs.
		this.chatList.loadMoreListView.onLoadMoreComplete();
		// Paging goes on only while batches keep coming.
		RecentChatList.hasMoreTimeline = result.equals("0");
		if (result.equals("0")) {
			// Clearing happens only after a "0" reply, so a failed refresh keeps the old entries.
			if (this.refresh) {
				this.chatList.timelineItems.clear();
				this.chatList.timelineUsers.clear();
			}
			this.chatList.timelineItems.addAll(this.items);
			this.chatList.timelineUsers.addAll(this.users);
			this.chatList.timelineButton.setVisibility(View.GONE);
			this.chatList.listViewButton.setVisibility(View.VISIBLE);
			// Only the load-more list stays visible; the grid and map layouts are hidden.
			this.chatList.gridView.setVisibility(View.GONE);
			this.chatList.mapLayout.setVisibility(View.GONE);
			this.chatList.loadMoreListView.setVisibility(View.VISIBLE);
			// A new adapter is built on every successful load instead of notifying the old one, so
			// the list rebinds all its rows.
			this.chatList.timelineAdapter = new TimelineAdapter(this.chatList.getLayoutInflater(), this.chatList.timelineUsers, this.chatList.getApplicationContext(), this.chatList.timelineItems);
			this.chatList.loadMoreListView.setAdapter(this.chatList.timelineAdapter);
			// When paging past 100 entries, the list jumps to size minus 100: with 130 entries it
			// selects row 30. A refresh never jumps.
			if (!this.refresh && this.chatList.timelineItems.size() > 100) {
				this.chatList.loadMoreListView.setSelection(this.chatList.timelineItems.size() - 100);
			}
		} else if (this.refresh || this.chatList.timelineItems.isEmpty()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this.chatList);
			alert.setIcon(R.drawable.ic_launcher);
			alert.setTitle(R.string.alert);
			alert.setMessage(this.chatList.getResources().getString(R.string.timeline_not_found));
			alert.setNeutralButton(R.string.alert_ok, null);
			alert.show();
		}
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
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
		// The dialog is shown only when the timeline is opened, not while paging.
		if (this.refresh) {
			this.progressDialog = new ProgressDialog(this.chatList);
			this.progressDialog.setIcon(R.drawable.ic_launcher);
			this.progressDialog.setTitle(this.chatList.getResources().getString(R.string.loading));
			this.progressDialog.setMessage(this.chatList.getResources().getString(R.string.alert_please_wait));
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.show();
		}
	}

}
