/*
 * Uploads one timeline photo as one item of the TimelineImageUploadingServices queue. The image is
 * decoded, scaled to 300 by 300, re-encoded and posted with a generated name and the user id. Only
 * the upload request is made, and its reply is just logged. Every path calls
 * service.startNextUpload(), which hands control back to the service's queue.
 */
package com.selrelix.syamekon.services;

import android.graphics.Bitmap;
import android.util.Log;

import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class TimelineImageUploadThread extends Thread {
    private MessageModel message;
    final TimelineImageUploadingServices service;

    public TimelineImageUploadThread(TimelineImageUploadingServices service, MessageModel messageModel) {
        this.service = service;
        this.message = messageModel;
    }

    public void run() {

        Bitmap bitmap = AppUtils.decodeBitmap(this.message.getMessage());
        Bitmap scaledImage = AppUtils.scaleBitmap(300, 300, bitmap);
        String image = AppUtils.encodeBitmap(scaledImage);
        // Names follow userId_millis.jpg; for example, user 7 gives 7_<millis>.jpg.
        String strName = this.message.getUserId() + "_" + System.currentTimeMillis() + ".jpg";

        HttpClientHelper httpClientHelper = new HttpClientHelper();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("content", image));
        params.add(new BasicNameValuePair("name", strName));
        params.add(new BasicNameValuePair("id", String.valueOf(this.message.getUserId())));
        String responseUploading = null;

        if (AppUtils.isNetworkAvailable(service.getApplicationContext())) {
            // An exception gets one retry with the same parameters; when both attempts fail,
            // responseUploading stays null and a send error is shown.
            try {
                responseUploading = httpClientHelper.post("https://api.messenger.example/upload_image.php", params);
            } catch (Exception e) {
                e.printStackTrace();

                // retry once
                try {
                    responseUploading = httpClientHelper.post("https://api.messenger.example/upload_image.php", params);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
            if (responseUploading != null) {
                Log.v("Timeline Photo Upload Response String",""+responseUploading);
            } else {
                AppUtils.showSendError(service.getApplicationContext());
            }
            service.startNextUpload();
        } else {
            AppLog.log("TimelineImageUploadingServices", "MyImageUplodingThread :: No Intenet Connections");
            service.startNextUpload();
        }


    }
}
