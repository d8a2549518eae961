/*
 * Battery level metric whose raw value is a percentage string. That value is rounded to a whole
 * number both for display and for choosing one of eight level icons, with the empty-battery icon
 * as the fallback.
 */
package org.tallario.mobime.models.metrics;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.github.jasminb.jsonapi.annotations.Type;

import java.util.Locale;

import org.tallario.mobime.R;

@Type("battery")
public class Battery extends Metric implements Parcelable {
    private static final String TAG = Battery.class.getSimpleName();
    public static final String METRIC_TYPE = "EN_BATTERY";
    public static final String METRIC_UNIT = "%";

    public Battery() {
    }

    public Battery(String value) {

        super(METRIC_TYPE, METRIC_UNIT, value);
    }

    protected Battery(Parcel in) {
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


    public static final Creator<Battery> CREATOR = new Creator<Battery>() {
        @Override
        public Battery createFromParcel(Parcel in) {
            return new Battery(in);
        }

        @Override
        public Battery[] newArray(int size) {
            return new Battery[size];
        }
    };


    @Override
    public int getTitleResource() {
        return R.string.metric_indicator_battery;
    }


    @Override
    public int getIconResource() {

        // Default for 0, for values outside 0 to 100, and for text that cannot be parsed.
        int icon = R.drawable.metrics_battery_0;
        try {
            // Rounding first puts every whole number from 1 to 100 into exactly one band below.
            // For example, "12.4" gives 12 and the 1–12 icon, while "12.6" gives 13 and the 13–25
            // icon.
            float rawValue = Math.round(Float.parseFloat(value));

            if (rawValue != 0) {
                if (rawValue >= 1 && rawValue <= 12) {
                    icon = R.drawable.metrics_battery_1_12;
                } else if (rawValue >= 13 && rawValue <= 25) {
                    icon = R.drawable.metrics_battery_13_25;
                } else if (rawValue >= 26 && rawValue <= 37) {
                    icon = R.drawable.metrics_battery_26_37;
                } else if (rawValue >= 38 && rawValue <= 50) {
                    icon = R.drawable.metrics_battery_38_50;
                } else if (rawValue >= 51 && rawValue <= 63) {
                    icon = R.drawable.metrics_battery_51_63;
                } else if (rawValue >= 64 && rawValue <= 75) {
                    icon = R.drawable.metrics_battery_64_75;
                } else if (rawValue >= 76 && rawValue <= 99) {
                    icon = R.drawable.metrics_battery_76_99;
                } else if (rawValue == 100) {
                    icon = R.drawable.metrics_battery_100;
                }
            }
        } catch (Exception e) {
            // Reached on unparseable text or a null value, which Float.parseFloat rejects; the
            // default icon is then returned.
            Log.e(TAG, "Battery level metric value format unknown");
        }

        return icon;
    }


    @Override
    public String getValue() {

        String v;
        try {
            // Se redondea el numero a 0 decimales
            float rounded = Math.round(Float.parseFloat(value));
            // For example, "87.6" becomes "88", and Metric.setValueView then appends the unit to
            // show "88%". A null or unparseable value falls back to the raw text.
            v = String.format(Locale.getDefault(), "%.0f", rounded);
        } catch (Exception e) {
            v = super.getValue();
        }
        return v;
    }

}
