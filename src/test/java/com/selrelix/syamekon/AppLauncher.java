/*
 * Drives the app from its splash screen through each activity it starts on its own, capturing
 * every screen as a PNG and printing its visible text. start walks the chain: it builds the first
 * activity and hands it to show. It then asks TestSupport for the next intent that activity
 * started and opens it. The loop stops when no intent comes.
 */
package com.selrelix.syamekon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README): the host's part and no more. Launches SplashActivity as the manifest
 * does, against the server of stubs/server, follows each screen the app opens by itself, prints
 * its visible texts and writes a PNG of it to target/screens/. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
  @Test
  public void start() throws Exception {
    File dir = new File("target/screens");
    dir.mkdirs();
    Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The counter prefixes each file name so that screens sort in visiting order, e.g.
    // 1-SplashActivity.png.
    for (int screen = 1; activity != null; screen++) {
      show(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
      // A null intent, meaning nothing was started within the 15000 wait, ends the loop.
      Intent next = TestSupport.nextStarted(activity, 15000);
      activity = next == null ? null : TestSupport.open(next);
    }
  }

  private static void show(Activity activity, File png) throws Exception {
    // Gives the screen time to settle before it is captured and read.
    TestSupport.idle(1000);
    System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
    printTexts(TestSupport.screen(activity, png));
  }

  private static void printTexts(View view) {
    // A hidden or gone view is skipped together with its whole subtree, so only what a user could
    // see is printed, and empty text views print nothing.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0)
      System.out.println("   " + ((TextView) view).getText());
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        printTexts(((ViewGroup) view).getChildAt(i));
  }
}
