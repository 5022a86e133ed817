/*
 * Handles the share button's click by opening a messaging app with the share text already filled
 * in. It then dismisses the activity's popupDialog so the dialog does not stay open behind the
 * app.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Sends the share text as a message (SMS), then closes the settings dialog.
 */
class ShareMessageClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ShareMessageClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The smsto: URI carries no number, so the recipient is picked in the messaging app.
        Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        messageIntent.putExtra("sms_body", activity.getString(R.string.share_text));
        activity.startActivity(messageIntent);
        activity.popupDialog.dismiss();
    }
}
