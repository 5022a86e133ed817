package com.selrelix.syamekon.register;

import android.view.View;
import android.widget.EditText;

class ConfirmTextClickListener implements View.OnClickListener {
	/** The owner. */
	final MyProfileFragment owner;
	
	/** The input. */
	private final EditText input;
	
	/**
	 * Instantiates a new confirm text click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 * @param editText the edit text
	 */
	ConfirmTextClickListener(MyProfileFragment myProfileFragment, EditText editText) {
		owner = myProfileFragment;
		input = editText;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
	 	 // Saves first, then closes both dialogs and reopens the status dialog to rebuild the
	 	 // list. Empty text is passed to saveStatus unchanged.
	 	 owner.saveStatus(input.getText().toString());
	 	 owner.addStatusDialog.dismiss();
	 	 owner.statusDialog.dismiss();
	 	 owner.showStatusDialog();
   }
}
