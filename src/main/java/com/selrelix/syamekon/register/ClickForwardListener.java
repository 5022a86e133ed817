package com.selrelix.syamekon.register;

import android.view.View;

class ClickForwardListener implements View.OnClickListener {
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new click forward listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	ClickForwardListener(MyProfileFragment myProfileFragment) {
		owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Lets another view open the same birth date picker by reusing birthDateView's click
		// handler.
		owner.birthDateView.performClick();
	}
}
