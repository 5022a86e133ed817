/*
 * Shared helpers that let Robolectric tests run against the app's real background threads and a
 * live server. step advances the paused main looper by 50 ms of looper time and sleeps 20 ms of
 * real time, and idle, until and nextStarted repeat it until a wall-clock deadline. post is the
 * one direct channel to the server; register, person, signIn, serverUser, lastSeen and
 * deliverPushes all build on it. The remaining helpers play the device and host: screen capture, a
 * GPS fix, a geocoder shadow, gallery picks, GCM push delivery, menus and files in external
 * storage.
 */
package com.selrelix.syamekon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.services.GcmIntentService;
import com.selrelix.syamekon.util.UserDetailStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Waits for the app's background work (real threads, real server) the way a person would. */
public class TestSupport {
  /** Runs the main looper for about ms milliseconds of real time. */
  public static void idle(long ms) {
    // The deadline is wall-clock time, not looper time, because the worker threads run in real
    // time.
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) step();
  }

  private static void step() {
    // Each step moves the main looper clock forward 50 ms and runs what fell due, then sleeps 20
    // ms so worker threads can post their results. Looper time therefore runs ahead of real time:
    // idle(1000) makes at most 50 steps, which is up to 2500 ms of looper time.
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    try {
      Thread.sleep(20);
    } catch (InterruptedException e) {
      // Interruption is rethrown unchecked, so idle and nextStarted need no throws clause.
      throw new RuntimeException(e);
    }
  }

  /** Runs the main looper until the condition holds; fails after ms milliseconds. */
  public static void until(Callable<Boolean> condition, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    // The condition is checked before the first step, so a condition that already holds returns at
    // once. Anything it throws propagates to the test.
    while (!condition.call()) {
      // The timeout is checked only between checks, so the last call may run slightly after ms has
      // passed.
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      step();
    }
  }

  /** The next activity that activity starts, or null when it starts none within ms milliseconds. */
  public static Intent nextStarted(Activity activity, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      // getNextStartedActivity removes the intent it returns, so a later call on the same activity
      // sees the intent after it.
      Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
      if (next != null) return next;
      step();
    }
    return null;
  }

  /** Opens the screen an intent names, as the host would. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T open(Intent intent) throws Exception {
    // The class is loaded by the name in the intent's component, so the intent must be explicit.
    // Passing the intent to buildActivity gives the activity its extras.
    Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** Posts the keys and values to a server script as another device would; returns the reply. */
  public static String post(String script, Object... keysAndValues) throws Exception {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on the
    // last key. Each argument is turned into text with "" +, so ints work and null becomes the
    // text null.
    for (int i = 0; i < keysAndValues.length; i += 2)
      params.add(new BasicNameValuePair("" + keysAndValues[i], "" + keysAndValues[i + 1]));
    // Prefixes the script name with the server base and posts through the app's own
    // HttpClientHelper. The raw reply text is returned for the caller to parse.
    return new HttpClientHelper().post("https://api.messenger.example/" + script, params);
  }

  /** The user as the server holds them (and others see them). */
  public static JSONObject serverUser(int id) throws Exception {
    return new JSONObject(post("get_user_detail.php", "id", id)).getJSONObject("details");
  }

  /** The user's last seen as the server tells it ("online" or "last seen ..."). */
  public static String lastSeen(int id) throws Exception {
    return new JSONObject(post("last_seen_get.php", "id", id)).getString("last_seen");
  }

  /** Registers another person on the server the way u_reg.php is called; returns the new id. */
  public static int register(String name, String gender, String dob, String location) throws Exception {
    String reply = post("u_reg.php", "name", name, "gender", gender, "dob", dob, "status", "hello", "location", location);
    // The reply is a JSON array whose first object carries the new id.
    return new JSONArray(reply).getJSONObject(0).getInt("id");
  }

  /** Registers another woman on the server; returns her as the app's lists hold her (id and name). */
  public static UserDetail person(String name) throws Exception {
    UserDetail person = new UserDetail();
    // Gender, birth date and location are fixed. Only id and name are set on the returned object,
    // so its other fields keep UserDetail's defaults.
    person.setId(register(name, "\u5973\u6027", "1991-1-1", "35.6,139.7"));
    person.setName(name);
    return person;
  }

  /** Registers a person and stores them as this device's user, as registration does. */
  public static UserDetail signIn(String name, String gender, String dob) throws Exception {
    UserDetail user = new UserDetail();
    user.setId(register(name, gender, dob, "35.68,139.76"));
    user.setName(name);
    user.setGender(gender);
    user.setDob(dob);
    user.setStatus("hello");
    user.setLocation("35.68,139.76");
    // Saving to UserDetailStore is what makes a launch take the registered route in StartTest. The
    // fields copy what was sent to u_reg.php.
    new UserDetailStore(RuntimeEnvironment.getApplication()).saveUserDetail(user);
    return user;
  }

  /**
   * Points this test's external storage where StickerManageServices keeps its stickers: the service
   * holds that path in a static made by the first test that used it, Robolectric gives each test its own.
   */
  public static void shareStickerStorage() throws Exception {
    // Reads the private static by reflection. It must already be set: otherwise dir.get returns
    // null and new File throws. The two getParentFile calls climb from the sticker folder to the
    // storage root, so this relies on stickerDir lying exactly two levels below that root.
    java.lang.reflect.Field dir = com.selrelix.syamekon.services.StickerManageServices.class.getDeclaredField("stickerDir");
    dir.setAccessible(true);
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
        new File((String) dir.get(null)).getParentFile().getParentFile().toPath());
  }

  /**
   * Draws the activity's window into png (a class using it runs with GraphicsMode NATIVE) and
   * returns the window's root view.
   */
  public static View screen(Activity activity, File png) throws Exception {
    View root = activity.getWindow().getDecorView();
    // Exact 480 x 800 measure and layout give every capture the same size, whatever the configured
    // display is.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // mkdirs creates the target folder. try-with-resources closes the stream even if compress
    // throws.
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return root;
  }

  /** The device's last GPS fix, as the app's location code reads it. */
  public static void deviceAt(double lat, double lng) {
    Application app = RuntimeEnvironment.getApplication();
    // Both location permissions are granted first, so the app's permission checks pass before it
    // reads the fix.
    Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(lat);
    fix.setLongitude(lng);
    // The fix is stamped with the current time instead of being left at zero.
    fix.setTime(System.currentTimeMillis());
    Shadows.shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
  }

  /** The host's geocoding service: names each point "lat lng", in Chiyoda, Tokyo. */
  @Implements(Geocoder.class)
  public static class HostGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
      Address address = new Address(Locale.JAPAN);
      address.setAddressLine(0, latitude + " " + longitude);
      address.setAddressLine(1, "Chiyoda");
      address.setAddressLine(2, "Tokyo");
      address.setAdminArea("Tokyo");
      address.setLocality("Chiyoda");
      return List.of(address);
    }
  }

  /** The next service of that type the app started (others it started are skipped); fails if none. */
  public static Intent started(Class<?> type) {
    // Drains started services in order. Services of other types are consumed and lost, so a second
    // call cannot see them.
    for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
      if (i.getComponent().getClassName().equals(type.getName())) return i;
    throw new AssertionError(type.getSimpleName() + " was not started");
  }

  /** Delivers the pushes the server queued for uid as GCM does (see deliverPush); returns how many. */
  public static int deliverPushes(int uid) throws Exception {
    // get_push.php returns the queued pushes as an array of flat objects. Each key becomes a
    // string extra on a RECEIVE intent categorised by the package name.
    JSONArray pushes = new JSONArray(post("get_push.php", "uid", uid));
    for (int i = 0; i < pushes.length(); i++) {
      JSONObject extras = pushes.getJSONObject(i);
      Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
          .addCategory(RuntimeEnvironment.getApplication().getPackageName());
      for (Iterator<String> k = extras.keys(); k.hasNext();) {
        String key = k.next();
        push.putExtra(key, extras.getString(key));
      }
      deliverPush(push);
    }
    // Returns zero when nothing was queued.
    return pushes.length();
  }

  /** Sends a push as the RECEIVE broadcast to the manifest's receiver and runs the GcmIntentService it starts. */
  public static void deliverPush(Intent push) {
    Application app = RuntimeEnvironment.getApplication();
    // Started services are cleared first, so started() finds the service this broadcast starts and
    // not one left over from earlier.
    Shadows.shadowOf(app).clearStartedServices();
    app.sendBroadcast(push);
    idle(100);
    // Robolectric does not run a started IntentService by itself, so the service is built from the
    // captured intent and its handler is called directly. The idles let the receiver run first and
    // let the service's posted work finish afterwards.
    Robolectric.buildIntentService(GcmIntentService.class, started(GcmIntentService.class)).create().handleIntent();
    idle(100);
  }

  /** The gallery or video picker the screen just opened answers with f. */
  public static void pick(Activity screen, File f) {
    // Takes the next started activity, which must be an ACTION_PICK, and answers it with RESULT_OK
    // and the file's URI as data.
    Intent pick = Shadows.shadowOf(screen).getNextStartedActivity();
    Assert.assertEquals(Intent.ACTION_PICK, pick.getAction());
    Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
  }

  /** Opens the dashboard's side menu, taps row `row` and opens the screen it starts. */
  public static <T extends Activity> T sideMenu(RecentChatList dashboard, int row) throws Exception {
    dashboard.findViewById(R.id.btn_menu_Dashboard).performClick();
    ((ListView) dashboard.slidingMenu.findViewById(R.id.lv_left_menu)).performItemClick(null, row, 0);
    // Fails with a NullPointerException inside open if nothing is started within 5 s.
    return open(nextStarted(dashboard, 5000));
  }

  /** Opens the options menu with the menu key and picks the entry. */
  public static void menu(Activity activity, int item) {
    // A down then an up event make a full key press, so the window opens its options menu. The
    // idle lets the menu show before the item is clicked.
    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
      activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
    idle(300);
    Shadows.shadowOf(activity).clickMenuItem(item);
  }

  /** The text a TextView shows. */
  public static String text(View view) {
    // Throws ClassCastException if the view is not a TextView.
    return ((TextView) view).getText().toString();
  }

  /** The text of the TextView id within root. */
  public static String text(View root, int id) {
    return text(root.findViewById(id));
  }

  public static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  /** The number of rows of a cursor, which it closes. */
  public static int count(Cursor cursor) {
    // The count is read before close, because a closed cursor can no longer be queried.
    int n = cursor.getCount();
    cursor.close();
    return n;
  }

  /** A 40 x 40 JPEG picture. */
  public static byte[] jpeg() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The bitmap is blank. The bytes are whatever JPEG encoding at quality 90 produces.
    Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    return out.toByteArray();
  }

  /** Writes data to path in the device's external storage. */
  public static File file(String path, byte[] data) throws Exception {
    // The path resolves against external storage at call time, so it follows any directory set
    // earlier by shareStickerStorage.
    File f = new File(Environment.getExternalStorageDirectory(), path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), data);
    return f;
  }
}
