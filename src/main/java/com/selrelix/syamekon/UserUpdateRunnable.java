/*
 * Saves the message carried by a server response and marks its id in HitomeStorage with "0". It
 * then passes the new row id and the friend's id to updateUserMessage, refreshes the messages, and
 * restarts user sync if it is idle. The store is opened once at the start and closed before
 * refreshMessages.
 */
package com.selrelix.syamekon;

import android.os.AsyncTask;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.util.AppLog;

class UserUpdateRunnable implements Runnable {
    final ChatActivity activity;
    private final ServerResponse serverResponse;

    UserUpdateRunnable(ChatActivity activity,ServerResponse serverResponse) {
        this.activity = activity;
        this.serverResponse = serverResponse;
    }

    @Override
    public void run() {
        activity.blockedUserStore.open();
        MessageModel mmodel = serverResponse.getMessageModel();
        int msgId = activity.blockedUserStore.insertMessage(mmodel);
        HitomeStorage.saveValue(
                activity.getApplicationContext(),
                mmodel.getMessageId() + "", "0");
        // A result other than 1 leads to inserting the friend; the log call then runs
        // updateUserMessage a second time and records that result.
        if (activity.blockedUserStore.updateUserMessage(msgId, activity.friend.getId()) == 1) {
            AppLog.log("ChatActivity", "User Update Success");

        } else {
            activity.blockedUserStore.insertUser(activity.friend);
            AppLog.log("ChatActivity", "User Update UnSucess"+": "+activity.blockedUserStore.updateUserMessage(msgId, activity.friend.getId()));
        }
        activity.blockedUserStore.close();
        activity.refreshMessages();

        // A finished AsyncTask cannot be run again, so a new UserSyncTask is created whenever the
        // old one is not running.
        if (activity.userSyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            activity.userSyncTask = new UserSyncTask(activity);
            activity.userSyncTask.execute();
        }
    }
}
