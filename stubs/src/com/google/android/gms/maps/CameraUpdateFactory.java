// Stand-in for Google Maps Android API v2 CameraUpdateFactory: makes camera updates from positions.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        // Works without the maps initialization that the library demands before this call.
        return new CameraUpdate(position);
    }
}
