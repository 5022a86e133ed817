/*
 * Click listener that dismisses the owning profile fragment's status dialog; statusDialog must be
 * set before any click arrives.
 */
package com.selrelix.syamekon.register;

import android.view.View;

class DismissPopupClickListener implements View.OnClickListener {
	/** The owner. */
	final MyProfileFragment owner;
	
	DismissPopupClickListener(MyProfileFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(View v) {
		owner.statusDialog.dismiss();
	}
}
