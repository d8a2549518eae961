package org.tallario.mobime.models.metrics;

import android.os.Parcelable;

/**
 * A count of available items out of a total, built locally for highlights (never from JSON).
 */
public class ContableMetric extends Metric implements Parcelable {

    protected int available;
    protected int total;

    public ContableMetric(int available, int total) {
        this.available = available;
        this.total = total;
    }

    public void incrementAvailable() {
        available++;
    }

    public void incrementTotal() {
        total++;
    }

    public int getAvailable() {
        return available;
    }

    public int getTotal() {
        return total;
    }

    // "available/total", for example "1/2".
    @Override
    public String getValue() {
        return available + "/" + total;
    }
}
