package com.selrelix.syamekon.register;

import android.content.DialogInterface;
import android.widget.Toast;

import com.selrelix.syamekon.R;

/**
 * Shows an error message when the dialog is cancelled.
 */
class StepThreeCancelListener implements DialogInterface.OnCancelListener {
	
	/** The owner. */
	final BaseFragment owner;
	
	/**
	 * Instantiates a new step three cancel listener.
	 *
	 * @param fragment the my profile or registration fragment
	 */
	StepThreeCancelListener(BaseFragment fragment) {
		this.owner = fragment;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs only when the dialog is cancelled, such as by the back key, and not when a button
		// dismisses it.
		Toast.makeText(owner.getActivity(), owner.getString(R.string.step3error), Toast.LENGTH_SHORT).show();
	}
}
