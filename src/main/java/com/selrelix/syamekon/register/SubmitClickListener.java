package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Shows the status dialog on click.
 */
class SubmitClickListener implements View.OnClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new submit click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	SubmitClickListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only opens the status dialog; this listener submits nothing itself.
		owner.showStatusDialog();
	}
}
