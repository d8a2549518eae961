/*
 * Models a bus asset of JSON:API type "bus" and makes it parcelable, with the base Asset fields
 * written before the bus fields in the same order they are read. Buses are kept out of map
 * clustering. They get a generic Workflow that is marked not usable. The icon name comes from the
 * bus's services: when it has exactly one service and BusinessService recognises it, the icon
 * takes that service's name. A bus whose operator equals BusinessService.SCOTTURB_OPERATOR has the
 * lowercased operator added to its marker icon name.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

import org.tallario.mobime.R;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.workflows.Workflow;

/**
 * This class represents a Bus in the system.
 */
@Type("bus")
public class Bus extends Asset implements Parcelable {

    private String category;
    private String engine;
    private String fuel;
    private String licensePlate;
    private String[] mode;
    private String plug;

    public final static String STATUS_ON_TIME = "on_time";

    public Bus() {
    }

    protected Bus(Parcel in) {

        super(in);

        // The read order must match writeToParcel exactly. A null mode array written by
        // writeStringArray comes back as null from createStringArray.
        category = in.readString();
        engine = in.readString();
        fuel = in.readString();
        licensePlate = in.readString();
        mode = in.createStringArray();
        plug = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(category);
        dest.writeString(engine);
        dest.writeString(fuel);
        dest.writeString(licensePlate);
        dest.writeStringArray(mode);
        dest.writeString(plug);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bus> CREATOR = new Creator<Bus>() {
        @Override
        public Bus createFromParcel(Parcel in) {
            return new Bus(in);
        }

        @Override
        public Bus[] newArray(int size) {
            return new Bus[size];
        }
    };

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public void setMode(String[] mode) {
        this.mode = mode;
    }

    public void setPlug(String plug) {
        this.plug = plug;
    }

    public String getCategory() {
        return category;
    }

    public String getEngine() {
        return engine;
    }

    public String getFuel() {
        return fuel;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String[] getMode() {
        return mode;
    }

    public String getPlug() {
        return plug;
    }

    @Override
    public Workflow getWorkflow() {
        if(workflow == null){
            // A plain Workflow is used here instead of a specialised subclass. It is flagged once,
            // when created, and then cached.
            workflow = new Workflow(this);
            workflow.setUsableAsset(false);
        }
        return workflow;
    }

    @Override
    public boolean isClusterable() {
        return false;
    }

    @Override
    public String getTypeName(Context context) {
        return context.getString(R.string.asset_bus);
    }

    @Override
    public String getIconName() {

        // Exactly one service that BusinessService.getByIntgrId recognises gives that service's
        // name as the icon. Zero services, several services or an unrecognised id all fall back to
        // the Asset default icon.
        String[] services = getServices();
        if (services.length == 1) {
            BusinessService busService = BusinessService.getByIntgrId(services[0]);
            if (busService != null) {
                return busService.getName();
            }
        }
        return super.getIconName();
    }

    @Override
    public String getIconMarkerName() {
        // For the matching operator the marker name is the icon name, then '_', then the operator
        // in lowercase. Any other operator gets the plain icon name.
        if (BusinessService.SCOTTURB_OPERATOR.equals(operator)) {
            return getIconName() + '_' + operator.toLowerCase();
        }
        return getIconName();
    }
}
