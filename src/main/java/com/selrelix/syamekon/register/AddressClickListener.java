/*
 * Click listener that shows the owner's mapDialog directly, so mapDialog must already exist when
 * the view is clicked.
 */
package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Shows the map dialog (address text and location button).
 */
class AddressClickListener implements View.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	AddressClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.mapDialog.show();
	}
}
