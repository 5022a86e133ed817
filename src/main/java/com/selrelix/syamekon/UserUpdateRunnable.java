package com.selrelix.syamekon;

import android.os.AsyncTask;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.other.PrefStorage;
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
        activity.dbHelper.openDbWritable();
        MessageModel mmodel = serverResponse.getMessage();
        int msgId = activity.dbHelper.insertMessage(mmodel);
        PrefStorage.saveValue(
                activity.getApplicationContext(),
                mmodel.getMessageId() + "", "0");
        if (activity.dbHelper.updateUserMessage(msgId, activity.friendDetail.getId()) == 1) {
            AppLog.log("ChatActivity", "User Update Success");

        } else {
            activity.dbHelper.insertUser(activity.friendDetail);
            AppLog.log("ChatActivity", "User Update UnSucess"+": "+activity.dbHelper.updateUserMessage(msgId, activity.friendDetail.getId()));
        }
        activity.dbHelper.closeDb();
        activity.refreshMessages();

        if (activity.userSyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            activity.userSyncTask = new UserSyncTask(activity);
            activity.userSyncTask.execute();
        }
    }
}
