// Stand-in for android-maps-utils' GeoJsonPolygonStyle: the stand-in map draws no polygons, so these change nothing.
package com.google.maps.android.geojson;

public class GeoJsonPolygonStyle {
    public void setFillColor(int fillColor) { }

    public void setStrokeWidth(float strokeWidth) { }
}
