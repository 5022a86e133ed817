/*
 * Tests the profile screen: each test signs in a user through TestSupport, opens
 * EditProfileActivity from the dashboard side menu or directly, drives its fields, dialogs, tabs
 * and pickers, then checks where a change lands: in the views, in the local UserDetailStore and in
 * the server record read with serverUser. Saves and uploads run asynchronously, so tests poll with
 * TestSupport.until before reading the store or the server. HostGeocoder is installed as a shadow
 * for every test, and the addresses shown here always end in the same place text, whatever the
 * coordinates.
 */
package com.selrelix.syamekon;

import static com.selrelix.syamekon.TestSupport.post;
import static com.selrelix.syamekon.TestSupport.serverUser;
import static com.selrelix.syamekon.TestSupport.string;
import static com.selrelix.syamekon.TestSupport.text;
import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.services.TimelineImageUploadingServices;
import com.selrelix.syamekon.util.UserDetailStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;

/** My profile (EditProfileActivity hosting MyProfileFragment), its dialogs, tabs and uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.HostGeocoder.class)
public class EditProfileTest {

  /**
   * Writes into the app's cache folder, replacing a file of the same name; a given picture is
   * stored as a JPEG at quality 90, and with null a short fixed header is written instead, used
   * for the video pick.
   */
  private static File file(String name, Bitmap picture) throws Exception {
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      if (picture != null) picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
      else out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
    }
    return f;
  }

  private static EditProfileActivity openMyProfile() throws Exception {
    // setup() runs the screen up to resume; the short idle lets the work it posts on opening run
    // before the test reads its views.
    EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
    TestSupport.idle(300);
    return screen;
  }

  /**
   * Only the work field is set; every other field keeps whatever the test typed before the save.
   */
  private static void save(View root, String work) {
    ((EditText) root.findViewById(R.id.et_Work_myprofile)).setText(work);
    root.findViewById(R.id.btn_save_myprofile).performClick();
  }

  @Test
  public void sideMenuOpensMyProfileWhichSavesChangedFieldsAndPhoto() throws Exception {
    UserDetail me = TestSupport.signIn("Hana", "女性", "1990-5-17");
    RecentChatList dashboard = Robolectric.buildActivity(RecentChatList.class).setup().get();
    // Row 0 of the side menu opens my profile.
    EditProfileActivity screen = TestSupport.sideMenu(dashboard, 0);
    View v = screen.getWindow().getDecorView();
    assertEquals("Hana", text(v, R.id.et_display_name));
    assertEquals(string(R.string.female), text(v, R.id.tv_genderC_myprofile));
    assertEquals("1990-5-17", text(v, R.id.tv_bdate_myprofile));
    // Age counts completed years only, the same way Period.getYears does.
    assertEquals("" + Period.between(LocalDate.of(1990, 5, 17), LocalDate.now()).getYears(),
        text(v, R.id.tv_ageC_myprofile));
    assertEquals("hello", text(v, R.id.tv_status_user_myprofile));
    assertEquals("35.68 139.76, Chiyoda, Tokyo", text(v, R.id.tv_address_myprofile));

    ((EditText) v.findViewById(R.id.et_display_name)).setText("Hanako");
    v.findViewById(R.id.tv_BloodGroup_myprofile).performClick();
    // The second blood type in the list must come out as B.
    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    assertEquals(string(R.string.b), text(v, R.id.tv_BloodGroup_myprofile));
    v.findViewById(R.id.iv_user_picture_myprofile).performClick();
    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // gallery
    // pick hands the file back to the screen as the picker's result.
    TestSupport.pick(screen, file("me.jpg", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    ImageView picture = (ImageView) v.findViewById(R.id.iv_user_picture_myprofile);
    // Waits until the drawable holds the decoded 40-pixel-wide picture.
    TestSupport.until(() -> picture.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40, 20000);
    save(v, "nurse");

    UserDetailStore store = new UserDetailStore(screen);
    // Waits on the local store first; the server record is read only once the save has come back.
    TestSupport.until(() -> "Hanako".equals(store.getUserDetail().getName()), 20000);
    JSONObject held = serverUser(me.getId());
    assertEquals("Hanako", held.getString("name"));
    assertEquals("B", held.getString("blood_type"));
    // Work is stored in upper case: "nurse" is kept as "NURSE", both on the server and locally.
    assertEquals("NURSE", held.getString("work"));
    assertEquals("NURSE", store.getUserDetail().getWork());
    String image = held.getString("image");
    // A new image path shows the photo replaced the default one.
    assertNotEquals("users/default.jpg", image);
    assertEquals(image, store.getUserDetail().getImage());
    // Downloads the stored image and checks its width of 40, so the uploaded file is the picture
    // that was chosen.
    try (InputStream in = new URL("http://media.example/images/" + image).openStream()) {
      assertEquals(40, BitmapFactory.decodeStream(in).getWidth());
    }

    // Opened again, the screen shows the saved profile and the photo from the image store.
    EditProfileActivity again = openMyProfile();
    ImageView shown = (ImageView) again.findViewById(R.id.iv_user_picture_myprofile);
    assertEquals("Hanako", text(again.getWindow().getDecorView(), R.id.et_display_name));
    // A new screen instance must load the saved photo again through the image store.
    TestSupport.until(() -> shown.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40, 20000);
  }

  @Test
  public void formRefusesFutureBirthDateAndEmptyWorkAndKeepsMyNameWhenBlank() throws Exception {
    UserDetail me = TestSupport.signIn("Ken", "男性", "1985-3-3");
    EditProfileActivity screen = openMyProfile();
    View v = screen.getWindow().getDecorView();
    assertEquals(string(R.string.male), text(v, R.id.tv_genderC_myprofile));

    v.findViewById(R.id.tv_bdate_myprofile).performClick();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // Month 0 is January, so this is the first day of next year, a date in the future.
    picker.updateDate(LocalDate.now().getYear() + 1, 0, 1);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestSupport.idle(300);
    assertEquals(string(R.string.please_choose_valid_bdate), ShadowToast.getTextOfLatestToast());
    // The refused date leaves the birth date text unchanged.
    assertEquals("1985-3-3", text(v, R.id.tv_bdate_myprofile));

    // Tapping the age field opens the same date picker.
    v.findViewById(R.id.tv_ageC_myprofile).performClick();
    picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateDate(2000, 0, 3);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestSupport.idle(300);
    // Month index 0 shows as 1, written without a leading zero.
    assertEquals("2000-1-3", text(v, R.id.tv_bdate_myprofile));
    assertEquals("" + Period.between(LocalDate.of(2000, 1, 3), LocalDate.now()).getYears(),
        text(v, R.id.tv_ageC_myprofile));

    ((EditText) v.findViewById(R.id.et_display_name)).setText("Kenji");
    save(v, "");
    assertEquals(string(R.string.selectwork), ShadowToast.getTextOfLatestToast());
    // After a pause the server still holds the old birth date, so a refused save sends nothing,
    // not even the date changed on screen.
    TestSupport.idle(1500);
    assertEquals("1985-3-3", serverUser(me.getId()).getString("dob"));

    ((EditText) v.findViewById(R.id.et_display_name)).setText("  ");
    // A name of only spaces is not saved: the old name stays on the server and in the store, while
    // the new birth date is saved.
    save(v, "cook");
    UserDetailStore store = new UserDetailStore(screen);
    TestSupport.until(() -> "COOK".equals(store.getUserDetail().getWork()), 20000);
    JSONObject held = serverUser(me.getId());
    assertEquals("Ken", held.getString("name"));
    assertEquals("2000-1-3", held.getString("dob"));
    assertEquals("Ken", store.getUserDetail().getName());
  }

  @Test
  public void statusIsAddedToTheListOrChosenFromIt() throws Exception {
    UserDetail me = TestSupport.signIn("Aya", "女性", "1992-2-2");
    EditProfileActivity screen = openMyProfile();
    View v = screen.getWindow().getDecorView();
    v.findViewById(R.id.tv_status_user_myprofile).performClick();
    Dialog list = ShadowDialog.getLatestDialog();
    // The status dialog opens on my current status, with the list already holding some ready-made
    // rows.
    assertEquals("hello", text(list.getWindow().getDecorView(), R.id.tv_current_status));
    ListView rows = (ListView) list.findViewById(R.id.lv_status_screen);
    int defaults = rows.getAdapter().getCount();
    assertTrue(defaults > 0);

    list.findViewById(R.id.btn_AddStatus_statusList).performClick();
    Dialog add = ShadowDialog.getLatestDialog();
    ((EditText) add.findViewById(R.id.et_new_status_popupAddStatus)).setText("Out fishing");
    // Saving a new status closes the list dialog; the dialog found next is a new one.
    add.findViewById(R.id.tv_Save_popupAddStatus).performClick();
    assertFalse(list.isShowing());
    list = ShadowDialog.getLatestDialog();
    rows = (ListView) list.findViewById(R.id.lv_status_screen);
    // The new status is added as one more row and becomes the current one, on screen and in the
    // local store.
    assertEquals(defaults + 1, rows.getAdapter().getCount());
    assertEquals("Out fishing", text(list.getWindow().getDecorView(), R.id.tv_current_status));
    assertEquals("Out fishing", text(v, R.id.tv_status_user_myprofile));
    assertEquals("Out fishing", new UserDetailStore(screen).getUserDetail().getStatus());

    String first = (String) rows.getAdapter().getItem(0);
    // Choosing a row closes the list and makes that row my status, at once on screen and locally,
    // and later on the server.
    rows.performItemClick(null, 0, 0);
    assertFalse(list.isShowing());
    assertEquals(first, text(v, R.id.tv_status_user_myprofile));
    assertEquals(first, new UserDetailStore(screen).getUserDetail().getStatus());
    TestSupport.until(() -> first.equals(serverUser(me.getId()).getString("status")), 20000);
  }

  @Test
  public void locationPickedOnTheMapIsShownAndSaved() throws Exception {
    UserDetail me = TestSupport.signIn("Sora", "男性", "1988-8-8");
    EditProfileActivity screen = openMyProfile();
    View v = screen.getWindow().getDecorView();
    v.findViewById(R.id.tv_address_myprofile).performClick();
    Dialog map = ShadowDialog.getLatestDialog();
    assertTrue(map.isShowing());

    // The person taps a point on the map (the stand-in map keeps the app's click listener).
    GoogleMap googleMap = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map_promptMapView)).getMap();
    // The listener field is private, so plain Java reflection opens it before the call.
    Field listener = GoogleMap.class.getDeclaredField("onMapClickListener");
    listener.setAccessible(true);
    ((GoogleMap.OnMapClickListener) listener.get(googleMap)).onMapClick(new LatLng(34.7, 135.5));
    // The geocoded text starts with the tapped latitude and longitude separated by a space.
    assertEquals("34.7 135.5, Chiyoda, Tokyo", text(map.getWindow().getDecorView(), R.id.et_address_promptMapView));
    map.findViewById(R.id.btnOk_promptMapView).performClick();
    assertFalse(map.isShowing());
    assertEquals("34.7 135.5, Chiyoda, Tokyo", text(v, R.id.tv_address_myprofile));

    save(v, "pilot");
    UserDetailStore store = new UserDetailStore(screen);
    // The location is stored as "lat,lng" with a comma and no space, unlike the shown address.
    TestSupport.until(() -> "34.7,135.5".equals(store.getUserDetail().getLocation()), 20000);
    assertEquals("34.7,135.5", serverUser(me.getId()).getString("location"));
  }

  @Test
  public void uploadedPhotoAndVideoReachMyPhotosAndMyTimeline() throws Exception {
    UserDetail me = TestSupport.signIn("Rin", "女性", "1995-7-7");
    EditProfileActivity screen = openMyProfile();
    View v = screen.getWindow().getDecorView();
    // With nothing uploaded, the timeline tab shows its not-found alert and the photos tab its
    // no-data alert; each is dismissed before moving on.
    v.findViewById(R.id.rb_timeline_myprofile).performClick();
    TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && string(R.string.timeline_not_found).equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 20000);
    ShadowAlertDialog.getLatestAlertDialog().dismiss();
    v.findViewById(R.id.rb_photoes_movies_myprofile).performClick();
    TestSupport.until(() -> string(R.string.no_data_found).equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 20000);
    ShadowAlertDialog.getLatestAlertDialog().dismiss();

    // A photo from the gallery goes through the timeline upload service.
    v.findViewById(R.id.btn_add_photomovie_myprofile).performClick();
    // The add button opens a menu dialog whose gallery row starts the picture pick.
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_gellary_chat_menu).performClick();
    TestSupport.pick(screen, file("shot.jpg", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
    Intent[] upload = new Intent[1];
    // Takes started services one by one, skipping others, until the timeline upload service shows
    // up.
    TestSupport.until(() -> {
      Intent started = Shadows.shadowOf(screen.getApplication()).getNextStartedService();
      if (started != null && started.getComponent().getClassName().equals(TimelineImageUploadingServices.class.getName())) upload[0] = started;
      return upload[0] != null;
    }, 20000);
    // Robolectric records started services without running them, so the test builds the service
    // with the captured intent and runs its start command itself.
    Robolectric.buildService(TimelineImageUploadingServices.class, upload[0]).create().startCommand(0, 1);
    // Polls the server listing until its reply contains "code":"0".
    TestSupport.until(() -> post("get_photo_video.php", "uid", "" + me.getId()).contains("\"code\":\"0\""), 20000);

    // A video from the video picker goes to upload_fil.php.
    v.findViewById(R.id.btn_add_photomovie_myprofile).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_vodeo_chat_menu).performClick();
    // The video pick receives the header-only file, and the screen reports the upload with an
    // "Uploaded" toast.
    TestSupport.pick(screen, file("clip.mp4", null));
    TestSupport.until(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()), 20000);

    v.findViewById(R.id.rb_photoes_movies_myprofile).performClick();
    android.widget.GridView grid = (android.widget.GridView) v.findViewById(R.id.gv_photomovie_myprofile);
    // The grid must now list both uploads, the photo and the video.
    TestSupport.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 20000);
    v.findViewById(R.id.rb_timeline_myprofile).performClick();
    ListView timeline = (ListView) v.findViewById(R.id.lv_timeline_myprofile);
    TestSupport.until(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() == 2, 20000);
    // The timeline shows the newest item first: the video at 0 and the photo at 1.
    assertEquals("Uploaded a video", text(timeline.getAdapter().getView(0, null, timeline), R.id.tv_text_listitemTimeline));
    assertEquals("Uploaded a photo", text(timeline.getAdapter().getView(1, null, timeline), R.id.tv_text_listitemTimeline));

    // My timeline as others see it.
    JSONArray seen = new JSONArray(post("get_timeline.php", "uid", "" + me.getId()));
    assertEquals(2, seen.length());
    assertTrue(seen.getJSONObject(0).getString("timeline_url").endsWith(".mp4"));
    assertTrue(seen.getJSONObject(1).getString("timeline_url").endsWith(".jpg"));
  }
}
