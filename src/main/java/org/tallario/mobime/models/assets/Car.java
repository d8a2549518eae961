/*
 * Models a car of JSON:API type "car" and makes it parcelable, with its category, plate, engine
 * and fuel written after the base Asset fields. Its child assets are searched for charging sockets
 * and for the slot that transactions run against. On first use, the workflow is chosen from its
 * services: a fleet-management workflow when the fleet service is listed, car sharing otherwise.
 * The list title, the list subtitle and the default metrics are built from the manufacturer,
 * model, plate and the battery and range in its status.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.jasminb.jsonapi.annotations.Type;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.models.metrics.Battery;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.models.metrics.Range;
import org.tallario.mobime.views.asset.CarDetailFragment;
import org.tallario.mobime.workflows.CarSharingWorkflow;
import org.tallario.mobime.workflows.FleetManagementWorkflow;
import org.tallario.mobime.workflows.Workflow;

/**
 * This class represents a Car in the system.
 */
@Type("car")
public class Car extends Asset implements Parcelable {

    private String category;
    private String licensePlate;
    private String engine;
    private String fuel;

    public Car() {
    }

    public Car(Parcel in) {

        super(in);

        // The read order must match the four writeString calls in writeToParcel.
        this.category = in.readString();
        this.licensePlate = in.readString();
        this.engine = in.readString();
        this.fuel = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeString(this.category);
        dest.writeString(this.licensePlate);
        dest.writeString(this.engine);
        dest.writeString(this.fuel);
    }

    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    @Override
    public boolean isAggregator() {
        return false;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getCategory() {
        return category;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getEngine() {
        return engine;
    }

    public String getFuel() {
        return fuel;
    }

    /**
     * Builds a new list on each call that holds only the CarSocket instances among the inherited
     * child assets, kept in their original order.
     */
    public List<CarSocket> getSockets() {

        List<CarSocket> sockets = new ArrayList<>();

        for (Asset asset : assets) {

            if (asset instanceof CarSocket)
                sockets.add((CarSocket) asset);
        }

        return sockets;
    }

    @Override
    public Workflow getWorkflow() {
        if (workflow == null) {
            // The choice is made once and cached, so a later change to the services does not
            // switch between the fleet and car-sharing workflows.
            if (hasFleetService()) {
                workflow = new FleetManagementWorkflow(this);
            } else {
                workflow = new CarSharingWorkflow(this);
            }
        }
        return workflow;
    }

    @Override
    public Asset getTransactionableAsset() {
        // Returns the first CarSlot among the children. When the child list is null, empty or
        // holds no CarSlot, the car itself is used.
        List<Asset> assets = getAssets();
        Asset result = this;
        if (assets != null && !assets.isEmpty()) {
            for (Asset asset : assets) {
                if (asset instanceof CarSlot) {
                    result = asset;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public LinkedHashMap<String, Object> getDetailFragments(Context context) {
        // A single "details" entry holds a CarDetailFragment for this car.
        LinkedHashMap<String, Object> fragmentList = new LinkedHashMap<>();
        CarDetailFragment carDetailFragment = CarDetailFragment.newInstance(this);
        fragmentList.put(context.getString(R.string.details), carDetailFragment);
        return fragmentList;
    }

    @Override
    public String getTypeName(Context context) {
        return context.getString(R.string.asset_car);
    }

    @Override
    public String getListTitle() {
        // Manufacturer, model and plate are passed in that order to Utils.concatenateStrings with
        // a single-space separator, and the result is lowercased. A "-" stands in when the result
        // is empty.
        List<String> labels = new ArrayList<>();
        labels.add(this.manufacturer);
        labels.add(this.model);
        labels.add(this.licensePlate);
        String s = Utils.concatenateStrings(labels, " ");
        s = s.toLowerCase();
        return TextUtils.isEmpty(s) ? "-" : s;
    }

    @Override
    public String getListSubtitle(Context context) {

        // Stays an empty string when there is no status or no battery value. For example, battery
        // "80" with range "150.5" gives "80% <battery label> (151km)".
        String label = "";

        if (status != null && status.getBattery() != null) {
            label = status.getBattery() + "% " + context.getResources().getString(R.string.metric_indicator_battery);
            if (status.getRange() != null) {
                // The range is rounded to whole km, so "150.5" gives 151.
                label += " (" + Math.round(Double.parseDouble(status.getRange())) + "km)";
            }

        }
        return label;
    }

    @Override
    public List<Metric> getDefaultMetrics() {

        // Battery and Range are added to the base metrics in that order even when the status is
        // missing. In that case both are built with null values.
        List<Metric> defaultMetrics = super.getDefaultMetrics();

        String battery = null;
        String range = null;

        Status status = getStatus();
        if (status != null) {
            battery = status.getBattery();
            range = status.getRange();
        }

        defaultMetrics.add(new Battery(battery));
        defaultMetrics.add(new Range(range));

        return defaultMetrics;
    }

    /**
     * Scans the service ids for the FLEET_MANAGEMENT integration id and stops at the first match.
     * No match leaves the result false.
     */
    private boolean hasFleetService() {
        boolean hasFleetService = false;
        String[] services = getServices();
        for (String service : services) {
            if (service.equals(BusinessService.FLEET_MANAGEMENT.getIntgrId())) {
                hasFleetService = true;
                break;
            }
        }
        return hasFleetService;
    }
}
