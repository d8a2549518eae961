/*
 * Bike asset decoded from JSON:API records of type bike, carrying the id of its dock plus a dock
 * name set on the device. It passes between screens as a Parcelable and lazily builds a single
 * BikeSharingWorkflow for itself.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.tallario.mobime.R;
import org.tallario.mobime.workflows.BikeSharingWorkflow;
import org.tallario.mobime.workflows.Workflow;

/**
 * Parcel order: Asset fields, then host and hostName.
 */
@Type("bike")
public class Bike extends Asset implements Parcelable {

    // Id of the dock holding the bike.
    @JsonProperty("host")
    private String host;
    // Name of that dock, set locally once the park's docks are known.
    private String hostName;

    public Bike() {
    }

    public Bike(Parcel in) {
        super(in);
        host = in.readString();
        // Reads must follow writeToParcel's order; swapping them would put the dock name into
        // host.
        hostName = in.readString();
    }

    public static final Creator<Bike> CREATOR = new Creator<Bike>() {
        @Override
        public Bike createFromParcel(Parcel in) {
            return new Bike(in);
        }

        @Override
        public Bike[] newArray(int size) {
            return new Bike[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(host);
        dest.writeString(hostName);
    }

    public String getHost() {
        return host;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    @Override
    public String getTypeName(Context context) {
        return context.getString(R.string.asset_bike);
    }

    @Override
    public Workflow getWorkflow() {
        // Created on first call and cached in the inherited workflow field, so later calls return
        // the same object.
        if (workflow == null) workflow = new BikeSharingWorkflow(this);
        return workflow;
    }
}
