package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Resolves the address of the chosen position and closes the map dialog.
 */
class MapConfirmClickListener implements View.OnClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new map confirm click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	MapConfirmClickListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Resolves with true from the stored position, which the drag listener keeps current,
		// before the dialog closes.
		owner.resolveAddress(owner.latitude, owner.longitude, true);
		owner.mapDialog.dismiss();
	}
}
