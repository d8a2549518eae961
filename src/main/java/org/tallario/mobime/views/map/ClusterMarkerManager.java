/*
 * Extends the library's ClusterManager so that taps on markers tagged with MarkerOptionsTag go to
 * a screen's own listener, while every other tap keeps the clustering behaviour.
 * setAllClickListeners wires whichever listener interfaces a Context implements and makes this
 * manager the map's marker click handler. onMarkerClick then splits taps by the marker's tag.
 */
package org.tallario.mobime.views.map;

import android.content.Context;

import com.google.maps.android.clustering.ClusterManager;

public class ClusterMarkerManager<T extends ClusterMarker> extends ClusterManager<T> {

    /**
     * Receives taps on MarkerOptionsTag markers from onMarkerClick. As with the map's own click
     * callback, returning true marks the tap as consumed.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker);
    }
    private OnMarkerClickListener mOnMarkerClickListener;

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(com.google.android.gms.maps.model.Marker marker);
    }
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    public interface OnClusterManagerClickListener {
        boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker);
    }
    private OnClusterManagerClickListener mOnClusterManagerClickListener;

    public ClusterMarkerManager(Context context, com.google.android.gms.maps.GoogleMap map) {
        super(context, map);
    }

    public ClusterMarkerManager(Context context, com.google.android.gms.maps.GoogleMap map, com.google.maps.android.MarkerManager markerManager) {
        super(context, map, markerManager);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener mOnMarkerClickListener) {
        this.mOnMarkerClickListener = mOnMarkerClickListener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener mOnInfoWindowClickListener) {
        this.mOnInfoWindowClickListener = mOnInfoWindowClickListener;
    }

    /**
     * Each listener interface the context implements is registered on its own, so one screen can
     * handle any subset. The manager is then handed to map.setOnMarkerClickListener in every case.
     */
    public void setAllClickListeners(Context context, com.google.android.gms.maps.GoogleMap map) {
        if (context instanceof OnMarkerClickListener) {
            setOnMarkerClickListener((OnMarkerClickListener)context);
        }
        if (context instanceof OnInfoWindowClickListener) {
            setOnInfoWindowClickListener((OnInfoWindowClickListener)context);
        }
        if (context instanceof ClusterManager.OnClusterClickListener) {
            setOnClusterClickListener((ClusterManager.OnClusterClickListener) context);
        }
        if (context instanceof ClusterManager.OnClusterItemClickListener) {
            setOnClusterItemClickListener((ClusterManager.OnClusterItemClickListener) context);
        }

        map.setOnMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        Object tag = marker.getTag();
        // The instanceof test also rejects a null tag. A matching tap goes to the listener from
        // setOnMarkerClickListener, which must be set by then. Any other tag falls through to the
        // library, which dispatches cluster and item clicks to the listeners registered in
        // setAllClickListeners.
        if (tag != null && tag instanceof MarkerOptionsTag) {
            return mOnMarkerClickListener.onMarkerClick(marker);
        }
        return super.onMarkerClick(marker);
    }

    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        // Only the library's default handling runs here.
        super.onInfoWindowClick(marker);
    }
}
