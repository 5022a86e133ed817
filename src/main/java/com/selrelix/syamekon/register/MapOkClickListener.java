/*
 * Confirms the map choice: passes the fragment's stored latitude and longitude to its getAddress
 * with true, then dismisses the map dialog.
 */
package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Takes the chosen position as the location, shows its address and closes the map dialog.
 */
class MapOkClickListener implements View.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	MapOkClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.getAddress(owner.latitude, owner.longitude, true);
		owner.mapDialog.dismiss();
	}
}
