/*
 * Handles the end of in-app billing setup for SettingActivity: on success it starts an inventory
 * query through the activity's billing helper, and on failure it reports the error through the
 * activity.
 */
package com.selrelix.syamekon;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;

class BillingSetupListener implements IabHelper.OnIabSetupFinishedListener {
    final SettingActivity activity;

    BillingSetupListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d(activity.logTag, "Setup finished.");
        // When result.isSuccess() is false, the error is shown and inventory is never queried.
        if (!result.isSuccess()) {
            activity.logRegisterError("Problem setting up in-app billing: " + result);
        } else {
            Log.d(activity.logTag, "Setup successful. Querying inventory.");
            // This runs only after setup has succeeded, and the inventory result goes to the
            // activity's inventoryListener.
            activity.billingHelper.queryInventoryAsync(activity.inventoryListener);
        }
    }
}
