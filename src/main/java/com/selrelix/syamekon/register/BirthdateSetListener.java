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
		// The month is zero-based here, and the default lenient parser rolls "2000-0-15" back to
		// 1999-12-15. Both dates must use the same month base to compare correctly.
		String selectedDate = year + "-" + monthOfYear + "-" + dayOfMonth;
		
		String currentDate = owner.year+"-"+owner.month+"-"+owner.day;
		SimpleDateFormat dunno =new  SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = dunno.parse(selectedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();		
		System.out.println("Current time => "+calendar.getTime());

		try {
			date2 = dunno.parse(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A date equal to the owner's date is accepted; only a later one is rejected.
		if(date2.before(date1))
		   Toast.makeText(owner.getActivity(), owner.getString(R.string.please_choose_valid_bdate), Toast.LENGTH_SHORT).show();
		else{

		 owner.year = year;
		 // Stored one-based, unlike the zero-based value the picker and the comparison above use.
		 owner.month = monthOfYear+1;
		 owner.day = dayOfMonth;		 
		 owner.updateAge();
		}
	}
}
