/*
 * Runs after a block or report request returns: it closes the progress dialog, then turns the
 * reply's "success" flag into a toast. For a successful block request it also toggles the friend's
 * id in a local BlockedUserStore, so that store's contents decide whether the toast says blocked
 * or unblocked. A null reply or a false flag ends in a toast only. A reply whose JSON lacks
 * "success" is only logged.
 */
package com.selrelix.syamekon;

import android.util.Log;

import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server reply to a block or report request on activity.friend.
 * UserDetailActivity.requestType picks the meaning: 1 is block or unblock, any other value is a
 * report.
 */
class BlockUserRunnable implements Runnable {

    /**
     * Reply whose JSON carries the "success" flag; null takes the server-error branch at the
     * bottom.
     */
    private final ServerResponse response;
    final UserDetailActivity activity;

    BlockUserRunnable(UserDetailActivity activity, ServerResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        // The dialog is closed before anything else, so it goes away on every path, including the
        // JSON failure, which shows nothing more.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (response != null) {
            try {
                JSONObject json = response.getJson();
                // getBoolean throws JSONException when the key is missing or not a boolean or
                // "true"/"false" string; that lands in the catch below with no toast.
                if (json.getBoolean("success")) {
                    if (UserDetailActivity.requestType == 1) {
                        BlockedUserStore store = new BlockedUserStore(activity.getApplicationContext());
                        // The lookup and the write both run between open and close, so the store
                        // must be opened before isBlocked is asked.
                        store.open();

                        // an already blocked user gets unblocked, anyone else gets blocked
                        if (store.isBlocked(activity.friend.getId())) {
                            AppUtils.showToast(activity.getResources().getString(R.string.user_unblocked_successfully), activity.getApplicationContext());
                            store.removeBlockedUser(activity.friend.getId());
                        } else {
                            AppUtils.showToast(activity.getResources().getString(R.string.user_blocked_successfully), activity.getApplicationContext());
                            store.insertBlockedUser(activity.friend.getId());
                        }

                        store.close();
                    } else {
                        AppUtils.showToast(activity.getResources().getString(R.string.user_reported_success), activity.getApplicationContext());
                    }

                } else {
                    if (UserDetailActivity.requestType == 1) {
                        // A failed reply with requestType 1 is shown as an already-blocked user, not
                        // as a server error.
                        AppUtils.showToast(activity.getResources().getString(R.string.user_already_blocked), activity.getApplicationContext());
                    } else {
                        AppUtils.showToast(activity.getResources().getString(R.string.server_error), activity.getApplicationContext());
                    }
                }
            } catch (JSONException e) {
                // Only a log entry results; the user sees no toast for a malformed reply.
                Log.v("Exception in Get Response of Block User", "" + e.toString());
            }
        } else {
            AppUtils.showToast(activity.getResources().getString(R.string.server_error), activity.getApplicationContext());
        }
    }
}
