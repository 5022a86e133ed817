/*
 * Reads the chosen coin package from CoinPrefs, starts billing setup, and once setup finishes
 * launches the purchase flow for that package. The purchase screen's result comes back through
 * onActivityResult into the helper, which then calls onIabPurchaseFinished. Both a failed setup
 * and a finished purchase end in onIabPurchaseFinished, which either adds to the stored coin
 * balance or shows the not-paid message, and then always closes the activity.
 */
package com.selrelix.syamekon.inapp.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.selrelix.syamekon.R;
import com.selrelix.syamekon.other.CoinPrefs;

/**
 * Buys the coin package chosen on the coin screen ("1100", "3500" or "6500", kept through
 * CoinPrefs) with in-app billing. Only a paid purchase adds the package's coins to "coin"; any
 * other answer tells the user and adds nothing.
 */
public class PurchasePassportActivity extends Activity implements
        IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Request code for the purchase screen; onActivityResult hands results to the helper, which
     * matches them by this code.
     */
    static final int PURCHASE_REQUEST = 2012;

    IabHelper billingHelper;
    String coinPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setup starts, so the setup callback can decide whether there is anything to
        // buy; null means nothing was chosen.
        coinPackage = CoinPrefs.getCoinPurchase(getApplicationContext());
        billingHelper = new IabHelper(getApplicationContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.startSetup(this);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // A missing package is treated like a failed purchase: the null purchase makes the next
        // method show the not-paid message and finish.
        if (result.isFailure() || coinPackage == null) {
            onIabPurchaseFinished(result, null);
            return;
        }
        billingHelper.launchPurchaseFlow(this, coinPackage, PURCHASE_REQUEST, this, "");
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure() || purchase == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.purchase_not_paid), Toast.LENGTH_LONG).show();
        } else {
            // The package string doubles as its coin count: with a stored balance of "200", buying
            // "1100" saves "1300". Without a stored balance, counting starts at 0.
            int coins = CoinPrefs.hasCoin(getApplicationContext()) ? Integer.parseInt(CoinPrefs.getCoin(getApplicationContext())) : 0;
            CoinPrefs.saveCoin(getApplicationContext(), "" + (coins + Integer.parseInt(coinPackage)));
            Toast.makeText(getApplicationContext(), getString(R.string.purchase_coins_added), Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns false for results it did not start, and those take the normal
        // Activity path.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
