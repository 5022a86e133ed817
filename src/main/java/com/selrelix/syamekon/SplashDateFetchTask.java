/*
 * Makes one HTTP GET on a background thread for the user's points, date and gender, stores them on
 * the SplashActivity, then decides where the splash screen goes. fetchDate reads activity.user's
 * id and writes activity.points, date and gender. handleResult then runs on the main thread and
 * reads those same fields, so activity.user must be set before execute is called. A date
 * PrefsHelper already knows goes straight to RecentChatList. An unknown date resets stored values
 * and shows a reward dialog, whose button carries on.
 */
package com.selrelix.syamekon;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.other.PrefsHelper;
import com.selrelix.syamekon.util.UserDetailStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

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

/**
 * Fetches points, date and gender for the user, then routes the splash screen. Codes: "0" parsed,
 * "1" no usable JSON, "5" network failure.
 */
class SplashDateFetchTask extends AsyncTask {
    /**
     * The splash activity: this task reads and writes its user, points, date, gender and session
     * fields.
     */
    final SplashActivity activity;

    SplashDateFetchTask(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The uid comes from activity.user, not from params, and every path returns one of the three
     * codes listed above.
     */
    protected String fetchDate(String... params) {
        // Create URI
        String result = "5";
        try {
            String responseServer = null;
            String url;

            List<NameValuePair> qparams = new LinkedList<NameValuePair>();
            // uid is the only query parameter, for example uid=42.
            qparams.add(new BasicNameValuePair("uid", Integer.toString(activity.user.getId())));

            url = "https://api.chatservice.example/getdate.php?"
                    + URLEncodedUtils.format(qparams, "UTF-8");
            Log.v("Get Date URI", url + "");
            // A new DefaultHttpClient is made on each call, so no connection or cookie state
            // carries over from earlier runs.
            HttpClient client = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);
            try {
                // An IOException from execute or from reading the body skips the JSON step and
                // reaches the outer catch, which returns "5". ClientProtocolException is a
                // subclass of IOException, but the inner handler catches it first.
                HttpResponse responseGet = client.execute(httpget);

                // Any status other than 200 leaves responseServer null, and the JSON step below
                // turns that into "1".
                if (responseGet.getStatusLine().getStatusCode() == 200) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    responseGet.getEntity().writeTo(out);
                    out.close();
                    // toString decodes the bytes with the platform default charset.
                    responseServer = out.toString();
                } else {
                    // Closes the connection.
                    responseGet.getEntity().getContent().close();
                }
            } catch (ClientProtocolException e) {
                // This also leaves responseServer null, which ends in "1".
                Log.v("Error:", e.toString());
            }

            JSONObject json = null;
            JSONArray jArray = null;
            try {
                Log.v("Get Date JSON", responseServer);
                jArray = new JSONArray(responseServer);
                // Only the first array element is read. An empty array or a missing key yields
                // "1".
                json = jArray.getJSONObject(0);
                // These fields are set on the background thread and read in handleResult after the
                // task completes.
                activity.points = json.getString("points");
                activity.date = json.getString("date");
                activity.gender = json.getString("gender");
                result = "0";
            } catch (Exception e) {
                Log.v("Get Date", "Exception --->" + e.toString());
                result = "1";
            }

        } catch (IOException e) {
            Log.v("Get Date 2", "Exception---->" + e.toString());
            result = "5";
        }
        return result;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // doInBackground runs off the main thread, so the blocking network call in fetchDate does
        // not stall the UI.
        return fetchDate((String[]) arg0);

    }

    // Check the parsed result for success or error.
    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);

    }

    /**
     * Runs on the main thread from onPostExecute. Only a "0" result has the points, date and
     * gender fields filled, which is why all the work sits inside that check.
     */
    protected void handleResult(String result) {

        // Only "0" acts. On "1" or "5", the splash screen stays and no message is shown.
        if (result.equals("0")) {
            // The server's date string is used as the preference key. Its presence picks the
            // branch: the known-date branch only syncs coins and gender, while the new-date branch
            // resets stored values and shows the reward dialog.
            if (PrefsHelper
                    .hasKey(activity.getApplicationContext(), activity.date)) {
                // Old date, directly goto Chat List
                try {
                    // Server points replace local coins only when above 100: "150" is stored, "80"
                    // is not. A non-numeric value throws and skips the gender sync, but navigation
                    // still happens.
                    if (Integer.parseInt(activity.points) > 100) {
                        CoinPrefs.saveCoin(activity.getApplicationContext(),
                                activity.points);
                    }
                    UserDetailStore store = new UserDetailStore(
                            activity.getApplicationContext());
                    // activity.user is replaced by the stored detail, so the gender check below
                    // compares against the saved profile, not the object that supplied the uid.
                    activity.user = store.getUserDetail();
                    // The stored gender is overwritten only when the server's value differs.
                    if (!activity.gender.equals(activity.user.getGender())) {
                        activity.user.setGender(activity.gender);
                        activity.session.saveUserDetail(activity.user);
                    }
                } catch (Exception e) {

                }

                // finish removes the splash screen, so pressing back from the chat list does not
                // return to it.
                activity.startActivity(new Intent(activity,
                        RecentChatList.class));
                activity.finish();

            } else {
                // New Date Entry
                PrefsHelper.clearPrefs(activity.getApplicationContext(),
                        activity.date);
                // New date: records it, resets the user's value to "0", and sets coins from the
                // server points before showing the reward dialog.
                PrefsHelper.saveValue(
                        activity.getApplicationContext(), activity.date, activity.date);
                PrefsHelper.saveMessage(
                        activity.getApplicationContext(), activity.user
                                .getId() + "", "0");

                // Here the points are saved whatever their value, unlike the known-date branch,
                // which requires more than 100.
                CoinPrefs.saveCoin(activity.getApplicationContext(), activity.points);
                Log.v("Coin1", CoinPrefs.getCoin(activity.getApplicationContext()));
                Log.v("Coin2", activity.points);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(activity.getResources()
                        .getString(R.string.alert_congrats));
                builder.setMessage(activity.getResources()
                        .getString(R.string.alert_you_got_five_msg));
                // The dialog is not cancelable, so only the OK button moves on to RecentChatList.
                builder.setCancelable(false);
                // RewardDialogListener is given this task, so it can reach the activity through
                // the task's field.
                builder.setNeutralButton(activity.getResources()
                        .getString(R.string.alert_ok), new RewardDialogListener(this));
                builder.show();
            }

        }

    }
}
