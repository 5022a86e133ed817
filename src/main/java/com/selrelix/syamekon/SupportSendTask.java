/*
 * Sends a support message to the server in the background and reports the outcome. doInBackground
 * hands its arguments to sendMessage, which issues an HTTP GET carrying the user id and the
 * support text as query parameters, parses the JSON reply and returns a result code. onPostExecute
 * passes that code to handleResult, which closes the Support screen on "0" and otherwise asks the
 * user to try again.
 */
package com.selrelix.syamekon;

import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.syamekon.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

class SupportSendTask extends AsyncTask {
    /**
     * Set from the reply's "code" field, and returned by sendMessage when parsing succeeds.
     */
    String responseCode;
    final Support activity;

    SupportSendTask(Support activity) {
        super();
        this.activity = activity;
    }

    /**
     * The params are not read; the method returns the server's code, "1" when the reply is missing
     * or cannot be parsed, or "5" on an I/O failure.
     */
    protected String sendMessage(String... params) {
        // Create URI

        try {
            String responseServer = null;
            String url;

            // Both values are URL-encoded as UTF-8, so a text such as "a b&c" reaches the server
            // as text=a+b%26c.
            List<NameValuePair> qparams = new LinkedList<NameValuePair>();
            qparams.add(new BasicNameValuePair("uid", Integer.toString(activity.user
                    .getId())));
            qparams.add(new BasicNameValuePair("text", activity.supportText
                    .getText().toString()));

            url = "https://api.chatservice.example/support.php?"
                    + URLEncodedUtils.format(qparams, "UTF-8");
            Log.v("Get Date URI", url + "");

            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

            // Uses port 80 for http and port 443 for https. A new connection manager is built on
            // every send and shut down after it.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    httpParams, registry);

            HttpClient client = new DefaultHttpClient(ccm, httpParams);

            HttpGet httpget = new HttpGet(url);
            // Only a 200 response fills responseServer; any other status leaves it null, which
            // makes the JSON step below fail and return "1".
            try {
                HttpResponse responseGet = client.execute(httpget);
                if (responseGet.getStatusLine().getStatusCode() == 200) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    responseGet.getEntity().writeTo(out);
                    out.close();
                    responseServer = out.toString();
                } else {
                    // Closes the connection.
                    responseGet.getEntity().getContent().close();
                }
            } catch (ClientProtocolException e) {
                // A ClientProtocolException is only logged, so the flow continues with
                // responseServer still null; other IOExceptions pass through the finally block to
                // the outer catch.
                Log.v("Error:", e.toString());
            } finally {
                // This runs on every path, so the connection manager built for this send is
                // released.
                ccm.shutdown();
            }

            JSONObject json = null;
            JSONArray jArray = null;
            try {
                Log.v("Get Date JSON", responseServer);
                // The reply must be a JSON array whose first element is an object with a "code"
                // string; any exception here, including one from a null reply, returns "1".
                jArray = new JSONArray(responseServer);
                json = jArray.getJSONObject(0);
                responseCode = json.getString("code");

            } catch (Exception e) {
                Log.v("Send Message", "Exception --->" + e.toString());
                return "1";
            }

        } catch (IOException e) {
            Log.v("Send Message 2", "Exception---->" + e.toString());
            return "5";
        }
        return responseCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // The cast holds because SupportSendListener calls execute with a String array.
        return sendMessage((String[]) arg0);
    }

    // Check the parsed result for success or error.
    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);

    }

    /**
     * This runs on the UI thread, and result is never null here because every path of sendMessage
     * returns either a literal or a value read by getString.
     */
    protected void handleResult(String result) {
        if (result.equals("0")) {
            AppUtils.showToast("Success", activity.getApplicationContext());
            activity.finish();

        } else {
            AppUtils.showToast(activity.getString(R.string.please_try_again),
                    activity.getApplicationContext());
        }
    }
}
