/*
 * Uploads one chat image, then posts a chat message that refers to it, as one item of the
 * ImageUploadingServices queue. The picture in the message is decoded, scaled to 300 by 300 and
 * re-encoded, then stored on the server under userId_millis.jpg. That name is sent as a type 2
 * message to the one-to-one or group endpoint. Every path ends in service.startNextUpload(), which
 * hands control back to the service's queue.
 */
package com.selrelix.syamekon.services;

import android.graphics.Bitmap;

import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ImageUploadThread extends Thread {
    private MessageModel message;
    final ImageUploadingServices service;

    public ImageUploadThread(ImageUploadingServices service, MessageModel messageModel) {
        this.service = service;
        this.message = messageModel;
    }

    public void run() {

        Bitmap bitmap= AppUtils.decodeBitmap(this.message.getMessage());
        Bitmap scaledImage= AppUtils.scaleBitmap(300, 300, bitmap);
        String image=AppUtils.encodeBitmap(scaledImage);
        // Pairs the sender id with the current time in milliseconds; for example, user 7 gives
        // 7_<millis>.jpg.
        String strName = this.message.getUserId() + "_" + System.currentTimeMillis() + ".jpg";

        HttpClientHelper httpClientHelper=new HttpClientHelper();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("content", image));
        params.add(new BasicNameValuePair("name", strName));
        String responseUploading = null;

        if(AppUtils.isNetworkAvailable(service.getApplicationContext())){
            // An exception triggers exactly one retry with the same parameters; if the retry also
            // fails, responseUploading stays null and the send-error path runs.
            try {

                responseUploading=httpClientHelper.post("https://api.messenger.example/upload_image.php", params);
            } catch (Exception e) {
                e.printStackTrace();

                // retry once
                try {
                    responseUploading=httpClientHelper.post("https://api.messenger.example/upload_image.php", params);
                }catch(Exception ex){
                    ex.printStackTrace();

                }

            }

            if(responseUploading!=null){
                // params still holds content and name from the upload, so the message request
                // carries the encoded image along with these fields.
                params.add(new BasicNameValuePair("id", String.valueOf(this.message.getUserId())));
                params.add(new BasicNameValuePair("friend_id", String.valueOf(this.message.getFriendId())));
                params.add(new BasicNameValuePair("message", strName));
                params.add(new BasicNameValuePair("type", "2"));

                try {
                    HttpClientHelper helper = new HttpClientHelper();
                    String strResponse;
                    // Chat type 2 goes to the group endpoint; any other value goes to the
                    // one-to-one endpoint.
                    if (this.message.getChatType() != 2){
                        strResponse = helper.post("https://api.messenger.example/message.php", params);
                    }else{
                        strResponse = helper.post("https://api.messenger.example/message_group.php", params);
                    }
                    AppLog.log("ImageUploadingServices", "Send MEssage Response :: " + strResponse);
                    ServerResponse response = new ServerResponse(strResponse,true);
                    MessageModel msg = response.getMessageModel();
                    AppLog.log("ImageUploadingServices", "Message Send :: " + msg.getMessageId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Shown only when neither attempt produced a response; no chat message is sent in
                // that case.
                AppUtils.showSendError(service.getApplicationContext());
            }
            service.startNextUpload();
        }else{
            AppLog.log("ImageUploadingServices", "MyImageUplodingThread :: No Intenet Connections");
            service.startNextUpload();
        }
    }
}
