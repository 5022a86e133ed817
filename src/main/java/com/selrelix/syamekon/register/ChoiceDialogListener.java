package com.selrelix.syamekon.register;

import android.content.DialogInterface;

import com.selrelix.syamekon.R;

/**
 * Puts the chosen item into the blood group view unless cancel was chosen.
 */
class ChoiceDialogListener implements DialogInterface.OnClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/** The items. */
	private final CharSequence[] items;
	
	/**
	 * Instantiates a new choice dialog listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 * @param items the items
	 */
	ChoiceDialogListener(MyProfileFragment myProfileFragment, CharSequence[] items) {
		this.owner = myProfileFragment;
		this.items = items;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {		
		// which indexes items. Cancel is detected by text equal to the alert_cancel string, so
		// that entry must match it exactly.
		if (!items[which].equals(owner.getResources().getString(R.string.alert_cancel))) 
			owner.bloodGroupView.setText(items[which]);
		// Dismissed on every choice, including cancel.
		dialog.dismiss();
	}
}
