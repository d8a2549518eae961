// Stand-in for android-maps-utils' DefaultClusterRenderer: adds a map marker per cluster or single item through the subclass's hooks.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap mMap;
    private final Map<T, Marker> mItemMarkers = new HashMap<>();
    private final Map<Cluster<T>, Marker> mClusterMarkers = new HashMap<>();

    /**
     * Context and cluster manager go unused; the library uses them for icons and marker
     * collections.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mMap = map;
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) { }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) { }

    protected void onClusterItemRendered(T clusterItem, Marker marker) { }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) { }

    /**
     * Renders synchronously and without animation, rebuilding every cluster marker while reusing
     * item markers; the library renders in a queued task and animates markers between clusterings.
     */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        Map<T, Marker> oldItemMarkers = new HashMap<>(mItemMarkers);
        mItemMarkers.clear();
        for (Marker marker : mClusterMarkers.values()) marker.remove();
        mClusterMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = mMap.addMarker(options);
                mClusterMarkers.put(cluster, marker);
                onClusterRendered(cluster, marker);
                continue;
            }
            for (T item : cluster.getItems()) {
                Marker marker = oldItemMarkers.remove(item);
                if (marker != null) {
                    mItemMarkers.put(item, marker);
                    continue;
                }
                MarkerOptions options = new MarkerOptions().position(item.getPosition());
                onBeforeClusterItemRendered(item, options);
                marker = mMap.addMarker(options);
                mItemMarkers.put(item, marker);
                onClusterItemRendered(item, marker);
            }
        }
        for (Marker marker : oldItemMarkers.values()) marker.remove();
    }

    public Marker getMarker(T clusterItem) {
        return mItemMarkers.get(clusterItem);
    }

    public Marker getMarker(Cluster<T> cluster) {
        return mClusterMarkers.get(cluster);
    }

    public Cluster<T> getCluster(Marker marker) {
        for (Map.Entry<Cluster<T>, Marker> entry : mClusterMarkers.entrySet()) {
            if (entry.getValue() == marker) return entry.getKey();
        }
        return null;
    }

    public T getClusterItem(Marker marker) {
        for (Map.Entry<T, Marker> entry : mItemMarkers.entrySet()) {
            if (entry.getValue() == marker) return entry.getKey();
        }
        return null;
    }
}
