/*
 * Click listener that forwards to the owner fragment's showAddStatusDialog; it holds no state
 * besides the owner reference.
 */
package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Shows the add status dialog.
 */
class AddStatusClickListener implements View.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	AddStatusClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showAddStatusDialog();
	}
}
