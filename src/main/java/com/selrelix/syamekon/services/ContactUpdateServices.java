/*
 * Started service that loads the stored user and runs a contact sync on a new background thread
 * each time it is started. collectPhoneNumbers walks the device contacts and returns all their
 * phone numbers as one comma-separated string. sendSuccessBroadcast tells in-process listeners
 * that the contact list changed. Returning START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package com.selrelix.syamekon.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.ResultCallback;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.UserDetailStore;

/**
 * Collects the phone numbers of the user's contacts.
 */
public class ContactUpdateServices extends Service implements ResultCallback {
	/**
	 * Reloaded from UserDetailStore on every start command, so it is set before the sync thread is
	 * launched.
	 */
	UserDetail currentUser;
	Handler handler = new ContactUpdateHandler(this);

	public ContactUpdateServices() {
	}

	/**
	 * Sends a local, in-process broadcast with action "contact_list_updated" and a true "success"
	 * extra; only receivers registered with LocalBroadcastManager get it.
	 */
	final void sendSuccessBroadcast() {
		AppLog.log("ContactUpdateServices", "sendSuccessBroadCast is Sending");
		Intent broadCastIntent = new Intent("contact_list_updated");
		LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		broadCastIntent.putExtra("success", true);
		broadCastManager.sendBroadcast(broadCastIntent);
		AppLog.log("ContactUpdateServices", "sendSuccessBroadCast is Sent");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		currentUser = new UserDetailStore(getApplicationContext()).getUserDetail();
		// Each start command launches a new ContactSyncTask thread, so repeated starts run one
		// sync each.
		startContactSync();
		return START_STICKY;
	}

	private void startContactSync() {
		new Thread(new ContactSyncTask(this)).start();
	}

	@Override
	public void onResult(ServerResponse result) {

	}

	/**
	 * Returns null, not an empty string, when no contact has a number. Each number keeps only
	 * digits, '+' and ',', so "(03) 1234-5678" becomes "0312345678", and numbers are joined in
	 * cursor order.
	 */
	final String collectPhoneNumbers() {
		StringBuilder phoneNumberList = null;
		String phoneList = null;
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, null);
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				// HAS_PHONE_NUMBER is read as a string and parsed; a contact with 0 is skipped
				// without a second query.
				if (Integer
						.parseInt(cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					// One phone query per contact, filtered by its id, so a contact with several
					// numbers adds each of them.
					Cursor pCur = cr.query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = ?", new String[] { id }, null);
					while (pCur.moveToNext()) {
						// The first number starts the builder and later ones are prefixed with a
						// comma, so the result has no leading or trailing separator.
						if (phoneNumberList == null) {
							String pNumber = pCur
									.getString(pCur
											.getColumnIndex(Phone.NUMBER))
									.trim()
									.replaceAll("[^0-9,+]",
											"");
							phoneNumberList = new StringBuilder(pNumber);

						} else {
							String pNumber = pCur
									.getString(pCur
											.getColumnIndex(Phone.NUMBER))
									.trim()
									.replaceAll("[^0-9,+]",
											"");
							phoneNumberList.append("," + pNumber);
						}

					}
					pCur.close();

				}
			}
		}
		cur.close();
		if (phoneNumberList != null) {
			phoneList = phoneNumberList.toString();
		}
		return phoneList;
	}

}
