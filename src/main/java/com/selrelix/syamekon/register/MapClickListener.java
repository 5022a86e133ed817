package com.selrelix.syamekon.register;

import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Moves the marker to the clicked map point and shows its address.
 */
class MapClickListener implements GoogleMap.OnMapClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	/** The address field. */
	private final EditText addressField;
	
	/**
	 * Instantiates a new map click listener.
	 *
	 * @param owner the owner
	 * @param addressField the address field
	 */
	MapClickListener(RegisterStepThreeFragment owner, EditText addressField) {
		this.owner = owner;
		this.addressField = addressField;
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.OnMapClickListener#onMapClick(com.google.android.gms.maps.model.LatLng)
	 */
	@Override
	public void onMapClick(LatLng point) {
		Log.v("arg0", point.latitude+"-"+point.longitude);
		
		// The coordinates are stored on the owner first, because the new marker and the address
		// lookup below both read them from there.
		owner.latitude = point.latitude;
		owner.longitude = point.longitude;
		owner.map.clear();
		
		// markerOptions is static, so the latest clicked position is shared by every instance of
		// the fragment.
		RegisterStepThreeFragment.markerOptions = new MarkerOptions().draggable(true).position(new LatLng(owner.latitude, owner.longitude));
		RegisterStepThreeFragment.markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        owner.map.addMarker(RegisterStepThreeFragment.markerOptions);
        addressField.setText(owner.getAddress(owner.latitude, owner.longitude, false));
	}
}
