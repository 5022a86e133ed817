package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Closes the map dialog on click.
 */
class DismissDialogClickListener implements View.OnClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new dismiss dialog click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	DismissDialogClickListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only closes the dialog; any latitude and longitude already set by a drag stay on the
		// owner.
		owner.mapDialog.dismiss();
	}
}
