/*
 * Holds one place suggestion (its id, title and description) and lets it pass between Android
 * components as a Parcelable.
 */
package org.tallario.mobime.views.widgets;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceAutoComplete implements Parcelable {

    public CharSequence placeId;
    public CharSequence description;
    public CharSequence title;

    PlaceAutoComplete(CharSequence placeId, CharSequence title, CharSequence description) {
        this.placeId = placeId;
        this.title = title;
        this.description = description;
    }

    /**
     * Reads in the same order writeToParcel writes: placeId, title, description. Changing one
     * order without the other mixes up the fields.
     */
    PlaceAutoComplete(Parcel in) {
        this.placeId = in.readString();
        this.title = in.readString();
        this.description = in.readString();
    }

    @Override
    public String toString() {
        // A list that shows this object as text therefore shows its description.
        return description.toString();
    }

    public CharSequence getDescription() {
        return this.description;
    }
    public CharSequence getTitle() {
        return this.title;
    }
    public CharSequence getPlaceId() {
        return this.placeId;
    }

    public static final Parcelable.Creator<PlaceAutoComplete> CREATOR = new Parcelable.Creator<PlaceAutoComplete>() {
        public PlaceAutoComplete createFromParcel(Parcel in) {
            return new PlaceAutoComplete(in);
        }

        public PlaceAutoComplete[] newArray(int size) {
            return new PlaceAutoComplete[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is flattened to a String, so any text styling in a CharSequence is lost
        // across the parcel.
        dest.writeString(placeId.toString());
        dest.writeString(title.toString());
        dest.writeString(description.toString());
    }
}
