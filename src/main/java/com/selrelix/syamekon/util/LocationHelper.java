/*
 * Wraps the system LocationManager. setListener registers this object for updates from every
 * enabled provider, and onLocationChanged keeps each fix and forwards it. getLocation then checks
 * each provider's last known fix against the kept one by time. The manager keeps this object
 * registered until stopUpdates is called. A missing permission is logged and leaves the kept
 * location unchanged.
 */
package com.selrelix.syamekon.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Keeps the device location for the chat: the last known location of any enabled provider, or a
 * newer one from location updates, which also go to the listener.
 */
public class LocationHelper implements LocationListener {
	private final LocationManager locationManager;
	private ChatListener listener;
	private Location location;

	public LocationHelper(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Sets the listener and starts location updates from every enabled provider.
	 */
	public void setListener(ChatListener listener) {
		this.listener = listener;
		try {
			for (String provider : locationManager.getProviders(true)) {
				// A minimum time and distance of zero ask for every fix the provider reports.
				locationManager.requestLocationUpdates(provider, 0, 0, this);
			}
		} catch (SecurityException e) {
			AppLog.log("LocationHelper", "No location permission :: " + e);
		}
	}

	/**
	 * Returns null when no location is known.
	 */
	public Location getLocation() {
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				// A last known fix replaces the kept one only if its time is later: a fix at time
				// 2000 replaces one at 1500, while one at 1000 is skipped.
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		} catch (SecurityException e) {
			AppLog.log("LocationHelper", "No location permission :: " + e);
		}
		return location;
	}

	public void stopUpdates() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		if (listener != null) {
			listener.onLocationFound(location);
		}
	}
}
