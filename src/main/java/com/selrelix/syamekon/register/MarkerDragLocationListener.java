package com.selrelix.syamekon.register;

import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Updates the profile's position and address field when a marker drag ends.
 */
class MarkerDragLocationListener implements GoogleMap.OnMarkerDragListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/** The address field. */
	private final EditText addressField;

	/**
	 * Instantiates a new marker drag location listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 * @param addressField the address field
	 */
	MarkerDragLocationListener(MyProfileFragment myProfileFragment, EditText addressField) {
		this.owner = myProfileFragment;
		this.addressField = addressField;
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.OnMarkerDragListener#onMarkerDragStart(com.google.android.gms.maps.model.Marker)
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.OnMarkerDragListener#onMarkerDragEnd(com.google.android.gms.maps.model.Marker)
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
		Log.v("Drag Done", marker.getPosition().latitude+"   Long: "+marker.getPosition().longitude);
		 // Only this callback changes state; the other two are empty, so nothing updates while the
		 // marker is still moving.
		 owner.latitude = marker.getPosition().latitude;
	     owner.longitude = marker.getPosition().longitude;
		// resolveAddress gets the marker's coordinates directly; the same values were just stored
		// on the owner, so field and text agree.
		addressField.setText(owner.resolveAddress(marker.getPosition().latitude, marker.getPosition().longitude, false));
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.OnMarkerDragListener#onMarkerDrag(com.google.android.gms.maps.model.Marker)
	 */
	@Override
	public void onMarkerDrag(Marker marker) {}	
}
