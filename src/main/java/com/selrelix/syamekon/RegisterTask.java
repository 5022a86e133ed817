/*
 * Writes the id to the default shared preferences and to the activity's registrationId field, both
 * from the background thread. The registration screen must start this task before it sends regid,
 * and it finds the field unset if register has not returned yet.
 */
package com.selrelix.syamekon;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers this install for GCM in the background, stores the id under "gcm_id" and hands it to
 * the registration screen, which sends it as regid with the registration.
 */
class RegisterTask extends AsyncTask<Void, Void, Void> {

    final RegisterActivity activity;

    RegisterTask(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
            // This call blocks. On IOException nothing is stored and registrationId stays empty.
            String regId = gcm.register("YOUR_GCM_SENDER_ID");
            Log.d("[GCMID]: ", regId);
            // commit writes the preference synchronously, before registrationId is set.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("gcm_id", regId).commit();
            activity.registrationId = regId;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
