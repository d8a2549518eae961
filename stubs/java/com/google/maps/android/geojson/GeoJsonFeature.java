// Stand-in for android-maps-utils' GeoJsonFeature (Polygon geometry only).
package com.google.maps.android.geojson;

public class GeoJsonFeature {
    private final GeoJsonPolygon mGeometry;

    public GeoJsonFeature(GeoJsonPolygon geometry) {
        mGeometry = geometry;
    }

    public GeoJsonPolygon getGeometry() {
        return mGeometry;
    }

    /** The stand-in map draws no polygons, so the style is not kept. */
    public void setPolygonStyle(GeoJsonPolygonStyle polygonStyle) { }
}
