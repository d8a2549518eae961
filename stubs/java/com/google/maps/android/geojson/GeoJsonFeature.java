// Stand-in for android-maps-utils' GeoJsonFeature (Polygon geometry only).
package com.google.maps.android.geojson;

public class GeoJsonFeature {
    private final GeoJsonPolygon mGeometry;
    private GeoJsonPolygonStyle mPolygonStyle = new GeoJsonPolygonStyle();

    public GeoJsonFeature(GeoJsonPolygon geometry) {
        mGeometry = geometry;
    }

    public GeoJsonPolygon getGeometry() {
        return mGeometry;
    }

    public GeoJsonPolygonStyle getPolygonStyle() {
        return mPolygonStyle;
    }

    public void setPolygonStyle(GeoJsonPolygonStyle polygonStyle) {
        mPolygonStyle = polygonStyle;
    }
}
