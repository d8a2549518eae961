/*
 * Models a bus stop of JSON:API type "busstop" that can be written to a Parcel, with its mode
 * array written after the base Asset fields. Stops are kept out of map clustering and use the
 * simple info view. Their icon name is built from the number of services they have.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

import org.tallario.mobime.R;
import org.tallario.mobime.models.common.BusinessService;

/**
 * This class represents a common stop in the system.
 */
@Type("busstop")
public class BusStop extends Asset implements Parcelable {

    /**
     * Icon names are put together as "<prefix>_<suffix>", for example "stop_multiple_services".
     */
    private static final String STOP_ICON_PREFIX = "stop";
    private static final String MULTIPLE_SERVICES = "multiple_services";

    private String[] mode;

    public BusStop() {
    }

    private BusStop(Parcel in) {

        super(in);
        // Must come after super(in) because writeToParcel writes mode after the base fields.
        mode = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringArray(mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusStop> CREATOR = new Creator<BusStop>() {
        @Override
        public BusStop createFromParcel(Parcel in) {
            return new BusStop(in);
        }

        @Override
        public BusStop[] newArray(int size) {
            return new BusStop[size];
        }
    };

    public void setMode(String[] mode) {
        this.mode = mode;
    }

    public String[] getMode() {
        return mode;
    }

    @Override
    public boolean isClusterable() {
        return false;
    }

    @Override
    public boolean hasSimpleInfo() {
        return true;
    }

    @Override
    public String getTypeName(Context context) {
        return context.getString(R.string.asset_bus_stop);
    }

    @Override
    public String getIconName() {

        // One service that BusinessService recognises gives "stop_" plus that service's name. Two
        // or more services give "stop_multiple_services" without checking any ids. No services, or
        // one unrecognised service, fall back to the Asset default icon.
        String[] services = getServices();
        if (services.length == 1) {
            BusinessService busService = BusinessService.getByIntgrId(services[0]);
            if (busService != null) {
                return STOP_ICON_PREFIX + '_' + busService.getName();
            }
        } else if (services.length > 1) {
            return STOP_ICON_PREFIX + '_' + MULTIPLE_SERVICES;
        }

        return super.getIconName();
    }
}
