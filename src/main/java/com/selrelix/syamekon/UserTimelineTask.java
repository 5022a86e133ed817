/*
 * Fetches one page of a single user's timeline for UserDetailActivity on a background thread, then
 * merges it into the activity's timelineEntries and timelineItems on the main thread.
 * fetchTimeline sends uid and a start offset, builds one map and one UserDetail per post into the
 * task's own lists, and returns the server code or "1". showTimeline copies both lists over only
 * on "0", so the activity's two lists grow in step, one element each per post. It then rebuilds
 * the TimelineAdapter; on failure it clears the static hasMoreTimeline flag instead.
 */
package com.selrelix.syamekon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.syamekon.adapters.TimelineAdapter;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.register.DialogTimeout;
import com.selrelix.syamekon.utils.AgeCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a batch of uid's timeline. Each post adds a raw map to timelineEntries and a UserDetail to
 * timelineItems.
 */
class UserTimelineTask extends AsyncTask {
	/**
	 * Always created in onPreExecute, but shown only when the activity has no entries yet.
	 */
	ProgressDialog progressDialog;

	String uid;
	String code;
	final UserDetailActivity activity;
	boolean refresh;
	// filled on the task's thread; the list's data takes them on the main thread
	final ArrayList<HashMap<String, String>> entries = new ArrayList<>();
	final ArrayList<UserDetail> items = new ArrayList<>();

	public UserTimelineTask(UserDetailActivity activity, String uid, boolean refresh) {
		this.activity = activity;
		this.uid = uid;
		this.refresh = refresh;
	}

	protected String fetchTimeline(String... urls) {
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", this.uid));
		// start is the number of entries already held, for example 20 when 20 posts are loaded; a
		// refresh starts again from the newest post.
		params.add(new BasicNameValuePair("start", "" + (this.refresh ? 0 : this.activity.timelineEntries.size())));
		HttpClientHelper jsonParser = new HttpClientHelper();

		String buff = null;
		try {
			// A failed request is only logged and leaves buff null; the JSON step below then
			// throws, and the method returns "1".
			buff = jsonParser.makeHttpRequest("https://api.service.example/get_timeline.php?", params);
			Log.v("Response String", "" + buff);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Log.v("Get Timeline JSON", buff);
			JSONArray jsonarray = new JSONArray(buff);
			JSONObject json = jsonarray.getJSONObject(0);
			this.code = json.getString("code");
			if (!this.code.equals("0")) {
				return this.code;
			}
			// Element 0 carries the code and is also read as the first post.
			for (int i = 0; i < jsonarray.length(); i++) {
				json = jsonarray.getJSONObject(i);

				UserDetail u = new UserDetail();
				HashMap<String, String> map = new HashMap<>();
				map.put("id", json.getString("user_id"));

				AgeCalculator ageCalculator = new AgeCalculator();
				Locale locale = Locale.getDefault();
				// Only the exact locale string "ja_JP" passes the text through AgeCalculator.
				// Other locales, plain "ja" included, keep the raw text.
				if (locale.toString().equals("ja_JP")) {
					map.put("text", ageCalculator.convert(json.getString("text"), locale.toString()));
				} else {
					map.put("text", json.getString("text"));
				}
				map.put("type", json.getString("type"));
				map.put("timeline_url", json.getString("timeline_url"));
				map.put("time", json.getString("time"));
				map.put("uid", json.getString("user_id"));
				map.put("name", json.getString("name"));
				map.put("status", json.getString("status"));
				map.put("image", json.getString("image"));
				map.put("phone", json.getString("phone"));
				map.put("phone_code", json.getString("phone_code"));
				map.put("email", json.getString("email"));
				map.put("online", json.getString("online"));
				map.put("gender", json.getString("gender"));
				map.put("location", json.getString("location"));
				map.put("dob", json.getString("dob"));
				map.put("work", json.getString("work"));
				map.put("blood_type", json.getString("blood_type"));
				// The map keeps every server value as given, "online" included; the UserDetail
				// below is built separately from the same JSON object.
				this.entries.add(map);

				// A non-numeric user_id throws here and the whole batch is dropped.
				u.setId(Integer.parseInt(json.getString("user_id")));
				// A JSON null gender comes back from getString as the text "null", so it is
				// compared as a string.
				if (!json.getString("gender").equals("null")) {
					u.setName(json.getString("name") +"性別:");
				} else {
					u.setName(json.getString("name"));
				}
				u.setStatus(json.getString("status"));
				u.setLocation(json.getString("location"));

				u.setGender(json.getString("gender"));
				u.setDob(json.getString("dob"));

				// getString never returns null here and throws on a missing key, so this check
				// only filters an empty dob.
				if (((json.getString("dob") != null) && (!json.getString("dob").equals("")))) {
					try {
						// The age is appended only when computeAge's first value isn't "0" and
						// gender equals the localized male string. The name set above is then
						// replaced.
						if (((!this.activity.computeAge(json.getString("dob"))[0].toString().equals("0")) && (!json.getString("gender").equals("null")) && (json.getString("gender").equals(this.activity.getResources().getString(R.string.male))))) {
							u.setName(json.getString("name") +"性別:"+ " 年齢:" + this.activity.computeAge(json.getString("dob"))[0].toString());
						}
					} catch (Exception e) {
						// an unreadable birth date leaves the name without the age
					}
				}
				// As in UserSearchTask, the name shown and handed on is the plain name.
				u.setName(json.getString("name"));

				u.setImage(json.getString("image"));
				u.setPhone(json.getString("phone"));
				u.setPhoneCode(json.getString("phone_code"));
				u.setEmail(json.getString("email"));

				// Online is always 0 here. The server's "online" value is kept only in the map.
				u.setOnline(0);
				this.items.add(u);
			}

			return this.code;
		} catch (Exception e) {
			Log.v("Get Timeline", "Exception --->" + e.toString());
		}
		// Reached only through the catch. Any missing key or bad value drops the whole batch, and
		// posts already added to the task's lists are never shown.
		return "1";
	}

	protected void showTimeline(String result) {
		// The pull-to-refresh spinner stops on every result before the list is touched.
		this.activity.timelineList.onRefreshComplete();
		if (result.equals("0")) {
			// Clearing happens only after a "0" reply, so a failed refresh keeps the old entries.
			if (this.refresh) {
				this.activity.timelineEntries.clear();
				this.activity.timelineItems.clear();
			}
			// New posts are appended after the existing ones, so each page keeps the server's
			// order behind what was already loaded.
			this.activity.timelineEntries.addAll(this.entries);
			this.activity.timelineItems.addAll(this.items);
			// A new adapter is built on every success, so the list rebinds all its rows.
			this.activity.timelineAdapter = new TimelineAdapter(this.activity.getLayoutInflater(), this.activity.timelineItems, this.activity.getApplicationContext(), this.activity.timelineEntries);
			this.activity.timelineList.setAdapter(this.activity.timelineAdapter);
			// With more than 100 entries the list jumps to size minus 100, so 130 entries selects
			// row 30.
			if (this.activity.timelineEntries.size() > 100) {
				// Unlike TimelineTask, this jump also happens on a refresh.
				this.activity.timelineList.setSelection(this.activity.timelineEntries.size() - 100);
				this.activity.timelineAdapter.notifyDataSetChanged();
				this.activity.timelineAdapter.notifyDataSetInvalidated();
			}
		} else {
			// Any failure clears hasMoreTimeline. The alert appears only when nothing is loaded, so a
			// failed later batch shows nothing.
			UserDetailActivity.hasMoreTimeline = false;
			if (this.activity.timelineEntries.isEmpty()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
				alert.setIcon(R.drawable.ic_launcher);
				alert.setTitle(R.string.alert);
				alert.setMessage(this.activity.getResources().getString(R.string.timeline_not_found));
				alert.setCancelable(false);
				alert.setIcon(R.drawable.ic_launcher);
				alert.setNeutralButton(R.string.alert_ok, new TimelineDismissListener(this));
				alert.show();
			}
		}
		// Dismissed on every result, whether or not it was shown.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	protected Object doInBackground(Object... urls) {
		return fetchTimeline((String[]) urls);
	}

	@Override
	protected void onPostExecute(Object result) {
		showTimeline((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = new ProgressDialog(this.activity);
		this.progressDialog.setIcon(R.drawable.ic_launcher);
		this.progressDialog.setTitle(this.activity.getResources().getString(R.string.loading));
		this.progressDialog.setMessage(this.activity.getResources().getString(R.string.alert_please_wait));
		// Because setCancelable(false) stops the back key from cancelling it,
		// TimelineCancelListener runs only when cancel() is called from code.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setOnCancelListener(new TimelineCancelListener(this));
		// The dialog is shown only on the first load, when no entries exist yet.
		if (this.activity.timelineEntries.isEmpty()) {
			this.progressDialog.show();
		}
		// Called whether or not the dialog was shown above.
		DialogTimeout.cancelAfter(this.progressDialog, 5000);
	}

}
