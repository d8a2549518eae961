// Stand-in for android-maps-utils' GeoJsonLayer: parses GeoJSON features with Polygon geometry (others get none).
package com.google.maps.android.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonLayer {
    private final List<GeoJsonFeature> mFeatures = new ArrayList<>();

    public GeoJsonLayer(GoogleMap map, JSONObject geoJsonFile) {
        JSONArray features = geoJsonFile.optJSONArray("features");
        if (features == null) {
            addFeature(geoJsonFile);
        } else {
            for (int i = 0; i < features.length(); i++) {
                addFeature(features.optJSONObject(i));
            }
        }
    }

    private void addFeature(JSONObject feature) {
        JSONObject geometry = "Feature".equals(feature.optString("type")) ? feature.optJSONObject("geometry") : feature;
        GeoJsonPolygon polygon = null;
        // Only Polygon is parsed; other geometry types leave the feature's geometry null, where
        // the library parses every GeoJSON geometry type.
        if (geometry != null && "Polygon".equals(geometry.optString("type"))) {
            try {
                List<List<LatLng>> rings = new ArrayList<>();
                JSONArray coordinates = geometry.getJSONArray("coordinates");
                for (int i = 0; i < coordinates.length(); i++) {
                    JSONArray ring = coordinates.getJSONArray(i);
                    List<LatLng> points = new ArrayList<>();
                    for (int j = 0; j < ring.length(); j++) {
                        // GeoJSON positions are [longitude, latitude].
                        points.add(new LatLng(ring.getJSONArray(j).getDouble(1), ring.getJSONArray(j).getDouble(0)));
                    }
                    rings.add(points);
                }
                polygon = new GeoJsonPolygon(rings);
            } catch (JSONException e) {
                return;
            }
        }
        mFeatures.add(new GeoJsonFeature(polygon));
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return mFeatures;
    }

    /** The stand-in map draws no polygons. */
    public void addLayerToMap() { }
}
