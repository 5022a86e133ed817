/*
 * LocationHelper calls onLocationFound with each new position the device reports.
 */
package com.selrelix.syamekon.util;

import android.location.Location;

/**
 * Receives the location that LocationHelper finds.
 */
public interface ChatListener {
	void onLocationFound(Location location);
}
