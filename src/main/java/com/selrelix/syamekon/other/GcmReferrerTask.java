/*
 * On a worker thread, registers for cloud messaging and stores the id under "gcm_id" in the
 * default preferences. It then sends the saved referrer, the id and any user id to the referrer
 * endpoint as URL query parameters. It shares state through RefReceiver: context must already be
 * set, and gcmId, userStore and userDetail are written back onto it. ReferrerTask builds the same
 * request but takes the referrer and id straight from the receiver's fields.
 */
package com.selrelix.syamekon.other;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selrelix.syamekon.util.UserDetailStore;
import com.google.android.gms.gcm.GoogleCloudMessaging;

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

class GcmReferrerTask extends AsyncTask<Void, Void, Void> {

    final RefReceiver receiver;

    GcmReferrerTask(RefReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(receiver.context);
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(receiver.context);
            // Blocking call. On IOException, gcmId stays as it was, possibly null, and the regid
            // pair is still added below.
            receiver.gcmId = gcm.register("YOUR_GCM_SENDER_ID");

            Log.d("[GCMID]: ", receiver.gcmId);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gcm_id", receiver.gcmId);
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
        }

        List<NameValuePair> pairs = new LinkedList<>();
        receiver.userStore = new UserDetailStore(receiver.context);
        receiver.userDetail = new UserDetailStore(receiver.context).getUserDetail();
        // Reads the value that RefReceiver.onReceive committed. It defaults to empty if no install
        // broadcast has been saved.
        pairs.add(new BasicNameValuePair("reffer", prefs.getString("reffer", "")));
        pairs.add(new BasicNameValuePair("regid", receiver.gcmId));
        try {
            // Only a non-zero user id is sent. A failure while reading it omits uid rather than
            // aborting the request.
            if (receiver.userDetail.getId() != 0) pairs.add(new BasicNameValuePair("uid", Integer.toString(receiver.userDetail.getId())));
        } catch (Exception ex) { }
        // Spaces become '+', so reffer "a b" and regid "x" give "reffer=a+b&regid=x".
        String paramString = URLEncodedUtils.format(pairs, "UTF-8");
        String url = "https://api.example/reffer.php?" + paramString;
        Log.v("SET INSTALL REFFER", "" + url);

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            // Only the status code is checked. For non-200 replies the body stream is closed so
            // the connection is freed.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity responseEntity = response.getEntity();
                ByteArrayOutputStream responseOut = new ByteArrayOutputStream();
                responseEntity.writeTo(responseOut);
                responseOut.close();
                responseOut.toString();
            } else {
                response.getEntity().getContent().close();
            }
        } catch (ClientProtocolException e) {
            Log.v("Error:", e.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Always shuts the client down, including after a failed request.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }
}
