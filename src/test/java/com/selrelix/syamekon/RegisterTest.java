/*
 * Exercises the registration screen under Robolectric with native graphics and TestSupport's
 * geocoder shadow. Before each test a fresh form is opened with the phone state permission granted
 * and the device placed at a fixed position. Helpers click a view and then idle 200 ms so dialogs
 * and posted work settle, and they answer date and list dialogs through the latest dialog shown.
 * The tests cover a full save that reaches the server and opens the dashboard, validation that
 * stops at the first missing field with its own message, and a slow save that shows the timeout
 * yet still completes.
 */
package com.selrelix.syamekon;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.util.UserDetailStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.CountDownLatch;

/** The registration form and its background GCM id, from the screen the disclaimer opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestSupport.HostGeocoder.class)
public class RegisterTest {
  Application app = RuntimeEnvironment.getApplication();
  /**
   * The controller is kept so a test can drive the form's lifecycle itself, as the slow-save test
   * does when the user leaves early.
   */
  ActivityController<RegisterActivity> form;
  RegisterActivity reg;
  /**
   * The window's decor view, so lookups reach every view in the form's window.
   */
  View root;

  @Before
  public void openForm() throws Exception {
    // Granted before the activity is built, so the permission is already in place when the form
    // starts.
    Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    // Fixes the device position that the map dialog opens on and that the saved location comes
    // from.
    TestSupport.deviceAt(35.68, 139.76);
    form = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)).setup();
    reg = form.get();
    root = reg.getWindow().getDecorView();
  }

  private void click(int id) {
    root.findViewById(id).performClick();
    TestSupport.idle(200);
  }

  private String text(int id) {
    return TestSupport.text(root, id);
  }

  private String toastAfterSave() {
    // Toasts are reset first, so a null result means this save showed none, not that an earlier
    // one lingered.
    ShadowToast.reset();
    click(R.id.btn_save_register2);
    return ShadowToast.getTextOfLatestToast();
  }

  /**
   * month0 is zero-based, as DatePickerDialog expects, while the form shows it one-based: (1990,
   * 4, 17) shows "1990-5-17".
   */
  private void pickBirthDate(int year, int month0, int day) {
    click(R.id.tv_bdate_register2);
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateDate(year, month0, day);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestSupport.idle(200);
  }

  private void pickItem(int viewId, int item) {
    click(viewId);
    // Items are picked by index in the dialog's list order: index 1 of the gender list shows the
    // female label, and index 2 of the blood list shows AB.
    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    TestSupport.idle(200);
  }

  @Test
  public void registrationIsStoredOnServerAndOpensDashboard() throws Exception {
    // With no id kept yet, the screen registers with GCM in the background and keeps the id.
    TestSupport.until(() -> reg.registrationId != null && !reg.registrationId.isEmpty(), 20000);
    // The id must also be kept under "gcm_id" in the default shared preferences.
    assertEquals(reg.registrationId,
        PreferenceManager.getDefaultSharedPreferences(app).getString("gcm_id", ""));

    ((EditText) root.findViewById(R.id.et_display_name)).setText("Hanako");
    pickItem(R.id.tv_genderC_register2, 1);
    assertEquals(reg.getString(R.string.female), text(R.id.tv_genderC_register2));
    pickBirthDate(1990, 4, 17);
    assertEquals("1990-5-17", text(R.id.tv_bdate_register2));
    // The age is worked out from today's date, so the check holds in any year; Period.getYears
    // counts only whole years.
    int age = Period.between(LocalDate.of(1990, 5, 17), LocalDate.now()).getYears();
    assertEquals("" + age, text(R.id.tv_ageC_register2));
    pickItem(R.id.tv_BloodGroup_register2, 2);
    assertEquals(reg.getString(R.string.ab), text(R.id.tv_BloodGroup_register2));
    ((EditText) root.findViewById(R.id.et_Work_register2)).setText("nurse");
    ((EditText) root.findViewById(R.id.et_email_register)).setText("hanako@mail.example");

    // Status: the list holds the default statuses; "+" adds one, which is then picked.
    click(R.id.tv_status_user_register2);
    Dialog statuses = ShadowDialog.getLatestDialog();
    // The defaults hold one status twice; the list keeps it once.
    assertEquals(9, ((ListView) statuses.findViewById(R.id.lv_status_screen)).getAdapter().getCount());
    // "+" opens the add popup over the status list.
    statuses.findViewById(R.id.btn_AddStatus_statusList).performClick();
    Dialog add = ShadowDialog.getLatestDialog();
    ((EditText) add.findViewById(R.id.et_new_status_popupAddStatus)).setText("映画が好き");
    add.findViewById(R.id.tv_Save_popupAddStatus).performClick();
    ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_status_screen);
    // The new status is appended last, so it is row 9 of 10.
    assertEquals(10, list.getAdapter().getCount());
    list.performItemClick(null, 9, 9);
    assertEquals("映画が好き", text(R.id.tv_status_user_register2));

    // Photo from the gallery (the host's picker answers with a picture file), shown scaled down.
    pickItem(R.id.iv_user_picture_register2, 1);
    // A 1200 by 900 picture; the screen scales it to 600 wide, keeping the ratio, so the stored
    // copy must be 600 by 450.
    Bitmap shot = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
    shot.eraseColor(Color.RED);
    File picture = new File(app.getCacheDir(), "picked.jpg");
    try (FileOutputStream o = new FileOutputStream(picture)) {
      shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
    }
    TestSupport.pick(reg, picture);
    ImageView shown = (ImageView) root.findViewById(R.id.iv_user_picture_register2);
    // Decoding runs in the background, so the test polls until the shown bitmap is 600 pixels
    // wide.
    TestSupport.until(() -> shown.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 600, 20000);

    // Location: the map opens on the device's position; OK takes it and shows its address.
    click(R.id.btn_location_register2);
    Dialog map = ShadowDialog.getLatestDialog();
    assertTrue(map.isShowing());
    map.findViewById(R.id.btnOk_promptMapView).performClick();
    // The address text joins the coordinates with the locality the geocoder shadow gives for them.
    assertEquals("35.68 139.76, Chiyoda, Tokyo", text(R.id.tv_address_register2));

    // A screenshot of the filled form is written out; this needs the native graphics mode set on
    // the class.
    TestSupport.screen(reg, new File("target/screens/register.png"));
    click(R.id.btn_save_register2);
    assertEquals(reg.getString(R.string.saving),
        Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle());
    // Waits up to 20 seconds for the dashboard intent after the server answers.
    Intent next = TestSupport.nextStarted(reg, 20000);
    assertEquals(RecentChatList.class.getName(), next.getComponent().getClassName());
    assertTrue(reg.isFinishing());

    UserDetailStore store = new UserDetailStore(app);
    assertTrue(store.isRegistered());
    UserDetail me = store.getUserDetail();
    JSONObject server = TestSupport.serverUser(me.getId());
    assertEquals("Hanako", server.getString("name"));
    assertEquals(reg.getString(R.string.female), server.getString("gender"));
    assertEquals("1990-5-17", server.getString("dob"));
    // The server keeps "AB" while the form showed the localised label.
    assertEquals("AB", server.getString("blood_type"));
    assertEquals("nurse", server.getString("work"));
    assertEquals("hanako@mail.example", server.getString("email"));
    assertEquals("映画が好き", server.getString("status"));
    // The server stores the location as "lat,lng" with no space, unlike the displayed address.
    assertEquals("35.68,139.76", server.getString("location"));
    assertEquals(server.getString("image"), me.getImage());
    assertEquals("Hanako", me.getName());
    assertEquals("AB", me.getBloodGroup());
    // The scaled picture is stored on the server and loads from the address the screens use.
    try (InputStream in = new URL("http://media.example/images/" + me.getImage()).openStream()) {
      Bitmap stored = BitmapFactory.decodeStream(in);
      assertEquals(600, stored.getWidth());
      assertEquals(450, stored.getHeight());
    }
  }

  @Test
  public void saveStopsAtEachMissingFieldWithItsMessage() throws Exception {
    // The display name is checked first, so an empty form stops there.
    assertEquals(reg.getString(R.string.hint_enter_display_name), toastAfterSave());
    ((EditText) root.findViewById(R.id.et_display_name)).setText("Taro");
    // The birth date starts at today: under age.
    assertEquals(reg.getString(R.string.selectdob), toastAfterSave());
    LocalDate tomorrow = LocalDate.now().plusDays(1);
    pickBirthDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
    // A future date is rejected at once with a toast and not kept, so the next save still asks for
    // a birth date.
    assertEquals(reg.getString(R.string.please_choose_valid_bdate), ShadowToast.getTextOfLatestToast());
    assertEquals(reg.getString(R.string.selectdob), toastAfterSave());
    pickBirthDate(1995, 0, 1);
    assertEquals(reg.getString(R.string.selectgender), toastAfterSave());
    pickItem(R.id.tv_genderC_register2, 0);
    assertEquals(reg.getString(R.string.selectblood), toastAfterSave());
    // Nothing was sent: no saving dialog, no next screen, nobody stored.
    assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    assertNull(Shadows.shadowOf(reg).getNextStartedActivity());
    assertFalse(new UserDetailStore(app).isRegistered());
  }

  @Test
  public void slowSaveTellsTheTimeoutAndStillRegisters() throws Exception {
    TestSupport.until(() -> reg.registrationId != null && !reg.registrationId.isEmpty(), 20000);
    ((EditText) root.findViewById(R.id.et_display_name)).setText("Jiro");
    pickItem(R.id.tv_genderC_register2, 0);
    pickBirthDate(1985, 2, 3);
    pickItem(R.id.tv_BloodGroup_register2, 0);
    // The network answers late: the app's background work waits until released.
    CountDownLatch late = new CountDownLatch(1);
    // AsyncTask.SERIAL_EXECUTOR runs one task at a time, so this latched task holds back the
    // save's background work queued after it until countDown.
    AsyncTask.SERIAL_EXECUTOR.execute(() -> {
      try {
        late.await();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    });
    ShadowToast.reset();
    click(R.id.btn_save_register2);
    ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertTrue(saving.isShowing());
    // Advancing the main looper 5.1 seconds makes the save's timeout fire while the request is
    // still held: the dialog closes and step3error is toasted.
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
    assertFalse(saving.isShowing());
    assertEquals(reg.getString(R.string.step3error), ShadowToast.getTextOfLatestToast());
    form.pause().stop().destroy();   // the user leaves the form before the answer comes
    // Releasing the latch lets the held save run to the end after the activity is already
    // destroyed.
    late.countDown();
    // The save still opens the dashboard and stores the user, so the late answer is not lost.
    assertEquals(RecentChatList.class.getName(), TestSupport.nextStarted(reg, 20000).getComponent().getClassName());
    assertTrue(new UserDetailStore(app).isRegistered());
  }
}
