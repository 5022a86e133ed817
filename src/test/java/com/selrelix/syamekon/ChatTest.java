/*
 * Exercises the one-to-one chat screen end to end against the stub server. It covers sending text,
 * images, video, locations, contacts and stickers, the free-message and coin rules, blocking, and
 * opening received media. Tests prepare state with signIn, which also registers the partner and
 * seeds local free messages and coins. They then reach the chat through openChat, the way a user
 * would, via the partner's detail screen. Helpers read the list through its cursor and adapter
 * views, drive input, and run the services the app queued; server state is checked by posting to
 * the same endpoints the app uses.
 */
package com.selrelix.syamekon;

import static com.selrelix.syamekon.TestSupport.file;
import static com.selrelix.syamekon.TestSupport.jpeg;
import static com.selrelix.syamekon.TestSupport.post;
import static com.selrelix.syamekon.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.other.PrefsHelper;
import com.selrelix.syamekon.services.DownloadService;
import com.selrelix.syamekon.services.ImageUploadingServices;
import com.selrelix.syamekon.services.StickerManageServices;
import com.selrelix.syamekon.services.VideoUploadService;
import com.selrelix.syamekon.storage.BlockedUserStore;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Chat with a user: ChatActivity opened by UserDetailActivity's chat button, against the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
  final Application app = RuntimeEnvironment.getApplication();
  /**
   * Set by signIn, and read by the other helpers through its id, so signIn must run first.
   */
  UserDetail me;
  /**
   * The partner's server id, set by signIn.
   */
  int partner;

  /** Signs this device's user in with free messages and coins, and registers the partner Hana. */
  void signIn(String myGender, String freeMessages, String coins) throws Exception {
    me = TestSupport.signIn("Taro", myGender, "1990-01-01");
    partner = TestSupport.register("Hana", "女性", "1992-02-02", "35.6,139.7");
    // Free messages are stored per user id and coins globally, both as strings.
    PrefsHelper.saveMessage(app, "" + me.getId(), freeMessages);
    CoinPrefs.saveCoin(app, coins);
  }

  /** Opens the chat as the app does: the chat button of the partner's detail screen. */
  ChatActivity openChat() throws Exception {
    // The partner is fetched as the server describes them, so the detail screen gets the same
    // fields a real listing would.
    UserDetail friend = new ServerResponse(post("get_user_detail.php", "id", "" + partner), true).getUserDetail();
    Activity detail = Robolectric.buildActivity(UserDetailActivity.class,
        new Intent(app, UserDetailActivity.class).putExtra("friend_detail", friend)).setup().get();
    detail.findViewById(R.id.tv_user_chat_list_view).performClick();
    // The chat button must start ChatActivity, and the intent is then opened as a real activity
    // and given time to load.
    Intent chat = TestSupport.nextStarted(detail, 5000);
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    ChatActivity a = TestSupport.open(chat);
    TestSupport.idle(300);
    return a;
  }

  ChatActivity openChat(String myGender, String freeMessages, String coins) throws Exception {
    signIn(myGender, freeMessages, coins);
    return openChat();
  }

  JSONArray serverMessages() throws Exception {
    // Reads the server's copy of the conversation between this user and the partner; tests count
    // and inspect it to prove what the app sent.
    return new JSONObject(post("get_message.php", "id", "" + me.getId(), "friend_id", "" + partner, "chat_type", "1"))
        .getJSONArray("details");
  }

  /** This chat's server message of that type, or null. */
  JSONObject serverMessage(int type) throws Exception {
    JSONArray all = serverMessages();
    // Returns the first message of the type; the tests here use 1 for text, 2 image, 3 video, 4
    // location, 5 sticker and 6 contact.
    for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("type") == type) return all.getJSONObject(i);
    return null;
  }

  int serverPoints() throws Exception {
    // Points are the server-side balance change for this user, and paid sends make it negative,
    // e.g. -100 after one paid text.
    return new JSONArray(post("getdate.php", "uid", "" + me.getId())).getJSONObject(0).getInt("points");
  }

  /** Position of the chat list row holding text, or -1; fails when two rows hold it. */
  static int row(ChatActivity a, String text) {
    // Reads the adapter's cursor directly, so it sees every stored row whether or not the list has
    // laid it out.
    Cursor c = a.chatAdapter.getCursor();
    int found = -1;
    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
      if (!text.equals(c.getString(c.getColumnIndex("message")))) continue;
      // A second match fails the test, so a message shown twice is caught.
      assertEquals("shown once: " + text, -1, found);
      found = c.getPosition();
    }
    return found;
  }

  static String shown(ChatActivity a, int position, int textView) {
    // Builds a fresh view for the position, without a convertView, and reads the given text view
    // from it.
    return text(a.chatList.getAdapter().getView(position, null, a.chatList), textView);
  }

  /** The row a text message was last bound to, as the list hands it back for reuse when scrolling. */
  static View reused(ChatActivity a, String text) {
    // Callers pass the result as convertView for a message of another kind, checking that a row
    // first bound for text shows the right parts once rebound.
    return a.chatList.getAdapter().getView(row(a, text), null, a.chatList);
  }

  static void click(ChatActivity a, int position) {
    ListView list = a.chatList;
    // The fresh row view is passed with the position as both position and id, so the item click
    // listener gets what a real tap would give.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
  }

  static void type(ChatActivity a, String text) {
    ((EditText) a.findViewById(R.id.et_message)).setText(text);
    // Sending through the button runs the app's checks on coins, free messages and blocking.
    a.findViewById(R.id.iv_send_message).performClick();
  }

  /** Clicks an entry of the attachment menu (the header's add button). */
  static void attach(ChatActivity a, int entry) {
    // The add button shows the menu dialog first, and the entry is looked up in the latest dialog,
    // so nothing else may open a dialog in between.
    a.findViewById(R.id.btn_AddMore_chat_screen).performClick();
    ShadowDialog.getLatestDialog().findViewById(entry).performClick();
  }

  static void yes(AlertDialog d) {
    // In these dialogs the confirming choice is the neutral button, and the pause after it lets
    // the click's work run.
    d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    TestSupport.idle(300);
  }

  /** Runs the next service of that class the app started, as the host would. */
  static <T extends Service> T runService(Class<T> type) {
    // started finds the intent the app used, so the service sees the same extras; creating it and
    // sending one start command mirrors a start by the host.
    return Robolectric.buildService(type, TestSupport.started(type)).create().startCommand(0, 1).get();
  }

  /** The host's part: the phone book answering a picked phone row, the media store scanning a file. */
  public static class Phone extends ContentProvider {
    public boolean onCreate() { return true; }
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      MatrixCursor c = new MatrixCursor(new String[] {"display_name", "data1", "photo_uri"});
      File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
      // Every query answers with one row for Ken. The photo column is set only when the URI ends
      // in "2", pointing at photo.jpg on external storage, so contact 1 has no photo and contact 2
      // has one.
      c.addRow(new Object[] {"Ken", "09012345678", u.getLastPathSegment().equals("2") ? Uri.fromFile(photo).toString() : null});
      return c;
    }
    public Bundle call(String method, String arg, Bundle extras) {
      Bundle out = new Bundle();
      // Every call, whatever its method, is answered with a file URI made from arg under
      // EXTRA_STREAM.
      out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
      return out;
    }
    public String getType(Uri u) { return null; }
    public Uri insert(Uri u, ContentValues v) { return null; }
    public int delete(Uri u, String s, String[] a) { return 0; }
    public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void openChatShowsHeaderHistoryLastSeenAndActions() throws Exception {
    signIn("男性", "5", "0");
    MessageModel earlier = new MessageModel(); // stored on an earlier visit
    earlier.setUserId(me.getId());
    earlier.setFriendId(partner);
    earlier.setMessage("from yesterday");
    earlier.setMessageType(1);
    earlier.setChatType(1);
    // This message is stored on the device only, while the next one exists only on the server, so
    // the screen must merge both sources.
    new BlockedUserStore(app).insertMessage(earlier);
    post("message.php", "id", "" + partner, "friend_id", "" + me.getId(), "message", "are you there?", "type", "1");
    ChatActivity a = openChat();
    assertEquals("Hana", text(a.findViewById(R.id.tv_Username_chat_screen)));
    TextView status = (TextView) a.findViewById(R.id.tv_Status_chat_screen);
    // Waits for both the fetched server message and a last-seen status, since the two load
    // separately.
    TestSupport.until(() -> row(a, "are you there?") >= 0 && status.getText().toString().startsWith("last seen"), 20000);
    // This user's messages use the plain text view and the partner's the _f one, so these lines
    // check each side's layout.
    assertEquals("from yesterday", shown(a, row(a, "from yesterday"), R.id.tv_message_chat_item));
    assertEquals("are you there?", shown(a, row(a, "are you there?"), R.id.tv_message_chat_item_f));
    // Status "1" marks the partner online, and the screen must pick this up by itself, hence the
    // longer wait.
    post("last_seen_set.php", "id", "" + partner, "status", "1");
    TestSupport.until(() -> status.getText().toString().equals("online"), 40000);

    // Tapping the status line opens the partner's detail screen.
    status.performClick();
    Intent detail = TestSupport.nextStarted(a, 2000);
    assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals(partner, ((UserDetail) detail.getParcelableExtra("friend_detail")).getId());

    // the item ActionBarSherlock hands over for its home button (the window has no title bar)
    a.onOptionsItemSelected(new ActionMenuItem(a, 0, android.R.id.home, 0, 0, ""));
    // The home button shows a profile dialog with the partner's name and an under-construction
    // note.
    Dialog profile = ShadowDialog.getLatestDialog();
    assertEquals("Hana", text(profile.findViewById(R.id.tv_user_name_dialog)));
    assertEquals(a.getString(R.string.underconstruction), text(profile.findViewById(R.id.tv_tell_no_profile)));

    a.findViewById(R.id.btn_Back_chat_screen).performClick();
    assertTrue(a.isFinishing());
  }

  @Test
  public void sendTextSpendsAFreeMessageFirst() throws Exception {
    // With 5 free messages and 500 coins, the send must use a free message, leaving 4, and must
    // not touch the coins or the server points.
    ChatActivity a = openChat("男性", "5", "500");
    type(a, "hello Hana");
    TestSupport.until(() -> serverMessages().length() == 1 && row(a, "hello Hana") >= 0, 20000);
    TestSupport.idle(1000);
    assertEquals("hello Hana", shown(a, row(a, "hello Hana"), R.id.tv_message_chat_item));
    assertEquals("hello Hana", serverMessages().getJSONObject(0).getString("message"));
    assertEquals("4", PrefsHelper.getMessage(app, "" + me.getId()));
    assertEquals("500", CoinPrefs.getCoin(app));
    assertEquals(0, serverPoints());
  }

  @Test
  public void sendTextWithoutFreeMessagesCosts100Coins() throws Exception {
    // With no free messages and 150 coins, one text costs 100, leaving 50 locally and -100 in
    // server points.
    ChatActivity a = openChat("男性", "0", "150");
    type(a, "paid hello");
    TestSupport.until(() -> serverMessages().length() == 1 && row(a, "paid hello") >= 0 && serverPoints() == -100, 20000);
    assertEquals("50", CoinPrefs.getCoin(app));
  }

  @Test
  public void femaleUsersAlwaysHaveFreeMessages() throws Exception {
    // A female user with no free messages and no coins can still send, and nothing is charged.
    ChatActivity a = openChat("女性", "0", "0");
    type(a, "hi from her");
    TestSupport.until(() -> serverMessages().length() == 1 && row(a, "hi from her") >= 0, 20000);
    assertEquals("0", CoinPrefs.getCoin(app));
    assertEquals(0, serverPoints());
  }

  @Test
  public void tooFewCoinsShowTheCoinDialogWhichOpensThePurchaseScreen() throws Exception {
    // 99 coins is one short of the 100 a paid text costs, so the send must be refused with the
    // coin dialog.
    ChatActivity a = openChat("男性", "0", "99");
    type(a, "cannot pay");
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(a.getString(R.string.alert_no_enough_coin_to_send_msg), shadowOf(d).getMessage().toString());
    // Confirming opens PointsActivity and finishes the chat.
    yes(d);
    Intent points = TestSupport.nextStarted(a, 2000);
    assertEquals(PointsActivity.class.getName(), points.getComponent().getClassName());
    assertTrue(a.isFinishing());
    Activity p = TestSupport.open(points);
    // The purchase screen shows the current balance, and after a pause nothing has been sent or
    // charged.
    assertEquals("99", text(p.findViewById(R.id.tv_TotalCoin_popup_coin_detail)));
    TestSupport.idle(1000);
    assertEquals(0, serverMessages().length());
    assertEquals("99", CoinPrefs.getCoin(app));
  }

  @Test
  public void aBlockedPartnerGetsNoMessage() throws Exception {
    signIn("男性", "5", "0");
    // The block is stored on the device only, so the refusal must come from a local check before
    // any server call.
    new BlockedUserStore(app).insertBlockedUser(partner);
    ChatActivity a = openChat();
    type(a, "let me in");
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    // The alert names the partner after the fixed text; afterwards nothing has reached the server
    // and no free message has been spent.
    assertEquals(a.getString(R.string.cant_send_message_to_blocked_contact) + " Hana", shadowOf(d).getMessage().toString());
    TestSupport.idle(1000);
    assertEquals(0, serverMessages().length());
    assertEquals("5", PrefsHelper.getMessage(app, "" + me.getId()));
  }

  @Test
  public void sendImageFromGalleryFor500CoinsAndFromCamera() throws Exception {
    // With no free messages and 600 coins, the gallery image costs 500, leaving 100.
    ChatActivity a = openChat("男性", "0", "600");
    File picked = file("DCIM/pic.jpg", jpeg());
    attach(a, R.id.tv_gellary_chat_menu);
    Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    // The picked file's path shows at once as local row 0, before any upload.
    assertEquals(0, row(a, picked.getPath()));
    // The upload runs only when the queued service is started here.
    runService(ImageUploadingServices.class);
    TestSupport.until(() -> serverMessage(2) != null && serverPoints() == -500, 20000);
    assertEquals("100", CoinPrefs.getCoin(app));
    String name = serverMessage(2).getString("message");
    // The stored name must be fetchable from the server's images path, proving the file itself was
    // uploaded.
    assertEquals(200, new DefaultHttpClient().execute(new HttpGet("http://api.messenger.example/images/" + name))
        .getStatusLine().getStatusCode());

    // One free message is granted so the camera image goes out free, leaving the coins at 100.
    PrefsHelper.saveMessage(app, "" + me.getId(), "1");
    // Phone now answers for the media store, so the camera result can be resolved.
    Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
    attach(a, R.id.tv_camera_chat_menu);
    Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
    Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // Writes a JPEG at the path the camera intent asked for, relative to external storage, as a
    // camera app would.
    file(output.getPath().substring(Environment.getExternalStorageDirectory().getPath().length()), jpeg());
    shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    // The camera shot becomes the second local row.
    assertEquals(1, row(a, output.getPath()));
    runService(ImageUploadingServices.class);
    TestSupport.until(() -> serverMessages().length() == 2, 20000);
    assertEquals("100", CoinPrefs.getCoin(app));

    // offline, the upload is given up and the service stops instead of holding up the queue
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    PrefsHelper.saveMessage(app, "" + me.getId(), "1");
    attach(a, R.id.tv_gellary_chat_menu);
    shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(picked)));
    Service offline = runService(ImageUploadingServices.class);
    // Without a network the service must stop itself; nothing is checked on the server.
    TestSupport.until(() -> shadowOf(offline).isStoppedBySelf(), 5000);
  }

  @Test
  public void sendVideo() throws Exception {
    ChatActivity a = openChat("男性", "5", "0");
    // A 3000-byte file of zeros is enough for the upload.
    File clip = file("DCIM/clip.mp4", new byte[3000]);
    attach(a, R.id.tv_vodeo_chat_menu);
    Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
    assertEquals(0, row(a, clip.getPath()));
    runService(VideoUploadService.class);
    TestSupport.until(() -> serverMessage(3) != null, 20000);
    String name = serverMessage(3).getString("message");
    // Once uploaded, the row holding the device path is replaced by one holding the server's file
    // name, so the path must disappear.
    TestSupport.until(() -> row(a, name) >= 0 && row(a, clip.getPath()) < 0, 20000);
    // The video used one of the 5 free messages.
    assertEquals("4", PrefsHelper.getMessage(app, "" + me.getId()));
    // restarted by the system after it was stopped, the sticky service is handed no intent
    assertEquals(Service.START_NOT_STICKY,
        Robolectric.buildService(VideoUploadService.class).create().get().onStartCommand(null, 0, 2));
  }

  @Test
  public void sendLocation() throws Exception {
    // Permission is granted up front, so the first failure comes from the disabled provider.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    ChatActivity a = openChat("男性", "5", "0");
    type(a, "where are you?");
    TestSupport.until(() -> serverMessage(1) != null && row(a, "where are you?") >= 0, 20000);
    attach(a, R.id.tv_location_chat_menu);
    // With GPS still off, the location entry only shows the no-location toast.
    assertEquals(a.getString(R.string.error_no_location_found), ShadowToast.getTextOfLatestToast());
    shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // With GPS on and a device position set, the location is sent as "lat,lng" text of type 4.
    TestSupport.deviceAt(35.5, 139.25);
    attach(a, R.id.tv_location_chat_menu);
    TestSupport.until(() -> serverMessage(4) != null && row(a, "35.5,139.25") >= 0, 20000);
    assertEquals("35.5,139.25", serverMessage(4).getString("message"));
    // A text row is fed back as convertView for the location row, checking that the rebound row
    // shows its image part.
    View sent = a.chatList.getAdapter().getView(row(a, "35.5,139.25"), reused(a, "where are you?"), a.chatList);
    assertEquals(View.VISIBLE, sent.findViewById(R.id.rl_image_part).getVisibility());
  }

  @Test
  public void sendContact() throws Exception {
    // Phone now answers contact lookups.
    Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
    ChatActivity a = openChat("男性", "5", "0");
    attach(a, R.id.tv_contact_chat_menu);
    Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
    // A contact is sent as name, the number twice and a photo path, with the default path when the
    // contact has none.
    String text = "Ken,09012345678,09012345678,users/default.jpg";
    TestSupport.until(() -> serverMessage(6) != null && row(a, text) >= 0, 20000);
    assertEquals(text, serverMessage(6).getString("message"));

    // a contact with a photo can't be sent offline: the user is told
    file("photo.jpg", jpeg());
    // photo.jpg now exists for contact 2's photo URI, and with no active network the send ends in
    // the try-again toast.
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    attach(a, R.id.tv_contact_chat_menu);
    shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "2")));
    TestSupport.until(() -> a.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()), 5000);
  }

  @Test
  public void aSendTheServerRefusesSaysTryAgainAndEndsItsThread() throws Exception {
    signIn("男性", "5", "0");
    UserDetail gone = new UserDetail();   // no longer known to the server
    gone.setId(Integer.MAX_VALUE);
    gone.setName("Gone");
    ChatActivity a = TestSupport.open(new Intent(app, ChatActivity.class).putExtra("friend_detail", gone));
    type(a, "anyone there?");
    // The refusal must reach the user as the try-again toast.
    TestSupport.until(() -> a.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()), 20000);
    // The send's worker must also end: no live thread may still have SendMessageTask in its stack.
    TestSupport.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
        t -> java.util.Arrays.toString(t.getStackTrace()).contains("SendMessageTask")), 5000);
  }

  @Test
  public void sendStickerFromTheStoredStickers() throws Exception {
    TestSupport.shareStickerStorage();
    ChatActivity a = openChat("男性", "5", "0");
    // The sticker service fills the shared sticker folder, and the wait compares its file count
    // with the length of the server's list.
    runService(StickerManageServices.class);
    int catalogue = new JSONObject(post("getstickerlist.php", "id", "" + me.getId())).getJSONArray("details").length();
    File dir = new File(Environment.getExternalStorageDirectory(), "Syamekon/sticker");
    TestSupport.until(() -> dir.list() != null && dir.list().length == catalogue, 20000);
    attach(a, R.id.tv_file_chat_menu);
    GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_sticker);
    assertEquals(catalogue, grid.getAdapter().getCount());
    // Tapping the first sticker sends it as type 5, whose message is a file name that must exist
    // in the local folder.
    grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    TestSupport.until(() -> serverMessage(5) != null, 20000);
    String name = serverMessage(5).getString("message");
    assertTrue(new File(dir, name).exists());
    TestSupport.until(() -> row(a, name) >= 0, 20000);
  }

  /**
   * Depth-first search for the first GridView that is actually shown, skipping grids that are not.
   */
  static GridView shownGrid(View v) {
    if (v instanceof GridView && v.isShown()) return (GridView) v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      GridView found = shownGrid(((ViewGroup) v).getChildAt(i));
      if (found != null) return found;
    }
    return null;
  }

  @Test
  public void emojiKeyboardTypesIntoTheMessageField() throws Exception {
    ChatActivity a = openChat("男性", "5", "0");
    a.findViewById(R.id.iv_attachments_chat_screen).performClick();
    TestSupport.idle(500);
    // The emoji button must open the popup.
    assertTrue(a.emoticonsPopup.isShowing());
    View keys = a.emoticonsPopup.getContentView();
    GridView grid = shownGrid(keys);
    grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    EditText field = (EditText) a.findViewById(R.id.et_message);
    // Tapping the first emoji types exactly its character into the message field.
    assertEquals(((Emojicon) grid.getItemAtPosition(0)).getEmoji(), field.getText().toString());
    View back = keys.findViewById(com.rockerhieu.emojicon.R.id.emojis_backspace);
    // A down and up touch pair on backspace must delete that emoji and leave the field empty.
    back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    back.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
    assertEquals("", field.getText().toString());
  }

  @Test
  public void receivedImageVideoLocationAndContactOpen() throws Exception {
    signIn("男性", "5", "0");
    // contact carries a photo path and bare has an empty fourth field; both are sent by the
    // partner as type 6 contact texts.
    String from = "" + partner, to = "" + me.getId(), contact = "Ken,0901,0902,users/default.jpg", bare = "Mai,0903,0904,";
    // Puts the image on the server as p1.jpg, in base64, so the image message can refer to it.
    post("upload_image.php", "name", "p1.jpg", "content", android.util.Base64.encodeToString(jpeg(), 0));
    // Uploads a 2048-byte video in the multipart field uploaded_file, and the download later must
    // produce exactly that length.
    HttpPost upload = new HttpPost("http://api.messenger.example/upload_fil.php");
    MultipartEntity parts = new MultipartEntity();
    parts.addPart("uploaded_file", new FileBody(file("v1.mp4", new byte[2048])));
    upload.setEntity(parts);
    new DefaultHttpClient().execute(upload).getEntity().consumeContent();
    post("message.php", "id", from, "friend_id", to, "message", "p1.jpg", "type", "2");
    post("message.php", "id", from, "friend_id", to, "message", "v1.mp4", "type", "3");
    post("message.php", "id", from, "friend_id", to, "message", "35.1,139.2", "type", "4");
    post("message.php", "id", from, "friend_id", to, "message", contact, "type", "6");
    post("message.php", "id", from, "friend_id", to, "message", bare, "type", "6");
    post("message.php", "id", from, "friend_id", to, "message", "see you", "type", "1");
    ChatActivity a = openChat();
    TestSupport.until(() -> row(a, contact) >= 0 && row(a, "see you") >= 0, 20000);

    // The first tap on a received image asks for confirmation, then opens it full screen at its
    // media URL.
    click(a, row(a, "p1.jpg"));
    AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(a.getString(R.string.see_image_alert), shadowOf(unlock).getMessage().toString());
    yes(unlock);
    Intent image = shadowOf(a).getNextStartedActivity();
    assertEquals(FullScreenImage.class.getName(), image.getComponent().getClassName());
    assertEquals("https://chat-media.example/images/p1.jpg", image.getStringExtra("image_url"));
    // Clearing the dialog record lets the next check prove that a second tap opens the image
    // without asking.
    ShadowAlertDialog.reset();
    click(a, row(a, "p1.jpg"));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(FullScreenImage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    click(a, row(a, "v1.mp4"));
    AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(a.getString(R.string.see_video_alert), shadowOf(download).getMessage().toString());
    yes(download);
    runService(DownloadService.class);
    File video = new File(Environment.getExternalStorageDirectory(), "Syamekon/images/v1.mp4");
    TestSupport.until(() -> video.length() == 2048, 20000);
    TestSupport.idle(500);
    click(a, row(a, "v1.mp4"));
    Intent play = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    assertEquals(Uri.fromFile(video), play.getData());
    assertEquals("video/*", play.getType());

    // A row first bound for text is rebound for the partner's location and must show the
    // partner-side image part.
    View place = a.chatList.getAdapter().getView(row(a, "35.1,139.2"), reused(a, "see you"), a.chatList);
    assertEquals(View.VISIBLE, place.findViewById(R.id.rl_image_part_f).getVisibility());
    click(a, row(a, "35.1,139.2"));
    // Tapping the location opens a geo URI at its coordinates.
    assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().startsWith("geo:35.1,139.2?q="));

    // A contact without a photo shows its name and a save hint.
    assertEquals("Mai\nclick to save contact", shown(a, row(a, bare), R.id.tv_message_chat_item_f));
    // Tapping a contact starts the insert-contact screen with its name and its first number.
    click(a, row(a, contact));
    Intent save = shadowOf(a).getNextStartedActivity();
    assertEquals(ContactsContract.Intents.Insert.ACTION, save.getAction());
    assertEquals("Ken", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
    assertEquals("0901", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
  }
}
