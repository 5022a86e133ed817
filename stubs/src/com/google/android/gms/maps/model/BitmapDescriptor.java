// Stand-in for Google Maps Android API v2 BitmapDescriptor: a marker icon, here the default marker's hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
