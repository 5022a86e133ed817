/*
 * Decides at launch whether the user still has to register, and makes sure a push registration id
 * exists. onCreate builds the UserDetailStore session, reads the stored "gcm_id" and starts a
 * RegisterTask when none is stored. It then either hands off to RecentChatList and finishes, or
 * shows RegisterStepThreeFragment through replaceFragment. onStart reports a screen view through a
 * tracker that is created lazily and then reused.
 */
package com.selrelix.syamekon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.selrelix.syamekon.other.Constants;
import com.selrelix.syamekon.register.RegisterStepThreeFragment;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;
import com.selrelix.syamekon.util.UserDetailStore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.HashMap;

public class RegisterActivity extends FragmentActivity {
	public UserDetailStore session;

	HashMap cachedValues = new HashMap();

	private static final String trackingId = Constants.uaTrackingId;

	Tracker tracker;

    public String registrationId;

    /**
     * Reads "gcm_id" from the default SharedPreferences with "" as the fallback, so callers get an
     * empty string rather than null when nothing is stored yet.
     */
    private String getRegistrationId(Context context) {
		String registrationId;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		registrationId = prefs.getString("gcm_id", "");
		if (registrationId.length() == 0) {
			Log.v("RegisterActivity", "Registration not found.");
			return "";
		}
		return registrationId;
	}

	// Starts a background registration when no id is stored yet
	private void checkRegistrationId() {
		// Caches the id in the public field, which shadows nothing else here, so other code using
		// this activity sees the same value that was checked.
		registrationId = getRegistrationId(this);
		AppLog.log("RegisterActivity", "manageRegisterId :: " + registrationId);
		if (registrationId.length() == 0)
			registerInBackground();
	}

	private void registerInBackground() {
		RegisterTask registerTask = new RegisterTask(RegisterActivity.this);
		registerTask.execute();
	}

	/**
	 * Builds the tracker on first use only; synchronized so two first calls at once cannot create
	 * two trackers for this activity.
	 */
	synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(trackingId);
		}
		return tracker;
	}

	public void replaceFragment(Fragment fragment, boolean animate) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// animate only picks the slide animations; nothing here adds the transaction to the
		// back stack.
		if (animate)
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		// replace removes whatever fragment currently sits in the container before adding the new
		// one.
		transaction.replace(R.id.fregment_container, fragment);
		transaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        session = new UserDetailStore(this);
        // Runs before the isRegistered branch, so a background registration can start even when
        // this activity is about to finish.
        checkRegistrationId();
		if (session.isRegistered()) {
            AppLog.log("RegisterActivity", "");
			Intent i = new Intent(this, RecentChatList.class);
			startActivity(i);
			finish();
		} else
			replaceFragment(new RegisterStepThreeFragment(), true);
		// Runs after either branch, including the one that calls finish(); mkdir creates only the
		// last folder of the path.
		File folder = new File(AppUtils.getAppFolderPath());
		if (!folder.exists())
			folder.mkdir();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart sends one screen-view hit, so returning to this screen counts again.
		Tracker tracker = getTracker();
		tracker.setScreenName("Register Activity");
		tracker.send(new HitBuilders.AppViewBuilder().build());

	}
}
