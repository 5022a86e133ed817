/*
 * Drives the app under Robolectric against the server: a local user is signed in, other users are
 * registered or created on the server, and server endpoints are posted to directly to queue chat
 * messages, group messages and notices. TestSupport.deliverPushes then hands the queued pushes to
 * the app's push handling, and each test checks the result in three places: the local store or
 * database, the shadow notification manager, and the screens opened from notification intents,
 * menus and buttons. Two helpers flatten a list row into its visible texts joined by bars, so
 * assertions can match a row's content and order. Tests share only the application object.
 */
package com.selrelix.syamekon;

import static com.selrelix.syamekon.TestSupport.count;
import static com.selrelix.syamekon.TestSupport.menu;
import static com.selrelix.syamekon.TestSupport.person;
import static com.selrelix.syamekon.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.ApiClient;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.other.PrefsHelper;
import com.selrelix.syamekon.services.GcmIntentService;
import com.selrelix.syamekon.storage.BlockedUserStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Receiving pushes, and groups, against the server. */
@RunWith(RobolectricTestRunner.class)
public class PushAndGroupTest {
  /**
   * The Robolectric application is the context for every store, preference and system service the
   * tests read.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Reads through the shadow NotificationManager, so it lists the notifications posted and not yet
   * cancelled in this test; an empty list means none is showing.
   */
  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  /** Whether a notification with this text is showing. */
  private boolean shown(String text) {
    // Only EXTRA_TEXT is compared, and calling equals on the argument keeps notifications without
    // that extra (which give null) from failing the loop.
    for (Notification note : notifications())
      if (text.equals(note.extras.getString(Notification.EXTRA_TEXT))) return true;
    return false;
  }

  /** The visible texts of a list row. */
  private static String row(ListView list, int position) {
    // Asks the adapter for a freshly inflated row (null convertView) instead of reading an
    // on-screen child, so it works even when the ListView has never laid out its rows.
    return texts(list.getAdapter().getView(position, null, list));
  }

  private static String texts(View v) {
    // Hidden or gone views add nothing, so the result reflects only what a user would see in the
    // row.
    if (v.getVisibility() != View.VISIBLE) return "";
    // Every TextView ends with a bar, so a row with a sender name and a message gives
    // "Name|message|"; a TextView's contents stop the walk there.
    if (v instanceof TextView) return ((TextView) v).getText() + "|";
    StringBuilder out = new StringBuilder();
    // Children are walked depth-first in index order, so the texts come out in layout order; any
    // other plain view adds an empty string.
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
    return out.toString();
  }

  @Test
  public void pushedMessageIsStoredNotifiedAcknowledgedAndOpensTheChat() throws Exception {
    // signIn makes the device's own user, while register only creates another user on the server
    // and returns that user's id.
    UserDetail me = TestSupport.signIn("Mio", "\u5973\u6027", "1992-3-4");
    int hana = TestSupport.register("Hana", "\u5973\u6027", "1991-1-1", "35.6,139.7");
    // Posting through message.php with type 1 queues a push for the recipient; deliverPushes
    // returns how many pushes it handed over, and here there must be exactly one.
    post("message.php", "id", hana, "friend_id", me.getId(), "message", "are you free?", "type", "1");
    assertEquals(1, TestSupport.deliverPushes(me.getId()));

    // A new store instance reads what the push handling wrote: the sender's user row, and one
    // message under chat type 1.
    BlockedUserStore store = new BlockedUserStore(app);
    assertEquals("Hana", store.getUser(hana).getName());
    assertEquals(1, count(store.getMessages(me.getId(), hana, 1)));
    Notification note = notifications().get(0);
    assertEquals("Hana: are you free?", note.extras.getString(Notification.EXTRA_TEXT));
    // The acknowledgement task is kept in a static field read by reflection; waiting up to 20
    // seconds on its get() makes the server's answer available before it is parsed.
    java.lang.reflect.Field receipt = GcmIntentService.class.getDeclaredField("messageTask");
    receipt.setAccessible(true);
    Object answer = ((android.os.AsyncTask<?, ?, ?>) receipt.get(null)).get(20, java.util.concurrent.TimeUnit.SECONDS);
    assertTrue(new JSONObject("" + answer).getBoolean("success"));  // the server knew the message id

    // The person taps the notification: the chat opens with the message, and the notification goes.
    ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class,
        shadowOf(note.contentIntent).getSavedIntent()).setup();
    // The chat is built from the intent saved in the notification's PendingIntent, so the test
    // opens exactly what a tap would open.
    ChatActivity chat = opened.get();
    ListView list = (ListView) chat.findViewById(R.id.lv_chat);
    // The adapter is set only after the messages load in the background, so the test polls for up
    // to 20 seconds for a non-null adapter holding one row.
    TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);
    assertTrue(row(list, 0).contains("are you free?"));
    // Opening the chat must have cancelled the notification that led to it.
    assertTrue(notifications().isEmpty());

    // With the chat open, the next push shows at once.
    post("message.php", "id", hana, "friend_id", me.getId(), "message", "call me", "type", "1");
    TestSupport.deliverPushes(me.getId());
    // With the chat showing, the second push must be appended to the open list; a count of 2 keeps
    // the first message at position 0 and the new one at 1.
    TestSupport.until(() -> list.getAdapter().getCount() == 2, 20000);
    assertTrue(row(list, 1).contains("call me"));
    // Pause, stop and destroy take the activity through its lifecycle before the test ends.
    opened.pause().stop().destroy();
  }

  /** Stores people as contact sync does, so they can be picked as members. */
  private void knownPeople(UserDetail... people) {
    // These rows are what the member selection list offers; a new store instance is opened for
    // each person.
    for (UserDetail person : people) new BlockedUserStore(app).insertFriend(person);
  }

  /**
   * Reads the member list straight from group_member.php and joins the names with single spaces in
   * server order, so two members give "A B" and no members give an empty string.
   */
  private static String members(int group) throws Exception {
    JSONArray rows = new JSONObject(post("group_member.php", "id", group)).getJSONArray("details");
    StringBuilder names = new StringBuilder();
    for (int i = 0; i < rows.length(); i++) names.append(rows.getJSONObject(i).getString("name")).append(" ");
    return names.toString().trim();
  }

  @Test
  public void groupIsCreatedMessagedAndLeft() throws Exception {
    UserDetail me = TestSupport.signIn("Mio", "\u5973\u6027", "1992-3-4");
    PrefsHelper.saveMessage(app, "" + me.getId(), "5");
    UserDetail hana = person("Hana");
    // Two known people are stored, so the selection list starts with two rows.
    knownPeople(hana, person("Bob"));

    RecentChatList dashboard = Robolectric.buildActivity(RecentChatList.class).setup().get();
    menu(dashboard, R.id.tv_new_group_option_menu);
    CreateNewGroupActivity create = TestSupport.open(shadowOf(dashboard).getNextStartedActivity());
    ((EditText) create.findViewById(R.id.et_group_name_NewGroup)).setText("Hiking");
    create.findViewById(R.id.iv_group_image_NewGroup).performClick();
    TestSupport.pick(create, TestSupport.file("DCIM/hill.jpg", TestSupport.jpeg()));
    create.findViewById(R.id.btn_next_NewGroup).performClick();
    SelectGroupUserList select = TestSupport.open(shadowOf(create).getNextStartedActivity());
    ListView people = (ListView) select.findViewById(R.id.lv_all_user_group);
    assertEquals(2, people.getAdapter().getCount());
    ((EditText) select.findViewById(R.id.et_search_graph_user_name)).setText("ha");
    // The search text is lower case while both names are capitalised, so the single match shows
    // the filter ignores case.
    assertEquals(1, people.getAdapter().getCount());
    // performItemClick with a null view selects by position; the check icon on a freshly built row
    // then shows the selection is held by the adapter, not only by the clicked view.
    people.performItemClick(null, 0, 0);
    assertEquals(View.VISIBLE, people.getAdapter().getView(0, null, people).findViewById(R.id.iv_selected_SelectUser).getVisibility());
    menu(select, R.id.action_next);

    // The selection screen starts the chat only after the server has created the group, so the
    // test waits up to 20 seconds for that intent.
    ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class,
        TestSupport.nextStarted(select, 20000)).setup();
    ChatActivity chat = opened.get();
    // The chat's friend field holds the group as a UserDetail, and its id is the group id used in
    // every server query below.
    UserDetail group = chat.friend;
    assertEquals("Hiking", TestSupport.text(chat.findViewById(R.id.tv_Username_chat_screen)));
    // The creator comes first in the server's member list, followed by the picked member.
    assertEquals("Mio Hana", members(group.getId()));
    assertTrue(group.getImage().endsWith(".jpg"));
    // Reads the first byte of the uploaded image from the server's image path; a result of 0 or
    // more means the file exists and is not empty.
    assertTrue(new URL("https://api.messenger.example/images/" + group.getImage()).openStream().read() >= 0);
    ((EditText) chat.findViewById(R.id.et_message)).setText("hi all");
    chat.findViewById(R.id.iv_send_message).performClick();
    // Sending runs in the background, so the test polls get_message.php with chat type 2 until the
    // server holds exactly the one sent message.
    TestSupport.until(() -> new JSONObject(post("get_message.php", "id", me.getId(), "friend_id", group.getId(),
        "chat_type", 2)).getJSONArray("details").length() == 1, 20000);
    // A message from the other member is sent through message_group.php, which queues a push for
    // this user.
    post("message_group.php", "id", hana.getId(), "friend_id", group.getId(), "message", "see you", "type", "1");
    TestSupport.deliverPushes(me.getId());
    ListView list = (ListView) chat.findViewById(R.id.lv_chat);
    TestSupport.until(() -> list.getAdapter().getCount() == 2, 20000);
    // The row must start with the sender's name and then the text; the row text doubles as the
    // assertion message so a failure shows what was there.
    assertTrue(row(list, 1), row(list, 1).startsWith("Hana|see you|"));

    // The chat header opens the group's details: its members, and leaving.
    chat.findViewById(R.id.tv_Username_chat_screen).performClick();
    GroupDetailActivity detail = TestSupport.open(shadowOf(chat).getNextStartedActivity());
    ListView memberList = (ListView) detail.findViewById(R.id.lv_members_GroupDetail);
    // The member list loads from the server in the background, so the test waits for the adapter
    // before counting its two members.
    TestSupport.until(() -> memberList.getAdapter() != null, 20000);
    assertEquals(2, memberList.getAdapter().getCount());
    // Leaving must do three things, checked in turn: start the dashboard, drop this user from the
    // server's group, and leave no group among the local chat partners.
    detail.findViewById(R.id.btn_leave_GroupDetail).performClick();
    assertEquals(RecentChatList.class.getName(), TestSupport.nextStarted(detail, 20000).getComponent().getClassName());
    assertEquals("Hana", members(group.getId()));
    for (UserDetail chatPartner : new BlockedUserStore(app).getChatUsers()) assertFalse(chatPartner.isGroup());
    List<ServerResponse> results = new ArrayList<ServerResponse>();   // a leave is answered once
    // Leaving a group already left, with the detail screen as context; every answer lands in the
    // results list.
    new ApiClient(detail, results::add).exitGroup("" + me.getId(), "" + group.getId());
    TestSupport.until(() -> !results.isEmpty(), 20000);
    // After the first answer arrives, a further 500 ms of idling gives any duplicate callback time
    // to land before the count is checked.
    TestSupport.idle(500);
    assertEquals(1, results.size());
    // The repeated leave is still answered with success.
    assertTrue(results.get(0).success);
    opened.pause().stop().destroy();
  }

  @Test
  public void malformedPayloadIsDroppedAndTheWakeLockReleased() throws Exception {
    UserDetail me = TestSupport.signIn("Mio", "\u5973\u6027", "1992-3-4");
    // A raw GCM receive intent whose message JSON is cut off; parsing it fails, so nothing may be
    // notified or stored.
    TestSupport.deliverPush(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "{\"details\": broken"));
    assertTrue(notifications().isEmpty());
    assertTrue(new BlockedUserStore(app).getChatUsers().isEmpty());
    // Even when the payload is dropped, the wake lock taken for the push must be released; the
    // shadow PowerManager gives the latest one taken.
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void viewAnswerPushesNotifyAndMarkTheSender() throws Exception {
    UserDetail me = TestSupport.signIn("Mio", "\u5973\u6027", "1992-3-4");
    int hana = TestSupport.register("Hana", "\u5973\u6027", "1991-1-1", "35.6,139.7");
    // A type 22 notice through send_notification.php queues a push that does not go through the
    // chat path.
    post("send_notification.php", "id", hana, "friend_id", me.getId(), "message", "Hana accepted", "type", "22");
    TestSupport.deliverPushes(me.getId());
    // A type 22 push stores "1" in HitomeStorage under the sender's id as a string.
    assertEquals("1", HitomeStorage.getValue(app, "" + hana));
    assertTrue(shown("Hana accepted"));
    // The notification opens the dashboard and passes the push type on as a string extra.
    Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
    assertEquals(RecentChatList.class.getName(), open.getComponent().getClassName());
    assertEquals("22", open.getStringExtra("type"));
    // A type 33 notice removes the sender's key again while still showing its own notification.
    post("send_notification.php", "id", hana, "friend_id", me.getId(), "message", "Hana declined", "type", "33");
    TestSupport.deliverPushes(me.getId());
    assertFalse(HitomeStorage.hasKey(app, "" + hana));
    assertTrue(shown("Hana declined"));
  }

  @Test
  public void newGroupPushStoresTheGroupAndFetchesItsMembers() throws Exception {
    UserDetail me = TestSupport.signIn("Mio", "\u5973\u6027", "1992-3-4");
    UserDetail hana = person("Hana");
    // Another user creates the group with this user and a third person as members; the group id is
    // read from details.id in the answer.
    int group = new JSONObject(post("create_group.php", "id", hana.getId(), "name", "Trip", "image", "", "member_ids",
        me.getId() + "," + person("Bob").getId())).getJSONObject("details").getInt("id");
    TestSupport.deliverPushes(me.getId());
    // The app's database file is opened directly by name to check the raw users and group_members
    // tables.
    android.database.sqlite.SQLiteDatabase db = app.openOrCreateDatabase("syamekon.db", 0, null);
    assertEquals(1, count(db.rawQuery("SELECT * FROM users WHERE user_id = ? AND is_group = 1 AND name = 'Trip'",
        new String[] {"" + group})));
    // Members are fetched after the group row is stored, so the test polls until all three (the
    // creator and both members) are in the table.
    TestSupport.until(() -> count(db.rawQuery("SELECT * FROM group_members WHERE group_id = ?",
        new String[] {"" + group})) == 3, 20000);
  }

  @Test
  public void membersAddedFromTheGroupDetail() throws Exception {
    UserDetail me = TestSupport.signIn("Mio", "\u5973\u6027", "1992-3-4");
    UserDetail hana = person("Hana");
    knownPeople(hana, person("Bob"));
    // The create_group.php answer is parsed into the group's UserDetail, which the detail screen
    // receives under "friend_detail".
    UserDetail group = new ServerResponse(post("create_group.php", "id", me.getId(),
        "name", "Hiking", "image", "", "member_ids", hana.getId()), true).getUserDetail();
    ActivityController<GroupDetailActivity> opened = Robolectric.buildActivity(GroupDetailActivity.class,
        new Intent(app, GroupDetailActivity.class).putExtra("friend_detail", group)).setup();
    GroupDetailActivity detail = opened.get();
    ListView memberList = (ListView) detail.findViewById(R.id.lv_members_GroupDetail);
    TestSupport.until(() -> memberList.getAdapter() != null, 20000);

    detail.findViewById(R.id.btn_add_member_GroupDetail).performClick();
    SelectGroupUserList select = TestSupport.open(shadowOf(detail).getNextStartedActivity());
    ListView people = (ListView) select.findViewById(R.id.lv_all_user_group);
    assertEquals(1, people.getAdapter().getCount());  // Hana is a member already
    assertTrue(row(people, 0).startsWith("Bob|"));
    people.performItemClick(null, 0, 0);
    menu(select, R.id.action_next);
    // The selection screen finishes only after the server has added the member, so the test waits
    // for it before querying.
    TestSupport.until(select::isFinishing, 20000);
    // The new member is appended after the existing ones.
    assertEquals("Mio Hana Bob", members(group.getId()));
    opened.pause().resume();  // back on the group detail
    // The detail screen must reload its members on resume, so the list grows to three.
    TestSupport.until(() -> memberList.getAdapter().getCount() == 3, 20000);
  }

  @Test
  public void groupNeedsANameAndAMember() throws Exception {
    TestSupport.signIn("Mio", "\u5973\u6027", "1992-3-4");
    knownPeople(person("Hana"));
    // Opened directly with an empty name and image and nobody selected.
    SelectGroupUserList select = TestSupport.open(new Intent(app, SelectGroupUserList.class).putExtra("NAME", "").putExtra("image", ""));
    menu(select, R.id.action_next);
    assertTrue(ShadowToast.showedToast(select.getString(R.string.error_text_invalid_group_name)));
    // Both errors are toasted on one tap, so the checks do not stop at the first problem.
    assertTrue(ShadowToast.showedToast(select.getString(R.string.error_zero_user_selected)));
    assertNull(ShadowDialog.getLatestDialog());  // no "Loading" while nothing is sent
  }
}
