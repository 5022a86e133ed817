/*
 * IntentService that handles GCM deliveries one intent at a time on its worker thread.
 * onHandleIntent keeps only "gcm" messages: those with a "type" extra of 11, 22 or 33 become plain
 * notifications that open RecentChatList, and the others carry a JSON payload in "message" for
 * handlePayload. handlePayload builds the sender from the payload's "details", then by the "who"
 * code stores a direct message, a group message or a new group in BlockedUserStore, and ends with
 * a local "message_update" broadcast. The localDb and sender fields are set by handlePayload and
 * read by saveMessageAndUser and showChatNotification, so those two only work after handlePayload
 * has set them.
 */
package com.selrelix.syamekon.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selrelix.syamekon.ChatActivity;
import com.selrelix.syamekon.GcmBroadcastReceiver;
import com.selrelix.syamekon.R;
import com.selrelix.syamekon.RecentChatList;
import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.AliveDeviceTask;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.UserDetailStore;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles incoming GCM messages. When the work is done, the intent is handed
 * back to {@code GcmBroadcastReceiver}.
 */
public class GcmIntentService extends IntentService {
  /**
   * Fetched again from the system in each notification method before it is used.
   */
  private NotificationManager notificationManager;
  /**
   * Static, so it keeps the last AliveDeviceTask across service instances; a new task is created
   * for each direct message.
   */
  private static AliveDeviceTask messageTask;
  /**
   * Created in handlePayload; every use opens the store and closes it again.
   */
  BlockedUserStore          localDb;
  /**
   * Rebuilt from each payload's details; showChatNotification uses its id and passes it as the
   * "friend_detail" extra.
   */
  UserDetail                sender;

  public GcmIntentService() {
    super("GcmIntentService");
  }

  /**
   * Acts only when the store has no user with the message's userId. It then builds that user from
   * the payload's "details" and inserts it; the message itself is not stored here. If there is no
   * "details" object, nothing is inserted. A JSONException on user_id, image, user_status, phone,
   * phone_code or name is printed, and the insert is skipped.
   */
  private void saveMessageAndUser(final MessageModel message, final String payload) {
    localDb.open();
    final UserDetail user = localDb.getUser(message.getUserId());
    localDb.close();

    if (user == null) {
      final UserDetail userDetail = new UserDetail();
      try {
        final JSONObject json = new JSONObject(payload);
        if (json.has("details")) {
          final JSONObject details = json.getJSONObject("details");
          userDetail.setId(details.getInt("user_id"));
          userDetail.setImage("https://media.example/images/" + details.getString("image"));
          userDetail.setStatus(details.getString("user_status"));
          userDetail.setPhone(details.getString("phone"));
          userDetail.setPhoneCode(details.getString("phone_code"));
          userDetail.setName(details.getString("name"));

          // Any exception in the optional fields is swallowed, and the user is still inserted with
          // what was set up to that point; for example, a missing "gender" leaves gender, blood
          // type, work and dob unset.
          try {
            // Gender is matched by suffix against the escaped literals and the English words, and
            // stored as the app's localized male or female string; any other value becomes an
            // empty string.
            if (details.getString("gender").endsWith("\u7537\u6027") || details.getString("gender").endsWith("Male")
                || details.getString("gender").endsWith("\u7537\u6027")) {
              userDetail.setGender(getResources().getString(R.string.male));
            } else if (details.getString("gender").endsWith("\u5973\u6027") || details.getString("gender").endsWith("Female")
                       || details.getString("gender").endsWith("\u5973\u6027")) {
              userDetail.setGender(getResources().getString(R.string.female));
            } else {
              userDetail.setGender("");
            }
            if (!details.getString("blood_type").equals(null)) {
              userDetail.setBloodType(details.getString("blood_type"));
            }
            if (!details.getString("work").equals(null)) {
              userDetail.setWork(details.getString("work"));
            }
            if (!details.getString("dob").equals(null)) {
              userDetail.setDob(details.getString("dob"));
            }

          } catch (Exception e) {
          }
          localDb.open();
          localDb.insertUser(userDetail);
          localDb.close();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * GroupMembersTask runs on its own thread, so handlePayload returns without waiting for the
   * group sync.
   */
  private void startGroupSync(UserDetail userDetail) {
    new Thread(new GroupMembersTask(this, userDetail)).start();
  }

  /**
   * A null payload does nothing, not even the broadcast. "who", user_id, image, phone and
   * phone_code are required and throw JSONException to the caller; the other sender fields are set
   * only when present.
   */
  private void handlePayload(String payload) throws JSONException {
    if (payload != null) {
      localDb = new BlockedUserStore(getApplicationContext());
      UserDetailStore userStore = new UserDetailStore(getApplicationContext());
      UserDetail myselfDetail = userStore.getUserDetail();

      JSONObject json = new JSONObject(payload);
      JSONObject details = json.getJSONObject("details");
      int who = details.getInt("who");
      sender = new UserDetail();
      sender.setId(details.getInt("user_id"));
      sender.setImage("https://media.example/images/" + details.getString("image"));
      sender.setPhone(details.getString("phone"));
      sender.setPhoneCode(details.getString("phone_code"));
      if (details.has("email"))
        sender.setEmail(details.getString("email"));
      if (details.has("gender"))
        sender.setGender(details.getString("gender"));
      if (details.has("dob"))
        sender.setDob(details.getString("dob"));
      if (details.has("blood_type"))
        sender.setBloodType(details.getString("blood_type"));
      if (details.has("work"))
        sender.setWork(details.getString("work"));
      if (details.has("name"))
        sender.setName(details.getString("name"));
      if (details.has("user_status"))
        sender.setStatus(details.getString("user_status"));
      int userId = 0;
      // who is 1 for a direct message, 2 for a group message and 4 for a new group; any other
      // value stores nothing but still broadcasts.
      switch (who) {
      case 1:
        ServerResponse response = new ServerResponse(payload, true);
        final MessageModel receivMessage = response.getMessageModel();
        saveMessageAndUser(receivMessage, payload);
        // The status is set after saveMessageAndUser and before insertMessage, so the stored row
        // carries status 3.
        receivMessage.setStatus(3);
        AppLog.log("GcmIntentService", "MESSAGE ::" + receivMessage);
        Log.v("Message", receivMessage + "");

        messageTask = new AliveDeviceTask(getApplicationContext());
        Log.d("GcmIntentService", "GCM\u873f\u5dba\uff7f\uff61\u9a3e\u5902\u884d");
        try {
          // Arguments are an empty string, the message id and the friend id as strings; a failure
          // here is only logged, and the message is still stored.
          messageTask.execute("", receivMessage.getMessageId() + "", receivMessage.getFriendId() + "");
        } catch (Exception e) {
          Log.e("GcmIntentService", e.getLocalizedMessage().toString());
          Log.e("GcmIntentService", "\u9a3e\u58fb\uff7f\uff61\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c");
        }

        String pushMessage = null;
        // Type 1 shows the text, types 2 to 5 a fixed label, and type 6 the first comma-separated
        // field of the body, so "Name,Number" gives "... sends you contact of Name". Any other
        // type leaves pushMessage null.
        switch (receivMessage.getMessageType()) {
        case 2: {
          pushMessage = receivMessage.getSenderName() + ": image";
          break;
        }
        case 1: {
          pushMessage = receivMessage.getSenderName() + ": " + receivMessage.getMessage();
          break;
        }
        case 3: {
          pushMessage = receivMessage.getSenderName() + ": Video";
          break;
        }
        case 4: {
          pushMessage = receivMessage.getSenderName() + ": location";
          break;
        }
        case 5: {
          pushMessage = receivMessage.getSenderName() + ": sticker";
          break;
        }

        case 6: {
          String[] sendername = receivMessage.getMessage().split(",");
          pushMessage = receivMessage.getSenderName() + " sends you contact of " + sendername[0];
          break;
        }
        }
        if (payload != null) {
          // The chat notification shows when the "push_enable" key is absent or equals "0"; any
          // other stored value suppresses it.
          if (!HitomeStorage.hasKey(getApplicationContext(), "push_enable")) {
            showChatNotification(pushMessage);
          } else {
            if (HitomeStorage.getValue(getApplicationContext(), "push_enable").equals("0")) {
              showChatNotification(pushMessage);
            }
          }

        }

        localDb.open();
        final int messageId = localDb.insertMessage(receivMessage);
        userId = myselfDetail.getId() == receivMessage.getUserId() ? receivMessage.getFriendId() : receivMessage.getUserId();
        int r = localDb.updateUserMessage(messageId, userId);
        // A result of 1 counts as success; either way it is only logged.
        if (r == 1) {
          AppLog.log("GcmIntentService", "User Update Success");
        } else {
          AppLog.log("GcmIntentService", "User Update UnSucess");
        }
        localDb.close();
        break;
      case 2:
        AppLog.log("GcmIntentService", "******************Group Message Received*********************");
        final ServerResponse groupMessageResponse = new ServerResponse(payload, true);
        final MessageModel receivedGroupMessage = groupMessageResponse.getMessageModel();
        saveMessageAndUser(receivedGroupMessage, payload);
        receivedGroupMessage.setStatus(3);
        AppLog.log("GcmIntentService", "MESSAGE ::" + receivedGroupMessage);
        localDb.open();
        final int groupId = localDb.insertMessage(receivedGroupMessage);
        // Group messages are keyed by friendId directly, without the self check used for direct
        // messages.
        userId = receivedGroupMessage.getFriendId();
        int s = localDb.updateUserMessage(groupId, userId);
        if (s == 1) {
          AppLog.log("GcmIntentService", "User Update Success");
        } else {
          AppLog.log("GcmIntentService", "User Update UnSucess");
        }
        localDb.close();
        break;
      case 4:
        ServerResponse serverResponse = new ServerResponse(payload, true);
        final UserDetail newUserDetail = serverResponse.getUserDetail();
        AppLog.log("GcmIntentService", "userdetail :: " + newUserDetail.getPhone());
        localDb.open();
        localDb.insertGroup(newUserDetail);
        AppLog.log("GcmIntentService", "Group is Created ");
        // The group row is inserted before the member sync thread starts.
        startGroupSync(newUserDetail);
        localDb.close();
        break;
      }
      // Sent after every non-null payload, whatever the who code.
      final Intent broadCastIntent = new Intent("message_update");
      final LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(getApplicationContext());
      broadCastManager.sendBroadcast(broadCastIntent);
    }
  }

  /**
   * The id is random in 101 to 999 (nextInt(899) gives 0 to 898). It is used as both the
   * notification id and the request code, so each push usually gets its own notification and
   * PendingIntent instead of replacing an earlier one.
   */
  private void showPushNotification(String message, String msgType, String targetUserID) {
    int notificationId = new Random().nextInt(899) + 101;
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(getResources().getString(R.string.app_name))
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .setTicker(message)
        .setContentText(message)
        .setAutoCancel(true);
    builder.setDefaults(17);
    // RecentChatList receives the push type, the text and the sender as "friend_id"; NEW_TASK lets
    // the activity start from outside an activity context.
    Intent notificationIntent = new Intent(this, RecentChatList.class).putExtra("type", msgType).putExtra("message", message)
        .putExtra("friend_id", targetUserID).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent intent = PendingIntent.getActivity(this, notificationId,
        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    Log.v("Messaage in Push", message + "");
    builder.setContentIntent(intent);
    notificationManager.notify(notificationId, builder.build());
  }

  /**
   * Uses the sender's id as both the notification id and the request code, so a new message from
   * the same sender replaces that sender's notification, and FLAG_UPDATE_CURRENT refreshes the
   * extras of its PendingIntent. sender must already be set by handlePayload.
   */
  private void showChatNotification(String message) {
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(getResources().getString(R.string.app_name))
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .setTicker(message)
        .setContentText(message)
        .setAutoCancel(true);
    builder.setDefaults(17);
    Intent notificationIntent = new Intent(this, ChatActivity.class).putExtra("friend_detail", sender)
        .putExtra("screen", "Push")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent intent = PendingIntent.getActivity(this, sender.getId(),
        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(intent);
    notificationManager.notify(sender.getId(), builder.build());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    String messageType = gcm.getMessageType(intent);
    Log.v("Push Comming", "Msg Type: " + messageType);
    if (!extras.isEmpty()) { // has effect of unparcelling Bundle
      /*
       * Filter messages based on message type; only "gcm" messages are handled.
       */
      if ("send_error".equals(messageType)) {
      } else if ("deleted_messages".equals(messageType)) {
      } else if ("gcm".equals(messageType)) {
        AppLog.log("GcmIntentService", "newMessage :: " + intent);
        String message = intent.getExtras().getString("message");
        AppLog.log("GcmIntentService", "newMessage :: " + message);
        // A "type" extra marks a plain notice: its message is shown as it is and never parsed as
        // JSON. Other type values are dropped without a notification.
        if (intent.hasExtra("type")) {
        	AppLog.log("Push", "Type :: " + intent.getExtras().getString("type") + "\n" + "FID :: " + intent.getExtras().getString("fromID"));
          if (intent.getExtras().getString("type").equals("11")) {
            showPushNotification(message, "11", intent.getExtras().getString("fromID"));
          } else if (intent.getExtras().getString("type").equals("22")) {
            // Type 22 stores fromID with value "1" in HitomeStorage, type 33 removes that key if
            // present, and type 11 changes no storage.
            HitomeStorage.saveValue(getApplicationContext(), intent.getExtras().getString("fromID"), "1");
            showPushNotification(message, "22", intent.getExtras().getString("fromID"));
          } else if (intent.getExtras().getString("type").equals("33")) {
            if (HitomeStorage.hasKey(getApplicationContext(), intent.getExtras().getString("fromID"))) {
              HitomeStorage.removeValue(getApplicationContext(), intent.getExtras().getString("fromID"));
            }
            showPushNotification(message, "33", intent.getExtras().getString("fromID"));
          }
        } else {
          try {
            // A JSON error is printed, and the intent is still completed below.
            handlePayload(message);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }
    // Runs on every path, including ignored message types, so each delivered intent is always
    // handed back.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }

}
