// Stand-in for android-maps-utils' MarkerManager: the app only passes one along; the stand-in ClusterManager needs none.
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;

public class MarkerManager {
    public MarkerManager(GoogleMap map) { }
}
