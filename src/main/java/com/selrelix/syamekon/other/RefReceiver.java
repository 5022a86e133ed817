/*
 * Receives the install-referrer broadcast and saves its "referrer" extra under "reffer" in the
 * default preferences. It then starts two background reports: GcmReferrerTask, which registers for
 * messaging and sends the saved referrer, and ReferrerTask, which sends this receiver's own
 * fields. Both tasks read and write this object's fields, so context is set before either one
 * starts.
 */
package com.selrelix.syamekon.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.util.UserDetailStore;

public class RefReceiver extends BroadcastReceiver {
    String referrer;
    public String gcmId;
    UserDetail userDetail;
    public UserDetailStore userStore;
    Context context;

    /**
     * Lets code outside a broadcast run only the registration-and-report task, given a context.
     */
    public void startGcmReferrer(Context context) {
        this.context = context;
        try {
            new GcmReferrerTask(this).execute();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            referrer = intent.getStringExtra("referrer");

            Log.d("[REFERRER]: ", referrer);
            this.context = context;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("reffer", referrer);
            editor.commit();

        } catch (Exception e) {
            // Any exception while reading or saving the referrer returns early, so neither task is
            // started.
            return;
        }

        try {
            // Each start is guarded separately, so a failure to start one task does not stop the
            // other.
            new GcmReferrerTask(this).execute();
        } catch (Exception ex) {
        }
        try {
            new ReferrerTask(this).execute();
        } catch (Exception ex) {
        }
    }
}
