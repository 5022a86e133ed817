package com.selrelix.syamekon.listeners;

/**
 * Callback that receives a result string and a number.
 */
public interface ResultListener {
	/**
	 * Implementations receive the location id first and the direction id second.
	 */
	void onResult(String locationId, int directionId);
}
