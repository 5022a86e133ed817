/*
 * Closes the owning fragment's map dialog without taking the point, leaving its latitude and
 * longitude as they are.
 */
package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Closes the map dialog.
 */
class MapCancelClickListener implements View.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	MapCancelClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.mapDialog.dismiss();
	}
}
