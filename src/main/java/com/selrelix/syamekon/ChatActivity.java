/*
 * Runs one conversation screen for a single contact or group. It reads the peer from the launching
 * intent, fills the header, registers a local broadcast receiver and starts the message and user
 * sync tasks; rows are shown through ChatCursorAdapter. Outgoing text, location, images, videos
 * and contacts are paid for first from a per-user message allowance in PrefsHelper and, once that
 * is used up, from the CoinPrefs balance, with PointDeductTask reporting the deduction. Media
 * messages are stored locally first to get an id, then handed to upload services, and
 * refreshMessages reloads the list. Attachment picks come back through onClick and
 * onActivityResult by request code, while onItemClick acts on tapped rows; many helper listeners
 * and runnables receive this activity and use its package-visible fields.
 */
package com.selrelix.syamekon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.androidquery.AQuery;
import com.selrelix.syamekon.adapters.ChatCursorAdapter;
import com.selrelix.syamekon.listeners.StickerDialog;
import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.ApiClient;
import com.selrelix.syamekon.network.ResultCallback;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.other.PrefsHelper;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.services.DownloadService;
import com.selrelix.syamekon.services.ImageUploadingServices;
import com.selrelix.syamekon.services.StickerManageServices;
import com.selrelix.syamekon.services.VideoUploadService;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;
import com.selrelix.syamekon.util.ChatListener;
import com.selrelix.syamekon.util.LocationHelper;
import com.selrelix.syamekon.util.UserDetailStore;
import com.selrelix.syamekon.widget.RoundedImageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.rockerhieu.emojicon.EmojiconsFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity where the conversation with a user or group takes place. It also
 * offers sending text, images, videos, location, contacts and stickers.
 */

public class ChatActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ChatListener, ResultCallback,
		com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * Variable Declaration
	 */

	ImageButton backButton, addMoreButton;

	/**
	 * Header avatar; a click on it is routed to ChatSendListener in initHeader.
	 */
	RoundedImageView profileImage;

	/**
	 * Peer of this screen, read from the "friend_detail" extra in onCreate; isGroup() decides chat
	 * type 2 (group) or 1 (one-to-one) on every outgoing message.
	 */
	UserDetail friend;

	/**
	 * Text being composed; emoji input and backspace from the emoticon fragments are applied to
	 * this field.
	 */
	private EditText messageInput;
	ImageView sendButton;
	TextView nameText, statusText;
	/**
	 * Message list; its rows come from chatAdapter's cursor, which onItemClick reads by position.
	 */
	ListView chatList;

	/**
	 * Signed-in user from UserDetailStore; its id keys the per-user message allowance and tells
	 * own messages from received ones.
	 */
	UserDetail currentUser;

	/**
	 * Shared between the attachment menu and the profile dialog; toggles and onClick check whether
	 * it is showing before dismissing it.
	 */
	private Dialog dialog;
	/**
	 * Shown by pickContact and dismissed at the start of onActivityResult, whatever the request
	 * code.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Target file for the camera shot, created by createCameraUri and read back by sendCameraImage
	 * when request 104 returns.
	 */
	private File imageFile;
	private String imagePath;
	/**
	 * Created in initLocation; sendLocation reads its last fix and shows a toast when none is
	 * held.
	 */
	private LocationHelper locationHelper;
	/**
	 * Local message store, opened and closed around each insert or blocked-user check.
	 */
	BlockedUserStore blockedUserStore;

	/**
	 * Registered in onCreate for both "message_update" and "send_message" and removed in
	 * onDestroy.
	 */
	private final BroadcastReceiver receiver = new MessageUpdateReceiver(this);

	/**
	 * Intent shared by several click paths; ImageShareClickListener relies on onItemClick having
	 * set it to the full-screen image activity before its dialog button is pressed.
	 */
	Intent launchIntent;

	ChatCursorAdapter chatAdapter;
	/**
	 * Both sync tasks are created in onCreate, so onPause and onResume can read their status
	 * without a null check.
	 */
	UserSyncTask userSyncTask;
	MessageSyncTask messageSyncTask;

	/**
	 * ChatHandler receives this activity so it can act on its fields.
	 */
	Handler handler = new ChatHandler(this);

	TimerTask timerTask;
	/**
	 * Cancelled in onDestroy; timerTask, when set, is cancelled in onPause.
	 */
	Timer timer = new Timer();
	HashMap dataMap = new HashMap<>();
	int count = 0;

	/**
	 * Interrupted in onDestroy if still alive.
	 */
	Thread workerThread;
	// for emoticons
	private LinearLayout parentLayout;
	/**
	 * Height in pixels used for the emoticon footer and popup; only values above 100 are accepted
	 * by setKeyboardHeight.
	 */
	int keyboardHeight;
	PopupWindow emoticonsPopup;
	LinearLayout emoticonFooter;
	/**
	 * Read by toggleEmoticons to decide whether the footer is shown along with the popup.
	 */
	boolean footerHidden;
	/**
	 * Inflated emoticon layout; findViewById falls back to it once it is set.
	 */
	private View emoticonsView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Request for hide the title bar */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_chat);

		// Every later step reads friend, so this runs right after the layout is set.
		friend = getIntent().getParcelableExtra("friend_detail");

		currentUser = new UserDetailStore(ChatActivity.this).getUserDetail();

		AppLog.log("ChatActivity", "is Group :: " + friend.isGroup());
		/**
		 * Call this init method then
		 */
		initViews();
		initHeader();

		// The same receiver is registered under two actions; one unregisterReceiver call in
		// onDestroy removes both registrations.
		final IntentFilter messageUpdateFilter = new IntentFilter("message_update");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, messageUpdateFilter);

		final IntentFilter sendMessageFilter = new IntentFilter("send_message");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, sendMessageFilter);

		// Must follow initHeader, because for groups it writes straight into statusText.
		loadLastSeen();

		initLocation();

		/** fetch new stickers for the sticker dialog */
		startService(new Intent(this, StickerManageServices.class));

		/**
		 * Refresh Latest members if required.
		 */
		refreshMembers();

		/** cancel the new message notification */
		cancelNotification();

		// An AsyncTask can run only once, so onResume builds fresh instances instead of calling
		// execute again on these.
		messageSyncTask = new MessageSyncTask(this);
		messageSyncTask.execute();
		userSyncTask = new UserSyncTask(this);
		userSyncTask.execute();

		refreshMessages();

	}

	/**
	 * Initializing the class LocationHelper to set the current location
	 */

	private void initLocation() {
		// The activity is also the location listener, so onLocationFound receives the first fix.
		locationHelper = new LocationHelper(this);
		locationHelper.setListener(this);
	}

	/**
	 * Loading bitmap.
	 * 
	 * @param localUri
	 *            the local uri
	 * @return the bitmap
	 */
	Bitmap loadBitmap(final Uri localUri) {
		// Returns null when the content resolver cannot open or decode the uri; both failure kinds
		// are only logged.
		Bitmap mBitmap = null;
		try {

			mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					localUri);

		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * Initializing user interface of the chat activity
	 * 
	 */

	private void initViews() {

		// Created before any message is sent, because every send path opens this store.
		blockedUserStore = new BlockedUserStore(ChatActivity.this);

		messageInput = (EditText) findViewById(R.id.et_message);
		sendButton = (ImageView) findViewById(R.id.iv_send_message);
		sendButton.setOnClickListener(ChatActivity.this);

		chatList = (ListView) findViewById(R.id.lv_chat);
		chatList.setOnItemClickListener(this);

		findViewById(R.id.iv_attachments_chat_screen).setOnClickListener(this);

		emoticonFooter = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		parentLayout = (LinearLayout) findViewById(R.id.parant_layout);

		// The dimension resource is the starting height; setKeyboardHeight ignores it unless it is
		// above 100 px.
		setKeyboardHeight((int) getResources().getDimension(
				R.dimen.keyboard_height));

		// Needs emoticonFooter and parentLayout, which are looked up just above.
		initEmoticons();

	}

	/**
	 * 
	 * Initializing the emoticons in chat screen
	 * 
	 */
	private void initEmoticons() {

		// Inflated with no parent, so it is not attached to the activity; findViewById searches it
		// separately.
		emoticonsView = getLayoutInflater().inflate(
				R.layout.emoticons_popup, null);
		// Built with keyboardHeight, which setKeyboardHeight has already set from the resource.
		initEmoticonPopup();
		initInputListeners();
		// A layout listener on the root, which receives this activity and the root view.
		watchKeyboard(parentLayout);
		initInputListeners();

	}

	/**
	 * 
	 * Set keyboard height for emoticons
	 * 
	 * @param height
	 *            height
	 */
	void setKeyboardHeight(int height) {
		// Heights of 100 px or less are ignored and leave the previous value in place; for example
		// 250 sets the footer to 250 px, while 80 keeps it as it was.
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			emoticonFooter.setLayoutParams(params);
		}

	}

	/**
	 * 
	 * This method is used for initializing the emoticons popup window
	 */
	private void initEmoticonPopup() {
		// Created unfocusable, so the message field keeps the keyboard while the popup is open.
		emoticonsPopup = new PopupWindow(emoticonsView,
				LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight, false);
		// ChatPopupDismissListener receives this activity to react when the popup closes.
		emoticonsPopup.setOnDismissListener(new ChatPopupDismissListener(this));
	}

	/**
	 * The fragments of the emoticons popup are placed through the activity, so the popup is
	 * searched too.
	 */
	@Override
	public View findViewById(int id) {
		// The activity layout is searched first; the emoticon view is searched only when nothing
		// is found and it has already been inflated, so lookups made before initEmoticons see only
		// the activity layout.
		View view = super.findViewById(id);
		return view != null || emoticonsView == null ? view : emoticonsView.findViewById(id);
	}

	/**
	 * This method is used for Initializing the listener
	 */
	private void initInputListeners() {
		// Clicking the message field is handled by ChatPopupCloseListener, which receives this
		// activity.
		messageInput.setOnClickListener(new ChatPopupCloseListener(this));
	}

	/**
	 * Reloads the chat messages on the UI thread.
	 * 
	 */

	final void refreshMessages() {
		// Posted to the UI thread so it can be called from background threads and service
		// callbacks, such as DownloadReceiver.
		runOnUiThread(new ChatLoadRunnable(this));
	}

	/**
	 * Initializing the header part of the chat window contain friends name and
	 * profile pic, status
	 */
	@SuppressLint("InlinedApi")
	private void initHeader() {
		nameText = (TextView) findViewById(R.id.tv_Username_chat_screen);
		statusText = (TextView) findViewById(R.id.tv_Status_chat_screen);
		backButton = (ImageButton) findViewById(R.id.btn_Back_chat_screen);
		addMoreButton = (ImageButton) findViewById(R.id.btn_AddMore_chat_screen);

		profileImage = (RoundedImageView) findViewById(R.id.iv_propic_chat_screen);

		// friend must already be set, which onCreate does before calling this.
		nameText.setText(friend.getName());
		statusText.setText(friend.getStatus());

		// AQuery loads the avatar from the peer's image url into the rounded view.
		new AQuery(ChatActivity.this).id(profileImage).image(friend.getImageUrl());

		// Name and status each get their own listener class; both receive this activity.
		nameText.setOnClickListener(new ActionClickListener(this));

		statusText.setOnClickListener(new SecondActionClickListener(this));

		addMoreButton.setOnClickListener(new MenuClickListener(this));

		profileImage.setOnClickListener(new ChatSendListener(this));

		// The back button's listener is also triggered from onBackPressed through performClick.
		backButton.setOnClickListener(new ChatBackListener(this));

	}

	/**
	 * Alert dialog display if message sending depends on coin.
	 * 
	 * @param coinDialogFlag
	 *            1 for sending a message, 2 for viewing a message
	 */

	final void showCoinDialog(int coinDialogFlag) {
		// Not cancelable, so the user must pick either cancel or purchase.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ChatActivity.this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.alert);

		// Flag 1 shows the not-enough-coins-to-send text and flag 2 the not-enough-coins-to-view
		// text; any other value leaves the dialog with no message.
		if (coinDialogFlag == 1) {
			builder.setMessage(R.string.alert_no_enough_coin_to_send_msg);
		} else if (coinDialogFlag == 2) {
			builder.setMessage(R.string.alert_no_enough_coin_to_view_message);
		}

		builder.setCancelable(false);

		builder.setIcon(R.drawable.ic_launcher);
		builder.setNegativeButton(R.string.alert_cancel,
				new ConfirmDismissListener());
		builder.setNeutralButton(R.string.text_purchase_coin,
				new PurchaseCoinListener());
		builder.show();

	}

	/**
	 * Retrieve last seen time.
	 */

	final void loadLastSeen() {

		// Groups have no last-seen value, so a fixed prompt replaces the status line.
		if (friend.isGroup()) {
			statusText.setText("tap to know more");

		} else {
			// The reply is handled by LastSeenListener, which receives this activity; the peer id
			// is sent as a decimal string.
			final ApiClient client = new ApiClient(ChatActivity.this,
					new LastSeenListener(this));
			client.fetchLastSeen(friend.getId() + "");
		}

	}

	/**
	 * Refresh members of a perticular group chat.
	 */

	private void refreshMembers() {
		// Only groups have a member list, so one-to-one chats skip the background load.
		if (friend.isGroup()) {
			loadMembers(friend);
		}
	}

	/**
	 * Cancel the notification.
	 */
	private void cancelNotification() {

		// The notification id is the peer's id, so only this conversation's notification is
		// cleared.
		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(friend.getId());

	}

	@Override
	public void onLocationFound(Location location) {
		// Updates stop after the first fix; sendLocation then uses whatever location the helper
		// holds.
		locationHelper.stopUpdates();
	}

	@Override
	public void onResult(ServerResponse response) {
		// Responses from ApiClient calls made with this activity as callback arrive here, possibly
		// off the UI thread.
		AppLog.log("ChatActivity",
				"Response Send Message ON Chat Screen:: " + response.getResponse());
		// The UI update is posted to the UI thread.
		runOnUiThread(new UserUpdateRunnable(this, response));
	}

	/**
	 * Sends the message on the UI thread.
	 * 
	 * @param message
	 * 
	 */
	void sendMessage(final MessageModel message) {
		// Posting to the UI thread lets this be called from any thread; SendMessageRunnable does
		// the actual sending.
		runOnUiThread(new SendMessageRunnable(this, message));

	}

	/**
	 * It load group current members
	 * 
	 * @param group
	 */

	private void loadMembers(final UserDetail group) {
		// A new thread is started on each call, so the UI is not blocked while members load.
		new Thread(new GroupMembersRunnable(this, group)).start();
	}

	/**
	 * Stores the video message and starts its upload.
	 */

	private void sendVideo(final String localPath) {
		// Message type 3 marks a video; the local file path is the message text until the upload
		// service handles it.
		final MessageModel model = new MessageModel();
		model.setMessage(localPath);
		model.setMessageType(3);
		model.setFriendId(friend.getId());
		model.setUserId(currentUser.getId());
		model.setChatType(friend.isGroup() ? 2 : 1);
		// Status 5 is the same value sendImage uses for a media message stored before its upload.
		model.setStatus(5);
		model.setDate(AppUtils.getCurrentTime());
		// Inserting first gives the message a local id, which is put on the model before it is
		// handed to the upload service.
		blockedUserStore.open();
		final int id = blockedUserStore.insertMessage(model);
		model.setId(id);
		blockedUserStore.close();
		// Reloading now shows the pending message in the list before the upload starts.
		refreshMessages();

		final Intent i = new Intent(ChatActivity.this, VideoUploadService.class);
		i.putExtra("data", model);
		startService(i);

	}

	/**
	 * Stores the image message and starts its upload.
	 * 
	 * @param localPath
	 * @param messageType
	 */

	private void sendImage(final String localPath, final int messageType) {
		// A null path, for example when AppUtils.getPath cannot resolve the picked uri, is only
		// logged and nothing is sent.
		AppLog.log("ChatActivity", "Image patgh :: " + localPath);

		if (localPath == null) {
			Log.i("ChatActivity", "Can not load this image");

		} else {
			final File file = new File(localPath);
			// A path that does not name an existing file is also dropped, so no row is stored and
			// no upload starts.
			if (file != null && file.exists()) {
				final MessageModel model = new MessageModel();
				model.setStatus(5);
				model.setMessage(localPath);
				model.setFriendId(friend.getId());
				model.setUserId(currentUser.getId());
				model.setChatType(friend.isGroup() ? 2 : 1);
				// Group images get flagged false and one-to-one images true.
				if (friend.isGroup()) {
					model.flagged = false;
				} else {
					model.flagged = true;
				}
				model.setMessageType(messageType);
				model.setDate(AppUtils.getCurrentTime());
				// The store is opened only if it is not already open, and it is always closed
				// after the insert.
				if (!blockedUserStore.isOpen()) {
					blockedUserStore.open();
				}
				final int id = blockedUserStore.insertMessage(model);
				blockedUserStore.close();
				AppLog.log("ChatActivity", "Last Inserted Message Id :: " + id);
				// The local id is put on the model before the upload service receives it, so the
				// service gets the same id as the stored row.
				model.setId(id);
				refreshMessages();

				final Intent i = new Intent(ChatActivity.this,
						ImageUploadingServices.class);
				i.putExtra("data", model);
				startService(i);

			} else {
				AppLog.log("ChatActivity", "No Such File is exitst");
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The progress dialog from pickContact is closed for any returning request, so it never
		// outlives the picker.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				// A gallery pick with no intent data is ignored and nothing is charged.
				if (data != null) {

					int coins = 0;

					// The allowance is stored as a string keyed by the user's id; with no stored
					// value it counts as 0.
					if (PrefsHelper.hasMessage(getApplicationContext(),
							Integer.toString(currentUser.getId()))) {
						coins = Integer
								.parseInt(PrefsHelper.getMessage(getApplicationContext(),
										Integer.toString(currentUser.getId())));
					} else {
						coins = 0;
					}
					// One allowance unit pays for the image. For example, an allowance of 3 is
					// saved as 2 and the image is sent.
					if (coins > 0) {
						coins--;
						PrefsHelper.saveMessage(getApplicationContext(),
								Integer.toString(currentUser.getId()),
								Integer.toString(coins));
						final String path = AppUtils.getPath(data.getData(), this);
						AppLog.log("ChatActivity", "Local Path ::" + path);
						sendImage(path, 2);
					} else {
						coins = 0;
						// With no allowance left, 500 coins are needed. For example, a balance of
						// 650 is saved as 150, PointDeductTask gets "-500", and the image is sent;
						// with 400 coins the coin dialog is shown and nothing is sent.
						if (CoinPrefs.hasCoin(getApplicationContext())) {
							coins = Integer.parseInt(CoinPrefs
									.getCoin(getApplicationContext()));
						} else {
							coins = 0;
						}
						// The deduction is saved locally before PointDeductTask runs, so the shown
						// balance changes even while the server call is pending.
						if (coins >= Integer.parseInt("500")) {
							coins = coins
									- Integer.parseInt("500");
							CoinPrefs.saveCoin(getApplicationContext(),
									Integer.toString(coins));
							new PointDeductTask(this, "-"
									+ Integer.parseInt("500"))
									.execute();
							final String path = AppUtils.getPath(data.getData(), this);
							AppLog.log("ChatActivity", "Local Path ::" + path);
							sendImage(path, 2);
						} else {
							showCoinDialog(1);
						}
					}

				}
				break;
			// Contacts cost one allowance unit or, failing that, 100 coins.
			case 102:

				int coins;

				if (PrefsHelper.hasMessage(getApplicationContext(),
						Integer.toString(currentUser.getId()))) {
					coins = Integer.parseInt(PrefsHelper.getMessage(
							getApplicationContext(),
							Integer.toString(currentUser.getId())));
				} else {
					coins = 0;
				}
				if (coins > 0) {
					coins--;
					PrefsHelper.saveMessage(getApplicationContext(),
							Integer.toString(currentUser.getId()),
							Integer.toString(coins));
					// The contact intent is passed on as is; importContacts reads it on a
					// background thread.
					importContacts(data);
				} else {
					coins = 0;
					if (CoinPrefs.hasCoin(getApplicationContext())) {
						coins = Integer.parseInt(CoinPrefs
								.getCoin(getApplicationContext()));
					} else {
						coins = 0;
					}
					// For example, 120 coins become 20, PointDeductTask gets "-100" and the
					// contact is imported.
					if (coins >= Integer.parseInt("100")) {
						coins = coins
								- Integer.parseInt("100");
						CoinPrefs.saveCoin(getApplicationContext(),
								Integer.toString(coins));
						new PointDeductTask(this, "-"
								+ Integer.parseInt("100"))
								.execute();
						importContacts(data);
					} else {
						showCoinDialog(1);
					}
				}

				break;
			// Videos cost one allowance unit or, failing that, 500 coins, the same as images.
			case 103:

				if (PrefsHelper.hasMessage(getApplicationContext(),
						Integer.toString(currentUser.getId()))) {
					coins = Integer.parseInt(PrefsHelper.getMessage(
							getApplicationContext(),
							Integer.toString(currentUser.getId())));
				} else {
					coins = 0;
				}
				if (coins > 0) {
					coins--;
					PrefsHelper.saveMessage(getApplicationContext(),
							Integer.toString(currentUser.getId()),
							Integer.toString(coins));
					// The picked uri is turned into a file path; sendVideo stores and uploads it.
					sendVideo(AppUtils.getPath(data.getData(), this));
				} else {
					coins = 0;
					if (CoinPrefs.hasCoin(getApplicationContext())) {
						coins = Integer.parseInt(CoinPrefs
								.getCoin(getApplicationContext()));
					} else {
						coins = 0;
					}
					if (coins >= Integer.parseInt("500")) {
						coins = coins - Integer.parseInt("500");
						CoinPrefs.saveCoin(getApplicationContext(),
								Integer.toString(coins));
						new PointDeductTask(this, "-"
								+ Integer.parseInt("500"))
								.execute();
						sendVideo(AppUtils.getPath(data.getData(), this));
					} else {
						showCoinDialog(1);
					}
				}

				break;
			// The camera shot costs the same as a gallery image. It needs no intent data because
			// the picture was written to imageFile.
			case 104:

				if (PrefsHelper.hasMessage(getApplicationContext(),
						Integer.toString(currentUser.getId()))) {
					coins = Integer.parseInt(PrefsHelper.getMessage(
							getApplicationContext(),
							Integer.toString(currentUser.getId())));
				} else {
					coins = 0;
				}
				if (coins > 0) {
					coins--;
					PrefsHelper.saveMessage(getApplicationContext(),
							Integer.toString(currentUser.getId()),
							Integer.toString(coins));
					// sendCameraImage reads imageFile, which createCameraUri set in this same
					// activity instance before the capture started.
					sendCameraImage();
				} else {
					coins = 0;
					if (CoinPrefs.hasCoin(getApplicationContext())) {
						coins = Integer.parseInt(CoinPrefs
								.getCoin(getApplicationContext()));
					} else {
						coins = 0;
					}
					if (coins >= Integer.parseInt("500")) {
						coins = coins - Integer.parseInt("500");
						CoinPrefs.saveCoin(getApplicationContext(),
								Integer.toString(coins));
						new PointDeductTask(this, "-"
								+ Integer.parseInt("500"))
								.execute();
						sendCameraImage();
					} else {
						showCoinDialog(1);
					}
				}

				break;
			// The contact-insert screen opened from onItemClick returns here; its extras are only
			// logged.
			case 6464:
				AppLog.log("ChatActivity", "Contact data::" + data.getExtras());
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Option for the attachment 
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The same toggle as in onOptionsItemSelected: an open attachment dialog is closed,
		// otherwise the menu opens.
		case R.id.actions_attachments:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			} else {
				showAttachmentMenu();
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Shows the attachment menu dialog.
	 */

	final void showAttachmentMenu() {
		AppLog.log("ChatActivity", "Time to show Dialog");
		// A new dialog replaces the one held in dialog each time, so the field always refers to
		// the latest menu or profile dialog.
		dialog = new Dialog(ChatActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_chat_menu);

		// Every menu entry uses this activity as listener, so picks are handled in onClick, which
		// first closes this dialog.
		dialog.findViewById(R.id.tv_camera_chat_menu).setOnClickListener(this);

		dialog.findViewById(R.id.tv_gellary_chat_menu).setOnClickListener(this);

		dialog.findViewById(R.id.tv_vodeo_chat_menu).setOnClickListener(this);

		dialog.findViewById(R.id.tv_location_chat_menu).setOnClickListener(
				this);

		dialog.findViewById(R.id.tv_contact_chat_menu).setOnClickListener(this);

		dialog.findViewById(R.id.tv_file_chat_menu).setOnClickListener(this);

		dialog.show();
	}

	/**
	 * Method for sticker dialog
	 */
	private void showStickerDialog() {
		AppLog.log("ChatActivity", "Execution Sticker");
		final StickerDialog stickerDialog = new StickerDialog(this);
		stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The sticker dialog covers the whole screen, over the status bar.
		stickerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		stickerDialog.setTitle(getResources().getString(R.string.send_a_sticker));
		// ChatImageListener receives this activity and handles the chosen sticker.
		stickerDialog.setOnStickerSelectedListener(new ChatImageListener(this));
		stickerDialog.show();
	}

	/**
	 * Send location to the corresponding user.
	 */

	private void sendLocation() {
		int coins;
		// Without a fix nothing is charged and only a toast is shown.
		if (locationHelper.getLocation() == null) {
			AppUtils.showToast(getString(R.string.error_no_location_found),
					ChatActivity.this);
		} else {

			final String lat = String.valueOf(locationHelper.getLocation()
					.getLatitude());
			final String lon = String.valueOf(locationHelper.getLocation()
					.getLongitude());

			final MessageModel model = new MessageModel();
			// The text is "lat,lon", for example "12.5,77.6"; onItemClick splits it on the comma
			// to open a map.
			model.setMessage(lat + "," + lon);

			model.setMessageType(4);
			model.setFriendId(friend.getId());
			model.setUserId(currentUser.getId());
			model.setDate(AppUtils.getCurrentTime());

			// Group locations get flagged false; for one-to-one chats flagged keeps the model's
			// default.
			if (friend.isGroup()) {
				model.flagged = false;
			}

			model.setChatType(friend.isGroup() ? 2 : 1);

			if (PrefsHelper.hasMessage(getApplicationContext(),
					Integer.toString(currentUser.getId()))) {
				coins = Integer.parseInt(PrefsHelper.getMessage(
						getApplicationContext(),
						Integer.toString(currentUser.getId())));
			} else {
				coins = 0;
			}
			// A location costs one allowance unit or, failing that, 100 coins, just like a text
			// message.
			if (coins > 0) {
				coins--;
				PrefsHelper.saveMessage(getApplicationContext(),
						Integer.toString(currentUser.getId()),
						Integer.toString(coins));
				sendMessage(model);
			} else {
				coins = 0;
				if (CoinPrefs.hasCoin(getApplicationContext())) {
					coins = Integer.parseInt(CoinPrefs
							.getCoin(getApplicationContext()));
				} else {
					coins = 0;
				}
				if (coins >= Integer.parseInt("100")) {
					coins = coins
							- Integer.parseInt("100");
					CoinPrefs.saveCoin(getApplicationContext(),
							Integer.toString(coins));
					new PointDeductTask(this, "-"
							+ Integer.parseInt("100"))
							.execute();
					sendMessage(model);
				} else {
					showCoinDialog(1);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {

		// Any click, including picks from the attachment menu, closes that menu first.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		switch (v.getId()) {

		case R.id.iv_send_message:
			// The blocked check happens before any charge, so sending to a blocked peer costs
			// nothing.
			blockedUserStore.open();
			if (blockedUserStore.isBlocked(friend.getId())) {
				// The alert names the blocked peer after the fixed text and can only be closed
				// with its OK button.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ChatActivity.this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(R.string.alert);

				builder.setMessage(getResources().getString(
						R.string.cant_send_message_to_blocked_contact)
						+ " " + friend.getName());

				builder.setCancelable(false);

				builder.setIcon(R.drawable.ic_launcher);

				builder.setNeutralButton(R.string.alert_ok, new ChatDismissListener());
				builder.show();
				blockedUserStore.close();

			} else {
				blockedUserStore.close();
				// Input that is empty or only whitespace is ignored, with no charge and the field
				// left as is.
				if (messageInput.getText().toString().trim().length() != 0) {

					int coins;

					if (PrefsHelper.hasMessage(getApplicationContext(),
							Integer.toString(currentUser.getId()))) {
						coins = Integer.parseInt(PrefsHelper.getMessage(
								getApplicationContext(),
								Integer.toString(currentUser.getId())));
					} else {
						coins = 0;
					}
					if (coins > 0) {
						// The trimmed text becomes a type 1 message; group messages get flagged
						// true and one-to-one messages false.
						MessageModel message = new MessageModel();
						message.setMessageType(1);
						message.setMessage(messageInput.getText().toString().trim());
						message.setFriendId(friend.getId());
						message.setUserId(currentUser.getId());
						message.setDate((new Date().toString()));
						message.setChatType(friend.isGroup() ? 2 : 1);
						message.flagged = friend.isGroup();
						// The field is cleared only once the send is paid for, so text is kept
						// when the coin dialog appears.
						messageInput.setText("");
						coins--;
						PrefsHelper.saveMessage(getApplicationContext(),
								Integer.toString(currentUser.getId()),
								Integer.toString(coins));
						sendMessage(message);
					} else {
						coins = 0;
						if (CoinPrefs.hasCoin(getApplicationContext())) {
							coins = Integer.parseInt(CoinPrefs
									.getCoin(getApplicationContext()));
						} else {
							coins = 0;
						}
						// With no allowance, 100 coins are needed; for example 250 coins become
						// 150 and PointDeductTask gets "-100".
						if (coins >= Integer.parseInt("100")) {
							MessageModel message = new MessageModel();
							message.setMessageType(1);
							message.setMessage(messageInput.getText().toString().trim());
							message.setFriendId(friend.getId());
							message.setUserId(currentUser.getId());
							message.setDate((new Date().toString()));
							message.setChatType(friend.isGroup() ? 2 : 1);
							message.flagged = friend.isGroup();
							messageInput.setText("");
							coins = coins
									- Integer.parseInt("100");
							CoinPrefs.saveCoin(getApplicationContext(),
									Integer.toString(coins));
							new PointDeductTask(this, "-"
									+ Integer.parseInt("100"))
									.execute();
							sendMessage(message);
						} else {
							showCoinDialog(1);
						}
					}

				}
			}
			break;

		case R.id.iv_image_logo:
			/**
			 * When image logo clicked
			 */

			Intent i = new Intent(this, RecentChatList.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing recent-chats screen instead of
			// stacking a new one, and this screen finishes.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();

			break;

		case R.id.tv_Username_chat_screen:
		case R.id.tv_Status_chat_screen:
		case R.id.ll_title_part:
			AppLog.log("ChatActivity", "MY Logic Works");
			Intent detailIntent = null;
			// One-to-one peers open the user detail screen and groups the group detail screen;
			// both receive the same peer extra.
			if (!friend.isGroup()) {

				detailIntent = new Intent(this, UserDetailActivity.class);
			} else {
				detailIntent = new Intent(this, GroupDetailActivity.class);
			}

			detailIntent.putExtra("friend_detail", friend);
			startActivity(detailIntent);
			break;

		case R.id.iv_attachments_chat_screen:
			// The attachments icon in the chat screen opens the emoticon popup, not the attachment
			// menu.
			this.toggleEmoticons();
			break;
			/**
			 * Picking from gallery
			 * 
			 */
		case R.id.tv_gellary_chat_menu:
			// Charging happens only when the pick returns in onActivityResult with code 101.
			startActivityForResult(
					new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 101);

			break;

			/**
			 * capturing and sending images
			 * 
			 */
		case R.id.tv_camera_chat_menu:

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes into the file prepared by createCameraUri, which also stores it in
			// imageFile for request 104.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraUri());
			startActivityForResult(intent, 104);

			break;

			/**
			 * Picking and sending videos
			 * 
			 */

		case R.id.tv_vodeo_chat_menu:
			pickVideo();

			break;

		case R.id.tv_location_chat_menu:
			sendLocation();
			break;

			/**
			 * Selecting and displaying sticker
			 * 
			 */

		case R.id.tv_file_chat_menu:
			showStickerDialog();

			break;

			/**
			 * Picking contact from user local phone book
			 * 
			 */
		case R.id.tv_contact_chat_menu:
			pickContact();
			break;

		default:
			break;
		}

	}

	/**
	 * Importing contacts.
	 * 
	 * @param data
	 *            the data
	 */
	private void importContacts(final Intent data) {
		// Contact reading runs on its own thread; ContactImportRunnable receives this activity and
		// the picker result.
		new Thread(new ContactImportRunnable(this, data)).start();
	}

	/**
	 * Picks a contact from the phone book to send.
	 */

	private void pickContact() {
		// Shown until onActivityResult runs, which dismisses it for any request code.
		progressDialog = ProgressDialog.show(ChatActivity.this, "",
				"fatching Data", false);

		final Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// Setting the phone content type makes the picker offer phone-number rows.
		contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		startActivityForResult(contactPickerIntent, 102);

	}

	/**
	 * 
	 * Sending image in the ChatActivity
	 */
	private void sendCameraImage() {

		AppLog.log("ChatActivity", "Path is imagePath::" + imagePath);

		// Sent as type 2, the same type as a gallery image.
		sendImage(imageFile.getAbsolutePath(), 2);

	}

	/**
	 * Entertain user to chose video for sending through any chat message.
	 */
	private void pickVideo() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		// Any video type is accepted; the result comes back with code 103.
		pickIntent.setType("video/*");
		startActivityForResult(pickIntent, 103);
	}

	/**
	 * Creates the file uri for the camera image.
	 * 
	 * @return Uri
	 */

	private Uri createCameraUri() {
		// Resetting first means imageFile never keeps a file from an earlier shot if this call
		// fails.
		imageFile = null;
		File storagePath = new File(Environment.getExternalStorageDirectory()
				+ "Syamekon");
		if (!storagePath.exists()) {
			storagePath.mkdir();
		}

		storagePath = new File(Environment.getExternalStorageDirectory()
				+ "Syamekon" + "/images");
		if (!storagePath.exists()) {

			storagePath.mkdir();
		}

		// The file name carries the current time in milliseconds, for example
		// "Camera_1700000000000.jpg", so each shot gets its own name.
		imagePath = Environment.getExternalStorageDirectory() + "/Syamekon"
				+ "/images" + "/Camera_" + System.currentTimeMillis() + ".jpg";
		imageFile = new File(imagePath);
		// A file already at this path is deleted and then created empty.
		if (imageFile.exists()) {
			imageFile.delete();
		}
		if (!imageFile.exists()) {
			try {
				// mkdirs creates any missing parent folders before the file is created.
				new File(imageFile.getParent()).mkdirs();
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		AppLog.log("ChatActivity", "imagePath" + imagePath);
		// A file uri is returned and put into the capture intent's EXTRA_OUTPUT.
		return Uri.fromFile(imageFile);
	}

	/**
	 * Shows or hides the emoticons popup.
	 */
	private void toggleEmoticons() {
		AppLog.log("ChatActivity", "Open smylies key board");
		if (!emoticonsPopup.isShowing()) {
			// The height is applied again on each show, so a value changed through
			// setKeyboardHeight after the popup was built takes effect.
			emoticonsPopup.setHeight(keyboardHeight);
			if (footerHidden) {
				emoticonFooter.setVisibility(View.GONE);
			} else {
				emoticonFooter.setVisibility(View.VISIBLE);
			}
			// Anchored at the bottom of the root layout, where the keyboard sits.
			emoticonsPopup.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
		} else {
			emoticonsPopup.dismiss();
		}
	}

	/**
	 * Opens a map application at the given coordinates.
	 * 
	 * @param label
	 * @param lat
	 * @param lon
	 */
	private void openMap(final String label, final String lat, final String lon) {
		// The label goes into the query as "lat,lon(label)" and is encoded; for example lat
		// "12.5", lon "77.6" and label "Location of X" give
		// "geo:12.5,77.6?q=12.5%2C77.6(Location%20of%20X)&z=16", zoom level 16.
		final String geoUri = "geo:" + lat + "," + lon;
		final String query = Uri.encode(lat + "," + lon + "(" + label + ")");
		final Uri uri = Uri.parse(geoUri + "?q=" + query + "&z=16");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public void onPause() {
		// Running sync tasks are cancelled with interruption while the screen is not in front;
		// onResume starts new ones.
		super.onPause();
		if (userSyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			userSyncTask.cancel(true);
		}

		if (messageSyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			messageSyncTask.cancel(true);
		}

		// timerTask is cancelled when set; the Timer itself stays until onDestroy.
		if (timerTask != null) {
			timerTask.cancel();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Only tasks that are not running are replaced, so the first onResume after onCreate does
		// not start duplicates of tasks still running.
		if (userSyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			userSyncTask = new UserSyncTask(this);
			userSyncTask.execute();
		}

		if (messageSyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			messageSyncTask = new MessageSyncTask(this);
			messageSyncTask.execute();
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops broadcasts from reaching a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		timer.cancel();
		try {
			// Any exception from interrupting the worker thread is only logged, so super.onDestroy
			// always runs.
			if (workerThread != null && workerThread.isAlive()) {
				workerThread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Opens the received image in full screen.
	 */

	class ImageShareClickListener implements android.content.DialogInterface.OnClickListener {

		private String messageText, remoteUrl;
		private int messageId;

		/**
		 * The base url is fixed; the message text is appended to it when the button is pressed.
		 */
		ImageShareClickListener(final String messageText, final int messageId) {
			this.messageText = messageText;
			this.messageId = messageId;
			remoteUrl = "https://chat-media.example/images/";
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Builds the full image url from the message text, for example base + "abc.jpg".
			remoteUrl = remoteUrl + messageText;
			launchIntent.putExtra("image_url", remoteUrl);
			// Saving the "VIDEOMSG" key for this message means later taps skip the confirm dialog
			// and open the image directly.
			HitomeStorage.saveValue(getApplicationContext(), "VIDEOMSG"
					+ messageId, "0");
			startActivity(launchIntent);
			dialog.dismiss();
		}

	}
	/**
	 * Dismisses the image dialog.
	 */
	class ImageDialogDismissListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	}
	/**
	 * Purchase coin.
	 */
	class PurchaseCoinListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens the coin purchase screen and finishes this one, so the chat is not on the back
			// stack.
			Intent intent = new Intent(ChatActivity.this,
					PointsActivity.class);
			startActivity(intent);
			finish();
			dialog.dismiss();

		}

	}
	/**
	 * Dismisses the coin dialog.
	 */

	class ConfirmDismissListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();

		}

	}
	/**
	 * Logic for receiving the downloaded video file.
	 */
	class DownloadReceiver extends ResultReceiver {

		/**
		 * Create a new ResultReceiver to receive results. Your
		 * onReceiveResult method will be called from the thread running
		 * <var>handler</var> if given, or from an arbitrary thread if null.
		 * 
		 * @param handler
		 */
		public DownloadReceiver(final Handler handler) {
			// With a Handler made on the UI thread, onReceiveResult runs on that thread.
			super(handler);
		}

		@Override
		protected void onReceiveResult(final int resultCode,
				final Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			// progress update sent by DownloadService
			if (resultCode == 8344) {
				// Only results with code 8344 are read; when "progress" reaches 100 the list is
				// reloaded to show the downloaded video.
				final int progress = resultData.getInt("progress");
				final int size = resultData.getInt("progress1");
				AppLog.log("ChatActivity", "Progress :: " + progress);
				if (progress == 100) {
					refreshMessages();
				}
			}

		}

	}
	
	/**
	 * On Video Download click Listener
	 */

	class VideoDownloadClickListener implements android.content.DialogInterface.OnClickListener{
		
	
		private Cursor cursor;
		private String videoUrl;
		
		
		 /**
		  * Takes the list cursor and the remote video name taken from the tapped row.
		  */
		 public VideoDownloadClickListener(final Cursor cursor,final String videoUrl) {
			this.cursor=cursor;
			this.videoUrl=videoUrl;
		} 

		@Override
		public void onClick(DialogInterface dialog, int which) {
			/**
			 * After clicking the dialog the video is marked as viewed and
			 * downloaded.
			 */
			
			HitomeStorage.saveValue(getApplicationContext(), "VIDEOMSG"
					+ cursor.getInt(cursor.getColumnIndex("message_id")), "0");
			
			final MessageModel model = new MessageModel();
			model.setMessage(videoUrl);
			model.setMessageId(cursor.getInt(cursor.getColumnIndex("message_id")));
			model.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
			model.setFriendId(cursor.getInt(cursor.getColumnIndex("friend_id")));

			AppLog
					.log("ChatActivity",
							"**** Required to downlod *******");
			// The download service gets the video url and a DownloadReceiver, which reports
			// progress back to this screen.
			launchIntent = new Intent(ChatActivity.this,
					DownloadService.class);
			launchIntent.putExtra("url", videoUrl);

			launchIntent.putExtra("receiver",
					new DownloadReceiver(new Handler()));

			startService(launchIntent);
		}
	
		

	}
	/**
	 * Cancel Dialog Click listener
	 */
	
	class CancelDialogListener implements android.content.DialogInterface.OnClickListener{
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	}
	/**
	 *Chat Dismiss click listener 
	 */
	
	class ChatDismissListener implements android.content.DialogInterface.OnClickListener{
		
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			dialog.dismiss();
		}

		
	}

	/**
	 * Reaction on different click on the message list
	 */

	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {

		// The adapter's cursor is moved to the tapped row; all values below come from that row.
		final Cursor cursor = chatAdapter.getCursor();
		// read the row of the clicked message
		cursor.moveToPosition(position);

		int localMessageId = -1;
		int messageType = 1;
		String messageText = "";
		int localUserId = -1;
		localMessageId = cursor.getInt(cursor.getColumnIndex("message_id"));
		messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
		messageText = cursor.getString(cursor.getColumnIndex("message"));
		localUserId = cursor.getInt(cursor.getColumnIndex("user_id"));
		AppLog.log("ChatActivity", "Message ID :: " + localMessageId);
		AppLog.log("ChatActivity", "Message :: " + messageText);
		AppLog.log("ChatActivity", "Message TYPE:: " + messageType);

		// Message types: 1 text, which does nothing, 4 location, 2 image, 3 video, 6 contact.
		switch (messageType) {
		case 1:
			break;
		case 4:

			/**
			 * Open up map for the particular location as clicked on
			 */
			if (messageText.contains(",")) {
				String[] locations = messageText.split(",");
				String lat = locations[0];
				String lon = locations[1];

				openMap("Location of " + friend.getName(), lat, lon);

			}
			break;

		case 2:

			launchIntent = new Intent(ChatActivity.this, FullScreenImage.class);
			
			/**
			 * Open the own image from its local path
			 */
			if (localUserId == currentUser.getId()) {

				launchIntent.putExtra("local_image_path", messageText);
				startActivity(launchIntent);
				
			} else {
				
				/**
				 * 
				 * Open the received image from the chat list
				 */
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						ChatActivity.this);

				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(R.string.alert);
				builder.setMessage(R.string.see_image_alert);

				builder.setCancelable(false);

				builder.setIcon(R.drawable.ic_launcher);
				builder.setNegativeButton(R.string.alert_no, new ImageDialogDismissListener());
				builder.setNeutralButton(R.string.alert_yes,
						new ImageShareClickListener(messageText, localMessageId));

				// The dialog is shown only while no "VIDEOMSG" key exists for this message; once
				// confirmed, taps open the remote image at once.
				if (!HitomeStorage.hasKey(getApplicationContext(),
						"VIDEOMSG" + localMessageId)) {
					builder.show();

				} else {
					

					launchIntent.putExtra("image_url",
							"https://chat-media.example/images/"
									+ messageText);
					startActivity(launchIntent);
				}
			}

			break;

		case 3:

			/**
			 * Open the video file from the chat screen
			 */
			if (localUserId == currentUser.getId()) {

				AppLog.log("ChatActivity", "Ready for play my friend");
				final File file = new File(messageText);
				launchIntent = new Intent();
				launchIntent.setAction(Intent.ACTION_VIEW);
				launchIntent.setDataAndType(Uri.fromFile(file), "video/*");
				startActivity(launchIntent);

			} else {

				/**
				 * Play the video from sdcard
				 */
				
				final String newUrl = Environment.getExternalStorageDirectory()
						.getAbsoluteFile()
						+ File.separator
						+ "Syamekon"
						+ File.separator
						+ "images"
						+ File.separator
						+ messageText;
				final File file = new File(newUrl);
				final File videoFolder = new File(Environment
						.getExternalStorageDirectory().getAbsoluteFile()
						+ File.separator
						+ "Syamekon"
						+ File.separator
						+ "images");

				// The canonical path check stops a message text like "../x.mp4" from reaching a
				// file outside the media folder; such taps only log and do nothing.
				if (!isInsideFolder(videoFolder, file)) {
					AppLog.log("ChatActivity", "Video path outside of media folder");
					break;
				}

				// An existing local copy plays at once; otherwise the user confirms the download
				// the first time, and later taps start it directly.
				if (file.exists()) {

					AppLog.log("ChatActivity", "**********Go for Play Now ***********");
					
					launchIntent = new Intent();
					launchIntent.setAction(Intent.ACTION_VIEW);
					launchIntent.setDataAndType(Uri.fromFile(file), "video/*");
					startActivity(launchIntent);
				} else {
					
					/**
					 * Just allow to downlod the particular file
					 */

					final AlertDialog.Builder builder = new AlertDialog.Builder(
							ChatActivity.this);

					builder.setIcon(R.drawable.ic_launcher);
					builder.setTitle(R.string.alert);
					builder.setMessage(R.string.see_video_alert);

					builder.setCancelable(false);

					builder.setIcon(R.drawable.ic_launcher);
					builder.setNegativeButton(R.string.alert_no, new CancelDialogListener());
					builder.setNeutralButton(R.string.alert_yes,
							new VideoDownloadClickListener(cursor, messageText));

					if (!HitomeStorage.hasKey(getApplicationContext(),
							"VIDEOMSG" + localMessageId)) {
						builder.show();

					} else {
						final MessageModel model = new MessageModel();
						model.setMessage(messageText);
						model.setMessageId(cursor.getInt(cursor.getColumnIndex("message_id")));
						model.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
						model.setFriendId(cursor.getInt(cursor.getColumnIndex("friend_id")));

						AppLog
								.log("ChatActivity",
										"**** Required to downlod *******");
						launchIntent = new Intent(ChatActivity.this,
								DownloadService.class);
						launchIntent.putExtra("url", messageText);

						launchIntent.putExtra("receiver",
								new DownloadReceiver(new Handler()));

						startService(launchIntent);
					}
				}
			}
			break;
		case 6:
			
			/**
			 * Save contact in local phone book!!
			 */
			
			if(localUserId!=currentUser.getId()){
				launchIntent = new Intent(
						ContactsContract.Intents.Insert.ACTION);
				launchIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				launchIntent.putExtra(ContactsContract.Intents.Insert.NAME,
						messageText.split(",")[0]);
				launchIntent.putExtra(ContactsContract.Intents.Insert.PHONE,
						messageText.split(",")[1]);
				launchIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,
						messageText.split(",")[2]);
				// The contacts insert screen returns with request code 6464, which
				// onActivityResult only logs.
				startActivityForResult(launchIntent, 6464);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Checks whether the given file lies inside the given folder.
	 */
	private boolean isInsideFolder(final File folder, final File file) {
		try {
			// Both paths are made canonical, so ".." parts and symbolic links are resolved before
			// the prefix test.
			final String base = folder.getCanonicalPath();
			// Adding the separator makes a sibling folder such as "images2" fail the test; any
			// IOException counts as outside.
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * For drawing Emoticon popup above the keyboard
	 * 
	 * @param root
	 */
	private void watchKeyboard(final View root) {
		// KeyboardVisibilityListener receives this activity and the root view and is called on
		// every layout pass of that root.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new KeyboardVisibilityListener(this, root));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the header back button's click listener is run too.
		backButton.performClick();

	}

	/**
	 * Add options menu for this chat text.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The action bar menu is inflated through the support menu inflater.
		getSupportMenuInflater().inflate(R.menu.chat_options, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			final com.actionbarsherlock.view.MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.title:
			AppLog.log("ChatActivity", "Title Click");
			break;
		// Tapping the home icon shows the peer's profile dialog.
		case android.R.id.home:
			showProfileDialog();
			break;
		case R.id.actions_attachments:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			} else {
				showAttachmentMenu();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Showing profile dialog for the following user.
	 */

	final void showProfileDialog() {

		// Reuses the dialog field, so the attachment toggles also see and close this profile
		// dialog.
		dialog = new Dialog(ChatActivity.this);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_user_profile);

		((TextView) dialog.findViewById(R.id.tv_user_name_dialog)).setText(friend
				.getName());

		((TextView) dialog.findViewById(R.id.tv_user_status_dialog))
				.setText(friend.getStatus());

		final ImageView iv = (ImageView) dialog.findViewById(R.id.iv_user_profile_dialog_user_profile);

		// AQuery loads the avatar with memory and file caching, a target width of 144 and a
		// fallback drawable.
		new AQuery(ChatActivity.this).id(iv).image(friend.getImageUrl(), true, true,
				144, R.drawable.button_friend_list);

		((TextView) dialog.findViewById(R.id.tv_tell_no_profile))
				.setText(getString(R.string.underconstruction));

		dialog.show();

	}

	/**
	 * Callback for receiving emoticon press
	 */

	@Override
	public void onEmojiconClicked(com.rockerhieu.emojicon.emoji.Emojicon emoji) {
		// Inserts the tapped emoji at the message field's cursor.
		EmojiconsFragment.input(messageInput, emoji);
	}

	/**
	 * Callback when delete button preessed
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(messageInput);
	}

	/**
	 * ThreadSafe Singleton for Google Analytics Tracker
	 */
	Tracker tracker;

	/**
	 * Synchronized so that concurrent callers cannot create two trackers; the first call creates
	 * it and later calls return the same one.
	 */
	synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker("UA-XXXXXXXX-X");

		}
		return tracker;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Makes sure the tracker exists each time the screen becomes visible.
		getTracker();

	}

}
