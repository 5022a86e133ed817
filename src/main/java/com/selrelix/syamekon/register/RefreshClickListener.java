package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Shows the status dialog of the owner on click.
 */
class RefreshClickListener implements View.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	/**
	 * Instantiates a new refresh click listener.
	 *
	 * @param owner the owner
	 */
	RefreshClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Delegates entirely to the owner; this listener keeps no state apart from the owner
		// reference.
		owner.showStatusDialog();
	}
}
