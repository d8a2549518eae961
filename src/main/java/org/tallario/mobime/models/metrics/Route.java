/*
 * Holds the distance moved during a usage, of type DT_MOVED. An extra active flag is kept out of
 * JSON but carried through parcels, and it decides which icon is shown. The unit defaults to km
 * when none is set, and the value keeps at most one decimal.
 */
package org.tallario.mobime.models.metrics;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.DecimalFormat;

import org.tallario.mobime.R;

/**
 * Metric model describing a route (km).
 */
@Type("route")
public class Route extends Metric implements Parcelable {

    private static final String TAG = Route.class.getSimpleName();
    public static final String METRIC_TYPE = "DT_MOVED";

    /**
     * This flag is not read from JSON. It is set only by the constructors or setActive, for
     * example when Usage builds its default metrics.
     */
    @JsonIgnore
    private boolean isActive;

    @SuppressWarnings("unused")  //Only used for Parcelable deserialization
    public Route() {
        super();
    }

    public Route(boolean isActive) {
        super(METRIC_TYPE);
        this.isActive = isActive;
    }

    public Route(String value, boolean isActive) {
        super(METRIC_TYPE, null, value);
        this.isActive = isActive;
    }

    protected Route(Parcel in) {
        super(in);
        // Read after the base fields, matching the order used by writeToParcel.
        isActive = in.readByte() != 0;
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isActive ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @JsonIgnore
    public void setActive(boolean isActive){
        this.isActive = isActive;
    }

    @Override
    public String getUnit() {
        // TextUtils.isEmpty treats both null and "" as empty. So the two-argument constructor,
        // which passes a null unit, still shows km.
        return !TextUtils.isEmpty(unit) ? unit : "km";
    }

    @Override
    public int getTitleResource() {
        return R.string.metric_indicator_route;
    }

    @Override
    public int getIconResource() {
        return !isActive ? R.drawable.metrics_route_ended : R.drawable.metrics_route_active;
    }

    public String getValue() {

        String str;

        try {
            // The "#.#" pattern keeps at most one decimal and drops a trailing zero, so "12.34"
            // shows "12.3" and "5.0" shows "5". The decimal separator comes from the default
            // locale.
            str = new DecimalFormat("#.#").format(Float.parseFloat(value));
        } catch (Exception e) {
            str = super.getValue();
        }

        return str;
    }

}
