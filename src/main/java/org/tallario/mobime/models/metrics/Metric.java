/*
 * Base model for the metrics shown in the app. It holds the id, metric type, unit and value text,
 * and binds them to an icon view, a title view and a value view. Jackson picks the concrete
 * subclass from the metricType property. Subclasses override the resource getters, getValue or
 * setValueView to change what is shown, and clear to stop their timers. Parcelling writes the base
 * fields in a fixed order, and each subclass appends its own fields after them.
 */
package org.tallario.mobime.models.metrics;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@Type("metric")
@JsonSubTypes({
        // Each type name maps to a subclass, and some names are literal strings rather than the
        // subclass's constant. A metricType not listed here is read as a plain Metric through
        // defaultImpl. visible=true also keeps the type string in the metricType field.
        @JsonSubTypes.Type(name = Battery.METRIC_TYPE, value = Battery.class),
        @JsonSubTypes.Type(name = BookingTimer.METRIC_TYPE, value = BookingTimer.class),
        @JsonSubTypes.Type(name = Distance.METRIC_TYPE, value = Distance.class),
        @JsonSubTypes.Type(name = "DT_RANGE", value = Range.class),
        @JsonSubTypes.Type(name = "DT_MOVED", value = Route.class),
        @JsonSubTypes.Type(name = "maxPower", value = Power.class),
        @JsonSubTypes.Type(name = ConsumedEnergy.METRIC_TYPE, value = ConsumedEnergy.class)})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "metricType",
        defaultImpl = Metric.class,
        visible = true)
public class Metric implements Parcelable {
    public enum Group {
        ASSET_METRICS, HIGHLIGHTS, USAGE_METRICS
    }


    @Id
    public String id;

    public String metricType;

    public String unit;

    public String value;

    // Zero means no resource, and setIconView and setTitleView then leave their views untouched.
    @JsonIgnore
    private int titleResource;

    @JsonIgnore
    private int iconResource;



    public Metric() {
    }

    public Metric(String metricType, String unit, String value) {

        this.metricType = metricType;
        this.unit = unit;
        this.value = value;
    }

    public Metric(String metricType, String unit) {

        this.metricType = metricType;
        this.unit = unit;
    }

    public Metric(String metricType) {

        this.metricType = metricType;
    }

    // Reads the six fields in the same order writeToParcel writes them. Subclass constructors read
    // their extra fields after calling this one.
    protected Metric(Parcel in) {

        id = in.readString();
        metricType = in.readString();
        unit = in.readString();
        value = in.readString();
        titleResource = in.readInt();
        iconResource = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(metricType);
        dest.writeString(unit);
        dest.writeString(value);
        dest.writeInt(titleResource);
        dest.writeInt(iconResource);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    // Recreates only a base Metric; each subclass supplies its own CREATOR so its type survives
    // parcelling.
    public static final Creator<Metric> CREATOR = new Creator<Metric>() {
        @Override
        public Metric createFromParcel(Parcel in) {
            return new Metric(in);
        }

        @Override
        public Metric[] newArray(int size) {
            return new Metric[size];
        }
    };


    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setMetricType(String metricType) {
        this.metricType = metricType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @JsonIgnore
    public void setTitleResource(int titleResource) {
        this.titleResource = titleResource;
    }

    @JsonIgnore
    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    /**
     * Incorpora el icon al view correspondiente
     *
     * @param iconPlaceHolder ImageView al que asignar el icon
     */
    @JsonIgnore
    public void setIconView(ImageView iconPlaceHolder) {

        // Goes through the getter, so a subclass override of getIconResource takes precedence over
        // the stored field.
        int iconResource = getIconResource();

        if (iconResource != 0) {
            iconPlaceHolder.setBackgroundResource(iconResource);
        }
    }

    @JsonIgnore
    public void setTitleView(TextView titlePlaceHolder) {

        int titleResource = getTitleResource();

        if (titleResource != 0) {
            titlePlaceHolder.setText(titleResource);
        }
    }


    @JsonIgnore
    public void setValueView(TextView valuePlaceHolder) {
        String text = getValue();
        String unitText = getUnit();
        // The unit follows the value with no space: value "88" and unit "%" show "88%". A null or
        // empty value shows "-" and ignores the unit.
        if (!TextUtils.isEmpty(text)) {
            if (!TextUtils.isEmpty(unitText)) {
                text += unitText;
            }
            valuePlaceHolder.setText(text);
        } else {
            valuePlaceHolder.setText("-");
        }
    }


    public String getMetricType() {
        return metricType;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public int getTitleResource() {
        return titleResource;
    }

    public int getIconResource() {
        return iconResource;
    }


    /**
     * Método que ira sobrecargado por aquellas subclases que utilizan timers para su gestión
     */
    public void clear() {
    }
}
