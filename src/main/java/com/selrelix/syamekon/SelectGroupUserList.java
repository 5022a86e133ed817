/*
 * Lets the user pick friends for a group, then creates or updates that group on a background
 * thread. onCreate loads every stored user from BlockedUserStore and removes those already passed
 * in "user_list". Tapping a row toggles its id in selectedUserIds and its selected flag. The next
 * menu action updates the group when "friend_detail" was passed, and otherwise validates and
 * creates one. Both network paths show progressDialog while a worker thread runs, and the worker
 * reports back through handlers that showGroupError, notifyGroupCreated and handleResponse post to
 * the UI thread.
 */
package com.selrelix.syamekon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.selrelix.syamekon.adapters.SelectUserListAdapter;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;
import com.selrelix.syamekon.util.UserDetailStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupUserList extends BaseActivity implements AdapterView.OnItemClickListener {

  SelectUserListAdapter adapter;
  ArrayList selectedUserIds;
  private List allUsers;
  private List intentUserList;
  BlockedUserStore helper;
  UserDetail loggedInUser;
  ProgressDialog progressDialog;
  private BlockedUserStore userDatabase;
  private ListView listView;
  String groupName;
  String groupImage;
  UserDetail friendDetail;

  /**
   * Safe to call from the worker thread: the handler is posted with runOnUiThread, so UI work
   * happens on the main thread.
   */
  final void showGroupError() {
    runOnUiThread(new GroupErrorHandler(this));
  }

  final void notifyGroupCreated() {
    runOnUiThread(new GroupCreatedHandler(this));
  }

  /**
   * Only a true "success" posts the handler; false does nothing here, and malformed JSON or a
   * missing "success" key throws JSONException to the caller.
   */
  final void handleResponse(String jsonString) throws JSONException {
    boolean issuccess = new JSONObject(jsonString).getBoolean("success");
    if (issuccess)
      runOnUiThread(new JsonResponseHandler(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_group_user_list);
    Intent i = getIntent();
    groupName = i.getStringExtra("NAME");
    groupImage = i.getStringExtra("image");
    intentUserList = i.getParcelableArrayListExtra("user_list");
    friendDetail = (UserDetail) i.getParcelableExtra("friend_detail");
    AppLog.log("SelectGroupUserList", "Name :: " + groupName);
    AppLog.log("SelectGroupUserList", "image ::" + groupImage);
    loggedInUser = new UserDetailStore(this).getUserDetail();
    helper = new BlockedUserStore(this);
    // helper and userDatabase are separate store instances; only userDatabase is opened, read and
    // closed here.
    userDatabase = new BlockedUserStore(this);
    userDatabase.open();
    allUsers = userDatabase.getUserList();
    userDatabase.close();
    selectedUserIds = new ArrayList();
    listView = (ListView) findViewById(R.id.lv_all_user_group);
    listView.setOnItemClickListener(this);
    // Users already passed in are not offered again
    if (intentUserList != null && intentUserList.size() != 0) {
      int size1 = intentUserList.size();
      int size = allUsers.size();
      // For each passed-in user, the inner loop removes the first entry in allUsers with the same
      // id and stops. Example: allUsers ids [1,2,3] and passed [2]; i2=0 does not match, i2=1
      // matches, leaving [1,3] and size 2.
      for (int i1 = 0; i1 < size1; i1++) {
        for (int i2 = 0; i2 < size; i2++) {
          if (((UserDetail) intentUserList.get(i1)).getId() != ((UserDetail) allUsers.get(i2)).getId())
            continue;
          allUsers.remove(i2);
          i2--;
          // size must shrink with the list, because the next outer pass reuses it as the loop
          // bound; the i2-- is followed by break and has no effect.
          size--;
          break;
        }
      }
    }
    // The adapter gets the already filtered list, so passed-in users never appear as rows.
    adapter = new SelectUserListAdapter(getLayoutInflater(), allUsers, this);
    listView.setAdapter(adapter);
    updateTitle();
    setupSearch();
  }

  private void setupSearch() {
    ((EditText) findViewById(R.id.et_search_graph_user_name)).addTextChangedListener(new SearchTextWatcher(this));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.select_group_user_list, menu);
    return true;
  }

  private void updateTitle() {
    getSupportActionBar().setTitle("Select Friends");
  }

  /**
   * The update path does not call validateInput, so it can run with no users selected.
   */
  private void updateGroup() {
    if (!AppUtils.isNetworkAvailable(this))
      AppUtils.showNetworkError(this);
    else {
      progressDialog = ProgressDialog.show(SelectGroupUserList.this, "Loading", "Please wait");
      Thread thread = new Thread(new GroupUpdateTask(this));
      thread.start();
    }
  }

  /**
   * Both checks always run, so an empty name together with an empty selection shows two toasts
   * before returning false.
   */
  private boolean validateInput() {
    boolean valid = true;
    if (groupName.length() == 0) {
      AppUtils.showToast(getString(R.string.error_text_invalid_group_name), this);
      valid = false;
    }
    if (selectedUserIds.size() == 0) {
      AppUtils.showToast(getString(R.string.error_zero_user_selected), this);
      valid = false;
    }
    return valid;
  }

  private void createGroup() {
    if (!AppUtils.isNetworkAvailable(SelectGroupUserList.this))
      AppUtils.showToast(getString(R.string.no_internet_connections), SelectGroupUserList.this);
    else {
      progressDialog = ProgressDialog.show(SelectGroupUserList.this, "Loading..", "Please wait");
      Thread thread = new Thread(new GroupCreateTask(this));
      thread.start();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_next:
        // A passed friend_detail switches this action into update mode; otherwise creation goes
        // ahead only when validation passes.
        if (friendDetail != null)
          updateGroup();
        else if (validateInput())
          createGroup();
        break;
    }
    // The parent handler is still called after action_next has been handled here.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dismisses a still-showing dialog so it does not outlive the window of a destroyed activity
    // while a worker thread is still running.
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();
  }

  @Override
  public void onItemClick(AdapterView adapterview, View view, int position, long l) {
    UserDetail userDetail = (UserDetail) adapter.getItem(position);
    int id = userDetail.getId();
    // The id is boxed to Integer, so contains compares by value.
    if (selectedUserIds.contains(id)) {
      // Integer.valueOf forces remove(Object); a plain int would call remove(int) and drop the
      // entry at that index instead.
      selectedUserIds.remove(Integer.valueOf(id));
      userDetail.setSelected(false);
    } else {
      selectedUserIds.add(id);
      userDetail.setSelected(true);
    }
    // Redraws the rows so the changed selected flag is shown.
    adapter.notifyDataSetChanged();
  }

}
