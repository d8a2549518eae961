// Stand-in for android-maps-utils' ClusterManager: groups items within 100 dp at the camera's zoom, renders on the main looper.
package com.google.maps.android.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {
    private final GoogleMap mMap;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<T> mItems = new ArrayList<>();
    private DefaultClusterRenderer<T> mRenderer;
    private CameraPosition mPreviousCameraPosition;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this(context, map, new MarkerManager(map));
    }

    /**
     * The marker manager is ignored, whereas the library routes the renderer's markers through it.
     */
    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer = renderer;
    }

    public void addItem(T item) {
        mItems.add(item);
    }

    public void clearItems() {
        mItems.clear();
    }

    public void cluster() {
        // Computes and renders in one posted main-looper task; the library computes clusters on a
        // background thread before rendering.
        mHandler.post(() -> mRenderer.onClustersChanged(getClusters(mMap.getCameraPosition().zoom)));
    }

    private Set<Cluster<T>> getClusters(float zoom) {
        double half = 100 / Math.pow(2, (int) zoom) / 256 / 2;
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        Set<T> visited = new HashSet<>();
        for (T candidate : mItems) {
            if (!visited.add(candidate)) continue;
            StaticCluster<T> cluster = new StaticCluster<>(candidate.getPosition());
            cluster.mItems.add(candidate);
            double x = GoogleMap.x(candidate.getPosition()), y = GoogleMap.y(candidate.getPosition());
            for (T item : mItems) {
                // An item already taken stays in its first cluster; the library's distance-based
                // algorithm moves it to a nearer cluster centre found later.
                if (Math.abs(GoogleMap.x(item.getPosition()) - x) <= half
                        && Math.abs(GoogleMap.y(item.getPosition()) - y) <= half && visited.add(item)) {
                    cluster.mItems.add(item);
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    /** Re-clusters when the zoom changed. */
    @Override
    public void onCameraIdle() {
        CameraPosition position = mMap.getCameraPosition();
        if (mPreviousCameraPosition != null && mPreviousCameraPosition.zoom == position.zoom) return;
        mPreviousCameraPosition = position;
        cluster();
    }

    /** Hands a tap on one of the renderer's markers to the cluster or item listener. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null) {
            return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
        }
        T item = mRenderer.getClusterItem(marker);
        return item != null && mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(item);
    }

    /** No cluster info window listeners are offered here. */
    public void onInfoWindowClick(Marker marker) { }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng mCenter;
        private final List<T> mItems = new ArrayList<>();

        StaticCluster(LatLng center) {
            mCenter = center;
        }

        public LatLng getPosition() {
            return mCenter;
        }

        public Collection<T> getItems() {
            return mItems;
        }

        public int getSize() {
            return mItems.size();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof StaticCluster && ((StaticCluster<?>) o).mCenter.equals(mCenter)
                    && ((StaticCluster<?>) o).mItems.equals(mItems);
        }

        @Override
        public int hashCode() {
            return mCenter.hashCode() + mItems.hashCode();
        }
    }
}
