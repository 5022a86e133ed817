/*
 * Turns a picked contact into a chat message of type 6. It reads the first row behind the intent's
 * data URI and loads the contact photo if there is one. When a photo exists, it uploads the photo
 * to the server before sending the message through the activity. Without a photo the message is
 * sent at once with the default image name. If no row is found, the cursor is closed and a
 * selection-failure toast is posted to the UI thread.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ContactImportRunnable implements Runnable {
    final ChatActivity activity;
    private final Intent intent;

    ContactImportRunnable(ChatActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        Uri contactUri = intent.getData();
        Cursor cursor = activity.getContentResolver().query(contactUri, null, null, null, null);
        // Only the first row is used; a null cursor or an empty result goes to the else branch.
        if (cursor != null && cursor.moveToFirst()) {
                String name = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        .toString().trim();
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                String number2 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                String image = null;

                // A missing photo column or a failed read is printed and leaves image null, so the
                // contact is sent with the default picture instead of the run stopping.
                try {
                    image = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                    Log.i("TAG", "Activity Result: Old:" + image);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = null;
                if (image != null) {
                    bitmap = activity.loadBitmap(
                            Uri.parse(image));
                }
                Log.i("TAG", name + " " + number);
                // The cursor is closed here, after every column has been read and before any
                // upload, so it is not held open during the network call.
                cursor.close();
                String image_name = "users/default.jpg";
                if (bitmap == null) {
                    image_name = "users/default.jpg";

                } else {
                    // Gives the upload a unique name: user 42 picking "Ann" gives
                    // "42_contact_Ann_" followed by the current millisecond count. The same name
                    // goes into the message body.
                    image_name = activity.currentUser.getId() + "_contact_"
                            + name + "_" + System.currentTimeMillis();

                }

                // Contact message body: name, numbers and the uploaded photo name
                String msg = name + "," + number + ","
                        + number2 + "," + image_name;

                MessageModel mmodel = new MessageModel();
                mmodel.setMessage(msg);
                mmodel.setFriendId(activity.friend.getId());
                mmodel.setUserId(activity.currentUser.getId());
                mmodel.setMessageType(6);
                mmodel.setMessageId(AppUtils.generateMessageId());
                // Chat type is 2 for a group conversation and 1 otherwise; isGroup holds the same
                // flag.
                mmodel.isGroup = activity.friend.isGroup();
                mmodel.setChatType(activity.friend.isGroup() ? 2 : 1);
                if (bitmap == null) {
                    activity.sendMessage(mmodel);
                } else {
                    final HttpClientHelper client = new HttpClientHelper();
                    List<NameValuePair> attachmentPairs = new ArrayList<>();
                    attachmentPairs.add(new BasicNameValuePair("content", AppUtils.encodeBitmap(bitmap)));
                    attachmentPairs.add(new BasicNameValuePair("name", image_name));
                    // If the network is down or the upload throws, an error is shown and the
                    // message is never sent; sendMessage runs only after post returns normally.
                    if (AppUtils.isNetworkAvailable(activity.getApplicationContext())) {
                        try {
                            client.post("https://chat-backend.example/upload_image.php", attachmentPairs);
                            AppLog.log("ChatActivity", "response during application");
                            activity.sendMessage(mmodel);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showSendError(activity);
                        }
                    } else {
                        AppUtils.showSendError(activity);
                    }
                }
        } else {
            if (cursor != null) cursor.close();
            activity.runOnUiThread(new SelectionFailRunnable(this));
        }
    }
}
