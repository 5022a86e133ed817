/*
 * Turns the keyboard's Go action in the status field into a status submission on the owning
 * activity; every other editor action is reported as unhandled.
 */
package com.selrelix.syamekon;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AddStatusEditorListener implements TextView.OnEditorActionListener {
	final AddStatusActivity	activity;

	AddStatusEditorListener(AddStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only Go submits, and returning true stops the text view from running its own default
		// action for it.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			activity.submitStatus();
			handled = true;
		}
		return handled;
	}
}
