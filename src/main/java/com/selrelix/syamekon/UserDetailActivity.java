/*
 * Shows another user's profile with details, timeline and photos tabs, a like button, a map dialog
 * for their saved location, and a menu to block or report them. onCreate reads the friend from the
 * "friend_detail" intent extra and builds every view, task and dialog only when that extra is
 * present. Background tasks and listener classes take this activity and work through its
 * package-visible fields: the views, the friend and currentUser records, the task references and
 * the dialogs. Several fields are static, so their values carry over to the next instance of this
 * screen until onCreate overwrites them.
 */
package com.selrelix.syamekon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selrelix.syamekon.adapters.TimelineAdapter;
import com.selrelix.syamekon.other.Constants;
import com.selrelix.syamekon.other.LocationTracker;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppUtils;
import com.selrelix.syamekon.util.UserDetailStore;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.ResultCallback;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.widget.ExpandableHeightGridView;
import com.selrelix.syamekon.widget.RoundedImageView;
import com.costum.android.widget.LoadMoreListView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback {

	double longitude;
	TextView nameView;
	TextView bloodGroupView;
	TextView workView;
	TextView addressView;
	TextView birthDateView;
	TextView ageView;
	TextView genderView;
	TextView likeCountView;
	ImageButton locationButton;
	ImageButton likeButton;

	LinearLayout detailsLayout;
	LinearLayout timelineLayout;
	LinearLayout photosLayout;

	RadioButton detailsRadio;
	RadioButton timelineRadio;
	RadioButton photosRadio;
	LoadMoreListView timelineList;
	ExpandableHeightGridView photoGrid;

	UserTimelineTask timelineTask;
	PhotoVideoTask photoTask;
	ArrayList<HashMap<String, String>> timelineEntries;
	ArrayList photoEntries;
	Dialog menuDialog;
	ProgressDialog progressDialog;
	BlockedUserStore blockHelper;

	private static final String trackingId = Constants.uaTrackingId;
	Tracker tracker;

	private GoogleMap map;
	/**
	 * Static: holds the friend's "lat,long" text after onCreate, or the rounded pair written by
	 * resolveAddress, and outlives this instance.
	 */
	static String locationString = "";
	Dialog mapDialog;
	LocationTracker locationStore;
	double latitude;
	UserDetail friend;
	UserDetail currentUser;
	HashMap extras = new HashMap();
	/**
	 * Static and rebuilt in onCreate from the latitude and longitude known at that point. It stays
	 * null if building it fails.
	 */
	static MarkerOptions markerOptions = null;
	static int requestType = 0;
	TimelineAdapter timelineAdapter;
	List timelineItems;
	String likeCount;
	String likeFlag;

	/**
	 * Static flag shared with other code in the package. onCreate resets it to true so a new
	 * profile starts with more timeline pages to load.
	 */
	static boolean hasMoreTimeline = true;

	Dialog reportDialog;

	/**
	 * Builds a new report dialog on each call. The send listener gets the description field so it
	 * can read the text when Send is tapped.
	 */
	final void showReportDialog() {
		reportDialog = new Dialog(this);
		reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		reportDialog.setContentView(R.layout.popup_report_user);
		final EditText report_desc_ET = (EditText) reportDialog
				.findViewById(R.id.et_desc_popupReportUser);
		TextView sendTV = (TextView) reportDialog
				.findViewById(R.id.tv_Send_popupReportUser);
		sendTV.setOnClickListener(new ReportSubmitListener(this, report_desc_ET));
		reportDialog.show();
	}

	/**
	 * Reverse-geocodes one coordinate pair with the default locale and returns a one-line place
	 * name, or null if the lookup fails. When setLocation is true it also shows the name in the
	 * address view and writes the coordinates, rounded to two decimals, into locationString and
	 * currentUser. On false it only returns the text, which is how the map dialog fills its
	 * address field.
	 */
	public String resolveAddress(Double lat, Double longit,
			boolean setLocation) {
		String knownName = null;

		try {

			Log.v("Latitude- Longt in Set Location 2", "Latitude: " + lat
					+ " *** Longitude: " + longit);
			List<Address> addresses = null;
			Geocoder gcd = new Geocoder(this, Locale.getDefault());
			// Asks for at most one result. A null or empty list makes get(0) throw, and the catch
			// below turns that into a null return.
			addresses = gcd.getFromLocation(lat.doubleValue(),
					longit.doubleValue(), 1);
			// Joins the first address line, the admin area and the locality. A missing part shows
			// as the text "null" rather than failing.
			knownName = addresses.get(0).getAddressLine(0) + ", "
					+ addresses.get(0).getAdminArea()
					+ addresses.get(0).getLocality();

			if (setLocation) {
				addressView.setText(knownName);
				BigDecimal bd_lat = new BigDecimal(lat);
				BigDecimal bd_longt = new BigDecimal(longit);
				// HALF_UP at scale 2 turns 12.345 into 12.35 and 56.784 into 56.78, so the saved
				// string becomes "12.35,56.78".
				BigDecimal roundedLatitude = bd_lat.setScale(2,
						BigDecimal.ROUND_HALF_UP);
				BigDecimal roundedLongitude = bd_longt.setScale(2,
						BigDecimal.ROUND_HALF_UP);
				locationString = Double.toString(roundedLatitude.doubleValue())
						+ "," + Double.toString(roundedLongitude.doubleValue());
				currentUser.setLocation(locationString);
			}

			Log.v("Address:", "" + knownName);

		} catch (Exception e) {
			Log.v("setLocation", "Exception in setLocation: " + e.toString());
			if (setLocation)
				addressView.setText(getResources().getString(R.string.address_not_found));
		}

		return knownName;
	}

	@Override
	public void onResult(final ServerResponse response) {
		// Runs the block-result handling on the main thread, because it may change views and the
		// callback thread is not fixed.
		runOnUiThread(new BlockUserRunnable(this, response));
	}

	/**
	 * Splits a "yyyy-MM-dd" birthday and returns {years, months, days} elapsed up to today,
	 * borrowing from months and years when the current month or day is earlier than the birth one.
	 * A string without three numeric parts throws out of this method.
	 */
	public Integer[] computeAge(String birthday) {

		String[] dob = birthday.split("-", 0);

		int year = Integer.parseInt(dob[0]);
		int month = Integer.parseInt(dob[1]);
		int day = Integer.parseInt(dob[2]);

		Date birthDate = new Date(year, month - 1, day);

		Calendar now = Calendar.getInstance();

		int nyear = now.get(Calendar.YEAR);
		int nmonth = now.get(Calendar.MONTH) + 1;
		int nday = now.get(Calendar.DATE);

		int yearAdjust = 0;
		// Starts from the raw year difference. yearAdjust takes off one year for each unfinished
		// part.
		int years = nyear - year;

		// Example: born in month 5, now month 3, so pmonth is -2 and one year is taken off. Adding
		// 12 and taking the remainder gives 10 months.
		int pmonth = nmonth - month;
		if (pmonth < 0) {
			// birthday month not reached yet this year
			yearAdjust = -1;
		}
		pmonth += 12;
		int months = pmonth % 12;

		// Example: born on day 20 of a 31-day month, today is day 10, so days is -10 and a month
		// must be borrowed.
		int days = nday - day;
		if (days < 0) {
			Calendar cal = Calendar.getInstance();
			cal.set(birthDate.getYear(), birthDate.getMonth(),
					birthDate.getDate());

			// getting the maximum number of days in the birth month
			int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			Date lastDay = new Date(birthDate.getYear(), birthDate.getMonth(),
					maxDay);
			// Days from the birth day to the end of the birth month, plus today's day of month. In
			// the example that is (31 - 20) + 10 = 21.
			days = (int) (((lastDay.getTime() - birthDate.getTime()) / (1000 * 60 * 60 * 24)) + nday);

			// borrowing a month from a birthday month still counts as a year not completed
			if (months == 0) {
				yearAdjust--;
			}

			// Adding 11 and taking the remainder is minus one with wrap-around: 10 months becomes
			// 9, and 0 becomes 11, a case that already took off a year above.
			months += 11;
			months %= 12;
		}

		return new Integer[] { yearAdjust + years, months, days };

	}

	@Override
	public void onClick(View v) {

		// One handler serves every clickable view registered in onCreate and in this class. Ids
		// without a case are ignored.
		switch (v.getId()) {
		case R.id.btn_Back_detail:

			finish();

			break;
		case R.id.iv_user_pic_user_detail:
			// Opens the full-screen viewer only for a non-blank URL whose image path is not
			// "users/default.jpg". Otherwise it shows the no-photo toast.
			if (friend.getImageUrl() != null
					&& friend.getImageUrl().trim().length() != 0&&!friend.getImage().equals("users/default.jpg")) {
				Intent showFullImage = new Intent(UserDetailActivity.this,
						FullScreenImage.class);
				showFullImage.putExtra("image_url", friend.getImageUrl());
				startActivity(showFullImage);
			} else {
				AppUtils
						.showToast(getString(R.string.text_no_photo),
								this);
			}
			break;
		case R.id.btn_like_detail:
			if (AppUtils.isNetworkAvailable(getApplicationContext())) {
				// Both ids are sent as decimal strings, and the like task reports back to this
				// activity.
				LikeUserTask likeUser = new LikeUserTask(this, ""
						+ currentUser.getId(), ""
						+ friend.getId());

				likeUser.execute(new String[0]);
			} else {
				AppUtils.showNetworkError(getApplicationContext());
			}

			break;
		// The three radio cases act as tabs: each makes its own layout visible and hides the other
		// two.
		case R.id.rb_details_detail:

			detailsLayout.setVisibility(View.VISIBLE);
			timelineLayout.setVisibility(View.GONE);
			photosLayout.setVisibility(View.GONE);

			break;
		case R.id.rb_timeline_detail:

			detailsLayout.setVisibility(View.GONE);
			timelineLayout.setVisibility(View.VISIBLE);
			photosLayout.setVisibility(View.GONE);

			if (AppUtils.isNetworkAvailable(getApplicationContext())) {

				// An AsyncTask can run only once, so a fresh task replaces the old one unless the
				// old one is still running. The unstarted task made in onCreate is PENDING, so the
				// first click also creates a new one.
				if (timelineTask.getStatus() != AsyncTask.Status.RUNNING) {
					timelineTask = new UserTimelineTask(UserDetailActivity.this,
							Integer.toString(friend.getId()), false);
					timelineTask.execute(new String[0]);
				}

			} else {
				AppUtils.showNetworkError(getApplicationContext());
			}

			break;
		case R.id.rb_photoes_movies_detail:

			detailsLayout.setVisibility(View.GONE);
			timelineLayout.setVisibility(View.GONE);
			photosLayout.setVisibility(View.VISIBLE);

			if (AppUtils.isNetworkAvailable(getApplicationContext())) {

				// Same rule as the timeline tab: a new photo task starts only when the previous
				// one is not running.
				if (photoTask.getStatus() != AsyncTask.Status.RUNNING) {
					photoTask = new PhotoVideoTask(UserDetailActivity.this,
							Integer.toString(friend.getId()));
					photoTask.execute(new String[0]);
				}

			} else {
				AppUtils.showNetworkError(getApplicationContext());
			}

			break;
		case R.id.btn_Menu_UserDetail:

			showMenuDialog();

			break;
		case R.id.tv_user_chat_list_view:

			// Passes the same friend record to the chat screen under the key this screen reads.
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("friend_detail", friend);
			startActivity(chat);
			break;
		}
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_detail);

		Intent intent = getIntent();

		// A missing extra leaves friend null, and nothing below is set up: the layout shows with
		// no listeners.
		friend = (UserDetail) intent.getParcelableExtra("friend_detail");
		// Needed because the field is static and may still be false from an earlier profile.
		hasMoreTimeline = true;

		if (friend != null) {

			// The logged-in user, used for ids in like requests and updated by resolveAddress.
			currentUser = new UserDetailStore(getApplicationContext()).getUserDetail();

			blockHelper = new BlockedUserStore(getApplicationContext());

			/************************ For Details Tab **************************/
			birthDateView = (TextView) findViewById(R.id.tv_bdate_detail);
			ageView = (TextView) findViewById(R.id.tv_ageC_detail);
			genderView = (TextView) findViewById(R.id.tv_genderC_detail);
			addressView = (TextView) findViewById(R.id.tv_address_detail);
			likeCountView = (TextView) findViewById(R.id.tv_likecnt_detail);
			locationButton = (ImageButton) findViewById(R.id.btn_location_detail);
			likeButton = (ImageButton) findViewById(R.id.btn_like_detail);
			likeButton.setOnClickListener(this);

			nameView = (TextView) findViewById(R.id.tv_name_user_detail);

			bloodGroupView = (TextView) findViewById(R.id.tv_bloodgroup_detail);
			workView = (TextView) findViewById(R.id.tv_work_detail);

			/************************ Tab Layouts **************************/

			detailsLayout = (LinearLayout) findViewById(R.id.ll_details_detail);
			timelineLayout = (LinearLayout) findViewById(R.id.ll_timeline_detail);
			photosLayout = (LinearLayout) findViewById(R.id.ll_photomoview_detail);

			/************************ For Photos and Movie Tab **************************/
			photoGrid = (ExpandableHeightGridView) findViewById(R.id.gv_photomovie_detail);

			// Both tasks are created here but not started, so the tab click handlers can call
			// getStatus on them before any load.
			photoEntries = new ArrayList();
			photoTask = new PhotoVideoTask(UserDetailActivity.this,
					Integer.toString(friend.getId()));
			detailsRadio = (RadioButton) findViewById(R.id.rb_details_detail);
			timelineRadio = (RadioButton) findViewById(R.id.rb_timeline_detail);
			photosRadio = (RadioButton) findViewById(R.id.rb_photoes_movies_detail);

			detailsRadio.setOnClickListener(this);
			timelineRadio.setOnClickListener(this);
			photosRadio.setOnClickListener(this);

			findViewById(R.id.btn_add_photomovie_detail).setVisibility(
					View.GONE);

			timelineList = (LoadMoreListView) findViewById(R.id.lv_timeline_detail);

			timelineEntries = new ArrayList();
			timelineTask = new UserTimelineTask(UserDetailActivity.this,
					Integer.toString(friend.getId()), false);
			timelineItems = new ArrayList();

			// The touch handler stops the surrounding scroll view from taking the list's drags.
			// Load-more and item clicks go to their own listener classes.
			timelineList.setOnTouchListener(this);
			timelineList
					.setOnLoadMoreListener(new UserDetailRefreshListener(this));
			timelineList.setOnItemClickListener(new FriendItemClickListener(this));

			com.selrelix.syamekon.other.AppUtils.fetchLastLocation(this,getApplicationContext());
			locationStore = new LocationTracker(getApplicationContext());

			// Device coordinates are only a fallback. A saved friend location parsed below
			// replaces them, and if neither exists both stay 0.
			if (locationStore.canGetLocation()) {
				// Get the latitude and longitude

				latitude = locationStore.getLatitude();
				longitude = locationStore.getLongitude();

			}

			nameView.setText(friend.getName());
			TextView statusView = (TextView) findViewById(R.id.tv_status_user_detail);
			statusView.setText(friend.getStatus());

			if (friend != null) {

				Log.v("Friedn ID", "" + friend.getId());
				Log.v("Image", "" + friend.getImageUrl());
				Log.v("Name", "" + friend.getName());
				Log.v("DOB", "" + friend.getDob());
				Log.v("Sex", "" + friend.getGender());
				Log.v("Location", "L" + friend.getLocation());
				Log.v("BLOOD", "BLOOD" + friend.getBloodGroup());
				Log.v("WORK", "WORK" + friend.getWork());

				bloodGroupView.setText(friend.getBloodGroup());
				workView.setText(friend.getWork());

				try {

					// Empty text and the all-zero date both count as unset and show the not-set
					// age text.
					if (friend.getDob() != null
							&& ((!friend.getDob().equals("")) && !friend.getDob()
									.equals("0000-00-00"))) {

						birthDateView.setText("" + friend.getDob());
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						Date dateOfBirth = null;

						try {

							dateOfBirth = formatter.parse(friend.getDob());

						} catch (ParseException e) {
							e.printStackTrace();
						}

						try {

							// Date.getYear is years since 1900, hence the +1900. getMonth is
							// zero-based and passed unchanged. A failed parse leaves dateOfBirth
							// null, so the NPE here also falls back to the not-set text.
							ageView.setText("" + com.selrelix.syamekon.other.AppUtils.calculateAge(
									dateOfBirth.getYear() + 1900,
									dateOfBirth.getMonth(),
									dateOfBirth.getDate()));
						} catch (Exception e) {

							ageView.setText(getResources().getString(
									R.string.not_set_age));
							Log.v("Exception in AGE SET", "" + e.toString());
						}

					} else {
						ageView.setText(getResources().getString(
								R.string.not_set_age));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A non-null gender that matches none of the listed strings is shown as female.
				// Null shows an empty label.
				if (friend.getGender() != null) {
					if ((friend.getGender().equals("Male")) || (friend.getGender().equals("男性"))
							|| (friend.getGender().equals("男性"))) {
						genderView.setText(getResources()
								.getString(R.string.male));
					} else {
						genderView.setText(getResources().getString(
								R.string.female));
					}

				} else {
					genderView.setText("");
				}

				locationString = friend.getLocation();

				try {
					if (locationString != null && !locationString.equals("")) {

						// Expects "lat,long", e.g. "12.34,56.78". A missing comma or a non-numeric
						// part throws and is handled as address not found.
						String latLong[] = locationString.split(",");

						Log.v("Split location String latitude", latLong[0]);
						Log.v("Split location String Longitude", latLong[1]);

						latitude = Double.valueOf(latLong[0]);
						longitude = Double.valueOf(latLong[1]);

						// Passing true makes the geocoder write the address view and also rewrite
						// locationString and currentUser's location with the rounded pair.
						resolveAddress(Double.valueOf(latitude),
								Double.valueOf(longitude), true);
					} else {
						addressView.setText(getResources().getString(
								R.string.address_not_found));
						// Cleared so the static field does not keep a null or an earlier profile's
						// value.
						locationString = "";
					}
				} catch (Exception e) {
					addressView.setText(getResources().getString(
							R.string.address_not_found));
					locationString = "";
				}

				// The touch handler plus the scrolling movement method let a long address scroll
				// inside its own view rather than the page.
				addressView.setOnTouchListener(this);
				// Use TextView's movement method to allow the view to scroll
				// within itself
				addressView.setMovementMethod(new ScrollingMovementMethod());

			}

			RoundedImageView imageView = (RoundedImageView) findViewById(R.id.iv_user_pic_user_detail);
			imageView.setOnClickListener(this);

			// The profile picture is sized to match the bitmap behind the second image view, which
			// must have a BitmapDrawable background or the cast fails.
			ImageView imageViewParent = (ImageView) findViewById(R.id.iv_user_pic2_user_detail);
			BitmapDrawable drawable = (BitmapDrawable) imageViewParent
					.getBackground();
			Bitmap bitmap = drawable.getBitmap();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					width, height);
			imageView.setLayoutParams(linearParams);

			try {
				// setBackground exists only from API 16. Older devices use the deprecated
				// setBackgroundDrawable to clear the background.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					imageView.setBackground(null);
				} else {
					imageView.setBackgroundDrawable(null);

				}
			} catch (Exception e) {

			}

			AQuery androidAQuery = new AQuery(this);
			if (friend.getImageUrl() != null
					&& friend.getImageUrl().trim().length() != 0) {
				// Loads the URL with memory and file caching at a target width of 144 px, showing
				// the given drawable when loading fails.
				androidAQuery.id(imageView).image(
						friend.getImageUrl(), true, true, 144,
						R.drawable.button_friend_list);
			}

			findViewById(R.id.tv_user_chat_list_view).setOnClickListener(this);
			findViewById(R.id.btn_Back_detail).setOnClickListener(this);
			findViewById(R.id.btn_Menu_UserDetail).setOnClickListener(this);

			// The like count is fetched once at startup. Without a network only an error is shown
			// and the count view keeps its layout text.
			if (AppUtils.isNetworkAvailable(getApplicationContext())) {
				LikeCounterTask likeTask = new LikeCounterTask(this, ""
						+ currentUser.getId(), "" + friend.getId());

				likeTask.execute(new String[0]);
			} else {
				AppUtils.showNetworkError(getApplicationContext());
			}
			/**
			 * Prepare Google MAP for location
			 * */

			mapDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mapDialog.setCancelable(true);

			// The map dialog is built now but only shown later by LocationShowListener. Its OK
			// button is hidden because this screen only displays a location.
			mapDialog.setContentView(R.layout.prompt_mapview);

			Button btnOk = (Button) mapDialog
					.findViewById(R.id.btnOk_promptMapView);
			btnOk.setVisibility(View.GONE);

			ImageButton btnCancel = (ImageButton) mapDialog
					.findViewById(R.id.btnCancel_promptMapView);

			EditText editText = (EditText) mapDialog
					.findViewById(R.id.et_address_promptMapView);
			// Fills the address field without changing the address view or the saved location,
			// using whichever coordinates were chosen above.
			editText.setText(resolveAddress(latitude, longitude, false));

			try {

				// Draggable is set, but nothing here reads a dragged position back.
				markerOptions = new MarkerOptions().draggable(true)
						.position(new LatLng(latitude, longitude));

				markerOptions
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			} catch (Exception e1) {
			}

			try {

				MapFragment fm = (MapFragment) getFragmentManager()
						.findFragmentById(R.id.map_promptMapView);

				// Getting Map from the MapFragment
				map = fm.getMap();

				// check if map is created successfully or not
				if (map == null) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.unable_to_create_map),
							Toast.LENGTH_SHORT).show();
				} else {
					// Only runs when the map is ready: it shows the my-location control and zoom
					// gestures and controls, adds the friend's marker and centres the camera on
					// it.
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

					map.setMyLocationEnabled(true);
					map.getUiSettings().setZoomControlsEnabled(false);
					map.getUiSettings().setMyLocationButtonEnabled(true);
					map.getUiSettings().setCompassEnabled(true);
					map.getUiSettings().setZoomGesturesEnabled(true);
					map.getUiSettings().setScrollGesturesEnabled(true);
					map.getUiSettings().setZoomControlsEnabled(true);
					map.addMarker(markerOptions);

					// Zoom 16 centres on the same latitude and longitude as the marker, so the pin
					// starts in the middle of the view.
					CameraPosition cameraPosition = new CameraPosition.Builder().target(
							new LatLng(latitude, longitude)).zoom(16.0F).build();

					map.moveCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				}

				// The close listener is attached even when the map could not be created, so the
				// dialog can still be dismissed.
				btnCancel.setOnClickListener(new LocationDialogCloseListener(this));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Set last so that a tap opens a dialog whose map and marker are already built.
			locationButton.setOnClickListener(new LocationShowListener(this));

		}

	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {

		super.onStart();
		// Sends a screen-view hit under the fixed screen name given here each time the activity
		// starts.
		Tracker t = getTracker();

		t.setScreenName("Setting Activity");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Creates the tracker on first use and reuses it afterwards. Synchronized so two threads
	 * cannot both create one.
	 */
	synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(trackingId);
		}

		return tracker;
	}

	// Keeps the parent from intercepting touches while the view is pressed
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a finger is down the parent may not intercept, so vertical drags scroll this view
		// instead of the page. Lifting the finger hands control back.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Disallow ScrollView to intercept touch events.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_UP:
			// Allow ScrollView to intercept touch events.
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}

		// Let the view handle the event itself.
		v.onTouchEvent(event);
		// Returning true marks the event as used, since the view already received it through
		// onTouchEvent.
		return true;
	}

	public void showMenuDialog() {

		// A new bottom-aligned menu dialog is built on every call, so its block label always shows
		// the current state.
		menuDialog = new Dialog(this);
		menuDialog.setCancelable(true);
		menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		menuDialog.setContentView(R.layout.popup_menu_userdetail);

		menuDialog.getWindow().setGravity(Gravity.BOTTOM);

		TextView blockUser = (TextView) menuDialog
				.findViewById(R.id.tv_blockuser_popupMenuUerDetail);
		TextView reportUser = (TextView) menuDialog
				.findViewById(R.id.tv_reportuser_popupMenuUerDetail);

		ImageButton cancelBtn = (ImageButton) menuDialog
				.findViewById(R.id.btn_Cancel_popupMenuUerDetail);

		// The blocked-user store is opened only for this check and closed right after. The label
		// changes to unblock only when the friend is already blocked.
		blockHelper.open();

		if (blockHelper.isBlocked(friend.getId())) {
			blockUser.setText(getResources().getString(R.string.unblock_user));
		}

		blockHelper.close();

		// Cancel, block and report each get their own listener class that works back through this
		// activity.
		cancelBtn.setOnClickListener(new ReportDialogCloseListener(this));

		blockUser.setOnClickListener(new BlockConfirmListener(this));

		reportUser.setOnClickListener(new UserActionListener(this));

		menuDialog.show();
	}
}
