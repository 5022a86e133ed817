/*
 * post builds a POST with a form body and makeHttpRequest builds a GET with a query string; both
 * hand the request to execute. execute runs it on a new DefaultHttpClient and reads the body as
 * UTF-8. Exceptions from encoding, connecting or reading are not caught and reach the caller.
 */
package com.selrelix.syamekon.network;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP calls; run them off the UI thread. Each returns the reply body, or null when the
 * status is not 200.
 */
public class HttpClientHelper {

    /** A form-urlencoded POST. */
    public String post(String url, List<NameValuePair> params) throws Exception {
        HttpPost request = new HttpPost(url);
        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return execute(request);
    }

    /** A GET with the params as query string (the url may already end in "?"). */
    public String makeHttpRequest(String url, List<NameValuePair> params) throws Exception {
        String query = URLEncodedUtils.format(params, "UTF-8");
        // The separator depends on the url: "x?" gets nothing, "x?a=1" gets "&", and plain "x"
        // gets "?". This way the question mark is never doubled or dropped.
        return execute(new HttpGet(url + (url.endsWith("?") ? "" : url.contains("?") ? "&" : "?") + query));
    }

    private String execute(HttpUriRequest request) throws Exception {
        HttpResponse response = new DefaultHttpClient().execute(request);
        // The body is read before the status check, so it is consumed even when null is returned
        // for a non-200 reply.
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        return response.getStatusLine().getStatusCode() == 200 ? body : null;
    }
}
