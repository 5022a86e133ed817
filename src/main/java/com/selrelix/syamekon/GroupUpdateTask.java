/*
 * Posts the group id and the comma-joined selectedUserIds to add_group_member.php and hands the
 * raw answer to handleResponse. The progress dialog is dismissed before the answer or the error is
 * handled.
 */
package com.selrelix.syamekon;

import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Adds the selected users to the existing group in friendDetail.
 */
class GroupUpdateTask implements Runnable {
	final SelectGroupUserList activity;

	GroupUpdateTask(SelectGroupUserList activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "" + activity.friendDetail.getId()));
		// Joined the same way as for a new group, e.g. [3, 7] gives "3,7".
		params.add(new BasicNameValuePair("member_ids", GroupCreateTask.join(activity.selectedUserIds)));
		try {
			String response = new HttpClientHelper().post("https://api.messenger.example/add_group_member.php", params);
			AppLog.log("GroupUpdateTask", "add_group_member :: " + response);
			activity.progressDialog.dismiss();
			activity.handleResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
			activity.progressDialog.dismiss();
			activity.showGroupError();
		}
	}
}
