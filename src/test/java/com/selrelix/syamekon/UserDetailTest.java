/*
 * Opens UserDetailActivity the way a user would: it finds a freshly registered profile in the
 * dashboard's paged list and taps its row. It then checks what the screen shows and what its
 * actions store on the live server. A new user is signed in before each test, so the like, block
 * and report calls run as that user. Profiles under test come from hana, which posts to u_reg.php
 * directly. HostGeocoder stands in for the geocoder, which is why addresses read as the
 * coordinates followed by Tokyo and Chiyoda.
 */
package com.selrelix.syamekon;

import static com.selrelix.syamekon.TestSupport.post;
import static com.selrelix.syamekon.TestSupport.string;
import static com.selrelix.syamekon.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.UserDetailStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;

import javax.imageio.ImageIO;

/** UserDetailActivity as the dashboard's user list opens it: profile, like, tabs, block, report, map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.HostGeocoder.class)
public class UserDetailTest {
  UserDetail me;

  @Before
  public void signIn() throws Exception {
    // Runs before each test and gives a new server id, so likes, blocks and reports from earlier
    // tests do not count for this user.
    me = TestSupport.signIn("Me", "男性", "1990-01-01");
  }

  /** A w x 5 PNG as Base64 text. */
  static String png(int w) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Width is the only thing that varies, so a test can recognise its image after download by
    // bitmap width: 7 for the profile photo, 3 for the posts.
    ImageIO.write(new BufferedImage(w, 5, BufferedImage.TYPE_INT_RGB), "png", out);
    // The image travels as Base64 text in a form field.
    return Base64.getEncoder().encodeToString(out.toByteArray());
  }

  /** Registers Hana with the given location and image ("" = none); returns her id. */
  static int hana(String location, String image) throws Exception {
    // An empty image leaves the image key out of the request entirely instead of sending an empty
    // value.
    String reply = image.isEmpty()
        ? post("u_reg.php", "name", "Hana", "gender", "女性", "dob", "1995-05-05", "status", "hi there",
            "blood_type", "A", "work", "nurse", "location", location)
        : post("u_reg.php", "name", "Hana", "gender", "女性", "dob", "1995-05-05", "status", "hi there",
            "blood_type", "A", "work", "nurse", "location", location, "image", image);
    return new JSONArray(reply).getJSONObject(0).getInt("id");
  }

  /** Opens the dashboard, scrolls its user list to the row of friendId and taps it. */
  static UserDetailActivity open(int friendId) throws Exception {
    RecentChatList dash = Robolectric.buildActivity(RecentChatList.class).setup().get();
    LoadMoreListView list = dash.loadMoreListView;
    // A one-element array lets the lambda record the row it finds.
    int[] row = {-1};
    TestSupport.until(() -> {
      ListAdapter rows = list.getAdapter();
      for (int i = 0; i < rows.getCount(); i++)
        if (((UserDetail) rows.getItem(i)).getId() == friendId) row[0] = i;
      // While the row is missing and the list has more than one row, a touch scroll to the last
      // row is faked so LoadMoreListView asks for its next page. With one row or none, the loop
      // just waits for the first page.
      if (row[0] < 0 && rows.getCount() > 1) {
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // The arguments are first visible row count-1, one visible row and total count. With 20
        // rows that is 19, 1, 20, which puts the end of the list in view.
        list.onScroll(list, rows.getCount() - 1, 1, rows.getCount());
      }
      return row[0] >= 0;
    }, 30000);
    // The row index is used as the position. The view argument is null.
    list.performItemClick(null, row[0], 0);
    Intent next = Shadows.shadowOf(dash).getNextStartedActivity();
    assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
    UserDetailActivity detail = TestSupport.open(next);
    // the like count loads behind a loading dialog
    TestSupport.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
    return detail;
  }

  static String toast() {
    // Keeps null as null, so a check like string(...).equals(toast()) reads false instead of
    // throwing.
    return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
  }

  /** The message of the alert on top (a loading dialog is one too). */
  static String alert() {
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    // A dismissed alert counts as none, so a wait for a message cannot match an alert that is
    // already closed.
    return alert == null || !alert.isShowing() ? null : Shadows.shadowOf(alert).getMessage().toString();
  }

  @Test
  public void profileShowsTheUserAndThePhotoOpensFullScreen() throws Exception {
    UserDetailActivity detail = open(hana("35.68,139.76", png(7)));
    assertEquals("Hana", text(detail.getWindow().getDecorView(), R.id.tv_name_user_detail));
    assertEquals("hi there", text(detail.getWindow().getDecorView(), R.id.tv_status_user_detail));
    assertEquals("1995-05-05", detail.birthDateView.getText().toString());
    // The expected age is computed from today's date as full years since 1995-05-05, so the
    // assertion stays right as the years pass.
    assertEquals("" + Period.between(LocalDate.of(1995, 5, 5), LocalDate.now()).getYears(),
        detail.ageView.getText().toString());
    assertEquals(string(R.string.female), detail.genderView.getText().toString());
    assertEquals("A", detail.bloodGroupView.getText().toString());
    assertEquals("nurse", detail.workView.getText().toString());
    // The coordinates come from the geocoder's first address line. Tokyo and Chiyoda follow after
    // a comma, joined without a space.
    assertEquals("35.68 139.76, TokyoChiyoda", detail.addressView.getText().toString());

    detail.findViewById(R.id.iv_user_pic_user_detail).performClick();
    Intent full = Shadows.shadowOf(detail).getNextStartedActivity();
    assertTrue(full.getStringExtra("image_url").startsWith("https://media.example/images/users/"));
    FullScreenImage image = TestSupport.open(full);
    ImageView picture = (ImageView) image.findViewById(R.id.iv_full_screen_image);
    // A bitmap width of 7 proves the shown picture is the uploaded one and not a placeholder.
    TestSupport.until(() -> picture.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 7, 20000);
  }

  @Test
  public void aUserWithNothingSharedGetsTheMessages() throws Exception {
    // No location and no image, so each feature must fall back to its own message.
    UserDetailActivity detail = open(hana("", ""));
    assertEquals(string(R.string.address_not_found), detail.addressView.getText().toString());

    detail.findViewById(R.id.iv_user_pic_user_detail).performClick();
    assertEquals(string(R.string.text_no_photo), toast());
    // Without a photo, no full-screen activity is started.
    assertNull(Shadows.shadowOf(detail).getNextStartedActivity());

    detail.locationButton.performClick();
    assertEquals(string(R.string.error_no_location_found), toast());
    assertFalse(detail.mapDialog.isShowing());

    detail.timelineRadio.performClick();
    TestSupport.until(() -> string(R.string.timeline_not_found).equals(alert()), 20000);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

    detail.photosRadio.performClick();
    TestSupport.until(() -> string(R.string.no_data_found).equals(alert()), 20000);
  }

  @Test
  public void likeShowsTheCountAndTheLikedState() throws Exception {
    int hana = hana("35.68,139.76", "");
    // Another user's like is posted directly, so the screen opens with a count of 1 and the
    // signed-in user's like still available.
    int other = TestSupport.register("Ken", "男性", "1985-01-01", "");
    post("user_like.php", "uid", "" + other, "like_id", "" + hana);
    UserDetailActivity detail = open(hana);
    TestSupport.until(() -> detail.likeCountView.getText().toString().equals("1"), 20000);
    assertTrue(detail.likeButton.isEnabled());

    detail.likeButton.performClick();
    TestSupport.until(() -> detail.likeCountView.getText().toString().equals("2"), 20000);
    // After the like, the button is disabled, so one user can like only once.
    assertFalse(detail.likeButton.isEnabled());
    JSONObject like = new JSONArray(post("get_like.php", "uid", "" + me.getId(), "like_id", "" + hana))
        .getJSONObject(0);
    assertEquals("2", like.getString("cnt"));
    // cnt counts every like on the profile. flag is "1" once the queried uid has liked.
    assertEquals("1", like.getString("flag"));
    // the loading dialogs are gone, so their 5 s timeout leaves the screen open
    TestSupport.idle(5500);
    assertFalse(detail.isFinishing());

    // Reopening reads the state back from the server: the count is 2 and the button is already
    // disabled.
    UserDetailActivity again = open(hana);
    TestSupport.until(() -> again.likeCountView.getText().toString().equals("2"), 20000);
    assertFalse(again.likeButton.isEnabled());
  }

  @Test
  public void aRefusedLikeSaysPleaseTryAgain() throws Exception {
    int hana = hana("35.68,139.76", "");
    UserDetail stranger = new UserDetail();
    // An id 100000 past the new profile's is taken as one the server does not know. Storing it as
    // the device user makes the like fail.
    stranger.setId(hana + 100000);
    new UserDetailStore(RuntimeEnvironment.getApplication()).saveUserDetail(stranger);
    UserDetailActivity detail = open(hana);
    // Nobody has liked this profile yet, so the count starts at 0. After the refusal it stays 0
    // and the button stays enabled for another try.
    assertEquals("0", detail.likeCountView.getText().toString());

    detail.likeButton.performClick();
    TestSupport.until(() -> string(R.string.please_try_again).equals(toast()), 20000);
    assertEquals("0", detail.likeCountView.getText().toString());
    assertTrue(detail.likeButton.isEnabled());
  }

  @Test
  public void timelineAndPhotoTabsShowThePosts() throws Exception {
    int hana = hana("35.68,139.76", "");
    // Posts 21 images, one more than the first page of 20, so the second page holds one post and
    // the third holds none.
    for (int i = 0; i < 21; i++) post("upload_image.php", "id", "" + hana, "name", "p" + hana + "_" + i + ".png", "content", png(3));
    UserDetailActivity detail = open(hana);

    detail.timelineRadio.performClick();
    assertEquals(android.view.View.VISIBLE, detail.timelineLayout.getVisibility());
    TestSupport.until(() -> detail.timelineList.getAdapter() != null, 20000);
    assertEquals(20, detail.timelineList.getAdapter().getCount());
    android.view.View first = detail.timelineList.getAdapter().getView(0, null, detail.timelineList);
    assertEquals("Uploaded a photo", text(first, R.id.tv_text_listitemTimeline));
    // scrolling to the end loads the next page; the page after it is empty and changes nothing
    for (int count : new int[] {21, 21}) {
      detail.timelineList.onScrollStateChanged(detail.timelineList, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
      int rows = detail.timelineList.getAdapter().getCount();
      detail.timelineList.onScroll(detail.timelineList, rows - 1, 1, rows);
      TestSupport.until(() -> detail.timelineTask.getStatus() == android.os.AsyncTask.Status.FINISHED, 20000);
      TestSupport.idle(300);
      assertEquals(count, detail.timelineList.getAdapter().getCount());
    }
    // hasMoreTimeline is read through the class, so its value is shared by every instance in the
    // process. After the empty page it is false, and no alert was raised.
    assertFalse(UserDetailActivity.hasMoreTimeline);
    assertNull(alert());

    detail.photosRadio.performClick();
    assertEquals(android.view.View.VISIBLE, detail.photosLayout.getVisibility());
    TestSupport.until(() -> detail.photoGrid.getAdapter() != null, 20000);
    // Unlike the timeline's first page of 20, the grid holds all 21 uploads.
    assertEquals(21, detail.photoGrid.getAdapter().getCount());
    ImageView cell = (ImageView) detail.photoGrid.getAdapter().getView(0, null, detail.photoGrid)
        .findViewById(R.id.iv_picture_itemMedia);
    TestSupport.until(() -> cell.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 3, 20000);
  }

  /** Opens the menu and taps block (or unblock); returns the label the menu showed. */
  static String tapBlock(UserDetailActivity detail) {
    // The menu opens as a dialog. Its block entry's label follows the current block state:
    // block_user before, unblock_user after.
    detail.findViewById(R.id.btn_Menu_UserDetail).performClick();
    TextView block = (TextView) detail.menuDialog.findViewById(R.id.tv_blockuser_popupMenuUerDetail);
    String label = block.getText().toString();
    block.performClick();
    // Tapping an entry closes the menu before the server call has answered.
    assertFalse(detail.menuDialog.isShowing());
    return label;
  }

  static boolean blockedHere(int id) {
    // The local store is opened and closed around each query, so no handle is held between checks.
    BlockedUserStore store = new BlockedUserStore(RuntimeEnvironment.getApplication());
    store.open();
    boolean blocked = store.isBlocked(id);
    store.close();
    return blocked;
  }

  @Test
  public void blockAndUnblockToggleWithTheMenuLabel() throws Exception {
    int hana = hana("35.68,139.76", "");
    UserDetailActivity detail = open(hana);

    assertEquals(string(R.string.block_user), tapBlock(detail));
    TestSupport.until(() -> string(R.string.user_blocked_successfully).equals(toast()), 20000);
    assertTrue(blockedHere(hana));
    // The server's block list for the signed-in user now starts with the blocked id.
    assertEquals(hana, new JSONArray(post("get_block_user.php", "id", "" + me.getId())).getJSONObject(0).getInt("block_id"));

    assertEquals(string(R.string.unblock_user), tapBlock(detail));
    TestSupport.until(() -> string(R.string.user_unblocked_successfully).equals(toast()), 20000);
    assertFalse(blockedHere(hana));
    // After unblocking, the reply's first object carries code "1" instead of a block_id.
    assertEquals("1", new JSONArray(post("get_block_user.php", "id", "" + me.getId())).getJSONObject(0).getString("code"));
  }

  @Test
  public void blockRefusedByTheServerSaysAlreadyBlocked() throws Exception {
    int hana = hana("35.68,139.76", "");
    UserDetailActivity detail = open(hana);
    // blocked meanwhile from my other device: the server refuses a second block
    post("block_user.php", "id", "" + me.getId(), "block_user_id", "" + hana, "status", "true");

    assertEquals(string(R.string.block_user), tapBlock(detail));
    TestSupport.until(() -> string(R.string.user_already_blocked).equals(toast()), 20000);
    // A block the server refuses leaves the local block store unchanged.
    assertFalse(blockedHere(hana));
  }

  @Test
  public void reportNeedsADescriptionThenIsSent() throws Exception {
    int hana = hana("35.68,139.76", "");
    UserDetailActivity detail = open(hana);
    detail.findViewById(R.id.btn_Menu_UserDetail).performClick();
    detail.menuDialog.findViewById(R.id.tv_reportuser_popupMenuUerDetail).performClick();
    assertFalse(detail.menuDialog.isShowing());
    Dialog report = detail.reportDialog;
    assertTrue(report.isShowing());

    // An empty description shows a toast, keeps the dialog open and sends nothing.
    report.findViewById(R.id.tv_Send_popupReportUser).performClick();
    assertEquals(string(R.string.please_enter_description), toast());
    assertTrue(report.isShowing());

    ((EditText) report.findViewById(R.id.et_desc_popupReportUser)).setText("spam messages");
    report.findViewById(R.id.tv_Send_popupReportUser).performClick();
    // With text entered, the dialog closes at once, and the success toast follows the server's
    // reply.
    assertFalse(report.isShowing());
    TestSupport.until(() -> string(R.string.user_reported_success).equals(toast()), 20000);
    // get_reports.php returns the reports filed against the profile. The first one must name the
    // signed-in user and carry the entered text.
    JSONObject stored = new JSONArray(post("get_reports.php", "report_user_id", "" + hana)).getJSONObject(0);
    assertEquals("" + me.getId(), stored.getString("user_id"));
    assertEquals("spam messages", stored.getString("report_text"));
  }

  @Test
  public void locationOpensTheMapDialog() throws Exception {
    UserDetailActivity detail = open(hana("35.68,139.76", ""));
    detail.locationButton.performClick();
    assertTrue(detail.mapDialog.isShowing());
    // Comparing with getLatestDialog confirms that no other dialog was shown above the map.
    assertEquals(detail.mapDialog, ShadowDialog.getLatestDialog());
    // The address field is prefilled with the same geocoded text the profile shows.
    assertEquals("35.68 139.76, TokyoChiyoda",
        ((EditText) detail.mapDialog.findViewById(R.id.et_address_promptMapView)).getText().toString());
    detail.mapDialog.findViewById(R.id.btnCancel_promptMapView).performClick();
    assertFalse(detail.mapDialog.isShowing());
  }
}
