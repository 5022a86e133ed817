/*
 * On a background thread, registers the device for cloud messaging and saves the registration id.
 * It then reports that id, the stored install referrer and any user id to a web endpoint in one
 * HTTP GET. It reads uploader.context and writes uploader.gcmId, uploader.userStore and
 * uploader.userDetail, so AccessCoinSender must set the context before the task executes. Failures
 * at each step are logged or ignored rather than rethrown, and nothing is handed back to the UI
 * thread.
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

class AccessCoinTask extends AsyncTask<Void, Void, Void> {

    /**
     * Serves as both input (context) and output (gcmId and user fields) for this task.
     */
    final AccessCoinSender uploader;

    AccessCoinTask(AccessCoinSender uploader) {
        this.uploader = uploader;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(uploader.context);
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(uploader.context);
            // register blocks on the network, which is why it runs in doInBackground. On
            // IOException, gcmId keeps its prior value (null on a fresh sender), and the request
            // below is still sent.
            uploader.gcmId = gcm.register("YOUR_GCM_SENDER_ID");

            Log.d("[GCMID]: ", uploader.gcmId);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gcm_id", uploader.gcmId);
            // commit writes synchronously, which is acceptable here because this code is off the
            // main thread.
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
        }

        List<NameValuePair> pairs = new LinkedList<>();
        uploader.userStore = new UserDetailStore(uploader.context);
        uploader.userDetail = new UserDetailStore(uploader.context).getUserDetail();
        // Reads the value RefReceiver saved under "reffer", or sends an empty string if none was
        // saved.
        pairs.add(new BasicNameValuePair("reffer", prefs.getString("reffer", "")));
        pairs.add(new BasicNameValuePair("regid", uploader.gcmId));
        try {
            // uid is added only for a non-zero id. Any exception here, such as one from a null
            // user detail, just leaves uid out.
            if (uploader.userDetail.getId() != 0) pairs.add(new BasicNameValuePair("uid", Integer.toString(uploader.userDetail.getId())));
        } catch (Exception ex) { }
        // Spaces become '+', so reffer "a b" and regid "x" give "reffer=a+b&regid=x".
        String paramString = URLEncodedUtils.format(pairs, "UTF-8");
        String url = "https://api.example/accesscoin.php?" + paramString;
        Log.v("SET INSTALL REFFER", "" + url);

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            // On a 200 reply the body is drained, and otherwise its stream is closed, so the
            // connection is finished with before shutdown.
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
            // Runs on every path, so the client's connections are released even after an
            // exception.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }
}
