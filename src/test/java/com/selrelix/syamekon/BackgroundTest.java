/*
 * Checks the app's background services and the dashboard's side-menu lists against the stub
 * server. Each test signs a user in through TestSupport and prepares server data by posting to it
 * directly. It then runs a service through Robolectric's service controller and waits with
 * TestSupport.until for an observable effect. Finally it opens a screen and asserts what it shows.
 * A nested ContentProvider plays the phone's address book, fed from a static row list that a test
 * must clear before use.
 */
package com.selrelix.syamekon;

import static com.selrelix.syamekon.TestSupport.post;
import static com.selrelix.syamekon.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.GridView;
import android.widget.ListView;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.services.ContactUpdateServices;
import com.selrelix.syamekon.services.StickerManageServices;
import com.selrelix.syamekon.services.UpdateLastSeenService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Background work: contact sync, sticker sync, own last seen, chat history and favourites. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** The phone's address book: rows {contact id, has phone "0"/"1", number}. */
  public static class Contacts extends ContentProvider {
    /**
     * The list is static, so it is shared by every instance and every test; a number is read only
     * when the row's flag is "1".
     */
    static final List<String[]> rows = new ArrayList<String[]>();

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      // Two kinds of query are answered: the phone-number table, filtered to the contact id in
      // args[0], and any other URI, which lists every contact with its has-phone flag.
      boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
      MatrixCursor c = new MatrixCursor(phones ? new String[] {"contact_id", "data1"}
          : new String[] {"_id", "has_phone_number"});
      // Phone queries need args[0]; a row flagged "0" is never returned there, so contact 3 and
      // its null number never reach a phone lookup.
      for (String[] r : rows)
        if (!phones) c.addRow(new Object[] {r[0], r[1]});
        else if (r[0].equals(args[0]) && r[1].equals("1")) c.addRow(new Object[] {r[0], r[2]});
      return c;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /**
   * Builds a fresh row view for the position and reads the name field from it, so the check goes
   * through the adapter's binding rather than its data.
   */
  private static String name(ListView list, int position) {
    return text(list.getAdapter().getView(position, null, list), R.id.tv_Name_SelectUser);
  }

  @Test
  public void contactOnThePhoneThatTheServerKnowsAppearsAsFavourite() throws Exception {
    UserDetail me = TestSupport.signIn("Ken", "\u7537\u6027", "1990-1-1");
    // Derives a phone number unique to this user from its id, e.g. id 42 gives 09010000042; Aya
    // registers with it so the server can match her.
    String known = "090" + (10000000 + me.getId());
    int aya = new JSONArray(post("u_reg.php", "name", "Aya", "gender", "\u5973\u6027", "dob", "1993-3-3", "phone", known))
        .getJSONObject(0).getInt("id");
    Contacts.rows.clear();
    // The address book holds Aya's number in dashed form, e.g. 090-1000-0042. Contact 2 has a
    // number no one registered and contact 3 has no phone, so Aya is the only expected match.
    Contacts.rows.add(new String[] {"1", "1", known.substring(0, 3) + "-" + known.substring(3, 7) + "-" + known.substring(7)});
    Contacts.rows.add(new String[] {"2", "1", "070-0000-0001"});
    Contacts.rows.add(new String[] {"3", "0", null});
    // Registers the provider under the contacts authority so the app's contact queries reach it.
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

    RecentChatList dashboard = Robolectric.buildActivity(RecentChatList.class).setup().get();
    // A one-element array lets the anonymous receiver increment a counter owned by the test
    // method.
    int[] updates = {0};
    android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(
        new android.content.BroadcastReceiver() {
          @Override public void onReceive(android.content.Context c, Intent i) { updates[0]++; }
        }, new android.content.IntentFilter("contact_list_updated"));
    // every dashboard start syncs again: the second sync must not list the friend twice
    Robolectric.buildService(ContactUpdateServices.class, TestSupport.started(ContactUpdateServices.class)).create()
        .startCommand(0, 1).startCommand(0, 2);
    // Waiting for two broadcasts lets both syncs finish before the favourites are read.
    TestSupport.until(() -> updates[0] == 2, 20000);

    Favourites favourites = TestSupport.sideMenu(dashboard, 2);
    ListView list = (ListView) favourites.findViewById(R.id.lv_users_UserListScreen);
    // Exactly one row proves both that unmatched contacts are left out and that the repeated sync
    // did not add Aya twice.
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Aya", name(list, 0));
    // Clicking the row must open the detail screen with the matched user as the "friend_detail"
    // parcelable.
    list.performItemClick(null, 0, 0);
    Intent detail = shadowOf(favourites).getNextStartedActivity();
    assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals(aya, ((UserDetail) detail.getParcelableExtra("friend_detail")).getId());
  }

  @Test
  public void stickerListedByTheServerBecomesPickableInTheChat() throws Exception {
    UserDetail me = TestSupport.signIn("Rin", "\u5973\u6027", "1991-2-2");
    TestSupport.shareStickerStorage();
    UserDetail mai = TestSupport.person("Mai");
    ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
        new Intent(app, ChatActivity.class).putExtra("friend_detail", mai)).setup().get();
    ServiceController<StickerManageServices> sync =
        Robolectric.buildService(StickerManageServices.class, TestSupport.started(StickerManageServices.class)).create().startCommand(0, 1);
    JSONArray listed = new JSONObject(post("getstickerlist.php", "id", me.getId())).getJSONArray("details");
    assertTrue(listed.length() > 0);
    TestSupport.until(() -> shadowOf(sync.get()).isStoppedBySelf(), 20000);

    // Opens the attachment menu and then its sticker entry, which shows a second dialog holding
    // the sticker grid.
    chat.findViewById(R.id.btn_AddMore_chat_screen).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_file_chat_menu).performClick();
    Dialog stickers = ShadowDialog.getLatestDialog();
    GridView grid = (GridView) stickers.findViewById(R.id.gv_sticker);
    // The grid must offer one file per listed sticker, in the server's order, each named image
    // plus ext and not empty.
    assertEquals(listed.length(), grid.getAdapter().getCount());
    for (int i = 0; i < listed.length(); i++) {
      File picture = (File) grid.getAdapter().getItem(i);
      assertEquals(listed.getJSONObject(i).getString("image") + listed.getJSONObject(i).getString("ext"), picture.getName());
      assertTrue(picture.length() > 0);
    }
  }

  @Test
  public void myLastSeenReachesTheServerWhileTheServiceRuns() throws Exception {
    UserDetail me = TestSupport.signIn("Sho", "\u7537\u6027", "1989-9-9");
    // Opening the dashboard makes the app start the last-seen service, and started retrieves that
    // intent so it can be run below.
    Robolectric.buildActivity(RecentChatList.class).setup();
    Intent start = TestSupport.started(UpdateLastSeenService.class);
    // The dashboard alone must mark the user online before the service runs.
    TestSupport.until(() -> TestSupport.lastSeen(me.getId()).equals("online"), 20000);
    // Posting status "0" takes the user off "online", so the next online can only come from the
    // service.
    post("last_seen_set.php", "id", me.getId(), "status", "0");

    ServiceController<UpdateLastSeenService> service =
        Robolectric.buildService(UpdateLastSeenService.class, start).create().startCommand(0, 1);
    TestSupport.until(() -> TestSupport.lastSeen(me.getId()).equals("online"), 20000);
    // Destroying the service must leave a last-seen time on the server, read back as text
    // beginning "last seen ".
    service.destroy();
    TestSupport.until(() -> TestSupport.lastSeen(me.getId()).startsWith("last seen "), 20000);
  }

  @Test
  public void chatsAppearInTheHistoryNewestFirstAndOpen() throws Exception {
    UserDetail me = TestSupport.signIn("Yui", "\u5973\u6027", "1994-4-4");
    int nao = TestSupport.register("Nao", "\u5973\u6027", "1995-5-5", "35.6,139.7");
    int emi = TestSupport.register("Emi", "\u5973\u6027", "1996-6-6", "35.6,139.7");
    post("message.php", "id", nao, "friend_id", me.getId(), "message", "hi from Nao", "type", "1");
    post("message.php", "id", emi, "friend_id", me.getId(), "message", "hi from Emi", "type", "1");
    // Emi creates the group Tea with this user as its only listed member, and its id is read from
    // details.id of the reply.
    int tea = new JSONObject(post("create_group.php", "id", emi, "name", "Tea", "image", "", "member_ids", me.getId()))
        .getJSONObject("details").getInt("id");
    post("message_group.php", "id", emi, "friend_id", tea, "message", "tea at 3?", "type", "1");
    // Four pushes are expected, for the two direct messages and the group activity, and all of
    // them are delivered before the dashboard opens.
    assertEquals(4, TestSupport.deliverPushes(me.getId()));

    RecentChatList dashboard = Robolectric.buildActivity(RecentChatList.class).setup().get();
    ChatHistory history = TestSupport.sideMenu(dashboard, 1);
    ListView list = (ListView) history.findViewById(R.id.lv_users_UserListScreen);
    // There are three rows, one per conversation, newest first: the group message was sent last,
    // then Emi's message, then Nao's.
    assertEquals(3, list.getAdapter().getCount());
    assertEquals("Tea", name(list, 0));
    assertEquals("Emi", name(list, 1));
    assertEquals("Nao", name(list, 2));
    // Position 0 is the group, whose detail carries isGroup and the group's id rather than a
    // user's.
    list.performItemClick(null, 0, 0);
    UserDetail group = shadowOf(history).getNextStartedActivity().getParcelableExtra("friend_detail");
    assertTrue(group.isGroup());
    assertEquals(tea, group.getId());
    // Position 2 is Nao; the chat that opens must show her name and, once loaded, her one message
    // in the friend-side text view.
    list.performItemClick(null, 2, 0);
    ChatActivity chat = TestSupport.open(shadowOf(history).getNextStartedActivity());
    assertEquals(nao, chat.friend.getId());
    assertEquals("Nao", text(chat.findViewById(R.id.tv_Username_chat_screen)));
    ListView rows = (ListView) chat.findViewById(R.id.lv_chat);
    // The adapter is set and filled asynchronously, so the wait checks for null before counting.
    TestSupport.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 20000);
    assertEquals("hi from Nao", text(rows.getAdapter().getView(0, null, rows), R.id.tv_message_chat_item_f));
  }
}
