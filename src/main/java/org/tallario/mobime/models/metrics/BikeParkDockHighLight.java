/*
 * Highlight that counts bike docks, with its own title and icon. Unlike the bike highlight, it
 * keeps the inherited value text.
 */
package org.tallario.mobime.models.metrics;

import android.os.Parcelable;

import org.tallario.mobime.R;

public class BikeParkDockHighLight extends ContableMetric implements Parcelable {

    public BikeParkDockHighLight(int available, int total) {
        super(available, total);
    }


    @Override
    public int getTitleResource() {
        return R.string.asset_bike_dock;
    }

    @Override
    public int getIconResource() {
        return R.drawable.metrics_slot;
    }

}
