/*
 * Fetches a user's like count in the background and shows it on UserDetailActivity. The worker
 * thread posts uid and like_id and parses the first element of the reply array. On code "0" it
 * writes cnt and flag into the activity's likeCount and likeFlag fields. The main thread then
 * reads those fields to set the count text and, for flag "1", a disabled liked button. Any other
 * code or a parse failure shows "0".
 */
package com.selrelix.syamekon;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.register.DialogTimeout;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class LikeCounterTask extends AsyncTask {
	ProgressDialog progressDialog;

	String uid, likeId;
	String code;
	final UserDetailActivity activity;

	public LikeCounterTask(UserDetailActivity activity, String uid, String likeId) {
		this.activity = activity;
		this.uid = uid;
		this.likeId = likeId;
	}

	/**
	 * Returns the reply's code, or "1" when the request or parsing throws.
	 */
	protected String fetchLikeCount(String... urls) {
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", this.uid));
		params.add(new BasicNameValuePair("like_id", this.likeId));
		HttpClientHelper jsonParser = new HttpClientHelper();

		String buff = null;
		try {
			buff = jsonParser.makeHttpRequest("https://api.service.example/get_like.php?", params);
			Log.v("Response String", "" + buff);

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Log.v("Get Like Counter JSON", buff);
			JSONArray jsonarray = new JSONArray(buff);
			JSONObject json = jsonarray.getJSONObject(0);
			this.code = json.getString("code");
			// A non-"0" code returns before the activity fields are touched, so they keep their
			// earlier values.
			if(!this.code.equals("0"))return code;
			this.activity.likeCount = json.getString("cnt");
			this.activity.likeFlag = json.getString("flag");

			return this.code;
		} catch (Exception e) {
			Log.v("Get Like Counter", "Exception --->" + e.toString());
		}
		return "1";
	}

	protected void showLikeCount(String result) {
		if (result.equals("0")) {
			if(this.activity.likeFlag.equals("1")){
				this.activity.likeButton.setImageResource(R.drawable.liked_btn);
				this.activity.likeButton.setEnabled(false);
				this.activity.likeButton.setClickable(false);
			}
			this.activity.likeCountView.setText(""+this.activity.likeCount);
		} else {
			this.activity.likeCountView.setText("0");
		}
		// Dismiss runs whether or not the dialog was shown, since showing depends on the timeline
		// list.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	protected Object doInBackground(Object... urls) {
		return fetchLikeCount((String[]) urls);
	}

	@Override
	protected void onPostExecute(Object result) {
		showLikeCount((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = new ProgressDialog(this.activity);
		this.progressDialog.setIcon(R.drawable.ic_launcher);
		this.progressDialog.setTitle(this.activity.getResources().getString(R.string.loading));
		this.progressDialog.setMessage(this.activity.getResources().getString(R.string.alert_please_wait));
		// Because the dialog is not cancelable, the back key can't cancel it, so only a cancel()
		// call reaches LikeCounterCancelListener and finishes the activity.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setOnCancelListener(new LikeCounterCancelListener(this));
		// The dialog shows only while the timeline list is empty, so a fetch over loaded content
		// stays silent.
		if (this.activity.timelineEntries.isEmpty()) {
			this.progressDialog.show();
		}
		DialogTimeout.cancelAfter(this.progressDialog, 5000);
	}

}
