/*
 * Models a bike parking dock that is read from JSON:API resources of type "bikeparkdock" and
 * passed between Android components as a Parcel. The parcel constructor and writeToParcel must
 * stay in step: first the Asset base fields, then the dock type, the maximum power and the charge
 * flag, in that order. The dock always reports a fixed location. On first use it creates a single
 * BikeParkingWorkflow and keeps it in the inherited workflow field.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.tallario.mobime.R;
import org.tallario.mobime.workflows.BikeParkingWorkflow;
import org.tallario.mobime.workflows.Workflow;

@Type("bikeparkdock")
public class BikeParkDock extends Asset implements Parcelable {


    private String dockType;
    private String maxPower;
    /**
     * Filled from the JSON "charge" key. It stays false when the key is absent.
     */
    @JsonProperty("charge")
    private boolean chargeCapable = false;

    public BikeParkDock() {
    }


    /**
     * Reads the base Asset fields first through super, then this class's fields in the order
     * writeToParcel wrote them. A change to the order on either side shifts every later value.
     */
    public BikeParkDock(Parcel in) {
        super(in);

        dockType = in.readString();
        maxPower = in.readString();
        chargeCapable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeString(dockType);
        dest.writeString(maxPower);
        // The flag is stored as a byte, 1 or 0, and the constructor reads any nonzero byte back as
        // true.
        dest.writeByte((byte) (chargeCapable ? 1 : 0));
    }

    public static final Parcelable.Creator<BikeParkDock> CREATOR = new Parcelable.Creator<BikeParkDock>() {
        public BikeParkDock createFromParcel(Parcel in) {
            return new BikeParkDock(in);
        }

        public BikeParkDock[] newArray(int size) {
            return new BikeParkDock[size];
        }
    };


    public void setDockType(String dockType) {
        this.dockType = dockType;
    }

    public void setMaxPower(String maxPower) {
        this.maxPower = maxPower;
    }

    public String getDockType() {
        return dockType;
    }

    public String getMaxPower() {
        return maxPower;
    }

    public boolean isChargeCapable() {
        return chargeCapable;
    }

    public void setChargeCapable(boolean chargeCapable) {
        this.chargeCapable = chargeCapable;
    }

    @Override
    public boolean isFixedLocation() {
        return true;
    }

    @Override
    public String getTypeName(Context context) {
        return context.getString(R.string.asset_bike_dock);
    }

    @Override
    public Workflow getWorkflow() {
        // The workflow is built on the first call and cached. Later calls return the same object
        // together with whatever state it holds.
        if(workflow == null){
            workflow = new BikeParkingWorkflow(this);
        }
        return workflow;
    }

    @Override
    public String getIconName() {
        return "bike_dock";
    }
}
