/*
 * Shares the app by sending a plain-text message with the app name as subject and share_text as
 * body, steering it to a Gmail activity when one is installed, and then closes the settings popup.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import java.util.List;

class ShareClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ShareClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));

        // Prefer the Gmail app when it is installed
        ResolveInfo best = null;
        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        // Every match is checked, and the last one whose package ends in ".gm" or whose activity
        // name contains "gmail" wins.
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        // With no such match the intent stays implicit, and the system picks the handler.
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        activity.startActivity(emailIntent);
        activity.popupDialog.dismiss();
    }
}
