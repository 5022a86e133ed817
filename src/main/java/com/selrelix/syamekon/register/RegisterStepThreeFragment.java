/*
 * Runs the third registration screen. It gathers a display name, gender, birth date with a shown
 * age, blood group, work, email, status, profile picture and a map location, checks them in
 * saveRegistration, and starts a RegisterUserTask with the values. onCreateView must run before
 * the other methods, because it binds the form's views, loads the stored UserDetail, reads the
 * tracker's coordinates and builds the map dialog that later handlers use. Helper listener and
 * runnable classes are built with this fragment and work on its package-visible fields. The static
 * fields location, dateOfBirth, gender, bloodGroup, work and markerOptions belong to the class, so
 * their values carry over into a later instance of the screen.
 */
package com.selrelix.syamekon.register;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelix.syamekon.R;
import com.selrelix.syamekon.RecentChatList;
import com.selrelix.syamekon.RegisterActivity;
import com.selrelix.syamekon.adapters.StatusAdapter;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.ResultCallback;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.other.LocationTracker;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.UserDetailStore;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as the LocationListener whose onLocationChanged stores new coordinates, as a touch listener
 * that stops parents from taking gestures, and as the ResultCallback whose onResult handles a
 * ServerResponse after saving.
 */
public class RegisterStepThreeFragment extends RegisterStepBase implements LocationListener, View.OnTouchListener, ResultCallback {

    /**
     * Holds "latitude,longitude" text, or "" while no location has been chosen. saveRegistration
     * passes true to RegisterUserTask only when this is non-empty. Because it is static, a value
     * set on an earlier screen still counts here.
     */
    private static String location = "";
    /**
     * Built in onCreateView at the tracker's coordinates and added to the map as a draggable red
     * marker. As a static field, it keeps an earlier instance's value if building it fails.
     */
    static MarkerOptions markerOptions = null;
    /** The Date of Birth. */
    static String dateOfBirth = null;
    /** The Gender. */
    static String gender = "0";
    /** The flag. */
    static String defaultFlag = "1";
    /** The default statuses. */
    private static final String[] defaultStatuses = { "暇です。話しかけて！", "気軽に話そう",
            "忙しいので返信遅くなります。", "趣味の話がしたい", "お茶しませんか？", "趣味の話がしたい", "電池切れるから急いで！",
            "顔無しさんNG", "友達募集", "信頼できる方のみ" };

    /**
     * Set by saveRegistration to the upper-cased blood group text, or to "" when the placeholder
     * is still shown.
     */
    static String bloodGroup;

    /**
     * saveRegistration overwrites this only when the work input is non-empty. Otherwise the static
     * value from any earlier save is sent.
     */
    static String work;

    /**
     * Loaded from UserDetailStore in onCreateView. getAddress changes its location in memory only,
     * and saveRegistration falls back on its name when the name input is blank after trimming.
     */
    UserDetail userDetail;
    /**
     * Passed unchanged as the last argument of both RegisterUserTask constructions.
     */
    String encodedImage;

    /**
     * Tapping this view goes through onClick to the camera/gallery choice dialog.
     */
    ImageView profilePicture;

    private EditText displayNameInput, workInput, emailInput;

    /**
     * Written only from a non-empty email input, so an empty field leaves the previous value.
     */
    private String email;

    /**
     * Set by createImageUri to the newly created camera file.
     */
    private File imageFile;

    private Uri imageUri;

    /**
     * Path of the picture to show. createImageUri sets it before a camera capture, and
     * onActivityResult sets it from the gallery result; loadProfileImage decodes from it when it
     * is non-null.
     */
    String imagePath;

    /**
     * Scaled image produced by loadProfileImage. When no path is given, it is also that method's
     * source.
     */
    Bitmap bitmap;

    private UserDetail currentUser;

    /**
     * Shown while registering and dismissed in onResult if it is still showing.
     */
    ProgressDialog progressDialog;

    /**
     * This and the two fields below are assigned only in showStatusDialog. updateStatus
     * dereferences all three, so it needs that dialog to have been built first.
     */
    private TextView currentStatusView;

    private StatusAdapter statusAdapter;

    private UserDetail statusUser;

    private ListView statusListView;

    /**
     * Store that keeps the status list. seedDefaultStatuses reads this field, so it must be
     * assigned before that method runs.
     */
    private BlockedUserStore blockedUserStore;

    List<String> statusList;

    LinearLayout detailsLayout;

    TextView addressView, birthDateView, ageView, statusView, bloodGroupView,
            genderView;

    /**
     * Has the same AddressClickListener behaviour as the address text view.
     */
    ImageButton locationButton;

    Calendar calendar;

    int year;

    /**
     * Month counted from 1. updateAgeDisplay writes it as is and passes month - 1 to
     * AppUtils.calculateAge.
     */
    int month;

    int day;

    /**
     * Built once in onCreateView with the map, address field and OK/close buttons. The listeners
     * attached there act on it later.
     */
    Dialog mapDialog;

    /**
     * Null when MapFragment.getMap returns no map. In that case no marker, camera or map listeners
     * are set.
     */
    GoogleMap map;

    LocationTracker locationTracker;

    /**
     * This and longitude keep their default 0.0 unless the LocationTracker reports it can get a
     * location. They also seed the address field, the marker and the camera.
     */
    double latitude;

    double longitude;

    /**
     * Rebuilt on every showStatusDialog call. addStatusDialog is likewise rebuilt on every
     * showAddStatusDialog call.
     */
    Dialog statusDialog;

    Dialog addStatusDialog;

    /** The Constant PHOTO_LIBRARY. */
    static final int PHOTO_LIBRARY = 102;

    /** The Constant PHOTO_LIBRARY_TEL. */
    private static final int PHOTO_LIBRARY_TEL = 201;

    /** The Constant VIDEO_LIBRARY. */
    private static final int VIDEO_LIBRARY = 202;

    /** The Constant CAMERA. */
    static final int CAMERA = 101;

    /** The Constant CAMERA_TEL_VIDEO. */
    private static final int CAMERA_TEL_VIDEO = 203;

    /** The Date select DialogS. */
    DatePickerDialog.OnDateSetListener dateSetListener = new DateSetHandler(this);

    /**
     * Age in whole years between the given birth date and the current date. The birth text must be
     * three dash-separated integers, year first. Anything else throws NumberFormatException or
     * ArrayIndexOutOfBoundsException to the caller. The middle part is the month counted from 1,
     * as updateAgeDisplay writes it; Calendar.MONTH counts from 0.
     */
    public static int calculateAgeFromDate(String DATE_FORMAT,
                                           String DATE_OF_BIRTH, String todaysDate) {
        // The Calendar starts at the current instant, and only year, month and day are replaced,
        // so the time of day stays the current one. The yyyyMMdd format below drops it.
        Calendar calendar = Calendar.getInstance();
        String[] parts = DATE_OF_BIRTH.split("-");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int date = Integer.parseInt(parts[2]);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, date);

        // Each date becomes one yyyyMMdd integer. The year gap sits in the digits above 10000 and
        // the MMdd gap below. When the birthday's MMdd is still ahead, the subtraction borrows
        // from the years, so a 24-year gap less one in MMdd gives 239999, and integer division by
        // 10000 gives 23.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date();
        int age = (Integer.parseInt(sdf.format(curDate)) - Integer.parseInt(sdf
                .format(calendar.getTime()))) / 10000;
        Log.v("年齢", Integer.toString(age));
        return age;
    }

    /**
     * Offers two choices, male then female, from string resources. Cancelling by back or outside
     * touch closes the dialog without calling the listener.
     */
    final void showGenderDialog() {
        final CharSequence[] items = {
                getResources().getString(R.string.male),
                getResources().getString(
                        R.string.female) };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.hint_select_gender));
        builder.setCancelable(true);

        // GenderSelectListener receives both the fragment and the items array that was shown.
        builder.setItems(items, new GenderSelectListener(this, items));
        builder.show();
    }

    /**
     * Walks the view tree depth-first from the given parent. Nested ViewGroups are recursed into
     * but not themselves changed, and each SurfaceView found gets a transparent background.
     */
    private void clearSurfaceBackgrounds(ViewGroup parent) {
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            // A SurfaceView is not a ViewGroup, so the else branch reaches every SurfaceView leaf.
            if (child instanceof ViewGroup) {
                clearSurfaceBackgrounds((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        }
    }

    /**
     * Scales the picture to about 500 px wide. The source is the file at imagePath when that is
     * non-null, and otherwise the current bitmap field. Afterwards it starts ProfileImageRunnable
     * on a new thread, once the new bitmap is in place.
     */
    void loadProfileImage(String imagePath) {

        // Target width for the scaled image
        int targetW = 500;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so a large
        // photo can be measured first.
        bmOptions.inJustDecodeBounds = true;
        int photoW;
        int photoH;
        if (imagePath != null) {
            BitmapFactory.decodeFile(imagePath, bmOptions);
            photoW = bmOptions.outWidth;
            photoH = bmOptions.outHeight;
        } else {
            // Returns without change when there is neither a path nor a bitmap to scale.
            if (bitmap == null) {
                return;
            }
            photoW = bitmap.getWidth();
            photoH = bitmap.getHeight();
        }
        // The factor is width / 500 rounded to the nearest integer. For example, 1800 px gives 3.6
        // + 0.5 = 4.1, which truncates to 4, and 200 px gives 0.9, which truncates to 0.
        int scaleFactor;
        // Determine how much to scale down the image
        scaleFactor = (int) ((photoW / (float) targetW) + 0.5f);

        // Widths under 250 px round to 0. Forcing 1 keeps inSampleSize valid and stops division by
        // zero in the bitmap branch.
        if (scaleFactor == 0) {
            scaleFactor = 1;
        }

        // Decode the image file into a Bitmap sized to fill the view
        if (imagePath != null) {
            // BitmapFactory applies inSampleSize rounded down to a power of two, so a factor of 3
            // decodes at half size rather than a third.
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            AppLog.log("RegisterStepThree", "from gallery  " + scaleFactor);
            bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        } else {
            // Here the factor is applied exactly. An 1800x1200 bitmap with factor 4 becomes
            // 450x300, and the aspect ratio is kept up to integer truncation.
            int width = photoW / scaleFactor;
            int height = photoH / scaleFactor;
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        Thread updateThread = new Thread(new ProfileImageRunnable(this));
        updateThread.start();
    }

    /**
     * Has five entries. The fifth is the cancel label, which BloodGroupSelectListener receives
     * like the blood group choices.
     */
    final void showBloodGroupDialog() {
        final CharSequence[] items = {
                getResources().getString(R.string.a),
                getResources().getString(R.string.b),
                getResources().getString(R.string.ab),
                getResources().getString(R.string.o),
                getResources().getString(R.string.alert_cancel) };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.select_blood_group));
        builder.setCancelable(true);
        builder.setItems(items, new BloodGroupSelectListener(this, items));
        builder.show();
    }

    /**
     * Makes the given text the stored user's status, saves it, then refreshes the dialog's
     * current-status label and the adapter's highlighted entry from the saved object.
     */
    void updateStatus(String status) {
        UserDetailStore userDetailStore;
        statusUser.setStatus(status);
        userDetailStore = new UserDetailStore(getActivity());
        userDetailStore.saveUserDetail(statusUser);
        currentStatusView.setText(statusUser.getStatus());
        statusAdapter.setCurrentStatus(statusUser.getStatus());
        statusAdapter.notifyDataSetChanged();
    }

    /**
     * Writes year-month-day without zero padding, so a single-digit month or day stays one digit.
     * calculateAgeFromDate parses this form, since Integer.parseInt accepts it. The same text goes
     * into the static dateOfBirth.
     */
    final void updateAgeDisplay() {
        birthDateView.setText(year + "-" + month + "-" + day + "");
        dateOfBirth = year + "-" + month + "-" + day;
        try {
            // Failures from the age helper are only logged, and the age view keeps its previous
            // text.
            int age = com.selrelix.syamekon.other.AppUtils.calculateAge(
                    year, month - 1, day);
            ageView.setText("" + age);
        } catch (Exception e) {
            Log.e("Error in Age Set", e.toString());
        }

    }

    /**
     * Adds a non-empty status to the stored list and also makes it the stored user's current
     * status. An empty string changes nothing.
     */
    final void saveStatus(String status) {
        if (status.length() != 0) {
            BlockedUserStore blockedUserStore = new BlockedUserStore(
                    getActivity());
            // A fresh store instance is made for each action, so nothing here depends on the
            // statusDialog fields.
            blockedUserStore.addStatus(status);
            UserDetailStore userDetailStore = new UserDetailStore(getActivity());
            UserDetail userDetail = userDetailStore.getUserDetail();
            userDetail.setStatus(status);
            userDetailStore = new UserDetailStore(getActivity());
            userDetailStore.saveUserDetail(userDetail);
        }
    }

    /**
     * Returns a file URI for a new empty JPEG under the profiles folder in external storage and
     * sets imagePath, which the CAMERA branch of onActivityResult later reads.
     */
    final Uri createImageUri() {
        imageFile = null;
        // File.mkdir creates one level only, so the Syamekon folder is made before its profiles
        // child.
        File file = new File(
                Environment.getExternalStorageDirectory()
                        + "/Syamekon");
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(
                Environment.getExternalStorageDirectory()
                        + "/Syamekon"
                        + "/profiles");
        if (!file.exists()) {
            file.mkdir();
        }

        // The current time in milliseconds forms the file name, so calls in different milliseconds
        // get different files.
        long filname = System.currentTimeMillis();

        imagePath = Environment.getExternalStorageDirectory()
                + "/Syamekon"
                + "/profiles" + "/Camera_" + filname
                + ".jpg";

        imageFile = new File(imagePath);
        // An existing file at the path is deleted and then recreated empty. An IOException is only
        // printed, and the URI is still returned.
        if (imageFile.exists())
            imageFile.delete();
        if (!imageFile.exists()) {
            try {
                new File(imageFile.getParent()).mkdirs();
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppLog.log("RegisterStepThree", "imagePath" + imagePath);
        imageUri = Uri.fromFile(imageFile);
        return imageUri;
    }

    /**
     * Lists camera first and gallery second. ImageSourceClickListener receives the tapped position
     * in that order.
     */
    private Dialog buildImageSourceDialog() {

        return new AlertDialog.Builder(getActivity()).setAdapter(
                new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_1, new String[] {
                        getResources().getString(R.string.text_camera),
                        getResources().getString(R.string.text_gallery) }),
                new ImageSourceClickListener(this)).create();

    }

    /**
     * Creates only the top Syamekon folder under external storage. A failed mkdir is ignored.
     */
    final void createAppFolder() {
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Syamekon");
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Checks run in this order: name, then age from the birth date text, then a second block that
     * returns on a blank name, placeholder gender, empty birth date or placeholder blood group.
     * Only after those does a nested chain set the static fields and start RegisterUserTask.
     */
    private void saveRegistration() {
        Log.v("Registration", displayNameInput.getText().toString());
        // The name counts as missing when it is empty or still equals the nick_name placeholder
        // text.
        if (displayNameInput.getText().toString().equals("")
                || displayNameInput.getText().toString()
                .equals(getString(R.string.nick_name)))
            Toast.makeText(getActivity(),
                    getString(R.string.hint_enter_display_name),
                    Toast.LENGTH_SHORT).show();
        else {

            Log.v("Registration", genderView.getText().toString());
            Log.v("Registration", birthDateView.getText().toString());

            // The first pattern only feeds the System.out print. applyPattern then switches the
            // same formatter to yyyy-MM-dd for todaysDate.
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy'年'MM'月'dd'日'");
            System.out.println(formatter.format(date));
            String pattern = "yyyy-MM-dd";
            formatter.applyPattern(pattern);
            String todaysDate = formatter.format(date);

            // Parses the birth date view's text, as laid out by updateAgeDisplay. Exceptions from
            // the parse are not caught in this method.
            int age = calculateAgeFromDate("yyyy-mm-dd",
                    birthDateView.getText().toString(), todaysDate);
            // An age of 18 or less is rejected, so the form goes on only from 19 upward.
            if (age <= 18)
                Toast.makeText(getActivity(), getString(R.string.selectdob),
                        Toast.LENGTH_SHORT).show();

            else {

                Log.v("Registration", bloodGroupView.getText().toString());
                Log.v("Registration", workInput.getText().toString());

                // Each failed check in this block shows a message and returns. Exceptions inside
                // are printed, and execution continues to the checks below.
                try {
                    Log.v("Registration", displayNameInput.getText().toString());

                    String tempUserName = displayNameInput.getText().toString()
                            .trim();
                    // A name of only spaces trims to empty and is replaced by the stored user's
                    // name, so a user who already has a name can pass.
                    if (tempUserName.length() == 0) {
                        tempUserName = userDetail.getName();
                    }

                    if (tempUserName.length() == 0) {
                        displayNameInput
                                .setError(getString(R.string.hint_enter_display_name));
                        return;
                    } else if (genderView
                            .getText()
                            .toString()
                            .equals(getResources().getString(
                                    R.string.hint_select_gender))) {
                        Toast.makeText(getActivity(),
                                getString(R.string.selectgender),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (birthDateView.getText().toString().equals("")) {
                        Toast.makeText(getActivity(),
                                getString(R.string.selectdob),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (bloodGroupView
                            .getText()
                            .toString()
                            .equals(getResources().getString(
                                    R.string.text_bloodgroup))) {
                        Toast.makeText(getActivity(),
                                getString(R.string.selectblood),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Repeats the placeholder checks. A failure here sets the matching static field to
                // "" and shows a toast but does not return; the branch simply ends.
                if (genderView.getText().toString()
                        .equals(getResources()
                                .getString(R.string.hint_select_gender))) {
                    gender = "";
                    Toast.makeText(getActivity(),
                            getString(R.string.selectgender),
                            Toast.LENGTH_SHORT).show();

                } else {
                    gender = genderView.getText().toString();
                    // This compares with the hint_select_bdate text, whereas the earlier block
                    // checked for an empty string.
                    if (birthDateView
                            .getText()
                            .toString()
                            .equals(getResources().getString(
                                    R.string.hint_select_bdate))) {
                        dateOfBirth = "";
                        Toast.makeText(getActivity(),
                                getString(R.string.selectdob),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (bloodGroupView
                                .getText()
                                .toString()
                                .equals(getResources().getString(
                                        R.string.text_bloodgroup))) {
                            bloodGroup = "";
                            Toast.makeText(getActivity(),
                                    getString(R.string.selectblood),
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // The blood group text is sent upper-cased.
                            bloodGroup = bloodGroupView.getText().toString()
                                    .toUpperCase();
                            // Work and email are optional. Empty inputs leave the previous values
                            // in place.
                            if (!workInput.getText().toString().equals(""))
                                work = workInput.getText().toString();
                            if (!emailInput.getText().toString().equals(""))
                                email = emailInput.getText().toString();

                            // The role is sent as "0" in both calls below.
                            String selRole = "0";

                            // Shows a non-interactive saving dialog. onResult dismisses it, and
                            // the listener set below handles it being cancelled.
                            progressDialog = ProgressDialog
                                    .show(getActivity(),
                                            getResources().getString(
                                                    R.string.saving),
                                            getResources()
                                                    .getString(
                                                            R.string.alert_please_wait));
                            // DialogTimeout receives the dialog together with 5000.
                            DialogTimeout.cancelAfter(progressDialog, 5000);
                            progressDialog
                                    .setOnCancelListener(new StepThreeCancelListener(this));
                            // The two calls differ only in the boolean flag, which is true when a
                            // location string has been set. Casting to RegisterActivity requires
                            // that activity to host this fragment.
                            if (!location.equals(""))
                                new RegisterUserTask(this,
                                        ((RegisterActivity) getActivity()).registrationId,
                                        location, selRole, displayNameInput
                                        .getText().toString(),

                                        statusView.getText().toString(),
                                        dateOfBirth, gender, bloodGroup, work,
                                        email, true, encodedImage).execute();
                            else
                                new RegisterUserTask(this,
                                        ((RegisterActivity) getActivity()).registrationId,
                                        location, selRole, displayNameInput
                                        .getText().toString(),
                                        statusView.getText().toString(),
                                        dateOfBirth, gender, bloodGroup, work,
                                        email, false, encodedImage).execute();
                        }
                    }
                }

            }
        }
    }

    /**
     * Loads the stored user and status list and fills both the dialog's current-status label and
     * the form's status view with the stored status.
     */
    final void showStatusDialog() {
        statusDialog = new Dialog(getActivity(),
                android.R.style.Theme_Translucent_NoTitleBar);
        statusDialog.setCancelable(true);
        statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        statusDialog.setContentView(R.layout.activity_status);

        statusUser = new UserDetailStore(getActivity()).getUserDetail();
        blockedUserStore = new BlockedUserStore(getActivity());
        statusList = blockedUserStore.getStatuses();
        // On an empty list the defaults are seeded and the list is read again, so the adapter gets
        // the seeded entries.
        if (statusList.size() == 0) {
            seedDefaultStatuses();
            statusList = blockedUserStore.getStatuses();
        }
        statusDialog.findViewById(R.id.btn_Back_statusList)
                .setOnClickListener(new StatusBackClickListener(this));
        statusDialog.findViewById(R.id.btn_AddStatus_statusList)
                .setOnClickListener(new AddStatusClickListener(this));

        // The adapter highlights the stored status. updateStatus later changes this highlight
        // through setCurrentStatus.
        statusAdapter = new StatusAdapter(statusUser.getStatus(), getActivity(),
                statusList);
        statusListView = (ListView) statusDialog
                .findViewById(R.id.lv_status_screen);
        statusListView.setAdapter(statusAdapter);
        statusListView.setOnItemClickListener(new StatusItemClickListener(this));

        currentStatusView = (TextView) statusDialog
                .findViewById(R.id.tv_current_status);
        currentStatusView.setText(statusUser.getStatus());

        statusView.setText(statusUser.getStatus());

        statusDialog.show();
    }

    /**
     * Seed default statuses.
     */
    private void seedDefaultStatuses() {
        // Adds each default in array order through the blockedUserStore field, which
        // showStatusDialog assigns just before calling this.
        for (int i = 0; i < defaultStatuses.length; i++) {
            blockedUserStore.addStatus(defaultStatuses[i]);
        }
    }

    /**
     * SaveStatusClickListener receives the dialog's EditText so it can read the typed status when
     * Save is tapped.
     */
    final void showAddStatusDialog() {
        addStatusDialog = new Dialog(getActivity());
        addStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the popup layout draw its own shape.
        addStatusDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        addStatusDialog.setContentView(R.layout.popup_add_status);
        final EditText statusEditText = (EditText) addStatusDialog
                .findViewById(R.id.et_new_status_popupAddStatus);
        TextView saveTextView = (TextView) addStatusDialog
                .findViewById(R.id.tv_Save_popupAddStatus);
        saveTextView.setOnClickListener(new SaveStatusClickListener(this,
                statusEditText));
        addStatusDialog.show();
    }

    /**
     * Returns the name of the first device account that matches the general email pattern,
     * whatever its account type, or "" when none matches.
     */
    private String findGmailAddress() {
        String gmailEmail = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager
                .get(getActivity().getApplication());
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            // The loop stops at the first match, so later accounts are not checked.
            if (emailPattern.matcher(account.name).matches()) {
                gmailEmail = account.name;
                AppLog.log("RegisterStepThree", "============= gmail email :::"
                        + gmailEmail);
                break;
            }
        }
        return gmailEmail;
    }

    /**
     * Reverse-geocodes one result and joins its first three address lines with ", ". With updateAddress
     * true it also fills the address view and sets location to "lat,lng" on the static field and
     * on the in-memory userDetail, without saving to the store. Any failure, including no result
     * found, is logged and null is returned.
     */
    public String getAddress(Double latti, Double longi, boolean updateAddress) {
        String userAddress = null;
        try {
            Log.v("Latitude- Longt in Set Location 2", "Latitude: " + latti
                    + " *** Longitude: " + longi);
            List<Address> adressList = null;
            // The hint toast appears on each call. Any failure to show it is ignored so that
            // geocoding still runs.
            try {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.touch_to_create_map),
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
            // Requests at most one result for the coordinates. This runs on the calling thread;
            // onCreateView calls it on the main thread.
            adressList = new Geocoder(getActivity(), Locale.getDefault())
                    .getFromLocation(latti, longi, 1);
            userAddress = adressList.get(0).getAddressLine(0) + ", "
                    + adressList.get(0).getAddressLine(1) + ", "
                    + adressList.get(0).getAddressLine(2);
            // When updateAddress is true, the address view, the static location and userDetail
            // change only after the address text has been built.
            if (updateAddress) {
                addressView.setText(userAddress);
                location = Double.toString(latti) + ","
                        + Double.toString(longi);
                userDetail.setLocation(location);
            }
            Log.v("Address:", "" + userAddress);
        } catch (Exception e) {
            Log.v("setLocation", "Exception in setLocation: " + e.toString());
        }
        return userAddress;
    }

    @Override
    public void onResult(ServerResponse res) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (res != null) {
            AppLog.log("RegisterStepThree", "response :: " + res.getResponse());
            // On success, step 3 is marked done and RecentChatList is started. Finishing the
            // activity keeps Back from returning to the registration flow.
            if (res.success) {
                markStepDone(3);
                startActivity(new Intent(getActivity(),
                        RecentChatList.class));
                getActivity().finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a camera result, imagePath is the one createImageUri prepared. CameraResultRunnable
        // runs on a new thread.
        if (CAMERA == requestCode) {

            if (resultCode == Activity.RESULT_OK) {
                AppLog.log("RegisterStepThree", "Path is imagePath::" + imagePath);
                Thread updateThread = new Thread(new CameraResultRunnable(this));
                updateThread.start();

            }
        } else if (requestCode == PHOTO_LIBRARY) {

            if (resultCode == Activity.RESULT_OK) {
                // Get the Image from data
                if (data != null) {
                    // The gallery content URI is resolved to a file path before the same runnable
                    // starts. A null Intent is ignored.
                    imagePath = com.selrelix.syamekon.util.AppUtils.getPath(
                            data.getData(), getActivity());
                    Thread updateThread = new Thread(new CameraResultRunnable(
                            this));
                    updateThread.start();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Saving needs a network connection. Without one, the network error is shown and nothing
        // is validated.
        if (v.getId() == R.id.btn_save_register2) {
            if (com.selrelix.syamekon.util.AppUtils.isNetworkAvailable(getActivity())) {
                saveRegistration();

            } else {
                com.selrelix.syamekon.util.AppUtils.showNetworkError(getActivity());
            }
        } else if (v.getId() == R.id.iv_user_picture_register2) {
            // A new choice dialog is built on each tap of the picture.
            Dialog alertDialog = buildImageSourceDialog();
            alertDialog.show();
        } else {
            // The remaining ids start camera, gallery or video pickers with their own request
            // codes. Any other id does nothing.
            switch (v.getId()) {
                case R.id.tv_camera_chat_menu:
                    Intent i_camera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(i_camera, CAMERA_TEL_VIDEO);
                    break;
                case R.id.tv_gellary_chat_menu:
                    Intent i_gallery = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i_gallery, PHOTO_LIBRARY_TEL);
                    break;
                case R.id.tv_vodeo_chat_menu:
                    Intent viedeoIntent = new Intent(
                            Intent.ACTION_PICK);
                    viedeoIntent.setType("video/*");
                    startActivityForResult(viedeoIntent, VIDEO_LIBRARY);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A permit-all StrictMode policy lets the main thread do the disk and network work below,
        // such as the store reads and the geocoding in getAddress.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        rootView = inflater.inflate(R.layout.register_new, container, false);
        // Points the AQuery cache at the app folder path.
        com.androidquery.util.AQUtility.setCacheDir(
                new File(com.selrelix.syamekon.util.AppUtils.getAppFolderPath()));
        // userDetail must be loaded before getAddress or saveRegistration use it.
        userDetail = new UserDetailStore(getActivity()).getUserDetail();
        detailsLayout = (LinearLayout) findView(R.id.ll_details_register2);

        birthDateView = (TextView) findView(R.id.tv_bdate_register2);
        statusView = (TextView) findView(R.id.tv_status_user_register2);
        ageView = (TextView) findView(R.id.tv_ageC_register2);
        genderView = (TextView) findView(R.id.tv_genderC_register2);
        addressView = (TextView) findView(R.id.tv_address_register2);
        locationButton = (ImageButton) findView(R.id.btn_location_register2);
        emailInput = (EditText) findView(R.id.et_email_register);
        // Prefills the email input from findGmailAddress, which gives "" when no account matches.
        emailInput.setText(findGmailAddress());
        com.selrelix.syamekon.other.AppUtils.fetchLastLocation(
                getActivity(), getActivity());
        // When the tracker cannot supply a location, latitude and longitude stay at their previous
        // values.
        locationTracker = new LocationTracker(getActivity());
        if (locationTracker.canGetLocation()) {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
        }

        profilePicture = (ImageView) findView(R.id.iv_user_picture_register2);

        profilePicture.setOnClickListener(this);
        // Takes the pixel size of the second picture view's background bitmap for the profile
        // picture's layout. That background must be a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) findView(R.id.iv_user_picture2_register2))
                .getBackground()).getBitmap();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, height);
        profilePicture.setLayoutParams(layoutParams);

        displayNameInput = (EditText) findView(R.id.et_display_name);

        bloodGroupView = (TextView) findView(R.id.tv_BloodGroup_register2);
        workInput = (EditText) findView(R.id.et_Work_register2);

        findView(R.id.btn_save_register2).setOnClickListener(this);

        UserDetailStore userDetailStore = new UserDetailStore(getActivity());
        Log.v("Edit Profile", "0");
        // currentUser is read through a separate store instance from userDetail.
        currentUser = userDetailStore.getUserDetail();

        // Starts the date fields at today's date, which updateAgeDisplay then shows in the birth
        // date view. month is held from 1, as DateSetHandler stores it.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Shows today's date in the birth date view and sets dateOfBirth to it until the user
        // picks another date.
        updateAgeDisplay();

        // Each listener receives this fragment. The age view and status view get their own
        // listener classes.
        findView(R.id.btn_Back_register2).setOnClickListener(
                new CloseClickListener(this));
        genderView.setOnClickListener(new GenderClickListener(this));
        bloodGroupView.setOnClickListener(new BloodGroupClickListener(
                this));
        ageView.setOnClickListener(new PerformClickListener(this));
        birthDateView.setOnClickListener(new ShowDatePickerListener(this));
        statusView.setOnClickListener(new RefreshClickListener(this));

        // Translucent, untitled and cancelable. It is built here once, with its map, so later taps
        // reuse it.
        mapDialog = new Dialog(getActivity(),
                android.R.style.Theme_Translucent_NoTitleBar);
        mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mapDialog.setCancelable(true);
        mapDialog.setContentView(R.layout.prompt_mapview);
        Button button = (Button) mapDialog
                .findViewById(R.id.btnOk_promptMapView);
        ImageButton closeButton = (ImageButton) mapDialog
                .findViewById(R.id.btnCancel_promptMapView);
        final EditText addressEditText = (EditText) mapDialog
                .findViewById(R.id.et_address_promptMapView);
        // With updateAddress false only the dialog's address field is filled; location is not changed here.
        addressEditText.setText(getAddress(Double.valueOf(latitude),
                Double.valueOf(longitude), false));

        // Any exception while building the marker is swallowed.
        try {
            markerOptions = new MarkerOptions().draggable(true).position(new LatLng(
                    latitude, longitude));
            markerOptions
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        } catch (Exception e) {

        }
        // Any failure while setting up the map is printed. The listeners after the failing line
        // are then not attached. A missing map is told, and the dialog's OK and close buttons
        // still get theirs.
        try {
            final MapFragment mapFragment = ((MapFragment) getActivity()
                    .getFragmentManager().findFragmentById(
                            R.id.map_promptMapView));

            // getMap returns null when the map is not available yet, which this code reports with
            // a toast.
            map = mapFragment.getMap();
            if (map == null) {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.unable_to_create_map),
                        Toast.LENGTH_SHORT).show();
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setMyLocationEnabled(true);
                // Zoom controls are switched off here and on again below; the later call is the
                // one that holds.
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setScrollGesturesEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                // Adds the marker, then centres the camera on the same coordinates at zoom 16.
                map.addMarker(markerOptions);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(
                        new LatLng(latitude, longitude)).zoom(16f).build();
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newCameraPosition(cameraPosition);
                map.moveCamera(cameraUpdate);

                // The click and drag listeners both receive the dialog's address field.
                map.setOnMapClickListener(new MapClickListener(this,
                        addressEditText));

                map.setOnMarkerDragListener(new MarkerDragTextListener(this,
                        addressEditText));
            }

            button.setOnClickListener(new MapOkClickListener(this
            ));
            closeButton.setOnClickListener(new MapCancelClickListener(
                    this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The address text and the location button both get an AddressClickListener.
        findView(R.id.tv_address_register2).setOnClickListener(
                new AddressClickListener(this));
        locationButton.setOnClickListener(new AddressClickListener(this
        ));
        // Runs after the views and map setup, on the whole inflated layout.
        clearSurfaceBackgrounds((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.v("----------", "----------");
        Log.v("Latitude", String.valueOf(location.getLatitude()));
        Log.v("Longitude", String.valueOf(location.getLongitude()));
        if (!String.valueOf(location.getLatitude()).equals("")) {
            RegisterStepThreeFragment.location = String.valueOf(location
                    .getLatitude())
                    + ","
                    + String.valueOf(location.getLongitude());
            // Store errors are swallowed, so the static location is updated even if saving fails.
            try {
                UserDetailStore userDetailStore = new UserDetailStore(
                        getActivity());
                UserDetail ud = userDetailStore.getUserDetail();
                ud.setLocation(RegisterStepThreeFragment.location);
                new UserDetailStore(getActivity()).saveUserDetail(ud);
            } catch (Exception e) {
            }
        }
        // These values are only logged and are not stored.
        Log.v("Accuracy", String.valueOf(location.getAccuracy()));
        Log.v("Altitude", String.valueOf(location.getAltitude()));
        Log.v("Time", String.valueOf(location.getTime()));
        Log.v("Speed", String.valueOf(location.getSpeed()));
        Log.v("Bearing", String.valueOf(location.getBearing()));
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only logs the three known provider states. Other values do nothing.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                Log.v("Status", "OUT_OF_SERVICE");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Log.v("Status", "TEMPORARILY_UNAVAILABLE");
                break;
            case LocationProvider.AVAILABLE:
                Log.v("Status", "AVAILABLE");
                break;
        }
    }

    /**
     * On press, parents are told not to intercept, so a scrolling container cannot take the
     * gesture. On release, interception is allowed again.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of child view
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The event is still passed to the view's own handler, and returning true marks it
        // consumed.
        v.onTouchEvent(event);
        return true;
    }
}
