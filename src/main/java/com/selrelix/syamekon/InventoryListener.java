/*
 * Only logs: a debug line under the activity's logTag when the query ends, and the failed result's
 * text through logRegisterError. A successful result is not examined any further.
 */
package com.selrelix.syamekon;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;

/**
 * Result of the inventory query started once billing is set up. Nothing owned is credited here:
 * coins are credited only by PurchasePassportActivity after a paid purchase.
 */
class InventoryListener implements IabHelper.QueryInventoryFinishedListener {
    final SettingActivity activity;

    InventoryListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d(activity.logTag, "Query inventory finished.");
        if (result.isFailure()) {
            activity.logRegisterError("Failed to query inventory: " + result);
        }
    }
}
