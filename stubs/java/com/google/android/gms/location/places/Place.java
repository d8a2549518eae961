// Stand-in for Play services' Place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final CharSequence mName;
    private final LatLng mLatLng;

    Place(CharSequence name, LatLng latLng) {
        mName = name;
        mLatLng = latLng;
    }

    public CharSequence getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
