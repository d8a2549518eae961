/*
 * Car slot asset mapped from JSON:API records of type carslot; it adds no fields, so its parcel
 * form is whatever Asset reads and writes.
 */
package org.tallario.mobime.models.assets;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

@Type("carslot")
public class CarSlot extends Asset implements Parcelable {

    public CarSlot() {
    }

    public CarSlot(Parcel in) {
        super(in);
    }

    public static final Creator<CarSlot> CREATOR = new Creator<CarSlot>() {
        @Override
        public CarSlot createFromParcel(Parcel in) {
            return new CarSlot(in);
        }

        @Override
        public CarSlot[] newArray(int size) {
            return new CarSlot[size];
        }
    };
}
