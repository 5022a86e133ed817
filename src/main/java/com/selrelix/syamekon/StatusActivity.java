/*
 * Shows the user's saved status phrases in a list, and seeds the store with built-in phrases when
 * it holds none. Tapping a phrase sends it to the server as a profile edit. Only a successful
 * reply writes it into the stored user detail and refreshes the current-status label and the
 * adapter. A dialog lets the user type a new phrase, which saveStatus stores before closing the
 * screen.
 */
package com.selrelix.syamekon;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelix.syamekon.adapters.StatusAdapter;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.UserDetailStore;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.ApiClient;
import com.selrelix.syamekon.network.ResultCallback;
import com.selrelix.syamekon.network.ServerResponse;

import java.util.List;

public class StatusActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, ResultCallback {

	/**
	 * The adapter gets this same list, so a tapped row's position indexes straight into it.
	 */
	private List statuses;
	private TextView currentStatusView;
	private StatusAdapter statusAdapter;
	private UserDetail user;
	private ListView statusList;
	private BlockedUserStore store;
	Dialog dialog;
	/**
	 * These are written to the store only when it has no phrases at all.
	 */
	private static final String defaultStatuses[] = { "暇です。話しかけて！",
			"気軽に話そう", "忙しいので返信遅くなります。", "趣味の話がしたい", "お茶しませんか？", "趣味の話がしたい",
			"電池切れるから急いで！", "顔無しさんNG", "友達募集", "信頼できる方のみ" };

	/**
	 * The status is set on the in-memory user before the request so that onResult can persist that
	 * same object. Every profile field except id, name and status is sent as null. The spinner
	 * shown here is hidden again in onResult.
	 */
	private void sendStatus(String status) {
		setProgressBarIndeterminateVisibility(true);
		user.setStatus(status);
		ApiClient apiClient = new ApiClient(this, this);
		apiClient.editProfile(user.getId() + "", user.getName(),
				user.getStatus(), null, null, null, null, null, null, null,
				null);
	}

	/* 引数で渡された文字列をステータスとして保存する */
	final void saveStatus(String theStatus) {
		// Empty text is ignored and leaves the screen open. Any other text is added to the phrase
		// store and to the saved user detail, and then the activity finishes.
		if (theStatus.length() != 0) {
			BlockedUserStore store = new BlockedUserStore(StatusActivity.this);
			store.addStatus(theStatus);
			UserDetail user = new UserDetailStore(this).getUserDetail();
			user.setStatus(theStatus);
			new UserDetailStore(this).saveUserDetail(user);
			finish();
		}
	}

	/* ステータスリストのビューを初期化 */
	private void initViews() {
		// The user is reloaded on every call, so changes saved elsewhere show when the screen
		// resumes.
		user = new UserDetailStore(this).getUserDetail();
		statuses = store.getStatuses();
		// When the store is empty, the defaults are added and the list is read again so that the
		// adapter receives them.
		if (statuses.size() == 0) {
			addDefaultStatuses();
			statuses = store.getStatuses();
		}
		AppLog.log("StatusActivity", "siz" + statuses.size());
		statusAdapter = new StatusAdapter(user.getStatus(), this, statuses);
		statusList = (ListView) findViewById(R.id.lv_status_screen);
		statusList.setAdapter(statusAdapter);
		statusList.setOnItemClickListener(this);

		currentStatusView = ((TextView) findViewById(R.id.tv_current_status));
		currentStatusView.setText(user.getStatus());
	}

	/* デフォルトのステータスを入力する */
	private void addDefaultStatuses() {
		for (int i = 0; i < defaultStatuses.length; i++) {
			store.addStatus(defaultStatuses[i]);
		}
	}

	/* ステータス入力ダイアログ表示 */
	private void showAddStatusDialog() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent window, so only the popup layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.popup_add_status);
		final EditText editText = (EditText) dialog
				.findViewById(R.id.et_new_status_popupAddStatus);
		((TextView) dialog.findViewById(R.id.tv_Save_popupAddStatus))
				.setOnClickListener(new StatusSaveListener(this, editText));
		dialog.show();
	}

	@Override
	public void onResult(ServerResponse response) {
		setProgressBarIndeterminateVisibility(false);
		// On failure nothing is written locally, though the in-memory user keeps the tapped status
		// until initViews reloads it.
		if (response.success) {
			new UserDetailStore(this).saveUserDetail(user);
			currentStatusView.setText(user.getStatus());
			statusAdapter.setCurrentStatus(user.getStatus());
			statusAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_Back_statusList:
			finish();
			break;
		case R.id.btn_AddStatus_statusList:
			showAddStatusDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_status);
		findViewById(R.id.btn_Back_statusList).setOnClickListener(this);
		findViewById(R.id.btn_AddStatus_statusList).setOnClickListener(this);
		// This must exist before initViews, which reads the phrases from it.
		store = new BlockedUserStore(this);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		sendStatus((String) statuses.get(position));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already run initViews, so on first start the list is built twice. Later
		// resumes rebuild it from the current store.
		initViews();
	}

}
