/*
 * Position decoded from JSON with latitude and longitude kept as strings, parceled in that order
 * and converted on demand into map or platform location objects. parseLocation builds on
 * getPosition, so both give null for the same bad input.
 */
package org.tallario.mobime.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

/**
 * Position as the backend sends it: latitude and longitude as text.
 */
public class Location implements Parcelable {

    @JsonProperty("latitude")
    private String latitude;
    @JsonProperty("longitude")
    private String longitude;

    public Location() {
    }

    protected Location(Parcel in) {
        // Latitude is read before longitude, matching writeToParcel.
        latitude = in.readString();
        longitude = in.readString();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    // Null when either coordinate is missing or not a number.
    public LatLng getPosition() {
        try {
            // Double.parseDouble throws NullPointerException for a null string and
            // NumberFormatException for text such as "abc"; both end as null. Strings "40.4" and
            // "-3.7" give LatLng(40.4, -3.7).
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    // The position as an Android Location, for distances; null like getPosition.
    public android.location.Location parseLocation() {
        final LatLng position = getPosition();
        if (position == null) return null;
        // Only latitude and longitude are set; time, accuracy and the other fields keep their
        // defaults.
        final android.location.Location location = new android.location.Location("");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        return location;
    }
}
