/*
 * Sends the device's collected phone numbers, with the current user's id, to the friend-list
 * endpoint on a worker thread. Every user in the reply is stored as a friend in BlockedUserStore.
 * When the reply parses and reports success, all rows are inserted within one open/close of the
 * store and code 101 goes to the service's handler; any exception also sends 101.
 * ContactUpdateHandler answers 101 by stopping the service and broadcasting success, so that
 * message is what ends the sync.
 */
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
		UserDetail friend = null;
		String strResponce;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("id", String.valueOf(service.currentUser.getId())));
		params.add(new BasicNameValuePair("num", nums));
		BlockedUserStore localDb = new BlockedUserStore(service.getApplicationContext());
		// With no network nothing is posted and no message reaches the handler, so the service is
		// not stopped from here.
		if (AppUtils.isNetworkAvailable(service.getApplicationContext())) {
		try {
			HttpClientHelper helper = new HttpClientHelper();
			strResponce = helper.post("https://api.messenger.example/friendalllist.php", params);
			if(strResponce!=null){
				AppLog.log("ContactUpdateServices", "Getting Response is :: " + strResponce);
				JSONObject object = new JSONObject(strResponce);
				JSONArray jsonArr;
				boolean success = object.getBoolean("success");
				// When success is false nothing is stored and no message is sent to the handler.
				if (success) {
					jsonArr = object.getJSONArray("details");
					localDb.open();
					for (int i = 0; i < jsonArr.length(); ++i) {
						friend = new UserDetail();
						JSONObject detailObject = jsonArr.getJSONObject(i);

						// The id arrives as a JSON string and is parsed to int; a non-numeric
						// value throws NumberFormatException, which the catch below turns into
						// code 101 with the store still open.
						friend.setId(Integer.parseInt(detailObject.getString("id")));
						friend.setName(detailObject.getString("name"));
						friend.setStatus(detailObject.getString("status"));
						friend.setImage(detailObject.getString("image"));
						friend.setPhone(detailObject.getString("phone"));
						friend.setPhoneCode(detailObject.getString("phone_code"));
						friend.setEmail(detailObject.getString("email"));
						friend.setDob(detailObject.getString("dob"));
						friend.setGender(detailObject.getString("gender"));
						friend.setLocation(detailObject.getString("location"));
						friend.setBloodType(detailObject.getString("blood_type"));
						friend.setWork(detailObject.getString("work"));
						AppLog.log("ContactUpdateServices", friend.getPhone()+" email :: " + friend.getEmail()+" USER_ID::"+friend.getId());
						localDb.insertFriend(friend);
					}
					localDb.close();
					service.handler.sendEmptyMessage(101);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			service.handler.sendEmptyMessage(101);
		}



	}
	// Closes the store when an exception left it open after localDb.open(); on the normal path it
	// was already closed at the end of the loop.
	if(localDb.isOpen()){
		localDb.close();
	}
	}
}
