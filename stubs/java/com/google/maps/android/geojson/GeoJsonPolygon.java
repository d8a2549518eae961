// Stand-in for android-maps-utils' GeoJsonPolygon: its rings, outer boundary first.
package com.google.maps.android.geojson;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GeoJsonPolygon {
    private final List<List<LatLng>> mCoordinates;

    public GeoJsonPolygon(List<List<LatLng>> coordinates) {
        mCoordinates = coordinates;
    }

    public List<List<LatLng>> getCoordinates() {
        return mCoordinates;
    }
}
