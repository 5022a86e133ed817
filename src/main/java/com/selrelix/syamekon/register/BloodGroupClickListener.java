/*
 * Click listener that forwards to the owner fragment's showBloodGroupDialog; it keeps no state
 * besides the owner.
 */
package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Shows the blood group dialog.
 */
class BloodGroupClickListener implements View.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	BloodGroupClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showBloodGroupDialog();
	}
}
