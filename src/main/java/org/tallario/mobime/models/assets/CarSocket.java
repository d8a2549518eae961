/*
 * Models a car charging socket of JSON:API type "socket" and makes it parcelable, with nine socket
 * fields written after the base Asset fields. Every attribute is kept as a string. Boolean-like
 * attributes are parsed when read, and the plug type is lowercased and used to look up a localized
 * description in the app's string resources. A socket always reports a fixed location.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

/**
 * This class represents a car charging socket in the system.
 */
@Type("socket")
public class CarSocket extends Asset implements Parcelable {

    /**
     * All values are stored as they arrive. cableAttached and available hold text that their
     * boolean getters parse.
     */
    private String plug;
    private String phase;
    private String charge;
    private String voltage;
    private String amperage;
    private String maxPower;
    private String cableAttached;
    private String[] mode;
    private String available;

    public CarSocket() {
    }

    public CarSocket(Parcel in) {

        super(in);

        // This order must mirror writeToParcel exactly. The string array mode is the eighth field,
        // between cableAttached and available.
        plug = in.readString();
        phase = in.readString();
        charge = in.readString();
        voltage = in.readString();
        amperage = in.readString();
        maxPower = in.readString();
        cableAttached = in.readString();
        mode = in.createStringArray();
        available = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeString(plug);
        dest.writeString(phase);
        dest.writeString(charge);
        dest.writeString(voltage);
        dest.writeString(amperage);
        dest.writeString(maxPower);
        dest.writeString(cableAttached);
        dest.writeStringArray(mode);
        dest.writeString(available);
    }

    public static final Parcelable.Creator<CarSocket> CREATOR = new Parcelable.Creator<CarSocket>() {
        public CarSocket createFromParcel(Parcel in) {
            return new CarSocket(in);
        }

        public CarSocket[] newArray(int size) {
            return new CarSocket[size];
        }
    };

    public void setPlug(String plug) {
        this.plug = plug;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setAmperage(String amperage) {
        this.amperage = amperage;
    }

    public void setMaxPower(String maxPower) {
        this.maxPower = maxPower;
    }

    public void setCableAttached(String cable) {
        this.cableAttached = cable;
    }

    public void setMode(String[] mode) {
        this.mode = mode;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    /**
     * The plug is lowercased so it can form a resource name. A null plug returns null.
     */
    public String getPlug() {
        String ret = null;
        if (plug != null) {
            ret = plug.toLowerCase();
        }
        return ret;
    }

    /**
     * Builds the resource name "asset_detail_plug_type_" plus the lowercased plug, for example
     * plug "Type2" becomes "asset_detail_plug_type_type2". getIdentifier returns 0 when no such
     * string resource exists, and then, as with a null plug, the method returns null.
     */
    public String getPlugDescription(Context context) {
        String ret = null;
        if (plug != null) {
            int id = context.getResources()
                    .getIdentifier("asset_detail_plug_type_" + getPlug(), "string", context.getPackageName());
            if (id != 0) {
                ret = context.getString(id);
            }
        }
        return ret;
    }

    public String getPhase() {
        return phase;
    }

    public String getCharge() {
        return charge;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getAmperage() {
        return amperage;
    }

    public String getMaxPower() {
        return maxPower;
    }

    public boolean isCableAttached() {
        // Boolean.parseBoolean is true only for "true" in any letter case. A null value or any
        // other text gives false.
        return Boolean.parseBoolean(cableAttached);
    }

    public String[] getMode() {
        return mode;
    }

    public boolean isAvailable() {
        // Parsed the same way as the cable flag, so a missing value counts as unavailable.
        return Boolean.parseBoolean(available);
    }

    @Override
    public boolean isFixedLocation() {
        return true;
    }
}
