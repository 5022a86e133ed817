/*
 * Reads the name from UserDetailStore and the balance from CoinPrefs, showing 0 when no balance is
 * stored. A package tap saves its package string in CoinPrefs and opens PurchasePassportActivity,
 * which gets the package from there because the intent carries none. Cancel just closes the
 * screen.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selrelix.syamekon.inapp.base.PurchasePassportActivity;
import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.util.UserDetailStore;

/**
 * Coin purchase screen (opened from chat when coins run short): the name, the coin balance and
 * the coin packages of the settings coin popup, each opening PurchasePassportActivity the same way.
 */
public class PointsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_coin_detail);

        ((TextView) findViewById(R.id.tv_name_popup_coin_detail)).setText(new UserDetailStore(getApplicationContext()).getUserDetail().getName());
        TextView totalCoin = (TextView) findViewById(R.id.tv_TotalCoin_popup_coin_detail);
        if (CoinPrefs.hasCoin(getApplicationContext())) {
            totalCoin.setText("" + CoinPrefs.getCoin(getApplicationContext()));
        } else {
            totalCoin.setText("0");
        }

        findViewById(R.id.btn_cancel_popup_coin_detail).setOnClickListener(this);
        findViewById(R.id.tv_coin2_popup_coin_detail).setOnClickListener(this);
        findViewById(R.id.tv_coin3_popup_coin_detail).setOnClickListener(this);
        findViewById(R.id.tv_coin4_popup_coin_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each coin view maps to one fixed package string, and any other id is ignored.
        switch (view.getId()) {
            case R.id.tv_coin2_popup_coin_detail:
                purchase("1100");
                break;
            case R.id.tv_coin3_popup_coin_detail:
                purchase("3500");
                break;
            case R.id.tv_coin4_popup_coin_detail:
                purchase("6500");
                break;
            case R.id.btn_cancel_popup_coin_detail:
                finish();
                break;
        }
    }

    /**
     * As the settings popup's PassportPurchase listeners: the package travels through CoinPrefs.
     */
    private void purchase(String coinPackage) {
        // Saved before the start, so the package is already in CoinPrefs when
        // PurchasePassportActivity runs.
        CoinPrefs.saveCoinPurchase(getApplicationContext(), coinPackage);
        startActivityForResult(new Intent(this, PurchasePassportActivity.class), 2012);
        // This screen closes at once, so Back from the purchase returns to the screen that opened
        // it.
        finish();
    }
}
