/*
 * Stores the typed text through the fragment's saveStatus, closes both the add dialog and the
 * status list dialog, then calls showStatusDialog so the list opens again after the save.
 */
package com.selrelix.syamekon.register;

import android.view.View;
import android.widget.EditText;

/**
 * Saves the typed status, closes both dialogs and reopens the status list.
 */
class SaveStatusClickListener implements View.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	/** The input. */
	private final EditText input;
	
	SaveStatusClickListener(RegisterStepThreeFragment owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(View v) {
		owner.saveStatus(input.getText().toString());
		owner.addStatusDialog.dismiss();
		owner.statusDialog.dismiss();
		owner.showStatusDialog();
	}
}
