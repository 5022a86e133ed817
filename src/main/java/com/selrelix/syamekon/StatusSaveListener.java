/*
 * Saves the dialog's text as the status through StatusActivity.saveStatus and then dismisses the
 * dialog; empty text is passed on without any check.
 */
package com.selrelix.syamekon;

import android.view.View;
import android.widget.EditText;

class StatusSaveListener implements View.OnClickListener {
    final StatusActivity activity;
    private final EditText input;

    StatusSaveListener(StatusActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        activity.saveStatus(input.getText().toString());
        activity.dialog.dismiss();
    }
}
