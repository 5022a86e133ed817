package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Forwards a click to the birth date view of the owner.
 */
class PerformClickListener implements View.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	/**
	 * Instantiates a new perform click listener.
	 *
	 * @param owner the owner
	 */
	PerformClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Reuses the birth date view's own click handler, so this view opens the same picker
		// without repeating its setup.
		this.owner.birthDateView.performClick();
	}
}
