/*
 * Abstract fragment base that records each finished registration step as a true flag in the
 * default shared preferences.
 */
package com.selrelix.syamekon.register;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

public abstract class RegisterStepBase extends BaseFragment implements View.OnClickListener {
	
	protected void markStepDone(int step) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor e = sp.edit();
		// Only steps 1 to 3 map to keys; any other step writes nothing, though commit still runs.
		switch (step) {
			case 1:
				e.putBoolean("register_one", true);
				break;
				
			case 2:
				e.putBoolean("register_two", true);
				break;
				
			case 3:
				e.putBoolean("register_three", true);
				break;
		}
		e.commit();
	}
	
}
