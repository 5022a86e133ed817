/*
 * Handles a tap on the profile map. It stores the tapped coordinates in the owning fragment and
 * redraws the map with a single draggable red marker there. It then fills the address field with
 * the address the fragment resolves for that point. The marker options go into the fragment's
 * static marker field, so every instance shares them.
 */
package com.selrelix.syamekon.register;

import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Moves the marker to the tapped map point and shows its address.
 */
class MapCameraListener implements GoogleMap.OnMapClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/** The address field. */
	private final EditText addressField;
	
	MapCameraListener(MyProfileFragment owner, EditText addressField) {
		this.owner = owner;
		this.addressField = addressField;
	}

	@Override
	public void onMapClick(LatLng point) {
		owner.latitude = point.latitude;
		owner.longitude = point.longitude;
		// Clearing first leaves only the new marker; without it, each tap would add another one.
		owner.map.clear();
		MyProfileFragment.marker = new MarkerOptions().draggable(true).position(point)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		owner.map.addMarker(MyProfileFragment.marker);
		// This reads back the coordinates stored just above, so the two assignments must run
		// before it.
		addressField.setText(owner.resolveAddress(owner.latitude, owner.longitude, false));
	}
}
