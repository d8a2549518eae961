// Stand-in for android-maps-utils' PolyUtil: containsLocation as a point-in-polygon test.
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PolyUtil {
    /** Ray casting in Web Mercator, where rhumb-line edges are straight; geodesic edges are taken as rhumb lines too. */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        double px = GoogleMap.x(point), py = GoogleMap.y(point);
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double xi = GoogleMap.x(polygon.get(i)), yi = GoogleMap.y(polygon.get(i));
            double xj = GoogleMap.x(polygon.get(j)), yj = GoogleMap.y(polygon.get(j));
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
