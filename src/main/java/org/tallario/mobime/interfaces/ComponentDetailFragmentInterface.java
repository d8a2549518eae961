/*
 * Declares updateAsset, which takes a Component together with its Asset, and a no-argument
 * updateLayout callback.
 */
package org.tallario.mobime.interfaces;

import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Component;

public interface ComponentDetailFragmentInterface {
    void updateAsset(Component component, Asset asset);
    void updateLayout();
}
