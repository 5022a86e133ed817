/*
 * Fetches the member list of one group and replaces that group's members in the service's local
 * store. The group is identified by userDetail.getId(), which is both sent as id and used to
 * delete the old rows before the new ones are inserted. Runs off the main thread; every failure,
 * including a malformed reply, is printed and swallowed.
 */
package com.selrelix.syamekon.services;

import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class GroupMembersTask implements Runnable{
	final GcmIntentService service;
	private final UserDetail userDetail;

	GroupMembersTask(GcmIntentService service, UserDetail userDetail){
		this.service = service;
		this.userDetail = userDetail;
	}

	@Override
	public void run(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(this.userDetail.getId())));
		HttpClientHelper helper = new HttpClientHelper();
		try {
			String response = helper.post("https://api.messenger.example/group_member.php", params);
			JSONObject object = new JSONObject(response);
			JSONArray jsonArr;
			AppLog.log("GcmIntentService", "Getting Group Detail response :: " + response);
			boolean success = object.getBoolean("success");
			if (success) {
				jsonArr = object.getJSONArray("details");
				this.service.localDb.open();
				// The delete happens only after success is read, so a failed or malformed reply
				// leaves the existing members untouched. If parsing a later element throws, the
				// group keeps only the members inserted before it.
				this.service.localDb.deleteGroupMembers(this.userDetail.getId());
				this.service.localDb.close();
				AppLog.log("GcmIntentService", "GRoup Members ***************** " + jsonArr.length());
				for (int i = 0; i < jsonArr.length(); ++i) {
					UserDetail member = new UserDetail();
					JSONObject detailObject = jsonArr.getJSONObject(i);

					member.setId(detailObject.getInt("id"));
					member.setGroupId(detailObject.getInt("group_id"));
					// is_admin is an int flag; only the value 1 marks an admin.
					member.setAdmin(detailObject.getInt("is_admin") == 1);
					member.setName(detailObject.getString("name"));
					member.setPhoneCode(detailObject.getString("phone_code"));
					member.setPhone(detailObject.getString("phone"));
					member.setImage(detailObject.getString("image"));
					member.setStatus(detailObject.getString("status"));
					// The store is opened and closed around each insert, so every member is
					// written on its own.
					this.service.localDb.open();
					this.service.localDb.insertGroupMember(member);
					this.service.localDb.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
}
