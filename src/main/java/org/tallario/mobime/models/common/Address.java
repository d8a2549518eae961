/*
 * JSON:API address record holding an id and the full address text, parceled as those two strings
 * in a fixed order. It also declares the AddressEvent callback interface.
 */
package org.tallario.mobime.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

@Type("address")
public class Address implements Parcelable {

    @Id
    private String id;
    @JsonProperty("fullAddress")
    private String fullAddress;

    public Address() {
    }

    protected Address(Parcel in) {
        id = in.readString();
        // Same order as writeToParcel: id first, then fullAddress; any new field must be added at
        // the same position in both.
        fullAddress = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fullAddress);
    }

    public String getFullAddress() {
        return fullAddress;
    }

    // Shown as the description of a search row.
    @Override
    public String toString() {
        // Returns the field as it stands, so a record without fullAddress gives null.
        return fullAddress;
    }

    /**
     * Receives the reverse geocoding result: the address text ("-" on failure) and the source the
     * request was sent with.
     */
    public interface AddressEvent {
        void onAddressEvent(String address, String source);
    }
}
