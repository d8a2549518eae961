/*
 * Holds the asset, the map marker and an optional cluster item for the marker the user selected.
 * The two-argument constructor marks it unclustered and the three-argument one leaves it
 * clustered. GoogleMapFragment.setSelectedMarker reads that flag to either swap the icon itself or
 * pass the selection to the cluster renderer.
 */
package org.tallario.mobime.views.map;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

import org.tallario.mobime.models.assets.Asset;

/**
 * Class modeling the contents of a selected marker on the map.
 * It contains the selected marker asset and the cluster item it belongs to.
 * 
 * <p>The marker selected may be a cluster.
 */
public class SelectedMarker {

    private Asset asset;
    private Object clusterItem;
    private Marker marker;
    /**
     * Starts true; only the two-argument constructor or setClustered(false) clears it.
     */
    private boolean isClustered = true;

    public SelectedMarker(Asset asset, Marker marker) {
        this.asset = asset;
        this.marker = marker;
        this.isClustered = false;
    }
    
    public SelectedMarker(Asset asset, Object clusterItem, Marker marker) {
        this.asset = asset;
        this.clusterItem = clusterItem;
        this.marker = marker;
    }
    
    public Asset getAsset() {
        return asset;
    }
    
    public Object getClusterItem() {
        return clusterItem;
    }

    public void setClusterItem(Object clusterItem) {
        this.clusterItem = clusterItem;
    }
    
    public Marker getMarker() {
        return marker;
    }
    
    public void setMarker(Marker marker) {
        this.marker = marker;
    }
    
    public void setClustered(boolean clustered) {
        this.isClustered = clustered;
    }
    
    public boolean isClustered() {
        return isClustered;
    }

    /**
     * Gives the asset id for a single ClusterMarker and the cluster's toString for a Cluster. Any
     * other item, null included, gives an empty string.
     */
    public String getFetchAddressIdentifier() {
        if (clusterItem instanceof ClusterMarker) {
            return asset.getId();
        } else if (clusterItem instanceof Cluster) {
            return clusterItem.toString();
        } else {
            return "";
        }
    }
}
