// Stand-in for the in-app billing helper IabHelper (Play Billing v3 sample): setup succeeds, the inventory is empty, every purchase answers unpaid unless a test switches it.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean testPurchasePaid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test-only: a test's own call makes purchases answer paid (true) or unpaid (false). App code never calls it. */
    static void setTestPurchaseResult(boolean paid) {
        testPurchasePaid = paid;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(() -> listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory()));
    }

    /**
     * Calls the listener at once on the calling thread and opens no Google Play purchase screen,
     * unlike the library's helper, which starts one and reports through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String extraData) {
        IabResult result = testPurchasePaid ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable: purchase not paid");
        if (debugLogging) {
            Log.d("IabHelper", "Purchase of " + sku + ": " + result);
        }
        listener.onIabPurchaseFinished(result, result.isSuccess() ? new Purchase(sku) : null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false here, while the library's helper returns true when requestCode matches its
        // pending purchase.
        return false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
