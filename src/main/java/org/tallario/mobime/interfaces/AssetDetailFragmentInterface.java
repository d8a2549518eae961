/*
 * Declares a callback that takes an Asset and a no-argument updateLayout callback.
 */
package org.tallario.mobime.interfaces;

import org.tallario.mobime.models.assets.Asset;

public interface AssetDetailFragmentInterface {
	void updateAsset(Asset asset);
	void updateLayout();
}
