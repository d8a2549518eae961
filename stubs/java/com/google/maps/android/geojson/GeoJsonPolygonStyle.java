// Stand-in for android-maps-utils' GeoJsonPolygonStyle.
package com.google.maps.android.geojson;

public class GeoJsonPolygonStyle {
    private int mFillColor;
    private float mStrokeWidth = 10;

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }
}
