package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Shows the add status dialog on click.
 */
class RetryClickListener implements View.OnClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new retry click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	RetryClickListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Opens the add status dialog; ConfirmTextClickListener saves its text and reopens the
		// status list.
		owner.showAddStatusDialog();
	}
}
