/*
 * Static helpers. One computes an age in whole years from a birth date. The other requests the
 * last known location from the provider that LocationChecker picks, or shows its settings dialog
 * when location is off.
 */
package com.selrelix.syamekon.other;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AppUtils {
    public static String empty = "";
    static DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * month is zero-based as in Calendar. For example, with today at month 5, day 10 and a birth
     * date at month 5, day 15, thirty-four years earlier by year: the day test lowers 34 to 33.
     * Results below 0 or above 99 are returned as 0.
     */
    public static int calculateAge(int year,int month,int day){
        int age = 0;
        GregorianCalendar calendar = new GregorianCalendar();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DATE);
        // Setting the birth date on the calendar normalises out-of-range fields before comparison;
        // for example, day 32 rolls into the next month.
        calendar.set(year, month, day);
        age = currentYear - calendar.get(Calendar.YEAR);
        if ( (currentMonth < calendar.get(Calendar.MONTH)) || (currentMonth == calendar.get(Calendar.MONTH) && currentDay < calendar.get(Calendar.DATE)) ) {
            age--;
        }
        if(age<0 || age > 99){
            age=0;
        }
        return age;
    }

    /**
     * Needs an Activity because showSettingsDialog builds its dialog on it. The separate context
     * argument goes only to LocationTracker.
     */
    public static void fetchLastLocation(Activity activity, Context context) {
        new LocationTracker(context);
        LocationChecker checker = new LocationChecker(activity);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (checker.isLocationEnabled()) {
            // Mode 1 queries the network provider and mode 2 the GPS provider. Any other mode
            // requests nothing.
            if (checker.getLocationMode() == 1) {
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else if (checker.getLocationMode() == 2) {
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } else {
            checker.showSettingsDialog(activity);
        }
    }
}
