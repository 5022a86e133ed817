/*
 * Runs the settings-related screens under Robolectric against the server: each test signs in,
 * builds the dashboard and reaches SettingActivity, Support, StatusActivity or PointsActivity the
 * way the dashboard's side menu, option menu or a chat starts them. Results are checked in local
 * preferences and stores, in server rows read through TestSupport.serverUser and direct posts, and
 * in the intents, dialogs and toasts each screen produces. One test switches the billing result to
 * paid by reflection and switches it back in a finally block, so the others always see an unpaid
 * purchase.
 */
package com.selrelix.syamekon;

import static com.selrelix.syamekon.TestSupport.post;
import static com.selrelix.syamekon.TestSupport.text;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.android.vending.billing.util.IabHelper;
import com.selrelix.syamekon.inapp.base.PurchasePassportActivity;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.UserDetailStore;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

/** Settings, coins, support and status, each started from the dashboard as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  final Application app = RuntimeEnvironment.getApplication();

  /** Whether uid's posts are in the timeline everyone sees (block_timeline). */
  static boolean inPublicTimeline(int uid) throws Exception {
    // Pages through the timeline 20 rows at a time from start 0; a first row with code "1" marks a
    // page past the end and gives false, and otherwise each row's user_id is compared until the
    // user is found.
    for (int start = 0; ; start += 20) {
      JSONArray rows = new JSONArray(post("get_timeline.php", "start", start));
      if (rows.getJSONObject(0).getString("code").equals("1")) return false;
      for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getInt("user_id") == uid) return true;
    }
  }

  RecentChatList dashboard() {
    // Every call builds and sets up a new dashboard activity.
    return Robolectric.buildActivity(RecentChatList.class).setup().get();
  }

  String pref(String key) {
    // Null stands for a key never stored, since getValue is called only when the key exists.
    return HitomeStorage.hasKey(app, key) ? HitomeStorage.getValue(app, key) : null;
  }

  @Test
  public void settingsShowStoredSwitchesAndWriteThemLocallyAndToTheServer() throws Exception {
    UserDetail me = TestSupport.signIn("Setter", "男性", "1990-1-1");
    // An image is uploaded first so that the user has an entry in the public timeline, which the
    // timeline switch later removes.
    post("upload_image.php", "id", "" + me.getId(), "name", "s" + me.getId() + ".jpg", "content", "AAAA");
    assertTrue(inPublicTimeline(me.getId()));
    CoinPrefs.saveCoin(app, "120");
    HitomeStorage.saveValue(app, "push_enable", "1");
    HitomeStorage.saveValue(app, "timeline_enable", "0");
    // Item 3 of the side menu opens the settings screen.
    SettingActivity settings = TestSupport.sideMenu(dashboard(), 3);

    assertEquals("所持コイン: 120", text(settings.findViewById(R.id.tv_TotalCoins_setting)));
    Switch push = (Switch) settings.findViewById(R.id.switch_push_Settings);
    Switch location = (Switch) settings.findViewById(R.id.switch_location_Settings);
    Switch timeline = (Switch) settings.findViewById(R.id.switch_timline_Settings);
    // stored "1" = off, stored "0" = on, nothing stored = on (the push service and the server's default)
    assertFalse(push.isChecked());
    assertTrue(timeline.isChecked());
    assertTrue(location.isChecked());

    push.performClick();
    // Each click flips the switch and writes the new state: push turns on ("0"), while timeline
    // and location turn off ("1").
    assertEquals("0", pref("push_enable"));
    timeline.performClick();
    assertEquals("1", pref("timeline_enable"));
    location.performClick();
    assertEquals("1", pref("location_enable"));
    // The server updates run in the background, so both effects are polled together; the user's
    // JSON shows a cleared location as the string "null".
    TestSupport.until(() -> TestSupport.serverUser(me.getId()).getString("location").equals("null")
        && !inPublicTimeline(me.getId()), 20000);
    location.performClick();
    assertEquals("0", pref("location_enable"));
    // Turning location back on sends the device position to the server again.
    TestSupport.until(() -> TestSupport.serverUser(me.getId()).getString("location").equals("35.68,139.76"), 20000);
  }

  /** The push service reads the switch's "push_enable": on (the default) notifies, off stores silently. */
  @Test
  public void pushSwitchDecidesWhetherAChatMessageIsNotified() throws Exception {
    UserDetail me = TestSupport.signIn("Quiet", "男性", "1990-1-1");
    int sender = TestSupport.register("Loud", "女性", "1995-5-5", "35.68,139.76");
    SettingActivity settings = TestSupport.sideMenu(dashboard(), 3);
    Switch push = (Switch) settings.findViewById(R.id.switch_push_Settings);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // Push starts on because nothing is stored, so one click turns it off.
    push.performClick();
    assertFalse(push.isChecked());
    deliverMessage(sender, me.getId(), "first");
    assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());
    // With push off, the message is still stored in the chat even though nothing is notified.
    assertEquals(1, chatRows(me.getId(), sender));

    push.performClick();
    deliverMessage(sender, me.getId(), "second");
    List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
    assertEquals(1, shown.size());
    // The notification text is the sender's name, a colon and the message.
    assertEquals("Loud: second", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    assertEquals(2, chatRows(me.getId(), sender));
  }

  int chatRows(int me, int friend) {
    // Counts the stored messages of chat type 1 between the two users.
    return TestSupport.count(new BlockedUserStore(app).getMessages(me, friend, 1));
  }

  /** sender sends text with message.php; the push the server queued for me arrives as GCM delivers it. */
  void deliverMessage(int sender, int me, String text) throws Exception {
    post("message.php", "id", sender, "friend_id", me, "message", text, "type", "1");
    // Each call must hand over exactly one push.
    assertEquals(1, TestSupport.deliverPushes(me));
  }

  @Test
  public void inviteHelpTermsAndBackToTheDashboard() throws Exception {
    TestSupport.signIn("Inviter", "女性", "1992-3-3");
    SettingActivity settings = TestSupport.sideMenu(dashboard(), 3);

    settings.findViewById(R.id.tv_invite_friends).performClick();
    Dialog invite = ShadowDialog.getLatestDialog();
    invite.findViewById(R.id.tv_mail_popupTellAFriend).performClick();
    // Choosing mail starts an ACTION_SEND intent with the invite text and closes the popup.
    Intent mail = Shadows.shadowOf(settings).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("このアプリで一緒にチャットしよう！", mail.getStringExtra(Intent.EXTRA_TEXT));
    assertFalse(invite.isShowing());

    settings.findViewById(R.id.tv_invite_friends).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_popupTellAFriend).performClick();
    Intent sms = Shadows.shadowOf(settings).getNextStartedActivity();
    // Choosing SMS starts an intent whose data is "smsto:" and whose body extra holds the same
    // invite text.
    assertEquals("smsto:", sms.getDataString());
    assertEquals("このアプリで一緒にチャットしよう！", sms.getStringExtra("sms_body"));

    settings.findViewById(R.id.tv_invite_friends).performClick();
    invite = ShadowDialog.getLatestDialog();
    invite.findViewById(R.id.btn_Cancel_popupTellAFriend).performClick();
    assertFalse(invite.isShowing());
    // Cancel closes the popup without starting anything.
    assertNull(Shadows.shadowOf(settings).getNextStartedActivity());

    settings.findViewById(R.id.tv_help_setting).performClick();
    Intent help = Shadows.shadowOf(settings).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, help.getAction());
    assertEquals("http://app.example/help.html", help.getDataString());

    settings.findViewById(R.id.tv_terms_Settings).performClick();
    Dialog terms = ShadowDialog.getLatestDialog();
    assertTrue(terms.isShowing());
    terms.findViewById(R.id.btn_Cancel_popupTerms).performClick();
    assertFalse(terms.isShowing());

    settings.findViewById(R.id.btn_Back_setting).performClick();
    Intent back = Shadows.shadowOf(settings).getNextStartedActivity();
    assertEquals(RecentChatList.class.getName(), back.getComponent().getClassName());
    // Back starts the dashboard with exactly CLEAR_TOP and SINGLE_TOP set and finishes the
    // settings screen.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    assertTrue(settings.isFinishing());
  }

  /** The billing stand-in answers unpaid: the package's coins are not credited and the user is told. */
  @Test
  public void coinPackageUnpaidLeavesTheCoinsAndTellsTheUser() throws Exception {
    TestSupport.signIn("Buyer", "男性", "1988-8-8");
    CoinPrefs.saveCoin(app, "120");
    // The log is cleared so the check below sees only this screen's billing setup messages.
    ShadowLog.clear();
    SettingActivity settings = TestSupport.sideMenu(dashboard(), 3);
    TestSupport.idle(300);
    assertTrue(ShadowLog.getLogsForTag("SETTING").stream().anyMatch(l -> l.msg.equals("Query inventory finished.")));

    settings.findViewById(R.id.tv_purchase_coin).performClick();
    Dialog coins = ShadowDialog.getLatestDialog();
    assertEquals("Buyer", text(coins.findViewById(R.id.tv_name_popup_coin_detail)));
    assertEquals("120", text(coins.findViewById(R.id.tv_TotalCoin_popup_coin_detail)));
    TestSupport.until(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(app)
        .getString("gcm_id", null) != null, 20000);   // the access ping (accesscoin.php) ran

    coins.findViewById(R.id.tv_coin3_popup_coin_detail).performClick();
    // The third package stores "3500" as the pending purchase, finishes settings and starts the
    // purchase screen for a result.
    assertEquals("3500", CoinPrefs.getCoinPurchase(app));
    assertTrue(settings.isFinishing());
    Intent next = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
    PurchasePassportActivity purchase = TestSupport.open(next);
    TestSupport.until(purchase::isFinishing, 20000);
    assertEquals("購入が完了しなかったため、コインは追加されませんでした。", ShadowToast.getTextOfLatestToast());
    // The unpaid purchase leaves the balance at "120".
    assertEquals("120", CoinPrefs.getCoin(app));
  }

  /** Chat without coins offers PointsActivity; a paid purchase (only a test makes it so) credits the package. */
  @Test
  public void pointsScreenFromChatAndAPaidPackageCreditsItsCoins() throws Exception {
    TestSupport.signIn("Talker", "男性", "1985-1-1");
    // The friend is built locally with only the server id and a name, which is all the chat needs
    // to open.
    UserDetail friend = new UserDetail();
    friend.setId(TestSupport.register("Friend", "女性", "1991-1-1", "35.68,139.76"));
    friend.setName("Friend");
    ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
        new Intent(app, ChatActivity.class).putExtra("friend_detail", friend)).setup().get();
    ((EditText) chat.findViewById(R.id.et_message)).setText("hi");
    chat.findViewById(R.id.iv_send_message).performClick();
    AlertDialog noCoins = ShadowAlertDialog.getLatestAlertDialog();
    // With no coins, sending shows an alert, and its neutral button opens PointsActivity.
    noCoins.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    PointsActivity points = TestSupport.open(TestSupport.nextStarted(chat, 5000));
    assertEquals("Talker", text(points.findViewById(R.id.tv_name_popup_coin_detail)));
    assertEquals("0", text(points.findViewById(R.id.tv_TotalCoin_popup_coin_detail)));

    // A private static switch found by reflection makes purchases report paid; the finally block
    // sets it back to false even when a step fails.
    Method paid = IabHelper.class.getDeclaredMethod("setTestPurchaseResult", boolean.class);
    paid.setAccessible(true);
    paid.invoke(null, true);
    try {
      points.findViewById(R.id.tv_coin2_popup_coin_detail).performClick();
      PurchasePassportActivity purchase =
          TestSupport.open(Shadows.shadowOf(points).getNextStartedActivityForResult().intent);
      TestSupport.until(purchase::isFinishing, 20000);
    } finally {
      paid.invoke(null, false);
    }
    // The second package credits 1100 coins to a zero balance.
    assertEquals("1100", CoinPrefs.getCoin(app));
    assertEquals("コインを追加しました。", ShadowToast.getTextOfLatestToast());
    // A freshly built dashboard's side menu shows the new balance followed by " G".
    assertEquals("1100 G", text(dashboard().slidingMenu.findViewById(R.id.tv_Coin_LeftMenu)));
  }

  @Test
  public void supportMessageFromTheSideMenu() throws Exception {
    TestSupport.signIn("Helpme", "女性", "1993-4-4");
    Support support = TestSupport.sideMenu(dashboard(), 4);
    support.findViewById(R.id.btn_send_Support).performClick();   // empty text: ignored
    TestSupport.idle(1000);
    // An empty support text shows no toast at all and keeps the screen open.
    assertNull(ShadowToast.getTextOfLatestToast());
    assertFalse(support.isFinishing());

    ((EditText) support.findViewById(R.id.et_SupportText_Support)).setText("The app froze");
    support.findViewById(R.id.btn_send_Support).performClick();
    TestSupport.until(support::isFinishing, 20000);
    assertEquals("Success", ShadowToast.getTextOfLatestToast());   // support.php answered code 0: stored
  }

  @Test
  public void statusPickedFromTheListAndAddedInThePopup() throws Exception {
    UserDetail me = TestSupport.signIn("Moody", "男性", "1990-1-1");
    RecentChatList dashboard = dashboard();
    TestSupport.menu(dashboard, R.id.tv_status_option_menu);
    // The status screen is opened from the dashboard's option menu.
    StatusActivity status = TestSupport.open(TestSupport.nextStarted(dashboard, 5000));
    ListView list = (ListView) status.findViewById(R.id.lv_status_screen);
    assertEquals("hello", text(status.findViewById(R.id.tv_current_status)));
    assertEquals("暇です。話しかけて！", list.getAdapter().getItem(0));
    // The first and last list entries pin the default status order.
    assertEquals("信頼できる方のみ", list.getAdapter().getItem(list.getCount() - 1));

    list.performItemClick(null, 1, 0);
    // Picking row 1 updates the server in the background, so the test polls until the current
    // status shows it, then checks the server and the local user.
    TestSupport.until(() -> text(status.findViewById(R.id.tv_current_status)).equals("気軽に話そう"), 20000);
    assertEquals("気軽に話そう", TestSupport.serverUser(me.getId()).getString("status"));
    assertEquals("気軽に話そう", new UserDetailStore(app).getUserDetail().getStatus());

    status.findViewById(R.id.btn_AddStatus_statusList).performClick();
    Dialog add = ShadowDialog.getLatestDialog();
    ((EditText) add.findViewById(R.id.et_new_status_popupAddStatus)).setText("映画好き");
    add.findViewById(R.id.tv_Save_popupAddStatus).performClick();
    // Saving in the popup finishes the screen, sets the new status on the local user and adds it
    // to the stored statuses.
    assertTrue(status.isFinishing());
    assertEquals("映画好き", new UserDetailStore(app).getUserDetail().getStatus());
    assertTrue(new BlockedUserStore(app).getStatuses().contains("映画好き"));
  }
}
