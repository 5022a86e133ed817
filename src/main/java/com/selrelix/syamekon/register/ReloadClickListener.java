package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Shows the blood group dialog on click.
 */
class ReloadClickListener implements View.OnClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new reload click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	ReloadClickListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Opens the blood group dialog; nothing is reloaded by this listener despite its name.
		owner.showBloodGroupDialog();
	}
}
