/*
 * Drives the app from its launcher entry through SplashActivity under Robolectric against the live
 * server, and checks both start routes: a fresh install goes through the disclaimer to
 * registration, and a stored user gets the daily reward or goes straight to the dashboard. Every
 * test waits on real background threads through TestSupport, so the timeouts are long. Server
 * state is read back with post. The start writes the GCM id to default preferences as gcm_id, and
 * uploads looks up the stored records by that id.
 */
package com.selrelix.syamekon;

import static com.selrelix.syamekon.TestSupport.post;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.util.UserDetailStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start as the launcher opens it, both routes, and the GCM id and referrer uploads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  Application app = RuntimeEnvironment.getApplication();

  /**
   * Resolves the real launcher intent first and asserts that it names SplashActivity, so a
   * manifest change that moves the launcher fails here instead of silently testing another screen.
   * setup runs create, start and resume.
   */
  private SplashActivity launch() {
    Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(SplashActivity.class.getName(), main.getComponent().getClassName());
    return Robolectric.buildActivity(SplashActivity.class, main).setup().get();
  }

  private String gcmId() {
    // Returns "" while no id is stored, so callers poll with isEmpty instead of reading once.
    return PreferenceManager.getDefaultSharedPreferences(app).getString("gcm_id", "");
  }

  /** The reffer.php / accesscoin.php uploads the server holds for this install's GCM id. */
  private JSONArray uploads() throws Exception {
    return new JSONArray(post("get_referrer.php", "regid", gcmId()));
  }

  /**
   * Tolerates null so that a nextStarted timeout shows up as an assertion mismatch instead of a
   * NullPointerException.
   */
  private static String next(Intent intent) {
    return intent == null ? null : intent.getComponent().getClassName();
  }

  @Test
  public void newInstallGoesThroughDisclaimerToRegistration() throws Exception {
    SplashActivity splash = launch();
    assertNotNull(((ImageView) splash.findViewById(R.id.iv_progress_Splash)).getAnimation());
    // The splash moves on only after background work, so the next activity is polled for up to 20
    // s.
    Intent intent = TestSupport.nextStarted(splash, 20000);
    assertEquals(Desclaimer.class.getName(), next(intent));
    assertTrue(splash.isFinishing());
    Desclaimer disclaimer = TestSupport.open(intent);
    disclaimer.findViewById(R.id.btn_accept_desclaimer).performClick();
    assertTrue(disclaimer.isFinishing());
    RegisterActivity reg = TestSupport.open(Shadows.shadowOf(disclaimer).getNextStartedActivity());
    assertEquals(reg.getString(R.string.hint_select_gender),
        TestSupport.text(reg.findViewById(R.id.tv_genderC_register2)));
    // The start registered this install with GCM and uploaded the id (no referrer, no user
    // yet); the registration form holds the same id to send.
    TestSupport.until(() -> !gcmId().isEmpty() && uploads().length() == 1, 20000);
    JSONObject upload = uploads().getJSONObject(0);
    assertEquals("reffer", upload.getString("kind"));
    // Concatenating both fields checks in one assertion that the referrer and the uid were both
    // uploaded empty.
    assertEquals("", upload.getString("reffer") + upload.getString("uid"));
    // registrationId can be filled in after the form opens, so it is polled too.
    TestSupport.until(() -> gcmId().equals(reg.registrationId), 20000);
  }

  @Test
  public void registeredStartRewardsOnlyTheFirstStartOfADay() throws Exception {
    UserDetail me = TestSupport.signIn("Saki", "男性", "1992-3-4");
    String uid = "" + me.getId();
    // Sets the server points to 40 before the first launch. Later posts to add_sub_point.php add
    // to this total.
    post("add_sub_point.php", "uid", uid, "fid", "0", "point", "40");
    SplashActivity splash = launch();
    // The reward alert appears only after a server round trip, so the test polls for it.
    TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
    AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.alert_congrats), Shadows.shadowOf(reward).getTitle().toString());
    assertEquals(app.getString(R.string.alert_you_got_five_msg), Shadows.shadowOf(reward).getMessage().toString());
    // The alert is not cancelable, so its neutral button is the only way on. Until that button is
    // pressed, no activity has been started.
    assertFalse(Shadows.shadowOf(reward).isCancelable());
    // A new day takes the server's points as the coins, whatever they are.
    assertEquals("40", CoinPrefs.getCoin(app));
    assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    reward.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    assertEquals(RecentChatList.class.getName(), next(TestSupport.nextStarted(splash, 5000)));
    assertTrue(splash.isFinishing());

    // The same day: straight to the dashboard. Points of 100 or less leave the coins alone; the
    // server's gender replaces the stored one.
    CoinPrefs.saveCoin(app, "7");
    // Adds 60 to the 40 already held, which makes 100. That is exactly the limit, so the locally
    // saved 7 must stay.
    post("add_sub_point.php", "uid", uid, "fid", "0", "point", "60");
    post("edit_profile.php", "id", uid, "sex", "女性");
    assertEquals(RecentChatList.class.getName(), next(TestSupport.nextStarted(launch(), 20000)));
    // The same dialog object as before means the second start of the day showed no new reward
    // alert.
    assertSame(reward, ShadowAlertDialog.getLatestAlertDialog());
    assertEquals("7", CoinPrefs.getCoin(app));
    assertEquals("女性", new UserDetailStore(app).getUserDetail().getGender());
    // Above 100 the server's points replace the coins.
    post("add_sub_point.php", "uid", uid, "fid", "0", "point", "1");
    assertEquals(RecentChatList.class.getName(), next(TestSupport.nextStarted(launch(), 20000)));
    assertEquals("101", CoinPrefs.getCoin(app));
  }

  @Test
  public void registeredStartWithoutNetworkSaysSoAndStays() throws Exception {
    TestSupport.signIn("Ken", "男性", "1980-1-2");
    // Clearing the active network makes the app see no connection. Without this, the stored user
    // would send the splash to the server.
    Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    SplashActivity splash = launch();
    assertEquals(app.getString(R.string.no_internet_connections), ShadowToast.getTextOfLatestToast());
    // Waits 3 s to show that the splash stays put: it starts no activity and shows no reward
    // dialog.
    assertNull(TestSupport.nextStarted(splash, 3000));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void installReferrerIsKeptAndUploadedWithTheUser() throws Exception {
    UserDetail me = TestSupport.signIn("Mio", "女性", "1999-9-9");
    // Sent as the INSTALL_REFERRER broadcast limited to this package, so only this app's receiver
    // gets it.
    app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
        .putExtra("referrer", "utm_source=friend"));
    // Two uploads are expected this time. The loop checks that each one carries both the referrer
    // and the signed-in user's id.
    TestSupport.until(() -> !gcmId().isEmpty() && uploads().length() == 2, 20000);
    assertEquals("utm_source=friend", PreferenceManager.getDefaultSharedPreferences(app).getString("reffer", ""));
    for (int i = 0; i < 2; i++) {
      assertEquals("utm_source=friend", uploads().getJSONObject(i).getString("reffer"));
      assertEquals("" + me.getId(), uploads().getJSONObject(i).getString("uid"));
    }
  }
}
