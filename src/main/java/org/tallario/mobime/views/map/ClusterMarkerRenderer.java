/*
 * Draws clustered asset markers and keeps one chosen marker highlighted. A single item gets its
 * asset's marker icon. A group of two or more gets a bitmap from an inflated layout that shows the
 * item count, with a background tier chosen by size. The SelectedMarker is shared state:
 * setSelectedMarker repaints the old and new markers directly, the before-render hooks draw the
 * selected variant during later re-clustering, and the after-render hooks store the newly created
 * Marker in it.
 */
package org.tallario.mobime.views.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.views.widgets.InterfaceIcon;

public class ClusterMarkerRenderer extends DefaultClusterRenderer<ClusterMarker> {

    private static final String CLUSTER_2_9 = "2_9";
    private static final String CLUSTER_10_99 = "10_99";
    private static final String CLUSTER_100_999 = "100_999";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Current selection, or null. Its cluster item is either a ClusterMarker or a Cluster, and the
     * methods below branch on which.
     */
    private SelectedMarker mSelectedMarker;

    public ClusterMarkerRenderer(Context context, com.google.android.gms.maps.GoogleMap map,
                                 com.google.maps.android.clustering.ClusterManager<ClusterMarker> clusterManager) {

        super(context, map, clusterManager);

        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterMarker item, MarkerOptions markerOptions) {
        // Draw a single asset.
        com.google.android.gms.maps.model.BitmapDescriptor icon = item.getIcon(mContext, isItemSelected(item));
        if (icon != null) {
            markerOptions.icon(icon);
            markerOptions.zIndex(1.0F);
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ClusterMarker> cluster, MarkerOptions markerOptions) {
        // Draw multiple assets.
        boolean selected = isItemSelected(cluster);
        // A matching cluster can be a new instance after re-clustering, so the selection is
        // pointed at it and onClusterRendered can then match it by equals.
        if (selected) {
            mSelectedMarker.setClusterItem(cluster);
        }
        markerOptions.icon(getIcon(mContext, mInflater, cluster.getSize(), selected));
        markerOptions.zIndex(1.0F);
    }

    // Renders the cluster layout with its item count into a bitmap icon.
    private com.google.android.gms.maps.model.BitmapDescriptor getIcon(Context context, LayoutInflater inflater, int size, boolean selected) {
        RelativeLayout clusterIcon = (RelativeLayout) inflater.inflate(R.layout.cluster_marker, null);
        String type;
        // Picks the background tier from the count. For example, 57 gives "10_99" and 250 gives
        // "100_999". Any size below 10 gives "2_9".
        if (size >= 100) {
            type = CLUSTER_100_999;
        } else if (size >= 10 && size < 100) {
            type = CLUSTER_10_99;
        } else {
            type = CLUSTER_2_9;
        }
        InterfaceIcon icon = new InterfaceIcon(InterfaceIcon.Component.MAP_CLUSTER, type);
        int resourceId = icon.withSelection(selected).getDrawableId(context);
        // Zero is not a valid resource id, so in that case the layout keeps its own background.
        if (resourceId != 0) {
            clusterIcon.setBackgroundResource(resourceId);
        }

        TextView txtView = (TextView) clusterIcon.findViewById(R.id.cluster_markers_size);
        txtView.setText("" + size);

        if (selected) {
            txtView.setTextColor(Utils.getColor(context, R.color.asset_preview_selected));
        }

        // The view is never attached to a window, so it is given layout params, measured with
        // unspecified specs to its natural size and laid out at the origin before the cache is
        // rebuilt. Without that pass it would have no size to draw.
        clusterIcon.setDrawingCacheEnabled(true);
        clusterIcon.buildDrawingCache();
        clusterIcon.getDrawingCache();
        clusterIcon.setDrawingCacheEnabled(true);
        clusterIcon.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        clusterIcon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        clusterIcon.layout(0, 0, clusterIcon.getMeasuredWidth(), clusterIcon.getMeasuredHeight());
        clusterIcon.buildDrawingCache(true);

        // The descriptor is built before setDrawingCacheEnabled(false) releases the cache.
        com.google.android.gms.maps.model.BitmapDescriptor marker =
                com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(clusterIcon.getDrawingCache()));
        clusterIcon.setDrawingCacheEnabled(false);
        return marker;
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Render as a cluster only when it holds more than one item.
        return cluster.getSize() > 1;
    }

    @Override
    protected void onClusterItemRendered(ClusterMarker clusterItem, com.google.android.gms.maps.model.Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);

        // When the selected item is drawn again, its new Marker is stored in the selection so the
        // selection refers to the marker now on the map.
        if (mSelectedMarker != null && mSelectedMarker.getClusterItem() instanceof ClusterMarker &&
                mSelectedMarker.getClusterItem().equals(clusterItem)) {
            mSelectedMarker.setMarker(marker);
        }
    }

    @Override
    protected void onClusterRendered(Cluster<ClusterMarker> cluster, com.google.android.gms.maps.model.Marker marker) {
        super.onClusterRendered(cluster, marker);

        // Same binding for clusters. The equals test can match because onBeforeClusterRendered
        // already put this instance in the selection.
        if (mSelectedMarker != null && mSelectedMarker.getClusterItem() instanceof Cluster &&
                mSelectedMarker.getClusterItem().equals(cluster)) {
            mSelectedMarker.setMarker(marker);
        }
    }

    /**
     * The old selection is repainted as normal before the field changes and the new one as
     * selected after it, so the previous highlight does not linger. Passing null only clears the
     * highlight.
     */
    public void setSelectedMarker(SelectedMarker selectedMarker) {
        if (this.mSelectedMarker != null) {
            // Set previous selected marker icon to normal.
            setMarkerIcon(this.mSelectedMarker, false);
        }

        this.mSelectedMarker = selectedMarker;

        if (this.mSelectedMarker != null) {
            // Set icon for new SelectedMarker to selected.
            setMarkerIcon(this.mSelectedMarker, true);
        }
    }

    /**
     * Branches on what the selection holds. Any other type, or a null selection, leaves the map
     * unchanged.
     */
    private void setMarkerIcon(SelectedMarker selectedMarker, boolean selected) {
        if (selectedMarker != null) {
            if (selectedMarker.getClusterItem() instanceof ClusterMarker) {
                setItemMarkerIcon((ClusterMarker) selectedMarker.getClusterItem(), selectedMarker.getAsset(), selected);
            } else if (selectedMarker.getClusterItem() instanceof Cluster) {
                setClusterMarkerIcon((Cluster)selectedMarker.getClusterItem(), selected);
            }
        }
    }

    private void setItemMarkerIcon(ClusterMarker clusterItem, Asset asset, boolean selected) {
        // A null marker means the item has no marker of its own on the map right now, and nothing
        // is repainted. The icon comes from the selection's asset.
        com.google.android.gms.maps.model.Marker marker = getMarker(clusterItem);
        if (marker != null) {
            com.google.android.gms.maps.model.BitmapDescriptor icon = asset.getMarkerIcon(mContext, selected);
            if (icon != null) {
                marker.setIcon(icon);
                // A z-index of 10 lifts the selected marker above the others, which the render
                // hooks draw at 1.
                marker.setZIndex(selected ? 10.0F : 1.0F);
            }
        }
    }

    private void setClusterMarkerIcon(Cluster cluster, boolean selected) {
        com.google.android.gms.maps.model.Marker marker = getMarker(cluster);
        if (marker != null) {
            marker.setIcon(getIcon(mContext, mInflater, cluster.getSize(), selected));
            marker.setZIndex(selected ? 10.0F : 1.0F);
        }
    }

    private boolean isItemSelected(ClusterMarker clusterItem) {
        return mSelectedMarker != null && clusterItem.equals(mSelectedMarker.getClusterItem());
    }

    private boolean isItemSelected(Cluster<ClusterMarker> cluster) {
        if (mSelectedMarker != null && mSelectedMarker.getClusterItem() instanceof Cluster) {
            // Clusters match when getSize() and getPosition() agree, not by identity. A rebuilt cluster with the
            // same values still counts as selected.
            return cluster.getSize() == ((Cluster) mSelectedMarker.getClusterItem()).getSize() &&
                    cluster.getPosition().equals(((Cluster) mSelectedMarker.getClusterItem()).getPosition());
        }
        return false;
    }
}
