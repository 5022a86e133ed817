package com.selrelix.syamekon.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selrelix.syamekon.RecentChatList;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.util.AppUtils;
import com.selrelix.syamekon.util.UserDetailStore;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class RegisterUserTask.
 */
class RegisterUserTask extends AsyncTask {
	
	/**
	 * Instantiates a new register user task.
	 *
	 * @param registerStepThreeFragment the register step three fragment
	 * @param useLocation the use location
	 */
	public RegisterUserTask(RegisterStepThreeFragment registerStepThreeFragment, String regId, String location, String role, String name,
		String status, String dob, String gender, String bloodType, String work, String email, boolean useLocation, String image) {
		super();
		// Must be constructed while the fragment is attached, because getActivity() is
		// dereferenced right away. The activity is kept for the result, which may come after the
		// fragment was detached (the screen turned or left).
		owner = registerStepThreeFragment;
		activity = owner.getActivity();
		
		TelephonyManager tm = (TelephonyManager) owner.getActivity()
				.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		Log.i("TAG", "IMEI : = " + tm.getDeviceId());
		
		this.regId = regId;
		this.location = location;
		this.role = role;
		this.name = name;
		this.status = status;
		this.dob = dob;
		this.gender = gender;
		this.bloodType = bloodType;
		this.work = work;
		this.useLocation = useLocation;
		this.image = image;
		// The "phone" value sent is the TelephonyManager device id. Reading it needs the
		// READ_PHONE_STATE permission, and it can be null when the device has no id.
		this.phone = tm.getDeviceId();
		this.email = email;
	}

	/** The owner. */
	final RegisterStepThreeFragment owner;

	/** The owner's activity, as it was when the task was made. */
	final Activity activity;
	
	/** The reg id. */
	String regId;
	
	/** The location. */
	String location;
	
	/** The role. */
	String role;
	
	/** The name. */
	String name;
	
	/** The status. */
	String status;
	
	/** The dob. */
	String dob;
	
	/** The gender. */
	String gender;
	
	/** The blood type. */
	String bloodType;
	
	/** The work. */
	String work;
	
	/** The use location. */
	boolean useLocation;
	
	/** The encoded picture to send; after success, the server's image name. */
	String image;
	
	/** The email. */
	String email;
	
	/** The code. */
	String code;
	
	/** The user id. */
	String userId;
	
	/** The phone. */
	String phone;
	
	/**
	 * Do register.
	 *
	 * @param params the params
	 * @return the string
	 */
	protected String doRegister(String... params) {
		// Runs on the background thread. Returns the server code, "1" when the request or JSON
		// parsing fails, or "5" when building the request fails.
		try {
			// Build the request parameters
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// regid, phone and device_type are always sent. Other fields are sent only when
			// non-null, and location only when useLocation is true.
			nameValuePairs.add(new BasicNameValuePair("regid", regId));
			nameValuePairs.add(new BasicNameValuePair("phone",phone));
			nameValuePairs.add(new BasicNameValuePair("device_type", "0"));
			if(name != null)
				nameValuePairs.add(new BasicNameValuePair("name", name));
			if(status != null)
				nameValuePairs.add(new BasicNameValuePair("status", status));
			if(gender != null)
				nameValuePairs.add(new BasicNameValuePair("gender", gender));
			if(dob != null)
				nameValuePairs.add(new BasicNameValuePair("dob", dob));
			if(bloodType != null)
				nameValuePairs.add(new BasicNameValuePair("blood_type", bloodType));
			if(work != null)
				nameValuePairs.add(new BasicNameValuePair("work", work));
			if(email != null)
				nameValuePairs.add(new BasicNameValuePair("email", email));
			if(useLocation)
				nameValuePairs.add(new BasicNameValuePair("location",location));
			if(image!= null)
				nameValuePairs.add(new BasicNameValuePair("image", image));	
			
			Locale locale = Locale.getDefault();
			Log.v("ロケールは", locale.toString());
			if (locale != null)
				nameValuePairs.add(new BasicNameValuePair("locale", locale.toString()));
			
			// Send the registration request to the server
			HttpClientHelper httpClient = new HttpClientHelper();
			try {
				String response = httpClient.post("https://service.example/u_reg.php", nameValuePairs);
				
				Log.v("Response String", ""+ response);
				
				// The response must be a JSON array whose first object holds "code". An empty
				// array or a missing key throws and yields "1".
				JSONArray listItems = new JSONArray(response);
				JSONObject jResult = listItems.getJSONObject(0);
				
				code = jResult.getString("code");
				// On code "0" the server's "img" replaces image, so the saved user gets the
				// server's value.
				if(code.equals("0")) {
					userId = jResult.getString("id");
					image = jResult.getString("img");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("Register 1", "Exception---->" + e.toString());
				return "1";
			}
		} catch (Exception e) {
			Log.v("Register 2", "Exception---->" + e.toString());
			return "5";
		}
		return code;
	}
	
	/**
	 * On register result.
	 *
	 * @param result the result
	 */
	protected void onRegisterResult(String result){
		// Any exception from dismissing is swallowed, so the result below is always handled.
		try{
			owner.progressDialog.dismiss();
		}catch(Exception e){
			
		}
		// Only "0" counts as success; "1", "5" and any other server code show the retry message.
		if(result.equals("0")){
			// Store user details
			UserDetailStore userStore = new UserDetailStore(activity);
			UserDetail user = new UserDetail();
			// A non-numeric id from the server throws NumberFormatException here, on the UI
			// thread.
			user.setId(Integer.parseInt(userId));
			user.setName(name);
			user.setStatus(status);
			user.setImage(image);
			user.setDob(dob);
			user.setGender(gender);
			user.setBloodType(bloodType);
			user.setWork(work);
			if(useLocation)
				user.setLocation(location);
			userStore.saveUserDetail(user);
			
			// Mark step 3 as done, while the form is still shown (the flag is written through it)
			if (owner.isAdded())
				owner.markStepDone(3);
			
			// Switch to the recent chat activity
			activity.startActivity(new Intent(activity, RecentChatList.class));
			// Finishing after starting the chat list removes registration from the back stack.
			activity.finish();
		}else
			AppUtils.showToast("Please try again", activity);
	}
	
	
	@Override
    protected Object doInBackground(Object... params) {
        return doRegister();
      }
    @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }
      @Override
      protected void onPostExecute(Object result) {
        // Runs on the UI thread, so it can dismiss dialogs and start activities.
        onRegisterResult((String) result);
      }
}
