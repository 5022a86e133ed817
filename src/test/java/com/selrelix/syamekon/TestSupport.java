package com.selrelix.syamekon;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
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
}
