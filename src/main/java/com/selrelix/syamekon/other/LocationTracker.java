/*
 * Scans every provider once in the constructor and keeps the fix with the latest time; later
 * location changes are not tracked.
 */
package com.selrelix.syamekon.other;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The newest last known location of any provider, taken when created.
 */
public class LocationTracker {

    private Location location;

    public LocationTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            Location last = manager.getLastKnownLocation(provider);
            // The strict comparison keeps the earlier provider's fix when two times are equal.
            if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
        }
    }

    public boolean canGetLocation() { return location != null; }
    /**
     * location is null when no provider had a fix, so call canGetLocation before reading
     * coordinates.
     */
    public double getLatitude() { return location.getLatitude(); }
    public double getLongitude() { return location.getLongitude(); }
}
