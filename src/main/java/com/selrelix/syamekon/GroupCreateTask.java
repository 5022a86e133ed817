/*
 * Works entirely through fields of SelectGroupUserList: it reads groupImage, groupName,
 * selectedUserIds and loggedInUser, and writes friendDetail and the local group through helper.
 * The picture upload, when made, comes first so that its name can be sent to create_group.php. On
 * success, failure or exception the progress dialog is dismissed, and the outcome goes back
 * through notifyGroupCreated or showGroupError.
 */
package com.selrelix.syamekon;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uploads the group picture (a local path, if one was chosen), creates the group with the selected
 * members and stores it locally. The new group is kept in friendDetail for GroupCreatedHandler.
 */
class GroupCreateTask implements Runnable {
	final SelectGroupUserList activity;

	GroupCreateTask(SelectGroupUserList activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HttpClientHelper helper = new HttpClientHelper();
		try {
			// Stays "" without a picture, so no upload is made and the group is created with an
			// empty image name.
			String imageName = "";
			if (activity.groupImage != null && activity.groupImage.length() != 0) {
				// Example: user 42 at millis 123456 gives 42_group_123456.jpg; the time keeps one
				// user's upload names apart.
				imageName = activity.loggedInUser.getId() + "_group_" + System.currentTimeMillis() + ".jpg";
				List<NameValuePair> upload = new ArrayList<NameValuePair>();
				upload.add(new BasicNameValuePair("content", AppUtils.encodeBitmap(AppUtils.scaleBitmap(300, 300,
						AppUtils.decodeBitmap(activity.groupImage)))));
				upload.add(new BasicNameValuePair("name", imageName));
				helper.post("https://api.messenger.example/upload_image.php", upload);
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", "" + activity.loggedInUser.getId()));
			params.add(new BasicNameValuePair("name", activity.groupName));
			params.add(new BasicNameValuePair("image", imageName));
			params.add(new BasicNameValuePair("member_ids", join(activity.selectedUserIds)));
			String response = helper.post("https://api.messenger.example/create_group.php", params);
			AppLog.log("GroupCreateTask", "create_group :: " + response);
			ServerResponse serverResponse = new ServerResponse(response, true);
			activity.progressDialog.dismiss();
			if (serverResponse.success) {
				UserDetail group = serverResponse.getUserDetail();
				activity.helper.open();
				activity.helper.insertGroup(group);
				activity.helper.close();
				// Set before notifyGroupCreated because GroupCreatedHandler passes it on as the
				// chat partner.
				activity.friendDetail = group;
				activity.notifyGroupCreated();
			} else
				activity.showGroupError();
		} catch (Exception e) {
			// Network, parse and store errors all end here, with the same dismiss and error
			// message as a refused request.
			e.printStackTrace();
			activity.progressDialog.dismiss();
			activity.showGroupError();
		}
	}

	/** The ids as the comma list the group scripts take. */
	static String join(List ids) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < ids.size(); i++)
			builder.append(i == 0 ? "" : ",").append(ids.get(i));
		return builder.toString();
	}
}
