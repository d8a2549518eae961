/*
 * Holds the Asset attached to a map marker as its tag. The empty constructor lets the asset be set
 * later.
 */
package org.tallario.mobime.views.map;

import org.tallario.mobime.models.assets.Asset;

public class MarkerOptionsTag {

    private Asset asset;

    public MarkerOptionsTag() {
    }

    public MarkerOptionsTag(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }
}
