/*
 * Sends a profile update on a worker thread, saves the user detail parsed from the reply into
 * UserDetailStore, then posts the reply to the listener through the client's handler. Only id is
 * always sent. Each other field is added only when non-null, so a null field is simply absent from
 * the request.
 */
package com.selrelix.syamekon.network;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.UserDetailStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class EditProfileExtendedTask implements Runnable {
	final ApiClient client;
	private final String id;
	private final String name;
	private final String status;
	private final String image;
	private final String mobile;
	private final String code;
	private final String sex;
	private final String blood_type;
	private final String dob;
	private final String work;
	private final String location;
	private final String trust;

	EditProfileExtendedTask(ApiClient client, String id, String name, String status, String image, String code,
			String mobile, String sex, String dob, String location, String blood_type, String work, String trust) {
		this.client = client;
		this.id = id;
		this.name = name;
		this.status = status;
		this.image = image;
		this.mobile = mobile;
		this.code = code;
		this.sex = sex;
		this.blood_type = blood_type;
		this.dob = dob;
		this.work = work;
		this.location = location;
		this.trust = trust;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		if (name != null) params.add(new BasicNameValuePair("name", name));
		if (status != null) params.add(new BasicNameValuePair("status", status));
		if (image != null) params.add(new BasicNameValuePair("image", image));
		if (code != null) params.add(new BasicNameValuePair("code", code));
		if (mobile != null) params.add(new BasicNameValuePair("mobile", mobile));
		if (sex != null) params.add(new BasicNameValuePair("sex", sex));
		if (dob != null) params.add(new BasicNameValuePair("dob", dob));
		if (location != null) params.add(new BasicNameValuePair("location", location));
		if (blood_type != null) params.add(new BasicNameValuePair("blood_type", blood_type));
		if (work != null) params.add(new BasicNameValuePair("work", work));
		// trust is sent under the key flag, not trust.
		if (trust != null) params.add(new BasicNameValuePair("flag", trust));

		try {
			HttpClientHelper helper = new HttpClientHelper();
			String response = helper.post("https://api.messenger.example/edit_profile.php", params);
			AppLog.log("Edit Profile Response", "" + response);
			// If parsing throws or getUserDetail returns null, the detail.getImage() call or the
			// parsing fails. The catch below then skips both saving and the callback.
			ServerResponse sResponse = new ServerResponse(response, true);
			UserDetail detail = sResponse.getUserDetail();
			AppLog.log("TAG", "Image Name :: " + detail.getImage());
			// The detail is saved before the notifier is posted, so the store already holds it
			// when the listener runs.
			new UserDetailStore(client.activity).saveUserDetail(detail);

			AppLog.log("TAG", "EditProfile :: " + params.toString());
			// Posting through handler makes onResult run on the client's Looper thread instead of
			// this worker. The listener check here is what lets the notifier call it without one.
			if (client.activity != null && client.listener != null) client.handler.post(new EditProfileExtendedResultNotifier(this, sResponse));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
