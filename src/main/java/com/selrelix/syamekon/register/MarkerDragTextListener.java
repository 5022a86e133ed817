package com.selrelix.syamekon.register;

import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Updates the owner's position and address field when a marker drag ends.
 */
class MarkerDragTextListener implements GoogleMap.OnMarkerDragListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	/** The address field. */
	private final EditText addressField;

	/**
	 * Instantiates a new marker drag text listener.
	 *
	 * @param owner the owner
	 * @param addressField the address field
	 */
	MarkerDragTextListener(RegisterStepThreeFragment owner, EditText addressField) {
		this.owner = owner;
		this.addressField = addressField;
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.OnMarkerDragListener#onMarkerDragStart(com.google.android.gms.maps.model.Marker)
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {
		
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.OnMarkerDragListener#onMarkerDragEnd(com.google.android.gms.maps.model.Marker)
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
		Log.v("Drag Done", marker.getPosition().latitude+"   Long: "+marker.getPosition().longitude);
		 // Only this callback changes state; the other two are empty, so position and address are
		 // updated once per call here.
		 owner.latitude = marker.getPosition().latitude;
	     owner.longitude = marker.getPosition().longitude;
		// The position fields and the address text are set together, so they agree after every
		// call.
		addressField.setText(owner.getAddress(marker.getPosition().latitude, marker.getPosition().longitude, false));
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.OnMarkerDragListener#onMarkerDrag(com.google.android.gms.maps.model.Marker)
	 */
	@Override
	public void onMarkerDrag(Marker marker) {
		
	}
}
