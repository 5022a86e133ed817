/*
 * Dialog item listener that holds the same items array the dialog shows, so the index which points
 * straight into it.
 */
package com.selrelix.syamekon.register;

import android.content.DialogInterface;

import com.selrelix.syamekon.R;

/**
 * Puts the chosen item into the blood group view unless cancel was chosen.
 */
class BloodGroupSelectListener implements DialogInterface.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	/** The items. */
	private final CharSequence[] items;
	
	BloodGroupSelectListener(RegisterStepThreeFragment owner, CharSequence[] items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cancel entry is recognised by its label, so it must equal the alert_cancel string
		// exactly. The dialog closes in either case.
		if (!items[which].equals(owner.getResources().getString(R.string.alert_cancel)))
			owner.bloodGroupView.setText(items[which]);
		dialog.dismiss();
	}
}
