package com.selrelix.syamekon.register;

import android.view.View;

/**
 * The Class CloseClickListener.
 */
class CloseClickListener implements View.OnClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new close click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	CloseClickListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Finishes the whole host activity, not just this fragment, so every fragment in it closes
		// too.
		owner.getActivity().finish();
	}
}
