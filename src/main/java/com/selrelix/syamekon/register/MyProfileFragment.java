/*
 * Drives a profile screen with three tabs (details, timeline, and photos and movies). onCreateView
 * loads the stored UserDetail into the form, turns any stored "latitude,longitude" string into an
 * address, and builds a map dialog for choosing a location. saveProfile checks the form and sends
 * it through ApiClient; onResult ends the registration flow. Camera, gallery and video picks come
 * back through onActivityResult under separate request codes. Many values, such as location,
 * gender, dateOfBirth and registerMode, are static and so shared across instances. onCreateView
 * must run first, because nearly every other method reads the views and objects it assigns.
 */
package com.selrelix.syamekon.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.selrelix.syamekon.R;
import com.selrelix.syamekon.RecentChatList;
import com.selrelix.syamekon.adapters.StatusAdapter;
import com.selrelix.syamekon.adapters.TimelineAdapter;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.ApiClient;
import com.selrelix.syamekon.network.ResultCallback;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.other.LocationTracker;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;
import com.selrelix.syamekon.util.UserDetailStore;
import com.selrelix.syamekon.widget.ExpandableHeightGridView;
import com.selrelix.syamekon.widget.RoundedImageView;
import com.costum.android.widget.LoadMoreListView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The fragment acts as its own location, touch and server-result listener. The form views and the
 * attachment menu items register this same instance as their click listener, so onClick tells them
 * apart by view id.
 */
public class MyProfileFragment extends RegisterStepBase implements LocationListener, View.OnTouchListener, ResultCallback {
	/**
	 * Holds "latitude,longitude", or an empty string when no position is known. saveProfile uses
	 * the extended edit call only when this is non-empty.
	 */
	private static String location = "";
	/**
	 * Built in onCreateView at the starting position and then added to the map. If building it
	 * throws, it keeps its earlier value.
	 */
	static MarkerOptions marker = null;
	ExpandableHeightGridView photosGridView;
	LinearLayout detailsLayout, timelineLayout, photosLayout;
	RadioButton detailsRadio, timelineRadio, photosRadio;
	private UserDetail savedUser;
	private EditText displayNameField, workField;
	TextView genderView, statusView, ageView, birthDateView,
			addressView, bloodGroupView;
	ImageButton locationButton;
	/**
	 * Starts as "0". saveProfile replaces it with the text of genderView before sending.
	 */
	static String gender = "0";
	Dialog statusDialog = null, addStatusDialog = null,
			mapDialog = null, chatMenuDialog;
	private ListView statusList;
	private StatusAdapter statusAdapter;
	TimelineAdapter adapter = null;
	List<String> statuses;
	List timelineUsers;
	ArrayList<HashMap<String, String>> timelineItems;
	ArrayList mediaItems;
	private BlockedUserStore statusStore;
	private UserDetail currentUser;
	private TextView currentStatusView;
	/**
	 * Ten status strings, written into the status store by loadDefaultStatuses when the store has
	 * no statuses yet.
	 */
	private final static String[] defaultStatuses = new String[] {
			"暇です。話しかけて！", "気軽に話そう", "忙しいので返信遅くなります。", "趣味の話がしたい",
			"お茶しませんか？", "趣味の話がしたい", "電池切れるから急いで！", "顔無しさんNG", "友達募集",
			"信頼できる方のみ" };
	LoadMoreListView timelineListView;
	private ProgressDialog progressDialog;

	/**
	 * Text form of the birth date sent by saveProfile. updateAge writes it without zero padding,
	 * and a stored date of birth replaces it.
	 */
	static String dateOfBirth = null;
	static String bloodGroup;
	static String work;
	UserDetail user;
	Calendar calendar;
	/**
	 * The date fields behind updateAge. month counts from 1, while calculateAge is given month -
	 * 1.
	 */
	int year, month, day;
	LocationTracker locationHelper;
	double latitude, longitude;
	Bitmap bitmap;
	/**
	 * Sent with every profile edit: "0" while the "Register" key is stored, otherwise "1".
	 */
	static String registerMode = "1";
	GoogleMap map;
	
	DatePickerDialog.OnDateSetListener dateListener = new BirthdateSetListener(this);
	FriendSearchTask timelineTask;
	PhotoTask photoTask;

	RoundedImageView pictureView;
	String encodedImage;

	static boolean hasMoreTimeline = true;
	String imagePath;
	private File imageFile;
	private Uri imageUri;

	/**
	 * Builds the screen in a fixed order. Views and tasks are set up first, then the starting
	 * position, then the saved profile data, then the map dialog. The position parsed from the
	 * saved profile has to be known before the map dialog reads latitude and longitude.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Init thread policy
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// permitAll turns off StrictMode checks on this thread. Blocking work later in this
		// method, such as the synchronous Geocoder lookup in resolveAddress, then runs on the main
		// thread without a policy violation.
		StrictMode.setThreadPolicy(policy);

		// Init View
		rootView = inflater.inflate(R.layout.myprofile, container, false);
		
		// Init Image cache
		File cacheDir = new File(AppUtils.getAppFolderPath());
		// Set before any AQuery image load, so the profile picture loaded below is cached in the
		// app folder.
		AQUtility.setCacheDir(cacheDir);

		// Init UserDetail
		user = new UserDetailStore(getActivity()).getUserDetail();
		
		// Init Details layout
		detailsLayout = (LinearLayout) findView(R.id.ll_details_myprofile);
		timelineLayout = (LinearLayout) findView(R.id.ll_timeline_myprofile);
		photosLayout = (LinearLayout) findView(R.id.ll_photomoview_myprofile);
		photosGridView = (ExpandableHeightGridView) findView(R.id.gv_photomovie_myprofile);
		mediaItems = new ArrayList();
		// Only created here, not executed. An AsyncTask can run once, so onClick builds a fresh
		// PhotoTask each time the photos tab is chosen.
		photoTask = new PhotoTask(this, Integer.toString(user.getId()));
		
		detailsRadio = (RadioButton) findView(R.id.rb_details_myprofile);
		timelineRadio = (RadioButton) findView(R.id.rb_timeline_myprofile);
		photosRadio = (RadioButton) findView(R.id.rb_photoes_movies_myprofile);
		detailsRadio.setOnClickListener(this);
		timelineRadio.setOnClickListener(this);
		photosRadio.setOnClickListener(this);
		findView(R.id.btn_add_photomovie_myprofile).setOnClickListener(this);
		birthDateView = (TextView) findView(R.id.tv_bdate_myprofile);
		statusView = (TextView) findView(R.id.tv_status_user_myprofile);
		ageView = (TextView) findView(R.id.tv_ageC_myprofile);
		genderView = (TextView) findView(R.id.tv_genderC_myprofile);
		addressView = (TextView) findView(R.id.tv_address_myprofile);
		locationButton = (ImageButton) findView(R.id.btn_location_myprofile);
		timelineListView = (LoadMoreListView) findView(R.id.lv_timeline_myprofile);
		timelineItems = new ArrayList();
		timelineUsers = new ArrayList();
		// Created with true here. The timeline tab in onClick replaces it with a new task built
		// with false before executing it.
		timelineTask = new FriendSearchTask(this, Integer.toString(user.getId()), true);
		timelineListView.setOnTouchListener(this);
		timelineListView.setOnLoadMoreListener(new PullRefreshListener(this));
		timelineListView.setOnItemClickListener(new FriendItemClickListener(this));
		
		// Fix Location
		com.selrelix.syamekon.other.AppUtils.fetchLastLocation(getActivity(), getActivity());
		// Seeds latitude and longitude from the tracker when it can supply a fix. Otherwise both
		// stay 0.0 until a stored location replaces them.
		locationHelper = new LocationTracker(getActivity());
		if (locationHelper.canGetLocation()) {
			latitude = locationHelper.getLatitude();
			longitude = locationHelper.getLongitude();
		}

		// Init Form
		pictureView = (RoundedImageView) findView(R.id.iv_user_picture_myprofile);
		pictureView.setOnClickListener(this);
		// Gives the rounded picture the pixel size of the second image view's background bitmap.
		// That background must be a BitmapDrawable, or the cast throws.
		Drawable d = ((ImageView) findView(R.id.iv_user_picture2_myprofile))
				.getBackground();
		Bitmap btm = ((BitmapDrawable) d).getBitmap();
		int width = btm.getWidth();
		int height = btm.getHeight();
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width,
				height);
		pictureView.setLayoutParams(ll);

		displayNameField = (EditText) findView(R.id.et_display_name);
		bloodGroupView = (TextView) findView(R.id.tv_BloodGroup_myprofile);
		workField = (EditText) findView(R.id.et_Work_myprofile);

		findView(R.id.btn_save_myprofile).setOnClickListener(this);
		UserDetailStore store = new UserDetailStore(getActivity());
		Log.v("Edit Profile", "0");
		savedUser = store.getUserDetail();
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0; month is held from 1, as BirthdateSetListener stores it.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// Runs with today's date, so birthDateView and dateOfBirth first show today. For month
		// index 2 and day 7 the text ends in "-3-7". A saved date of birth then overwrites both.
		updateAge();
		// With no saved user, this whole block is skipped: the back button, the address touch
		// listener and the stored location are never set up.
		if (savedUser != null) {
			Log.v("Edit Profile", "1");
			Log.v("Image", savedUser.getImage() + "");
			Log.v("Name", savedUser.getName() + "");
			Log.v("DOB", savedUser.getDob() + "");
			Log.v("Sex", savedUser.getGender() + "");
			Log.v("Status", savedUser.getStatus() + "");
			Log.v("Location", savedUser.getLocation() + "");
			displayNameField.setText(savedUser.getName());
			workField.setText(savedUser.getWork());
			
			AQuery query = new AQuery(getActivity());
			AppLog.log("RegisterStepThree", "Image :: http://media.example/images/" + savedUser.getImage());
			query.id(pictureView).image("https://media.example/images/"+ savedUser.getImage());

			if (savedUser.getBloodGroup() != null) {
				bloodGroupView.setText(savedUser.getBloodGroup());
			}
			if (savedUser.getDob() != null) {
				birthDateView.setText(savedUser.getDob() + "");
				dateOfBirth = savedUser.getDob();
				// Parses the saved date as year-month-day. If parsing fails, the exception is
				// printed and the age text keeps what updateAge wrote.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date startDate;
				try {
					startDate = df.parse(dateOfBirth);
					// Date.getYear counts from 1900 and getMonth from 0, as calculateAge takes it. For
					// "1990-05-17" they give 90 and 4, so 1990 and 4 are passed on.
					Log.v("Year:", 1900 + startDate.getYear() + "");
					Log.v("Month:", 1 + startDate.getMonth() + "");
					Log.v("Day:", startDate.getDate() + "");
					int age = com.selrelix.syamekon.other.AppUtils.calculateAge(
							1900 + startDate.getYear(),
							startDate.getMonth(), startDate.getDate());
					ageView.setText("" + age);

				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else {
				ageView.setText("Age");
			}

			// Null gender shows the selection hint. "Male" or either of the two literals tested
			// with it shows the male label, and any other value, empty included, shows the female
			// label.
			if ((savedUser.getGender() == null)) {
				genderView.setText(getResources().getString(
						R.string.hint_select_gender)
						+ "");
			} else if ((savedUser.getGender().equals("Male") || (savedUser
					.getGender().equals("男性")) || (savedUser.getGender()
					.equals("男性")))) {
				genderView.setText(getResources().getString(R.string.male));
			} else {
				genderView.setText(getResources().getString(R.string.female));
			}
			
			if (savedUser.getStatus() != null) {
				statusView.setText(savedUser.getStatus());
			}

			findView(R.id.btn_Back_myprofile).setOnClickListener(
					new CloseClickListener(this));
			// The location comes from user, which was read from the same store as savedUser. For
			// "35.6,139.7" the split gives 35.6 and 139.7, and resolveAddress then updates the
			// address view. A string with no comma, or with a part that is not a number, throws;
			// the catch clears location.
			try {
				location = user.getLocation();
				if (location == null || location.equals("")) {
					addressView.setText(getResources().getString(
							R.string.address_not_found));
					location = "";
				} else {

					String[] latLongParts = location.split(",");
					String latitudeText = latLongParts[0];
					Log.v("Split location String latitude", latitudeText);
					String longitudeText = latLongParts[1];
					Log.v("Split location String Longitude", longitudeText);

					latitude = Double.valueOf(latitudeText);
					longitude = Double.valueOf(longitudeText);

					resolveAddress(latitude, longitude, true);
				}
			} catch (Exception e) {
				location = "";
			}
			addressView.setOnTouchListener(this);
			addressView.setMovementMethod(new ScrollingMovementMethod());

		}

		// Hide back navigation while registering
		if (HitomeStorage.hasKey(getActivity(), "Register")) {
			findView(R.id.btn_Back_myprofile).setVisibility(View.GONE);
			// Register mode also hides the back button, so the user cannot leave the form before
			// the first save.
			registerMode = "0";
		} else {
			registerMode = "1";
		}
		// Each of these listener objects is built with this fragment and handles taps on the blood
		// group, age, birth date and status views.
		bloodGroupView.setOnClickListener(new ReloadClickListener(this));
		ageView.setOnClickListener(new ShowBirthdatePickerListener(this));
		birthDateView.setOnClickListener(new ShowBirthdatePickerListener(this));
		statusView.setOnClickListener(new SubmitClickListener(this));

		// Init Map Layout
		mapDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		// The map prompt is a full-window translucent dialog without a title. It is only prepared
		// here and shown later.
		mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mapDialog.setCancelable(true);
		mapDialog.setContentView(R.layout.prompt_mapview);
		Button btnOk = (Button) mapDialog.findViewById(R.id.btnOk_promptMapView);
		ImageButton btnCancel = (ImageButton) mapDialog.findViewById(R.id.btnCancel_promptMapView);
		EditText addressText = (EditText) mapDialog.findViewById(R.id.et_address_promptMapView);
		// Called with false, so only the returned text is used: neither the address view nor
		// location changes. When geocoding fails, the null result leaves the field empty.
		addressText.setText(resolveAddress(latitude, longitude, false));
		
		try {
			// The marker starts at the stored position if one was parsed, else at the tracker fix,
			// else at 0,0.
			marker = new MarkerOptions().draggable(true).position(new LatLng(latitude, longitude));
			marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		} catch (Exception e) {
		}
		
		// Assign google map
		try {
			// The map fragment is looked up in the activity's fragment manager. If any call in
			// this block throws, the OK and cancel buttons of the map dialog get no listeners; a
			// missing map is told and they still get theirs.
			map = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_promptMapView)).getMap();
			// With no map, no marker or map listeners are attached, but the dialog buttons still
			// get theirs below.
			if (map == null) {
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.unable_to_create_map),
						Toast.LENGTH_SHORT).show();
			} else {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				map.setMyLocationEnabled(true);
				map.getUiSettings().setZoomControlsEnabled(false);
				map.getUiSettings().setMyLocationButtonEnabled(true);
				map.getUiSettings().setCompassEnabled(true);
				map.getUiSettings().setZoomGesturesEnabled(true);
				map.getUiSettings().setScrollGesturesEnabled(true);
				map.getUiSettings().setZoomControlsEnabled(true);
				map.addMarker(marker);
				// Centres the camera at zoom 16 on the same point as the marker.
				CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude , longitude)).zoom(16f).build();
				map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

				// assign events that update the address field

				map.setOnMapClickListener(new MapCameraListener(this, addressText));
			
				map.setOnMarkerDragListener(new MarkerDragLocationListener(this, addressText));
			}

			// Both buttons get listeners built with this fragment. Taps on the map and marker
			// drags are handled by listeners that write into addressText.
			btnOk.setOnClickListener(new MapConfirmClickListener(this));
			btnCancel.setOnClickListener(new DismissDialogClickListener(this));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		findView(R.id.tv_address_myprofile).setOnClickListener(new ShowDialogClickListener(this));

		locationButton.setOnClickListener(new ShowPopupClickListener(this));

		// Makes every SurfaceView in the inflated tree transparent, the map's included, so none of
		// them draws an opaque background over the layout.
		clearSurfaceBackgrounds((ViewGroup) rootView);
		return rootView;
	}
	
	/**
	 * Stores each reported fix as "latitude,longitude" in the static location and saves it into
	 * the stored UserDetail. Any failure while saving is swallowed.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.v("----------", "----------");
		Log.v("Latitude", String.valueOf(location.getLatitude()) );
		Log.v("Longitude", String.valueOf(location.getLongitude()) );
		// String.valueOf of a double is never empty, so this branch runs for every update.
		if (!String.valueOf(location.getLatitude()).equals("")) {
			MyProfileFragment.location = String
					.valueOf(location.getLatitude())
					+ ","
					+ String.valueOf(location.getLongitude());
			try {
				UserDetail newUserDetail = new UserDetailStore(
						getActivity()).getUserDetail();
				newUserDetail.setLocation(MyProfileFragment.location);
				new UserDetailStore(getActivity()).saveUserDetail(newUserDetail);
			} catch (Exception e) {
			}
		}
		Log.v("Accuracy", String.valueOf(location.getAccuracy()) );
		Log.v("Altitude", String.valueOf(location.getAltitude()) );
		Log.v("Time", String.valueOf(location.getTime()) );
		Log.v("Speed", String.valueOf(location.getSpeed()) );
		Log.v("Bearing", String.valueOf(location.getBearing()) );

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * Replaces user with a fresh copy from the store, so a status chosen in another screen shows
	 * when this screen comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		user = new UserDetailStore(getActivity()).getUserDetail();
		if (user.getStatus() != null) {
			statusView.setText(user.getStatus());
		}
	}

	/**
	 * Only logs the provider state and changes nothing.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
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
	 * Builds the status picker each time it is shown. It also sets currentUser, statusStore,
	 * statusAdapter and currentStatusView, which applyStatus later needs.
	 */
	final void showStatusDialog() {
		statusDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		statusDialog.setCancelable(true);
		statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		statusDialog.setContentView(R.layout.activity_status);
		
		currentUser = new UserDetailStore(getActivity()).getUserDetail();
		statusStore = new BlockedUserStore(getActivity());
		statuses = statusStore.getStatuses();
		// On first use the store is empty. It is filled with the defaults and then read again, so
		// the list is never empty here.
		if (statuses.size() == 0) {
			loadDefaultStatuses();
			statuses = statusStore.getStatuses();
		}
		
		statusDialog.findViewById(R.id.btn_Back_statusList).setOnClickListener(new DismissPopupClickListener(this));
		statusDialog.findViewById(R.id.btn_AddStatus_statusList).setOnClickListener(new RetryClickListener(this));
		
		// The adapter receives the current status so it can tell that entry apart from the rest of
		// the list.
		statusAdapter = new StatusAdapter(currentUser.getStatus(), getActivity(), statuses);
		statusList = (ListView) statusDialog.findViewById(R.id.lv_status_screen);
		statusList.setAdapter(statusAdapter);
		statusList.setOnItemClickListener(new CategoryItemClickListener(this));
		currentStatusView = (TextView) statusDialog.findViewById(R.id.tv_current_status);
		currentStatusView.setText(currentUser.getStatus());
		statusView.setText(currentUser.getStatus());
		statusDialog.show();
	}

	/**
	 * Depends on showStatusDialog having run first. It uses currentUser, currentStatusView and
	 * statusAdapter, which only that method assigns.
	 */
	final void applyStatus(String status) {
		currentUser.setStatus(status);
		user.setStatus(status);

		// This client is built without a callback, so onResult does not run for a status change.
		// The local copy is saved whatever the server replies.
		ApiClient client = new ApiClient(getActivity());
		client.editProfile(currentUser.getId() + "", currentUser.getName(),
				currentUser.getStatus(), null, null, null, null, null, null, null, null);
		
		new UserDetailStore(getActivity()).saveUserDetail(currentUser);
		currentStatusView.setText(currentUser.getStatus());
		statusAdapter.setCurrentStatus(currentUser.getStatus());
		statusAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds the defaults to the store one by one, in array order.
	 */
	private void loadDefaultStatuses() {
		for (int i = 0; i < defaultStatuses.length; i++) {
			statusStore.addStatus(defaultStatuses[i]);
		}
	}

	/**
	 * The dialog window's background is made transparent so only the popup layout shows. Its save
	 * button receives the text field to read from.
	 */
	final void showAddStatusDialog() {
		addStatusDialog = new Dialog(getActivity());
		addStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		addStatusDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
		addStatusDialog.setContentView(R.layout.popup_add_status);
		EditText statusText = (EditText) addStatusDialog.findViewById(R.id.et_new_status_popupAddStatus);
		addStatusDialog.findViewById(R.id.tv_Save_popupAddStatus).setOnClickListener(new ConfirmTextClickListener(this,statusText));
		addStatusDialog.show();
	}

	/**
	 * Empty text is ignored. Otherwise the status is added to the saved list, written into the
	 * stored UserDetail and set on user, so a later saveProfile sends it.
	 */
	final void saveStatus(String status) {
		if (status.length() != 0) {
			BlockedUserStore statusStore = new BlockedUserStore(getActivity());
			statusStore.addStatus(status);
			UserDetail newUserDetail = new UserDetailStore(getActivity()).getUserDetail();
			newUserDetail.setStatus(status);
			new UserDetailStore(getActivity()).saveUserDetail(newUserDetail);
			user.setStatus(status);
		}
	}

	// showing alert to select blood group
	final void showBloodGroupDialog() {
		// Five choices, the last being the cancel text. The array is also handed to the listener,
		// so a chosen index can be matched back to its label.
		final CharSequence[] items = {
				getResources().getString(R.string.a),
				getResources().getString(R.string.b),
				getResources().getString(R.string.ab),
				getResources().getString(R.string.o),
				getResources().getString(R.string.alert_cancel) };
		AlertDialog.Builder chooseBloodGroupDialog = new AlertDialog.Builder(
				getActivity());
		chooseBloodGroupDialog.setTitle(getResources().getString(
				R.string.select_blood_group));
		chooseBloodGroupDialog.setCancelable(true);
		chooseBloodGroupDialog.setItems(items, new ChoiceDialogListener(this, items));

		chooseBloodGroupDialog.show();

	}

	/**
	 * Writes year, month and day into the birth date view and dateOfBirth, then refreshes the age.
	 * It runs once in onCreateView; the other date listeners are built elsewhere.
	 */
	final void updateAge() {

		birthDateView.setText(new StringBuilder().append(year).append("-")
				.append(month).append("-").append(day).append(""));

		dateOfBirth = year + "-" + month + "-" + day;

		try {
			int age;
			// calculateAge takes a month counted from 0, hence month - 1. If it throws, the error
			// is logged and the age view keeps its old text.
			age = com.selrelix.syamekon.other.AppUtils.calculateAge(year, month - 1, day);
			ageView.setText("" + age);
		} catch (Exception e) {
			Log.e("Error in Age Set", e.toString());
		}
	}

	/**
	 * Walks the view tree depth first. Nested groups are searched, and each SurfaceView leaf gets
	 * a transparent background.
	 */
	private void clearSurfaceBackgrounds(ViewGroup viewGroup) {
		int childCount = viewGroup.getChildCount();
		for (int x = 0; x < childCount; x++) {
			View v = viewGroup.getChildAt(x);

			if (v instanceof ViewGroup)
				clearSurfaceBackgrounds((ViewGroup) v);
			else if (v instanceof SurfaceView) {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	// Method to create Image Source dialog
	private Dialog createImageSourceDialog() {
		// A two-entry list, camera then gallery. The listener is built with this fragment and
		// receives the chosen position.
		return new AlertDialog.Builder(getActivity())
				.setAdapter(
						new ArrayAdapter<String>(getActivity(),
								android.R.layout.simple_list_item_1,
								new String[] {
										getResources().getString(
												R.string.text_camera),
										getResources().getString(
												R.string.text_gallery) }),
						new ImageSourceDialogListener(this)).create();
	}

	/**
	 * Creates one directory level under external storage when it is missing. The result of mkdir
	 * is not checked.
	 */
	final void ensureAppDirectory() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Syamekon");
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * Prepares a new empty file for the camera to write into and returns its file URI. imageFile
	 * and imagePath keep the location so the 203 result can upload it.
	 */
	final Uri createImageUri() {
		imageFile = null;

		// Create Syamekon Dir
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "Syamekon");
		if (!dir.exists()) {
			dir.mkdir();
		}

		// Create profiles Dir
		File dir2 = new File(Environment.getExternalStorageDirectory()
				+ "Syamekon/profiles");
		if (!dir2.exists()) {
			dir2.mkdir();
		}

		// The millisecond timestamp gives each capture its own name, such as
		// Camera_1700000000000.jpg.
		imagePath = Environment.getExternalStorageDirectory() + "/"
				+ "Syamekon/profiles/" + "Camera_"
				+ System.currentTimeMillis() + ".jpg";
		imageFile = new File(imagePath);

		// A file already at this path is deleted, so createNewFile below starts from an empty
		// file.
		if (imageFile.exists()) {
			imageFile.delete();
		}

		if (!imageFile.exists()) {
			try {
				// mkdirs creates every missing parent of the image path before the file itself is
				// created.
				new File(imageFile.getParent()).mkdirs();
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		AppLog.log("RegisterStepThree", "imagePath" + imagePath);
		// convert file to URI and store the URI inside variable
		imageUri = Uri.fromFile(imageFile);

		return imageUri;
	}

	/**
	 * Lets the timeline list and the address view scroll inside a scrolling parent. On touch down
	 * the parent is told not to intercept, and on touch up it may intercept again.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		// The event is passed to the view's own handler before returning true. The view therefore
		// still scrolls and clicks, even though this listener consumes the event.
		v.onTouchEvent(event);
		return true;
	}

	/**
	 * Dispatches on request code. Results other than OK are ignored for every code. Codes 201, 202
	 * and 203 upload the picked or captured media, but only when a network is available.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Code 101 reads no intent data, and its image is loaded on a separate thread.
		if (101 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				AppLog.log("RegisterStepThree","Path is imagePath::"+imagePath);
				Thread imageLoadThread = new Thread(new LoadImageRunnable(this));
				imageLoadThread.start();
			}
		} else if (requestCode == 102 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
			// The gallery URI is resolved to a file path before the thumbnail loader thread
			// starts, because that thread reads imagePath.
			imagePath = AppUtils.getPath(imageReturnedIntent.getData(), getActivity());
			Thread imageLoadThread = new Thread(new LoadThumbnailRunnable(this));
			imageLoadThread.start();
		} else if (requestCode == 201 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
			// This local imagePath shadows the field, so a gallery pick for upload leaves the
			// profile picture path unchanged.
			String imagePath = AppUtils.getPath(imageReturnedIntent.getData(), getActivity());
			if (AppUtils.isNetworkAvailable(getActivity()))	new ImageUploadTask(this, imagePath).execute();
			else AppUtils.showNetworkError(getActivity());
		} else if (requestCode == 202 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
			String selectedVideoPath = AppUtils.getPath(imageReturnedIntent.getData(), getActivity());
			Log.v("Path of Video", selectedVideoPath+"");
			if (AppUtils.isNetworkAvailable(getActivity()))	new VideoUploadTask(this, selectedVideoPath).execute();
			else AppUtils.showNetworkError(getActivity());
		} else if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
			// Uses the file that createImageUri prepared before the camera started. The camera
			// returns no data here because EXTRA_OUTPUT was set.
			String imagePath = imageFile.getAbsolutePath();
			if (AppUtils.isNetworkAvailable(getActivity()))	new ImageUploadTask(this, imagePath).execute();
			else AppUtils.showNetworkError(getActivity());
		}
	}

	/**
	 * Reverse-geocodes one address and returns its first three address lines joined by ", ", or
	 * null if any step throws. Each call also shows a hint toast. With updateAddress true, the
	 * address view, the static location and user's location are all updated as well.
	 */
	public String resolveAddress(Double latitude, Double longitude, boolean updateAddress) {
		String address = null;
		try {
			Log.v("Latitude- Longt in Set Location 2" , "Latitude: "+ latitude + " *** Longitude: "+ longitude);

			try {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.touch_to_create_map), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
			}
			Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

			// Asks for at most one result. An empty list makes get(0) throw, which the outer catch
			// turns into a null return.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			String addressIndex0 = addresses.get(0).getAddressLine(0);
			String addressIndex1 = addresses.get(0).getAddressLine(1);
			String addressIndex2 = addresses.get(0).getAddressLine(2);
			address = new StringBuilder().append(addressIndex0).append(", ").append(addressIndex1).append(", ").append(addressIndex2).toString();

			if (updateAddress) {
				addressView.setText(address);
				location = Double.toString(latitude) + ',' + Double.toString(longitude);
				user.setLocation(location);
			}
			Log.v( "Address:", address+"");

		} catch (Exception e) {
			Log.v("setLocation", "Exception in setLocation: "+ e.toString());
		}
		return address;
	}

	/**
	 * Reuses the chat menu layout with only camera, gallery and video shown. Those three items
	 * send their clicks to onClick, which starts the matching picker.
	 */
	private void showAttachmentMenu() {
		chatMenuDialog = new Dialog(getActivity());
		chatMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		chatMenuDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
		chatMenuDialog.setContentView(R.layout.dialog_chat_menu);
		chatMenuDialog.findViewById(R.id.tv_camera_chat_menu).setOnClickListener(this);
		chatMenuDialog.findViewById(R.id.tv_gellary_chat_menu).setOnClickListener(this);
		chatMenuDialog.findViewById(R.id.tv_vodeo_chat_menu).setOnClickListener(this);
		chatMenuDialog.findViewById(R.id.tv_location_chat_menu).setVisibility(View.GONE);
		chatMenuDialog.findViewById(R.id.tv_contact_chat_menu).setVisibility(View.GONE);
		chatMenuDialog.findViewById(R.id.tv_file_chat_menu).setVisibility(View.GONE);
		chatMenuDialog.show();
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure: name, gender, birth date,
	 * blood group, work. Only when every check passes does it send the profile. The server reply
	 * arrives in onResult.
	 */
	private void saveProfile() {
		// A blank name field falls back to the stored name, so the name check below fails only
		// when both are empty.
		String name = displayNameField.getText().toString().trim().length() == 0 ? user.getName() : displayNameField.getText().toString().trim();
				
		if ((name.length() == 0)) {
			displayNameField.setError(getString(R.string.hint_enter_display_name));
		} else if (genderView.getText().toString()
				.equals(getResources().getString(R.string.hint_select_gender))) {
			Toast.makeText(getActivity(),getResources().getString(R.string.selectgender),Toast.LENGTH_SHORT).show();
		} else if (birthDateView.getText().toString().equals("")) {
			Toast.makeText(getActivity(),getResources().getString(R.string.selectdob), Toast.LENGTH_SHORT).show();
		} else if (bloodGroupView.getText().toString().equals(getResources().getString(R.string.text_bloodgroup))) {
			Toast.makeText(getActivity(),getResources().getString(R.string.selectblood),Toast.LENGTH_SHORT).show();
		} else if (workField.getText().toString().equals("")) {
			Toast.makeText(getActivity(),getResources().getString(R.string.selectwork),Toast.LENGTH_SHORT).show();
		} else {
			if (genderView.getText().toString().equals(getResources().getString(R.string.hint_select_gender))) {
				gender = "";
			} else {
				gender = genderView.getText().toString();
			}
			if (birthDateView.getText().toString().equals(getResources().getString(R.string.hint_select_bdate))) {
				dateOfBirth = "";
			}
			if (bloodGroupView.getText().toString().equals(getResources().getString(R.string.text_bloodgroup))) {
				bloodGroup = "";
			} else {
				// Blood group and work are sent in upper case: "ab" becomes "AB" and "engineer"
				// becomes "ENGINEER".
				bloodGroup = bloodGroupView.getText().toString().toUpperCase();
			}
			if (workField.getText().toString().equals("")) {
				work = "";
			} else {
				work = workField.getText().toString().toUpperCase();
			}
			// The progress dialog stays up until onResult dismisses it. It is also handed to
			// DialogTimeout with 5000L and given a cancel listener.
			progressDialog = ProgressDialog.show(getActivity(), getResources()
					.getString(R.string.saving), getResources().getString(
					R.string.alert_please_wait));
			DialogTimeout.cancelAfter(progressDialog, 5000L);

			progressDialog
					.setOnCancelListener(new StepThreeCancelListener(this));

			// Passing this fragment as the callback makes the server reply arrive in onResult.
			ApiClient client = new ApiClient(getActivity(), this);
			// A known location selects the extended call, which also sends user.getLocation().
			// Without one, the shorter call omits it.
			if (!location.equals("")) {
				client.editProfileExtended(user.getId() + "",
						name,
						user.getStatus(), encodedImage, user.getEmail(),
						user.getPhone(), gender, dateOfBirth,
						user.getLocation(), bloodGroup, work, registerMode);
			} else {
				client.editProfile(user.getId() + "",
						name,
						user.getStatus(), encodedImage, user.getEmail(),
						user.getPhone(), gender, dateOfBirth, bloodGroup,
						work, registerMode);
			}
		}
	}

	/**
	 * Splits "year-month-day" and returns the elapsed years, months and days up to today. Input
	 * that lacks three numeric parts throws from split or parseInt.
	 */
	public Integer[] getAgeParts(String dobUser) {
		Integer[] parts = new Integer[3];
		String[] dobParts = dobUser.split("-", 0);
		int birthYear = Integer.parseInt(dobParts[0]);
		int birthMonth = Integer.parseInt(dobParts[1]);
		int birthDay = Integer.parseInt(dobParts[2]);
		Date fechaNac = new Date(birthYear, birthMonth - 1, birthDay);
		Date fechaNac2 = new Date(birthYear, birthMonth - 1, birthDay);
		Calendar fechaActual = Calendar.getInstance();
		int yearActual = fechaActual.get(Calendar.YEAR);
		int monthActual = fechaActual.get(Calendar.MONTH) + 1;
		int diaActual = fechaActual.get(Calendar.DAY_OF_MONTH);
		int yearP = 0;
		int monthP = 0;
		int diasP = 0;
		// Years and months are first taken as plain differences. If the month difference is
		// negative, a year is taken off and the month wraps: birth month 10 and current month 3
		// give -7, so one year less and 5 months.
		yearP = yearActual - birthYear;
		monthP = monthActual - birthMonth;
		if (monthP < 0)
			yearP--;
		monthP = (monthP + 12) % 12;
		diasP = diaActual - birthDay;
		// When today's day is before the birth day, the days are counted to the end of the birth
		// month and today's day is added. Day 20 of a 31-day month with today on day 5 gives 11 +
		// 5 = 16. One month is then taken off, wrapping 0 to 11.
		if (diasP < 0) {
			Calendar calFecha2 = Calendar.getInstance();
			calFecha2.set(fechaNac2.getYear(), fechaNac2.getMonth(),
					fechaNac2.getDate());
			Date dateTemp2 = new Date(fechaNac2.getYear(),
					fechaNac2.getMonth(), calFecha2.getActualMaximum(Calendar.DAY_OF_MONTH));
			diasP = (int) ((dateTemp2.getTime() - fechaNac2.getTime()) / 86400000L)
					+ diaActual;
			// borrowing a month from the birth month itself leaves this year's birthday ahead
			if (monthP == 0)
				yearP--;
			monthP = (monthP + 11) % 12;
		}
		// Returned in the order years, months, days.
		parts[0] = yearP;
		parts[1] = monthP;
		parts[2] = diasP;
		return parts;
	}

	/**
	 * Always closes the saving dialog first. Only a successful reply during registration clears
	 * the "Register" key, marks step 3 as done, opens the recent chat list and closes this
	 * activity.
	 */
	@Override
	public void onResult(ServerResponse response) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		AppLog.log( "RegisterStepThree", "response :: " + response.getMessageModel());

		if (response != null && response.success
				&& HitomeStorage.hasKey(getActivity(), "Register")) {
			HitomeStorage.removeValue(getActivity(), "Register");
			markStepDone(3);
			Intent i = new Intent(getActivity(),
					RecentChatList.class);
			startActivity(i);
			getActivity().finish();
		}

	}

	/**
	 * Handles the save button, the picture view, the three tabs, the add button and the three
	 * attachment menu items. Any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId()  == R.id.btn_save_myprofile) {
			saveProfile();

		} else if (v.getId()  == R.id.iv_user_picture_myprofile) {
			Dialog imageSourceDialog = createImageSourceDialog();
			imageSourceDialog.show();

		} else if (v.getId() == R.id.rb_details_myprofile) {
			
			// Each tab shows its own layout and hides the other two.
			detailsLayout.setVisibility(View.VISIBLE);
			timelineLayout.setVisibility(View.GONE);
			photosLayout.setVisibility(View.GONE);

		} else if (v.getId() == R.id.rb_timeline_myprofile) {
			
			detailsLayout.setVisibility(View.GONE);
			timelineLayout.setVisibility(View.VISIBLE);
			photosLayout.setVisibility(View.GONE);
			if (AppUtils.isNetworkAvailable(getActivity())) {
				// A running task is left alone, so repeated taps start no second fetch. A pending
				// or finished task is replaced by a new one, because an AsyncTask cannot be
				// executed twice.
				if (timelineTask.getStatus() != AsyncTask.Status.RUNNING) {
					timelineTask = new FriendSearchTask(this, Integer.toString(user.getId()), false);
					timelineTask.execute();
				}
			} else AppUtils.showNetworkError(getActivity());
			
		} else if (v.getId() == R.id.rb_photoes_movies_myprofile) {
			
			detailsLayout.setVisibility(View.GONE);
			timelineLayout.setVisibility(View.GONE);
			photosLayout.setVisibility(View.VISIBLE);
			if (AppUtils.isNetworkAvailable(getActivity())) {
				if (photoTask.getStatus() != AsyncTask.Status.RUNNING) {
					photoTask = new PhotoTask(this, Integer.toString(user.getId()));
					photoTask.execute();
				}
			} else AppUtils.showNetworkError(getActivity());
			
		} else if (v.getId() == R.id.btn_add_photomovie_myprofile) {
			showAttachmentMenu();
		} else {
			switch (v.getId()) {
			// createImageUri runs before the camera starts, so imageFile is set when code 203
			// comes back.
			case R.id.tv_camera_chat_menu:
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,createImageUri());
				startActivityForResult(cameraIntent, 203);
				break;
			case R.id.tv_gellary_chat_menu:
				startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 201);
				break;
			case R.id.tv_vodeo_chat_menu:
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_PICK); 
				startActivityForResult(intent, 202);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Shrinks the picture to about 500 pixels wide, from a file path or, when the path is null,
	 * from the bitmap already in memory. It then saves the result on a new thread. A null path
	 * with no bitmap returns without saving.
	 */
	void processImage(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		int width, height;
		if (filePath != null) {
			BitmapFactory.decodeFile(filePath, options);
			width = options.outWidth;
			height = options.outHeight;
		} else {
			if (bitmap == null) {
				return;
			}
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		// The scale factor is width / 500, rounded to nearest, and never below 1. Width 1600 gives
		// 3, while width 200 gives 0 and is raised to 1. An unreadable file reports width -1,
		// which also ends up as 1.
		int size = (int) (width / 500f + 0.5f);
		if (size == 0) {
			size = 1;
		}
		if (filePath != null) {
			options.inJustDecodeBounds = false;
			// BitmapFactory uses a power of two at or below the requested sample size, so a size
			// of 3 decodes at half scale. A file that cannot be decoded leaves bitmap null.
			options.inSampleSize = size;
			AppLog.log("RegisterStepThree","from gallery  " + options.inSampleSize);
			bitmap = BitmapFactory.decodeFile(filePath, options);
		} else {
			// The in-memory bitmap is scaled by exactly the factor: 1600x1200 with factor 3
			// becomes 533x400.
			width /= size;
			height /= size;
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		
		// Runs for either source once bitmap holds the resized image.
		new Thread(new SaveImageRunnable(this)).start();
	}
	
}
