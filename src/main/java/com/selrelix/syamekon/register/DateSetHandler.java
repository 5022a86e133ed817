/*
 * Date listener that compares the chosen date with the owner's stored date. It then either shows a
 * toast or stores the new date and refreshes the age shown.
 */
package com.selrelix.syamekon.register;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.selrelix.syamekon.R;

/**
 * Accepts a chosen birth date unless it lies after the owner's current date, which
 * ShowDatePickerListener set to today just before (month counted from 0, like the picker's).
 */
class DateSetHandler implements DatePickerDialog.OnDateSetListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	DateSetHandler(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Packing as year*10000 + month*100 + day keeps the dates in order. month*100 + day is at
		// most 1131, so it never reaches the next year's extra 10000, and a later day always gives
		// a larger number.
		if (year * 10000 + monthOfYear * 100 + dayOfMonth > owner.year * 10000 + owner.month * 100 + owner.day)
			Toast.makeText(owner.getActivity(), owner.getString(R.string.please_choose_valid_bdate), Toast.LENGTH_SHORT).show();
		else {
			owner.year = year;
			// Stored counted from 1, as updateAgeDisplay writes it.
			owner.month = monthOfYear + 1;
			owner.day = dayOfMonth;
			owner.updateAgeDisplay();
		}
	}
}
