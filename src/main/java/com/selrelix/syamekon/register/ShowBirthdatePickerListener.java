package com.selrelix.syamekon.register;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

/**
 * Opens a birth date picker set to the current date.
 */
class ShowBirthdatePickerListener implements View.OnClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new show birthdate picker listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	ShowBirthdatePickerListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Each click resets year, month and day to today and overwrites an earlier choice.
		// BirthdateSetListener compares against these values.
		owner.calendar = Calendar.getInstance();
		owner.year = owner.calendar.get(Calendar.YEAR);
		owner.month = owner.calendar.get(Calendar.MONTH);
		owner.day = owner.calendar.get(Calendar.DAY_OF_MONTH);
		// The month is zero-based here, as DatePickerDialog expects.
		new DatePickerDialog(owner.getActivity(), owner.dateListener, owner.year, owner.month, owner.day).show();
	}
}
