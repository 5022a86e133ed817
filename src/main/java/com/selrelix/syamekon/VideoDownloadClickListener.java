/*
 * Charges 500 coins to download a video message. If the stored balance covers it, the new balance
 * is saved, a server deduction is started, the message's "VIDEOMSG" key is set to "0", and
 * DownloadService is started with the URL and a DownloadReceiver. A short balance shows the coin
 * dialog instead, and the dialog is dismissed either way. The cursor must already sit on the
 * chosen message's row, because message_id, user_id and friend_id are read from it.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.services.DownloadService;
import com.selrelix.syamekon.util.AppLog;

class VideoDownloadClickListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;
    private final Cursor cursor;
    private final String videoUrl;

    VideoDownloadClickListener(ChatActivity activity, Cursor cursor, String videoUrl) {
        this.activity = activity;
        this.cursor = cursor;
        this.videoUrl = videoUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int coin = 0;
        // No stored balance counts as 0; a stored value that is not a whole number makes parseInt
        // throw NumberFormatException.
        if (CoinPrefs.hasCoin(activity
                .getApplicationContext())) {
            coin = Integer
                    .parseInt(CoinPrefs.getCoin(activity
                            .getApplicationContext()));
        }
        // Downloading the video costs 500 coins
        if (coin >= Integer.parseInt("500")) {
            // For example, 600 coins leaves 100 saved locally, and "-500" is passed to
            // PointDeductTask.
            int remaining = coin
                    - Integer.parseInt("500");
            CoinPrefs.saveCoin(activity
                    .getApplicationContext(), Integer
                    .toString(remaining));
            new PointDeductTask(
                    activity,
                    "-" + Integer.parseInt("500"))
                    .execute();
            HitomeStorage.saveValue(
                    activity.getApplicationContext(),
                    "VIDEOMSG"
                            + cursor.getInt(cursor.getColumnIndex("message_id")),
                    "0");

            final MessageModel messageModel = new MessageModel();
            messageModel.setMessage(videoUrl);
            messageModel.setMessageId(cursor.getInt(cursor
                    .getColumnIndex("message_id")));
            messageModel.setUserId(cursor.getInt(cursor
                    .getColumnIndex("user_id")));
            messageModel.setFriendId(cursor.getInt(cursor
                    .getColumnIndex("friend_id")));

            AppLog.log("ChatActivity",
                    "**** Required to downlod *******");
            // This replaces activity.launchIntent, the field that ImageShareClickListener starts
            // as an activity, so whichever listener ran last sets its target.
            activity.launchIntent = new Intent(activity,
                    DownloadService.class);
            activity.launchIntent.putExtra("url", videoUrl);
            activity.launchIntent.putExtra("receiver",
                    activity.new DownloadReceiver(new Handler()));
            activity.startService(activity.launchIntent);
        } else {

            activity.showCoinDialog(2);

        }
        dialog.dismiss();
    }
}
