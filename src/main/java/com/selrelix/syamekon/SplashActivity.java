/*
 * Shows a spinning splash image while startup work begins, then hands off based on registration.
 * onCreate logs the stored "gcm_id", connects Tapjoy with TapjoyConnectListener and starts the
 * referrer through RefReceiver. Registered users go to DateCheckRunnable; everyone else gets
 * SplashDelayRunnable on its own thread, which the back button interrupts. onStart sends a screen
 * view through a lazily created tracker.
 */
package com.selrelix.syamekon;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.other.Constants;
import com.selrelix.syamekon.other.RefReceiver;
import com.selrelix.syamekon.util.UserDetailStore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tapjoy.TapjoyConnect;

import java.util.HashMap;
import java.util.Hashtable;

public class SplashActivity extends FragmentActivity {
  private static final String trackingId = Constants.uaTrackingId;
  public UserDetailStore session;
  UserDetail user;
  ImageView progressImage;
  String points;
  String date;
  String gender;
  HashMap extras = new HashMap();
  Tracker tracker;
  Thread splashThread;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_screen);
    progressImage = (ImageView) findViewById(R.id.iv_progress_Splash);
    Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_rotate);
    // INFINITE keeps the rotation running until the view or activity goes away.
    rotation.setRepeatCount(Animation.INFINITE);
    progressImage.startAnimation(rotation);
    String registrationId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("gcm_id", "");
    Log.v("Reg ID", "" + registrationId);

    // Tapjoy Integration Start
    Hashtable<String, String> connectFlags = new Hashtable();
    connectFlags.put("enable_logging", "true");
    TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY", connectFlags, new TapjoyConnectListener(this));

    // Tapjoy Integration End
    session = new UserDetailStore(this);
    user = new UserDetailStore(this).getUserDetail();
    // Any exception from starting the referrer is swallowed, so the splash flow still continues.
    try {
      RefReceiver ref = new RefReceiver();
      ref.startGcmReferrer(getApplicationContext());
    } catch (Exception e) {

    }
    if (session.isRegistered()) {
      // onCreate already runs on the UI thread, so runOnUiThread runs the runnable right away
      // rather than queueing it.
      runOnUiThread(new DateCheckRunnable(this));
    } else {
      splashThread = new Thread(new SplashDelayRunnable(this));
      splashThread.start();
    }
  }

  @Override
  public void onBackPressed() {
    // splashThread is set only on the unregistered path, so the null check covers registered
    // users.
    if (splashThread != null)
      splashThread.interrupt();
    super.onBackPressed();
  }

  /**
   * Creates the tracker on first use only; synchronized so two first calls at once cannot create
   * two trackers.
   */
  synchronized Tracker getTracker() {
    if (tracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      tracker = analytics.newTracker(trackingId);
    }
    return tracker;
  }

  @Override
  protected void onStart() {
    super.onStart();
    Tracker t = getTracker();
    t.setScreenName("Splash");
    t.send(new HitBuilders.AppViewBuilder().build());
  }
}
