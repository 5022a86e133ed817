package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Shows the map dialog on click.
 */
class ShowDialogClickListener implements View.OnClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new show dialog click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	ShowDialogClickListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// mapDialog must already exist on the owner; this listener only shows it and keeps no
		// state.
		owner.mapDialog.show();
	}
}
