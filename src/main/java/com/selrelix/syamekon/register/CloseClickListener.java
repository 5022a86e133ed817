package com.selrelix.syamekon.register;

import android.view.View;

/**
 * The Class CloseClickListener.
 */
class CloseClickListener implements View.OnClickListener {
	
	/** The owner. */
	final BaseFragment owner;
	
	/**
	 * Instantiates a new close click listener.
	 *
	 * @param fragment the my profile or registration fragment
	 */
	CloseClickListener(BaseFragment fragment) {
		this.owner = fragment;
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
