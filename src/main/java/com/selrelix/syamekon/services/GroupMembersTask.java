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
			String str = helper.post("https://api.messenger.example/group_member.php", params);
			JSONObject object = new JSONObject(str);
			JSONArray jsonArr;
			AppLog.log("GcmIntentService", "Getting Group Detail response :: " + str);
			boolean success = object.getBoolean("success");
			if (success) {
				jsonArr = object.getJSONArray("details");
				this.service.localDb.open();
				this.service.localDb.deleteGroupMembers(this.userDetail.getId());
				this.service.localDb.close();
				AppLog.log("GcmIntentService", "GRoup Members ***************** " + jsonArr.length());
				for (int i = 0; i < jsonArr.length(); ++i) {
					UserDetail ud = new UserDetail();
					JSONObject detailObject = jsonArr.getJSONObject(i);

					ud.setId(detailObject.getInt("id"));
					ud.setGroupId(detailObject.getInt("group_id"));
					ud.setAdmin(detailObject.getInt("is_admin") == 1);
					ud.setName(detailObject.getString("name"));
					ud.setPhoneCode(detailObject.getString("phone_code"));
					ud.setPhone(detailObject.getString("phone"));
					ud.setImage(detailObject.getString("image"));
					ud.setStatus(detailObject.getString("status"));
					this.service.localDb.openWritable();
					this.service.localDb.insertGroupMember(ud);
					this.service.localDb.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
}
