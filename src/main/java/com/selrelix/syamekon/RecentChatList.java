/*
 * Runs the main user dashboard: it tracks the device position, builds a sliding side menu with the
 * signed-in user's avatar, name and coin balance, and loads other users into a paging list or
 * grid, a map of nearby users or a timeline. Button clicks and option-menu entries all go through
 * onClick, which swaps the visible view, saves the choice under the "view" key ("1" list, "2"
 * grid, "3" map) and starts UserSearchTask, TimelineTask or MapUsersTask when data is needed.
 * Location, search flags and filter defaults live in static fields that helper listeners and tasks
 * reach through the activity instance they are given. onCreate must run first because it creates
 * the lists, adapters, views and the first TimelineTask that onClick relies on.
 */
package com.selrelix.syamekon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.selrelix.syamekon.adapters.LeftMenuAdapter;
import com.selrelix.syamekon.adapters.TimelineAdapter;
import com.selrelix.syamekon.adapters.UserGridAdapter;
import com.selrelix.syamekon.adapters.UserListAdapter;
import com.selrelix.syamekon.network.ApiClient;
import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.other.Constants;
import com.selrelix.syamekon.other.LocationTracker;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.services.ContactUpdateServices;
import com.selrelix.syamekon.services.UpdateLastSeenService;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppUtils;
import com.selrelix.syamekon.util.UserDetailStore;
import com.selrelix.syamekon.models.UserDetail;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.paging.gridview.PagingGridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements LocationListener so GPS fixes requested in onCreate arrive in onLocationChanged, and
 * View.OnClickListener so every dashboard button shares the single onClick switch.
 */
public class RecentChatList extends BaseActivity implements LocationListener,
		View.OnClickListener {

	/* Google Analytic Variable */
	Tracker tracker;
	/**
	 * Passed to newTracker the first time getTracker is called.
	 */
	private static final String trackingId = Constants.uaTrackingId;

	Dialog searchDialog;
	MarkerOptions markerOptions;
	private LocationManager locationManager;
	/**
	 * Static, so the last known position is shared by all instances and survives the activity
	 * being recreated; 0.0 until a fix is stored, which showNearbyUsersOnMap treats as having no
	 * position.
	 */
	static double latitude, longitude;
	static boolean hasMoreTimeline;
	private GoogleMap map;
	RelativeLayout mapLayout;
	final Handler handler = new Handler();
	/**
	 * Reused as scratch space while markers are built, holding the location string of the user
	 * currently being placed.
	 */
	private static String userLocation = "";
	private ArrayList markerUserMaps;

	/**
	 * Static flag. Every UserSearchTask started from this class sets filteredSearch to false
	 * first.
	 */
	static boolean hasMoreUsers = true;
	static boolean filteredSearch = false;
	BlockedUserStore blockedUserStore;
	List users, nearbyUserDetails, contactList;
	LoadMoreListView loadMoreListView;
	PagingGridView gridView;
	private TextView noChatsText;
	HashMap searchParams = new HashMap<String, String>();

	/**
	 * Default search filters held as strings; onCreate and onClick never change them.
	 */
	static String gender = "0", minAge = "17", maxAge = "99";
	UserListAdapter listAdapter;
	UserGridAdapter gridAdapter;
	TimelineAdapter timelineAdapter;

	UserDetail userDetail;

	private ContactBroadcastReceiver contactReceiver;
	private Dialog exitDialog;
	ProgressBar progressBar;

	private ListView leftMenuList;
	ImageButton menuButton;
	TextView searchButton, clearSearchButton, listViewButton, gridViewButton,
			mapViewButton, timelineButton;
	LocationTracker locationTracker;
	String points, date;
	TextView loadingMessage;
	/**
	 * gridData is handed to both the list and the grid adapter, so switching views rebuilds an
	 * adapter over the same loaded users rather than fetching again.
	 */
	ArrayList<HashMap<String, String>> gridData, nearbyUsers, timelineItems;
	ArrayList timelineUsers = new ArrayList();
	Runnable refreshTask;
	SlidingMenu slidingMenu;
	TextView nameText, coinText;
	ImageView avatarImage;
	public LeftMenuAdapter leftMenuAdapter;
	/**
	 * Always non-null after onCreate, so onClick can check its status before replacing it.
	 */
	TimelineTask timelineTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while setting up location is swallowed, leaving latitude and longitude at
		// their previous static values, which are 0.0 on a first start.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_recent_chant_list);
			userDetail = new UserDetailStore(this).getUserDetail();
			HitomeStorage.saveValue(getApplicationContext(), "view", "1");
			locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, this);
			com.selrelix.syamekon.other.AppUtils.fetchLastLocation(this, getApplicationContext());
			locationTracker = new LocationTracker(getApplicationContext());

			if (locationTracker.canGetLocation()) {

				latitude = locationTracker.getLatitude();
				longitude = locationTracker.getLongitude();

			}
		} catch (Exception ex) {
		}
		// configure the SlidingMenu
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(0);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidth(15);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, 0);
		slidingMenu.setMenu(R.layout.left_side_list_view);
		// This later call replaces the touch mode set a few lines above, so the value given here
		// is the one in effect.
		slidingMenu.setTouchModeAbove(2);

		avatarImage = (ImageView) slidingMenu
				.findViewById(R.id.iv_image_LeftMenu);
		nameText = (TextView) slidingMenu.findViewById(R.id.tv_Name_LeftMenu);
		coinText = (TextView) slidingMenu.findViewById(R.id.tv_Coin_LeftMenu);
		// Has to come after coinText is looked up, because updateCoinBalance writes straight into
		// that view.
		updateCoinBalance();
		UserDetail userDetail = new UserDetailStore(RecentChatList.this).getUserDetail();
		AQuery aq = new AQuery(
				RecentChatList.this);
		aq.id(avatarImage).image("https://app.example/images/" + userDetail.getImage());
		nameText.setText(userDetail.getName());
		leftMenuList = (ListView) slidingMenu.findViewById(R.id.lv_left_menu);

		String menuItem[] = this.getResources().getStringArray(R.array.menus);
		List menuList = new ArrayList();

		for (int iCount = 0; iCount < menuItem.length; iCount++) {
			menuList.add(menuItem[iCount]);
		}

		menuItem = (String[]) menuList.toArray(new String[menuList.size()]);

		leftMenuAdapter = new LeftMenuAdapter(RecentChatList.this,
				getApplicationContext(), menuItem);
		leftMenuList.setAdapter(leftMenuAdapter);
		leftMenuList
				.setOnItemClickListener(new SlidingMenuItemListener(RecentChatList.this, userDetail));

		try {

			// onCreate already runs on the UI thread, so runOnUiThread runs the check immediately
			// rather than queueing it.
			this.runOnUiThread(new ConnectionCheckRunnable(RecentChatList.this));

		} catch (Exception e) {
		}

		// If the fragment returns no map, the field stays null and only a toast is shown; the map
		// view button still starts MapUsersTask, which reaches showNearbyUsersOnMap.
		try {
			// loading google map
			map = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.mapView_Dashboard)).getMap();
			mapLayout = (RelativeLayout) findViewById(R.id.rl_Map_Dashboard);

			// check the map to be loaded properly
			if (map == null) {
				Toast.makeText(
						getApplicationContext(),
						this.getResources().getString(
								R.string.unable_to_create_map),
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {

		}

		menuButton = (ImageButton) findViewById(R.id.btn_menu_Dashboard);
		searchButton = (TextView) findViewById(R.id.btn_search_Dashboard);
		clearSearchButton = (TextView) findViewById(R.id.btn_clearsearch_Dashboard);
		listViewButton = (TextView) findViewById(R.id.btn_listview_Dashboard);
		gridViewButton = (TextView) findViewById(R.id.btn_gridview_Dashboard);
		mapViewButton = (TextView) findViewById(R.id.btn_mapview_Dashboard);
		timelineButton = (TextView) findViewById(R.id.btn_timeline_Dashboard);

		mapViewButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		listViewButton.setOnClickListener(this);
		gridViewButton.setOnClickListener(this);
		timelineButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearSearchButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading2);
		loadingMessage = (TextView) findViewById(R.id.tv_loading_message2);

		blockedUserStore = new BlockedUserStore(this);
		loadMoreListView = (LoadMoreListView) findViewById(android.R.id.list);
		loadMoreListView.setScrollingCacheEnabled(false);
		gridView = (PagingGridView) findViewById(R.id.gridView_Dashboard);
		noChatsText = (TextView) findViewById(R.id.tv_no_recent_chat);

		gridData = new ArrayList<HashMap<String, String>>();
		nearbyUsers = new ArrayList<HashMap<String, String>>();
		timelineItems = new ArrayList<HashMap<String, String>>();
		// Created but not executed here; an unexecuted task reports PENDING, so the first timeline
		// click passes the RUNNING check and starts a new task.
		timelineTask = new TimelineTask(RecentChatList.this,
				Integer.toString(userDetail.getId()), true);

		users = new ArrayList();
		nearbyUserDetails = new ArrayList();
		contactList = new ArrayList();
		// Without a network no list adapter is attached. Only the alert is shown.
		if (AppUtils.isNetworkAvailable(getApplicationContext())) {
			noChatsText.setVisibility(View.GONE);

			filteredSearch = false;
			listAdapter = new UserListAdapter(getLayoutInflater(), users,
					getApplicationContext(), gridData);
			loadMoreListView.setAdapter(listAdapter);
			// The list adapter is attached before the search runs, so results added to users and
			// gridData can appear in the list that is already showing.
			new UserSearchTask(RecentChatList.this, false, true).execute();

		} else {
			AppUtils.showNetworkError(getApplicationContext());
		}

		// Paging and click listeners are attached whether or not a network was found, so they are
		// in place once data arrives later.
		loadMoreListView.setOnLoadMoreListener(new ListRefreshCallback(RecentChatList.this, userDetail));

		loadMoreListView.setOnItemClickListener(new UserItemClickListener(
				RecentChatList.this, userDetail));
		gridView.setHasMoreItems(true);

		gridView.setPagingableListener(new LoadMoreListener(RecentChatList.this));
		gridView.setOnItemClickListener(new UserListItemClickListener(RecentChatList.this));

		// Receivers, both services, the group list and the blocked list are set up on every create
		// and undone only in onDestroy.
		registerReceivers();
		startService(new Intent(this, ContactUpdateServices.class));
		startService(new Intent(this, UpdateLastSeenService.class).putExtra("friend_detail", userDetail));
		fetchGroupList();
		fetchBlockedUsers();

		// Only the "type" value "11" shows this prompt; it cannot be cancelled, so the user must
		// choose, and each button gets the user freshly read from the store.
		if (getIntent().hasExtra("type")) {
			if (getIntent().getExtras().getString("type")
					.equals("11")) {
				Log.v("Messaage",
						""
								+ getIntent().getExtras().getString(
										"message"));
				UserDetail currentUser = new UserDetailStore(getApplicationContext()).getUserDetail();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(R.string.alert);
				builder.setMessage(getIntent().getExtras().getString(
						"message"));
				builder.setCancelable(false);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setNegativeButton(R.string.alert_no,
						new RejectViewDialogListener(RecentChatList.this, currentUser));
				builder.setNeutralButton(R.string.alert_yes,
						new AcceptViewDialogListener(RecentChatList.this, currentUser));

				builder.show();
			}
		}
	}

	/**
	 * Sends the user id and the given type as strings; onResume sends 1 and onDestroy sends 0.
	 */
	private void sendLastSeen(int type) {
		ApiClient apiClient = new ApiClient(RecentChatList.this);
		apiClient.setLastSeen(userDetail.getId() + "", type + "");
	}

	// listens for contact list and message updates
	private void registerReceivers() {
		// One receiver instance handles both actions, so the single unregisterReceiver call in
		// onDestroy removes it from both filters.
		contactReceiver = new ContactBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter("contact_list_updated");
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(this);
		broadcastManager.registerReceiver(contactReceiver, intentFilter);
		intentFilter = new IntentFilter("message_update");
		broadcastManager.registerReceiver(contactReceiver, intentFilter);
	}

	/**
	 * Starts the blocked-user request for the signed-in user; whatever the request produces is
	 * handled inside ApiClient.
	 */
	private void fetchBlockedUsers() {
		ApiClient apiClient = new ApiClient(RecentChatList.this);
		apiClient.fetchBlockedUsers(Integer.toString(userDetail.getId()));
	}

	final void openSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	final void openChatHistory() {
		Intent intent = new Intent(this, ChatHistory.class);
		startActivity(intent);
	}

	final void openFavourites() {
		Intent intent = new Intent(this, Favourites.class);
		startActivity(intent);
	}

	final void openStatus() {
		Intent statusIntent = new Intent(this, StatusActivity.class);
		startActivity(statusIntent);
	}

	final void openNewGroup() {
		Intent newGroupIntent = new Intent(this, CreateNewGroupActivity.class);
		startActivity(newGroupIntent);
	}

	final void openProfile() {
		Intent intent = new Intent(this, EditProfileActivity.class);
		startActivity(intent);
	}

	/**
	 * Requests the group list for the signed-in user's id as a string.
	 */
	private void fetchGroupList() {
		ApiClient apiClient = new ApiClient(RecentChatList.this);
		apiClient.fetchGroupList(userDetail.getId() + "");
	}

	/**
	 * Shows the stored coin count followed by " G", or "0 G" when no count has been saved; it runs
	 * on create and again on every resume so the side menu picks up changes made on other screens.
	 */
	private void updateCoinBalance() {
		if (CoinPrefs
				.hasCoin(getApplicationContext())) {
			coinText.setText(CoinPrefs
					.getCoin(getApplicationContext()) + " G");
		} else {
			coinText.setText("0 G");
		}
	}

	/**
	 * Expects "year-month-day" with numeric parts; fewer than three parts or a non-number throws.
	 * Returns [years, months, days], computed by subtracting today's fields from the birth fields
	 * and borrowing from the next unit when a difference is negative. Example: birth month 3, day
	 * 20, in a 31-day month, with today month 5, day 10: monthDiff is 2, dateDiff is negative, so
	 * dateDiff becomes (31 - 20) + 10 = 21 and monthDiff becomes (2 + 11) % 12 = 1, giving 1 month
	 * and 21 days on top of the year count.
	 */
	public Integer[] calculateAge(String dateOfBirth) {

		String[] parts = dateOfBirth.split("-", 0);
		int year = Integer.parseInt(parts[0]);
		int month = Integer.parseInt(parts[1]);
		int day = Integer.parseInt(parts[2]);

		// Used only as a base for measuring the length of the birth month; the last-day Date below
		// is built the same way, so the two share a year and their difference gives whole days.
		@SuppressWarnings("deprecation")
		Date birth = new Date(year, month - 1, day);

		Calendar todayCal = Calendar.getInstance();
		int mYear = todayCal.get(Calendar.YEAR); // current year
		int mMonth = todayCal.get(Calendar.MONTH) + 1; // current month
		int mDay = todayCal.get(Calendar.DATE);
		// Example: birth month 5 with current month 3 gives monthDiff -2, one year fewer, then (-2
		// + 12) % 12 = 10 months.
		int yearDiff = mYear - year;
		int monthDiff = mMonth - month;
		if (monthDiff < 0)
			--yearDiff;
		monthDiff += 12;
		monthDiff = monthDiff % 12;

		int dateDiff = mDay - day;
		if (dateDiff < 0) {
			Calendar nextMonth = Calendar.getInstance();

			nextMonth.set(birth.getYear(), birth.getMonth(), birth.getDate());
			int mMaxDate = nextMonth.getActualMaximum(Calendar.DATE);
			Date lastDayOfTheNextMonth = new Date(birth.getYear(),
					birth.getMonth(), mMaxDate);
			// Days from the birth day to the end of its month plus today's day of the month, so
			// the day borrowed from the month above is measured in the birth month's real length.
			dateDiff = ((int) ((lastDayOfTheNextMonth.getTime() - birth
					.getTime()) / (1000 * 60 * 60 * 24)) + mDay);
			// borrowing a month from the birth month itself leaves this year's birthday ahead
			if (monthDiff == 0)
				--yearDiff;
			// one month less, kept in the range 0..11
			monthDiff += 11;
			monthDiff = monthDiff % 12;
		}
		Integer[] age = new Integer[3];
		age[0] = yearDiff;
		age[1] = monthDiff;
		age[2] = dateDiff;

		return age;
	}
	/**
	 * Created lazily once per activity instance; synchronized so two callers cannot each build a
	 * separate tracker.
	 */
	synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(trackingId);
		}
		return tracker;
	}

	/**
	 * Builds a fresh dialog on each call and replaces the field; the close, gender and go buttons
	 * get listeners that receive this activity, and the go listener also receives both age fields.
	 */
	public void showSearchDialog() {
		searchDialog = new Dialog(this);
		searchDialog.setCancelable(true);
		searchDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchDialog.setContentView(R.layout.popup_search);

		ImageButton closeButton = (ImageButton) searchDialog
				.findViewById(R.id.btn_Close_popupSearch);
		ImageButton goButton = (ImageButton) searchDialog
				.findViewById(R.id.btn_Go_popupSearch);
		RadioGroup genderGroup = (RadioGroup) searchDialog
				.findViewById(R.id.rg_male_female_popupSearch);
		EditText fromAgeText = (EditText) searchDialog
				.findViewById(R.id.et_fromage_popupSearch);
		EditText toAgeText = (EditText) searchDialog
				.findViewById(R.id.et_toage_popupSearch);

		closeButton.setOnClickListener(new DismissDialogClickListener(RecentChatList.this));
		genderGroup
				.setOnCheckedChangeListener(new GenderCheckListener(RecentChatList.this));
		goButton.setOnClickListener(new SearchGoListener(RecentChatList.this, fromAgeText, toAgeText));

		searchDialog.show();
		// The width and height are applied after show(), once the dialog window has been created.
		searchDialog.getWindow()
				.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Rebuilds the marker list on each call. Each marker gets its own single-entry map from
	 * marker.getId() to the user's "id".
	 */
	public void showNearbyUsersOnMap() {

		// Resets the map settings on every call; zoom controls are switched off and then on again,
		// so they end up enabled.
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setZoomGesturesEnabled(true);
		map.getUiSettings().setScrollGesturesEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);
		markerUserMaps = new ArrayList();
		try {
			// With no stored fix the camera uses a fixed fallback coordinate, which is also
			// written into the shared static fields.
			if (latitude == 0.0) {
				latitude = 35.681283;
				longitude = 139.766092;
			}

			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latitude, longitude)).zoom(15.0F).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		} catch (Exception ex) {

		}

		// nearbyUsers is filled elsewhere before this method runs; when it is empty only a toast
		// is shown and no marker is added.
		if (nearbyUsers.size() == 0) {
			AppUtils.showToast("No any users found near by you", getApplicationContext());
		} else {
			for (int i = 0; i < nearbyUsers.size(); i++) {
				String name = nearbyUsers.get(i)
						.get("name");
				userLocation = nearbyUsers.get(i)
						.get("location");
				// Users whose location is missing or empty are skipped; the others must hold
				// "latitude,longitude", because both array parts are read and parsed.
				if (userLocation != null && !userLocation.equals("")) {
					String locationArray[] = nearbyUsers
							.get(i).get("location").split(",");
					Log.v("Split location String latitude", locationArray[0]);
					Log.v("Split location String Longitude", locationArray[1]);
					// Coordinates are rounded half-up to two decimals before plotting, so
					// "12.345,67.891" is placed at 12.35, 67.89.
					BigDecimal latitudeBD = new BigDecimal(locationArray[0]);
					BigDecimal longitudeBD = new BigDecimal(locationArray[1]);
					BigDecimal finalLatitude = latitudeBD.setScale(2,
							BigDecimal.ROUND_HALF_UP);
					BigDecimal finalLongitude = longitudeBD.setScale(2,
							BigDecimal.ROUND_HALF_UP);

					Double lati = finalLatitude.doubleValue();
					Double longi = finalLongitude.doubleValue();
					// Only these listed gender strings get the blue marker; every other gender
					// value gets a red one.
					if (nearbyUsers.get(i)
							.get("gender").equals("Male")
							|| nearbyUsers.get(i)
									.get("gender").equals("男性")
							|| nearbyUsers.get(i)
									.get("gender").equals("男性")) {

						// blue marker
						markerOptions = new MarkerOptions()
								.position(new LatLng(lati.doubleValue(),
										longi.doubleValue()))
								.title("" + name)
								.icon(BitmapDescriptorFactory
										.defaultMarker(240.0F));

					} else {

						// red marker
						markerOptions = new MarkerOptions()
								.position(new LatLng(lati.doubleValue(),
										longi.doubleValue()))
								.title("" + name)
								.icon(BitmapDescriptorFactory
										.defaultMarker(BitmapDescriptorFactory.HUE_RED));
					}

					Marker marker;

					try {
						HashMap markerMap = new HashMap();
						marker = map.addMarker(markerOptions);
						markerMap.put(marker.getId(),
								nearbyUsers.get(i)
										.get("id"));
						markerUserMaps.add(markerMap);

						// Set again for each marker, but the map keeps a single info-window
						// listener, so one MarkerInfoClickListener serves all markers.
						map.setOnInfoWindowClickListener(new MarkerInfoClickListener(RecentChatList.this));
					} catch (Exception ex) {

						ex.printStackTrace();

					}

				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		// An open side menu is closed first; only when it is already closed does back leave the
		// activity.
		if (slidingMenu.isMenuShowing())
			slidingMenu.toggle(true);
		else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onClick(View view) {

		// Any open exit dialog is closed before the clicked action runs.
		if (exitDialog != null)
			if (exitDialog.isShowing())
				exitDialog.dismiss();
		switch (view.getId()) {
		case R.id.btn_menu_Dashboard:
			AQuery aq = new AQuery(
					this);
			// Re-reads the stored user each time the menu opens, so profile edits made on other
			// screens appear in the side menu.
			userDetail = new UserDetailStore(RecentChatList.this).getUserDetail();

			aq.id(avatarImage).image(
					"https://app.example/images/" + userDetail.getImage());
			nameText.setText(userDetail.getName());
			slidingMenu.toggle(true);
			break;
		case R.id.btn_search_Dashboard:
			showSearchDialog();

			break;
		case R.id.btn_clearsearch_Dashboard:

			if (AppUtils.isNetworkAvailable(getApplicationContext())) {

				filteredSearch = false;
				new UserSearchTask(RecentChatList.this,false, true).execute();

			} else {
				AppUtils.showNetworkError(getApplicationContext());
			}
			break;
		case R.id.btn_timeline_Dashboard:
			if (AppUtils.isNetworkAvailable(getApplicationContext())) {

				// An AsyncTask can execute only once, so a new task is built each time; a click
				// while the previous one is still running is ignored.
				if (timelineTask.getStatus() != AsyncTask.Status.RUNNING) {
					timelineTask = new TimelineTask(RecentChatList.this,
							Integer.toString(userDetail.getId()), true);
					timelineTask.execute();
				}
			} else {
				AppUtils.showNetworkError(getApplicationContext());
			}
			// falls through: the timeline button also switches to the list view
		case R.id.btn_listview_Dashboard:
			// Each view button saves its choice and hides only its own button, leaving the others
			// visible for switching.
			HitomeStorage.saveValue(getApplicationContext(), "view", "1");
			listViewButton.setVisibility(View.GONE);
			gridViewButton.setVisibility(View.VISIBLE);
			mapViewButton.setVisibility(View.VISIBLE);
			timelineButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			clearSearchButton.setVisibility(View.VISIBLE);

			// With nothing loaded yet a search is started instead of showing the list; with data
			// present the list is shown at once over the cached users.
			if (gridData.isEmpty()) {
				if (AppUtils.isNetworkAvailable(getApplicationContext())) {

					filteredSearch = false;
					new UserSearchTask(RecentChatList.this,false, false).execute();

				} else {
					AppUtils.showNetworkError(getApplicationContext());
				}
			} else {
				gridView.setVisibility(View.GONE);
				mapLayout.setVisibility(View.GONE);
				loadMoreListView.setVisibility(View.VISIBLE);
				listAdapter = new UserListAdapter(getLayoutInflater(),
						users, getApplicationContext(), gridData);
				loadMoreListView.setAdapter(listAdapter);
			}
			break;
		case R.id.btn_gridview_Dashboard:
			HitomeStorage.saveValue(getApplicationContext(), "view", "2");
			gridViewButton.setVisibility(View.GONE);
			mapViewButton.setVisibility(View.VISIBLE);
			listViewButton.setVisibility(View.VISIBLE);
			timelineButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			clearSearchButton.setVisibility(View.VISIBLE);
			if (gridData.isEmpty()) {
				if (AppUtils.isNetworkAvailable(getApplicationContext())) {

					filteredSearch = false;
					new UserSearchTask(RecentChatList.this,false, false).execute();

				} else {
					AppUtils.showNetworkError(getApplicationContext());
				}
			} else {
				gridView.setVisibility(View.VISIBLE);
				loadMoreListView.setVisibility(View.GONE);

				gridAdapter = new UserGridAdapter(getLayoutInflater(),
						users, getApplicationContext(), gridData);
				gridView.setAdapter(gridAdapter);
				// A full page seems to be 16 items: with, say, 10 items the grid is told there is
				// nothing more to load, so scrolling does not request another page.
				if (gridData.size() < 16) {
					gridView.setHasMoreItems(false);
					gridView.onFinishLoading(false, gridData);
				}
			}
			break;
		case R.id.btn_mapview_Dashboard:
			mapViewButton.setVisibility(View.GONE);
			gridViewButton.setVisibility(View.VISIBLE);
			listViewButton.setVisibility(View.VISIBLE);
			timelineButton.setVisibility(View.VISIBLE);
			// Search and clear-search are hidden in map view, and the users shown there come from
			// MapUsersTask rather than from the list data.
			searchButton.setVisibility(View.GONE);
			clearSearchButton.setVisibility(View.GONE);
			HitomeStorage.saveValue(getApplicationContext(), "view", "3");
			if (AppUtils.isNetworkAvailable(getApplicationContext())) {
				AppUtils.showToast(getResources()
						.getString(R.string.securitymap),
						getApplicationContext());
				new MapUsersTask(RecentChatList.this).execute();
			} else {
				AppUtils.showNetworkError(getApplicationContext());
			}

			break;

		/* Option menu click */
		case R.id.tv_user_name_option_menu:
			openProfile();
			break;
		case R.id.tv_setting_option_menu:

			openSettings();
			break;
		case R.id.tv_status_option_menu:
			openStatus();
			break;
		case R.id.tv_new_group_option_menu:
			openNewGroup();
			break;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.recent_chant_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The option entries carry the ids that onClick handles, so a selected entry is handed on as a
	 * view with that id.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		View option = new View(this);
		option.setId(item.getItemId());
		onClick(option);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {

		// Undoes what onCreate set up: the receivers, the last-seen service and the GPS updates;
		// the last-seen state sent here is 0.
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(contactReceiver);
		sendLastSeen(0);
		stopService(new Intent(this, UpdateLastSeenService.class));
		locationManager.removeUpdates(this);

		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

		Log.v("----------", "----------");
		Log.v("Latitude", String.valueOf(location.getLatitude()));
		Log.v("Longitude", String.valueOf(location.getLongitude()));

		// Each fix overwrites the static position that the map view and the helper classes read.
		if (!String.valueOf(location.getLatitude()).equals("")) {

			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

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
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refreshTask);
	}
	@Override
	protected void onResume() {
		super.onResume();
		blockedUserStore.open();
		if (!blockedUserStore.isOpen())
			blockedUserStore.open();
		blockedUserStore.close();

		// Reports last-seen state 1 and refreshes the coin text each time the activity comes back
		// to the foreground.
		sendLastSeen(1);
		updateCoinBalance();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A screen view is sent on every start, so leaving the activity and returning counts
		// again.
		Tracker tracker = getTracker();
		// Set screen name.
		tracker.setScreenName("Recentchat Activity");

		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());

	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		// Provider status changes are only logged; they do not change the stored position.
		switch (status) {
		case LocationProvider.AVAILABLE:
			Log.v("Status", "AVAILABLE");
			break;
		case LocationProvider.OUT_OF_SERVICE:
			Log.v("Status", "OUT_OF_SERVICE");
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			Log.v("Status", "TEMPORARILY_UNAVAILABLE");
			break;
		}
	}

}
