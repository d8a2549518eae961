/*
 * Fills an AssetPreview panel for either a cluster or a single asset, writing straight into the
 * preview's views and fields. getInstance keeps one shared strategy and points it at the preview
 * passed on each call, so later calls act on the last preview given. Both update methods clear the
 * old selectors and set the asset before adding new ones. Nested assets are grouped by type, with
 * one selector per group. getPeekSizeByAsset picks the collapsed panel height from the asset's
 * class and the cluster mode.
 */
package org.tallario.mobime.views.asset;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Car;

public class AssetPreviewStrategy {


    private static AssetPreviewStrategy instance;
    private AssetPreview mAssetPreview;

    public AssetPreviewStrategy() {
        super();
    }

    /**
     * The strategy is created once but its preview is replaced on every call, so callers must pass
     * the preview they mean to update.
     */
    public static AssetPreviewStrategy getInstance(AssetPreview assetPreview) {
        if (instance == null) {
            instance = new AssetPreviewStrategy();
        }
        instance.setAssetPreview(assetPreview);

        return instance;
    }


    public void setAssetPreview(AssetPreview assetPreview) {
        this.mAssetPreview = assetPreview;
    }

    public void updateClusterLayoutValues(Asset asset, List<Asset> nestedAssets) {
        mAssetPreview.setSingleSelectorMode(false);

        mAssetPreview.clearAssetSelectors();

        mAssetPreview.setAsset(asset);

        AssetPreviewSelector assetSelector = null;

        if (nestedAssets != null) {
            // HashMap iteration order is unspecified, so the selectors do not follow the order in
            // which types appear in the input.
            Map<String, List<Asset>> orderedAssets = orderAssetsByType(nestedAssets);

            for (Map.Entry<String, List<Asset>> entry : orderedAssets.entrySet()) {
                // The cast holds because orderAssetsByType only stores ArrayLists.
                ArrayList<Asset> value = (ArrayList<Asset>) entry.getValue();

                assetSelector = new AssetPreviewSelector(mAssetPreview.mContext, value);
                assetSelector.setOnClickListener(mAssetPreview);

                // Inserting at index 0 puts each new selector before the earlier ones. The last
                // group iterated therefore ends up first in the container, and it is also the one
                // left in assetSelector.
                mAssetPreview.mAssetSelectors.addView(assetSelector, 0);

            }
        } else {
            mAssetPreview.mTopBarAssetNamePlaceholder.setVisibility(View.VISIBLE);
            assetSelector = new AssetPreviewSelector(mAssetPreview.mContext, asset);
            mAssetPreview.mAssetSelectors.addView(assetSelector, 0);
        }

        mAssetPreview.mTopBarAssetNamePlaceholder.setText(asset.getName());
        mAssetPreview.mTopBarAssetNamePlaceholder.setVisibility(View.GONE);
        mAssetPreview.metricsToolbarContainer.setVisibility(View.GONE);
        mAssetPreview.mNestedAssetsList.setVisibility(View.VISIBLE);
        mAssetPreview.toggleArrow(false);

        // Selects the selector at index 0. It stays null only when nestedAssets yields no groups,
        // as with an empty list or one where every type is null.
        if (assetSelector != null) {
            mAssetPreview.selectSelector(assetSelector);
        }
    }

    public void updateLayoutValues(Asset asset, List<Asset> nestedAssets) {

        mAssetPreview.setSingleSelectorMode(true);

        mAssetPreview.clearAssetSelectors();
        mAssetPreview.setAsset(asset);

        // Nested assets get group selectors only when the asset is an aggregator; otherwise one
        // selector for the asset itself is shown. These selectors get no click listener, and none
        // is selected.
        if (nestedAssets != null && asset.isAggregator()) {

            Map<String, List<Asset>> orderedAssets = orderAssetsByType(nestedAssets);

            for (Map.Entry<String, List<Asset>> entry : orderedAssets.entrySet()) {
                ArrayList<Asset> value = (ArrayList<Asset>) entry.getValue();

                AssetPreviewSelector assetSelectorEmpty = new AssetPreviewSelector(mAssetPreview.mContext, value);

                assetSelectorEmpty.setOnClickListener(null);
                mAssetPreview.mAssetSelectors.addView(assetSelectorEmpty, 0);

            }
        } else {
            mAssetPreview.mTopBarAssetNamePlaceholder.setVisibility(View.VISIBLE);
            AssetPreviewSelector assetSelector = new AssetPreviewSelector(mAssetPreview.mContext, asset);
            mAssetPreview.mAssetSelectors.addView(assetSelector, 0);
        }

        mAssetPreview.mTopBarAssetNamePlaceholder.setText(asset.getName());
        mAssetPreview.mTopBarAssetNamePlaceholder.setVisibility(View.VISIBLE);
        mAssetPreview.mNestedAssetsList.setVisibility(View.GONE);

        mAssetPreview.mSlidingArrow.setImageResource(R.drawable.asset_preview_arrow_right);

    }

    /**
     * getDimension returns a float and the cast drops the fraction, so 96.5 pixels becomes 96.
     * Only a Car outside a cluster gets the taller height that leaves room for metrics.
     */
    public int getPeekSizeByAsset(Asset asset, boolean isCluster) {
        //height when the panel is collapsed
        int peekSize;

        if (asset instanceof Car && !isCluster) {
            peekSize = (int) mAssetPreview.mContext.getResources().getDimension(R.dimen.asset_preview_height_with_metrics);
        } else {
            if (isCluster) {
                peekSize = (int) mAssetPreview.mContext.getResources().getDimension(R.dimen.asset_preview_height);
            } else {
                peekSize = (int) mAssetPreview.mContext.getResources().getDimension(R.dimen.asset_preview_height);
            }
        }

        return peekSize;
    }

    /**
     * Groups assets by their type string, keeping input order within each group: types A, B, A
     * give A with the first and third assets and B with the second. Assets with a null type are
     * dropped, and the list itself must not be null.
     */
    protected Map<String, List<Asset>> orderAssetsByType(List<Asset> assets) {

        Map<String, List<Asset>> orderedAssets = new HashMap<>();

        for (Asset asset : assets) {
            String type = asset.getType();

            if (type != null) {

                if (!orderedAssets.containsKey(type)) {
                    orderedAssets.put(type, new ArrayList<Asset>());
                }

                orderedAssets.get(type).add(asset);
            }
        }

        return orderedAssets;
    }
}
