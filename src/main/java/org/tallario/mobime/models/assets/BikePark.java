/*
 * Models a bike park: an aggregator asset at a fixed location whose child assets are docks and
 * bikes. It keeps Asset's parcel format unchanged and uses its own workflow type. From its
 * children it builds header highlights that count docks and available bikes.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.models.metrics.BikeHighLight;
import org.tallario.mobime.models.metrics.BikeParkDockHighLight;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.workflows.BikeParkWorkflow;
import org.tallario.mobime.workflows.Workflow;

/**
 * The JSON:API resource type is "bikepark". Asset's Jackson subtype list sends both "BIKEPARK" and
 * "BICYCLE_PARKING_STATION" to this class.
 */
@Type("bikepark")
public class BikePark extends Asset implements Parcelable {

    public BikePark() {
    }

    public BikePark(Parcel in) {
        super(in);
    }

    /**
     * Needed so that unparcelling produces a BikePark rather than a plain Asset.
     */
    public static final Creator<BikePark> CREATOR = new Creator<BikePark>() {
        @Override
        public BikePark createFromParcel(Parcel in) {
            return new BikePark(in);
        }

        @Override
        public BikePark[] newArray(int size) {
            return new BikePark[size];
        }
    };

    /**
     * Writes nothing beyond Asset's fields, which is why the Parcel constructor only delegates to
     * super.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIconName() {
        return "bike_park";
    }

    @Override
    public boolean isAggregator() {
        return true;
    }

    @Override
    public boolean isFixedLocation() {
        return true;
    }

    @Override
    public Workflow getWorkflow() {
        // Caches a BikeParkWorkflow in the inherited field instead of the base Workflow.
        if (workflow == null) workflow = new BikeParkWorkflow(this);
        return workflow;
    }

    @Override
    public String getTypeName(Context context) {
        return context.getString(R.string.asset_bike_park);
    }

    @Override
    public List<Metric> getHighLights(Context context) {
        final List<Metric> highLights = new ArrayList<>();
        // Returns an empty list when there are no child assets.
        if (getAssets() != null) {
            final BikeParkDockHighLight dockHighLight = new BikeParkDockHighLight(0, 0);
            final BikeHighLight bikeHighLight = new BikeHighLight(0, 0);

            // Every dock adds to the dock total, and idle docks also count as available. Bikes are
            // counted only when idle, and their total is never raised. For example, three docks
            // with two idle plus one idle bike give docks 2 of 3 and bikes 1 available. Children
            // restored from a parcel are plain Assets, so they match neither branch.
            for (Asset asset : getAssets()) {
                if (asset instanceof BikeParkDock) {
                    dockHighLight.incrementTotal();

                    if (Asset.State.getByIntgrId(asset.getState()) == Asset.State.IDLE) {
                        dockHighLight.incrementAvailable();
                    }
                } else if (asset instanceof Bike) {
                    if (Asset.State.getByIntgrId(asset.getState()) == Asset.State.IDLE) {
                        bikeHighLight.incrementAvailable();
                    }
                }
            }

            // Adds the bike highlight first, and only when some bike is available. The dock
            // highlight follows whenever any dock exists.
            if (bikeHighLight.getAvailable() > 0) highLights.add(bikeHighLight);
            if (dockHighLight.getTotal() > 0) highLights.add(dockHighLight);
        }

        return highLights;
    }
}
