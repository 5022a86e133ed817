/*
 * Charges 500 coins to open a shared image. When the locally stored balance covers it, the new
 * balance is saved, a server deduction task is started, and activity.launchIntent is started with
 * the image URL. Otherwise the coin dialog is shown. The dialog is dismissed in both cases.
 */
package com.selrelix.syamekon;

import android.content.DialogInterface;

import com.selrelix.syamekon.other.CoinPrefs;

class ImageShareClickListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;
    private final String imageName;

    ImageShareClickListener(ChatActivity activity, String imageName) {
        this.activity = activity;
        this.imageName = imageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int coin = 0;
        if (CoinPrefs.hasCoin(activity
                .getApplicationContext())) {
            coin = Integer
                    .parseInt(CoinPrefs.getCoin(activity
                            .getApplicationContext()));
        }
        // Opening the image costs 500 coins
        if (coin >= Integer.parseInt("500")) {
            // For example, a balance of 1200 saves 700 and sends "-500". No stored balance counts
            // as 0, which always leads to the coin dialog.
            int remaining = coin
                    - Integer.parseInt("500");
            CoinPrefs.saveCoin(activity
                    .getApplicationContext(), Integer
                    .toString(remaining));
            new PointDeductTask(
                    activity,
                    "-" + Integer.parseInt("500"))
                    .execute();

            // launchIntent is shared activity state that VideoDownloadClickListener also
            // reassigns.
            activity.launchIntent.putExtra("image_url",
                    "https://chat-backend.example/images/"
                            + imageName);

            activity.startActivity(activity.launchIntent);

        } else {

            activity.showCoinDialog(2);

        }
        dialog.dismiss();
    }
}
