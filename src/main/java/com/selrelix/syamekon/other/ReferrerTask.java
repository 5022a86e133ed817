/*
 * Sends the referrer held on RefReceiver, its current gcmId and any non-zero user id to the
 * referrer endpoint in one background HTTP GET. It neither registers nor reads preferences, so the
 * values are whatever the receiver's fields hold when this task runs. onPostExecute routes through
 * handleResult, which only calls the base implementation.
 */
package com.selrelix.syamekon.other;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import com.selrelix.syamekon.util.UserDetailStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class ReferrerTask extends AsyncTask<Void, Void, Void> {

    final RefReceiver receiver;

    ReferrerTask(RefReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... unused) {
        List<NameValuePair> pairs = new LinkedList<>();
        receiver.userStore = new UserDetailStore(receiver.context);
        receiver.userDetail = new UserDetailStore(receiver.context).getUserDetail();
        // Uses the referrer from the broadcast extra rather than the saved preference. gcmId may
        // still be null if no registration has stored one on this receiver.
        pairs.add(new BasicNameValuePair("reffer", receiver.referrer));
        pairs.add(new BasicNameValuePair("regid", receiver.gcmId));
        try {
            // uid is added only when non-zero. An exception here just drops it and the request
            // continues.
            if (receiver.userDetail.getId() != 0) pairs.add(new BasicNameValuePair("uid", Integer.toString(receiver.userDetail.getId())));
        } catch (Exception ex) { }
        // For example, referrer "a b", regid "x" and uid 7 give "reffer=a+b&regid=x&uid=7".
        String paramString = URLEncodedUtils.format(pairs, "UTF-8");
        String url = "https://api.example/reffer.php?" + paramString;
        Log.v("SET INSTALL REFFER", "" + url);

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            // For non-200 responses only the body stream is closed, and the outcome is not passed
            // on.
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
            // Runs whether or not the request succeeded, freeing the client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Called from onPostExecute with the task's null result, and only forwards it to the base
     * onPostExecute.
     */
    protected void handleResult(Void v) {
        super.onPostExecute(v);
    }

    @Override
    protected void onPostExecute(Void v) {
        handleResult(v);
    }
}
