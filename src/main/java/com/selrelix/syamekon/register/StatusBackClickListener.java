/*
 * Dismisses the fragment's status dialog only; the current status and the status list are not
 * touched.
 */
package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Closes the status dialog.
 */
class StatusBackClickListener implements View.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	StatusBackClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.statusDialog.dismiss();
	}
}
