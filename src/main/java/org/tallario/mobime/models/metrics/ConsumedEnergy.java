/*
 * Energy consumption metric in kWh with a fixed title and icon; its displayed value is the raw
 * number rounded to a whole figure.
 */
package org.tallario.mobime.models.metrics;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

import java.util.Locale;

import org.tallario.mobime.R;

@Type("consumedenergy")
public class ConsumedEnergy extends Metric implements Parcelable {
    private static final String TAG = ConsumedEnergy.class.getSimpleName();
    public static final String METRIC_TYPE = "EN_CONSUMED";
    public static final String METRIC_UNIT = "kWh";

    public ConsumedEnergy() {
    }

    public ConsumedEnergy(String value) {

        super(METRIC_TYPE, METRIC_UNIT, value);
    }

    protected ConsumedEnergy(Parcel in) {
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


    public static final Creator<ConsumedEnergy> CREATOR = new Creator<ConsumedEnergy>() {
        @Override
        public ConsumedEnergy createFromParcel(Parcel in) {
            return new ConsumedEnergy(in);
        }

        @Override
        public ConsumedEnergy[] newArray(int size) {
            return new ConsumedEnergy[size];
        }
    };


    @Override
    public int getTitleResource() {
        return R.string.metric_indicator_power;
    }


    @Override
    public int getIconResource() {
        return R.drawable.metrics_power_normal;
    }

    @Override
    public String getValue() {
        String v;
        try {
            // Se redondea el numero a 0 decimales
            float rounded = Math.round(Float.parseFloat(value));
            // Math.round rounds halves up, so "12.5" becomes 13 and Metric.setValueView shows
            // "13kWh". A null or unparseable value falls back to the raw text.
            v = String.format(Locale.getDefault(), "%.0f", rounded);
        } catch (Exception e) {
            v = super.getValue();
        }
        return v;
    }

}
