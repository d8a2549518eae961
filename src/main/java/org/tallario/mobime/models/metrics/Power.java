/*
 * Wraps a maximum power value of type maxPower in kW. It adds nothing to the parcel beyond the
 * base Metric and shows the value as a whole number.
 */
package org.tallario.mobime.models.metrics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.tallario.mobime.R;

/**
 * Metric model describing a power (kW).
 */
public class Power extends Metric implements Parcelable {

    private static final String TAG = Power.class.getSimpleName();
    public static final String METRIC_TYPE = "maxPower";
    public static final String METRIC_UNIT = "kW";

    @SuppressWarnings("unused")  //Only used for Parcelable deserialization
    public Power() {
        super();
    }

    public Power(String value) {
        super(METRIC_TYPE, METRIC_UNIT, value);
    }

    protected Power(Parcel in) {
        super(in);
    }

    public static final Creator<Power> CREATOR = new Creator<Power>() {
        @Override
        public Power createFromParcel(Parcel source) {
            return new Power(source);
        }

        @Override
        public Power[] newArray(int size) {
            return new Power[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // There are no fields of its own, so the parcel layout is exactly the base Metric's and
        // stays in step with the Parcel constructor.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getTitleResource() {
        return R.string.metric_indicator_power;
    }

    @Override
    public int getIconResource() {
        return R.drawable.metrics_power_normal;
    }

    public String getValue() {

        String str;

        try {
            // The value is rounded to the nearest integer before formatting, so "22.5" becomes 23
            // and prints "23". A null or non-numeric value throws here and falls back to the base
            // Metric's text.
            str = String.format(Locale.getDefault(), "%.0f", (float) Math.round(Float.parseFloat(value)));
        } catch (Exception e) {
            str = super.getValue();
        }

        return str;
    }

}
