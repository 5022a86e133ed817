/*
 * Sends a like for a user in the background and shows the updated count on UserDetailActivity. The
 * worker thread posts uid and like_id to the like endpoint and reads the first element of the
 * reply array. On code "0" it writes cnt and flag into the same likeCount and likeFlag fields that
 * LikeCounterTask fills. The main thread then shows the count and, for flag "1", disables the like
 * button. Any other code or a parse failure shows a please-try-again toast.
 */
package com.selrelix.syamekon;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.register.DialogTimeout;
import com.selrelix.syamekon.util.AppUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class LikeUserTask extends AsyncTask {
	ProgressDialog progressDialog;

	String uid, likeId;
	String code;
	final UserDetailActivity activity;

	public LikeUserTask(UserDetailActivity activity, String uid, String likeId) {
		this.activity = activity;
		this.uid = uid;
		this.likeId = likeId;
	}

	/**
	 * Returns the reply's code, or "1" when the request or parsing throws.
	 */
	protected String likeUser(String... urls) {
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", this.uid));
		params.add(new BasicNameValuePair("like_id", this.likeId));
		HttpClientHelper jsonParser = new HttpClientHelper();

		String buff = null;
		try {
			buff = jsonParser.makeHttpRequest("https://api.service.example/user_like.php?", params);
			Log.v("Response String", "" + buff);

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Log.v("Like User JSON", buff);
			JSONArray jsonarray = new JSONArray(buff);
			JSONObject json = jsonarray.getJSONObject(0);
			this.code = json.getString("code");
			// A non-"0" code returns before the activity fields change, so the shown count stays
			// as it was.
			if(!this.code.equals("0"))return code;
			this.activity.likeCount = json.getString("cnt");
			this.activity.likeFlag = json.getString("flag");
			return this.code;
		} catch (Exception e) {
			Log.v("Like User", "Exception --->" + e.toString());
		}
		return "1";
	}

	protected void showLikeUserResult(String result) {
			if (result.equals("0")) {
				// Flag "1" makes the button neither enabled nor clickable, so it can't be pressed
				// again on this screen; other flags leave it as is.
				if(this.activity.likeFlag.equals("1")){
					this.activity.likeButton.setImageResource(R.drawable.liked_btn);
					this.activity.likeButton.setEnabled(false);
					this.activity.likeButton.setClickable(false);
				}
				this.activity.likeCountView.setText(""+this.activity.likeCount);
			} else {
				// On failure the count text and button are left unchanged.
				AppUtils.showToast(this.activity.getResources().getString(R.string.please_try_again), this.activity.getApplicationContext());
			}
		
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	protected Object doInBackground(Object... urls) {
		return likeUser((String[]) urls);
	}

	@Override
	protected void onPostExecute(Object result) {
		showLikeUserResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = new ProgressDialog(this.activity);
		this.progressDialog.setIcon(R.drawable.ic_launcher);
		this.progressDialog.setTitle(this.activity.getResources().getString(R.string.like_user));
		this.progressDialog.setMessage(this.activity.getResources().getString(R.string.alert_please_wait));
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setOnCancelListener(new LikeUserCancelListener(this));
		// The dialog shows only while the timeline list is empty; back-key cancel is off, so only
		// a cancel() call reaches LikeUserCancelListener.
		if (this.activity.timelineEntries.isEmpty()) {
			this.progressDialog.show();
		}
		DialogTimeout.cancelAfter(this.progressDialog, 5000);
	}

}
