/*
 * Wraps a latitude and longitude plus an Asset as an item for the map clustering library. The
 * library groups items by getPosition, and each item's icon comes from its attached asset.
 */
package org.tallario.mobime.views.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.maps.android.clustering.ClusterItem;

import org.tallario.mobime.models.assets.Asset;

public class ClusterMarker implements ClusterItem {

    private LatLng mPosition;
    private Asset asset;

    public ClusterMarker(double lat, double lng, BitmapDescriptor icon) {
        mPosition = new LatLng(lat, lng);
        this.mIcon = icon;
    }

    public ClusterMarker(LatLng position, BitmapDescriptor icon) {
        this.mPosition = position;
        this.mIcon = icon;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * The icon comes from the attached asset, not from the stored icon, so setAsset must be called
     * before this. isSelected picks the asset's selected variant.
     */
    public BitmapDescriptor getIcon(Context context, boolean isSelected) {
        return asset.getMarkerIcon(context, isSelected);
    }

    public Asset getAsset() {
        return asset;
    }
    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    private BitmapDescriptor mIcon;
}
