/*
 * Records "6500" as the selected coin purchase, opens PurchasePassportActivity with request code
 * 2012 and finishes the settings screen.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.view.View;

import com.selrelix.syamekon.inapp.base.PurchasePassportActivity;
import com.selrelix.syamekon.other.CoinPrefs;

class PassportPurchase6500Listener implements View.OnClickListener {
    final SettingActivity activity;

    PassportPurchase6500Listener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The amount is saved first, before the purchase screen is started and the settings screen
        // is finished.
        CoinPrefs.saveCoinPurchase(activity.getApplicationContext(), "6500");
        Intent purchase = new Intent(activity, PurchasePassportActivity.class);
        activity.startActivityForResult(purchase, 2012);
        activity.finish();
    }
}
