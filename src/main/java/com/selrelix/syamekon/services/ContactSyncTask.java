package com.selrelix.syamekon.services;

import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class ContactSyncTask implements Runnable{
	final ContactUpdateServices service;

	ContactSyncTask(ContactUpdateServices service){
		this.service = service;
	}

	@Override
	public void run(){
		String nums = this.service.collectPhoneNumbers();
		AppLog.log("ContactUpdateServices", "Contact Nos Are ::" + nums);
		UserDetail ud = null;
		String strResponce;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("id", String.valueOf(service.currentUser.getId())));
		params.add(new BasicNameValuePair("num", nums));
		BlockedUserStore local_db = new BlockedUserStore(service.getApplicationContext());
		if (AppUtils.isNetworkAvailable(service.getApplicationContext())) {
		try {
			HttpClientHelper helper = new HttpClientHelper();
			strResponce = helper.post("https://api.messenger.example/friendalllist.php", params);
			if(strResponce!=null){
				AppLog.log("ContactUpdateServices", "Getting Response is :: " + strResponce);
				JSONObject object = new JSONObject(strResponce);
				JSONArray jsonArr;
				boolean success = object.getBoolean("success");
				if (success) {
					jsonArr = object.getJSONArray("details");
					local_db.open();
					for (int i = 0; i < jsonArr.length(); ++i) {
						ud = new UserDetail();
						JSONObject detailObject = jsonArr.getJSONObject(i);

						ud.setId(Integer.parseInt(detailObject.getString("id")));
						ud.setName(detailObject.getString("name"));
						ud.setStatus(detailObject.getString("status"));
						ud.setImage(detailObject.getString("image"));
						ud.setPhone(detailObject.getString("phone"));
						ud.setPhoneCode(detailObject.getString("phone_code"));
						ud.setEmail(detailObject.getString("email"));
						ud.setDob(detailObject.getString("dob"));
						ud.setGender(detailObject.getString("gender"));
						ud.setLocation(detailObject.getString("location"));
						ud.setBloodType(detailObject.getString("blood_type"));
						ud.setWork(detailObject.getString("work"));
						AppLog.log("ContactUpdateServices", ud.getPhone()+" email :: " + ud.getEmail()+" USER_ID::"+ud.getId());
						local_db.insertFriend(ud);
					}
					local_db.close();
					service.handler.sendEmptyMessage(101);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			service.handler.sendEmptyMessage(101);
		}



	}
	if(local_db.isOpen()){
		local_db.close();
	}
	}
}
