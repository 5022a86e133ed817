package com.selrelix.syamekon.register;

import android.view.View;

/**
 * Shows the map dialog on click.
 */
class ShowPopupClickListener implements View.OnClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new show popup click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	ShowPopupClickListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Same action as ShowDialogClickListener: both open the owner's mapDialog, not a separate
		// popup.
		owner.mapDialog.show();
	}
}
