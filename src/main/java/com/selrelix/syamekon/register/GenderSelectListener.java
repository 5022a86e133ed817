/*
 * Dialog item listener that writes items[which] to owner.genderView. items must be the same array
 * the dialog shows, so the indexes line up.
 */
package com.selrelix.syamekon.register;

import android.content.DialogInterface;

/**
 * Puts the chosen gender label into the gender view.
 */
class GenderSelectListener implements DialogInterface.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	/** The items. */
	private final CharSequence[] items;
	
	GenderSelectListener(RegisterStepThreeFragment owner, CharSequence[] items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.genderView.setText(items[which]);
	}
}
