/*
 * Stores the push switch state locally under "push_enable", "0" for On and "1" for Off; unlike the
 * location and timeline switches, it makes no server call and no network check.
 */
package com.selrelix.syamekon;

import android.widget.CompoundButton;

import com.selrelix.syamekon.other.HitomeStorage;

class PushToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    PushToggleListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
        if (isChecked) {
            HitomeStorage.saveValue(activity.getApplicationContext(), "push_enable", "0");
        } else {
            HitomeStorage.saveValue(activity.getApplicationContext(), "push_enable", "1");
        }
    }
}
