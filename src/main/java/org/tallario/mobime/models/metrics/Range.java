/*
 * Holds a range metric of type DT_RANGE in km, mapped to the JSON:API type range. It has a fixed
 * title and icon and shows its value as a rounded whole number.
 */
package org.tallario.mobime.models.metrics;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

import java.util.Locale;

import org.tallario.mobime.R;

/**
 * Metric model describing a range (km).
 */
@Type("range")
public class Range extends Metric implements Parcelable {

    private static final String TAG = Range.class.getSimpleName();
    public static final String METRIC_TYPE = "DT_RANGE";
    private static final String METRIC_UNIT = "km";

    @SuppressWarnings("unused")  //Only used for Parcelable deserialization
    public Range() {
        super();
    }

    public Range(String value) {
        super(METRIC_TYPE, METRIC_UNIT, value);
    }

    protected Range(Parcel in) {
        super(in);
    }

    public static final Creator<Range> CREATOR = new Creator<Range>() {
        @Override
        public Range createFromParcel(Parcel source) {
            return new Range(source);
        }

        @Override
        public Range[] newArray(int size) {
            return new Range[size];
        }
    };

    /**
     * Nothing is added beyond the base Metric, so writing and reading through the Parcel
     * constructor stay symmetric.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getTitleResource() {
        return R.string.metric_indicator_range;
    }

    @Override
    public int getIconResource() {
        return R.drawable.metrics_range_100;
    }

    public String getValue() {
        String str;

        try {
            // For example, "149.6" rounds to 150 and prints "150". Any exception from a null or
            // non-numeric value falls back to the base Metric's text.
            str = String.format(Locale.getDefault(), "%.0f", (float) Math.round(Float.parseFloat(value)));
        } catch (Exception e) {
            str = super.getValue();
        }

        return str;
    }

}
