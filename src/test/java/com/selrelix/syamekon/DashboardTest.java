/*
 * Drives RecentChatList under Robolectric against the backend that TestSupport.post reaches: each
 * test registers users or posts data, signs in, opens the dashboard through dashboard(), then
 * clicks views and polls with TestSupport.until until the asynchronous loads land in adapters, map
 * markers, toasts, notifications or stored preferences. The helpers share the run-unique RUN
 * suffix and YEAR, so assertions match only rows this run created. names() reads display names
 * from any adapter of UserDetail, started() checks which screen was launched next and returns the
 * user it carries, and search() drives the search dialog and waits for fresh adapters. The view
 * mode is read back from HitomeStorage under "view": "1" for list, "2" for grid and "3" for map.
 */
package com.selrelix.syamekon;

import static com.selrelix.syamekon.TestSupport.post;
import static com.selrelix.syamekon.TestSupport.text;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.storage.BlockedUserStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/** The dashboard (RecentChatList): users as list, grid and map, search, timeline, menus, view requests and syncs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {
  /** Names and birth years unique to this run, so rows from other tests or runs never match. */
  static final String RUN = Long.toString(System.nanoTime() % 2176782336L, 36);
  /**
   * Picks a year from 1830 to 1917 in steps of three; a test uses YEAR, YEAR+1 and YEAR+2, so two
   * runs with different values never share a birth year (for example 1830 to 1832 against 1833 to
   * 1835).
   */
  static final int YEAR = 1830 + new Random().nextInt(30) * 3;

  /** Opens the dashboard as registration and the daily check do, once its first users are shown. */
  static RecentChatList dashboard(Intent intent) throws Exception {
    // setup() runs create, start and resume; the poll then waits up to 20000 ms for the progress
    // bar to be hidden before handing the screen back.
    RecentChatList rcl = Robolectric.buildActivity(RecentChatList.class, intent).setup().get();
    TestSupport.until(() -> rcl.progressBar.getVisibility() == View.GONE, 20000);
    return rcl;
  }

  /**
   * Uses a plain intent with no extras, unlike the notification intent that
   * viewRequestIsAnsweredYesOrNo passes.
   */
  static RecentChatList dashboard() throws Exception {
    return dashboard(new Intent(RuntimeEnvironment.getApplication(), RecentChatList.class));
  }

  /**
   * Casts every item to UserDetail, so it only works with user adapters and not with the timeline
   * adapter, whose rows are maps.
   */
  static List<String> names(ListAdapter adapter) {
    List<String> out = new ArrayList<String>();
    for (int i = 0; i < adapter.getCount(); i++) out.add(((UserDetail) adapter.getItem(i)).getName());
    return out;
  }

  /**
   * nextStarted waits up to 5000 ms for the next launched intent; the class check fails the test
   * on a wrong screen, and the result is null for screens launched without a "friend_detail"
   * extra.
   */
  static UserDetail started(RecentChatList rcl, Class<?> screen) {
    Intent next = TestSupport.nextStarted(rcl, 5000);
    assertEquals(screen.getName(), next.getComponent().getClassName());
    return next.getParcelableExtra("friend_detail");
  }

  /** Types the filter into the search dialog and presses Go. */
  static void search(RecentChatList rcl, int genderButton, String from, String to) throws Exception {
    // Keeps the current adapters by identity so the wait at the end can tell when the search
    // result has replaced them.
    Object list = rcl.listAdapter, grid = rcl.gridAdapter;
    rcl.findViewById(R.id.btn_search_Dashboard).performClick();
    assertTrue(rcl.searchDialog.isShowing());
    rcl.searchDialog.findViewById(genderButton).performClick();
    ((EditText) rcl.searchDialog.findViewById(R.id.et_fromage_popupSearch)).setText(from);
    ((EditText) rcl.searchDialog.findViewById(R.id.et_toage_popupSearch)).setText(to);
    rcl.searchDialog.findViewById(R.id.btn_Go_popupSearch).performClick();
    assertFalse(rcl.searchDialog.isShowing());
    // Ends once either adapter is a new object, so a result with the same row count as before
    // still ends the wait.
    TestSupport.until(() -> rcl.listAdapter != list || rcl.gridAdapter != grid, 20000);
  }

  @Test
  public void usersAsListAndGridOpenTheUser() throws Exception {
    // Puts the device 0.02 degrees of latitude south of the registered user, a distance the row
    // must show as "2.0km".
    TestSupport.deviceAt(35.68, 139.76);
    // A birthday one day after today, thirty years back, means the thirtieth birthday is not yet
    // reached, so the row must show 29 and not 30.
    java.time.LocalDate born = java.time.LocalDate.now().plusDays(1).minusYears(30);   // 30 tomorrow
    // The birth date is written year-month-day without leading zeros, the same form signIn and the
    // profile screen use.
    int aki = TestSupport.register("Aki" + RUN, "女性",
        born.getYear() + "-" + born.getMonthValue() + "-" + born.getDayOfMonth(), "35.70,139.76");
    TestSupport.signIn("Me" + RUN, "男性", "1990-1-1");
    RecentChatList rcl = dashboard();
    // Other users can be listed too, so the test waits for the name and then looks up its position
    // instead of assuming one.
    TestSupport.until(() -> names(rcl.loadMoreListView.getAdapter()).contains("Aki" + RUN), 20000);
    int at = names(rcl.loadMoreListView.getAdapter()).indexOf("Aki" + RUN);
    // Passing a null convertView makes the adapter build a fresh row to read.
    View row = rcl.loadMoreListView.getAdapter().getView(at, null, rcl.loadMoreListView);
    assertEquals("性別:女性 年齢:29", text(row, R.id.tv_Age_ListAllUser));
    assertEquals("2.0km", text(row, R.id.tv_distance_ListAllUser));
    // The list button is hidden while list mode is the active view.
    assertEquals(View.GONE, rcl.listViewButton.getVisibility());
    TestSupport.screen(rcl, new File("target/screens/dashboard-list.png"));

    rcl.findViewById(R.id.btn_gridview_Dashboard).performClick();
    assertEquals("2", HitomeStorage.getValue(rcl, "view"));
    assertEquals(View.VISIBLE, rcl.gridView.getVisibility());
    assertEquals(View.GONE, rcl.loadMoreListView.getVisibility());
    // The grid must hold the same users in the same order, which is what lets the list position be
    // reused for the grid cell and click.
    assertEquals(names(rcl.loadMoreListView.getAdapter()), names(rcl.gridView.getAdapter()));
    assertEquals("Aki" + RUN, text(rcl.gridView.getAdapter().getView(at, null, rcl.gridView), R.id.tv_Name_itemGrid));
    TestSupport.screen(rcl, new File("target/screens/dashboard-grid.png"));   // binds the cells at the picture's size
    // The second capture is taken after the first one has bound the cells.
    TestSupport.screen(rcl, new File("target/screens/dashboard-grid.png"));
    // Clicks with a null view and id 0, so the app must pick the user by position alone.
    rcl.gridView.performItemClick(null, at, 0);
    assertEquals(aki, started(rcl, UserDetailActivity.class).getId());

    rcl.findViewById(R.id.btn_listview_Dashboard).performClick();
    assertEquals("1", HitomeStorage.getValue(rcl, "view"));
    assertEquals(View.VISIBLE, rcl.loadMoreListView.getVisibility());
    rcl.loadMoreListView.performItemClick(null, at, 0);
    assertEquals(aki, started(rcl, UserDetailActivity.class).getId());
  }

  @Test
  public void searchByGenderAndAgeThenClear() throws Exception {
    // Everyone born on the first of January of YEAR has already turned this age in the current
    // year, so from and to can both be this one value.
    String age = "" + (java.time.Year.now().getValue() - YEAR);
    TestSupport.register("Hana" + RUN, "女性", YEAR + "-1-1", "");
    TestSupport.register("Taro" + RUN, "男性", YEAR + "-1-1", "");
    TestSupport.signIn("Me" + RUN, "男性", "1990-1-1");
    RecentChatList rcl = dashboard();
    // Equal from and to ages, with the female button, leave only women of exactly that age.
    search(rcl, R.id.rb_female_popupSearch, age, age);
    List<String> found = names(rcl.loadMoreListView.getAdapter());
    assertTrue(found.contains("Hana" + RUN));
    assertFalse(found.contains("Taro" + RUN));
    // Checks the backing users list as well as the adapter, so the filter must apply to the data
    // and not only to what is drawn.
    for (Object u : rcl.users) assertEquals("女性", ((UserDetail) u).getGender());

    rcl.findViewById(R.id.btn_clearsearch_Dashboard).performClick();
    // Clearing the search must bring back the man the filter hid, with the woman still listed.
    TestSupport.until(() -> names(rcl.loadMoreListView.getAdapter()).contains("Taro" + RUN), 20000);
    assertTrue(names(rcl.loadMoreListView.getAdapter()).contains("Hana" + RUN));
  }

  /** Flings a list or grid up and then down to its end, as a finger does. */
  static void flingToEnd(AbsListView view) {
    // The first fling moves toward the start and the second toward the end, where a further page
    // is asked for; each idle lets the fling animation run its course.
    view.fling(-50000);
    TestSupport.idle(1000);
    view.fling(50000);
    TestSupport.idle(1000);
  }

  @Test
  public void pagingKeepsTheFilterAndStopsBelowSixteenUsers() throws Exception {
    int now = java.time.Year.now().getValue();
    // few is the age of the YEAR+1 births (two women) and many that of the YEAR+2 births
    // (twenty-one women and one man).
    String few = "" + (now - YEAR - 1), many = "" + (now - YEAR - 2);
    for (int i = 0; i < 2; i++) TestSupport.register("Few" + i + RUN, "女性", (YEAR + 1) + "-1-1", "");
    for (int i = 0; i < 21; i++) TestSupport.register("Many" + i + RUN, "女性", (YEAR + 2) + "-1-1", "");
    TestSupport.register("Other" + RUN, "男性", (YEAR + 2) + "-1-1", "");
    TestSupport.signIn("Me" + RUN, "男性", "1990-1-1");
    RecentChatList rcl = dashboard();

    search(rcl, R.id.rb_female_popupSearch, many, many);
    // One page holds 20 users, so only 20 of the 21 matching women come first.
    assertEquals(20, rcl.loadMoreListView.getAdapter().getCount());
    flingToEnd(rcl.loadMoreListView);
    // Reaching the end loads the next page, bringing the 21st woman in.
    TestSupport.until(() -> rcl.loadMoreListView.getAdapter().getCount() > 20, 20000);
    // Every row after paging still starts with "Many", so the next page kept both gender and age;
    // the man of the same age and the two younger women stay out.
    for (String name : names(rcl.loadMoreListView.getAdapter())) assertTrue(name.startsWith("Many"));

    search(rcl, R.id.rb_female_popupSearch, few, few);
    rcl.findViewById(R.id.btn_gridview_Dashboard).performClick();
    // Only two users match, fewer than sixteen, so the grid must stop asking for more pages.
    assertTrue(rcl.gridView.getAdapter().getCount() < 16);
    // Reads the grid's private hasMoreItems flag by reflection; false means no further page will
    // be loaded.
    assertFalse((Boolean) ReflectionHelpers.getField(rcl.gridView, "hasMoreItems"));

    // Searching again from grid mode must rebuild the grid with a full first page and let paging
    // start over.
    search(rcl, R.id.rb_female_popupSearch, many, many);
    assertEquals(20, rcl.gridView.getAdapter().getCount());
    flingToEnd(rcl.gridView);
    TestSupport.until(() -> rcl.gridView.getAdapter().getCount() > 20, 20000);
    for (String name : names(rcl.gridView.getAdapter())) assertTrue(name.startsWith("Many"));
  }

  @Test
  public void mapShowsUsersWithinTwentyKmByGenderAndOpensThem() throws Exception {
    // From here one user is 0.09 degrees north (about 10 km), one is 0.1 degrees south (about 11
    // km) and the rest are 0.3 degrees north (about 33 km), past the 20 km limit.
    TestSupport.deviceAt(60.0, 10.0);
    int ken = TestSupport.register("Ken" + RUN, "男性", "1990-1-1", "60.09,10.0");
    int yui = TestSupport.register("Yui" + RUN, "女性", "1990-1-1", "59.9,10.0");
    // Twenty-one users sit at about 33 km, more than a 20-user page, and none of them may become a
    // marker.
    for (int i = 0; i < 21; i++) TestSupport.register("Far" + RUN, "女性", "1990-1-1", "60.3,10.0");
    TestSupport.signIn("Me" + RUN, "男性", "1990-1-1");
    RecentChatList rcl = dashboard();
    rcl.findViewById(R.id.btn_mapview_Dashboard).performClick();
    // The security toast appears as soon as map mode is chosen, before any marker is added.
    assertEquals(rcl.getString(R.string.securitymap), ShadowToast.getTextOfLatestToast());
    GoogleMap map = ((MapFragment) rcl.getFragmentManager().findFragmentById(R.id.mapView_Dashboard)).getMap();
    // The poll below keeps reading this one list reference taken from the map by reflection.
    List<Marker> markers = ReflectionHelpers.getField(map, "markers");
    TestSupport.until(() -> rcl.mapLayout.getVisibility() == View.VISIBLE && !markers.isEmpty(), 20000);
    assertEquals("3", HitomeStorage.getValue(rcl, "view"));
    Marker kenMarker = null, yuiMarker = null;
    for (Marker m : markers) {
      if (m.getTitle().equals("Ken" + RUN)) kenMarker = m;
      if (m.getTitle().equals("Yui" + RUN)) yuiMarker = m;
      assertNotEquals("Far" + RUN, m.getTitle());
    }
    // The expected hues equal BitmapDescriptorFactory.HUE_BLUE for the man and HUE_RED for the
    // woman; a missing marker makes hue() throw and fail the test.
    assertEquals(240f, hue(kenMarker), 0);
    assertEquals(0f, hue(yuiMarker), 0);
    // Calls the app's own info-window listener directly, as a tap on a marker's window would.
    GoogleMap.OnInfoWindowClickListener open = ReflectionHelpers.getField(map, "onInfoWindowClickListener");
    open.onInfoWindowClick(yuiMarker);
    assertEquals(yui, started(rcl, UserDetailActivity.class).getId());
    open.onInfoWindowClick(kenMarker);
    assertEquals(ken, started(rcl, UserDetailActivity.class).getId());
  }

  static float hue(Marker marker) {
    // Reads the private icon and its hue by reflection.
    return ReflectionHelpers.getField(ReflectionHelpers.getField(marker, "icon"), "hue");
  }

  @Test
  public void mapWithNobodyNearbyShowsTheToast() throws Exception {
    // No test in this class registers users near this spot, so the map search finds nobody.
    TestSupport.deviceAt(-54.8, -68.3);
    TestSupport.signIn("Me" + RUN, "男性", "1990-1-1");
    RecentChatList rcl = dashboard();
    rcl.findViewById(R.id.btn_mapview_Dashboard).performClick();
    // The toast text is a fixed literal and not a string resource, so it is compared word for
    // word.
    TestSupport.until(() -> "No any users found near by you".equals(ShadowToast.getTextOfLatestToast()), 20000);
  }

  @Test
  public void timelineOpensThePostsOwnerOrMyProfile() throws Exception {
    int rin = TestSupport.register("Rin" + RUN, "女性", "1990-1-1", "");
    UserDetail me = TestSupport.signIn("Me" + RUN, "男性", "1990-1-1");
    // Twenty photos from the other user plus one of mine make 21 timeline items, one more than a
    // page.
    for (int i = 0; i < 20; i++) post("upload_image.php", "id", "" + rin, "name", "rin" + RUN + ".jpg", "content", "AAAA");
    post("upload_image.php", "id", "" + me.getId(), "name", "me" + RUN + ".jpg", "content", "AAAA");
    RecentChatList rcl = dashboard();
    rcl.findViewById(R.id.btn_timeline_Dashboard).performClick();
    // Waits until the list has been switched to the timeline adapter and that adapter exists.
    TestSupport.until(() -> rcl.loadMoreListView.getAdapter() == rcl.timelineAdapter && rcl.timelineAdapter != null, 20000);
    assertEquals(View.GONE, rcl.timelineButton.getVisibility());
    int mine = -1, hers = -1;
    // Keeps the first index of a post by me and of a post by her; timeline rows are maps keyed by
    // "uid".
    for (int i = 0; i < rcl.timelineItems.size(); i++) {
      String uid = rcl.timelineItems.get(i).get("uid");
      if (mine < 0 && uid.equals("" + me.getId())) mine = i;
      if (hers < 0 && uid.equals("" + rin)) hers = i;
    }
    View row = rcl.timelineAdapter.getView(hers, null, rcl.loadMoreListView);
    assertEquals("Uploaded a photo", text(row, R.id.tv_text_listitemTimeline));
    // Tapping someone else's post opens that person's details.
    rcl.loadMoreListView.performItemClick(null, hers, 0);
    assertEquals(rin, started(rcl, UserDetailActivity.class).getId());
    // Tapping my own post opens my profile screen instead, which carries no user extra.
    rcl.loadMoreListView.performItemClick(null, mine, 0);
    started(rcl, EditProfileActivity.class);
    flingToEnd(rcl.loadMoreListView);
    // Paging at the end of the timeline must load the 21st item.
    TestSupport.until(() -> rcl.timelineAdapter.getCount() > 20, 20000);
  }

  @Test
  public void sideMenuAndOptionsMenuOpenTheirScreens() throws Exception {
    TestSupport.signIn("Me" + RUN, "男性", "1990-1-1");
    RecentChatList rcl = dashboard();
    rcl.findViewById(R.id.btn_menu_Dashboard).performClick();
    assertTrue(rcl.slidingMenu.isMenuShowing());
    assertEquals("Me" + RUN, rcl.nameText.getText().toString());
    // A freshly signed-in user has no coins, shown as "0 G".
    assertEquals("0 G", rcl.coinText.getText().toString());
    TestSupport.screen(rcl, new File("target/screens/dashboard-side-menu.png"));
    ListView menu = (ListView) rcl.slidingMenu.findViewById(R.id.lv_left_menu);
    // The expected screens follow the menu rows, position 0 to 6, and the count check makes an
    // extra or missing row fail.
    Class<?>[] screens = {EditProfileActivity.class, ChatHistory.class, Favourites.class, SettingActivity.class,
        Support.class, StatusActivity.class, CreateNewGroupActivity.class};
    assertEquals(screens.length, menu.getCount());
    for (int i = 0; i < screens.length; i++) {
      menu.performItemClick(null, i, 0);
      started(rcl, screens[i]);
    }

    Window window = rcl.getWindow();
    // Sends MENU down and then up, which makes the window prepare its options panel.
    window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    // getPanelState is the window's own method, called by reflection to reach the built options
    // menu; false asks not to create a panel that does not exist yet.
    Object panel = ReflectionHelpers.callInstanceMethod(window, "getPanelState",
        ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
        ReflectionHelpers.ClassParameter.from(boolean.class, false));
    Menu options = ReflectionHelpers.getField(panel, "menu");
    int[] ids = {R.id.tv_user_name_option_menu, R.id.tv_setting_option_menu, R.id.tv_status_option_menu,
        R.id.tv_new_group_option_menu};
    Class<?>[] opens = {EditProfileActivity.class, SettingActivity.class, StatusActivity.class,
        CreateNewGroupActivity.class};
    assertEquals(ids.length, options.size());
    for (int i = 0; i < ids.length; i++) {
      // performIdentifierAction runs each item's action as a tap would, in the same order as
      // opens.
      options.performIdentifierAction(ids[i], 0);
      started(rcl, opens[i]);
    }
  }

  @Test
  public void viewRequestIsAnsweredYesOrNo() throws Exception {
    int asker = TestSupport.register("Asker" + RUN, "女性", "1990-1-1", "");
    UserDetail me = TestSupport.signIn("Me" + RUN, "男性", "1990-1-1");
    // The first request is accepted with the neutral button and the second refused with the
    // negative one; types and texts give the matching reply type and message.
    int[] answers = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
    String[] types = {"22", "33"};
    int[] texts = {R.string.has_accepted_to_view_him_detail, R.string.has_rejected_to_view_him_detail};
    NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    for (int i = 0; i < 2; i++) {
      // A type "11" push from the asker to me is the view request itself.
      post("send_notification.php", "id", "" + asker, "friend_id", "" + me.getId(), "message", "May I see?" + i,
          "type", "11");
      // Clearing the notifications first makes the last one listed the one this request produces.
      nm.cancelAll();
      assertEquals(1, TestSupport.deliverPushes(me.getId()));   // the request opens the dashboard from its notification
      List<Notification> all = shadowOf(nm).getAllNotifications();
      // Opens the dashboard with the notification's saved intent, as tapping it would, which
      // brings up the request dialog.
      RecentChatList rcl = dashboard(shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent());
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("May I see?" + i, shadowOf(dialog).getMessage().toString());
      dialog.getButton(answers[i]).performClick();
      JSONObject[] answer = new JSONObject[1];
      // Polls the asker's push queue until something arrives and takes the first entry as my
      // answer.
      TestSupport.until(() -> {
        JSONArray q = new JSONArray(post("get_push.php", "uid", "" + asker));
        if (q.length() > 0) answer[0] = q.getJSONObject(0);
        return answer[0] != null;
      }, 20000);
      assertEquals(types[i], answer[0].getString("type"));
      assertEquals("" + me.getId(), answer[0].getString("fromID"));
      // The reply text is my name followed directly by the accepted or rejected resource string.
      assertEquals("Me" + RUN + rcl.getString(texts[i]), answer[0].getString("message"));
    }
  }

  @Test
  public void presenceBlockedUsersGroupsAndCoinsSync() throws Exception {
    int blocked = TestSupport.register("Blocked" + RUN, "女性", "1990-1-1", "");
    int admin = TestSupport.register("Admin" + RUN, "女性", "1990-1-1", "");
    UserDetail me = TestSupport.signIn("Me" + RUN, "男性", "1990-1-1");
    // Server state is set up first, so everything the dashboard syncs comes from the server and
    // not from the device.
    post("block_user.php", "id", "" + me.getId(), "block_user_id", "" + blocked, "status", "true");
    int group = new JSONObject(post("create_group.php", "id", "" + admin, "name", "G" + RUN, "image", "",
        "member_ids", "" + me.getId())).getJSONObject("details").getInt("id");
    post("add_sub_point.php", "uid", "" + me.getId(), "fid", "0", "point", "150");
    TestSupport.deviceAt(35.68, 139.76);
    LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);

    // Built directly rather than through dashboard() so the controller stays at hand to pause,
    // stop and destroy the screen later.
    ActivityController<RecentChatList> controller = Robolectric.buildActivity(RecentChatList.class).setup();
    RecentChatList rcl = controller.get();
    BlockedUserStore store = new BlockedUserStore(rcl);
    // Waits for four syncs at once: my presence online, the blocked user in the local store, the
    // group in the local database and 150 coins in the preferences.
    TestSupport.until(() -> TestSupport.lastSeen(me.getId()).equals("online") && store.isBlocked(blocked)
        && ("G" + RUN).equals(groupName(group)) && "150".equals(CoinPrefs.getCoin(rcl)), 20000);
    // The dashboard itself is registered for location updates while it runs.
    assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(rcl));
    controller.pause().stop().destroy();
    assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(rcl));   // the GPS is let go
    // After the screen is destroyed, my presence turns into a last-seen text.
    TestSupport.until(() -> TestSupport.lastSeen(me.getId()).startsWith("last seen"), 20000);
    assertEquals("150 G", dashboard().coinText.getText().toString());   // the next visit shows the synced coins
  }

  /** The name of a group in the app's local database, or null. */
  static String groupName(int id) {
    // Reads the app's own database file; groups are kept in the users table with is_group set to
    // 1.
    String path = RuntimeEnvironment.getApplication().getDatabasePath("syamekon.db").getPath();
    try (Cursor c = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
        .rawQuery("SELECT name FROM users WHERE user_id = ? AND is_group = 1", new String[] {"" + id})) {
      // Returns the first row's name, or null when no group with that id has been synced yet.
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }
}
