/*
 * A dialog button handler that closes the dialog and opens SettingActivity, passing the extra
 * "purchase_coin" set to "1".
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;
import android.content.Intent;

class PurchaseCoinListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    PurchaseCoinListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity,
                SettingActivity.class);
        intent.putExtra("purchase_coin", "1");
        activity.startActivity(intent);
    }
}
