/*
 * Distance metric from the current location, as returned by GoogleApiHelper, to a destination. The
 * constructor computes the value and unit once. Because of this, parcelling only the parent's
 * fields keeps the result.
 */
package org.tallario.mobime.models.metrics;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Locale;

import org.tallario.mobime.R;
import org.tallario.mobime.services.GoogleApiHelper;

@Type("distance")
public class Distance extends Metric implements Parcelable {
    private static final String TAG = Distance.class.getSimpleName();
    public static final String METRIC_TYPE = "DT_DISTANCE";
    private static final String METRIC_UNIT = "m";

    public Distance() {
    }

    public Distance(Location location) {

        super(METRIC_TYPE, METRIC_UNIT);
        setValue(location);
    }

    protected Distance(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<Distance> CREATOR = new Creator<Distance>() {
        @Override
        public Distance createFromParcel(Parcel in) {
            return new Distance(in);
        }

        @Override
        public Distance[] newArray(int size) {
            return new Distance[size];
        }
    };


    @Override
    public int getTitleResource() {
        return R.string.metric_indicator_distance;
    }


    @Override
    public int getIconResource() {
        return R.drawable.metrics_distance;
    }


    @JsonIgnore
    public void setValue(final Location destination) {

        // If either location is null, the value and unit are left as they were. Straight after the
        // constructor that means no value, which Metric.setValueView shows as "-".
        Location current = GoogleApiHelper.getCurrentLocation();

        if (current != null && destination != null) {

            float distanceInMeters = current.distanceTo(destination);
            if (distanceInMeters >= 0) {

                // Above 1000 m the figure switches to km before rounding: 2345 m gives 2.345 and
                // shows "2km". Exactly 1000 m stays "1000m", and 999.6 m rounds to "1000m".
                if (distanceInMeters > 1000) {
                    distanceInMeters = distanceInMeters / 1000;
                    unit = "km";
                }

                float rounded = Math.round(distanceInMeters);
                value = String.format(Locale.getDefault(), "%.0f", rounded);
            }
        }
    }
}
