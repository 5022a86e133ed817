/*
 * Click listener that forwards to the owner fragment's showGenderDialog; it keeps no state besides
 * the owner.
 */
package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Shows the gender dialog.
 */
class GenderClickListener implements View.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	GenderClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showGenderDialog();
	}
}
