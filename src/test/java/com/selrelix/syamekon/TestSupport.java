package com.selrelix.syamekon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.util.UserDetailStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Waits for the app's background work (real threads, real server) the way a person would. */
public class TestSupport {
  /** Runs the main looper for about ms milliseconds of real time. */
  public static void idle(long ms) {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) step();
  }

  private static void step() {
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    try {
      Thread.sleep(20);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Runs the main looper until the condition holds; fails after ms milliseconds. */
  public static void until(Callable<Boolean> condition, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      step();
    }
  }

  /** The next activity that activity starts, or null when it starts none within ms milliseconds. */
  public static Intent nextStarted(Activity activity, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
      if (next != null) return next;
      step();
    }
    return null;
  }

  /** Opens the screen an intent names, as the host would. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T open(Intent intent) throws Exception {
    Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** Registers another person on the server the way u_reg.php is called; returns the new id. */
  public static int register(String name, String gender, String dob, String location) throws Exception {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("name", name));
    params.add(new BasicNameValuePair("gender", gender));
    params.add(new BasicNameValuePair("dob", dob));
    params.add(new BasicNameValuePair("status", "hello"));
    params.add(new BasicNameValuePair("location", location));
    String reply = new HttpClientHelper().post("https://service.example/u_reg.php", params);
    return new JSONArray(reply).getJSONObject(0).getInt("id");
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
    new UserDetailStore(RuntimeEnvironment.getApplication()).saveUserDetail(user);
    return user;
  }

  /**
   * Points this test's external storage where StickerManageServices keeps its stickers: the service
   * holds that path in a static made by the first test that used it, Robolectric gives each test its own.
   */
  public static void shareStickerStorage() throws Exception {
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
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return root;
  }
}
