/*
 * Starts each server call on a new Thread, handing a task object this client so the task can read
 * activity, listener, handler and messageCounter. reportUser, editProfile, editProfileExtended,
 * sendMessage, blockUser, fetchBlockedUsers, blockTimeline and blockLocation check connectivity
 * first and show a network error instead of starting the thread. fetchLastSeen, exitGroup,
 * fetchGroupList and setLastSeen start their thread without checking. Depending on the task,
 * results reach the ResultCallback directly on the worker thread or through handler.
 */
package com.selrelix.syamekon.network;

import android.app.Activity;
import android.os.Handler;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.other.PrefsHelper;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;
import com.selrelix.syamekon.util.UserDetailStore;

public class ApiClient {

	/**
	 * sendMessage fills this from the value stored for the current user, and SendMessageTask sends
	 * it as fmsg. When nothing is stored or parsing fails, it keeps its last value, which is 0 on
	 * a new client.
	 */
	int messageCounter;

	/**
	 * Built with no Looper argument, so it posts to the Looper of the thread that constructs this
	 * client, and constructing on a thread without a Looper throws. Tasks post their result
	 * notifiers here.
	 */
	Handler handler = new Handler();
	ResultCallback listener;
	Activity activity;

	/**
	 * Chains to the activity constructor, then sets the callback that tasks report to; the other
	 * constructors leave it null.
	 */
	public ApiClient(Activity activity, ResultCallback listener) {
		this(activity);
		this.listener = listener;
	}

	public ApiClient(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Leaves activity and listener null, so tasks skip every callback guarded by an activity
	 * check.
	 */
	public ApiClient() {}

	public void fetchLastSeen(String id) {
		// There is no connectivity check here because LastSeenTask makes its own on the worker
		// thread.
		Runnable runnable = new LastSeenTask(this, id);
		new Thread(runnable).start();
	}

	public void exitGroup(String id, String group_id) {
		Runnable runnable = new ExitGroupTask(this, group_id, id);
		new Thread(runnable).start();
	}

	public void reportUser(String id, String report_user_id, String report_text) {
		// When offline, no thread starts, and the error is shown only if there is an activity to
		// show it in.
		if (AppUtils.isNetworkAvailable(activity)) {
			Runnable runnable = new ReportUserTask(this, id, report_user_id, report_text);
			new Thread(runnable).start();
		} else if (activity != null) {
			AppUtils.showNetworkError(activity);
		}
	}

	public void editProfile(String id, String name, String status, String image, String code, String mobile,
			String sex, String dob, String blood_type, String work, String location) {
		if (AppUtils.isNetworkAvailable(activity)) {
			Runnable task = new EditProfileTask(this, id, name, status, image, code, mobile, sex, dob, blood_type,
					work);
			new Thread(task).start();
		} else {
			AppUtils.showNetworkError(activity);
		}
	}

	public void editProfileExtended(String id, String name, String status, String image, String code, String mobile,
			String sex, String dob, String location, String blood_type, String work, String trust) {
		// Passes location and trust on; the task sends trust under the key flag.
		if (AppUtils.isNetworkAvailable(activity)) {
			Runnable task = new EditProfileExtendedTask(this, id, name, status, image, code, mobile, sex, dob,
					location, blood_type, work, trust);
			new Thread(task).start();
		} else {
			AppUtils.showNetworkError(activity);
		}
	}

	public void sendMessage(String id, String friend_id, String message, String type, boolean isGroupMessage) {
		AppLog.log("sendMessage", "id :: " + id + " friend_id ::" + friend_id + " message :: " + message + " type :"
				+ type + "isGroupMessage :" + isGroupMessage);
		// uDetail is used only inside the try below, so a null user leaves messageCounter
		// unchanged instead of throwing to the caller.
		final UserDetail uDetail = new UserDetailStore(activity).getUserDetail();
		try {

			// The counter is keyed by the user id as text. A stored "12" sets messageCounter to
			// 12, and because this happens before Thread.start, the task sees it.
			if (PrefsHelper.hasMessage(activity, "" + uDetail.getId()))
				messageCounter = Integer.parseInt(PrefsHelper.getMessage(activity, "" + uDetail.getId()));

			AppLog.log("sendMessage", "MESSAGE COUNTER fmsg:" + PrefsHelper.getMessage(activity, "" + uDetail.getId()));
		} catch (Exception e) {}

		if (AppUtils.isNetworkAvailable(activity)) {
			Runnable task = new SendMessageTask(this, id, friend_id, message, type, isGroupMessage);
			new Thread(task).start();
		} else {
			AppUtils.showNetworkError(activity);
		}
	}

	public void fetchGroupList(String id) {
		Runnable runnable = new GroupListTask(this, id);
		new Thread(runnable).start();
	}

	/**
	 * Set Last Seen
	 */
	public void setLastSeen(String id, String status) {
		// Nothing is reported back, because SetLastSeenTask never calls the listener.
		Runnable runnable = new SetLastSeenTask(this, id, status);
		new Thread(runnable).start();
	}

	public void blockUser(String id, String block_user_id, String status) {
		if (AppUtils.isNetworkAvailable(activity)) {
			Runnable runnable = new BlockUserTask(this, id, block_user_id, status);
			new Thread(runnable).start();
		} else if (activity != null) {
			AppUtils.showNetworkError(activity);
		}
	}

	public void fetchBlockedUsers(String id) {
		if (AppUtils.isNetworkAvailable(activity)) {
			// The task writes the fetched ids into BlockedUserStore and makes no callback.
			Runnable runnable = new BlockedUsersTask(this, id);
			new Thread(runnable).start();
		} else if (activity != null) {
			AppUtils.showNetworkError(activity);
		}
	}

	public void blockTimeline(String uid, String flag) {
		if (AppUtils.isNetworkAvailable(activity)) {
			Runnable runnable = new BlockTimelineTask(this, uid, flag);
			new Thread(runnable).start();
		} else if (activity != null) {
			AppUtils.showNetworkError(activity);
		}
	}

	public void blockLocation(String uid, String flag) {
		if (AppUtils.isNetworkAvailable(activity)) {
			Runnable runnable = new BlockLocationTask(this, uid, flag);
			new Thread(runnable).start();
		} else if (activity != null) {
			AppUtils.showNetworkError(activity);
		}
	}
}
