package com.selrelix.syamekon.register;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.selrelix.syamekon.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Accepts a chosen birth date unless it lies after the owner's current date.
 */
class BirthdateSetListener implements DatePickerDialog.OnDateSetListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new birthdate set listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	BirthdateSetListener(MyProfileFragment myProfileFragment) {
		owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The picked month and the owner's (set by ShowBirthdatePickerListener just before the
		// picker opened) count from 0. Both are written from 1, as yyyy-MM-dd reads them: read
		// from 0, the lenient parser takes 31 March ("2000-2-31") for 2 March, so dates near a
		// month's end compared wrongly.
		String selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		
		String currentDate = owner.year+"-"+(owner.month + 1)+"-"+owner.day;
		SimpleDateFormat dateFormat =new  SimpleDateFormat("yyyy-MM-dd");
		Date selected = null;
		Date current = null;
		try {
			selected = dateFormat.parse(selectedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();		
		System.out.println("Current time => "+calendar.getTime());

		try {
			current = dateFormat.parse(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A date equal to the owner's date is accepted; only a later one is rejected.
		if(current.before(selected))
		   Toast.makeText(owner.getActivity(), owner.getString(R.string.please_choose_valid_bdate), Toast.LENGTH_SHORT).show();
		else{

		 owner.year = year;
		 // Stored one-based, as updateAge writes it.
		 owner.month = monthOfYear+1;
		 owner.day = dayOfMonth;		 
		 owner.updateAge();
		}
	}
}
