package com.selrelix.syamekon.register;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

/**
 * Opens a date picker set to the current date.
 */
class ShowDatePickerListener implements View.OnClickListener{
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	/**
	 * Instantiates a new show date picker listener.
	 *
	 * @param owner the owner
	 */
	ShowDatePickerListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// A fresh calendar on every click, so the picker always opens on today's date rather than
		// an earlier choice.
		owner.calendar = Calendar.getInstance();
		owner.year = owner.calendar.get(Calendar.YEAR);
		owner.month = owner.calendar.get(Calendar.MONTH);
		owner.day = owner.calendar.get(Calendar.DAY_OF_MONTH);
		// The month passed here is zero-based, as DatePickerDialog expects.
		new DatePickerDialog(owner.getActivity(),
				owner.dateSetListener, owner.year, owner.month ,owner.day).show();		
	}
}
