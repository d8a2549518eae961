/*
 * Highlight that counts bikes. Its value is only the available count, so 3 available out of 10
 * total displays "3".
 */
package org.tallario.mobime.models.metrics;

import android.os.Parcelable;

import org.tallario.mobime.R;

public class BikeHighLight extends ContableMetric implements Parcelable {

    public BikeHighLight(int available, int total) {
        super(available, total);
    }


    @Override
    public int getTitleResource() {
        return R.string.asset_bike;
    }


    @Override
    public int getIconResource() {
        return R.drawable.metrics_bike;
    }


    @Override
    public String getValue() {
        return String.valueOf(available);
    }
}
